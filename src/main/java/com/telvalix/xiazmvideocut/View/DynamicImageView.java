package com.telvalix.xiazmvideocut.View;

import android.content.Context;
import android.view.View;

/** An animated overlay; the editor only keeps a list of them. */
public class DynamicImageView extends View {
    public DynamicImageView(Context context) {
        super(context);
    }
}
