// Stands in for the youyi crop SDK: crops the centred square of a picture, no UI.
package com.youyi.yycutsdklibrary.SDK;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class YYCutSDK {
    public enum CutShape { Squar }

    public interface OnYYCutListener {
        void result(boolean isSuc, String msg, Bitmap bitmap);
    }

    public static YYCutSDK getInstance(Context context) { return new YYCutSDK(); }

    public void cut(String path, boolean b, CutShape shape, OnYYCutListener l) {
        Bitmap src = path != null && new File(path).isFile() ? BitmapFactory.decodeFile(path) : null;
        if (src == null) {
            l.result(false, "图片无法读取", null);
            return;
        }
        int w = src.getWidth(), h = src.getHeight(), n = Math.min(w, h);
        l.result(true, path, Bitmap.createBitmap(src, (w - n) / 2, (h - n) / 2, n, n));
    }
}
