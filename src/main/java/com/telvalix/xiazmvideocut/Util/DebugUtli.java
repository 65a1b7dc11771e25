/*
 * Reports whether the running build is marked debuggable, by testing FLAG_DEBUGGABLE in the
 * application info flags.
 */
package com.telvalix.xiazmvideocut.Util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class DebugUtli {

    // 是否为可调试（debug）版本
    public static boolean isDebugVersion(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
