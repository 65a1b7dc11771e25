// Stand-in for the EpMedia API (Jni.FFmpegCmd): runs Debian's ffmpeg program through ProcessBuilder.
package Jni;

import VideoHandle.OnEditorListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FFmpegCmd {

    private static final Pattern TIME = Pattern.compile("(Duration: |time=)(\\d+):(\\d\\d):([\\d.]+)|Output #");
    private static volatile Process running;

    /**
     * argv[0] is "ffmpeg". Blocks until ffmpeg ends. durationMs 0: the first input's Duration;
     * below 0: the sum of all inputs' Durations.
     */
    public static void exec(String[] argv, long durationMs, OnEditorListener l) {
        List<String> cmd = new ArrayList<>(Arrays.asList(argv));
        cmd.add(1, "-nostdin");
        double total = durationMs > 0 ? durationMs / 1000.0 : 0;
        boolean inputs = durationMs <= 0;
        int code;
        Process p = null;
        try {
            p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            running = p;
            p.getOutputStream().close();
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = r.readLine()) != null) {
                Matcher m = TIME.matcher(line);
                while (m.find()) {
                    if (m.group(1) == null) {
                        inputs = false; // the Durations that follow are not inputs
                        continue;
                    }
                    double s = Integer.parseInt(m.group(2)) * 3600 + Integer.parseInt(m.group(3)) * 60
                            + Double.parseDouble(m.group(4));
                    if (m.group(1).startsWith("D")) {
                        if (inputs && (durationMs < 0 || total == 0)) total += s;
                    } else if (total > 0) {
                        l.onProgress((float) Math.min(1, s / total));
                    }
                }
            }
            code = p.waitFor();
        } catch (Exception e) {
            code = -1;
            if (p != null) p.destroy();
        } finally {
            running = null;
        }
        if (code == 0) l.onSuccess();
        else l.onFailure();
    }

    /** Stops the running ffmpeg, whose exec then reports onFailure. */
    public static void exit() {
        Process p = running;
        if (p != null) p.destroy();
    }
}
