/*
 * Robolectric tests of the watermark tool. setUp opens it from MainActivity tile 4 on a 4 s
 * testsrc clip and waits for its thumbnail strip; each test then drives the preview with synthetic
 * touches and looper time. waterJob drags a sticker and saves. It then compares the output's first
 * frame with the source pixel by pixel, inside and outside the sticker's rectangle mapped to video
 * pixels. editorRules covers a save with no sticker, the sticker's show span during playback,
 * pause, deletion, and the refusal when under 2 s remain.
 */
package com.telvalix.xiazmvideocut;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.telvalix.xiazmvideocut.Activity.MainActivity;
import com.telvalix.xiazmvideocut.Activity.VideoPlayingActivity;
import com.telvalix.xiazmvideocut.Enum.ToolVideoAddWaterActivity;
import com.telvalix.xiazmvideocut.View.BubbleTextView;
import com.youyi.yyviewsdklibrary.View.TitleBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import xyz.doikki.videoplayer.player.VideoView;

/** The Water job (MainActivity tile 4) and the rules of its editor. */
@RunWith(RobolectricTestRunner.class)
public class WaterTest {
    /**
     * Source clip, kept so its first frame can be compared with the output's.
     */
    File src;
    ToolVideoAddWaterActivity a;
    /**
     * Preview container: child 0 is there from the start, and each added sticker is appended after
     * it.
     */
    ViewGroup root;

    @Before
    public void setUp() throws Exception {
        Host.debugBuild();
        src = Host.clip("w.mp4", 4, "testsrc");
        MainActivity main = Host.main();
        Host.tile(main, 4);
        Host.pick("w.mp4");
        Intent it = shadowOf(main).getNextStartedActivity();
        a = Robolectric.buildActivity(ToolVideoAddWaterActivity.class, it).setup().get();
        ViewGroup thumbs = a.findViewById(R.id.ll_thumbs);
        // The strip fills in later, so it is polled; idle(300) then runs whatever falls due in the
        // next 300 ms.
        Host.waitFor(() -> thumbs.getChildCount() > 0);
        idle(300);
        root = a.findViewById(R.id.rl_content_root);
    }

