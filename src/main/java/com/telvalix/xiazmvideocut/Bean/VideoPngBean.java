/*
 * Pairs a captured frame bitmap with its time label, both set once in the constructor.
 */
package com.telvalix.xiazmvideocut.Bean;

import android.graphics.Bitmap;

public class VideoPngBean {

    private Bitmap bitmap;
    /**
     * The time is kept as display text, not as a number.
     */
    private String second;

    public VideoPngBean(Bitmap bitmap, String second) {
        this.bitmap = bitmap;
        this.second = second;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getSecond() {
        return second;
    }
}
