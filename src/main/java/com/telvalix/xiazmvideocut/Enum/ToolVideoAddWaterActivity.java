/*
 * Shows a video preview and lets the user place watermark overlays on it, then writes the first
 * overlay into a new MP4. In onCreate, initView finds the views and wires the preview. initData
 * takes the path from the Intent, and initThumbs reads rotation, size and duration and pulls
 * thumbnail frames on a background task. initSetParam then sizes the preview box. addBubble puts
 * each overlay into both mRlContentRoot and mViews, and the VideoEditView callbacks
 * (selectTimeChange, playChange, videoProgressUpdate) drive playback, seeking and overlay
 * visibility from shared state: mViews, currentTime, mVideoDuration and the current edit view.
 * Saving runs menu click, storage permission, folder picker, then saveVideo, which maps the
 * overlay from screen pixels to video pixels and hands it to EpEditor.
 */
package com.telvalix.xiazmvideocut.Enum;

import VideoHandle.EpDraw;
import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.youyi.yychosesdk.SDK.YYChoseSDK;
import com.youyi.yychosesdk.models.album.entity.Photo;
import com.youyi.yycutsdklibrary.SDK.YYCutSDK;
import com.youyi.yyfilepickerlibrary.SDK.YYPickSDK;
import com.youyi.yypermissionlibrary.SDK.OnPerListener;
import com.youyi.yypermissionlibrary.SDK.YYPerUtils;
import com.youyi.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.youyi.yyviewsdklibrary.View.TitleBarView;
import com.telvalix.xiazmvideocut.AD.MyApp;
import com.telvalix.xiazmvideocut.Activity.VideoPlayingActivity;
import com.telvalix.xiazmvideocut.R;
import com.telvalix.xiazmvideocut.Util.ImgUtil;
import com.telvalix.xiazmvideocut.Util.TimeUtils;
import com.telvalix.xiazmvideocut.View.BaseImageView;
import com.telvalix.xiazmvideocut.View.BubbleInputDialog;
import com.telvalix.xiazmvideocut.View.BubbleTextView;
import com.telvalix.xiazmvideocut.View.DynamicImageView;
import com.telvalix.xiazmvideocut.View.HorizontalListView;
import com.telvalix.xiazmvideocut.View.PopBubbleEditView;
import com.telvalix.xiazmvideocut.View.PopBubbleView;
import com.telvalix.xiazmvideocut.View.StickInfoImageView;
import com.telvalix.xiazmvideocut.View.StickerView;
import com.telvalix.xiazmvideocut.View.VideoEditView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import xyz.doikki.videoplayer.player.VideoView;

public class ToolVideoAddWaterActivity extends FragmentActivity implements PopBubbleView.BubbleSelectListener, View.OnTouchListener, VideoEditView.OnSelectTimeChangeListener, View.OnClickListener {
    private static final String TAG = "ToolVideoAddWaterActivity";
    private Context mContext;
    /**
     * Set only in onDestroy; the update loop checks it on every pass and exits once it is true.
     */
    private boolean isDestroy;
    /**
     * The text bubble currently in edit mode; the setCurrentEdit overloads keep at most one of
     * this and mCurrentView in edit at a time.
     */
    private BubbleTextView mCurrentEditTextView;
    TitleBarView mIdTitleBar;
    VideoView mVideoPreview;
    /**
     * Duration in milliseconds, parsed from the file's metadata in initThumbs; it also sets each
     * new overlay's end time.
     */
    public int mVideoDuration;
    private StickerView mCurrentView;
    /**
     * Width and height as stored in the file, before the rotation in mVideoRotation is applied.
     */
    public int mVideoHeight;
    public int mVideoWidth;
    private BubbleInputDialog mBubbleInputDialog;
    FrameLayout mRlContentRoot;
    /**
     * Overlays in insertion order, capped at 40 by addBubble; order matters because saveVideo
     * draws only the first entry and onTop moves a view to the end.
     */
    private ArrayList<BaseImageView> mViews = new ArrayList<>();
    /**
     * Views added here are removed from mRlContentRoot and the list is cleared in both videoPlay
     * and playChange(false).
     */
    private ArrayList<StickInfoImageView> stickerViews = new ArrayList<>();
    private ArrayList<DynamicImageView> dynamicImageViews = new ArrayList<>();
    /**
     * Chooses whether selectTimeChange looks up mCurrentView or mCurrentEditTextView in mViews;
     * addBubble and onEdit both reset it to false.
     */
    private boolean hasSelectStickerView;
    private PopBubbleEditView popBubbleEditView;
    VideoEditView mLlEditSeekbar;

