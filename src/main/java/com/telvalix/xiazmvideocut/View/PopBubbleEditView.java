/*
 * Builds a dialog with one edit field and a 发送 button. show(String) fills the field with the
 * current text, and the button passes the field's text to the listener, if one is set, and then
 * closes the dialog.
 */
package com.telvalix.xiazmvideocut.View;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/** A small dialog to edit a bubble's text: 发送 hands the text to the listener. */
public class PopBubbleEditView extends Dialog {
    private final EditText mEt;
    private OnTextSendListener mListener;

    public interface OnTextSendListener {
        void onTextSend(String msg);
    }

    public PopBubbleEditView(Context context) {
        super(context);
        LinearLayout ll = new LinearLayout(context);
        mEt = new EditText(context);
        mEt.setHint("请输入文字");
        ll.addView(mEt, new LinearLayout.LayoutParams(0, -2, 1));
        Button bt = new Button(context);
        bt.setText("发送");
        bt.setOnClickListener(v -> {
            // The listener fires before dismiss, even when the text is empty.
            if (mListener != null) mListener.onTextSend(mEt.getText().toString());
            dismiss();
        });
        ll.addView(bt);
        setContentView(ll);
    }

    public void setOnTextSendListener(OnTextSendListener l) { mListener = l; }

    public void show(String str) {
        mEt.setText(str);
        // Puts the cursor after the pre-filled text so typing appends.
        mEt.setSelection(mEt.length());
        show();
    }
}
