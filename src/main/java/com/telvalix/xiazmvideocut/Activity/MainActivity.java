/*
 * A home screen that shows a grid of video tools, gates each tool behind a network check, an
 * optional ad and a storage-permission request, then lets the user pick videos and hands the first
 * path to the matching tool screen. The side drawer, opened from the title bar, holds feedback,
 * store, policy, share and exit entries, each handled in the shared click switch. Merging is done
 * here instead of on another screen: after picking up to ten videos and a folder, an empty target
 * file is created and the merge is run with a progress dialog. The field mToolEnumNow carries the
 * chosen tool from the grid tap into the picker callback. Static helpers scale a bitmap by width
 * and read an image's size without decoding its pixels.
 */
package com.telvalix.xiazmvideocut.Activity;

import Jni.FFmpegCmd;

import VideoHandle.OnEditorListener;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.youyi.yychosesdk.SDK.YYChoseSDK;
import com.youyi.yychosesdk.models.album.entity.Photo;
import com.youyi.yyfilepickerlibrary.SDK.YYPickSDK;
import com.youyi.yypermissionlibrary.SDK.OnPerListener;
import com.youyi.yypermissionlibrary.SDK.YYPerUtils;
import com.youyi.yyviewsdklibrary.Dialog.util.BackgroundExecutor;
import com.youyi.yyviewsdklibrary.Dialog.util.ToastUtil;
import com.youyi.yyviewsdklibrary.SignEnum;
import com.youyi.yyviewsdklibrary.View.TitleBarView;
import com.youyi.yyviewsdklibrary.YYSDK;
import com.telvalix.xiazmvideocut.AD.ADSDK;
import com.telvalix.xiazmvideocut.AD.MyApp;
import com.telvalix.xiazmvideocut.Enum.ProgressDialog;
import com.telvalix.xiazmvideocut.Enum.ToolEnum;
import com.telvalix.xiazmvideocut.Enum.ToolVideoAddWaterActivity;
import com.telvalix.xiazmvideocut.Enum.ToolVideoCutActivity;
import com.telvalix.xiazmvideocut.Enum.ToolVideoDaoActivity;
import com.telvalix.xiazmvideocut.Enum.ToolVideoGetMp3Activity;
import com.telvalix.xiazmvideocut.Enum.ToolVideoGetPngActivity;
import com.telvalix.xiazmvideocut.Enum.VideEditSDK;
import com.telvalix.xiazmvideocut.R;
import com.telvalix.xiazmvideocut.Util.DataUtil;
import com.telvalix.xiazmvideocut.Util.DebugUtli;
import com.telvalix.xiazmvideocut.Util.ImgUtil;
import com.telvalix.xiazmvideocut.Util.LayoutDialogUtil;
import com.telvalix.xiazmvideocut.Util.PhoneUtil;
import com.telvalix.xiazmvideocut.Util.RandomUtil;
import com.telvalix.xiazmvideocut.Util.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The drawer buttons and the share buttons all register this activity as their listener, so every
 * click ends up in one switch on the view id.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "MainActivity";
    TitleBarView mIdTitleBar;
    TextView mIdBtExit;
    TextView mIdVersion;
    LinearLayout mIdServer;
    View mIdServerLine;
    LinearLayout mIdBtQuetion;
    LinearLayout mIdBtUpdate;
    LinearLayout mIdLeft;
    LinearLayout mIdPrivate;
    DrawerLayout mIdDrawlayout;
    GridView mIdGridview;
    ImageView mIdLogo;
    /**
     * Reused for each activity this screen starts; it is reassigned before every use, so no
     * earlier extras carry over.
     */
    private Intent mIntent;
    /**
     * Set in doEnum before the permission request and read later in the picker callback; a second
     * tool tap before that callback fires replaces the value the callback sees.
     */
    private ToolEnum mToolEnumNow;
    private LinearLayout mBtShareList;
    private LinearLayout mBtShareSdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Views must be bound before anything below uses them, such as the version label and the
        // title bar listener.
        initView();
        // 非调试版本且签名不符时退出
        if (!DebugUtli.isDebugVersion(MyApp.getContext()) && !YYSDK.getInstance().isRightSign(SignEnum.telvalix)) {
            // Release builds exit when the signature check fails; debug builds skip the check.
            MyApp.getInstance().exit();
        }
        mIdVersion.setText("当前版本：" + PhoneUtil.getAPPVersion());
        // Only the back action does anything here: it is used as the drawer toggle, and the menu
        // and title taps are ignored.
        mIdTitleBar.setOnItemClickListener(new TitleBarView.onItemClickListener() {
            @Override
            public void onBackClick(View view) {
                // Gravity.START opens the drawer from the leading edge, so it follows the layout
                // direction instead of a fixed left side.
                mIdDrawlayout.openDrawer(Gravity.START);
            }

            @Override
            public void onMenuClick(View view) {
            }

            @Override
            public void onTitleClick(View view) {
            }
        });
        initFirstData();
        // Fills the grid once, from every ToolEnum constant in declaration order.
        showListView();
    }

    /**
     * Scales both axes by the same factor, newWidth / width, so the aspect ratio is kept. For
     * example, 400x300 with newWidth 200 gives a factor of 0.5 and a 200x150 result. The float
     * cast avoids integer division, which would give 0 for any shrink.
     */
    public static Bitmap zoomImg(Bitmap bm, int newWidth) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();
        // 计算缩放比例
        float scaleWidth = ((float) newWidth) / width;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        // A single factor is used for x and y, so the height follows from the width; the last
        // argument, true, turns on filtering for smoother scaling.
        matrix.postScale(scaleWidth, scaleWidth);
        // 得到新的图片
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    private void showListView() {
        // The array is handed over as is, so grid positions match the order of the enum constants.
        ToolEnum[] tools = ToolEnum.values();
        mIdGridview.setAdapter(new ToolAdapter(tools));

    }

    /**
     * The ids come from activity_main; a missing id would leave a field null and fail on the
     * setOnClickListener call below.
     */
    private void initView() {
        mIdTitleBar = findViewById(R.id.id_title_bar);
        mIdGridview = findViewById(R.id.id_gridview);
        mIdLogo = findViewById(R.id.id_logo);
        mIdBtQuetion = findViewById(R.id.id_bt_quetion);
        mIdVersion = findViewById(R.id.id_version);
        mIdBtUpdate = findViewById(R.id.id_bt_update);
        mIdServer = findViewById(R.id.id_server);
        mIdServerLine = findViewById(R.id.id_server_line);
        mIdPrivate = findViewById(R.id.id_private);
        mIdBtExit = findViewById(R.id.id_bt_exit);
        mIdLeft = findViewById(R.id.id_left);
        mIdDrawlayout = findViewById(R.id.id_drawlayout);
        // The version label and the logo get no listener, so taps on them do nothing.
        mIdBtQuetion.setOnClickListener(this);
        mIdBtUpdate.setOnClickListener(this);
        mIdServer.setOnClickListener(this);
        mIdPrivate.setOnClickListener(this);
        mIdBtExit.setOnClickListener(this);

        // The two share entries are found and wired separately from the drawer items, and they are
        // handled in the same onClick switch.
        mBtShareList = findViewById(R.id.bt_share_list);
        mBtShareSdk = findViewById(R.id.bt_share_sdk);
        mBtShareList.setOnClickListener(this);
        mBtShareSdk.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_share_list:
                // Both share cases pass this activity to YYSDK, which handles the navigation
                // itself.
                YYSDK.getInstance().jumpShareList(this);
                break;
            case R.id.bt_share_sdk:
                YYSDK.getInstance().jumpShareSDK(this);

                break;
            case R.id.id_bt_exit:
                // The app exits only after the user confirms in the dialog. Cancelling, or the
                // trailing false argument's behaviour, leaves it running.
                LayoutDialogUtil.showSureDialog(this, "温馨提示", "您是否要退出APP?",
                        true, true, "取消", "确定", new LayoutDialogUtil.OnResultClickListener() {
                            @Override
                            public void result(boolean isSure) {
                                if (isSure) {
                                    MyApp.getInstance().exit();
                                }
                            }
                        }, false);
                break;
            case R.id.id_bt_quetion:
                // Confirming this dialog builds and sends the feedback mail through sendMail;
                // cancelling does nothing.
                LayoutDialogUtil.showSureDialog(this, "问题反馈", "如果您在使用中遇到任何问题，可以通过发邮件到以下邮箱：\nfeedback@support.example\n反馈问题或提出好的建议", true, true, "取消", "现在发邮件", new LayoutDialogUtil.OnResultClickListener() {
                    @Override
                    public void result(boolean isSure) {
                        if (isSure) {
                            sendMail();
                        }
                    }
                }, false);
                break;
            case R.id.id_bt_update:
                try {
                    // The market: scheme is resolved by an installed store app, and the package
                    // name makes it open this app's own listing.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    // NEW_TASK plus CLEAR_TOP launch the store screen in its own task instead of
                    // stacking it on this one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached when no app can handle the market: URI, so startActivity throws
                    // instead of opening anything.
                    ToastUtil.err("搜索失败");
                }
                break;
            case R.id.id_private:
                mIntent = new Intent(this, WebViewActivity.class);
                mIntent.putExtra("title", "《隐私政策》");
                // The policy and terms pages share one WebViewActivity and differ only in the
                // title and the path after ADSDK.HOST.
                mIntent.putExtra("url", ADSDK.HOST + "/private.html");
                startActivity(mIntent);
                break;
            case R.id.id_server:
                mIntent = new Intent(this, WebViewActivity.class);
                mIntent.putExtra("title", "《服务协议》");
                mIntent.putExtra("url", ADSDK.HOST + "/server.html");
                startActivity(mIntent);
                break;

            default:
                break;
        }
    }

    /**
     * Shows one cell per ToolEnum. getItem and getItemId are not relied on, because each cell's
     * click handler captures its own enum value.
     */
    private class ToolAdapter extends BaseAdapter {
        private ToolEnum[] mList;

        public ToolAdapter(ToolEnum[] enums) {
            mList = enums;
        }

        @Override
        public int getCount() {
            // The count comes straight from the array, so an empty array gives an empty grid.
            return mList.length;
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
            // A new row is inflated for each call, and the recycled view argument is not used.
            View rootView = View.inflate(MainActivity.this, R.layout.item_video_tool, null);
            ImageView idImg = rootView.findViewById(R.id.id_img);
            TextView idName = rootView.findViewById(R.id.id_name);
            TextView idDetail = rootView.findViewById(R.id.id_detail);
            ToolEnum anEnum = mList[i];
            // Glide loads the enum's image into the cell without blocking the UI thread.
            Glide.with(MainActivity.this).load(anEnum.getImg()).into(idImg);
            idName.setText(anEnum.getName());
            idDetail.setText(anEnum.getDetail());
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a network, tapping a tool only shows a warning, and no ad or
                    // permission flow starts.
                    if (!ADSDK.getInstance().isNetworkConnected(MyApp.getContext())) {
                        ToastUtil.warning("请先打开网络");
                        return;
                    }
                    // When ADSDK.mIsGDT is set the tool opens at once. Otherwise a random number
                    // decides whether an ad comes first.
                    if (ADSDK.mIsGDT) {
                        doEnum(anEnum);
                    } else {
                        // 随机抽中时先展示广告再进入功能
                        int nextInt = RandomUtil.getRandomNum(1, 6);
                        // The ad is shown only when the random value equals 3; any other value
                        // goes straight to the tool.
                        if (nextInt == 3) {
                            // The tool opens in the ad callback whatever the result, so a skipped
                            // ad still leads to the tool.
                            ADSDK.getInstance().showAD(MainActivity.this, false, new ADSDK.OnADFinishListener() {
                                @Override
                                public void result(boolean isJump) {
                                    doEnum(anEnum);
                                }
                            });
                        } else {
                            doEnum(anEnum);
                        }
                    }
                }
            });
            return rootView;
        }
    }

    /**
     * Every tool listed in the switch takes the same path: storage permission, then the video
     * picker, then either a tool screen or the merge flow. Any other constant does nothing.
     */
    private void doEnum(ToolEnum anEnum) {
        switch (anEnum) {
            case GetMp3:
            case VideoCut:
            case GetPng:
            case VideoDao:
            case Water:
            case Merge:
                // Stored before the asynchronous permission and picker steps, because the picker
                // callback switches on this field, not on anEnum.
                mToolEnumNow = anEnum;
                // The picker is opened only when the permission result is OK; a refusal ends the
                // flow silently.
                YYPerUtils.sdThree(MainActivity.this, "本地存储权限申请目的：\n读取本地文件、文件分享、文件保存", new OnPerListener() {
                    @Override
                    public void result(boolean isOK, String msg) {
                        if (isOK) {
                            // Merge lets the user pick up to 10 videos; every other tool allows 1.
                            YYChoseSDK.getInstance(MainActivity.this)
                                    .choseVideo(anEnum.equals(ToolEnum.Merge)?10:1,new YYChoseSDK.OnSelectListener() {
                                        @Override
                                        public void onResult(ArrayList<Photo> arrayList, boolean isOriginal) {
                                            // This assumes the picker returns at least one item.
                                            // Single-video tools use only this path, while Merge
                                            // walks the whole list further down.
                                            String videoPath = arrayList.get(0).path;
                                            // Each single-video case starts its own activity with
                                            // the path under the "videoPath" key.
                                            switch (mToolEnumNow) {
                                                case GetMp3:
                                                    try {
                                                        mIntent = new Intent(MainActivity.this, ToolVideoGetMp3Activity.class);
                                                        mIntent.putExtra("videoPath", videoPath);
                                                        startActivity(mIntent);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        // Only the GetMp3 launch is wrapped, and a failure
                                                        // there shows the "not chosen yet" warning.
                                                        ToastUtil.warning("您还没选择哦！");
                                                    }
                                                    break;
                                                case VideoCut:
                                                    mIntent = new Intent(MainActivity.this, ToolVideoCutActivity.class);
                                                    mIntent.putExtra("videoPath", videoPath);
                                                    startActivity(mIntent);
                                                    break;
                                                case GetPng:
                                                    mIntent = new Intent(MainActivity.this, ToolVideoGetPngActivity.class);
                                                    mIntent.putExtra("videoPath", videoPath);
                                                    startActivity(mIntent);
                                                    break;
                                                case VideoDao:
                                                    mIntent = new Intent(MainActivity.this, ToolVideoDaoActivity.class);
                                                    mIntent.putExtra("videoPath", videoPath);
                                                    startActivity(mIntent);
                                                    break;
                                                case Water:
                                                    mIntent = new Intent(MainActivity.this, ToolVideoAddWaterActivity.class);
                                                    mIntent.putExtra("videoPath", videoPath);
                                                    startActivity(mIntent);
                                                    break;
                                                case Merge:
                                                    // The toast asks the user to choose a save folder
                                                    // before the folder picker opens.
                                                    ToastUtil.warning("请选择保存路径");
                                                    // Permission is requested again before the folder
                                                    // picker; only an OK result goes on to folder
                                                    // selection.
                                                    YYPerUtils.sdThree(MainActivity.this, "本地存储权限申请目的：\n读取本地文件、文件分享、文件保存", new OnPerListener() {
                                                        @Override
                                                        public void result(boolean isOK, String msg) {
                                                            if (isOK) {
                                                                // The merge runs only if the folder choice is
                                                                // confirmed; cancelling leaves no file behind.
                                                                YYPickSDK.getInstance(MainActivity.this).choseFolder(new YYPickSDK.OnFolderListener() {
                                                                    @Override
                                                                    public void result(boolean isSure, String folderName, String path) {
                                                                        if (isSure) {
                                                                            try {
                                                                                // The output name joins a fixed prefix, the current
                                                                                // time from TimeUtils and .mp4, so repeated merges
                                                                                // into the same folder get different files.
                                                                                File dstVideo = new File(path, "视频合并" + TimeUtils.getCurrentTime() + ".mp4");
                                                                                if (!dstVideo.exists()) {
                                                                                    // The parent folder is created first because
                                                                                    // createNewFile does not create missing directories.
                                                                                    // Without it, createNewFile would throw an
                                                                                    // IOException, and the merge would fail.
                                                                                    new File(dstVideo.getParent()).mkdirs();
                                                                                    dstVideo.createNewFile();
                                                                                }
                                                                                // Every picked video is collected in the picker's
                                                                                // order, and that order is passed to mergeVideo as
                                                                                // the order of the inputs.
                                                                                List<String> paths = new ArrayList<>();
                                                                                for (Photo photo : arrayList) {
                                                                                    paths.add(photo.path);
                                                                                }
                                                                                // toArray with a zero-length array returns a
                                                                                // correctly sized String[] for the varargs parameter
                                                                                // of mergeVideo.
                                                                                String[] strings = paths.toArray(new String[0]);
                                                                                // The dialog is shown before the merge starts, and
                                                                                // every exit path below hides it: success, failure
                                                                                // and the catch block.
                                                                                ProgressDialog.getInstance().showProDialog(MainActivity.this, false, "视频合并中");
                                                                                // The destination path comes first and the input
                                                                                // paths last, as the varargs array; results arrive
                                                                                // through the listener.
                                                                                VideEditSDK.getInstance().mergeVideo(dstVideo.getAbsolutePath(), new OnEditorListener() {
                                                                                    @Override
                                                                                    public void onSuccess() {
                                                                                        // On success the dialog is closed first, then the
                                                                                        // file is added to the phone's media with ImgUtil
                                                                                        // and opened in VideoPlayingActivity.
                                                                                        ProgressDialog.getInstance().hide();
                                                                                        ToastUtil.success("视频合并成功！");
                                                                                        ImgUtil.saveVideoToPhone(MainActivity.this, dstVideo.getAbsolutePath());
                                                                                        Intent intentToPlay = new Intent(MainActivity.this, VideoPlayingActivity.class);
                                                                                        intentToPlay.putExtra("videoPath", dstVideo.getAbsolutePath());
                                                                                        startActivity(intentToPlay);

                                                                                    }

                                                                                    @Override
                                                                                    public void onFailure() {
                                                                                        ProgressDialog.getInstance().hide();
                                                                                        ToastUtil.err("视频合并失败！");
                                                                                    }

                                                                                    @Override
                                                                                    public void onProgress(float v) {
                                                                                        // Progress v is scaled to a whole percent and
                                                                                        // truncated: 0.456 becomes 45.
                                                                                        ProgressDialog.getInstance().updateProgress((int) (v * 100));
                                                                                    }
                                                                                }, strings);
                                                                            } catch (Exception e) {
                                                                                e.printStackTrace();
                                                                                // Any exception from creating the file or starting
                                                                                // the merge hides the dialog and shows the same
                                                                                // failure toast as onFailure.
                                                                                ProgressDialog.getInstance().hide();
                                                                                ToastUtil.err("视频合并失败！");
                                                                            }
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }

                                        // Cancelling the video picker does nothing, and the flow
                                        // simply ends.
                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initFirstData() {
        // The first-launch flag is cleared on the first start, so later launches see false.
        if (DataUtil.getFirstData(MyApp.getContext())) {
            DataUtil.setFirstData(MyApp.getContext(), false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds a feedback mail with the device brand, model, Android version and a device identifier
     * from PhoneUtil, then hands it to a mail app.
     */
    private void sendMail() {
        try {
            // ACTION_SENDTO with a mailto: URI limits the choice to apps that handle mail
            // addresses.
            Intent data = new Intent(Intent.ACTION_SENDTO);
            // The body is built from string resources and PhoneUtil values, one item per line
            // joined with \n.
            String content = getString(R.string.pbb) + PhoneUtil.getBrand() + "\n" + getString(R.string.pdn) + PhoneUtil.getModel() + "\n" + "【手机版本】" + ": Android" + PhoneUtil.getSystemVersion() + "\n" + "【用户信息】:" + PhoneUtil.getIMEI(MyApp.getContext()) + "\n" + getString(R.string.qsn);
            String address = "feedback@support.example";
            data.setData(Uri.parse("mailto:" + address));
            // The subject ends with the app version, so each report shows which build sent it.
            String subject = getString(R.string.bmd) + PhoneUtil.getAPPVersion();
            data.putExtra(Intent.EXTRA_SUBJECT, subject);
            data.putExtra(Intent.EXTRA_TEXT, content);
            startActivity(data);
        } catch (Exception e) {
            // Reached when no app can handle the mailto intent; the user gets a warning toast
            // instead of a crash.
            YYSDK.toast(YYSDK.YToastEnum.warn, getString(R.string.pnsp));
            e.printStackTrace();
        }
    }

    /**
     * Runs two ffmpeg passes one after the other in the background: the first crops the input to
     * 100x100 into dstPath, and the second pads that result with a red border into a second file.
     */
    private void scaleVideo(String videoPath) {
        try {
            // All output goes to a fixed folder under external storage, which is created first if
            // it is missing.
            File folder = new File(Environment.getExternalStorageDirectory() + "/AAA666");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // Output names are fixed, so each run overwrites the last one; the -y flag lets ffmpeg
            // replace existing files.
            File dstVideo = new File(Environment.getExternalStorageDirectory() + "/AAA666", "0000sca88899.mp4");
            if (!dstVideo.exists()) {
                new File(dstVideo.getParent()).mkdirs();
                dstVideo.createNewFile();
            }
            File dstVideoBor = new File(Environment.getExternalStorageDirectory() + "/AAA666", "0000sca88899_7777.mp4");
            if (!dstVideoBor.exists()) {
                new File(dstVideoBor.getParent()).mkdirs();
                dstVideoBor.createNewFile();
            }
            File png = new File(Environment.getExternalStorageDirectory() + "/AAA666", "water.png");
            if (!png.exists()) {
                new File(png.getParent()).mkdirs();
                dstVideo.createNewFile();
            }
            // The decoded bitmap is not kept.
            BitmapFactory.decodeResource(getResources(), R.drawable.ppbg);
            String dstPath = dstVideo.getAbsolutePath();
            // The ffmpeg work runs on BackgroundExecutor, so the caller's thread is not held up
            // while encoding.
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // 先裁剪画面，再加红色边框
                    // One argument an item, so a video path with a space stays whole.
                    String[] cmd = {"ffmpeg", "-y", "-i", videoPath, "-filter_complex", "crop=100:100",
                            "-preset", "superfast", dstPath};

                    // The array is joined back into one string only for the log line;
                    // FFmpegCmd.exec still gets the separate arguments.
                    Log.d(TAG, "cmd11111=" + TextUtils.join(" ", cmd));
                    // The second pass is started only from this success callback, so it always
                    // reads a finished first output.
                    FFmpegCmd.exec(cmd, 0, new OnEditorListener() {
                        @Override
                        public void onSuccess() {
                            // pad=iw+20:ih+20:10:10 adds 10 pixels on every side: a 100x100 crop
                            // becomes 120x120 with the picture offset by 10,10.
                            FFmpegCmd.exec(("ffmpeg -y -i " + dstPath + " -vf pad=iw+20:ih+20:10:10:red " + dstVideoBor.getAbsolutePath()).split(" "), 0, new OnEditorListener() {
                                @Override
                                public void onSuccess() {
                                    ToastUtil.success("添加成功！");
                                }

                                @Override
                                public void onFailure() {
                                }

                                @Override
                                public void onProgress(float v) {
                                }
                            });
                        }

                        @Override
                        public void onFailure() {
                            // Only a failure of the first pass is reported; the second pass's
                            // failure and progress callbacks are empty.
                            ToastUtil.err("添加失败！");
                        }

                        @Override
                        public void onProgress(float v) {
                            Log.d(TAG, "progressAA:" + v);
                        }
                    });
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes a drawable to water.png in the fixed folder, then has VideEditSDK overlay it on the
     * given video, writing to a fixed output file on a background thread.
     */
    private void addWater(String videoPath) {
        try {
            File folder = new File(Environment.getExternalStorageDirectory() + "/AAA666");
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File dstVideo = new File(Environment.getExternalStorageDirectory() + "/AAA666", "0000sca.mp4");
            if (!dstVideo.exists()) {
                new File(dstVideo.getParent()).mkdirs();
                dstVideo.createNewFile();
            }

            File png = new File(Environment.getExternalStorageDirectory() + "/AAA666", "water.png");
            if (!png.exists()) {
                new File(png.getParent()).mkdirs();
                dstVideo.createNewFile();
            }
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ppbg);
            // The image is saved to disk because addWaterToVideoFull takes a file path, not a
            // Bitmap.
            String pngPath = ImgUtil.saveBitmapToFile(bitmap, png);
            String dstPath = dstVideo.getAbsolutePath();
            // The background task captures only final local paths, so the file setup above has
            // finished before encoding starts.
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Success and failure are reported only as toasts; progress is only logged.
                    VideEditSDK.getInstance().addWaterToVideoFull(videoPath, pngPath, dstPath, new OnEditorListener() {
                        @Override
                        public void onSuccess() {
                            ToastUtil.success("添加成功！");
                        }

                        @Override
                        public void onFailure() {
                            ToastUtil.err("添加失败！");
                        }

                        @Override
                        public void onProgress(float v) {
                            Log.d(TAG, "progressAA:" + v);
                        }
                    });
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns {width, height} in pixels without loading the image into memory. A null file gives
     * {0, 0}.
     */
    public static int[] getSize(File file) {
        if (file == null) {
            return new int[]{0, 0};
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile returns null and fills only the out fields,
            // so no pixel memory is used.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // If the file cannot be decoded, BitmapFactory sets these out values to -1, so callers
            // can tell that case apart from the null-file {0, 0}.
            return new int[]{options.outWidth, options.outHeight};
        }
    }
}
