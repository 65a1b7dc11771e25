/*
 * Builds and shows a standard confirm dialog with an optional cancel button, reporting the pressed
 * button to a single listener.
 */
package com.telvalix.xiazmvideocut.Util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;

public class LayoutDialogUtil {

    /**
     * 确认弹窗
     *
     * @param cancelable 返回键/点击外部能否关闭
     * @param showCancel 是否显示取消按钮
     * @param isHtml     msg 是否按 HTML 显示
     */
    public static void showSureDialog(Context context, String title, String msg, boolean cancelable, boolean showCancel,
                                      String cancelText, String sureText, final OnResultClickListener listener, boolean isHtml) {
        // Dismissing a cancelable dialog by back press or an outside touch calls no listener,
        // since no cancel listener is set; only the two buttons report.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(isHtml ? Html.fromHtml(msg) : msg)
                .setCancelable(cancelable)
                .setPositiveButton(sureText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.result(true);
                        }
                    }
                });
        // Without showCancel the dialog has only the confirm button, so the listener can receive
        // only true.
        if (showCancel) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.result(false);
                    }
                }
            });
        }
        builder.show();
    }

    /**
     * Receives true for the confirm button and false for the cancel button; the listener passed in
     * may be null.
     */
    public interface OnResultClickListener {
        void result(boolean isSure);
    }
}
