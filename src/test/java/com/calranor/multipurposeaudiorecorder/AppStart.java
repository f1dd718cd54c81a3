/*
 * Asserts nothing; a missing view or launcher entry fails it only through a null or cast error.
 * Its console lines and image are the whole result. Storage is mounted first because the app's
 * file manager needs it. The main looper then runs for one simulated second so that posted startup
 * work finishes before anything is read.
 */
package com.calranor.multipurposeaudiorecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: plays the host's part. It launches the app through its manifest's launcher intent,
 * prints what the screen shows and saves a screenshot to target/start.png. Run with
 * mvn test -Dtest=AppStart (the test command leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Without a mounted state the file manager reports no card. ROOT is created so the app
        // finds its folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(FileManager.ROOT).mkdirs();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class is read from the manifest rather than named, so the run follows
        // whichever activity the manifest declares as launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs tasks queued on the main looper for up to one simulated second, including delayed
        // startup work.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.app_bar_id);
        System.out.println("Section: " + activity.getFragmentManager().findFragmentById(R.id.content_frame).getClass().getSimpleName()
                + ", toolbar title: " + toolbar.getTitle());
        ExpandableListView drawer = (ExpandableListView) activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getExpandableListAdapter().getGroupCount(); i++) {
            System.out.println("Drawer: " + ((NavDrawerItem) drawer.getExpandableListAdapter().getGroup(i)).getTitle());
        }

        View root = activity.getWindow().getDecorView();
        // Sized from the window that setup laid out. NATIVE graphics mode makes draw produce real
        // pixels in the bitmap.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative, so the file lands under the test run's working directory. PNG is
        // lossless, so the quality value of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
