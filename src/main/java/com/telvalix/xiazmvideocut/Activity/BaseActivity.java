/*
 * Common FragmentActivity base for the app's screens; it adds no behavior of its own.
 */
package com.telvalix.xiazmvideocut.Activity;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
