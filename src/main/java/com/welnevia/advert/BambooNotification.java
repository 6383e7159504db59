/*
 * Keeps a push token in XGToken and hands it to an FCMNotificationListener when one is attached;
 * the account-type constants name the kinds of ids a caller can pass as the user-info key.
 */
package com.welnevia.advert;

import android.content.Context;
import android.text.TextUtils;

import com.welnevia.listener.FCMNotificationListener;

public class BambooNotification {
    public static final String ACCOUNT_TYPE_ROLE = "ACCOUNT_ROLE";
    public static final String ACCOUNT_TYPE_UID = "ACCOUNT_SDK_UID";
    public static final String ACCOUNT_TYPE_OPEN_ID = "ACCOUNT_OPEN_ID";
    private static final String TAG = "BambooNotification";
    public String XGToken = null;
    private boolean isPushToken = false;
    private FCMNotificationListener notificationListener;

    public BambooNotification() {
    }

    /**
     * Same check as TextUtils.isEmpty, written without the Android helper.
     */
    public boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * A token already stored when the listener is attached is delivered at once, so a listener set
     * after the token arrives still receives it.
     */
    public void setNotificationListener(FCMNotificationListener listener) {
        this.notificationListener = listener;
        if (this.notificationListener != null && !TextUtils.isEmpty(this.XGToken)) {
            this.notificationListener.onFcmToken(this.XGToken);
        }

    }

    private void enableOtherPush(Context context) {
    }

    private void pushToken(Context context) {
    }

    public void init(Context activity) {
    }

    public void setUserInfo(Context context, String key, String openID) {
    }
}
