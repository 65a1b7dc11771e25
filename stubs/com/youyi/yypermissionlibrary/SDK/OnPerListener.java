// Stands in for the youyi permission SDK's answer callback.
package com.youyi.yypermissionlibrary.SDK;

public interface OnPerListener {
    void result(boolean isOK, String msg);
}
