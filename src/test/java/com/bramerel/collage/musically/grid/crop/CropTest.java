/*
 * Tests cropping both through the editor and on CropView instances built directly. open taps Crop
 * and returns the CropView in the crop container, and photoIs checks the saved photo's size, one
 * pixel on row 5 and that the editor container is empty again. The photo is 600 by 400, red on the
 * left half and blue on the right, so the colour at a column shows where a crop began. The direct
 * tests read the four corner points and the get…Pos conversions to photo pixels, and the last test
 * covers CropBitmapDecoder.
 */
package com.bramerel.collage.musically.grid.crop;

import static android.graphics.Color.BLUE;
import static android.graphics.Color.RED;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.view.ViewGroup;

import com.bramerel.collage.musically.grid.EditorTestBase;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import dev.photo.collage.frame.R;

public class CropTest extends EditorTestBase {

    CropView open() throws Exception {
        // Starts the editor only if no earlier call did, so a test can start it first itself and
        // open the crop more than once.
        if (activity == null) start(halves(600, 400, RED, BLUE));
        tap(R.id.editor_crop);
        return (CropView) ((ViewGroup) activity.findViewById(R.id.crop_view_container)).getChildAt(0);
    }

    void photoIs(int w, int h, int x, int colour) {
        assertEquals(w, photo().getWidth());
        assertEquals(h, photo().getHeight());
        assertTrue(near(colour, photo().getPixel(x, 5)));
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.editor_container));
    }

    /** Crop at 1:1, a corner dragged inward, OK: the photo becomes the square shown, in photo pixels. */
    @Test
    public void squareCropThroughTheStart() throws Exception {
        CropView v = open();
        // button2 is 1:1, which puts the square 60..260 across the 10..310 area where the photo is
        // shown.
        tap(R.id.button2);
        assertEquals(60, v.topLeft.x, 0.01);
        drag(v, 260, 210, 210, 170);
        assertEquals(150, v.bottomRight.x - v.topLeft.x, 0.01);
        assertEquals(150, v.bottomRight.y - v.topLeft.y, 0.01);
        int l = v.getLeftPos(), r = v.getRightPos(), b = v.getBottomPos();
        tap(R.id.button_ok);
        // In the editor, one view pixel is two photo pixels: (60 − 10) × 2 = 100, and the 150
        // square becomes 300.
        assertEquals(100, l);
        // Photo column 190 is original column 290, still red; column 210 is original 310, blue.
        photoIs(r - l, b - v.getTopPos(), 190, RED);
        photoIs(300, 300, 210, BLUE);
    }

    /** Free mode: left edge handle dragged in, the whole crop moved, Apply: the photo is that part. */
    @Test
    public void freeCropEdgeAndMove() throws Exception {
        CropView v = open();
        // The left edge handle moves from 10 to 60, so the crop spans photo columns 100..600; the
        // drag inside then moves it 30 left and clamps it at the top.
        drag(v, 10, 110, 60, 110);
        drag(v, 150, 110, 120, 50);
        tap(R.id.button_apply_action);
        // The crop now starts at view 30, which is photo 40, so column 255 is original 295 (red)
        // and column 265 is original 305 (blue).
        photoIs(500, 400, 255, RED);
        photoIs(500, 400, 265, BLUE);
    }

    /** Cancel and the back key close the crop and leave the photo as it was. */
    @Test
    public void cancelAndBackKeepThePhoto() throws Exception {
        start(halves(600, 400, RED, BLUE));
        Bitmap before = photo();
        drag(open(), 10, 110, 60, 110);
        tap(R.id.button_cancel_action);
        assertSame(before, photo());
        photoIs(600, 400, 295, RED);
        open();
        activity.onBackPressed();
        idle();
        assertSame(before, photo());
        photoIs(600, 400, 305, BLUE);
    }

    static CropView view(int sample) {
        // The photo is shown at 300 by 200 from offset (10, 10); sample 2 makes one view pixel
        // four photo pixels in the get…Pos results.
        return new CropView(RuntimeEnvironment.getApplication(), null, 320, 470, halves(600, 400, RED, BLUE), sample);
    }

    static void rect(CropView v, float l, float t, float r, float b) {
        assertEquals(l, v.topLeft.x, 0.01);
        assertEquals(t, v.topLeft.y, 0.01);
        assertEquals(r, v.bottomRight.x, 0.01);
        assertEquals(b, v.bottomRight.y, 0.01);
        assertEquals(t, v.topRight.y, 0.01);
        assertEquals(r, v.topRight.x, 0.01);
        assertEquals(l, v.bottomLeft.x, 0.01);
        assertEquals(b, v.bottomLeft.y, 0.01);
    }

    /** Ratio rectangles, clamping, minSize, the 1:1 top-right slip and the conversion to photo pixels. */
    @Test
    public void cropRules() {
        CropView v = view(2);
        v.moveCorner(v.topMid, 150, 60);
        v.setMode(1);
        // Mode 1 replaces the free rectangle with the largest centred square, 200 by 200.
        rect(v, 60, 10, 260, 210);
        float[] ratios = {1, 2, .5f, 1.5f, 2 / 3f, 4 / 3f, .75f, .8f, 5 / 7f, 16 / 9f};
        for (int m = 1; m <= 10; m++) {
            v.setMode(m);
            float l = v.topLeft.x, t = v.topLeft.y, r = v.bottomRight.x, b = v.bottomRight.y;
            rect(v, l, t, r, b);
            assertEquals(ratios[m - 1], (r - l) / (b - t), 0.01);
            // Each ratio rectangle is centred to within a pixel and fills either the full width or
            // the full height.
            assertEquals(l - 10, 310 - r, 1);
            assertEquals(t - 10, 210 - b, 1);
            assertTrue(l >= 10 && t >= 10 && r <= 310 && b <= 210 && (r - l == 300 || b - t == 200));
        }
        v.setMode(0);
        v.moveCorner(v.topLeft, -50, -50);
        v.moveCorner(v.bottomRight, 999, 999);
        rect(v, 10, 10, 310, 210);
        // A top-left moved past the bottom-right, and then a bottom-right moved past the top-left,
        // are both refused and the rectangle stays as it was.
        v.moveCorner(v.topLeft, 300, 20);
        v.moveCorner(v.bottomRight, 200, 30);
        rect(v, 10, 10, 310, 210);
        v.moveCorner(v.bottomRight, 200, 100);
        v.moveCropBy(999, 999);
        // moveCropBy keeps the 190 by 90 size and clamps at the right and bottom bounds: 120..310
        // by 120..210.
        rect(v, 120, 120, 310, 210);
        // (120 − 10) × 4 = 440.
        assertEquals(440, v.getLeftPos());
        assertEquals(440, v.getTopPos());
        v.topLeft.set(5, -1);
        v.bottomRight.set(135, 60.8f);
        // Points outside the photo clamp to 0, and (60.8 − 10) × 4 = 203.2 comes out as 204, so
        // the far edges round up.
        assertEquals(0, v.getLeftPos());
        assertEquals(0, v.getTopPos());
        assertEquals(500, v.getRightPos());
        assertEquals(204, v.getBottomPos());
    }

    /**
     * The decoder samples a large file by a power of two, reads EXIF rotation, and gives null
     * without a file; a view on no bitmap then draws, takes a ratio and a drag without failing.
     */
    @Test
    public void decoderSamplesAndRotates() throws Exception {
        File f = folder.newFile("p.jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            halves(1000, 300, RED, BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(f.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();
        int[] s = new int[1], o = new int[1];
        // s and o are one-element output arrays that receive the sample size and the rotation.
        Bitmap b = CropBitmapDecoder.decode("p.jpg", folder.getRoot().getPath(), s, o);
        assertEquals(4, s[0]);
        assertEquals(90, o[0]);
        // 250 is 1000 / 4: the bitmap comes back sampled but not turned, and the 90 is only
        // reported through o.
        assertEquals(250, b.getWidth());
        assertNull(CropBitmapDecoder.decode("none.jpg", folder.getRoot().getPath(), s, o));
        // A missing file name and a null bitmap: the calls below must not throw.
        CropView none = new CropView(RuntimeEnvironment.getApplication(), "none.jpg", 320, 470, null, 1);
        none.setMode(1);
        none.draw(new Canvas(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        drag(none, 5, 5, 15, 15);
    }
}
