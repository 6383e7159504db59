/*
 * Tests the first-launch agreement screen and the pages its links open. show() starts the SDK as a
 * game does and waits until AgreementFragment is the top fragment; top() and assertOpens() are
 * shared with the cancellation screen tests. assertOpens clicks, idles the main looper, checks the
 * web page's title and URL, presses its back button and expects the previous fragment back on top.
 * The tests cover denying, holding the back key across a trip to the background, keeping the
 * consent, and the link URLs for domestic, overseas and configured terms pages.
 */
package com.welnevia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mibelix.game.SdkTestSupport;
import com.selteto.common.AppConfig;
import com.selteto.common.Common;
import com.welnevia.R;
import com.welnevia.Sdk;
import com.welnevia.advert.Advert;

import java.util.Arrays;
import java.util.Comparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AgreementFragmentTest extends SdkTestSupport {
    /**
     * Host of the domestic pages; each expected URL is this plus a page path and the source
     * channel query.
     */
    static final String CN = "https://pages.vendor-cn.example/";
    /**
     * setup() takes the activity to resumed, so the test can later pause, stop and restart it.
     */
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private final Activity activity = controller.get();
    private boolean[] accepted;

    /** Starts the SDK as a game does and waits for the agreement screen. */
    private AgreementFragment show() {
        accepted = startSdk(activity, true);
        await("the agreement screen", () -> top(activity) instanceof AgreementFragment);
        return (AgreementFragment) top(activity);
    }

    /**
     * The SDK's screens sit in the activity's content area, so the fragment there is the one shown
     * on top.
     */
    static Fragment top(Activity activity) {
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The click opens the web page with the URL and title; its back button closes it again. */
    static void assertOpens(Activity activity, Runnable click, String url, String title) {
        Fragment below = top(activity);
        click.run();
        shadowOf(Looper.getMainLooper()).idle();
        // After the idle the web page fragment is the one on top.
        View page = top(activity).getView();
        WebView web = page.findViewById(R.id.webview);
        assertEquals(title, ((TextView) page.findViewById(R.id.game_sdk_web_title)).getText().toString());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.game_sdk_webview_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The same object, so closing the page went back to the screen below without rebuilding
        // it.
        assertSame(below, top(activity));
        // The page may still finish loading after it was closed.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    @Test
    public void denyHintsAndStaysBackIsHeldAcceptCompletesAndCloses() {
        AgreementFragment fragment = show();
        // Shown at start, the tip holds two links; the ja-rJP test below shows the fragment
        // directly and reads a third.
        assertEquals(2, links(fragment.view).length);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        fragment.view.findViewById(R.id.bamboo_core_sdk_agreement_deny).performClick();
        // The deny hint uses a custom toast view, so its text is read from that view's own
        // TextView.
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals(activity.getString(R.string.bamboo_core_sdk_agreement_deny_hint),
                ((TextView) toast.findViewById(R.id.renralix_game_sdk_toast_tv)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(fragment, top(activity));
        // True means the SDK consumed the back key while the agreement is up.
        assertTrue(Common.get().onKeyDown(activity, KeyEvent.KEYCODE_BACK, back));
        // Back is still held after the game went to the background and returned.
        controller.pause().stop().restart().start().resume();
        assertTrue(Common.get().onKeyDown(activity, KeyEvent.KEYCODE_BACK, back));
        assertFalse(accepted[0]);

        fragment.view.findViewById(R.id.bamboo_core_sdk_agreement_accept).performClick();
        await("the agreement listener", () -> accepted[0]);
        // The consent is kept for later launches.
        assertTrue(activity.getSharedPreferences(Advert.SP_NAME, Context.MODE_PRIVATE).getBoolean("AcceptAgreement", false));
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        // With the screen closed, the back key is no longer consumed.
        assertFalse(Common.get().onKeyDown(activity, KeyEvent.KEYCODE_BACK, back));
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void eachLinkOpensItsPage() throws Exception {
        AppConfig config = AppConfig.getInstance();
        config.setSourceChannel("cn_tt_qianka");
        String channel = "?source_channel=cn_tt_qianka";
        AgreementFragment fragment = new AgreementFragment();
        Sdk.getInstance().getGameWindowManager().showFragment(activity, fragment);
        shadowOf(Looper.getMainLooper()).idle();
        TextView tip = fragment.view.findViewById(R.id.game_sdk_agreement_tip);
        ClickableSpan[] links = links(fragment.view);
        String user = activity.getString(R.string.bamboo_core_sdk_user_agreement);
        String privacy = activity.getString(R.string.bamboo_core_sdk_privacy_agreement);
        assertOpens(activity, () -> links[0].onClick(tip), CN + "userAgreement/1002/cn/" + channel, user);
        assertOpens(activity, () -> links[1].onClick(tip), CN + "customPage/5/" + channel, privacy);
        assertOpens(activity, () -> links[2].onClick(tip), CN + "privacyAgreement/1002/cn/" + channel, privacy);

        set(config, "isOverseas", true);
        String global = "https://pages.vendor-global.example/";
        assertOpens(activity, () -> links[0].onClick(tip), global + "userAgreement/1002/ja-JP/", user);
        assertOpens(activity, () -> links[2].onClick(tip), global + "privacyAgreement/1002/ja-JP/", privacy);

        set(config, "agreementUrl", "http://terms.example/u");
        set(config, "privacyUrl", "http://terms.example/p");
        // Configured terms URLs win over both hosts and are loaded as given.
        assertOpens(activity, () -> links[0].onClick(tip), "http://terms.example/u", user);
        assertOpens(activity, () -> links[2].onClick(tip), "http://terms.example/p", privacy);
    }

    /**
     * The field is looked up on AppConfig whatever the target's class, so this works only for
     * AppConfig instances.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        java.lang.reflect.Field field = AppConfig.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** The tip's links in reading order. */
    private static ClickableSpan[] links(View view) {
        Spanned text = (Spanned) ((TextView) view.findViewById(R.id.game_sdk_agreement_tip)).getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Sorting by start offset puts the spans in reading order, which the link indices in the
        // tests rely on.
        Arrays.sort(links, Comparator.comparingInt(text::getSpanStart));
        return links;
    }
}
