/*
 * Plays a video whose path comes from the launching Intent and, when the start button is pressed,
 * extracts its audio track to an MP3 file in a folder the user picks. onCreate binds the views,
 * reads the path and starts playback. The button then chains a storage-permission request, a
 * folder picker, a background extraction through the VideEditSDK singleton, and progress updates
 * on the shared ProgressDialog that are posted to the UI thread. mVideoPath is set once in
 * initData and is the only state that playback and extraction share.
 */
package com.telvalix.xiazmvideocut.Enum;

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
import com.telvalix.xiazmvideocut.R;

import java.io.File;
import java.io.IOException;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * The activity is its own click listener, so onClick gets clicks from every view registered in
 * initView; only bt_start is registered.
 */
public class ToolVideoGetMp3Activity extends BaseActivity implements View.OnClickListener {


    TitleBarView mIdTitleBar;
    VideoView mVideoPlayer;
    TextView mBtStart;


    /**
     * Holds the "videoPath" extra as given. It is null if the extra is absent, and both
     * initVideoPath and the extraction build File objects from it.
     */
    private String mVideoPath;

    @Override


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById only searches the content
        // view set here.
        setContentView(R.layout.activity_video_tool_get_mp3);
        initView();
        // initData sets mVideoPath, which initVideoPath below reads, so this order matters.
        initData();
        initVideoPath(mVideoPath);
    }


    private void initData() {
        Intent intent = getIntent();
        mVideoPath = intent.getStringExtra("videoPath");

        // Only the back item does anything, and it closes the activity; title and menu clicks are
        // ignored.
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
        Uri videoUri = Uri.fromFile(new File(path));
        // 声明uri类型变量
        Uri uri;
        // 7.0以上设备需要用fileProvider转码，否则抛出异常
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 参数2为应用程序的包名 + .fileprovider
            uri = FileProvider.getUriForFile(MyApp.getContext(),
                    MyApp.getContext().getPackageName() + ".fileprovider",
                    new File(path));
        } else {
            // videoUri is only used on this branch; the newer branch never reads it.
            uri = videoUri;
        }
        mVideoPlayer.setUrl(uri.toString());
        // The controller is attached before start(), so its controls are in place when playback
        // begins; show() then makes them visible at once.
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
        // Only the start button is wired to this activity's onClick.
        mBtStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Extraction starts only after three steps pass in order: storage permission, then a
        // chosen folder, then creating the output file. A failure at any step ends in an error
        // toast.
        if (v.getId() == R.id.bt_start) {
            YYPerUtils.sdThree(ToolVideoGetMp3Activity.this, "本地存储权限申请目的：\n读取本地文件、文件分享、文件保存", new OnPerListener() {
                @Override
                public void result(boolean status, String msg) {
                    if (status) {
                        ToastUtil.warning("请选择保存路径！");
                        // The picker's result callback gets the chosen folder as path, and that
                        // path becomes the parent of the MP3 file below.
                        YYPickSDK.getInstance(ToolVideoGetMp3Activity.this).choseFolder(new YYPickSDK.OnFolderListener() {
                            @Override
                            public void result(boolean status, String msg, String path) {
                                if (status) {
                                    // The dialog is shown on the UI thread before the work is
                                    // queued. Every later outcome hides it again through
                                    // runOnUiThread.
                                    ProgressDialog.getInstance().showProDialog(ToolVideoGetMp3Activity.this, false, "音频文件提取中");
                                    BackgroundExecutor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // The output name is the video's file name plus
                                                // .mp3, keeping the old extension. For
                                                // /sdcard/DCIM/a.mp4 saved into /sdcard/Music, the
                                                // output is /sdcard/Music/a.mp4.mp3. An existing
                                                // file of that name is reused.
                                                File fileName = new File(path, new File(mVideoPath).getName()+".mp3");
                                                if (!fileName.exists()) {
                                                    // Missing parent folders are made first, since
                                                    // createNewFile throws IOException when the parent
                                                    // does not exist.
                                                    new File(fileName.getParent()).mkdirs();
                                                    fileName.createNewFile();
                                                }
                                                // Results come back through the listener. Each
                                                // dialog change is posted with runOnUiThread so it
                                                // runs on the UI thread, whatever thread calls back.
                                                VideEditSDK.getInstance().getMusic(mVideoPath
                                                        , fileName.getAbsolutePath(), new OnEditorListener() {
                                                            @Override
                                                            public void onSuccess() {
                                                                ToastUtil.success("提取成功！");
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        ProgressDialog.getInstance().hide();
                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void onFailure() {
                                                                //失败回调
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        ProgressDialog.getInstance().hide();
                                                                    }
                                                                });
                                                                ToastUtil.err("提取失败！");
                                                            }

                                                            @Override
                                                            public void onProgress(float v) {
                                                                //进度回调

                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // The progress value is scaled from a 0 to 1
                                                                        // fraction to a whole percent. For example, 0.375
                                                                        // becomes 37 after the int cast drops the fraction.
                                                                        ProgressDialog.getInstance().updateProgress((int) (v * 100));
                                                                    }
                                                                });
                                                            }
                                                        }
                                                );


                                            } catch (IOException e) {
                                                // If the file can't be created, extraction is not
                                                // started and the user is told it failed.
                                                e.printStackTrace();
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ProgressDialog.getInstance().hide();
                                                    }
                                                });
                                                ToastUtil.err("提取失败！");
                                            }
                                        }
                                    });


                                } else {
                                    // This branch runs when the folder picker reports no folder
                                    // chosen, and it shows the same message as a denied
                                    // permission.
                                    ToastUtil.err("缺少必要权限！");
                                }
                            }
                        });
                    } else {
                        ToastUtil.err("缺少必要权限！");
                    }
                }
            });
        }
    }
}
