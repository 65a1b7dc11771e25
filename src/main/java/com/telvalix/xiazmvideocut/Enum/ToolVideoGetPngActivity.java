/*
 * Builds a grid of still frames, one per second, from a video whose path arrives in the launching
 * Intent, and lets the user open any frame at full size. initThumbs reads the video's size and
 * duration on the UI thread, then grabs the frames on a background thread into mThumbBitmapList.
 * Only after that loop ends does it post back to the UI thread to hide the progress dialog and
 * attach BitmapAdapter. Tapping a cell writes that frame to the app's files folder and passes the
 * saved path to the large-image viewer.
 */
package com.telvalix.xiazmvideocut.Enum;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.youyi.yyviewsdklibrary.Dialog.util.BackgroundExecutor;
import com.youyi.yyviewsdklibrary.View.TitleBarView;
import com.youyi.yyviewsdklibrary.View.roundedimageview.RoundedImageView;
import com.youyi.yyviewsdklibrary.YYSDK;
import com.telvalix.xiazmvideocut.AD.MyApp;
import com.telvalix.xiazmvideocut.Activity.BaseActivity;
import com.telvalix.xiazmvideocut.Bean.VideoPngBean;
import com.telvalix.xiazmvideocut.R;
import com.telvalix.xiazmvideocut.Util.TimeUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ToolVideoGetPngActivity extends BaseActivity {


    private static final String TAG = "ToolVideoGetPngActivity";

    TitleBarView mIdTitleBar;
    GridView mIdGridview;

    /**
     * Filled only by the background loop in initThumbs and read by BitmapAdapter. The adapter is
     * attached after the loop finishes, so the list is not read while it grows.
     */
    private List<VideoPngBean> mThumbBitmapList = new ArrayList<>();
    private String mVideoPath;
    //视频总时长，单位为ms
    public int mVideoDuration;
    /**
     * Width and height are only parsed here, to confirm the metadata is numeric; nothing else in
     * this class reads them.
     */
    public int mVideoWidth;
    public int mVideoHeight;

    @Override


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_tool_get_png);
        initView();
        initData();
        initThumbs();
    }


    private void initData() {
        Intent intent = getIntent();
        mVideoPath = intent.getStringExtra("videoPath");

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

    private void initThumbs() {
        final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();


        // 声明uri类型变量
        Uri uri = Uri.fromFile(new File(mVideoPath));
        // 7.0以上设备需要用fileProvider转码，否则抛出异常
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 参数2为应用程序的包名 + .fileprovider
            uri = FileProvider.getUriForFile(MyApp.getContext(),
                    MyApp.getContext().getPackageName() + ".fileprovider",
                    new File(mVideoPath));
        } else {
            uri = Uri.fromFile(new File(mVideoPath));
        }

        // The same retriever is reused from the background thread and released there after the
        // last frame.
        mediaMetadataRetriever.setDataSource(this, uri);
        try {
            // If the width or height metadata is missing or not a number, parseInt throws and the
            // activity closes before any dialog is shown.
            mVideoWidth = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            mVideoHeight = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            finish();
            return;
        }
        //获得视频总时长，
        // Duration is in milliseconds, as the field comment says.
        mVideoDuration = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

        // One frame per whole second, rounded down. A 4500 ms video gives 4; a video under one
        // second gives 0, which leaves the grid empty.
        int frame = mVideoDuration / 1000;
        Log.e(TAG, "mVideoDurationframe:" + frame);

        ProgressDialog.getInstance().showProDialog(this, false, "图片提取中");

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                while (i < frame) {
                    //这里设置获取出来的是每隔一秒的视频截图
                    Bitmap bitmap = mediaMetadataRetriever.getFrameAtTime((long) i * 1000 * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    // ++i runs before the label is built, so the frame at 0 s is labelled 1s. In
                    // the 4500 ms example, the frame at 3 s is labelled 4s.
                    mThumbBitmapList.add(new VideoPngBean(bitmap, ++i + "s"));
                }
                try {
                    // Release runs only after every frame has been taken, because getFrameAtTime
                    // needs the open source.
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ProgressDialog.getInstance().hide();
                        //更新界面要放在主线程去执行
                        showGridView();
                    }
                });
            }
        });


    }

    private void showGridView() {
        //设置适配器，显示适配数据
        mIdGridview.setAdapter(new BitmapAdapter());
    }

    /**
     * The count follows mThumbBitmapList. getItem and getItemId return placeholders, so item data
     * must be read from the list directly, as getView does.
     */
    public class BitmapAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return mThumbBitmapList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new item view is inflated on every call, and the passed-in convertView is replaced
            // rather than reused.
            convertView = View.inflate(ToolVideoGetPngActivity.this, R.layout.item_get_png, null);
            RoundedImageView imageView = convertView.findViewById(R.id.id_img);
            TextView textView = convertView.findViewById(R.id.id_text);

            VideoPngBean videoPngBean = mThumbBitmapList.get(position);
            final Bitmap bitmap = videoPngBean.getBitmap();

            // Glide loads the bitmap into the view, and setImageBitmap below also sets it
            // directly.
            Glide.with(ToolVideoGetPngActivity.this).load(bitmap).into(imageView);

            imageView.setImageBitmap(bitmap);
            textView.setText(videoPngBean.getSecond());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Each tap saves the frame again under a name built from the current time, so
                    // repeated taps can create separate files. The resulting path, or an empty
                    // string if saving failed, goes to the viewer.
                    String imgPath = saveBitmapToAppFile(bitmap, TimeUtils.getCurrentTime());


                    YYSDK.getInstance().showBigImg(ToolVideoGetPngActivity.this, imageView, imgPath, true);
                }
            });
            return convertView;
        }
    }

    private void initView() {
        mIdTitleBar = findViewById(R.id.id_title_bar);
        mIdGridview = findViewById(R.id.id_gridview);
    }


    /**
     * Compresses bm as JPEG at quality 50 and copies the bytes through a second in-memory stream.
     * It writes them to fileName plus .png in the app's files directory and returns the absolute
     * path. Any exception, including one from a null bitmap, is caught and yields an empty string.
     */
    public static String saveBitmapToAppFile(Bitmap bm, String fileName) {
        try {
            //Bitmap转换成Byte[]
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            InputStream in = new ByteArrayInputStream(baos.toByteArray());


            //保存路径
            File file = new File(MyApp.getContext().getFilesDir(), fileName + ".png");
            // An existing file of the same name is kept here but then overwritten, because
            // FileOutputStream truncates it on open.
            if (!file.exists()) {
                new File(file.getParent()).mkdirs();
                file.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(file);

            //实现文件流复制
            byte[] buffer = new byte[10];
            int len = 0;
            ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
            while (true) {
                len = in.read(buffer);
                if (len == -1) {
                    break;
                }
                baos2.write(buffer, 0, len);
            }
            byte[] bs = baos2.toByteArray();
            fos.write(bs);


            //关闭流
            baos2.close();
            in.close();
            fos.flush();
            fos.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }


}
