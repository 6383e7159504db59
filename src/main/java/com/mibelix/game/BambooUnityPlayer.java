/*
 * Unity player that registers the phone-call listener only once the player has asked for it and
 * acceptAgreement has been called, in either order.
 */
package com.mibelix.game;

import android.content.Context;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

public class BambooUnityPlayer extends UnityPlayer {
    private boolean acceptAgreement;
    private boolean addPhoneCallListener;

    public BambooUnityPlayer(Context context) {
        super(context);
    }

    public BambooUnityPlayer(Context context, IUnityPlayerLifecycleEvents ev) {
        super(context, ev);
    }

    public void acceptAgreement() {
        acceptAgreement = true;
        if (addPhoneCallListener) {
            addPhoneCallListener();
        }
    }

    @Override
    protected void addPhoneCallListener() {
        // Records the request, so a later acceptAgreement call can finish the registration.
        addPhoneCallListener = true;
        if (acceptAgreement) {
            super.addPhoneCallListener();
        }
    }
}