    // 水印图片
    private int[] waterIconArray = {R.drawable.bubbleone, R.drawable.bubbletwo, R.drawable.bubblethree, R.drawable.bubblefour, R.drawable.bubblefive, R.drawable.bubblesix
            , R.drawable.bubbleseven, R.drawable.bubbleeight};
    HorizontalListView mIdHorListview;
    ImageView mIdAddWater;
    /**
     * Replaced in initData by the Intent's "videoPath" extra before any use.
     */
    private String mVideoPath = "/storage/emulated/0/ych/1234.mp4";

    /**
     * Overwritten in initThumbs with height divided by width.
     */
    private float mPixel = 1.778f;
    /**
     * Last playback position in milliseconds reported by videoProgressUpdate; addBubble and
     * videoPlay compare it with mVideoDuration.
     */
    private long currentTime;
    private long lastTime = 0L;

    private boolean isVideoPause = false;
    /**
     * Raw rotation metadata string, for example "0", "90", "180" or "270"; initThumbs sets it from
     * extractMetadata, which gives null when the tag is absent.
     */
    public String mVideoRotation = "90";
    /**
     * Mirrors the last playChange value; onPause and the bubble onEdit callback use it to restart
     * the seek bar's play path.
     */
    private boolean isPlayVideo;
    int mFilterSel = 0;
    /**
     * Gate for the update loop: while false it only sleeps 200 ms per pass.
     */
    private boolean isPlaying = false;

    /**
     * What codes for mHandler, matched in its switch.
     */
    static final int VIDEO_PREPARE = 0;

    static final int VIDEO_START = 1;

    static final int VIDEO_UPDATE = 2;

    static final int VIDEO_PAUSE = 3;

    static final int VIDEO_CUT_FINISH = 4;

    // 裁剪进度条跟新
    static final int CLIP_VIDEO_PERCENT = 5;

    static final int AUTO_PAUSE = 6;

