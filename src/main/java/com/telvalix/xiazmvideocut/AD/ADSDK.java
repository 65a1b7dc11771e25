// Stand-in for the ad network SDK: no ad is shown, showAD answers result(false) at once.
package com.telvalix.xiazmvideocut.AD;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ADSDK {

    // 隐私政策、服务协议页面所在位置（assets 下的 private.html、server.html）
    public static String HOST = "file:///android_asset";
    public static boolean mIsGDT = false;

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final ADSDK ourInstance = new ADSDK();

    public static ADSDK getInstance() {
        return ourInstance;
    }

    private ADSDK() {
    }

    /**
     * Needs the ACCESS_NETWORK_STATE permission. Returns false when the connectivity service is
     * unavailable or no network is active.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 不展示广告，直接回调未跳过
     */
    public void showAD(Activity activity, boolean isSplash, OnADFinishListener listener) {
        // The listener runs synchronously, before showAD returns, so the caller's next step
        // happens inside this call; a null listener is simply skipped.
        if (listener != null) {
            listener.result(false);
        }
    }

    public interface OnADFinishListener {
        void result(boolean isJump);
    }
}
