/*
 * Drives the text screen through EditorTestBase's start, tap and idle helpers. open taps the
 * start's Text button and fetches whatever fragment is in the editor container, pick clicks a grid
 * cell, and bar moves a seek bar. The asserts then read the photo's pixels and the TextItem of a
 * freshly reopened fragment. The last test calls TextItem, AlignUtil, ColorAdapter and FontLoader
 * directly, without going through the screen.
 */
package com.bramerel.collage.musically.grid.canvas;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.SeekBar;

import com.bramerel.collage.musically.grid.EditorTestBase;

import dev.photo.collage.frame.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The text screen, from the start's Text button, and the rules it rests on. */
public class TextEditTest extends EditorTestBase {
    /**
     * Dark grey photo colour, so that the yellow text and green background stand apart when pixels
     * are counted.
     */
    static final int DARK = 0xFF202020;

    TextEditFragment open() {
        tap(R.id.editor_text);
        // Gives null when the container is empty, which the tests use to see that the screen
        // closed.
        return (TextEditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.editor_container);
    }

    void pick(int grid, int position) {
        GridView g = (GridView) activity.findViewById(grid);
        // The cell view is made fresh from the adapter and passed with its position, so the click
        // reaches the grid's item-click listener without a touch event; the id argument is 0.
        g.performItemClick(g.getAdapter().getView(position, null, g), position, 0);
        idle();
    }

    void bar(int id, int value) {
        ((SeekBar) activity.findViewById(id)).setProgress(value);
        idle();
    }

    /**
     * Counts the pixels that near() from EditorTestBase treats as this colour, scanning every
     * pixel of the bitmap.
     */
    static int count(Bitmap b, int color) {
        int n = 0;
        for (int y = 0; y < b.getHeight(); y++)
            for (int x = 0; x < b.getWidth(); x++)
                if (near(color, b.getPixel(x, y))) n++;
        return n;
    }

    /**
     * Measures the same string with the given typeface, or with the default one when font is
     * false; the copy leaves the caller's paint untouched, and a width that differs shows a font
     * really took effect.
     */
    static float width(Paint paint, boolean font) {
        Paint p = new Paint(paint);
        if (!font) p.setTypeface(null);
        return p.measureText("Hello world");
    }

    /** Text, type, font, colours, opacity bars, align, OK: the photo shows the text and Text reopens it. */
    @Test
    public void savedTextIsDrawnAndReopened() throws Exception {
        start(halves(200, 200, DARK, DARK));
        TextEditFragment f = open();
        f.editText.setText("Hello world");
        tap(R.id.text_lib_font);
        pick(R.id.gridview_font, 3);
        tap(R.id.text_lib_color);
        pick(R.id.gridViewColor, 17);
        bar(R.id.seekbar_text_color_opacity, 200);
        tap(R.id.text_lib_bg_color);
        pick(R.id.gridViewBackgroundColor, 33);
        bar(R.id.seekbar_text_background_color_opacity, 128);
        tap(R.id.text_lib_align);
        tap(R.id.text_lib_align); // left -> centre -> right
        tap(R.id.text_lib_ok);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.editor_container));
        // Yellow at 200 over green at 128 over the dark photo; between the letters, the green alone.
        assertTrue(count(photo(), 0xFFCBE703) > 50);
        assertTrue(count(photo(), 0xFF109010) > 200);
        assertTrue(near(DARK, photo().getPixel(0, 0)));
        TextEditFragment g = open();
        assertEquals("Hello world", g.editText.getText().toString());
        // 0xC8 is 200, the value of the opacity bar, over the yellow from cell 17; the edit box
        // must show the same colour.
        assertEquals(0xC8FFFF00, g.textItem.paint.getColor());
        assertEquals(0xC8FFFF00, g.editText.getCurrentTextColor());
        // 0x80 is the 128 from the background bar, over the green from cell 33.
        assertEquals(0x8000FF00, g.textItem.getBackgroundColor());
        assertEquals(0x8000FF00, ((ColorDrawable) g.editText.getBackground()).getColor());
        assertEquals(FontFiles.FONTS[3], g.textItem.getFontName());
        // The two widths must differ by more than one pixel, so font 3 is set on both the saved
        // paint and the edit box.
        assertNotEquals(width(g.textItem.paint, false), width(g.textItem.paint, true), 1);
        assertNotEquals(width(g.editText.getPaint(), false), width(g.editText.getPaint(), true), 1);
        // Alignment index 2 is stored in the paint as RIGHT.
        assertEquals(2, g.alignment);
        assertEquals(Paint.Align.RIGHT, g.textItem.paint.getTextAlign());
    }

    /** OK with nothing typed asks for text and leaves the photo and the saved item as they were. */
    @Test
    public void emptyTextIsRefused() throws Exception {
        start(halves(200, 200, DARK, DARK));
        Bitmap before = photo();
        open();
        tap(R.id.text_lib_ok);
        // The toast is the only response to empty text; the screen stays open, so back is needed
        // to close it.
        assertEquals(activity.getString(R.string.canvas_text_enter_text), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        idle();
        // assertSame: the photo bitmap object itself must not have been replaced.
        assertSame(before, photo());
        TextEditFragment g = open();
        assertEquals("", g.editText.getText().toString());
        // The saved item keeps its default text, while the edit box starts empty.
        assertEquals("Preview Text", g.textItem.text);
    }

    /** toTextColor keeps alpha, serialization keeps the paint, alignment round trip, colour grid, fonts load. */
    @Test
    public void rules() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        TextItem item = new TextItem(20);
        item.paint.setAlpha(100);
        // Alpha 100 is 0x64: toTextColor takes only the RGB of the given colour, keeps the paint's
        // alpha, and also sets the result on the paint.
        assertEquals(0x6400FF00, item.toTextColor(0xFF00FF00));
        assertEquals(0x6400FF00, item.paint.getColor());
        item.paint.setTextAlign(Paint.Align.RIGHT);
        item.setFont(FontFiles.FONTS[1], c);
        item.setBackgroundColor(0xFFFF0000);
        item.setBackgroundAlpha(50);
        // An in-memory serialization round trip must bring back colour, size 20, align, font name,
        // background and text.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(item);
        TextItem back = (TextItem) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(0x6400FF00, back.paint.getColor());
        assertEquals(20, back.paint.getTextSize(), 0);
        assertEquals(Paint.Align.RIGHT, back.paint.getTextAlign());
        assertEquals(FontFiles.FONTS[1], back.getFontName());
        // setBackgroundAlpha(50) puts 0x32 over the red background.
        assertEquals(0x32FF0000, back.getBackgroundColor());
        assertEquals("Preview Text", back.text);
        start(halves(20, 20, DARK, DARK));
        TextEditFragment f = open();
        // Each alignment index from 0 to 2 must map to a paint align and back to the same index.
        for (int i = 0; i < 3; i++) {
            f.setAlignment(i);
            assertEquals(i, AlignUtil.alignmentOf(f.textItem.paint));
        }
        ColorAdapter colors = new ColorAdapter(c, 0x12345678);
        // The colour given to the constructor is cell 0 of the 121.
        assertEquals(121, colors.getCount());
        assertEquals(0x12345678, colors.getColor(0).intValue());
        for (String font : FontFiles.FONTS)
            assertNotNull(font, FontLoader.load(c, font));
        // A font asset that does not exist gives null rather than an exception.
        assertNull(FontLoader.load(c, "fonts/none.ttf"));
        assertEquals(FontFiles.FONTS.length, f.fontAdapter.getCount());
    }
}
