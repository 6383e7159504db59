/*
 * Shows an account-cancellation screen inside the BambooBaseFragment frame and, after a confirm
 * step, asks the server to erase the account. The layout holds two panels that switchLayout swaps:
 * a base panel with links to the user, privacy and SDK agreements, and a confirm panel. Opening
 * the confirm panel resets mCountDown and starts a once-per-second countdown on the main-looper
 * handler, and confirm clicks are ignored until the countdown has run out. A successful erase
 * tells the listener from setListener, pops the fragment and kills the process, while a failed one
 * shows a toast.
 */
package com.welnevia.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welnevia.R;
import com.welnevia.Sdk;
import com.selteto.common.WelneViaListener;
import com.welnevia.net.HttpClient;
import com.selteto.common.ActivityManager;
import com.selteto.common.AppConfig;
import com.selteto.common.helper.DeviceHelper;
import com.selteto.common.helper.SystemHelper;
import com.selteto.common.net.HttpCallback;

public class AgreementCancellationFragment extends BambooBaseFragment implements View.OnClickListener {
    private static final String TAG = "AgreementCancellationFr";
    /**
     * Root set in onChildCreate. onClick, switchLayout and the countdown runnable all find their
     * views through it, so it must be set before any of them run.
     */
    public View view;
    private WelneViaListener<Void> mAccountCancellationListener;
    /**
     * Main-looper handler that drives the countdown; its pending ticks are removed in switchLayout
     * and onStop.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set back to 9 each time the confirm panel opens; confirm clicks only act once the final label
     * is shown, which takes this below 0.
     */
    private int mCountDown = 9;
    /**
     * Each run shows the current count, reposts itself one second later and decrements. At count 0
     * it shows the final label, decrements to -1 and stops reposting. Trace: switchLayout shows 9
     * and leaves 8, runs show 8 down to 1, and the run at 0 shows the final label and leaves -1,
     * which is what lets confirm clicks through.
     */
    private final Runnable mCountDownRunnable = new Runnable() {

        @Override
        public void run() {
            // A run after detachment returns without touching views or reposting, which ends the
            // loop.
            if (isDetached()) {
                return;
            }
            // 倒计时
            Button button = view.findViewById(R.id.bamboo_core_sdk_agreement_cancellation_confirm);
            if (mCountDown <= 0) {
                button.setText(getString(R.string.bamboo_core_sdk_agreement_cancellation_account));
                mCountDown--;
            } else {
                button.setText(String.format(getString(R.string.bamboo_core_sdk_agreement_cancellation_count_down), mCountDown));
                mHandler.postDelayed(this, 1000);
                mCountDown--;
            }
        }
    };

    /**
     * Callback told about a successful erase; onDestroy clears it.
     */
    public void setListener(WelneViaListener<Void> listener) {
        mAccountCancellationListener = listener;
    }

    @Override
    public View onChildCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because a root is passed, inflate attaches the layout to the container and returns the
        // container, so view is the frame from BambooBaseFragment. Its own click listener makes it
        // take taps, but onClick acts only on the ids it matches.
        view = inflater.inflate(R.layout.bamboo_core_sdk_cancellation, container);
        view.setOnClickListener(this);
        view.findViewById(R.id.bamboo_core_sdk_btn_agreement_cancellation_quit).setOnClickListener(this);
        view.findViewById(R.id.bamboo_core_sdk_agreement_cancellation_confirm).setOnClickListener(this);
        view.findViewById(R.id.bamboo_core_sdk_agreement_cancellation_cancel).setOnClickListener(this);
        view.findViewById(R.id.bamboo_core_sdk_tv_agreement_cancellation).setOnClickListener(this);
        view.findViewById(R.id.game_sdk_agreement_tv_user_agreement).setOnClickListener(this);
        view.findViewById(R.id.game_sdk_agreement_tv_privacy_agreement).setOnClickListener(this);
        view.findViewById(R.id.game_sdk_agreement_tv_sdk).setOnClickListener(this);

        final Resources resources = view.getResources();
        // tip1 is appended as plain text and tip2 as a main-coloured link, both to the confirm
        // text view below.
        String tip1 = getString(R.string.bamboo_core_sdk_cancellation_1);
        String tip2 = getString(R.string.bamboo_core_sdk_cancellation_2);

        ForegroundColorSpan mainColorSpan = new ForegroundColorSpan(resources.getColor(R.color.bamboo_core_sdk_color_main));
        SpannableStringBuilder span2 = new SpannableStringBuilder(tip2);
        span2.setSpan(mainColorSpan, 0, tip2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        span2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The link opens a fixed custom page with the source channel as a query parameter,
                // titled with the cancel-account string.
                String url = "https://pages.vendor-cn.example/customPage/14/?source_channel=" + AppConfig.getInstance().getSourceChannel();
                String title = AgreementCancellationFragment.this.view.getResources().getString(R.string.bamboo_core_sdk_agreement_cancellation_account);
                Sdk.getInstance().getGameWindowManager().showWebViewFragment(getActivity(), url, title);
            }

