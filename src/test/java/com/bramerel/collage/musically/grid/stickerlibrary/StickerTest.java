/*
 * Tests the sticker screen through the editor. open taps Stickers and returns the StickerFragment,
 * group clicks a row of the nav drawer, pick clicks cells of the sticker grid, header reads the
 * selection count, and sticker decodes a drawable by name for pixel comparison. Stickers placed
 * with OK still count toward the limit of 12 when the screen is opened again, while picks that
 * were cancelled are dropped. The last test calls StickerGridAdapter's static canLoadInto on a
 * bare ImageView.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramerel.collage.musically.grid.EditorTestBase;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import dev.photo.collage.frame.R;

public class StickerTest extends EditorTestBase {
    /**
     * Resource name parts of the 11 built-in groups in drawer order, used to build string and
     * drawable names.
     */
    static final String[] GROUPS = {"accessory", "cat_face", "dog_face", "emoji", "monster", "glasses", "hat",
            "flower_crown", "rainbow", "text", "others"};

    StickerFragment open() {
        tap(R.id.editor_stickers);
        return (StickerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.editor_container);
    }

    void click(int listId, int position) {
        AbsListView list = (AbsListView) activity.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    void group(int n) {
        // Drawer rows are offset by one from group indices, so group 0 is row 1.
        click(R.id.sticker_nav_drawer, n + 1);
    }

    void pick(int... positions) {
        for (int i : positions) {
            click(R.id.gridView, i);
        }
    }

    String header() {
        return ((TextView) activity.findViewById(R.id.textView_header)).getText().toString();
    }

    int res(String name, String type) {
        // getIdentifier gives 0 when no resource has that name.
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }

    Bitmap sticker(String name) {
        return BitmapFactory.decodeResource(activity.getResources(), res("sticker_" + name, "drawable"));
    }

    /** Runs the looper for a second, drawing a frame each 100 ms so the drawer's slide moves on. */
    void settle() {
        // Draws the window after each 100 ms step, so that the drawer's slide advances.
        Bitmap frame = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            activity.getWindow().getDecorView().draw(new Canvas(frame));
        }
    }

    /** Picks of a chosen group are counted, drawn side by side on OK, and counted again from those placed. */
    @Test
    public void picksAndPlacesStickers() throws Exception {
        start(halves(300, 200, Color.WHITE, Color.BLACK));
        StickerFragment f = open();
        // Group 3 is emoji. Picking cell 1 again below unpicks it, so emoji_1 and emoji_3 are
        // placed.
        group(3);
        pick(0, 1, 2);
        assertEquals("3 of 12 selected", header());
        pick(1);
        tap(R.id.sticker_gallery_ok);
        assertTrue(f.isHidden());
        Bitmap a = sticker("emoji_1");
        int w = a.getWidth();
        // Stickers sit side by side from the left edge, each w wide: each slot's centre is
        // compared with the sticker's top-left colour, and past the second slot the black half
        // shows.
        assertTrue(near(a.getPixel(0, 0), photo().getPixel(w / 2, w / 2)));
        assertTrue(near(sticker("emoji_3").getPixel(0, 0), photo().getPixel(w * 3 / 2, w / 2)));
        assertTrue(near(Color.BLACK, photo().getPixel(w * 5 / 2, w / 2)));
        open();
        // The two placed stickers count on reopening, and a new pick adds to them.
        assertEquals("2 of 12 selected", header());
        pick(0);
        assertEquals("3 of 12 selected", header());
    }

    /** At 12 with those placed a new pick shows the limit dialog and adds nothing; unpicking still works. */
    @Test
    public void limitBlocksOnlyNewPicks() throws Exception {
        start(halves(300, 200, Color.WHITE, Color.BLACK));
        // Three rounds placed with OK plus a fourth round left open reach 12 picks.
        for (int round = 0; round < 4; round++) {
            open();
            pick(0, 1, 2);
            if (round < 3) {
                tap(R.id.sticker_gallery_ok);
            }
        }
        assertEquals("12 of 12 selected", header());
        // No dialog has shown yet, so the one read next comes from the blocked pick.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        group(1);
        pick(0);
        assertEquals("You can choose up to 12 stickers", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("12 of 12 selected", header());
        group(0);
        pick(0);
        // Clicking a sticker that is already picked unpicks it, even at the limit.
        assertEquals("11 of 12 selected", header());
    }

    /** The back key opens the closed drawer; with the drawer open it cancels: screen hidden, photo unchanged, picks dropped. */
    @Test
    public void backKeyOpensDrawerThenCancels() throws Exception {
        start(halves(300, 200, Color.WHITE, Color.BLACK));
        StickerFragment f = open();
        settle();
        // 3 is Gravity.LEFT; the drawer is open once the screen has opened.
        assertTrue(f.drawerLayout.isDrawerOpen(3));
        group(2);
        settle();
        // Choosing a group closes the drawer.
        assertFalse(f.drawerLayout.isDrawerOpen(3));
        pick(0);
        Bitmap before = photo();
        activity.onBackPressed();
        settle();
        // The first back key reopens the drawer instead of leaving the screen.
        assertTrue(f.drawerLayout.isDrawerOpen(3));
        assertFalse(f.isHidden());
        activity.onBackPressed();
        idle();
        assertTrue(f.isHidden());
        assertSame(before, photo());
        open();
        // Picks that were cancelled are not counted.
        assertEquals("0 of 12 selected", header());
        pick(0);
        assertEquals("1 of 12 selected", header());
    }

    /** Without catalog the drawer lists the 11 built-in groups in order (ids 101..111, 3, 4, 9 marked) over the same groups. */
    @Test
    public void groupOrderWithoutCatalog() throws Exception {
        start(halves(8, 8, Color.WHITE, Color.BLACK));
        StickerFragment f = open();
        assertEquals(11, f.navItems.length);
        assertEquals(11, f.stickerGroups.length);
        for (int i = 0; i < 11; i++) {
            NavItem item = f.navItems[i];
            assertEquals(activity.getString(res("sticker_navigation_name_list_" + GROUPS[i], "string")), item.name);
            assertEquals(101 + i, item.id);
            // Only emoji, monster and text are marked selected.
            assertEquals(i == 3 || i == 4 || i == 9, item.selected);
            for (int j = 0; j < 3; j++) {
                assertEquals(res("sticker_" + GROUPS[i] + "_" + (j + 1), "drawable"), f.stickerGroups[i][j].resId);
            }
        }
    }

    /** canLoadInto refuses while the same id's task is bound and started, cancels another id's, allows a bare view. */
    @Test
    public void canLoadIntoReplacesOnlyOtherTasks() {
        Context context = RuntimeEnvironment.getApplication();
        ImageView view = new ImageView(context);
        assertTrue(StickerGridAdapter.canLoadInto(5, view));
        // loadBitmap binds an AsyncDrawable that holds its BitmapLoadTask to the view, which
        // getTask reads back.
        new StickerGridAdapter(context, null, null).loadBitmap(5, view, R.drawable.sticker_hat_1);
        StickerGridAdapter.BitmapLoadTask task = ((StickerGridAdapter.AsyncDrawable) view.getDrawable()).getTask();
        assertFalse(StickerGridAdapter.canLoadInto(5, view));
        assertFalse(task.isCancelled());
        // A different id cancels the bound task and allows the load.
        assertTrue(StickerGridAdapter.canLoadInto(6, view));
        assertTrue(task.isCancelled());
    }
}
