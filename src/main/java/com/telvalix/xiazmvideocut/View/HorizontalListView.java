/*
 * Lays out one child per adapter item side by side, each as wide as it measures and as tall as the
 * view, and scrolls the row with the finger. setAdapter and the data-set observer both set
 * mDataChanged and request a layout; onLayout then rebuilds every child from the adapter before
 * placing them. onTouchEvent scrolls within the children's total width and, if the finger never
 * moved more than 10 px, clicks the child under the lifted finger.
 */
package com.telvalix.xiazmvideocut.View;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/** A row of its adapter's views; drag scrolls it, a tap clicks the item under the finger. */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    private boolean mDataChanged;
    private float mDownX, mLastX;
    private boolean mDragged;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() { return mAdapter; }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregistering first stops a replaced adapter from still forcing rebuilds.
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(mObserver);
        mDataChanged = true;
        scrollTo(0, 0);
        requestLayout();
    }

    @Override
    public View getSelectedView() { return null; }

    @Override
    public void setSelection(int position) { }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mDataChanged) {
            mDataChanged = false;
            removeAllViewsInLayout();
            for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
                // Views are built fresh with no convert view, so nothing is recycled.
                View child = mAdapter.getView(i, null, this);
                LayoutParams lp = child.getLayoutParams();
                addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
            }
        }
        int left = 0, h = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Width is unspecified so each child picks its own; height is forced to the view's
            // height.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            child.layout(left, 0, left + child.getMeasuredWidth(), h);
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(x - mDownX) > 10) mDragged = true;
                View last = getChildAt(getChildCount() - 1);
                // The scroll limit is how far the last child's right edge passes the view:
                // children ending at 500 in a 300 px view allow scrollX from 0 to 200.
                int max = last == null ? 0 : Math.max(0, last.getRight() - getWidth());
                scrollTo((int) Math.max(0, Math.min(max, getScrollX() + mLastX - x)), 0);
                mLastX = x;
                return true;
            case MotionEvent.ACTION_UP:
                for (int i = 0; !mDragged && i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // x is in view coordinates and child bounds are in content coordinates, so
                    // scrollX is added.
                    if (x + getScrollX() >= child.getLeft() && x + getScrollX() < child.getRight()) {
                        performItemClick(child, i, mAdapter.getItemId(i));
                        break;
                    }
                }
                return true;
        }
        return super.onTouchEvent(e);
    }
}
