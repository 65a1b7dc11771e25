/*
 * Plays a local video full screen, taking the file path from the "videoPath" extra. onCreate turns
 * the path into a playable URI: a FileProvider content URI from Android N on, and a plain file URI
 * below that. It hands the URI to the VideoView with a standard controller and starts playback at
 * once. The player is paused in onPause and released in onDestroy, and the title bar's back button
 * finishes the screen.
 */
package com.telvalix.xiazmvideocut.Activity;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.youyi.yyviewsdklibrary.View.TitleBarView;
import com.telvalix.xiazmvideocut.AD.MyApp;
import com.telvalix.xiazmvideocut.R;

import java.io.File;

import xyz.doikki.videocontroller.StandardVideoController;
import xyz.doikki.videoplayer.player.VideoView;

public class VideoPlayingActivity extends BaseActivity {

    VideoView mVideoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_playing);
        TitleBarView titleBar = findViewById(R.id.id_title_bar);
        mVideoPlayer = findViewById(R.id.video_player);
        titleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View v) {
                finish();
            }

            @Override
            public void onMenuClick(View v) {
            }

            @Override
            public void onTitleClick(View v) {
            }
        });
        // A missing extra leaves path null, and new File(null) throws NullPointerException.
        String path = getIntent().getStringExtra("videoPath");
        Uri uri;
        // 7.0以上设备需要用fileProvider转码
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fileprovider". getUriForFile throws
            // IllegalArgumentException when the file lies outside the paths configured for that
            // provider.
            uri = FileProvider.getUriForFile(MyApp.getContext(),
                    MyApp.getContext().getPackageName() + ".fileprovider", new File(path));
        } else {
            uri = Uri.fromFile(new File(path));
        }
        mVideoPlayer.setUrl(uri.toString());
        StandardVideoController controller = new StandardVideoController(this);
        // The file path is passed as the controller's title, and false marks the source as not
        // live.
        controller.addDefaultControlComponent(path, false);
        mVideoPlayer.setVideoController(controller);
        mVideoPlayer.start();
        controller.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After release the player must not be used again.
        mVideoPlayer.release();
    }
}