    /**
     * Moves the paused main looper's clock forward by ms, running the tasks that fall due, so
     * timed playback steps happen without real waiting.
     */
    static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }

    /**
     * to holds x,y pairs for the moves and must have even length; the up lands on the last pair,
     * or back on x,y when there are none.
     */
    static void touch(View v, float x, float y, float... to) {
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, x, y));
        for (int i = 0; i < to.length; i += 2) v.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, to[i], to[i + 1]));
        int n = to.length;
        v.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, n > 0 ? to[n - 2] : x, n > 0 ? to[n - 1] : y));
        Host.idle();
    }

    static MotionEvent ev(int action, float x, float y) {
        // Down time 0 and meta state 0; x and y are in v's own coordinates, as dispatchTouchEvent
        // receives them.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /** Taps bubble i in the horizontal list; returns the overlay on top of the preview. */
    View bubble(int i) {
        ViewGroup list = a.findViewById(R.id.id_hor_listview);
        // Taps 5 px inside child i's left edge at y 10, so that child must be laid out and on
        // screen.
        touch(list, list.getChildAt(i).getLeft() + 5, 10);
        // A new sticker is appended last, so the last child is the one just added.
        return root.getChildAt(root.getChildCount() - 1);
    }

    static byte[] frame0(File f) throws Exception {
        // The raw frame goes to a sibling file named f's name + ".rgb"; -y overwrites one left
        // from an earlier call.
        File raw = new File(f.getParent(), f.getName() + ".rgb");
        Host.sh("ffmpeg", "-v", "error", "-y", "-i", f.getPath(), "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", raw.getPath());
        return Files.readAllBytes(raw.toPath());
    }

    @Test
    public void waterJob() throws Exception {
        // A 4 s clip gives two thumbnails here.
        assertEquals(2, ((ViewGroup) a.findViewById(R.id.ll_thumbs)).getChildCount());
        assertEquals(1, root.getChildCount());
        BubbleTextView b = (BubbleTextView) bubble(1);
        assertEquals(2, root.getChildCount());
        // Sticker position before the drag, in the preview's coordinates.
        float x0 = b.getX(), y0 = b.getY();
        // The drag starts inside the sticker and makes two moves of (100, 50), so the sticker must
        // follow the whole (200, 100) offset.
        touch(root, x0 + 50, y0 + 30, x0 + 150, y0 + 80, x0 + 250, y0 + 130);
        assertEquals(x0 + 200, b.getX(), 0.01);
        assertEquals(y0 + 100, b.getY(), 0.01);
        // The folder must exist before the save, since the folder dialog lists only existing
        // folders.
        File dir = new File(Environment.getExternalStorageDirectory(), "out");
        dir.mkdirs();
        ((TitleBarView) a.findViewById(R.id.id_title_bar)).getChildAt(2).performClick();
        Host.idle();
        Host.folder("out");
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayingActivity.class.getName(), next.getComponent().getClassName());
        File out = new File(next.getStringExtra("videoPath"));
        assertEquals(dir, out.getParentFile());
        assertTrue(out.getName(), out.getName().matches("视频加水印.*\\.mp4") && out.length() > 0);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(out.getPath()));
        // The editor finishes once it has started the player.
        assertTrue(a.isFinishing());
        byte[] s = frame0(src), o = frame0(out);
        // The output keeps the source's 320x240 size, 3 bytes a pixel.
        assertEquals(320 * 240 * 3, o.length);
        int in = 0, inDiff = 0, outBig = 0;
        long outSum = 0, outN = 0;
        // The 320x240 picture fills the 1120x630 preview box's height, centred: scale 630 / 240, 140 px in.
        assertEquals(1120, root.getWidth());
        assertEquals(630, root.getHeight());
        // sc = 2.625; 320 * 2.625 = 840 px wide, so (1120 − 840) / 2 = 140 px of margin on the
        // left.
        float sc = 630f / 240;
        // Sticker rectangle in video pixels, e.g. a sticker at x 402.5 maps to (402.5 − 140) /
        // 2.625 = 100; casts truncate, so edges can be a pixel off.
        int x = (int) ((b.getX() - 140) / sc), y = (int) (b.getY() / sc), w = (int) (b.getViewWidth() / sc), h = (int) (b.getViewHeight() / sc);
        for (int py = 0; py < 240; py++)
            for (int px = 0; px < 320; px++) {
                // d is the largest of the three channel differences at this pixel.
                int k = (py * 320 + px) * 3, d = 0;
                for (int c = 0; c < 3; c++) d = Math.max(d, Math.abs((s[k + c] & 255) - (o[k + c] & 255)));
                if (px >= x && px < x + w && py >= y && py < y + h) {
                    in++;
                    if (d > 40) inDiff++;
                } else if (px < x - 8 || px >= x + w + 8 || py < y - 8 || py >= y + h + 8) {
                    outN++;
                    outSum += d;
                    if (d > 40) outBig++;
                }
            }
        // Over 90% of the pixels under the sticker must change by more than 40.
        assertTrue(inDiff + "/" + in, inDiff > in * 9 / 10);
        // Elsewhere the mean largest-channel change must stay under 2, which leaves room only for
        // re-encoding noise.
        assertTrue(outSum + "/" + outN, outSum < 2 * outN);
        // Fewer than 1 in 200 outside pixels may change by more than 40.
        assertTrue("" + outBig, outBig < outN / 200);
    }

    @Test
    public void editorRules() {
        View play = a.findViewById(R.id.ll_play_video), cursor = a.findViewById(R.id.v_cursor);
        // saving before any watermark is added fails and ends the progress dialog
        ((TitleBarView) a.findViewById(R.id.id_title_bar)).getChildAt(2).performClick();
        Host.idle();
        // 内部存储 is the label the folder dialog gives the storage root.
        Host.folder("内部存储");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("转换失败！", ShadowToast.getTextOfLatestToast());
        BubbleTextView b = (BubbleTextView) bubble(0);
        // Show span from 500 to 1000 ms of the video.
        b.setStartTime(500);
        b.setEndTime(1000);
        play.performClick();
        // At time 0 the sticker is outside its span and hidden.
        assertEquals(View.GONE, b.getVisibility());
        idle(750);
        // At 750 ms it is inside the span and shown while the video plays.
        assertEquals(View.VISIBLE, b.getVisibility());
        assertTrue(((VideoView) a.findViewById(R.id.video_preview)).isPlaying());
        idle(500);
        // At 1250 ms it is past 1000 ms and hidden again.
        assertEquals(View.GONE, b.getVisibility());
        float at = cursor.getTranslationX();
        // The cursor over the thumbnails has moved with playback.
        assertTrue(at > 0);
        play.performClick();
        // A second tap pauses: a second of looper time later the cursor has not moved and the
        // video is stopped.
        idle(1000);
        assertEquals(at, cursor.getTranslationX(), 0.01);
        assertFalse(((VideoView) a.findViewById(R.id.video_preview)).isPlaying());
        // 2 s left: a bubble can be added, then deleted with its corner control
        bubble(1);
        // The preview plus two stickers.
        assertEquals(3, root.getChildCount());
        // The tap at b's top-left corner removes the later sticker, not b, which stays at index 1.
        touch(root, b.getX(), b.getY());
        assertEquals(2, root.getChildCount());
        assertSame(b, root.getChildAt(1));
        // under 2 s left
        View strip = a.findViewById(R.id.fl_strip);
        // Tapping at 90% of the strip seeks to about 3.6 s of the 4 s clip, leaving about 0.4 s.
        touch(strip, strip.getWidth() * 0.9f, 5);
        bubble(2);
        // No sticker is added: the count stays at 2 and a toast refuses it.
        assertEquals(2, root.getChildCount());
        assertEquals("当前时间不足以添加贴纸", ShadowToast.getTextOfLatestToast());
    }
}
