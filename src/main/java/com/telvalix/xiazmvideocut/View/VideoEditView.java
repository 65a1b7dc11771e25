/*
 * Keeps a playback position in milliseconds against a total length and shows it as a cursor over a
 * strip of equal-width thumbnails. Playing posts mTick on the main looper every 100 ms until the
 * end; touching the strip stops playback and seeks. setPlaying alone flips isPlaying, cancels the
 * pending tick and tells the listener. Each position change reports videoProgressUpdate, with
 * cancel true from playback and false from seeking; with a total of 0 the cursor never moves and
 * playback stops on its first tick.
 */
package com.telvalix.xiazmvideocut.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvalix.xiazmvideocut.R;

import java.util.List;

/**
 * The timeline: play button (its click goes to the activity's onClick), thumbnails and a cursor.
 * Playing advances the position every 100 ms; dragging on the thumbnails seeks.
 */
public class VideoEditView extends LinearLayout {
    private static final int STEP = 100;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LinearLayout mThumbs;
    private final View mStrip, mCursor;
    private final TextView mTvPlay;
    private OnSelectTimeChangeListener mListener;
    private long mTotalTime, mPosition;
    private boolean isPlaying;

    public interface OnSelectTimeChangeListener {
        void selectTimeChange(long startTime, long endTime);

        void playChange(boolean isPlay);

        void videoProgressUpdate(long position, boolean cancel);
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Clamped to the total: with 250 ms the ticks give 100, 200, 250, and then playback
            // stops.
            mPosition = Math.min(mPosition + STEP, mTotalTime);
            update();
            if (mListener != null) mListener.videoProgressUpdate(mPosition, true);
            if (mPosition >= mTotalTime) {
                setPlaying(false);
            } else {
                mHandler.postDelayed(this, STEP);
            }
        }
    };

    public VideoEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.view_video_edit, this);
        mThumbs = findViewById(R.id.ll_thumbs);
        mStrip = findViewById(R.id.fl_strip);
        mCursor = findViewById(R.id.v_cursor);
        mTvPlay = findViewById(R.id.tv_play);
        if (context instanceof View.OnClickListener) {
            findViewById(R.id.ll_play_video).setOnClickListener((View.OnClickListener) context);
        }
        mStrip.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (v.getWidth() <= 0) return false;
                // Seeking first leaves playback so a tick does not overwrite the new position.
                recoverView();
                // The touch's share of the strip width, clamped to 0..1, times the total: x 100 on
                // a 400 px strip of an 8000 ms clip seeks to 2000 ms.
                mPosition = (long) (mTotalTime * Math.max(0f, Math.min(1f, e.getX() / v.getWidth())));
                update();
                if (mListener != null) mListener.videoProgressUpdate(mPosition, false);
                return true;
            }
        });
    }

    public void setOnSelectTimeChangeListener(OnSelectTimeChangeListener l) { mListener = l; }

    public void setTotalTime(long totalTime) { mTotalTime = totalTime; }

    public void addImageView(List<Bitmap> bitmaps) {
        mThumbs.removeAllViews();
        for (Bitmap b : bitmaps) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setImageBitmap(b);
            // Width 0 with weight 1 gives every thumbnail an equal share of the row.
            mThumbs.addView(iv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /** Leaves playback (before saving or seeking). */
    public void recoverView() {
        if (isPlaying) setPlaying(false);
    }

    /** Shows the timeline for the overlays and the current one. */
    public void recoverView(List<BaseImageView> views, BaseImageView view, boolean isEdit) {
        update();
    }

    /** Play/pause toggle. */
    public void videoPlay(List<BaseImageView> views) {
        setPlaying(!isPlaying);
        if (isPlaying) {
            // The first tick runs one step later; setPlaying has already removed any earlier tick,
            // so ticks never stack.
            mHandler.postDelayed(mTick, STEP);
        }
        // Overlays were hidden by the caller: show those of the current time.
        if (mListener != null) mListener.videoProgressUpdate(mPosition, true);
    }

    private void setPlaying(boolean play) {
        isPlaying = play;
        mHandler.removeCallbacks(mTick);
        mTvPlay.setText(play ? "暂停" : "播放");
        if (mListener != null) mListener.playChange(play);
    }

    private void update() {
        // The cursor travels the strip width minus its own, so at the end its right edge meets the
        // strip's; a zero total is skipped to avoid dividing by it.
        if (mTotalTime > 0) mCursor.setTranslationX((mStrip.getWidth() - mCursor.getWidth()) * mPosition / (float) mTotalTime);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the self-reposting tick once the view leaves the window.
        mHandler.removeCallbacks(mTick);
    }
}
