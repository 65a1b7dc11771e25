/*
 * Draws a bitmap with centred text at a position, size and rotation held in fields shared with
 * BaseImageView (mX, mY, viewWidth, viewHeight, rotateDegree), and lets a finger move, scale,
 * rotate or delete it. onTouchEvent maps each touch into the unrotated picture's coordinates,
 * picks a mode on the down event and applies that mode on moves. onDraw and getBitmap share
 * drawBubble, so the saved picture matches the preview minus the edit controls.
 */
package com.telvalix.xiazmvideocut.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;

/**
 * A bubble (or picked picture) with text. In edit mode it shows a frame, a delete corner (top-left)
 * and a scale/rotate corner (bottom-right). Touches outside its picture fall through.
 */
public class BubbleTextView extends BaseImageView {
    private static final int DRAG = 1, SCALE = 2;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mR; // corner control radius
    private String mStr = "";
    private int mParentW, mParentH, mMode;
    private OperationListener mListener;
    /**
     * mWasEdit records whether the bubble was already in edit mode when the drag began, so the
     * first touch of a bubble never counts as a tap.
     */
    private boolean mMoved, mWasEdit;
    private float mDownX, mDownY, mLastX, mLastY, mStartDist, mStartAngle, mStartDeg, mStartW;

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(BubbleTextView bubbleTextView);

        void onClick(BubbleTextView bubbleTextView);

