/*
 * Builds a dialog from a fixed layout and style; the setters write into that layout's title,
 * content and two button views.
 */
package com.welnevia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.welnevia.R;

/**
 * 通用对话框：标题、内容、取消和确认按钮
 */
public class BambooDialog extends Dialog {
    public BambooDialog(Activity activity) {
        super(activity, R.style.Bamboo_core_Dialog);
        // Set in the constructor, so every setter can find its view right away.
        setContentView(R.layout.bamboo_core_dialog);
    }

    @Override
    public void setTitle(CharSequence title) {
        ((TextView) findViewById(R.id.bamboo_core_dialog_title)).setText(title);
    }

    public void setContent(String content) {
        ((TextView) findViewById(R.id.bamboo_core_dialog_content)).setText(content);
    }

    public void setCancelBtn(String text, ClickListener listener) {
        setButton(R.id.bamboo_core_dialog_cancel, text, listener);
    }

    public void setConfirmBtn(String text, ClickListener listener) {
        setButton(R.id.bamboo_core_dialog_confirm, text, listener);
    }

    private void setButton(int id, String text, ClickListener listener) {
        TextView button = findViewById(id);
        button.setText(text);
        // The click only calls the listener; nothing here dismisses the dialog.
        button.setOnClickListener(v -> listener.onClick());
    }

    public interface ClickListener {
        void onClick();
    }
}
