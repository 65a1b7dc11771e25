/*
 * Two file helpers: one writes a bitmap to a PNG file, the other asks the media scanner to index a
 * saved video.
 */
package com.telvalix.xiazmvideocut.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;

public class ImgUtil {

    /**
     * 把图片保存为PNG文件，返回文件绝对路径，失败返回""
     */
    public static String saveBitmapToFile(Bitmap bitmap, File file) {
        // try-with-resources closes the stream on both paths. PNG is lossless, so the quality
        // value 100 is ignored.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 通知媒体库扫描视频，使其出现在相册中
     */
    public static void saveVideoToPhone(Context context, String path) {
        // Null MIME types let the scanner work out the type from the file, and no completion
        // callback is registered.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
