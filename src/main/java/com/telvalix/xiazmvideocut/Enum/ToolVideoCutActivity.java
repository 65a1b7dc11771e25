/*
 * Lets the user pick a time range in the incoming video and save that range as a new MP4. onCreate
 * must run initView, then initData, then initVideoPath. The listeners and text views have to exist
 * before initData sets the bars and calls showTime, and mVideoPath is set only in initData. Saving
 * passes through a storage permission request and a folder picker. cutVideo then runs the edit on
 * a background thread and reports progress in the shared ProgressDialog. On success it registers
 * the file with the media store and opens it in VideoPlayingActivity.
 */
package com.telvalix.xiazmvideocut.Enum;

import VideoHandle.OnEditorListener;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.youyi.yyfilepickerlibrary.SDK.YYPickSDK;
import com.youyi.yypermissionlibrary.SDK.OnPerListener;
import com.youyi.yypermissionlibrary.SDK.YYPerUtils;
import com.youyi.yyviewsdklibrary.Dialog.util.BackgroundExecutor;
import com.youyi.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.youyi.yyviewsdklibrary.View.TitleBarView;
import com.telvalix.xiazmvideocut.AD.MyApp;
import com.telvalix.xiazmvideocut.Activity.BaseActivity;
import com.telvalix.xiazmvideocut.Activity.VideoPlayingActivity;
import com.telvalix.xiazmvideocut.Bean.VideoInfoBean;
import com.telvalix.xiazmvideocut.R;
import com.telvalix.xiazmvideocut.Util.ImgUtil;
import com.telvalix.xiazmvideocut.Util.TimeUtils;

import java.io.File;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * 视频剪切：两个进度条选开始和结束（毫秒），标题栏“保存”剪出这一段，保存后播放。
 */
public class ToolVideoCutActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener {

    TitleBarView mIdTitleBar;
    VideoView mVideoPlayer;
    SeekBar mSbStart;
    SeekBar mSbEnd;
    TextView mTvStart;
    TextView mTvEnd;

