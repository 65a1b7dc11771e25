// Stands in for the youyi view SDK entry point: app context, sign check, share, big picture, toast.
package com.youyi.yyviewsdklibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.youyi.yyviewsdklibrary.Dialog.util.ToastUtil;

public class YYSDK {
    public enum YToastEnum { warn }

    private static final YYSDK INSTANCE = new YYSDK();
    private static Context sContext;

    public static void init(Context context) { sContext = context.getApplicationContext(); }

    public static Context getContext() { return sContext; }
    public static YYSDK getInstance() { return INSTANCE; }

    // Signature check stand-in: there is no key to compare with, so it always refuses.
    public boolean isRightSign(SignEnum sign) { return false; }

    public void jumpShareList(Activity activity) { share(activity); }
    public void jumpShareSDK(Activity activity) { share(activity); }

    private void share(Activity a) {
        CharSequence name = a.getApplicationInfo().loadLabel(a.getPackageManager());
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "推荐一款好用的应用：" + name);
        a.startActivity(Intent.createChooser(send, "分享" + name));
    }

    // Full screen picture; a tap closes it.
    public void showBigImg(Activity activity, ImageView from, String path, boolean b) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView big = new ImageView(activity);
        big.setScaleType(ImageView.ScaleType.FIT_CENTER);
        if (path != null) big.setImageBitmap(BitmapFactory.decodeFile(path));
        if (big.getDrawable() == null && from != null) big.setImageDrawable(from.getDrawable());
        big.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(big);
        dialog.show();
    }

    public static void toast(YToastEnum type, String msg) { ToastUtil.warning(msg); }
}
