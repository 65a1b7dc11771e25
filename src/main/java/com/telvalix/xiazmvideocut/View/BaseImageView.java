/*
 * A View that stores the placement and timing of one overlay: its position, size, rotation and
 * edit state, a time window, and, for animated overlays, a list of frame bitmaps with a current
 * frame index. Setters for position, size, rotation and edit state call invalidate so the view
 * redraws. The time, GIF and frame-index setters do not.
 */
package com.telvalix.xiazmvideocut.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * One overlay over the preview. The view fills its parent and draws its picture at its own x/y, so
 * getX()/getY() (overriding View's) are the picture's top-left in the preview's coordinates.
 */
public class BaseImageView extends View {
    protected Bitmap mBitmap;
    protected float mX, mY, rotateDegree;
    protected int viewWidth, viewHeight;
    protected boolean mInEdit;
    private long startTime, endTime, timeStamp;
    private boolean isGif;
    private int frameIndex;
    private List<Bitmap> bitmaps = new ArrayList<>();

    public BaseImageView(Context context) {
        super(context);
    }

    public void setInEdit(boolean inEdit) {
        mInEdit = inEdit;
        invalidate();
    }

    public Bitmap getBitmap() { return mBitmap; }

    /**
     * These values are kept only in the fields; View's own translation is untouched, so setting
     * them does not move the view itself.
     */
    @Override
    public float getX() { return mX; }

    @Override
    public void setX(float x) { mX = x; invalidate(); }

    @Override
    public float getY() { return mY; }

    @Override
    public void setY(float y) { mY = y; invalidate(); }

    public int getViewWidth() { return viewWidth; }

    public void setViewWidth(int w) { viewWidth = w; invalidate(); }

    public int getViewHeight() { return viewHeight; }

    public void setViewHeight(int h) { viewHeight = h; invalidate(); }

    public float getRotateDegree() { return rotateDegree; }

    public void setRotateDegree(float degree) { rotateDegree = degree; invalidate(); }

    public long getStartTime() { return startTime; }

    public void setStartTime(long t) { startTime = t; }

    public long getEndTime() { return endTime; }

    public void setEndTime(long t) { endTime = t; }

    public void setTimeStamp(long t) { timeStamp = t; }

    public boolean isGif() { return isGif; }

    public void setGif(boolean gif) { isGif = gif; }

    public int getFrameIndex() { return frameIndex; }

    // GIF frames loop.
    public void setFrameIndex(int i) { frameIndex = bitmaps.isEmpty() ? 0 : i % bitmaps.size(); }

    /**
     * Returns the list itself, so frames added through it change the size that setFrameIndex wraps
     * by. With 5 frames, index 7 becomes 2; with no frames any index becomes 0; a negative index
     * stays negative, so -1 gives -1.
     */
    public List<Bitmap> getBitmaps() { return bitmaps; }
}
