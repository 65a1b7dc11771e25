/*
 * Read-only device and app facts: the app's version name, the brand, the model, the Android
 * release, and ANDROID_ID as a device identifier.
 */
package com.telvalix.xiazmvideocut.Util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.telvalix.xiazmvideocut.AD.MyApp;

public class PhoneUtil {

    public static String getAPPVersion() {
        try {
            // Uses MyApp's static context, so it works only after MyApp.onCreate; any failure,
            // including a null context, returns an empty string.
            Context context = MyApp.getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 设备标识：用 ANDROID_ID，无需电话权限
     */
    public static String getIMEI(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings can return null, which is mapped to an empty string.
        return id == null ? "" : id;
    }
}
