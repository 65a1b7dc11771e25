package com.telvalix.xiazmvideocut;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.telvalix.xiazmvideocut.Activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.function.BooleanSupplier;

/** The host's part in tests: clips made by ffmpeg, what the device would read of them, a user's picks. */
public class Host {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A debug build whose user granted the storage permissions. */
    static void debugBuild() {
        app().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static String sh(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes()).trim();
        if (p.waitFor() != 0) throw new AssertionError(out);
        return out;
    }

    static String probe(File f, String entries) throws Exception {
        return sh("ffprobe", "-v", "error", "-show_entries", entries, "-of", "default=nw=1:nk=1", f.getAbsolutePath());
    }

    static double seconds(File f) throws Exception {
        return Double.parseDouble(probe(f, "format=duration"));
    }

    /** A 320x240 clip with sound in the device's storage; the device reads its real size, length and a frame a second. */
    static File clip(String name, int seconds, String source) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        f.getParentFile().mkdirs();
        sh("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", source + (source.contains("=") ? ":" : "=") + "s=320x240:r=10:d=" + seconds,
                "-f", "lavfi", "-i", "sine=f=440:d=" + seconds, "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-g", "10",
                "-c:a", "aac", "-shortest", f.getAbsolutePath());
        DataSource ds = DataSource.toDataSource(app(), FileProvider.getUriForFile(app(), app().getPackageName() + ".fileprovider", f));
        int ms = (int) (seconds(f) * 1000);
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        File frames = new File(f.getParentFile(), ".frames-" + name);
        frames.mkdirs();
        sh("ffmpeg", "-v", "error", "-y", "-i", f.getAbsolutePath(), "-vf", "fps=1", "-start_number", "0", frames + "/%d.png");
        for (int i = 0; i < seconds; i++) {
            ShadowMediaMetadataRetriever.addFrame(ds, i * 1000000L, BitmapFactory.decodeFile(frames + "/" + i + ".png"));
        }
        ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(ms, 0));
        return f;
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the tool tile at index, as a user does. */
    static void tile(MainActivity main, int index) {
        GridView grid = main.findViewById(R.id.id_gridview);
        grid.getAdapter().getView(index, null, grid).performClick();
        idle();
    }

    /** In the picker on screen, ticks the items with these labels in this order and confirms. */
    static void pick(String... labels) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        for (String label : labels) shadowOf(d).clickOnItem(indexOf(d, label));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Chooses the folder whose label ends with name in the folder picker on screen. */
    static void folder(String name) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(d).clickOnItem(indexOf(d, name));
        idle();
    }

    private static int indexOf(AlertDialog d, String label) {
        ListAdapter items = d.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i).toString().endsWith(label)) return i;
        }
        throw new AssertionError("no item " + label);
    }

    /** Lets the main looper and background work run until done holds (a minute at most). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }
}
