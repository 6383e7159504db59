// Stand-in for Unity's UnityPlayer: the engine's view, which asks for the phone-call listener when built.
package com.unity3d.player;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";

    public UnityPlayer(Context context) {
        this(context, null);
    }

    /**
     * Like the engine, the constructor asks for the phone-call listener; subclasses may defer it.
     */
    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents ev) {
        super(context);
        addPhoneCallListener();
    }

    /**
     * Registers a listener for the call state with the TelephonyManager, so a call pauses the game.
     */
    protected void addPhoneCallListener() {
        TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                Log.i(TAG, state == TelephonyManager.CALL_STATE_IDLE ? "call ended, resume" : "call, pause");
            }
        }, PhoneStateListener.LISTEN_CALL_STATE);
    }
}
