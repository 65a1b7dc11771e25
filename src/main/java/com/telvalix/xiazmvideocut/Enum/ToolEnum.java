/*
 * Lists the editing tools, each with a drawable, a display title and a one-line description;
 * values() returns them in declaration order.
 */
package com.telvalix.xiazmvideocut.Enum;

import com.telvalix.xiazmvideocut.R;

public enum ToolEnum {

    GetMp3(R.drawable.tool_mp3, "视频提取音频", "把视频中的声音保存为MP3"),
    VideoCut(R.drawable.tool_cut, "视频剪切", "截取视频中的一段"),
    GetPng(R.drawable.tool_png, "视频截图", "每秒截取一张图片"),
    VideoDao(R.drawable.tool_dao, "视频倒放", "让视频从结尾倒着播放"),
    Water(R.drawable.tool_water, "视频加水印", "给视频添加气泡或图片"),
    Merge(R.drawable.tool_merge, "视频合并", "把多个视频拼成一个");

    private final int img;
    /**
     * getName returns this display title, while Enum.name() still returns the constant's
     * identifier, such as GetMp3.
     */
    private final String name;
    private final String detail;

    ToolEnum(int img, String name, String detail) {
        this.img = img;
        this.name = name;
        this.detail = detail;
    }

    public int getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }
}
