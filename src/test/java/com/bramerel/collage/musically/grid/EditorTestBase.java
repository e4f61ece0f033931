/*
 * A test base that writes a bitmap to a PNG in a temporary folder and launches EditorActivity on
 * its file URI. It then drains the main looper so the load has finished before the test reads the
 * photo. AsyncTask work runs inline on the calling thread during each test, and the default
 * executor is restored afterwards. tap and drag also idle the looper, so each step's results have
 * been delivered before the next check.
 */
package com.bramerel.collage.musically.grid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the editor on a photo file, as the launcher does, and taps, drags and reads it back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EditorTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected EditorActivity activity;

    @Before
    public void runTasksInline() {
        // Runs each background task on the calling thread, which makes loads synchronous.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void resetTasks() {
        // Restores the default executor so the override doesn't leak into other tests.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    /** A photo whose left half is left and right half is right. */
    protected static Bitmap halves(int width, int height, int left, int right) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Fills the bitmap with left, then repaints from x = width/2, so with an odd width the
        // right half gets the extra column. E.g. width 40: x 0..19 are left and x 20..39 are
        // right.
        bitmap.eraseColor(left);
        for (int y = 0; y < height; y++) {
            for (int x = width / 2; x < width; x++) {
                bitmap.setPixel(x, y, right);
            }
        }
        return bitmap;
    }

    protected EditorActivity start(Bitmap photo) throws Exception {
        File file = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, and the quality value is ignored for it.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return launch(Uri.fromFile(file));
    }

    protected EditorActivity launch(Uri uri) {
        // setup() drives the activity through create, start and resume, so onCreate's load has
        // begun before idle().
        activity = Robolectric.buildActivity(EditorActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected Bitmap photo() {
        return activity.photo();
    }

    /** A finger down at (x1, y1), moved to (x2, y2) and lifted there, in the view's coordinates. */
    protected static void drag(View view, float x1, float y1, float x2, float y2) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        float[][] points = {{x1, y1}, {x2, y2}, {x2, y2}};
        for (int i = 0; i < 3; i++) {
            // The shared downTime 0 and event times 0, 1 and 2 make the three events one gesture.
            MotionEvent event = MotionEvent.obtain(0, i, actions[i], points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /**
     * Each of red, green and blue must differ by less than 8; alpha is ignored.
     */
    protected static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 8
                && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8;
    }
}
