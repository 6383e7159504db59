/*
 * Adds SDK fragments over an activity, and shows an error toast built from a custom layout using
 * the context from Common rather than an activity.
 */
package com.welnevia.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selteto.common.Common;
import com.welnevia.R;

/**
 * Shows the SDK's screens over the game activity's content, each on the back stack.
 */
public class GameWindowManager {
    public void showFragment(Activity activity, Fragment fragment) {
        // add keeps the game's views under the fragment and addToBackStack lets Back pop it.
        // commitAllowingStateLoss avoids the exception thrown once the activity has saved its
        // state, at the cost of losing the transaction if that state is restored.
        activity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public void showWebViewFragment(Activity activity, String url, String title) {
        showFragment(activity, WebViewFragment.newInstance(url, title));
    }

    /**
     * 错误提示
     */
    public void showBadToast(int resId) {
        Context context = Common.get().getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.bamboo_core_sdk_toast, null);
        ((TextView) view.findViewById(R.id.renralix_game_sdk_toast_tv)).setText(resId);
        ((ImageView) view.findViewById(R.id.renralix_game_sdk_toast_iv)).setImageResource(R.drawable.bamboo_core_sdk_wrong);
        // Centred and long, with the wrong-mark icon beside the given text.
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
