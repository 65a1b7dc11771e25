// Stands in for the youyi permission SDK: storage permissions, asked through a headless support Fragment.
package com.youyi.yypermissionlibrary.SDK;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

public class YYPerUtils {
    private static final String[] SD = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static void sdThree(Context context, String why, OnPerListener l) { ask(context, l); }
    public static void sdMIThree(Context context, String why, OnPerListener l) { ask(context, l); }

    private static void ask(Context context, OnPerListener l) {
        boolean ok = true;
        for (String p : SD) ok &= ContextCompat.checkSelfPermission(context, p) == PackageManager.PERMISSION_GRANTED;
        if (ok) {
            l.result(true, "");
        } else if (context instanceof FragmentActivity) {
            AskFragment f = new AskFragment();
            f.mListener = l;
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .add(f, "YYPerUtils").commitNowAllowingStateLoss();
            f.requestPermissions(SD, 1);
        } else {
            l.result(false, "缺少存储权限");
        }
    }

    public static class AskFragment extends Fragment {
        OnPerListener mListener;

        @Override
        public void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
            boolean ok = results.length > 0;
            for (int r : results) ok &= r == PackageManager.PERMISSION_GRANTED;
            getFragmentManager().beginTransaction().remove(this).commitNowAllowingStateLoss();
            if (mListener != null) mListener.result(ok, ok ? "" : "缺少存储权限");
        }
    }
}
