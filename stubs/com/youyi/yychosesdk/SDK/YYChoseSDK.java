// Stands in for the youyi chooser SDK: lists the videos or pictures on external storage in a multi-choice dialog.
package com.youyi.yychosesdk.SDK;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;

import com.youyi.yychosesdk.models.album.entity.Photo;
import com.youyi.yyviewsdklibrary.Dialog.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class YYChoseSDK {
    public interface OnSelectListener {
        void onResult(ArrayList<Photo> list, boolean isOriginal);
        void onCancel();
    }

    private final Context mContext;

    private YYChoseSDK(Context context) { mContext = context; }
    public static YYChoseSDK getInstance(Context context) { return new YYChoseSDK(context); }

    public void choseVideo(int max, OnSelectListener l) {
        show("视频", max, l, ".mp4", ".3gp", ".mkv", ".webm", ".mov", ".avi");
    }

    public void chosePic(boolean camera, int max, OnSelectListener l) {
        show("图片", max, l, ".jpg", ".jpeg", ".png", ".webp", ".bmp");
    }

    private void show(String kind, int max, OnSelectListener l, String... ext) {
        ArrayList<File> files = new ArrayList<>();
        scan(Environment.getExternalStorageDirectory(), ext, files);
        files.sort(null);
        String[] names = files.stream().map(File::getName).toArray(String[]::new);
        ArrayList<Photo> picked = new ArrayList<>();
        new AlertDialog.Builder(mContext)
                .setTitle(files.isEmpty() ? "没有找到" + kind : "选择" + kind + "（最多" + max + "个）")
                .setMultiChoiceItems(names, null, (d, which, checked) -> {
                    String path = files.get(which).getAbsolutePath();
                    if (!checked) {
                        picked.removeIf(p -> p.path.equals(path));
                    } else if (picked.size() >= max) {
                        ((AlertDialog) d).getListView().setItemChecked(which, false);
                        ToastUtil.warning("最多只能选择" + max + "个");
                    } else {
                        Photo p = new Photo();
                        p.path = path;
                        picked.add(p);
                    }
                })
                .setPositiveButton("确定", (d, w) -> {
                    if (picked.isEmpty()) l.onCancel();
                    else l.onResult(new ArrayList<>(picked), false);
                })
                .setNegativeButton("取消", (d, w) -> l.onCancel())
                .setOnCancelListener(d -> l.onCancel())
                .show();
    }

    // Hidden entries (".name") are skipped.
    private static void scan(File dir, String[] ext, ArrayList<File> out) {
        File[] list = dir.listFiles();
        if (list == null) return;
        for (File f : list) {
            String name = f.getName().toLowerCase(Locale.ROOT);
            if (name.startsWith(".")) continue;
            if (f.isDirectory()) scan(f, ext, out);
            else for (String e : ext) if (name.endsWith(e)) { out.add(f); break; }
        }
    }
}
