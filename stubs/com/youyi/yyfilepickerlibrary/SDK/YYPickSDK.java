// Stands in for the youyi file picker SDK: choose a folder on external storage from a plain dialog.
package com.youyi.yyfilepickerlibrary.SDK;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

public class YYPickSDK {
    public interface OnFolderListener {
        void result(boolean isSure, String name, String path);
    }

    private final Context mContext;

    private YYPickSDK(Context context) { mContext = context; }
    public static YYPickSDK getInstance(Context context) { return new YYPickSDK(context); }

    // Item 0 is the storage root, then every folder under it sorted by path.
    public void choseFolder(OnFolderListener l) {
        File root = Environment.getExternalStorageDirectory();
        ArrayList<File> dirs = new ArrayList<>();
        scan(root, dirs);
        dirs.sort(null);
        dirs.add(0, root);
        int cut = root.getAbsolutePath().length();
        String[] names = dirs.stream().map(f -> "内部存储" + f.getAbsolutePath().substring(cut)).toArray(String[]::new);
        new AlertDialog.Builder(mContext)
                .setTitle("选择保存文件夹")
                .setItems(names, (d, which) -> l.result(true, dirs.get(which).getName(), dirs.get(which).getAbsolutePath()))
                .setNegativeButton("取消", (d, w) -> l.result(false, null, null))
                .setOnCancelListener(d -> l.result(false, null, null))
                .show();
    }

    private static void scan(File dir, ArrayList<File> out) {
        File[] list = dir.listFiles();
        if (list == null) return;
        for (File f : list) {
            if (f.isDirectory() && !f.getName().startsWith(".")) {
                out.add(f);
                scan(f, out);
            }
        }
    }
}
