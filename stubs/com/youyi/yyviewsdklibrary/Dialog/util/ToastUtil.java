// Stands in for the youyi view SDK's toast helper; callable from any thread.
package com.youyi.yyviewsdklibrary.Dialog.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.youyi.yyviewsdklibrary.YYSDK;

public class ToastUtil {
    public static void success(String msg) { show(msg); }
    public static void err(String msg) { show(msg); }
    public static void warning(String msg) { show(msg); }

    private static void show(String msg) {
        new Handler(Looper.getMainLooper()).post(
                () -> Toast.makeText(YYSDK.getContext(), msg, Toast.LENGTH_SHORT).show());
    }
}
