/*
 * Reverses the incoming video, picture and sound both, and saves the result as a new MP4 in a
 * folder the user picks. onCreate binds the views, reads the "videoPath" extra and then starts
 * preview playback, in that order, because initVideoPath needs the path set by initData. Pressing
 * the start button asks for storage permission and opens a folder picker. reverseVideo then builds
 * the ffmpeg command on a background thread, passes it to VideEditSDK.exec and drives the shared
 * ProgressDialog from its callbacks. On success the output is registered with the media store and
 * opened in VideoPlayingActivity.
 */
package com.telvalix.xiazmvideocut.Enum;

import VideoHandle.CmdList;
import VideoHandle.OnEditorListener;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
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
import com.telvalix.xiazmvideocut.R;
import com.telvalix.xiazmvideocut.Util.ImgUtil;
import com.telvalix.xiazmvideocut.Util.TimeUtils;

import java.io.File;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * 视频倒放：画面和声音一起倒过来，保存到选择的文件夹后播放。
 */
public class ToolVideoDaoActivity extends BaseActivity implements View.OnClickListener {

    TitleBarView mIdTitleBar;
    VideoView mVideoPlayer;
    TextView mBtStart;

    /**
     * Set once in initData from the intent; a missing extra makes new File(path) throw
     * NullPointerException in initVideoPath.
     */
    private String mVideoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_tool_dao);
        initView();
        initData();
        initVideoPath(mVideoPath);
    }

    private void initData() {
        mVideoPath = getIntent().getStringExtra("videoPath");

        // Only back acts. The title-bar menu does nothing here, and a reversal is started through
        // bt_start instead.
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
            }
        });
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
        mBtStart = findViewById(R.id.bt_start);
        mBtStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The id check limits this handler to bt_start, the only view registered with it in
        // initView.
        if (v.getId() == R.id.bt_start) {
            YYPerUtils.sdThree(this, "本地存储权限申请目的：\n读取本地文件、文件分享、文件保存", new OnPerListener() {
                @Override
                public void result(boolean status, String msg) {
                    // A denied permission stops here with an error toast; no folder picker is
                    // shown.
                    if (!status) {
                        ToastUtil.err("缺少必要权限！");
                        return;
                    }
                    ToastUtil.warning("请选择保存路径！");
                    YYPickSDK.getInstance(ToolVideoDaoActivity.this).choseFolder(new YYPickSDK.OnFolderListener() {
                        @Override
                        public void result(boolean isSure, String name, String path) {
                            // A cancelled picker ends the flow without any message.
                            if (isSure) {
                                reverseVideo(path);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 倒放到 folder 下的 视频倒放<时间>.mp4，ffmpeg 在后台线程执行。
     */
    private void reverseVideo(String folder) {
        // false keeps the dialog from closing on back press while ffmpeg runs.
        ProgressDialog.getInstance().showProDialog(this, false, "视频倒放中");
        // The name carries the current time to the second, and -y lets ffmpeg overwrite an
        // existing file, so a second reversal into the same folder within one second replaces the
        // first.
        final String out = new File(folder, "视频倒放" + TimeUtils.getCurrentTime() + ".mp4").getAbsolutePath();
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 声音也倒放，所以视频需要带音轨
                CmdList cmdList = new CmdList();
                // reverse and areverse buffer the whole clip before writing any output, so memory
                // use grows with the clip's length. -preset ultrafast picks the encoder's fastest
                // preset.
                cmdList.append("-y").append("-i").append(mVideoPath)
                        .append("-vf").append("reverse").append("-af").append("areverse")
                        .append("-preset").append("ultrafast").append(out);
                VideEditSDK.getInstance().exec(cmdList, new OnEditorListener() {
                    @Override
                    public void onSuccess() {
                        ToastUtil.success("倒放成功！");
                        // The dialog is hidden first, then the media scan makes the output visible
                        // to galleries before the player opens it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ProgressDialog.getInstance().hide();
                                ImgUtil.saveVideoToPhone(ToolVideoDaoActivity.this, out);
                                Intent intent = new Intent(ToolVideoDaoActivity.this, VideoPlayingActivity.class);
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
                        ToastUtil.err("倒放失败！");
                    }

                    @Override
                    public void onProgress(final float v) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fraction is truncated to a whole percentage: 0.456 shows as
                                // 45%. Calls that arrive after hide are ignored by the dialog.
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
