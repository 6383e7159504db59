/*
 * Drives the account cancellation screen shown through the game window manager: the confirm panel,
 * the countdown on its confirm button, the erase request to /user/erase and the end of the process
 * once erasure succeeds. The listener set in show() flips erased when completion is reported. The
 * main looper is advanced explicitly with idle and idleFor, so countdown ticks and fragment
 * transactions happen at known points, while server replies are awaited. Link checks reuse top and
 * assertOpens from AgreementFragmentTest.
 */
package com.welnevia.ui;

import static com.welnevia.ui.AgreementFragmentTest.CN;
import static com.welnevia.ui.AgreementFragmentTest.assertOpens;
import static com.welnevia.ui.AgreementFragmentTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.mibelix.game.SdkTestSupport;
import com.selteto.common.Common;
import com.selteto.common.WelneViaListener;
import com.selteto.common.model.UserInfo;
import com.welnevia.R;
import com.welnevia.Sdk;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class AgreementCancellationFragmentTest extends SdkTestSupport {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AgreementCancellationFragment fragment = new AgreementCancellationFragment();
    /**
     * A one-element array so the anonymous listener can set it.
     */
    private final boolean[] erased = new boolean[1];

    private void show() {
        fragment.setListener(new WelneViaListener<Void>() {
            public void onComplete(Void unused) {
                erased[0] = true;
            }

            public void onError(int errorCode, String errorMsg) {
            }
        });
        // Idling afterwards lets the transaction run, so fragment.view exists before the tests
        // touch it.
        Sdk.getInstance().getGameWindowManager().showFragment(activity, fragment);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the confirm panel; returns its confirm button. */
    private TextView openConfirm() {
        // The cancellation link opens the confirm panel, which must be visible before its button
        // is used.
        fragment.view.findViewById(R.id.bamboo_core_sdk_tv_agreement_cancellation).performClick();
        assertEquals(android.view.View.VISIBLE, fragment.view.findViewById(R.id.bamboo_core_sdk_agreement_confirm).getVisibility());
        return fragment.view.findViewById(R.id.bamboo_core_sdk_agreement_cancellation_confirm);
    }

    private static void signIn(String userId) {
        UserInfo user = new UserInfo();
        user.setUserID(userId);
        // The erase reads the user id from Common's user info; the first test checks it is sent as
        // user_id.
        Common.get().setUserInfo(user);
    }

    @Test
    public void confirmWaitsForTheCountdownThenErasesAndEnds() {
        show();
        TextView confirm = openConfirm();
        // The label carries the remaining seconds, starting at 9.
        assertEquals("注销账号（9秒）", confirm.getText().toString());
        // Without a user an erase fails at once with a toast, so a click let through would show.
        confirm.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Five seconds of idling take the label from 9 to 4, one step per second.
        assertEquals("注销账号（4秒）", confirm.getText().toString());
        confirm.performClick();
        // No toast shows that both clicks during the countdown were ignored.
        assertEquals(0, ShadowToast.shownToastCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // After the remaining four seconds the count is gone from the label and clicks are
        // accepted.
        assertEquals("注销账号", confirm.getText().toString());

        signIn("42");
        confirm.performClick();
        await("the erase", () -> erased[0]);
        assertEquals("42", Backend.requests("/user/erase").get(0).param("user_id"));
        // Success pops the back stack and kills the process.
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** The user quits before the erase reply: the reply still ends the process, and late toasts show nothing. */
    @Test
    public void quitBeforeTheEraseReplyStillEnds() {
        show();
        TextView confirm = openConfirm();
        // The full nine seconds run out first, so the click below is accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        signIn("42");
        // The 500 ms delay lets the quit click land before the reply.
        Backend.delay("/user/erase", 500);
        confirm.performClick();
        fragment.view.findViewById(R.id.bamboo_core_sdk_btn_agreement_cancellation_quit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        await("the end", () -> ShadowProcess.wasKilled(Process.myPid()));
        // The listener is not called once the user has quit, yet the process still ends.
        assertFalse(erased[0]);

        // Toasts requested after the screen is gone show nothing.
        fragment.showBadToast(R.string.bamboo_core_sdk_agreement_deny_hint);
        fragment.showNormalToast("done");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void failureShowsTheServersMessageOrTheDefault() {
        signIn("0");
        show();
        TextView confirm = openConfirm();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        confirm.performClick();
        // With user id "0" the server's own failure message is toasted.
        await("the server's message", () -> "用户未登录".equals(ShadowToast.getTextOfLatestToast()));
        // A status-500 failure carries no usable message, so the default text is toasted instead.
        Backend.fail("/user/erase", 500);
        confirm.performClick();
        await("the default message", () -> "账号注销失败，请退出重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(erased[0]);
        // After a failure the screen stays on top so the user can try again.
        assertSame(fragment, top(activity));
    }

    @Test
    public void linksOpenTheirPages() {
        show();
        String user = activity.getString(R.string.bamboo_core_sdk_user_agreement);
        // Every domestic URL ends with this query built from the source channel in effect here.
        String channel = "?source_channel=cn_official";
        assertOpens(activity, () -> fragment.view.findViewById(R.id.game_sdk_agreement_tv_user_agreement).performClick(),
                CN + "userAgreement/1002/cn/" + channel, user);
        assertOpens(activity, () -> fragment.view.findViewById(R.id.game_sdk_agreement_tv_privacy_agreement).performClick(),
                CN + "privacyAgreement/1002/cn/" + channel, activity.getString(R.string.bamboo_core_sdk_privacy_agreement));
        // The SDK link opens custom page 5 under the user-agreement title.
        assertOpens(activity, () -> fragment.view.findViewById(R.id.game_sdk_agreement_tv_sdk).performClick(),
                CN + "customPage/5/" + channel, user);
        TextView notice = fragment.view.findViewById(R.id.bamboo_core_cancellation_confirm);
        Spanned text = (Spanned) notice.getText();
        // The notice's first clickable span opens custom page 14.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertOpens(activity, () -> link.onClick(notice), CN + "customPage/14/" + channel,
                activity.getString(R.string.bamboo_core_sdk_agreement_cancellation_account));
    }
}
