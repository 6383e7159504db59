/*
 * Shows an agreement prompt built from five strings, with main-coloured links to the user
 * agreement, the privacy agreement and, for one source channel only, an SDK agreement page. Accept
 * tells the listener from setListener and pops the fragment, while deny only shows a hint and
 * leaves the prompt open. While the fragment is started, a lifecycle callback registered with
 * Common answers onKeyDown with whether the prompt is visible and attached.
 */
package com.welnevia.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnevia.R;
import com.welnevia.Sdk;
import com.selteto.common.WelneViaListener;
import com.selteto.common.ActivityLifecycleCallback;
import com.selteto.common.AppConfig;
import com.selteto.common.Common;
import com.selteto.common.helper.DeviceHelper;

public class AgreementFragment extends BambooBaseFragment implements View.OnClickListener {
    private static final String TAG = "AgreementFragment";

    /**
     * Told on accept; onDestroy clears it.
     */
    private WelneViaListener<Void> mAcceptAgreementListener;

    public View view;

    /**
     * Returns true only while this fragment is visible and not detached; what that result does is
     * up to Common.
     */
    private final ActivityLifecycleCallback activityLifecycleCallback = new ActivityLifecycleCallback() {

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            return AgreementFragment.this.isVisible() && !AgreementFragment.this.isDetached();
        }
    };

    public void setListener(final WelneViaListener<Void> listener) {
        mAcceptAgreementListener = listener;
    }

    @Override
    public View onChildCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because a root is passed, the layout is attached to the frame from BambooBaseFragment,
        // and the frame is returned.
        view = inflater.inflate(R.layout.bamboo_core_sdk_agreement, container);
        view.setOnClickListener(this);
        view.findViewById(R.id.bamboo_core_sdk_agreement_deny).setOnClickListener(this);
        view.findViewById(R.id.bamboo_core_sdk_agreement_accept).setOnClickListener(this);

        final Resources resources = view.getResources();
        String str1 = resources.getString(R.string.bamboo_core_sdk_agreement1);
        String str2 = resources.getString(R.string.bamboo_core_sdk_agreement2);
        String str3 = resources.getString(R.string.bamboo_core_sdk_agreement3);
        String str4 = resources.getString(R.string.bamboo_core_sdk_agreement4);
        String str5 = resources.getString(R.string.bamboo_core_sdk_agreement_cancellation_2);
        // Read once per view creation and captured by both agreement links for the overseas URLs.
        final String region = DeviceHelper.getRegionLanguage();

        // A single colour span instance is set on span2, span4 and span5.
        ForegroundColorSpan mainColorSpan = new ForegroundColorSpan(resources.getColor(R.color.bamboo_core_sdk_color_main));

        SpannableStringBuilder span2 = new SpannableStringBuilder(str2);
        span2.setSpan(mainColorSpan, 0, str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String appId = AppConfig.getInstance().getAppId();
                String url;
                // URL order: a configured agreement URL, then the CN page with appId and source
                // channel, then the global page with appId and region. For example, appId 7
                // overseas with region fr gives the path userAgreement/7/fr/.
                if (!AppConfig.getInstance().getAgreementUrl().equals("")) {
                    url = AppConfig.getInstance().getAgreementUrl();
                } else if (!AppConfig.getInstance().isOverseas()) {
                    url = "https://pages.vendor-cn.example/userAgreement/" + appId + "/cn/?source_channel=" + AppConfig.getInstance().getSourceChannel();
                } else {
                    url = "https://pages.vendor-global.example/userAgreement/" + appId + "/" + region + "/";
                }
                String title = resources.getString(R.string.bamboo_core_sdk_user_agreement);
                Sdk.getInstance().getGameWindowManager().showWebViewFragment(getActivity(), url, title);
            }

            // 自定义UI
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(resources.getColor(R.color.bamboo_core_sdk_color_main));
            }
        }, 0, str2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableStringBuilder span4 = new SpannableStringBuilder(str4);
        span4.setSpan(mainColorSpan, 0, str4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span4.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String appId = AppConfig.getInstance().getAppId();
                String url;
                // Same choice as the user-agreement link, but using the configured privacy URL and
                // the privacyAgreement pages.
                if (!AppConfig.getInstance().getPrivacyUrl().equals("")) {
                    url = AppConfig.getInstance().getPrivacyUrl();
                } else if (!AppConfig.getInstance().isOverseas()) {
                    url = "https://pages.vendor-cn.example/privacyAgreement/" + appId + "/cn/?source_channel=" + AppConfig.getInstance().getSourceChannel();
                } else {
                    url = "https://pages.vendor-global.example/privacyAgreement/" + appId + "/" + region + "/";
                }
                String title = resources.getString(R.string.bamboo_core_sdk_privacy_agreement);
                Sdk.getInstance().getGameWindowManager().showWebViewFragment(getActivity(), url, title);
            }
            // 自定义UI
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
                ds.setColor(resources.getColor(R.color.bamboo_core_sdk_color_main));
            }
        }, 0, str4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Must not be null, because equals is called on it below.
        String channel_name = AppConfig.getInstance().getSourceChannel();
        SpannableStringBuilder span5 = new SpannableStringBuilder(str5);

        // 特定渠道添加 sdk 协议
        if (channel_name.equals("cn_tt_qianka")) {
            span5.setSpan(mainColorSpan, 0, str5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span5.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Opens fixed custom page 5, titled with the privacy-agreement string.
                    String url = "https://pages.vendor-cn.example/customPage/5/?source_channel=" + AppConfig.getInstance().getSourceChannel();
                    String title = resources.getString(R.string.bamboo_core_sdk_privacy_agreement);
                    Sdk.getInstance().getGameWindowManager().showWebViewFragment(getActivity(), url, title);
                }

                // 自定义UI
                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                    ds.setColor(resources.getColor(R.color.bamboo_core_sdk_color_main));
                }
            }, 0, str5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        TextView tip = view.findViewById(R.id.game_sdk_agreement_tip);
        tip.setMovementMethod(LinkMovementMethod.getInstance());

        // Final text order: str1, user-agreement link, optional SDK link, str3, privacy link.
        tip.append(str1);
        tip.append(span2);

        // 特定渠道添加 sdk 协议
        if (channel_name.equals("cn_tt_qianka")) {
            tip.append(span5);
        }
        tip.append(str3);
        tip.append(span4);

        // Registered on every view creation and again in onStart, and removed in onStop.
        Common.get().registerLifecycleCallback(activityLifecycleCallback);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers again after a stop, because onStop removes the callback.
        Common.get().registerLifecycleCallback(activityLifecycleCallback);
    }

    @Override
    public void onStop() {
        super.onStop();
        Common.get().unregisterLifecycleCallback(activityLifecycleCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that an accept after destruction does not reach the caller.
        mAcceptAgreementListener = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bamboo_core_sdk_agreement_deny) {
            // Deny keeps the prompt open; the user can only leave it by accepting.
            Sdk.getInstance().getGameWindowManager().showBadToast(R.string.bamboo_core_sdk_agreement_deny_hint);
        } else if (id == R.id.bamboo_core_sdk_agreement_accept) {
            if (mAcceptAgreementListener != null) {
                // The listener is told before the pop. getFragmentManager returns null once the
                // fragment is no longer added, so this path expects it still to be added.
                mAcceptAgreementListener.onComplete(null);
            }
            getFragmentManager().popBackStack();
        }
    }
}
