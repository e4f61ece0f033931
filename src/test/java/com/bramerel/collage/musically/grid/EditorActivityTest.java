/*
 * Robolectric tests of loading: a saved photo, half red and half blue, must come back at its size
 * and with its colours, and a missing file must show the load-error toast and leave the buttons
 * inert.
 */
package com.bramerel.collage.musically.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import dev.photo.collage.frame.R;

public class EditorActivityTest extends EditorTestBase {

    /** The start loads the launch intent's file into the photo view. */
    @Test
    public void showsThePhotoOfTheIntent() throws Exception {
        start(halves(40, 20, Color.RED, Color.BLUE));
        Bitmap photo = photo();
        assertEquals(40, photo.getWidth());
        assertEquals(20, photo.getHeight());
        // x 5 and x 35 lie well inside each half; near allows small colour differences.
        assertTrue(near(Color.RED, photo.getPixel(5, 10)));
        assertTrue(near(Color.BLUE, photo.getPixel(35, 10)));
    }

    /** A missing file shows the loader's toast, and the buttons open nothing without a photo. */
    @Test
    public void missingFileShowsToastAndOpensNothing() {
        launch(Uri.fromFile(new File(folder.getRoot(), "none.png")));
        assertEquals(activity.getString(R.string.exception_load_bitmap), ShadowToast.getTextOfLatestToast());
        tap(R.id.editor_text);
        // An empty container shows that the text button opened nothing.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.editor_container));
    }
}
