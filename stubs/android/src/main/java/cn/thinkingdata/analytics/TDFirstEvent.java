// Stand-in for ThinkingAnalytics' TDFirstEvent: an event recorded only the first time on a device.
package cn.thinkingdata.analytics;

import org.json.JSONObject;

public class TDFirstEvent {
    final String mEventName;
    final JSONObject mProperties;

    public TDFirstEvent(String eventName, JSONObject properties) {
        mEventName = eventName;
        mProperties = properties;
    }
}
