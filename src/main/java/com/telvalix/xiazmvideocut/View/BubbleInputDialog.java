/*
 * Builds a dialog holding one row: an edit field that takes the spare width and a 确定 button. The
 * button only dismisses the dialog, and the completion callback passed to setCompleteCallBack is
 * kept in a field.
 */
package com.telvalix.xiazmvideocut.View;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/** Text input for a bubble. The editor edits text in PopBubbleEditView and never shows this one. */
public class BubbleInputDialog extends Dialog {
    private CompleteCallBack mCompleteCallBack;

    public interface CompleteCallBack {
        void onComplete(View bubbleTextView, String str);
    }

    public BubbleInputDialog(Context context) {
        super(context);
        LinearLayout ll = new LinearLayout(context);
        // Width 0 with weight 1 lets the field take whatever width the button leaves.
        ll.addView(new EditText(context), new LinearLayout.LayoutParams(0, -2, 1));
        Button bt = new Button(context);
        bt.setText("确定");
        bt.setOnClickListener(v -> dismiss());
        ll.addView(bt);
        setContentView(ll);
    }

    public void setCompleteCallBack(CompleteCallBack callBack) { mCompleteCallBack = callBack; }
}
