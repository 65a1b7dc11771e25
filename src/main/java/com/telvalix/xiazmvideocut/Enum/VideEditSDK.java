/*
 * Wraps the FFmpeg-based VideoHandle library and Android's MediaMetadataRetriever behind one
 * shared instance, which screens call for video metadata, trimming, audio extraction, picture
 * overlay and joining. Trimming builds an FFmpeg argument list by hand and runs it through exec.
 * Overlay and joining hand EpVideo objects to EpEditor, and audio work goes through FFmpegUtils.
 * Editing results reach the caller through an OnEditorListener. Each method that reads metadata
 * opens and releases its own retriever, so the only value kept between calls is the fixed path
 * constant.
 */
package com.telvalix.xiazmvideocut.Enum;

import Jni.FFmpegCmd;

import VideoHandle.CmdList;
import VideoHandle.EpDraw;
import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.telvalix.xiazmvideocut.AD.MyApp;
import com.telvalix.xiazmvideocut.Bean.VideoInfoBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VideEditSDK {

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final VideEditSDK ourInstance = new VideEditSDK();

    public static VideEditSDK getInstance() {
        return ourInstance;
    }

    private VideEditSDK() {
    }


    /**
     * Base folder for the fixed file names in addMusicToVideo; nothing else reads it.
     */
    private static final String absolutePath = "路径";


    /**
     * 取消任务
     */
    public void cancelEdit() {
        // Delegates straight to FFmpegCmd.exit; this class holds no per-job state that needs
        // resetting.
        FFmpegCmd.exit();
    }


    /**
     * 获取视频信息
     */
    public VideoInfoBean getVideoInfo(Context mContext, String videoPath) {
        // Runs synchronously on the caller's thread. Width and height are returned as stored, not
        // swapped for rotation as addWaterToVideoFull does, and rotation stays a string. Missing
        // numeric metadata makes parseInt throw NumberFormatException to the caller.
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();

        // 声明uri类型变量
        Uri uri = Uri.fromFile(new File(videoPath));
        // 7.0以上设备需要用fileProvider转码，否则抛出异常
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 参数2为应用程序的包名 + .fileprovider
            uri = FileProvider.getUriForFile(MyApp.getContext(),
                    MyApp.getContext().getPackageName() + ".fileprovider",
                    new File(videoPath));
        } else {
            uri = Uri.fromFile(new File(videoPath));
        }


        mediaMetadataRetriever.setDataSource(mContext, uri);

        String rotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

        int w = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int h = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

        int duration = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        // The frame at time 0 with OPTION_CLOSEST_SYNC is the first key frame, and it is returned
        // as the cover image.
        Bitmap frameAtTime = mediaMetadataRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new VideoInfoBean(rotation, w, h, duration, frameAtTime);
    }


    /**
     * The value after -ss is startMs divided by 1000, cut to whole seconds, e.g. 12500 gives 12.
     * The value after -t is durationSecond as given.
     */
    public void cutVideo(String input, int rotation, int startMs, int durationSecond, String output, final OnEditorListener onEditorListener) {

        CmdList cmdList = new CmdList();
        // -y lets FFmpeg overwrite an existing output file without prompting.
        cmdList.append("-y");
        // -ss and -t come before -i, so they apply to the input. Reading starts at the whole
        // second and stops after durationSecond seconds.
        cmdList.append("-ss");
        cmdList.append(String.valueOf(startMs / 1000));
        cmdList.append("-t");
        cmdList.append(String.valueOf(durationSecond));
        //精确截取视频
        cmdList.append("-accurate_seek");
        cmdList.append("-i");
        cmdList.append(input);
        // The rotation value picks the filter. 90 uses transpose=1 (clockwise), 270 uses
        // transpose=2 (counter-clockwise), and 180 flips both ways; these three re-encode with the
        // ultrafast preset. At 0, both streams are copied without re-encoding. Any other value
        // adds nothing, which leaves FFmpeg's default encoding.
        switch (rotation) {
            case 90:
                cmdList.append("-filter_complex");
                cmdList.append("transpose=1");
                cmdList.append("-preset");
                cmdList.append("ultrafast");
                break;
            case 270:
                cmdList.append("-filter_complex");
                cmdList.append("transpose=2");
                cmdList.append("-preset");
                cmdList.append("ultrafast");
                break;
            case 180:
                cmdList.append("-filter_complex");
                cmdList.append("vflip,hflip");
                cmdList.append("-preset");
                cmdList.append("ultrafast");
                break;
            case 0:
                cmdList.append("-vcodec");
                cmdList.append("copy");
                cmdList.append("-acodec");
                cmdList.append("copy");
                break;
        }
        // The output path goes last, after all options, as FFmpeg's command line expects.
        cmdList.append(output);
        exec(cmdList, onEditorListener);

    }

    /**
     * Builds the same command as cutVideo; the same millisecond rule holds for startMs.
     */
    public void scaleVideo(String input, int rotation, int startMs, int durationSecond, String output, final OnEditorListener onEditorListener) {

        CmdList cmdList = new CmdList();
        cmdList.append("-y");
        cmdList.append("-ss");
        cmdList.append(String.valueOf(startMs / 1000));
        cmdList.append("-t");
        cmdList.append(String.valueOf(durationSecond));
        //精确截取视频
        cmdList.append("-accurate_seek");
        cmdList.append("-i");
        cmdList.append(input);
        // The rotation handling matches cutVideo case by case, so changing one switch without the
        // other makes the two methods' outputs differ.
        switch (rotation) {
            case 90:
                cmdList.append("-filter_complex");
                cmdList.append("transpose=1");
                cmdList.append("-preset");
                cmdList.append("ultrafast");
                break;
            case 270:
                cmdList.append("-filter_complex");
                cmdList.append("transpose=2");
                cmdList.append("-preset");
                cmdList.append("ultrafast");
                break;
            case 180:
                cmdList.append("-filter_complex");
                cmdList.append("vflip,hflip");
                cmdList.append("-preset");
                cmdList.append("ultrafast");
                break;
            case 0:
                cmdList.append("-vcodec");
                cmdList.append("copy");
                cmdList.append("-acodec");
                cmdList.append("copy");
                break;
        }
        cmdList.append(output);
        exec(cmdList, onEditorListener);

    }

    public void exec(CmdList cmdList, final OnEditorListener onEditorListener) {
        // Each item goes to FFmpeg as one argument, so a path that contains a space stays whole;
        // the joined string is only logged.
        String[] command = cmdList.toArray(new String[cmdList.size()]);
        StringBuffer sb = new StringBuffer();
        for (String arg : command) {
            sb.append(arg);
            sb.append(" ");
            Log.e("EpMediaF", "cmd:" + arg + "     stringBuffer :  " + sb.toString());
        }
        // A fresh list starts with "ffmpeg" so the native call gets a full argv with the program
        // name in the first slot. The caller's list is left unchanged.
        CmdList argv = new CmdList();
        argv.append("ffmpeg").addAll(cmdList);
        FFmpegCmd.exec(argv.toArray(new String[argv.size()]), 0, onEditorListener);
    }


    public void addMusicToVideo() {

        // Uses fixed names under absolutePath, with video and audio both pointing to the same
        // file. The listener below ignores every result.
        String videoPath = absolutePath + "/5.mp4";
        String audioPath = absolutePath + "/5.mp4";
        String outputPath = absolutePath + "/output.mp4";
        FFmpegUtils.music(videoPath, audioPath, outputPath, 0.5f, 1f, new OnEditorListener() {

            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure() {

            }

            @Override
            public void onProgress(float v) {

            }
        });
    }


    /**
     * Extracts the audio of videoPath into outputPath as MP3.
     */
    public void getMusic(String videoPath, String outputPath, OnEditorListener onEditorListener) {
        // Passes the work straight to FFmpegUtils.demuxer with the MP3 format. Success, failure
        // and progress reach the given listener.
        FFmpegUtils.demuxer(videoPath, outputPath, EpEditor.Format.MP3, onEditorListener);
    }


    /**
     * Overlays the picture at newPicPath over the whole video at newVideoPath and writes the
     * result to outputPath.
     */
    public void addWaterToVideoFull(String newVideoPath, String newPicPath, String outputPath, OnEditorListener onEditorListener) {
        //素材加载器
        EpVideo epVideo = new EpVideo(newVideoPath);


        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();


        // 声明uri类型变量
        Uri uri = Uri.fromFile(new File(newVideoPath));
        // 7.0以上设备需要用fileProvider转码，否则抛出异常
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 参数2为应用程序的包名 + .fileprovider
            uri = FileProvider.getUriForFile(MyApp.getContext(),
                    MyApp.getContext().getPackageName() + ".fileprovider",
                    new File(newVideoPath));
        } else {
            uri = Uri.fromFile(new File(newVideoPath));
        }

        mediaMetadataRetriever.setDataSource(MyApp.getContext(), uri);

        // w and h stay 0 only if parsing fails, and that path returns early.
        int w = 0;
        int h = 0;


        int degrees = 0;
        try {
            // For rotations other than 0, 180 and 360, the stored width and height are swapped so
            // the overlay matches the upright picture. For example, a 1920x1080 file rotated 90
            // gives a 1080 by 1920 overlay.
            degrees = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            if (degrees == 0 || degrees == 180 || degrees == 360) {
                w = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                h = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));

            }
            else {
                // 竖向旋转时宽高互换
                h = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                w = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            }
        } catch (Exception e) {
            // Without the video's size the overlay can't be built.
            e.printStackTrace();
            onEditorListener.onFailure();
            return;
        } finally {
            // The finally block releases the retriever on both the early-return and normal paths,
            // before the overlay job is queued.
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.d("VideEditSDK", "size000:" + w + ":" + h + "=" + degrees);


        //水印，参数（素材，x，y，宽度，高度，是否全屏）
        EpDraw epDraw = new EpDraw(newPicPath, 0, 0, w, h, false);
        //添加水印
        epVideo.addDraw(epDraw);


        // The overlay set above starts at 0,0 and takes the video's display size, so the picture
        // covers the whole frame. EpEditor runs the job and reports through onEditorListener.
        EpEditor.exec(epVideo, new EpEditor.OutputOption(outputPath), onEditorListener);

    }


    /**
     * Scales uniformly so the result is zoomWidth wide, keeping the aspect ratio. A 1080x1920
     * bitmap with zoomWidth 540 gives scale 0.5 and a 540x960 result. The int divided by a float
     * keeps the fraction, and filter true smooths the scaled pixels.
     */
    public static Bitmap zoomImg(Bitmap readBitMap, int zoomWidth) {

        float bitmapWidth = readBitMap.getWidth();
        float bitmapHeight = readBitMap.getHeight();
        Matrix matrix = new Matrix();
        float scale = zoomWidth / bitmapWidth;

        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(readBitMap,
                0,
                0,
                (int) bitmapWidth,
                (int) bitmapHeight,
                matrix,
                true);
    }

    /**
     * 获取图片大小
     *
     * @param sourcePath 文件路径
     */
    public static int[] getSize(File sourcePath) {
        // Null gives {0, 0}. Otherwise inJustDecodeBounds makes decodeFile read only the header,
        // so the sizes are filled without decoding pixels.
        if (sourcePath == null) return new int[]{0, 0};
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath.getAbsolutePath(), options);
        return new int[]{options.outWidth, options.outHeight};
    }


    /**
     * Like mergeVideo, but goes through EpEditor.mergeByLc, which also takes a Context. Inputs are
     * joined in argument order.
     */
    public void mergeVideoRight(Context context, String newPath, OnEditorListener onEditorListener, String... args) {

        List<EpVideo> epVideoList = new ArrayList<EpVideo>();
        for (String s : args) {
            epVideoList.add(new EpVideo(s));   // input = String
        }

        //视频输出参数
        EpEditor.OutputOption outputOption = new EpEditor.OutputOption(newPath);

        EpEditor.mergeByLc(context, epVideoList, outputOption, onEditorListener);
    }

    /**
     * Builds one EpVideo per path in argument order and passes them to EpEditor.merge. An empty
     * args list still reaches the library.
     */
    public void mergeVideo(String newPath, OnEditorListener onEditorListener, String... args) {

        List<EpVideo> epVideoList = new ArrayList<EpVideo>();
        for (String s : args) {
            epVideoList.add(new EpVideo(s));   // input = String
        }


        //视频输出参数
        EpEditor.OutputOption outputOption = new EpEditor.OutputOption(newPath);
        //开始合并输出
        EpEditor.merge(epVideoList, outputOption, onEditorListener);
    }


}
