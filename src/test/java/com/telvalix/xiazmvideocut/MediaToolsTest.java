/*
 * Robolectric tests that run each media tool from MainActivity's grid through to a file on
 * external storage. Each test taps a tile and picks clips, then builds the tool screen from the
 * intent MainActivity started. It then starts the job, chooses the folder "my out" and checks the
 * output with ffmpeg. The end of a job is marked by the progress dialog closing and the latest
 * toast. Frames are compared as 16x12 RGB thumbnails by mean byte difference, so an output can be
 * matched against a filtered frame of its source.
 */
package com.telvalix.xiazmvideocut;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvalix.xiazmvideocut.Activity.MainActivity;
import com.telvalix.xiazmvideocut.Activity.VideoPlayingActivity;
import com.telvalix.xiazmvideocut.Enum.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import xyz.doikki.videoplayer.player.VideoView;

@RunWith(RobolectricTestRunner.class)
public class MediaToolsTest {
    /**
     * Output folder chosen in every job; setUp recreates it, and played checks output names
     * against it.
     */
    File out;

    @Before
    public void setUp() {
        Host.debugBuild();
        // A folder with a two-word name: each path reaches ffmpeg whole.
        out = new File(Environment.getExternalStorageDirectory(), "my out");
        // It must exist before a job starts, as the folder dialog lists only folders already on
        // storage.
        out.mkdirs();
    }

