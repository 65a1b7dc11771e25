/*
 * Robolectric tests drive MainActivity as a user would and check what it shows, starts and
 * decides. They cover the tool grid and version, the first-run flag, the drawer's share buttons,
 * the exit confirmation, the feedback mail and store intents with their fallbacks when nothing
 * handles them, the policy pages in WebViewActivity, and the network check before a tool opens its
 * video picker. Most tests use debugMain, because a launch without Host.debugBuild is expected to
 * kill the process. The helpers idle the main looper after each tap, so posted work and dialogs
 * exist before the asserts.
 */
package com.telvalix.xiazmvideocut;

import static com.telvalix.xiazmvideocut.Host.app;
import static com.telvalix.xiazmvideocut.Host.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.telvalix.xiazmvideocut.AD.ADSDK;
import com.telvalix.xiazmvideocut.Activity.MainActivity;
import com.telvalix.xiazmvideocut.Activity.WebViewActivity;
import com.telvalix.xiazmvideocut.Enum.ToolEnum;
import com.telvalix.xiazmvideocut.Util.DataUtil;
import com.youyi.yyviewsdklibrary.View.TitleBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The test process's own pid, which ShadowProcess records when the activity kills its process.
     */
    private static final int PID = android.os.Process.myPid();

    private static MainActivity debugMain() {
        // The debug flag and permissions must be set before Host.main sets up the activity, or the
        // check at launch ends it.
        Host.debugBuild();
        return Host.main();
    }

    private static void tap(MainActivity m, int id) {
        m.findViewById(id).performClick();
        idle();
    }

    private static AlertDialog dialog() {
        // Always the newest dialog; asserting that it is showing catches a stale one from an
        // earlier step.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private static String toast() {
        // Idle first so that a toast posted to the looper exists before it is read.
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void startShowsToolsVersionAndClearsFirstRun() {
        // The first-run flag starts true in a fresh install, and the launch must clear it.
        assertTrue(DataUtil.getFirstData(app()));
        MainActivity m = debugMain();
        GridView grid = m.findViewById(R.id.id_gridview);
        ToolEnum[] tools = ToolEnum.values();
        // Six tiles, each showing the name and detail of the ToolEnum value at the same index.
        assertEquals(6, grid.getAdapter().getCount());
        for (int i = 0; i < tools.length; i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            assertEquals(tools[i].getName(), ((TextView) tile.findViewById(R.id.id_name)).getText().toString());
            assertEquals(tools[i].getDetail(), ((TextView) tile.findViewById(R.id.id_detail)).getText().toString());
        }
        assertEquals("[GetMp3, VideoCut, GetPng, VideoDao, Water, Merge]", java.util.Arrays.toString(tools));
        assertEquals("当前版本：1.0.0", ((TextView) m.findViewById(R.id.id_version)).getText().toString());
        assertFalse(DataUtil.getFirstData(app()));
        assertFalse(ShadowProcess.wasKilled(PID));
        assertFalse(m.isFinishing());
    }

    @Test
    public void signCheckEndsReleaseBuild() {
        // No debug flag here, so the launch check must kill the process and finish the activity.
        MainActivity m = Host.main();
        assertTrue(ShadowProcess.wasKilled(PID));
        assertTrue(m.isFinishing());
    }

    @Test
    public void drawerSharesAndExitConfirm() {
        MainActivity m = debugMain();
        DrawerLayout drawer = m.findViewById(R.id.id_drawlayout);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        ((TitleBarView) m.findViewById(R.id.id_title_bar)).getChildAt(0).performClick();
        View decor = m.getWindow().getDecorView();
        Canvas c = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        // The drawer opens by animation, which advances only as frames are drawn, so the loop
        // steps the clock 16 ms and draws the decor view up to 60 times, about one second.
        for (int i = 0; i < 60 && !drawer.isDrawerOpen(Gravity.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            decor.draw(c);
        }
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertFalse(m.isFinishing());

        for (int id : new int[]{R.id.bt_share_list, R.id.bt_share_sdk}) {
            tap(m, id);
            // Both share buttons must start a chooser wrapping an ACTION_SEND intent.
            Intent share = shadowOf(m).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, share.getAction());
            assertEquals(Intent.ACTION_SEND, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        }

        tap(m, R.id.id_bt_exit);
        assertEquals("取消", dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // Cancel must leave the app running; only the confirm button kills the process.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ShadowProcess.wasKilled(PID));
        assertFalse(m.isFinishing());
        tap(m, R.id.id_bt_exit);
        assertEquals("确定", dialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(ShadowProcess.wasKilled(PID));
        assertTrue(m.isFinishing());
    }

    @Test
    public void feedbackMailAndUpdate() {
        MainActivity m = debugMain();
        tap(m, R.id.id_bt_quetion);
        press(AlertDialog.BUTTON_POSITIVE);
        Intent mail = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@support.example", mail.getDataString());
        // The subject is string bmd plus the version; the body must start with the brand and model
        // lines after their label strings, contain the Android release and end with string qsn.
        assertEquals(m.getString(R.string.bmd) + "1.0.0", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(m.getString(R.string.pbb) + Build.BRAND + "\n" + m.getString(R.string.pdn) + Build.MODEL + "\n"));
        assertTrue(text, text.contains("Android" + Build.VERSION.RELEASE + "\n"));
        assertTrue(text, text.endsWith("\n" + m.getString(R.string.qsn)));

        tap(m, R.id.id_bt_update);
        Intent market = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.telvalix.xiazmvideocut", market.getDataString());

        // From here startActivity fails unless a matching activity is known, so both buttons are
        // expected to show their fallback toast and start nothing.
        shadowOf(app()).checkActivities(true);
        tap(m, R.id.id_bt_quetion);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(m.getString(R.string.pnsp), toast());
        assertNull(shadowOf(m).getNextStartedActivity());
        tap(m, R.id.id_bt_update);
        assertEquals("搜索失败", toast());
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    @Test
    public void privacyAndServicePagesOpenInWebView() throws Exception {
        MainActivity m = debugMain();
        // Ids are stored as strings so that one array row holds the id, the expected title and the
        // asset path.
        String[][] pages = {{"" + R.id.id_private, "《隐私政策》", "/private.html"}, {"" + R.id.id_server, "《服务协议》", "/server.html"}};
        for (String[] p : pages) {
            tap(m, Integer.parseInt(p[0]));
            Intent i = shadowOf(m).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(p[1], i.getStringExtra("title"));
            assertEquals(ADSDK.HOST + p[2], i.getStringExtra("url"));
            WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, i).setup().get();
            TitleBarView bar = w.findViewById(R.id.id_title_bar);
            assertEquals(p[1], ((TextView) bar.getChildAt(1)).getText().toString());
            // The page must load ADSDK.HOST plus the path, the same file must exist in assets with
            // a first byte above 0, and the title bar's back button must finish the activity.
            assertEquals(ADSDK.HOST + p[2], shadowOf((WebView) w.findViewById(R.id.id_webview)).getLastLoadedUrl());
            assertTrue(app().getAssets().open(p[2].substring(1)).read() > 0);
            bar.getChildAt(0).performClick();
            assertTrue(w.isFinishing());
        }
    }

    @Test
    public void toolTileNeedsNetworkThenOpensVideoPicker() {
        MainActivity m = debugMain();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        assertTrue(online.isConnected());
        // With no active network a tile must show 请先打开网络 and open no picker; restoring the network
        // lets the same tile open a dialog whose title contains 视频.
        shadowOf(cm).setActiveNetworkInfo(null);
        Host.tile(m, 1);
        assertEquals("请先打开网络", toast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(cm).setActiveNetworkInfo(online);
        Host.tile(m, 1);
        assertTrue(shadowOf(dialog()).getTitle().toString().contains("视频"));
        // The picker is a dialog, not a new activity.
        assertNull(shadowOf(m).getNextStartedActivity());
    }
}
