package com.telvalix.xiazmvideocut.View;

import android.content.Context;
import android.widget.ImageView;

/** A sticker picture shown over the preview. */
public class StickInfoImageView extends ImageView {
    public StickInfoImageView(Context context) {
        super(context);
    }
}
