/*
 * Formats the current moment as a 14-digit string running from year to second, for use in file
 * names.
 */
package com.telvalix.xiazmvideocut.Util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    // 当前时间，如 20240101120000，可用于文件名
    public static String getCurrentTime() {
        // A new SimpleDateFormat is made per call, so no instance is shared across threads. The
        // default time zone applies, and calls within the same second return equal strings.
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }
}