    /** Tile, pick, then the tool's screen with the first clip's videoPath. */
    static <T extends Activity> T open(int tile, Class<T> cls, String... clips) {
        MainActivity main = Host.main();
        // Tiles used here: 0 opens ToolVideoGetMp3Activity, 1 the cut screen, 2 the frame grid, 3
        // reverse; 5 merges with no tool screen.
        Host.tile(main, tile);
        Host.pick(clips);
        // Pops the intent MainActivity started after the pick; if nothing was started it is null
        // and the next line fails the test.
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // Only the first clip reaches the tool screen, through videoPath.
        assertTrue(i.getStringExtra("videoPath").endsWith("/" + clips[0]));
        // setup() runs create, start and resume with that same intent, so the screen reads the
        // path just checked.
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /**
     * Runs pending main-thread work first so a start the activity posted has taken effect, then
     * asks the player view.
     */
    static boolean playing(Activity a) {
        Host.idle();
        return ((VideoView) a.findViewById(R.id.video_player)).isPlaying();
    }

    /** a (waited for) plays the file name<time>.mp4 it wrote in out, known to the media store. */
    File played(Activity a, String name) throws Exception {
        // A one-slot array lets the lambda keep the found intent between polls, as a captured
        // local must stay effectively final.
        Intent[] i = new Intent[1];
        // Once an intent is found the first test short-circuits, so later polls don't pop, and
        // lose, another started activity.
        Host.waitFor(() -> i[0] != null || (i[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(VideoPlayingActivity.class.getName(), i[0].getComponent().getClassName());
        String p = i[0].getStringExtra("videoPath");
        // The output must have been handed to the media scanner under the same path that is
        // played.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(p));
        // The player screen is built from that same intent and must be playing once the looper
        // idles.
        assertTrue(playing(Robolectric.buildActivity(VideoPlayingActivity.class, i[0]).setup().get()));
        // Removing the folder and name prefix must leave only digits and .mp4, e.g. ".../my
        // out/视频倒放123.mp4" leaves "123.mp4".
        assertTrue(p.replace(out + "/" + name, "").matches("\\d+\\.mp4"));
        return new File(p);
    }

    /** First frame of f after filters vf, 16x12 RGB. */
    static byte[] frame(File f, String vf) throws Exception {
        // vf must be empty or end with a comma, e.g. "trim=1," gives "trim=1,scale=16:12"; one
        // frame of 16*12*3 = 576 bytes is read from stdout ("-"), or an empty array if ffmpeg
        // writes nothing.
        return new ProcessBuilder("ffmpeg", "-v", "error", "-i", f.getPath(), "-vf", vf + "scale=16:12",
                "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start().getInputStream().readAllBytes();
    }

    /**
     * Mean absolute difference per byte, 0 to 255, over a's length; b must be at least as long and
     * a must not be empty. Two frames that differ by 4 in every channel give 4.
     */
    static int diff(byte[] a, byte[] b) {
        int d = 0;
        for (int i = 0; i < a.length; i++) d += Math.abs((a[i] & 255) - (b[i] & 255));
        return d / a.length;
    }

    /** Start -> folder; returns the progress dialog. */
    static Dialog start(Activity a) {
        // The folder dialog can only be answered after the looper runs, so idle comes before the
        // folder is chosen.
        a.findViewById(R.id.bt_start).performClick();
        Host.idle();
        Host.folder("my out");
        return ShadowDialog.getLatestDialog();
    }

    static void done(Dialog d, String toast) throws Exception {
        // Both must hold; a toast with the same text left from an earlier job would pass the toast
        // half alone.
        Host.waitFor(() -> !d.isShowing() && toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void getMp3WritesTheSoundAsVideoNameMp3() throws Exception {
        // Three-second clip; the mp3 must match its length within 0.2 s.
        File clip = Host.clip("clip.mp4", 3, "testsrc");
        ToolVideoGetMp3Activity a = open(0, ToolVideoGetMp3Activity.class, "clip.mp4");
        assertTrue(playing(a));
        Dialog d = start(a);
        assertTrue(d.isShowing());
        // Read right after the folder is chosen, while the dialog still shows the running
        // percentage.
        assertTrue(((TextView) d.findViewById(R.id.id_progress_text)).getText().toString().matches("音频文件提取中 \\d+%"));
        done(d, "提取成功！");
        // The sound file keeps the whole source name, extension included, with .mp3 added.
        File mp3 = new File(out, "clip.mp4.mp3");
        assertEquals("audio", Host.probe(mp3, "stream=codec_type"));
        assertEquals(Host.seconds(clip), Host.seconds(mp3), 0.2);
    }

    @Test
    public void getMp3FailuresCloseTheDialog() throws Exception {
        // tmp starts with a dot, so the chooser's scan skips it.
        File clip = Host.clip("mute.mp4", 2, "testsrc"), tmp = new File(out, ".m.mp4");
        // -an drops the sound and -c copy keeps the video as is, leaving a clip with nothing to
        // extract.
        Host.sh("ffmpeg", "-v", "error", "-i", clip.getPath(), "-an", "-c", "copy", tmp.getPath());
        // The sound-less copy takes the name mute.mp4, which the chooser lists.
        assertTrue(tmp.renameTo(clip));
        done(start(open(0, ToolVideoGetMp3Activity.class, "mute.mp4")), "提取失败！");
        // <name>.mp3 can't be created: 256 bytes is over the file system's limit for a name
        ShadowToast.reset();
        // 248 + 4 = 252 characters still fits as the clip's own name; only the added .mp3 crosses
        // the limit.
        String name = "m".repeat(248) + ".mp4";
        assertTrue(clip.renameTo(new File(clip.getParent(), name)));
        done(start(open(0, ToolVideoGetMp3Activity.class, name)), "提取失败！");
    }

    @Test
    public void videoCutSavesTheChosenSpanAndPlaysIt() throws Exception {
        File clip = Host.clip("clip.mp4", 4, "testsrc");
        ToolVideoCutActivity a = open(1, ToolVideoCutActivity.class, "clip.mp4");
        ((SeekBar) a.findViewById(R.id.sb_start)).setProgress(1000);
        ((SeekBar) a.findViewById(R.id.sb_end)).setProgress(3000);
        ((ViewGroup) a.findViewById(R.id.id_title_bar)).getChildAt(2).performClick();
        // The third title bar child starts the cut; the folder dialog needs the looper run before
        // it is answered.
        Host.idle();
        Host.folder("my out");
        File f = played(a, "视频剪切");
        // 2 s = 3000 − 1000, the span set on the two seek bars.
        assertEquals(2, Host.seconds(f), 0.15);
        byte[] first = frame(f, "");
        // The first output frame must match the source 1 s in (trim=1 drops the first second) and
        // differ from the source's first frame, which testsrc's moving picture keeps distinct.
        assertTrue(diff(first, frame(clip, "trim=1,")) < 3 && diff(first, frame(clip, "")) > 10);
    }

    @Test
    public void getPngShowsAFrameASecondAndSavesATappedOne() throws Exception {
        // A 3 s clip must give one grid item per whole second, labelled 1s, 2s, 3s.
        Host.clip("clip.mp4", 3, "testsrc");
        ToolVideoGetPngActivity a = open(2, ToolVideoGetPngActivity.class, "clip.mp4");
        GridView g = a.findViewById(R.id.id_gridview);
        Host.waitFor(() -> g.getAdapter() != null);
        // The loading dialog is closed by the time the adapter is set.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, g.getAdapter().getCount());
        for (int i = 0; i < 3; i++)
            assertEquals(i + 1 + "s", ((TextView) g.getAdapter().getView(i, null, g).findViewById(R.id.id_text)).getText().toString());
        // Tapping the 2s item saves one PNG in the app's private files folder.
        g.getAdapter().getView(1, null, g).performClick();
        Host.idle();
        File[] saved = a.getFilesDir().listFiles((dir, n) -> n.endsWith(".png"));
        assertEquals(1, saved.length);
        // 320 is the width of ffmpeg's testsrc picture, so the frame is saved at the video's own
        // size.
        assertEquals(320, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
        // The tapped frame is then shown in a dialog whose content view holds an ImageView with a
        // drawable.
        Dialog big = ShadowDialog.getLatestDialog();
        assertTrue(big.isShowing());
        assertNotNull(((ImageView) ((ViewGroup) big.findViewById(android.R.id.content)).getChildAt(0)).getDrawable());
    }

    @Test
    public void videoDaoReversesAndPlays() throws Exception {
        File clip = Host.clip("clip.mp4", 2, "testsrc");
        ToolVideoDaoActivity a = open(3, ToolVideoDaoActivity.class, "clip.mp4");
        start(a);
        File f = played(a, "视频倒放");
        assertEquals(Host.seconds(clip), Host.seconds(f), 0.15);
        byte[] first = frame(f, "");
        // The reversed video must start with the source's last frame, which the reverse filter
        // puts first.
        assertTrue(diff(first, frame(clip, "reverse,")) < 3 && diff(first, frame(clip, "")) > 10);
    }

    @Test
    public void mergeJoinsInPickedOrderAndPlays() throws Exception {
        // Solid red and solid blue clips make the join order readable from a single pixel.
        Host.clip("a.mp4", 2, "color=c=red");
        Host.clip("b.mp4", 2, "color=c=blue");
        MainActivity main = Host.main();
        Host.tile(main, 5);
        // Picked as b then a, so the output must run blue then red.
        Host.pick("b.mp4", "a.mp4");
        // Merge has no tool screen: the folder dialog follows the pick on MainActivity itself.
        Host.folder("my out");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        File f = played(main, "视频合并");
        assertEquals("视频合并成功！", ShadowToast.getTextOfLatestToast());
        // 4 s = two 2 s clips.
        assertEquals(4, Host.seconds(f), 0.15);
        byte[] first = frame(f, ""), last = frame(f, "reverse,");
        // rgb24 puts red at byte 0 and blue at byte 2 of the first pixel: blue comes first, from
        // b.
        assertTrue((first[2] & 255) > 200 && (first[0] & 255) < 50);
        // The reversed output's first frame is the merge's last one: red, from a.
        assertTrue((last[0] & 255) > 200 && (last[2] & 255) < 50);
    }
}