            // 自定义UI
            @Override
            public void updateDrawState(TextPaint ds) {
                // Removes the default underline and link colour so that the link uses the main
                // colour.
                ds.setUnderlineText(false);
                ds.setColor(resources.getColor(R.color.bamboo_core_sdk_color_main));
            }
        }, 0, tip2.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // This local shadows the field, which is why the field is reached through this.view here
        // and below.
        TextView view = this.view.findViewById(R.id.bamboo_core_cancellation_confirm);
        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.append(tip1);
        view.append(span2);
        return this.view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that an erase reply arriving after destruction does not reach the caller.
        mAccountCancellationListener = null;
    }

    @Override
    public void onClick(View v) {
        // Read for every click, but used only by the overseas agreement URLs.
        String region = DeviceHelper.getRegionLanguage();
        int id = v.getId();
        if (id == R.id.bamboo_core_sdk_tv_agreement_cancellation) {
            switchLayout();
        } else if (id == R.id.bamboo_core_sdk_btn_agreement_cancellation_quit) {
            closeFragment();
        } else if (id == R.id.bamboo_core_sdk_agreement_cancellation_cancel) {
            switchLayout();
        } else if (id == R.id.bamboo_core_sdk_agreement_cancellation_confirm) {
            // While mCountDown is 0 or more the final label is not shown yet, so the click does
            // nothing.
            if (mCountDown >= 0) {
                return;
            }
            HttpClient.userErase(new HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    // The user may have quit the fragment before the reply: onDestroy has then
                    // cleared the listener and the fragment is no longer in a fragment manager.
                    if (mAccountCancellationListener != null) {
                        mAccountCancellationListener.onComplete(null);
                    }
                    if (getFragmentManager() != null) {
                        closeFragment();
                    }
                    try {
                        // The process is killed only after a successful erase; an exception from
                        // killProcess is only printed.
                        SystemHelper.killProcess(v.getContext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFail(int code, String error) {
                    // A null or empty server message is replaced by a fixed failure text.
                    if (error == null || error.length() <= 0) {
                        error = "账号注销失败，请退出重试";
                    }
                    Activity activity = getActivity();
                    // The toast is shown only when ActivityManager accepts the current activity as
                    // valid.
                    if (ActivityManager.isValid(activity)) {
                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (id == R.id.game_sdk_agreement_tv_user_agreement) {
            // URL order: a configured agreement URL first, then the CN page built from appId and
            // source channel, then the global page built from appId and device region. For
            // example, an overseas app with appId 100 and region en gets the path
            // userAgreement/100/en/.
            String appId = AppConfig.getInstance().getAppId();
            String url;
            if (!AppConfig.getInstance().getAgreementUrl().equals("")) {
                url = AppConfig.getInstance().getAgreementUrl();
            } else if (!AppConfig.getInstance().isOverseas()) {
                url = "https://pages.vendor-cn.example/userAgreement/" + appId + "/cn/?source_channel=" + AppConfig.getInstance().getSourceChannel();
            } else {
                url = "https://pages.vendor-global.example/userAgreement/" + appId + "/" + region + "/";
            }
            String title = view.getResources().getString(R.string.bamboo_core_sdk_user_agreement);
            Sdk.getInstance().getGameWindowManager().showWebViewFragment(getActivity(), url, title);
        } else if (id == R.id.game_sdk_agreement_tv_privacy_agreement) {
            // Same three-way choice as the user agreement, using the configured privacy URL and
            // the privacyAgreement pages.
            String appId = AppConfig.getInstance().getAppId();
            String url;
            if (!AppConfig.getInstance().getPrivacyUrl().equals("")) {
                url = AppConfig.getInstance().getPrivacyUrl();
            } else if (!AppConfig.getInstance().isOverseas()) {
                url = "https://pages.vendor-cn.example/privacyAgreement/" + appId + "/cn/?source_channel=" + AppConfig.getInstance().getSourceChannel();
            } else {
                url = "https://pages.vendor-global.example/privacyAgreement/" + appId + "/" + region + "/";
            }
            String title = view.getResources().getString(R.string.bamboo_core_sdk_privacy_agreement);
            Sdk.getInstance().getGameWindowManager().showWebViewFragment(getActivity(), url, title);
        } else if (id == R.id.game_sdk_agreement_tv_sdk) {
            // The SDK link always opens fixed custom page 5 and uses the user-agreement title
            // string.
            String url = "https://pages.vendor-cn.example/customPage/5/?source_channel=" + AppConfig.getInstance().getSourceChannel();
            String title = view.getResources().getString(R.string.bamboo_core_sdk_user_agreement);
            Sdk.getInstance().getGameWindowManager().showWebViewFragment(getActivity(), url, title);
        }
    }

    private void switchLayout() {
        // Toggles the panels according to the base panel's current visibility.
        switchLayout(view.findViewById(R.id.bamboo_core_sdk_agreement_base).getVisibility());
    }

    private void switchLayout(int visibility) {
        View viewBase = this.view.findViewById(R.id.bamboo_core_sdk_agreement_base);
        View viewConfirm = this.view.findViewById(R.id.bamboo_core_sdk_agreement_confirm);
        // A visible base panel means the confirm panel is opening. Any other value closes the
        // confirm panel and cancels a pending tick.
        if (visibility == View.VISIBLE) {
            // Shows 9 at once and leaves 8 for the first tick one second later, so every reopening
            // restarts the full wait.
            mCountDown = 9;
            Button button = view.findViewById(R.id.bamboo_core_sdk_agreement_cancellation_confirm);
            button.setText(String.format(getString(R.string.bamboo_core_sdk_agreement_cancellation_count_down), mCountDown));
            mCountDown--;
            viewBase.setVisibility(View.GONE);
            viewConfirm.setVisibility(View.VISIBLE);
            mHandler.postDelayed(mCountDownRunnable, 1000);
        } else {
            // The count keeps its value until the panel reopens, so confirm clicks stay ignored if
            // the panel was closed mid-countdown.
            mHandler.removeCallbacks(mCountDownRunnable);
            viewBase.setVisibility(View.VISIBLE);
            viewConfirm.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Nothing restarts the countdown in onStart. If the fragment stops mid-countdown, confirm
        // clicks stay ignored until the panel is closed and reopened.
        mHandler.removeCallbacks(mCountDownRunnable);
    }
}
