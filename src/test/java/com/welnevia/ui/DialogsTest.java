package com.welnevia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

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
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    @Test
    public void antiAddictionConfirmExitsAndEitherButtonCloses() {
        AntiAddictionDialog dialog = new AntiAddictionDialog(activity, () -> calls.add("exit"));
        dialog.show();
        dialog.findViewById(R.id.bamboo_core_sdk_anti_switch_account).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(0, calls.size());
        dialog.show();
        dialog.findViewById(R.id.bamboo_core_sdk_anti_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("exit"), calls);
    }

    @Test
    public void bambooDialogButtonsCallTheirListeners() {
        BambooDialog dialog = new BambooDialog(activity);
        dialog.setTitle("设备权限请求说明");
        dialog.setContent("用于识别设备");
        dialog.setCancelBtn("取消", () -> calls.add("cancel"));
        dialog.setConfirmBtn("请求", () -> calls.add("confirm"));
        dialog.show();
        TextView confirm = dialog.findViewById(R.id.bamboo_core_dialog_confirm);
        assertEquals("请求", confirm.getText().toString());
        assertEquals("设备权限请求说明", ((TextView) dialog.findViewById(R.id.bamboo_core_dialog_title)).getText().toString());
        dialog.findViewById(R.id.bamboo_core_dialog_cancel).performClick();
        confirm.performClick();
        assertEquals(Arrays.asList("cancel", "confirm"), calls);
    }
}
