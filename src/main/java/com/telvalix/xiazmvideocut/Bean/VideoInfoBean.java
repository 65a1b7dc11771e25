/*
 * Immutable holder for one video's metadata and a bitmap, filled once through the constructor,
 * with no setters.
 */
package com.telvalix.xiazmvideocut.Bean;

import android.graphics.Bitmap;

public class VideoInfoBean {

    /**
     * Kept as the raw string; ToolVideoCutActivity parses it and falls back to 0 when it is not a
     * number.
     */
    private String rotation;
    private int width;
    private int height;
    /**
     * ToolVideoCutActivity uses this value as the maximum of both seek bars.
     */
    private int duration;
    private Bitmap bitmap;

    public VideoInfoBean(String rotation, int width, int height, int duration, Bitmap bitmap) {
        this.rotation = rotation;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.bitmap = bitmap;
    }

    public String getRotation() {
        return rotation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getDuration() {
        return duration;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
