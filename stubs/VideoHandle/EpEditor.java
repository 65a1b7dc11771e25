// Stand-in for the EpMedia API (VideoHandle.EpEditor): runs Debian's ffmpeg, synchronously.
package VideoHandle;

import android.content.Context;

import Jni.FFmpegCmd;

import java.util.List;

public class EpEditor {

    public enum Format { MP3 }

    /**
     * Keeps only the output path; the library's OutputOption also sets output width, height, frame
     * rate and bit rate.
     */
    public static class OutputOption {
        final String outPath;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }
    }

    /** Burns every EpDraw, scaled to its size, at its x,y over the video; keeps the sound. */
    public static void exec(EpVideo video, OutputOption out, OnEditorListener l) {
        CmdList c = new CmdList().append("ffmpeg").append("-y").append("-i").append(video.path);
        StringBuilder f = new StringBuilder("[0:v]null[v0]");
        int i = 0;
        for (EpDraw d : video.draws) {
            c.append("-i").append(d.picPath);
            f.append(";[").append(++i).append(":v]scale=").append((int) d.width).append(':').append((int) d.height)
                    .append("[p").append(i).append("];[v").append(i - 1).append("][p").append(i)
                    .append("]overlay=").append(d.x).append(':').append(d.y).append("[v").append(i).append(']');
        }
        c.append("-filter_complex").append(f.toString()).append("-map").append("[v" + i + "]").append("-map").append("0:a?");
        run(c, out, 0, l);
    }

    /** Joins the videos in order (same size, each with sound). */
    public static void merge(List<EpVideo> videos, OutputOption out, OnEditorListener l) {
        CmdList c = new CmdList().append("ffmpeg").append("-y");
        StringBuilder f = new StringBuilder();
        for (int i = 0; i < videos.size(); i++) {
            c.append("-i").append(videos.get(i).path);
            f.append('[').append(i).append(":v][").append(i).append(":a]");
        }
        f.append("concat=n=").append(videos.size()).append(":v=1:a=1[v][a]");
        c.append("-filter_complex").append(f.toString()).append("-map").append("[v]").append("-map").append("[a]");
        run(c, out, -1, l);
    }

    /**
     * Ignores the context and re-encodes through merge; the library writes a list file and copies
     * streams through ffmpeg's concat demuxer.
     */
    public static void mergeByLc(Context context, List<EpVideo> videos, OutputOption out, OnEditorListener l) {
        merge(videos, out, l);
    }

    private static void run(CmdList c, OutputOption out, long durationMs, OnEditorListener l) {
        c.append("-c:v").append("libx264").append("-preset").append("ultrafast").append("-pix_fmt").append("yuv420p")
                .append("-c:a").append("aac").append(out.outPath);
        FFmpegCmd.exec(c.toArray(new String[0]), durationMs, l);
    }
}
