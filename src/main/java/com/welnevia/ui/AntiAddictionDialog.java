/*
 * Dialog whose two buttons both close it: confirm first calls the callback's onExit when a
 * callback was given, and switch account only dismisses.
 */
package com.welnevia.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.welnevia.ChannelInterface;
import com.welnevia.R;

public class AntiAddictionDialog extends Dialog implements View.OnClickListener {
    /**
     * May be null; onClick checks it before use.
     */
    private final ChannelInterface.AntiAddictionCallback antiAddictionCallback;

    public AntiAddictionDialog(Context context, ChannelInterface.AntiAddictionCallback antiAddictionCallback) {
        super(context, R.style.Bamboo_core_Dialog);
        this.antiAddictionCallback = antiAddictionCallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bamboo_core_sdk_anti_addiction);
        findViewById(R.id.bamboo_core_sdk_anti_confirm).setOnClickListener(this);
        findViewById(R.id.bamboo_core_sdk_anti_switch_account).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bamboo_core_sdk_anti_confirm) {
            if (antiAddictionCallback != null){
                antiAddictionCallback.onExit();
            }
        } else if (view.getId() == R.id.bamboo_core_sdk_anti_switch_account) {

        }
        // Every click that reaches this listener ends here, whichever branch ran.
        dismiss();
    }
}
