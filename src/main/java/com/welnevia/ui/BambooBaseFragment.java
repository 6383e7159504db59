/*
 * Base for the SDK's fragments. It inflates a shared FrameLayout frame, lets each subclass fill it
 * through onChildCreate, and offers helpers to toggle the frame's progress bar, pop the back stack
 * and show custom toasts. Toasts are posted to the main looper, and each new toast cancels the
 * previous one held in mToast.
 */
package com.welnevia.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welnevia.R;
import com.selteto.common.SDKLog;

public abstract class BambooBaseFragment extends Fragment {
    private static final String TAG = "BambooBaseFragment";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Toast mToast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the framework attaches the frame. The subclass's return value
        // is ignored, so its content must go into the frame passed as container.
        FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.bamboo_core_sdk_base_fragment, container, false);
        onChildCreate(inflater, layout, savedInstanceState);
        return layout;
    }

    abstract public View onChildCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onResume() {
        super.onResume();
        // getView is the frame returned by onCreateView.
        SDKLog.i(TAG, "onResume: " + getView().getParent() + "  " + getView().getTag());
    }

    void loadBarVisibility(boolean isShow) {
        // Assumes the frame or the subclass content contains bamboo_core_pb; a missing view would
        // throw here.
        ProgressBar progressBar = getView().findViewById(R.id.bamboo_core_pb);
        if (isShow) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    void closeFragment() {
        // Pops the top back-stack entry. getFragmentManager is null once the fragment is no longer
        // added.
        getFragmentManager().popBackStack();
    }

    void showBadToast(int resId) {
        if (getActivity() != null) {
            showBadToast(getActivity().getString(resId));
        }
    }

    void showBadToast(final String msg) {
        // Posting lets callers on any thread request a toast, while the toast is built on the main
        // thread.
        mMainHandler.post(() -> showToast(msg, false));
    }

    void showNormalToast(int resId) {
        if (getActivity() != null) {
            showNormalToast(getActivity().getString(resId));
        }
    }

    void showNormalToast(final String msg) {
        mMainHandler.post(() -> showToast(msg, true));
    }

    private void showToast(String msg, boolean isSuccess) {
        // A fragment that has left its activity by the time the post runs shows nothing.
        if (getActivity() == null) return;
        if (mToast != null) {
            // Cancelling the previous toast keeps rapid calls from queueing up one after another.
            mToast.cancel();
        }
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.bamboo_core_sdk_toast, null);
        ((TextView) view.findViewById(R.id.renralix_game_sdk_toast_tv)).setText(msg);
        ImageView imageView = view.findViewById(R.id.renralix_game_sdk_toast_iv);
        if (isSuccess) {
            imageView.setImageResource(R.drawable.bamboo_core_sdk_toast_success);
        } else {
            imageView.setImageResource(R.drawable.bamboo_core_sdk_wrong);
        }

        // A custom centred view with a long duration; isSuccess picks the success icon or the
        // wrong icon.
        mToast = new Toast(getActivity());
        mToast.setView(view);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.setDuration(Toast.LENGTH_LONG);
        mToast.show();
    }
}
