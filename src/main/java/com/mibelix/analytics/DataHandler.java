/*
 * Turns analytics events into JSON records, caches them and decides when the cached records are
 * uploaded in batches. sendEvent goes through sendMessage, which adds a #duration when timeEvent
 * started a timer for that name, builds the record through BAPresetProperties and adds it to
 * EventCache. A report starts at once when the app is in the background, when the event is
 * whitelisted, or when the cache holds ten or more records; otherwise a main-thread message fires
 * one ten seconds later. reportEvent takes up to ten records from the cache on the cache's
 * executor and hands them to a pool thread, which uploads them through HttpClient and puts them
 * back on failure.
 */
package com.mibelix.analytics;

import android.net.Network;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.mibelix.analytics.net.HttpClient;
import com.mibelix.analytics.storage.EventCache;
import com.mibelix.analytics.utils.SDKLog;
import com.selteto.common.Common;
import com.selteto.common.helper.NetworkHelper;
import com.selteto.common.net.HttpCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据处理
 */
public class DataHandler {
    private static final String TAG = "DataHandler";
    /**
     * 上报最大数量
     */
    private static final int REPORT_MAX_COUNT = 10;
    /**
     * 上报最大时间
     */
    private static final int REPORT_MAX_DELAY = 10 * 1000;

    /**
     * Message code of the delayed flush; hasMessages, removeMessages and sendEmptyMessageDelayed
     * use it to check, cancel and arm that flush.
     */
    private static final int MSG_SEND_EVENT = 1;
    /**
     * Bound to the main looper, so the delayed flush runs on the main thread; reportEvent only
     * posts work to the cache executor, so the main thread does little here.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_SEND_EVENT) {
                reportEvent();
            }
        }
    };

    /**
     * 网络请求线程池
     */
    private static ThreadPoolExecutor mHttpThreadPool;
    private static volatile DataHandler mInstance;

    /**
     * 统计事件时长
     */
    private final HashMap<String, Long> timeMap;