        void onTop(BubbleTextView bubbleTextView);
    }

    public BubbleTextView(Context context, int color, long id, int index) {
        super(context);
        mTextPaint.setColor(color);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // 12 dp in pixels, e.g. 36 px at density 3; the corners hit within 1.5 times this, and a
        // move beyond half of it stops counting as a tap.
        mR = 12 * getResources().getDisplayMetrics().density;
    }

    public void setParentSize(int w, int h) {
        mParentW = w;
        mParentH = h;
    }

    public void setImageResource(int resId) {
        setBitmap(BitmapFactory.decodeResource(getResources(), resId));
    }

    // Natural size; placed near the top-left corner (a watermark's usual place), controls in view.
    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        viewWidth = bitmap.getWidth();
        viewHeight = bitmap.getHeight();
        mX = mY = mR;
        invalidate();
    }

    public void setText(String str) {
        mStr = str == null ? "" : str;
        invalidate();
    }

    public String getmStr() { return mStr; }

    public void setOperationListener(OperationListener l) { mListener = l; }

    /** The bubble with its text at its drawn size, unrotated: what saving burns in. */
    @Override
    public Bitmap getBitmap() {
        // createBitmap rejects zero sizes, so each side is at least 1 px.
        Bitmap b = Bitmap.createBitmap(Math.max(1, viewWidth), Math.max(1, viewHeight), Bitmap.Config.ARGB_8888);
        drawBubble(new Canvas(b));
        return b;
    }

    private void drawBubble(Canvas c) {
        if (mBitmap != null) {
            c.drawBitmap(mBitmap, null, new Rect(0, 0, viewWidth, viewHeight), mPaint);
        }
        if (!TextUtils.isEmpty(mStr)) {
            // Text size starts at a quarter of the height and shrinks to fit 85% of the width: at
            // 200x100 the size is 25, and if the text then measures 340 px, the 170 px limit gives
            // 25 * 170 / 340 = 12.5.
            float size = viewHeight / 4f;
            mTextPaint.setTextSize(size);
            float tw = mTextPaint.measureText(mStr);
            if (tw > viewWidth * 0.85f) {
                mTextPaint.setTextSize(size * viewWidth * 0.85f / tw);
            }
            // ascent is negative, so subtracting half of ascent plus descent puts the middle of
            // the glyphs on the bubble's centre line.
            c.drawText(mStr, viewWidth / 2f, viewHeight / 2f - (mTextPaint.ascent() + mTextPaint.descent()) / 2, mTextPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Rotating about the centre before translating lets drawBubble and the controls draw at
        // 0..viewWidth, 0..viewHeight.
        canvas.rotate(rotateDegree, mX + viewWidth / 2f, mY + viewHeight / 2f);
        canvas.translate(mX, mY);
        drawBubble(canvas);
        if (mInEdit) {
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, viewWidth, viewHeight, mPaint);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.RED);
            canvas.drawCircle(0, 0, mR, mPaint);
            mPaint.setColor(Color.BLUE);
            canvas.drawCircle(viewWidth, viewHeight, mR, mPaint);
            mPaint.setColor(Color.WHITE);
            // A white cross over the top-left delete circle and a single diagonal over the
            // bottom-right scale circle.
            canvas.drawLine(-mR / 2, -mR / 2, mR / 2, mR / 2, mPaint);
            canvas.drawLine(-mR / 2, mR / 2, mR / 2, -mR / 2, mPaint);
            canvas.drawLine(viewWidth - mR / 2, viewHeight - mR / 2, viewWidth + mR / 2, viewHeight + mR / 2, mPaint);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float ex = e.getX(), ey = e.getY();
        float cx = mX + viewWidth / 2f, cy = mY + viewHeight / 2f;
        // The touch in the unrotated picture's own coordinates.
        double a = Math.toRadians(-rotateDegree);
        // Inverse rotation about the centre, then shifted so (0,0) is the picture's top-left; with
        // rotateDegree 0 this is simply ex - mX and ey - mY.
        float px = (float) ((ex - cx) * Math.cos(a) - (ey - cy) * Math.sin(a)) + viewWidth / 2f;
        float py = (float) ((ex - cx) * Math.sin(a) + (ey - cy) * Math.cos(a)) + viewHeight / 2f;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mMode = 0;
                mMoved = false;
                // The delete corner is checked before the scale corner and the body; the gesture
                // then stays in mode 0, so its later moves are not consumed.
                if (mInEdit && Math.hypot(px, py) < mR * 1.5f) {
                    if (mListener != null) mListener.onDeleteClick();
                    return true;
                }
                if (mInEdit && Math.hypot(px - viewWidth, py - viewHeight) < mR * 1.5f) {
                    mMode = SCALE;
                    // Distance and angle are taken from the centre in screen coordinates, so the
                    // later ratio and angle difference do not depend on the current rotation.
                    mStartDist = (float) Math.hypot(ex - cx, ey - cy);
                    mStartAngle = (float) Math.toDegrees(Math.atan2(ey - cy, ex - cx));
                    mStartDeg = rotateDegree;
                    mStartW = viewWidth;
                } else if (px >= 0 && py >= 0 && px <= viewWidth && py <= viewHeight) {
                    mMode = DRAG;
                    mWasEdit = mInEdit;
                    // A touch on a bubble that is not in edit mode asks the listener to edit it
                    // and raise it.
                    if (!mInEdit && mListener != null) {
                        mListener.onEdit(this);
                        mListener.onTop(this);
                    }
                } else {
                    return false;
                }
                mDownX = mLastX = ex;
                mDownY = mLastY = ey;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(ex - mDownX, ey - mDownY) > mR / 2) mMoved = true;
                if (mMode == DRAG) {
                    float nx = mX + ex - mLastX, ny = mY + ey - mLastY;
                    // The centre stays inside the parent.
                    if (mParentW <= 0 || (nx + viewWidth / 2f >= 0 && nx + viewWidth / 2f <= mParentW)) mX = nx;
                    if (mParentH <= 0 || (ny + viewHeight / 2f >= 0 && ny + viewHeight / 2f <= mParentH)) mY = ny;
                } else if (mMode == SCALE && mStartDist > 0) {
                    // Width scales with the finger's distance from the fixed centre and never
                    // drops below 2 * mR: starting 100 px out at width 200, a finger 150 px out
                    // gives 300. Height keeps the bitmap's aspect ratio, the centre stays put, and
                    // the rotation adds the change in the finger's angle.
                    float w = Math.max(2 * mR, mStartW * (float) Math.hypot(ex - cx, ey - cy) / mStartDist);
                    viewHeight = Math.round(w * mBitmap.getHeight() / mBitmap.getWidth());
                    viewWidth = Math.round(w);
                    mX = cx - viewWidth / 2f;
                    mY = cy - viewHeight / 2f;
                    rotateDegree = mStartDeg + (float) Math.toDegrees(Math.atan2(ey - cy, ex - cx)) - mStartAngle;
                }
                mLastX = ex;
                mLastY = ey;
                invalidate();
                return mMode != 0;
            case MotionEvent.ACTION_UP:
                // A tap on the current bubble edits its text.
                if (mMode == DRAG && !mMoved && mWasEdit && mListener != null) mListener.onClick(this);
                mMode = 0;
                return true;
        }
        return mMode != 0;
    }
}
