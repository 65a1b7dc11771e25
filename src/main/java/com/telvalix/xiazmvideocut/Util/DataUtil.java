/*
 * Stores one boolean, whether the app is being opened for the first time, in a private
 * SharedPreferences file.
 */
package com.telvalix.xiazmvideocut.Util;

import android.content.Context;
import android.content.SharedPreferences;

public class DataUtil {

    private static final String SP_NAME = "DataUtil";
    /**
     * Changing this key string makes every existing install read the default value true again.
     */
    private static final String KEY_FIRST = "FisrtData";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    // 是否第一次打开APP，默认是
    public static boolean getFirstData(Context context) {
        return getSp(context).getBoolean(KEY_FIRST, true);
    }

    public static void setFirstData(Context context, boolean first) {
        // apply updates the in-memory value at once and writes to disk asynchronously.
        getSp(context).edit().putBoolean(KEY_FIRST, first).apply();
    }
}
