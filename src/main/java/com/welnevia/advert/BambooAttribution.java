package com.welnevia.advert;

import android.app.Activity;

import com.selteto.common.helper.JSONHelper;

/**
 * Contract for an attribution channel: set up the channel, report activation, and forward named
 * events with their parameters.
 */
public interface BambooAttribution {
    void sendEvent(String eventName, JSONHelper params);

    String initChannel(Activity activity);

    String sendActive(Activity activity, boolean isInitialized);
}
