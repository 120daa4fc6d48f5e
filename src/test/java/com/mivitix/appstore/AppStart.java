/*
 * Runs under StubRunner on a 960 by 540 dp landscape xhdpi screen and plays the app's start-up as
 * a user would see it. The test finds the launcher activity, sets it up, then polls for a number
 * of real seconds, each pass running the main looper and following any explicit activity the
 * current top starts. At the end it prints every visible text of the top window and renders the
 * window into a PNG.
 */
package com.mivitix.appstore;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: launches the manifest's MAIN/LAUNCHER activity as Android would,
 * follows the activities the app itself starts, then prints the top screen's texts and writes
 * target/start-screen.png. The stand-in back end is started by StubRunner.
 */
@RunWith(StubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // Resolving MAIN/LAUNCHER in the app's own package picks the activity declared as entry
        // point, so the test follows whatever the manifest names.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        Activity top = start(launch);
        // Run time in seconds comes from the system property start.seconds, defaulting to 5, for
        // example -Dstart.seconds=10; real time is used so work on background threads can finish.
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 5) * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Only intents with an explicit component are followed; implicit ones, which would
            // need another app, are ignored, and the current top stays.
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                top = start(next);
            }
            Thread.sleep(50);
        }
        // One more pass runs anything posted after the last loop iteration before the screen is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = top.getWindow().getDecorView();
        System.out.println("== " + top.getClass().getSimpleName());
        printTexts(root);
        // The decor view already has its size from setup; createBitmap throws if width or height
        // were 0.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        // Resolved against the working directory of the test run.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        // The component's class must be on the test classpath; setup drives the activity through
        // create, start, resume and becoming visible.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Depth-first, skipping any view that is not VISIBLE along with all its children; Buttons and
     * EditTexts also print, being TextViews.
     */
    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) printTexts(((ViewGroup) v).getChildAt(i));
        }
    }
}
