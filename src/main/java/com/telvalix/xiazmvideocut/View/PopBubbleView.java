package com.telvalix.xiazmvideocut.View;

/** Bubble picker; the editor only implements its listener. */
public class PopBubbleView {
    public interface BubbleSelectListener {
        void bubbleSelect(int position);
    }
}