    /**
     * Source path from the "videoPath" extra, used for preview, metadata and as the input of the
     * cut.
     */
    private String mVideoPath;
    /**
     * Rotation tag of the source as an int, 0 when missing or not numeric, passed unchanged to
     * VideEditSDK.cutVideo.
     */
    private int mRotation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_tool_cut);
        initView();
        initData();
        initVideoPath(mVideoPath);
    }

    private void initData() {
        mVideoPath = getIntent().getStringExtra("videoPath");

        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onTitleClick(View v) {
            }

            @Override
            public void onMenuClick(View v) {
                save();
            }
        });

        // 时长（毫秒）作为进度条最大值，结束默认是整段
        VideoInfoBean info = VideEditSDK.getInstance().getVideoInfo(this, mVideoPath);
        try {
            // Integer.parseInt also throws NumberFormatException for null, so a missing rotation
            // tag lands in the catch as well.
            mRotation = Integer.parseInt(info.getRotation());
        } catch (NumberFormatException e) {
            mRotation = 0;
        }
        mSbStart.setMax(info.getDuration());
        mSbEnd.setMax(info.getDuration());
        mSbEnd.setProgress(info.getDuration());
        // Setting the end bar normally triggers onProgressChanged, but with a duration of 0 the
        // progress does not change and no callback fires, so the labels are drawn here explicitly.
        showTime();
    }

    private void initVideoPath(String path) {
        Uri uri = Uri.fromFile(new File(path));
        // 7.0以上设备需要用fileProvider转码，否则抛出异常
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // configured for the package's ".fileprovider" authority.
            uri = FileProvider.getUriForFile(MyApp.getContext(),
                    MyApp.getContext().getPackageName() + ".fileprovider", new File(path));
        }
        mVideoPlayer.setUrl(uri.toString());
        StandardVideoController controller = new StandardVideoController(this);
        controller.addDefaultControlComponent(path, false);
        mVideoPlayer.setVideoController(controller);
        mVideoPlayer.start();
        controller.show();
    }

    private void initView() {
        mIdTitleBar = findViewById(R.id.id_title_bar);
        mVideoPlayer = findViewById(R.id.video_player);
        mSbStart = findViewById(R.id.sb_start);
        mSbEnd = findViewById(R.id.sb_end);
        mTvStart = findViewById(R.id.tv_start);
        mTvEnd = findViewById(R.id.tv_end);
        // Both bars report to this activity's onProgressChanged, which tells them apart by
        // identity.
        mSbStart.setOnSeekBarChangeListener(this);
        mSbEnd.setOnSeekBarChangeListener(this);
    }

    /**
     * Clamping works by re-entry: setProgress on the bar that crossed fires this callback again
     * with the clamped value, and that call falls through to showTime. Example: with the end at
     * 5000 and the start dragged to 6200, the start is set back to 5000. The second call sees 5000
     * > 5000 as false and updates the labels, and the crossing call itself does not.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // 结束不能早于开始：越界时拉回到另一端
        if (seekBar == mSbStart && progress > mSbEnd.getProgress()) {
            seekBar.setProgress(mSbEnd.getProgress());
        } else if (seekBar == mSbEnd && progress < mSbStart.getProgress()) {
            seekBar.setProgress(mSbStart.getProgress());
        } else {
            showTime();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void showTime() {
        // formatElapsedTime takes whole seconds, so milliseconds are truncated: 65400 shows as
        // 01:05.
        mTvStart.setText("开始：" + DateUtils.formatElapsedTime(mSbStart.getProgress() / 1000));
        mTvEnd.setText("结束：" + DateUtils.formatElapsedTime(mSbEnd.getProgress() / 1000));
    }

    /**
     * Nothing is written unless the permission is granted and the picker returns isSure true. A
     * denied permission ends with an error toast, and a cancelled picker ends silently.
     */
    private void save() {
        YYPerUtils.sdThree(this, "本地存储权限申请目的：\n读取本地文件、文件分享、文件保存", new OnPerListener() {
            @Override
            public void result(boolean status, String msg) {
                if (!status) {
                    ToastUtil.err("缺少必要权限！");
                    return;
                }
                ToastUtil.warning("请选择保存路径！");
                YYPickSDK.getInstance(ToolVideoCutActivity.this).choseFolder(new YYPickSDK.OnFolderListener() {
                    @Override
                    public void result(boolean isSure, String name, String path) {
                        if (isSure) {
                            cutVideo(path);
                        }
                    }
                });
            }
        });
    }

    // cutVideo 要开始的毫秒数和剪出的长度（秒，至少 1 秒）
    private void cutVideo(String folder) {
        // false keeps the dialog from closing on back press while the job runs.
        ProgressDialog.getInstance().showProDialog(this, false, "视频剪切中");
        // Start and length are read on the UI thread before the background task starts, so moving
        // the bars later does not change a running job.
        final int start = mSbStart.getProgress();
        // Length is whole seconds, truncated. Start 2500 and end 10000 give 7500 / 1000 = 7, so up
        // to 999 ms of the chosen range are dropped. Equal bars give 0, which is raised to 1.
        final int length = Math.max(1, (mSbEnd.getProgress() - start) / 1000);
        // The name carries the current time to the second, so two saves into the same folder
        // within one second produce the same path.
        final String out = new File(folder, "视频剪切" + TimeUtils.getCurrentTime() + ".mp4").getAbsolutePath();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Each callback posts its dialog work with runOnUiThread, because the dialog may
                // only be touched on the main thread.
                VideEditSDK.getInstance().cutVideo(mVideoPath, mRotation, start, length, out, new OnEditorListener() {
                    @Override
                    public void onSuccess() {
                        ToastUtil.success("剪切成功！");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is hidden first, then the media scan makes the new
                                // file visible to galleries before the player opens it.
                                ProgressDialog.getInstance().hide();
                                ImgUtil.saveVideoToPhone(ToolVideoCutActivity.this, out);
                                Intent intent = new Intent(ToolVideoCutActivity.this, VideoPlayingActivity.class);
                                intent.putExtra("videoPath", out);
                                startActivity(intent);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialog.getInstance().hide();
                            }
                        });
                        ToastUtil.err("剪切失败！");
                    }

                    @Override
                    public void onProgress(final float v) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fraction is truncated to a whole percentage: 0.456 shows as
                                // 45%.
                                ProgressDialog.getInstance().updateProgress((int) (v * 100));
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing on destroy frees the player; it must not be used after this.
        mVideoPlayer.release();
    }
}
