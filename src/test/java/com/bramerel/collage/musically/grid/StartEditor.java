/*
 * Starts EditorActivity under Robolectric as a single JUnit test so its first screen can be looked
 * at. The photo path comes from a system property, the activity is set up, and the main looper is
 * drained so loading finishes. The decor view is then drawn into a bitmap at its laid-out size and
 * written as a PNG.
 */
package com.bramerel.collage.musically.grid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Launcher, not a test: starts EditorActivity in Robolectric on the file named by -Dphoto and
 * saves what its window shows to target/screen.png. Run: mvn -B test -Dtest=StartEditor -Dphoto=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class StartEditor {
    @Test
    public void start() throws Exception {
        // AsyncTasks run inline on the calling thread, so background loads finish before setup
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Uri photo = Uri.fromFile(new File(System.getProperty("photo", "photo.png")));
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class,
                new Intent(Intent.ACTION_VIEW, photo)).setup().get();
        // Runs main-thread work the loads posted, so the view is complete and sized before it is
        // measured and drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowPausedAsyncTask.overrideExecutor(null);
    }
}
