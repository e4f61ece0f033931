/*
 * Tests the tilt-shift screen through the editor. screen returns the TiltArtFragment in the editor
 * container, or null once it has closed, and draw taps a mode button and renders the TiltView into
 * a bitmap of 80 photo pixels times the view's scale. The tests check the blur applied on OK, the
 * settings handed back when the screen reopens, and that cancel and back hand back none.
 */
package com.bramerel.collage.musically.grid.tilt;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.bramerel.collage.musically.grid.EditorTestBase;
import com.bramerel.collage.musically.grid.tilt.TiltSettings.TiltMode;

import org.junit.Test;

import dev.photo.collage.frame.R;

public class TiltTest extends EditorTestBase {

    TiltArtFragment screen() {
        return (TiltArtFragment) activity.getSupportFragmentManager().findFragmentById(R.id.editor_container);
    }

    Bitmap draw(int modeId) {
        tap(modeId);
        TiltView v = screen().tiltView;
        Bitmap b = Bitmap.createBitmap(Math.round(80 * v.scale), Math.round(80 * v.scale), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /** Tilt, Linear, drag, OK blurs the photo away from the band, brings back linear with the moved centre, and Tilt reopens on it. */
    @Test
    public void linearFocusIsKept() throws Exception {
        start(halves(200, 100, Color.RED, Color.BLUE));
        Bitmap before = photo();
        tap(R.id.editor_tilt);
        tap(R.id.tilt_button_linear);
        TiltView v = screen().tiltView;
        // Drags from the photo centre (100, 50) to (40, 20), both scaled to view pixels; the
        // settings keep photo pixels, so the centre reads 40, 20.
        drag(v, v.scale * 100, v.scale * 50, v.scale * 40, v.scale * 20);
        tap(R.id.tilt_ok);
        assertNull(screen());
        // Row 20 lies in the focus band and is unchanged; row 90 is far from it, and at the red
        // and blue border at column 99 the blur changes its colour.
        assertTrue(near(before.getPixel(99, 20), photo().getPixel(99, 20)));
        assertFalse(near(before.getPixel(99, 90), photo().getPixel(99, 90)));
        tap(R.id.editor_tilt);
        TiltArtFragment f = screen();
        for (TiltSettings s : new TiltSettings[]{f.settings, f.tiltView.settings}) {
            assertEquals(TiltMode.LINEAR, s.mode);
            assertEquals(40, s.centerX, 0.01);
            assertEquals(20, s.centerY, 0.01);
        }
        // The selected mode button has a ColorDrawable background; index 2 is Linear.
        assertTrue(f.buttons[2].getBackground() instanceof ColorDrawable);
        assertFalse(f.buttons[1].getBackground() instanceof ColorDrawable);
    }

    /** Radial shows the blurred copy away from the focus and the photo in it; None shows the photo. */
    @Test
    public void radialBlursAwayFromFocus() throws Exception {
        Bitmap photo = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 80; x++) {
            for (int y = 0; y < 80; y++) {
                // Stripes 4 pixels wide, so that a blur visibly changes them.
                photo.setPixel(x, y, x % 8 < 4 ? Color.WHITE : Color.BLACK);
            }
        }
        start(photo);
        tap(R.id.editor_tilt);
        Bitmap none = draw(R.id.tilt_button_none), radial = draw(R.id.tilt_button_radial);
        int c = none.getWidth() / 2 + 1;
        assertTrue(near(none.getPixel(c, c), radial.getPixel(c, c)));
        assertFalse(near(none.getPixel(1, 1), radial.getPixel(1, 1)));
        assertTrue(near(Color.WHITE, none.getPixel(1, 1)));
    }

    /** Cancel and the back key close the screen and bring back no settings. */
    @Test
    public void cancelAndBackReturnNothing() throws Exception {
        start(halves(200, 100, Color.RED, Color.BLUE));
        Bitmap before = photo();
        for (int i = 0; i < 2; i++) {
            tap(R.id.editor_tilt);
            // A fresh open has no settings, so nothing was carried over from the earlier session.
            assertNull(screen().settings);
            tap(R.id.tilt_button_linear);
            drag(screen().tiltView, 5, 5, 10, 10);
            if (i == 0) {
                tap(R.id.tilt_cancel);
            } else {
                activity.onBackPressed();
                idle();
            }
            assertNull(screen());
        }
        tap(R.id.editor_tilt);
        assertNull(screen().settings);
        assertSame(before, photo());
    }
}
