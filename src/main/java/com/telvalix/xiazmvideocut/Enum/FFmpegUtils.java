/*
 * Static helpers that build ffmpeg argument lists for two sound jobs, pulling out the audio track
 * and mixing music into a video. Each helper hands its list, with the caller's listener, to
 * VideEditSDK's single instance.
 */
package com.telvalix.xiazmvideocut.Enum;

import VideoHandle.CmdList;
import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

/**
 * Builds ffmpeg commands for sound jobs and runs them through VideEditSDK.exec (FFmpegCmd.exec).
 */
public class FFmpegUtils {

    /**
     * 提取视频的声音，写成 MP3
     */
    public static void demuxer(String in, String out, EpEditor.Format format, OnEditorListener onEditorListener) {
        CmdList cmdList = new CmdList();
        // -y overwrites out if it already exists; -vn drops the picture, so only audio is encoded,
        // with the LAME MP3 encoder.
        cmdList.append("-y").append("-i").append(in);
        cmdList.append("-vn").append("-acodec").append("libmp3lame");
        cmdList.append(out);
        VideEditSDK.getInstance().exec(cmdList, onEditorListener);
    }

    /**
     * 视频原声(videoVolume)与音乐(audioVolume)混音，画面直接复制；时长以视频为准
     */
    public static void music(String video, String audio, String out, float videoVolume, float audioVolume, OnEditorListener onEditorListener) {
        CmdList cmdList = new CmdList();
        cmdList.append("-y").append("-i").append(video).append("-i").append(audio);
        cmdList.append("-filter_complex");
        // Each input's audio gets its own gain before amix. normalize=0 keeps those gains instead
        // of dividing them by the input count. Example: gains 1.0 and 0.5 give
        // "[0:a]volume=1.0[a0];[1:a]volume=0.5[a1];...". Both inputs need an audio stream for
        // [0:a] and [1:a] to match.
        cmdList.append("[0:a]volume=" + videoVolume + "[a0];[1:a]volume=" + audioVolume
                + "[a1];[a0][a1]amix=inputs=2:duration=first:normalize=0[a]");
        cmdList.append("-map").append("0:v").append("-map").append("[a]");
        cmdList.append("-c:v").append("copy").append("-c:a").append("aac");
        cmdList.append(out);
        VideEditSDK.getInstance().exec(cmdList, onEditorListener);
    }
}
