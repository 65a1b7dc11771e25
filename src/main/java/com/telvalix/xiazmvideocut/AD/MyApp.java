/*
 * Application subclass that keeps a static reference to itself for code that has no Context, and
 * records every live activity so the app can close them all at once. onCreate stores the instance
 * and initializes YYSDK. It then registers lifecycle callbacks that add an activity when it is
 * created and remove it when it is destroyed. exit() finishes each recorded activity and then
 * kills the process.
 */
package com.telvalix.xiazmvideocut.AD;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.youyi.yyviewsdklibrary.YYSDK;

import java.util.ArrayList;
import java.util.List;

public class MyApp extends Application {

    /**
     * Null until onCreate runs, so getContext and getInstance return null if they are called any
     * earlier.
     */
    private static MyApp mInstance;
    // 当前存活的页面，exit() 时逐个关闭
    private final List<Activity> mActivityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        YYSDK.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Only creation and destruction are tracked, so the list holds every activity that
                // has been created and not yet destroyed.
                mActivityList.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivityList.remove(activity);
            }
        });
    }

    public static Context getContext() {
        return mInstance;
    }

    public static MyApp getInstance() {
        return mInstance;
    }

    /**
     * 关闭所有页面并结束进程
     */
    public void exit() {
        // Iterates over a copy, so removals made by onActivityDestroyed cannot change the list
        // during the loop.
        for (Activity activity : new ArrayList<>(mActivityList)) {
            activity.finish();
        }
        // The process is killed right after the finish calls are issued, without waiting for any
        // activity to be destroyed.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
