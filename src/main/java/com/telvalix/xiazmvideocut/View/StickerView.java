package com.telvalix.xiazmvideocut.View;

import android.content.Context;
import android.graphics.Bitmap;

/** A picture overlay (GIF frames go through changeBitmap). */
public class StickerView extends BaseImageView {

    public StickerView(Context context) {
        super(context);
    }

    public void changeBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }
}