    /**
     * Because the queue is unbounded, a ThreadPoolExecutor never grows past its core size, so
     * uploads run on one thread in submission order and the maximum of ten is never reached.
     */
    private DataHandler() {
        mHttpThreadPool = new ThreadPoolExecutor(1, 10, 1,
                TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        timeMap = new HashMap<>();
    }

    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance
     * exists, and the second check inside the lock stops two racing first callers from building
     * two instances.
     */
    public static DataHandler getInstance() {
        if (mInstance == null) {
            synchronized (DataHandler.class) {
                if (mInstance == null) mInstance = new DataHandler();
            }
        }
        return mInstance;
    }

    public void sendEvent(String eventName){
        sendMessage(eventName, null);
    }

    public void sendEvent(String eventName, JSONObject properties) {
        sendMessage(eventName, properties);
    }

    /**
     * Records the start time; the next event with the same name gets the elapsed seconds as
     * #duration. Calling this again before that event overwrites the start, so only the latest
     * start counts.
     */
    public synchronized void timeEvent(String eventName) {
        timeMap.put(eventName, System.currentTimeMillis());
    }

    /**
     * Synchronized on the same instance as timeEvent, so the timer map is never changed by two
     * threads at once.
     */
    private synchronized void sendMessage(String eventName, JSONObject properties) {
        SDKLog.debug(TAG, "sendMessage: " + eventName + "  " + properties);
        if (TextUtils.isEmpty(eventName)) {
            SDKLog.e(TAG, "eventName is empty");
            return;
        }

        // An app start also starts the timer for ta_app_end, so the end event carries the time
        // since the start event.
        if (eventName.equals("ta_app_start")) {
            timeEvent("ta_app_end");
        }

        //事件时长统计
        if (timeMap.containsKey(eventName)) {
            Long startTime = timeMap.get(eventName);
            // Whole seconds, truncated: a gap of 2,500 ms gives 2, and anything under 1,000 ms
            // gives 0, so no #duration is added. The timer is removed in both cases, and
            // properties is created when it is null, so a plain sendEvent can still carry a
            // duration.
            long duration = (System.currentTimeMillis() - startTime) / 1000;
            if (duration > 0) {
                try {
                    if (properties == null) {
                        properties = new JSONObject();
                    }
                    properties.put("#duration", duration);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            //统计之后移除已统计的事件
            timeMap.remove(eventName);
        }

        // The record becomes a string here; the cache, the file and the upload all handle events
        // as these strings.
        String event = BAPresetProperties.shareInstance().getMessage(eventName, properties).toString();
        EventCache.getInstance().addEvent(event);

        if (!Common.get().getActivityManager().isForeground()) {
            //后台事件上报
            reportEvent();
        } else {
            if (isWhiteList(eventName)) {
                //重要事件上报
                reportEvent();
            } else {
                if (EventCache.getInstance().getSize() >= REPORT_MAX_COUNT) {
                    //超过最大限制数量
                    reportEvent();
                } else {
                    // Arms the timer when none is pending, so the event goes out within 10
                    // seconds.
                    if (!mMainHandler.hasMessages(MSG_SEND_EVENT)) {
                        mMainHandler.sendEmptyMessageDelayed(MSG_SEND_EVENT, REPORT_MAX_DELAY);
                    }
                }
            }
        }
    }

    /**
     * The body runs on the cache's single executor thread, and list is the cache's own list, so
     * each poll below removes that record from the cache.
     */
    private void reportEvent() {
        EventCache.getInstance().getEvent(list -> {
            SDKLog.debug(TAG, "reportEvent \u603b\u6570\u91cf" + list.size());
            // An empty cache leaves any pending timer in place and arms no new one.
            if (list.size() == 0) return;
            //移除消息
            mMainHandler.removeMessages(MSG_SEND_EVENT);
            //如果没有网，监听网络，网络恢复后再上报
            if (!NetworkHelper.isNetworkConnected()) {
                // While offline, records stay cached, and a retry comes from the ten-second timer
                // or from the network callback, whichever comes first.
                mMainHandler.sendEmptyMessageDelayed(MSG_SEND_EVENT, REPORT_MAX_DELAY);
                registerNetworkListener();
                return;
            }
            ArrayList<String> eventList = new ArrayList<String>(REPORT_MAX_COUNT);
            String message;
            // Takes the oldest records first, at most ten. With 23 cached, it sends 10 and leaves
            // 13, which the timer below or the success callback picks up.
            for (int i = 0; i < REPORT_MAX_COUNT; i++) {
                message = list.poll();
                if (message == null) break;
                eventList.add(message);
            }

            SDKLog.debug(TAG, "reportEvent: \u4e0a\u62a5\u6570\u91cf " + eventList.size()
                    + " \u5269\u4f59\u6570\u91cf" + list.size());
            mHttpThreadPool.submit(new DataHandlerRunnable(eventList));
            // Re-arms the timer, so records left behind go out ten seconds later even if no new
            // event arrives.
            mMainHandler.sendEmptyMessageDelayed(MSG_SEND_EVENT, REPORT_MAX_DELAY);
        });
    }

    /**
     * 重要事件（立即上报）
     *
     * @param event 事件名称
     * @return 是否为重要事件
     */
    private boolean isWhiteList(String event) {
        // Whitelisted names skip the count and the timer in the foreground; matching is exact and
        // case-sensitive.
        return event.equals("bamboo_account_register")
                || event.equals("bamboo_account_login")
                || event.equals("bamboo_role_create")
                || event.equals("bamboo_role_enter")
                || event.equals("bamboo_device_first")
                || event.equals("ta_app_start")
                || event.equals("ta_app_end");
    }

    /**
     * Upload task for one batch; it keeps the batch strings so it can put them back into the cache
     * when the upload fails.
     */
    private class DataHandlerRunnable implements Runnable {
        private final List<String> eventList;

        DataHandlerRunnable(String event) {
            this.eventList = new ArrayList<>(1);
            this.eventList.add(event);
        }

        DataHandlerRunnable(List<String> eventList) {
            this.eventList = eventList;
        }

        @Override
        public void run() {
            try {
                JSONArray jsonArray = new JSONArray();
                for (String event : eventList) {
                    // Each cached string is parsed back into a JSONObject so the body is one JSON
                    // array. Empty strings are skipped, and a string that does not parse throws,
                    // which ends the task before any request.
                    if (!TextUtils.isEmpty(event)) jsonArray.put(new JSONObject(event));
                }
                reportEvent(jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * 上报事件
         *
         * @param jsonArray 事件数组
         */
        private void reportEvent(JSONArray jsonArray) {
            SDKLog.e(TAG, "Thread Poll Queue Size:" + mHttpThreadPool.getQueue().size()
                    + " Report Event List Size:" + eventList.size());
            SDKLog.json(TAG, jsonArray);
            try {
                // onSuccess starts another report when ten or more records are still cached, so a
                // backlog drains faster than one batch per ten-second tick.
                HttpClient.reportEventList(jsonArray.toString(), new HttpCallback() {
                    @Override
                    public void onSuccess(String str) {
                        //多上报一次
                        if (EventCache.getInstance().getSize() >= REPORT_MAX_COUNT)
                            DataHandler.this.reportEvent();
                    }

                    // Failed records are appended to the end of the cache, behind anything cached
                    // meanwhile; the cache's limit of 800 can then drop the oldest.
                    @Override
                    public void onFail(int code, String error) {
                        SDKLog.d(TAG, "event send fail code:" + code);
                        //上报失败，将事件重新加入事件缓存中
                        EventCache.getInstance().addEvent(eventList);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // A call that throws before any callback is handled like a failed upload.
                EventCache.getInstance().addEvent(eventList);
            }
        }
    }

    /**
     * Called on every offline report attempt, and it passes the same listener object each time.
     */
    private void registerNetworkListener() {
        NetworkHelper.registerNetworkChangeListener(mNetworkListener);
    }

    /**
     * One listener for every offline attempt, so it is registered at most once.
     */
    private final NetworkHelper.NetworkChangeListener mNetworkListener = new NetworkHelper.NetworkChangeListener() {
        @Override
        public void onNetworkAvailable(Network network) {
            // The listener removes itself before reporting, so it fires only for the first network
            // that comes back; a later offline attempt registers it again.
            NetworkHelper.unregisterNetworkChangeListener(this);
            reportEvent();
        }

        @Override
        public void onNetworkLost(Network network) {
        }
    };
}
