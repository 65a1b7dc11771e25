/*
 * Single shared progress dialog. showProDialog replaces any open dialog with a new one bound to
 * the given context. updateProgress rewrites its text as the message followed by a percentage, and
 * hide dismisses the dialog and clears the reference. Because hide nulls mDialog, progress updates
 * that arrive after hide are ignored.
 */
package com.telvalix.xiazmvideocut.Enum;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.telvalix.xiazmvideocut.R;

/**
 * 进度弹窗，只能在主线程调用
 */
public class ProgressDialog {

    private static final ProgressDialog ourInstance = new ProgressDialog();

    private Dialog mDialog;
    private TextView mTextView;
    /**
     * Prefix reused by every updateProgress call until the next showProDialog.
     */
    private String mMsg;

    public static ProgressDialog getInstance() {
        return ourInstance;
    }

    private ProgressDialog() {
    }

    public void showProDialog(Context context, boolean cancelable, String msg) {
        // Closing the previous dialog first keeps at most one dialog open, even across activities.
        hide();
        mMsg = msg;
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_progress);
        mDialog.setCancelable(cancelable);
        mTextView = mDialog.findViewById(R.id.id_progress_text);
        updateProgress(0);
        mDialog.show();
    }

    public void updateProgress(int percent) {
        if (mDialog != null) {
            // Example: message 视频剪切中 and percent 45 give "视频剪切中 45%".
            mTextView.setText(mMsg + " " + percent + "%");
        }
    }

    public void hide() {
        if (mDialog != null) {
            try {
                mDialog.dismiss();
            } catch (Exception e) {
                // 页面已关闭
                e.printStackTrace();
            }
            mDialog = null;
        }
    }
}
