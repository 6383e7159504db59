/*
 * Robolectric test of the anti-addiction dialog: it must show its title and hint strings, close
 * without running the exit callback when switch-account is clicked, and close and run that
 * callback exactly once when confirm is clicked.
 */
package com.welnevia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.mibelix.game.SdkTestSupport;
import com.welnevia.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest extends SdkTestSupport {
    /**
     * setup() drives the activity to resumed and visible, so the dialog has a live window to
     * attach to.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    @Test
    public void antiAddictionConfirmExitsAndEitherButtonCloses() {
        AntiAddictionDialog dialog = new AntiAddictionDialog(activity, () -> calls.add("exit"));
        dialog.show();
        // innerText collects the text of the whole decor view tree, so the check does not depend
        // on which views hold the strings.
        String text = String.valueOf(shadowOf(dialog.getWindow().getDecorView()).innerText());
        assertTrue(text, text.contains(activity.getString(R.string.bamboo_core_sdk_anti_title))
                && text.contains(activity.getString(R.string.bamboo_core_sdk_anti_addiction_hint)));
        dialog.findViewById(R.id.bamboo_core_sdk_anti_switch_account).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, calls.size());
        dialog.show();
        dialog.findViewById(R.id.bamboo_core_sdk_anti_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("exit"), calls);
    }
}
