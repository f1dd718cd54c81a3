package com.calranor.multipurposeaudiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Starts the app as its launcher does, and drives what Robolectric leaves to the host. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    final Application app = RuntimeEnvironment.getApplication();

    /** Mounts external storage with an empty FileManager.ROOT: its folder outlives each test. */
    @Before
    public void emptyStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(FileManager.ROOT).mkdirs();
        for (File file : new File(FileManager.ROOT).listFiles()) {
            file.delete();
        }
    }

    /** Starts the app as its launcher does. */
    static ActivityController<Navigator> launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Navigator.class.getName(), launch.getComponent().getClassName());
        ActivityController<Navigator> controller = Robolectric.buildActivity(Navigator.class, launch).setup();
        idle(0);
        return controller;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Lets the drawer's slide finish: Robolectric draws no frame by itself, so one is drawn here. */
    static void settle(Activity activity) {
        idle(1000);
        View root = activity.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        idle(0);
    }

    /** Asserts that each button of the row lies within the screen with a width and height, so the user can tap it. */
    static void assertOnScreen(ViewGroup row) {
        DisplayMetrics screen = row.getResources().getDisplayMetrics();
        for (int i = 0; i < row.getChildCount(); i++) {
            View button = row.getChildAt(i);
            int[] at = new int[2];
            button.getLocationOnScreen(at);
            assertTrue(button.getWidth() > 0 && button.getHeight() > 0 && at[0] >= 0 && at[1] >= 0
                    && at[0] + button.getWidth() <= screen.widthPixels && at[1] + button.getHeight() <= screen.heightPixels);
        }
    }

    /** Taps drawer item position as the user does, and lets the section change settle. */
    static void tapDrawerItem(Navigator activity, int position) {
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(drawer.getChildAt(position), position, 0);
        settle(activity);
    }
}
