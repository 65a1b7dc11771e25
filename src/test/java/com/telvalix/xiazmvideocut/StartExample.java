package com.telvalix.xiazmvideocut;

import android.content.pm.ApplicationInfo;
import android.widget.GridView;
import android.widget.TextView;

import com.telvalix.xiazmvideocut.AD.MyApp;
import com.telvalix.xiazmvideocut.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start, not a test (its name keeps it out of `mvn test`): opens MainActivity in Robolectric, as a debug build
 * does, and prints what its screen shows. Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        MyApp.getContext().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println(((TextView) main.findViewById(R.id.id_version)).getText());
        GridView grid = main.findViewById(R.id.id_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            android.view.View tile = grid.getAdapter().getView(i, null, grid);
            System.out.println("[" + ((TextView) tile.findViewById(R.id.id_name)).getText() + "] "
                    + ((TextView) tile.findViewById(R.id.id_detail)).getText());
        }
    }
}
