/*
 * Keeps pending analytics events as JSON strings in memory, and writes them to a file through
 * EventStorage when the app goes to the background. Every change to the list is posted to one
 * single-thread executor, so adds, deletes and getEvent callbacks run one at a time, in the order
 * they were posted. getEvent hands its callback the live list, so callers such as the uploader can
 * remove records from it directly. The list drops duplicate strings and keeps at most 800 entries,
 * discarding the oldest.
 */
package com.mibelix.analytics.storage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.mibelix.analytics.utils.SDKLog;
import com.selteto.common.ActivityLifecycleCallback;
import com.selteto.common.Common;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 事件缓存
 */


public class EventCache {

    private static final String TAG = "EventCache";
    /**
     * 事件缓存最大数量
     */
    public static final int MAX_EVENT_NUM = 800;
    private static volatile EventCache mInstance;
    private EventStorage mEventStorage;
    /**
     * Set when an activity saves its state and cleared when one starts; delEvent reads it.
     */
    private boolean isSaveInstanceState = false;

    /**
     * 生命周期回调，记录保存状态，进入后台时将事件写入文件
     */
    private final ActivityLifecycleCallback lifecycleCallback = new ActivityLifecycleCallback() {
        @Override
        public void onActivityStarted(Activity activity) {
            SDKLog.i(TAG, "onActivityStarted");
            EventCache.getInstance().changeSaveState(false);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            SDKLog.i(TAG, "onActivitySaveInstanceState");
            EventCache.getInstance().changeSaveState(true);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The list is written to the file only when no activity is left in the foreground.
            if (!Common.get().getActivityManager().isForeground()) {
                if (mEventStorage != null) {
                    mEventStorage.writeToFile();
                } else {
                    Log.e(TAG, "onActivityStopped: mEventStorage != null");
                }
            }
        }
    };

    /**
     * The single worker thread is what puts all list changes in order.
     */
    private final ExecutorService executorService = Executors.newSingleThreadExecutor();
    private final LinkedList<String> mEventLinkedList = new LinkedList<>();

    private EventCache() {
        // Registration happens on the first getInstance, so lifecycle tracking starts only once
        // the cache is first used.
        Common.get().registerLifecycleCallback(lifecycleCallback);
    }

    public static EventCache getInstance() {
        if (mInstance == null) {
            synchronized (EventCache.class) {
                if (mInstance == null) mInstance = new EventCache();
            }
        }
        return mInstance;
    }

    /**
     * Must run before any add made while the app is in the background, because those adds write
     * through mEventStorage. Creating the storage also queues a read of the saved file.
     */
    public void init(Context context) {
        mEventStorage = new EventStorage(context);
    }

    /**
     * 添加事件
     *
     * @param eventList List<String>
     */
    public void addEvent(List<String> eventList) {
        postRunnable(() -> {
            if (eventList != null && eventList.size() > 0) {
                for (String event : eventList) {
                    addEventSync(event);
                }
                // Each add made in the background rewrites the file, so the file holds the list as
                // it stands after this add.
                if (!Common.get().getActivityManager().isForeground()) {
                    mEventStorage.writeToFile();
                }
            }
        });
    }

    /**
     * 添加事件
     *
     * @param event String
     */
    public void addEvent(String event) {
        if (event != null && event.length() > 0) {
            postRunnable(() -> {
                addEventSync(event);
                if (!Common.get().getActivityManager().isForeground()) {
                    mEventStorage.writeToFile();
                }
            });
        }
    }


    /**
     * 添加事件
     *
     * @param event String
     */
    private void addEventSync(String event) {
        SDKLog.debug(TAG, "addEventSync: " + event);
        // The duplicate check compares whole strings and scans the full list. Example: with 800
        // entries, a new string makes 801 and the oldest is removed, leaving 800; a duplicate
        // leaves the size unchanged.
        if (!mEventLinkedList.contains(event)) {
            mEventLinkedList.add(event);
        }
        if (mEventLinkedList.size() > MAX_EVENT_NUM) {
            //删除最早添加的一条数据
            mEventLinkedList.pollFirst();
        }
        SDKLog.debug(TAG, "addEventSync: \u4e8b\u4ef6\u603b\u6570\uff1a " + mEventLinkedList.size());
    }

    public int getSize() {
        // Read directly on the calling thread, not through the executor.
        return mEventLinkedList.size();
    }

    /**
     * 删除事件
     *
     * @param event String
     */
    public void delEvent(String event) {
        if (event != null && event.length() > 0) {
            postRunnable(() -> mEventLinkedList.remove(event));
        }
    }

    /**
     * 删除事件
     *
     * @param eventList List<String>
     */
    public void delEvent(List<String> eventList) {
        if (eventList != null && eventList.size() > 0) {
            postRunnable(() -> {
                // remove drops only the first matching entry, while removeAll drops every entry
                // equal to any element of eventList.
                if (eventList.size() == 1) {
                    mEventLinkedList.remove(eventList.get(0));
                } else {
                    mEventLinkedList.removeAll(eventList);
                    // After a state save, a bulk delete that empties the list clears it at once,
                    // before any add queued behind it.
                    if (isSaveInstanceState && mEventLinkedList.isEmpty()) {
                        clearEvent();
                    }
                }
                testPrint("\u5220\u9664\u4e8b\u4ef6\u4e4b\u540e", mEventLinkedList);
            });
        }
    }

    /**
     * 获取事件
     *
     * @param callback GetEventCallback
     */
    public void getEvent(GetEventCallback callback) {
        testPrint("\u83b7\u53d6\u4e8b\u4ef6", mEventLinkedList);
        // The callback runs later on the executor thread and gets the list itself, not a copy, so
        // it sees every change queued before this call.
        postRunnable(() -> callback.getEvent(mEventLinkedList));
    }

    private void testPrint(String msg, List<String> eventList) {
    }

    private void clearEvent() {
        Log.e("sdk","clearEvent");
        mEventLinkedList.clear();
    }

    /**
     * 线程池添加任务
     *
     * @param runnable Runnable
     */
    public void postRunnable(Runnable runnable) {
        // An exception thrown by a task is kept in the returned Future, which is discarded, so it
        // is neither rethrown nor logged, and the worker goes on to the next task.
        executorService.submit(runnable);
    }

    public interface GetEventCallback {
        void getEvent(LinkedList<String> eventList);
    }

    private void changeSaveState(boolean saveState) {
        isSaveInstanceState = saveState;
    }
}
