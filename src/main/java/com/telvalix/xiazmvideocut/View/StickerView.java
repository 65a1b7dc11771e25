package com.telvalix.xiazmvideocut.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/** A picture overlay (GIF frames go through changeBitmap). */
public class StickerView extends BaseImageView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public StickerView(Context context) {
        super(context);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public void changeBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        RectF r = new RectF(mX, mY, mX + viewWidth, mY + viewHeight);
        canvas.save();
        canvas.rotate(rotateDegree, r.centerX(), r.centerY());
        canvas.drawBitmap(mBitmap, null, r, mPaint);
        if (mInEdit) {
            canvas.drawRect(r, mPaint);
        }
        canvas.restore();
    }
}