    /**
     * Created on the main thread in field initialisation, so handleMessage runs on the main thread
     * and may touch views.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VIDEO_PREPARE:
                    // Each VIDEO_PREPARE starts the update loop on a new single-thread executor.
                    Executors.newSingleThreadExecutor().execute(update);
                    // Pausing 50 ms after prepare lets the preview, started in initData, show its
                    // first frames and then hold still until playChange starts it.
                    mHandler.sendEmptyMessageDelayed(AUTO_PAUSE, 50);
                    break;

                case AUTO_PAUSE:
                    mVideoPreview.pause();
                    break;

                case VIDEO_START:

                    isPlaying = true;

                    break;

                case VIDEO_UPDATE:

                    break;

                case CLIP_VIDEO_PERCENT:
                    // msg.obj must be a boxed Float from 0 to 1; for example 0.37f becomes 37 on
                    // the dialog.
                    float percent = (float) msg.obj;
                    ProgressDialog.getInstance().updateProgress((int)(100 * percent));
                    break;

                case VIDEO_CUT_FINISH:

                    break;

                case VIDEO_PAUSE:
                    isPlaying = false;

                    break;
            }
        }
    };
    /**
     * Polls every 200 ms until isDestroy is set, posting VIDEO_UPDATE back to the main thread only
     * while isPlaying is true.
     */
    private Runnable update = new Runnable() {

        @Override
        public void run() {
            while (!isDestroy) {
                if (!isPlaying) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                mHandler.sendEmptyMessage(VIDEO_UPDATE);
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Thumbnail frames in time order, filled on the main thread by myHandler; onDestroy recycles
     * them and sets the field to null, which both myHandler and onPostExecute check.
     */
    private List<Bitmap> mThumbBitmap = new ArrayList<>();
    private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mThumbBitmap != null) {
                // add(index, …) needs index no larger than the size; the frames come from one
                // background thread in order 0, 1, 2… to one Handler, so each arrives when its
                // index equals the current size.
                mThumbBitmap.add(msg.arg1, (Bitmap) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_tool_add_water);
        // initView must come first because initData and initListener use the views it finds.
        initView();
        // Set before initData, because initThumbs passes mContext to setDataSource.
        mContext = this;
        mBubbleInputDialog = new BubbleInputDialog(this);
        // The dialog writes the entered text onto whichever view it hands back.
        mBubbleInputDialog.setCompleteCallBack(new BubbleInputDialog.CompleteCallBack() {
            @Override
            public void onComplete(View view, String str) {
                ((BubbleTextView) view).setText(str);
            }
        });
        initData();
        initListener();
        // Runs before any thumbnail message is handled: the task started in initData can only
        // deliver to myHandler after onCreate returns on the main thread.
        mThumbBitmap.clear();


        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onTitleClick(View v) {

            }

            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onMenuClick(View v) {
                ToastUtil.warning("请选择保存路径");
                // Only a granted permission opens the folder picker, and only a picked folder
                // reaches saveVideo, which reports its own failures.
                YYPerUtils.sdThree(ToolVideoAddWaterActivity.this, "本地存储权限申请目的：" + "\n" +
                        "读取本地文件、文件分享、文件保存", new OnPerListener() {
                    @Override
                    public void result(boolean isSuc, String permis) {
                        if (isSuc) {
                            YYPickSDK.getInstance(ToolVideoAddWaterActivity.this).choseFolder(new YYPickSDK.OnFolderListener() {
                                @Override
                                public void result(boolean isSuc, String name, String path) {
                                    if (isSuc) {
                                        try {
                                            saveVideo(path);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });

        showHorListView();
    }

    private void showHorListView() {
        // Each list row shows one built-in image; tapping it adds an overlay using the row
        // position as the index into waterIconArray.
        mIdHorListview.setAdapter(new WaterAdapter());
        mIdHorListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                addBubble(i, null);
            }
        });
    }

    private void initView() {
        mIdTitleBar = findViewById(R.id.id_title_bar);
        mVideoPreview = findViewById(R.id.video_preview);
        // Sends VIDEO_PREPARE once the preview is prepared.
        mVideoPreview.addOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                if (playState == VideoView.STATE_PREPARED) {
                    mHandler.sendEmptyMessage(VIDEO_PREPARE);
                }
            }
        });
        mRlContentRoot = findViewById(R.id.rl_content_root);
        mLlEditSeekbar = findViewById(R.id.ll_edit_seekbar);
        mIdHorListview = findViewById(R.id.id_hor_listview);
        mIdAddWater = findViewById(R.id.id_add_water);

        // A tap on the empty overlay area takes any bubble out of edit mode.
        mRlContentRoot.setOnClickListener(this);
        mIdAddWater.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        lastTime = System.currentTimeMillis();
        switch (view.getId()) {
            case R.id.id_add_water:

                YYPerUtils.sdMIThree(this, "本地存储权限申请目的：" + "\n" +
                        "读取本地图片文件、编辑图片、保存图片、分享图片等", new OnPerListener() {
                    @Override
                    public void result(boolean isSuc, String permis) {
                        if (isSuc) {
                            // Picks a single picture, so result.get(0) is the only entry.
                            YYChoseSDK.getInstance(ToolVideoAddWaterActivity.this).chosePic(false, 1, new YYChoseSDK.OnSelectListener() {
                                @Override
                                public void onResult(ArrayList<Photo> result, boolean isOrigin) {
                                    // Crops the picture to a square before it becomes an overlay.
                                    YYCutSDK.getInstance(ToolVideoAddWaterActivity.this).cut(result.get(0).path, true, YYCutSDK.CutShape.Squar, new YYCutSDK.OnYYCutListener() {
                                        @Override
                                        public void result(boolean isSuc, String msg, Bitmap cutBitmap) {
                                            if (isSuc) {
                                                // Index -1 tells addBubble to use the bitmap instead
                                                // of waterIconArray; zoomImg scales it to 276 px
                                                // wide.
                                                addBubble(-1, zoomImg(cutBitmap, 276));
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    }
                });

                break;
            case R.id.rl_content_root:
                if (mCurrentEditTextView != null) {
                    mCurrentEditTextView.setInEdit(false);
                }
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                break;
            case R.id.ll_play_video:
                videoPlay();
                break;
        }
    }

    /**
     * Burns one overlay into a copy of mVideoPath inside folderPath; any exception before exec, or
     * an EpEditor failure, hides the progress dialog and shows an error toast.
     */
    private void saveVideo(String folderPath) {
        try {
            // Shown first so that the catch block, onFailure and onSuccess all have a dialog to
            // hide.
            ProgressDialog.getInstance().showProDialog(this, false, "视频合成中");

            mLlEditSeekbar.recoverView();
            // Leaves no bubble in edit mode before the overlay bitmap is taken.
            if (mCurrentEditTextView != null) {
                mCurrentEditTextView.setInEdit(false);
            }
            if (mCurrentView != null) {
                mCurrentView.setInEdit(false);
            }

            // Holds the preview still while the overlay position is read from the view.
            mVideoPreview.pause();

            // Only the first entry of mViews is drawn onto the output. With no watermark added,
            // get(0) throws IndexOutOfBoundsException, and the catch below ends the job.
            BaseImageView baseImageView = mViews.get(0);
            // The overlay is written to temp.png in the chosen folder, creating the folder and
            // file if needed.
            File textimage = new File(folderPath, "temp.png");
            if (!textimage.exists()) {
                File fileParent = new File(textimage.getParent());
                fileParent.mkdirs();
                textimage.createNewFile();
            }

            // The output name is the fixed prefix plus TimeUtils.getCurrentTime() plus ".mp4".
            File outputFile = new File(folderPath, "视频加水印" + TimeUtils.getCurrentTime() + ".mp4");
            if (!textimage.exists()) {
                File fileParent = new File(textimage.getParent());
                fileParent.mkdirs();
                textimage.createNewFile();
            }
            String overlayPath = ImgUtil.saveBitmapToFile(baseImageView.getBitmap(), textimage);
            String outputPathMp4 = outputFile.getAbsolutePath();
            EpVideo epVideo = new EpVideo(mVideoPath);
            // The preview box shows the whole upright picture centred at scale s, so the overlay's
            // place and size go back to the video's own pixels.
            boolean turned = "90".equals(mVideoRotation) || "270".equals(mVideoRotation);
            // Example: a 1920×1080 file with rotation "90" gives pw 1080 and ph 1920; in a
            // 630×1120 box s = min(630/1080, 1120/1920) ≈ 0.5833 and left = top = 0, so an overlay
            // at x = 63 lands at (63 − 0) / 0.5833 = 108 video pixels.
            int pw = turned ? mVideoHeight : mVideoWidth, ph = turned ? mVideoWidth : mVideoHeight;
            float s = Math.min((float) mRlContentRoot.getWidth() / pw, (float) mRlContentRoot.getHeight() / ph);
            float left = (mRlContentRoot.getWidth() - pw * s) / 2, top = (mRlContentRoot.getHeight() - ph * s) / 2;
            // Width and height are divided by the same s, so a 276-pixel-wide view in the 0.5833
            // example draws about 473 pixels wide in the output.
            epVideo.addDraw(new EpDraw(overlayPath, (int) ((baseImageView.getX() - left) / s), (int) ((baseImageView.getY() - top) / s), baseImageView.getViewWidth() / s, baseImageView.getViewHeight() / s, false));

            // EpEditor's onProgress reports 0 to 1, scaled here to a whole percent for the dialog.
            EpEditor.exec(epVideo, new EpEditor.OutputOption(outputPathMp4), new OnEditorListener() {
                @Override
                public void onSuccess() {
                    ProgressDialog.getInstance().hide();
                    ToastUtil.success("视频合成成功！");
                    // On success the result is registered in the phone's media, opened in
                    // VideoPlayingActivity through the "videoPath" extra, and this screen closes.
                    ImgUtil.saveVideoToPhone(ToolVideoAddWaterActivity.this, outputPathMp4);
                    Intent intent = new Intent(ToolVideoAddWaterActivity.this, VideoPlayingActivity.class);
                    intent.putExtra("videoPath", outputPathMp4);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onFailure() {
                    ProgressDialog.getInstance().hide();
                    ToastUtil.err("转换失败！");
                }

                @Override
                public void onProgress(float progress) {
                    ProgressDialog.getInstance().updateProgress((int) (progress * 100));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ProgressDialog.getInstance().hide();
            ToastUtil.err("转换失败！");
        }

    }

    private void initData() {
        // The launching Intent must carry "videoPath"; new File(null) below would throw a
        // NullPointerException.
        mVideoPath = getIntent().getStringExtra("videoPath");
        // Must run before initSetParam, which reads the rotation and size that initThumbs stores.
        initThumbs();
        Uri uri = Uri.fromFile(new File(mVideoPath));

        // From API 24 the preview gets a FileProvider content URI with the authority package name
        // plus ".fileprovider"; older versions use a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(MyApp.getContext(), MyApp.getContext().getPackageName()
                    + ".fileprovider", new File(mVideoPath));
            mVideoPreview.setUrl(contentUri.toString());
        } else {
            mVideoPreview.setUrl(uri.toString());
        }

        mVideoPreview.start();

        initSetParam();

    }


    private void initListener() {
        mLlEditSeekbar.setOnSelectTimeChangeListener(this);
    }

    /**
     * Landscape files (rotation "0" or "180" and wider than tall) get a 1120×630 px box and every
     * other case gets 630×1120, including a null or empty rotation. Root and preview always get
     * the same size, so overlay coordinates in the root line up with the video picture.
     */
    private void initSetParam() {
        ViewGroup.LayoutParams layoutParams = mRlContentRoot.getLayoutParams();
        ViewGroup.LayoutParams previewParams = mVideoPreview.getLayoutParams();
        if ((!TextUtils.isEmpty(mVideoRotation) && mVideoRotation.equals("0") && mVideoWidth > mVideoHeight)
                || (!TextUtils.isEmpty(mVideoRotation) && mVideoRotation.equals("180") && mVideoWidth > mVideoHeight)) {
            layoutParams.height = 630;
            layoutParams.width = 1120;
            previewParams.height = 630;
            previewParams.width = 1120;

        } else {
            layoutParams.width = 630;
            layoutParams.height = 1120;
            previewParams.width = 630;
            previewParams.height = 1120;

        }
        mRlContentRoot.setLayoutParams(layoutParams);
        mVideoPreview.setLayoutParams(previewParams);
    }



    /* 缩放Bitmap图片 **/
    public static Bitmap zoomImg(Bitmap bm, int targetW) {

        int width = bm.getWidth();
        int height = bm.getHeight();

        Matrix matrix = new Matrix();
        float scale = (float) targetW / width;

        matrix.postScale(scale, scale);

        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    /**
     * Returning false leaves the event unconsumed, so the view's other handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Ends edit mode on both current views before selecting the new sticker, so only one overlay
     * of either type is ever in edit.
     */
    private void setCurrentEdit(StickerView stickerView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        if (mCurrentEditTextView != null) {
            mCurrentEditTextView.setInEdit(false);
        }
        mCurrentView = stickerView;
        stickerView.setInEdit(true);
    }

    /**
     * Same rule as the sticker overload, applied to a text bubble.
     */
    private void setCurrentEdit(BubbleTextView editTextView) {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
        if (mCurrentEditTextView != null) {
            mCurrentEditTextView.setInEdit(false);
        }
        mCurrentEditTextView = editTextView;
        mCurrentEditTextView.setInEdit(true);
    }

    @Override
    public void bubbleSelect(int position) {
        addBubble(position, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Pauses the preview when the screen leaves the foreground; if play was on, videoPlay hides
     * the overlays and passes mViews to the seek bar.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoPreview != null) {
            mVideoPreview.pause();
        }
        if (isPlayVideo) {
            videoPlay();
        }
    }

    /**
     * Pending mHandler messages are dropped, and the update loop sees isDestroy within one 200 ms
     * sleep. Nulling mThumbBitmap after recycling makes any late myHandler message or
     * onPostExecute skip its work.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        isDestroy = true;
        mVideoPreview.release();
        if (null != mThumbBitmap) {
            for (int i = 0; i < mThumbBitmap.size(); i++) {
                mThumbBitmap.get(i).recycle();
            }
            mThumbBitmap = null;
        }
        System.gc();
    }

    /**
     * Returns early once currentTime has reached mVideoDuration; otherwise it hides every overlay
     * and passes mViews to the seek bar.
     */
    private void videoPlay() {
        if (currentTime >= mVideoDuration) {
            return;
        }

        for (StickInfoImageView stickerView : stickerViews) {
            mRlContentRoot.removeView(stickerView);
        }
        stickerViews.clear();
        for (BaseImageView baseImageView : mViews) {
            baseImageView.setVisibility(View.GONE);
        }
        mLlEditSeekbar.videoPlay(mViews);
    }


    /**
     * index selects a built-in image when bitmap is null; with a bitmap, index is -1 and the
     * bitmap is used.
     */
    private void addBubble(int index, Bitmap bitmap) {
        if (mViews.size() >= 40) {
            Toast.makeText(ToolVideoAddWaterActivity.this, "字幕和贴纸的数量不能超过40个", Toast.LENGTH_SHORT).show();
            return;
        }
        // Needs at least 2 whole seconds after currentTime; integer division truncates, so
        // duration 10000 with currentTime 8500 gives 1 and is refused, while 8000 gives 2 and
        // passes.
        long remainTime = (mVideoDuration - currentTime) / 1000;
        if (remainTime < 2) {
            Toast.makeText(ToolVideoAddWaterActivity.this, "当前时间不足以添加贴纸", Toast.LENGTH_SHORT).show();
            return;
        }
        hasSelectStickerView = false;

        final BubbleTextView bubbleTextView = new BubbleTextView(this, Color.BLACK, 0, index);
        // Uses the root's measured size, which is 0 before the first layout pass.
        bubbleTextView.setParentSize(mRlContentRoot.getMeasuredWidth(), mRlContentRoot.getMeasuredHeight());
        if (bitmap == null) {
            bubbleTextView.setImageResource(waterIconArray[index]);
        } else {
            bubbleTextView.setBitmap(bitmap);
        }
        bubbleTextView.setGif(false);

        bubbleTextView.setOperationListener(new BubbleTextView.OperationListener() {
            @Override
            public void onDeleteClick() {
                // Delete takes the bubble out of both the list and the layout.
                mViews.remove(bubbleTextView);
                mRlContentRoot.removeView(bubbleTextView);
            }

            @Override
            public void onEdit(BubbleTextView v) {
                // mCurrentEditTextView is already set here, because addBubble ends with
                // setCurrentEdit before any bubble callback can fire.
                hasSelectStickerView = false;
                if (mCurrentView != null) {
                    mCurrentView.setInEdit(false);
                }
                mCurrentEditTextView.setInEdit(false);
                mCurrentEditTextView = v;
                mCurrentEditTextView.setInEdit(true);
                int indexScale = -1;
                if (mViews != null && mViews.size() > 0) {
                    indexScale = mViews.indexOf(mCurrentEditTextView);
                    if (indexScale != -1) {
                        mViews.get(indexScale).setRotateDegree(mCurrentEditTextView.getRotateDegree());
                        mViews.get(indexScale).setViewHeight(mCurrentEditTextView.getViewHeight());
                        mViews.get(indexScale).setViewWidth(mCurrentEditTextView.getViewWidth());
                        mViews.get(indexScale).setX(mCurrentEditTextView.getX());
                        mViews.get(indexScale).setY(mCurrentEditTextView.getY());
                    }
                }
                // Tells the seek bar about the edited view; the last argument is true here and
                // false when adding.
                mLlEditSeekbar.recoverView(mViews, v, true);

                if (isPlayVideo) {
                    mLlEditSeekbar.videoPlay(mViews);
                }
            }

            @Override
            public void onClick(BubbleTextView v) {
                // One popup is created lazily and reused; its send callback writes to whichever
                // bubble is current when the text is sent.
                if (null == popBubbleEditView) {
                    popBubbleEditView = new PopBubbleEditView(ToolVideoAddWaterActivity.this);
                    popBubbleEditView.setOnTextSendListener(new PopBubbleEditView.OnTextSendListener() {
                        @Override
                        public void onTextSend(String msg) {
                            mCurrentEditTextView.setText(msg);
                        }
                    });
                }
                popBubbleEditView.show(v.getmStr());
            }

            @Override
            public void onTop(BubbleTextView v) {
                // Moving v to the end of mViews changes which overlay saveVideo finds at index 0;
                // a view already last is left in place.
                int position = mViews.indexOf(v);
                if (position == mViews.size() - 1) {
                    return;
                }
                mViews.add(mViews.remove(position));
            }
        });
        // Match-parent params make the bubble view cover the whole preview box, and it draws its
        // content inside.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mRlContentRoot.addView(bubbleTextView, layoutParams);
        // New overlays span the whole video, from 0 to mVideoDuration milliseconds.
        bubbleTextView.setStartTime(0);
        bubbleTextView.setEndTime(mVideoDuration);
        bubbleTextView.setTimeStamp(System.currentTimeMillis());
        mViews.add(bubbleTextView);
        setCurrentEdit(bubbleTextView);
        // The new bubble is selected and then registered with the seek bar, with false as the last
        // argument.
        mLlEditSeekbar.recoverView(mViews, bubbleTextView, false);
    }

    //初始化封面
    private void initThumbs() {
        //初始化工具类
        final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        //设置数据源
        Uri uri = Uri.fromFile(new File(mVideoPath));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(MyApp.getContext(), MyApp.getContext().getPackageName()
                    + ".fileprovider", new File(mVideoPath));
            // Relies on mContext, set in onCreate before initData runs.
            mediaMetadataRetriever.setDataSource(mContext, contentUri);
        } else {
            mediaMetadataRetriever.setDataSource(mContext, uri);
        }

        try {

            mVideoRotation = mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String width = mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = mediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            // Integer.parseInt throws NumberFormatException for a null or non-numeric value, so
            // missing size metadata closes the screen and skips the thumbnails.
            mVideoWidth = Integer.parseInt(width);
            mVideoHeight = Integer.parseInt(height);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            finish();
            return;
        }


        // Height over width, e.g. 1080 / 1920 = 0.5625.
        mPixel = (float) mVideoHeight / mVideoWidth;
        // 视频时长
        String duration = mediaMetadataRetriever
                .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);


        // 缩略图间隔（微秒）
        int interval = 1000;
        // Duration is parsed outside the try block, so a bad duration value is not caught here.
        mVideoDuration = Integer.parseInt(duration);

        mLlEditSeekbar.setTotalTime(mVideoDuration + 100);
        int frame = mVideoDuration / 2000;
        if (frame > 0) {
            // Thumbnails are spaced in microseconds, because getFrameAtTime takes microseconds.
            // Example: a 10000 ms video gives frame = 10000 / 2000 = 5 and interval = 10000 / 5 *
            // 1000 = 2,000,000 µs, which is one thumbnail every 2 s. Integer division truncates:
            // 9999 ms gives frame 4 and interval 2,499,000. Under 2000 ms, frame is 0, so no
            // thumbnails are taken and interval stays 1000.
            interval = mVideoDuration / frame * 1000;
        }

        final int finalInterval = interval;
        // doInBackground runs off the main thread and posts each frame through myHandler, then
        // releases the retriever. onPostExecute runs on the main thread after every frame message
        // has been queued, and hands the list to the seek bar.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {

                for (int i = 0; i < frame; i++) {
                    // OPTION_CLOSEST_SYNC returns the nearest sync frame to i * finalInterval
                    // microseconds, or null if no frame can be produced.
                    Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime((long) i * finalInterval, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    //创建消息对象
                    Message message = myHandler.obtainMessage();
                    //将bitmap返回给主线程
                    message.obj = bitmap;
                    //设置标识
                    message.arg1 = i;
                    //发送
                    myHandler.sendMessage(message);
                }
                //最后关闭流
                try {
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                if (null != mThumbBitmap) {
                    mLlEditSeekbar.addImageView(mThumbBitmap);
                }
            }
        }.execute();
    }

    @Override
    public void selectTimeChange(long startTime, long endTime) {
        if (mViews == null || mViews.size() == 0) {
            return;
        }
        int index;
        if (hasSelectStickerView) {
            index = mViews.indexOf(mCurrentView);
        } else {
            index = mViews.indexOf(mCurrentEditTextView);
        }
        if (index != -1) {
            mViews.get(index).setStartTime(0);
            mViews.get(index).setEndTime(mVideoDuration);
        }
    }

    @Override
    public void playChange(boolean isPlay) {
        isPlayVideo = isPlay;

        if (isPlay) {
            // 清除全部可编辑状态
            if (mCurrentView != null) {
                mCurrentView.setInEdit(false);
            }
            if (mCurrentEditTextView != null) {
                mCurrentEditTextView.setInEdit(false);
            }
        } else {
            for (StickInfoImageView stickerView : stickerViews) {
                mRlContentRoot.removeView(stickerView);
            }
            stickerViews.clear();
        }

        try {
            if (isPlay) {
                mVideoPreview.start();
            } else {
                mVideoPreview.pause();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void videoProgressUpdate(long position, boolean cancel) {
        currentTime = position;
        if (!cancel) {
            try {
                mVideoPreview.seekTo((int) position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (int i = 0; i < mViews.size(); i++) {
            BaseImageView view = mViews.get(i);
            long startTime = view.getStartTime();
            long endTime = view.getEndTime();
            // An overlay is visible only while position lies within its start and end times,
            // inclusive at both ends.
            if (position < startTime || position > endTime) {
                view.setVisibility(View.GONE);
            } else {
                if (view.isGif()) {
                    // Animated overlays move one frame per progress update, except at position 0,
                    // where the current frame is kept.
                    if (position == 0) { // 视频的第一帧
                    } else {
                        int frameIndex = view.getFrameIndex();
                        ((StickerView) view).changeBitmap(view.getBitmaps().get(frameIndex));
                        mViews.get(i).setFrameIndex(frameIndex + 1);
                    }
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 水印图片适配器
     */
    private class WaterAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return waterIconArray.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View itemView = View.inflate(ToolVideoAddWaterActivity.this, R.layout.item_video_water, null);
            ImageView img = itemView.findViewById(R.id.id_img);
            img.setImageResource(waterIconArray[i]);
            return itemView;
        }
    }
}
