/*
 * Loads the image at the launch intent's file path into photoView through BitmapLoadTask. Each
 * toolbar button then opens one editing screen in the container. The screen calls back here, its
 * result is drawn into a new bitmap that replaces the view's image, and close() takes the screen
 * down. Every tool reads its input through photo(), so edits stack on the image now shown, not on
 * the file. The screen field tracks the one open screen and decides what back does, while text,
 * tilt settings and the sticker count are kept in fields between openings.
 */
package com.bramerel.collage.musically.grid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.canvas.AlignUtil;
import com.bramerel.collage.musically.grid.canvas.TextEditFragment;
import com.bramerel.collage.musically.grid.canvas.TextItem;
import com.bramerel.collage.musically.grid.crop.CropFragment;
import com.bramerel.collage.musically.grid.gallery.BitmapSource;
import com.bramerel.collage.musically.grid.lightfilter.LightFilterHelper;
import com.bramerel.collage.musically.grid.loader.BitmapLoadTask;
import com.bramerel.collage.musically.grid.stickerlibrary.Sticker;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerFragment;
import com.bramerel.collage.musically.grid.tilt.TiltArtFragment;
import com.bramerel.collage.musically.grid.tilt.TiltSettings;
import com.bramerel.collage.musically.grid.tilt.TiltView;

import dev.photo.collage.frame.R;

/**
 * The start: edits the image file named by the launch intent's data with the text, crop, sticker,
 * tilt and filter screens, one at a time in the container over the photo.
 */
public class EditorActivity extends FragmentActivity implements View.OnClickListener,
        TextEditFragment.TextUpdateListener, CropFragment.CropListener,
        StickerFragment.SelectionListener, TiltArtFragment.TiltCallback {

    /**
     * Its bitmap is the input of the next tool and is replaced by each tool's result.
     */
    ImageView photoView;
    /** The screen now open, or null. */
    Fragment screen;
    /**
     * Created on the first sticker tap and reused afterwards, so its state lives on between
     * openings.
     */
    StickerFragment stickerFragment;
    /**
     * Last saved text, handed to the next text screen as its starting item; null before the first
     * save.
     */
    TextItem textItem;
    /**
     * Last applied tilt settings, passed to the next tilt screen; null until one is applied.
     */
    TiltSettings tiltSettings;
    /**
     * Created on the first filter tap.
     */
    LightFilterHelper filterHelper;
    /**
     * Index of the preset the next filter tap applies.
     */
    int nextFilter = 0;
    /**
     * Running total of stickers drawn onto the photo, passed to the sticker screen each time it
     * opens.
     */
    int placedStickers = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor);
        photoView = (ImageView) findViewById(R.id.editor_photo);
        // All five buttons share onClick, which branches on the view id.
        for (int id : new int[]{R.id.editor_text, R.id.editor_crop, R.id.editor_stickers, R.id.editor_tilt, R.id.editor_filter}) {
            findViewById(id).setOnClickListener(this);
        }
        // A launch without data gives a null path, which is handed on to BitmapSource.
        String path = getIntent().getData() == null ? null : getIntent().getData().getPath();
        if (BitmapLoadTask.cancelPotentialWork(1, photoView)) {
            BitmapLoadTask task = new BitmapLoadTask(this, photoView, new BitmapSource(path, null), false, 0);
            // photo() treats this AsyncDrawable as no photo yet, so the buttons stay inert while
            // it is shown.
            photoView.setImageDrawable(new BitmapLoadTask.AsyncDrawable(getResources(), null, task));
            task.execute(1L);
        }
    }

    /**
     * The loaded photo, or null while the loader's placeholder is shown.
     */
    Bitmap photo() {
        Drawable drawable = photoView.getDrawable();
        // Both the loader placeholder and any drawable that isn't a bitmap count as no photo, so
        // callers must check for null.
        if (drawable instanceof BitmapLoadTask.AsyncDrawable || !(drawable instanceof BitmapDrawable)) {
            return null;
        }
        return ((BitmapDrawable) drawable).getBitmap();
    }

    @Override
    public void onClick(View view) {
        Bitmap photo = photo();
        // Without a loaded photo every button does nothing; the missing-file test relies on this.
        if (photo == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.editor_text) {
            TextEditFragment fragment = new TextEditFragment();
            Bundle arguments = new Bundle();
            // textItem is null before the first save.
            arguments.putSerializable("text_data", textItem);
            fragment.setArguments(arguments);
            fragment.setListener(this);
            open(fragment);
        } else if (id == R.id.editor_crop) {
            CropFragment fragment = new CropFragment();
            fragment.setBitmap(photo);
            fragment.setListener(this);
            open(fragment);
        } else if (id == R.id.editor_stickers) {
            // The first tap adds the sticker screen. Later taps only show the hidden instance,
            // which keeps its state, and screen is set again because close() cleared it.
            if (stickerFragment == null) {
                stickerFragment = new StickerFragment();
                stickerFragment.setSelectionListener(this);
                open(stickerFragment);
            } else {
                screen = stickerFragment;
                getSupportFragmentManager().beginTransaction().show(stickerFragment).commit();
            }
            // Runs on every opening, so the screen always gets the current total.
            stickerFragment.setSelectedCount(placedStickers);
        } else if (id == R.id.editor_tilt) {
            // Blur source for tilt: an eighth-size copy scaled back up to full size, which smooths
            // it. E.g. 800x600 shrinks to 100x75 and returns to 800x600. max(1, ...) stops images
            // under 8 pixels on a side from giving a zero size.
            Bitmap small = Bitmap.createScaledBitmap(photo, Math.max(1, photo.getWidth() / 8), Math.max(1, photo.getHeight() / 8), true);
            TiltArtFragment fragment = new TiltArtFragment();
            fragment.setBitmaps(photo, Bitmap.createScaledBitmap(small, photo.getWidth(), photo.getHeight(), true));
            fragment.setSettings(tiltSettings);
            fragment.setCallback(this);
            open(fragment);
        } else if (id == R.id.editor_filter) {
            if (filterHelper == null) {
                filterHelper = new LightFilterHelper(this);
            }
            // The filter works on a mutable ARGB_8888 copy, and the view only swaps to it once the
            // filter is done.
            Bitmap filtered = photo.copy(Bitmap.Config.ARGB_8888, true);
            filterHelper.applyFilterAt(filtered, nextFilter);
            // Each tap moves to the next preset and wraps from 48 back to 0. Filters stack, since
            // each tap starts from the image last shown.
            nextFilter = (nextFilter + 1) % 49;
            photoView.setImageBitmap(filtered);
        }
    }

    /**
     * Records the fragment as the open screen, which onBackPressed and close() consult.
     */
    void open(Fragment fragment) {
        screen = fragment;
        getSupportFragmentManager().beginTransaction().add(R.id.editor_container, fragment).commit();
    }

    /**
     * Removes the open screen; the sticker screen is only hidden, to be shown again.
     */
    void close() {
        // The sticker screen stays attached, so the next sticker tap can show it again.
        if (screen == stickerFragment) {
            getSupportFragmentManager().beginTransaction().hide(stickerFragment).commit();
        } else if (screen != null) {
            getSupportFragmentManager().beginTransaction().remove(screen).commit();
        }
        screen = null;
    }

    @Override
    public void onBackPressed() {
        // The crop, tilt and sticker screens handle back themselves. Any other screen is simply
        // closed, and with no screen open the activity handles back as usual.
        if (screen instanceof CropFragment) {
            ((CropFragment) screen).cancelCrop();
        } else if (screen instanceof TiltArtFragment) {
            ((TiltArtFragment) screen).cancel();
        } else if (screen instanceof StickerFragment) {
            stickerFragment.onMenuPressed();
        } else if (screen != null) {
            close();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onTextSaved(TextItem item) {
        // item.x and item.y are in view coordinates, and the inverted image matrix maps them into
        // bitmap pixels. E.g. a 2x fit with no offset turns (200, 100) into (100, 50).
        Matrix inverse = new Matrix();
        photoView.getImageMatrix().invert(inverse);
        float[] point = {item.x, item.y};
        inverse.mapPoints(point);
        Bitmap result = photo().copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        if (item.getBackgroundColor() != Color.TRANSPARENT) {
            // The text's bounds, moved to where the paint's alignment puts its start.
            Rect bounds = new Rect();
            item.paint.getTextBounds(item.text, 0, item.text.length(), bounds);
            // Bounds are relative to the start of the baseline. Shifting left by alignment/2 text
            // widths moves them by 0, half or the whole width for LEFT, CENTER and RIGHT, matching
            // where drawText puts the text. E.g. width 80 with CENTER moves them 40 left.
            bounds.offset(Math.round(point[0] - item.paint.measureText(item.text) * AlignUtil.alignmentOf(item.paint) / 2f), Math.round(point[1]));
            Paint background = new Paint();
            background.setColor(item.getBackgroundColor());
            canvas.drawRect(bounds, background);
        }
        canvas.drawText(item.text, point[0], point[1], item.paint);
        photoView.setImageBitmap(result);
        // Saved so the next text screen starts from this item.
        textItem = item;
        close();
    }

    @Override
    public void onCrop(int newLeft, int newTop, int newRight, int newBottom) {
        Bitmap photo = photo();
        // Right and bottom are clamped to the photo so the crop stays inside it. E.g. right 120 on
        // a 100-wide photo gives a width of 100 - newLeft.
        int right = Math.min(newRight, photo.getWidth());
        int bottom = Math.min(newBottom, photo.getHeight());
        photoView.setImageBitmap(Bitmap.createBitmap(photo, newLeft, newTop, right - newLeft, bottom - newTop));
        close();
    }

    @Override
    public void onSelectionConfirmed(Sticker[] stickers) {
        Bitmap result = photo().copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // Stickers go in one row along the top edge at their intrinsic size, each starting where
        // the last one ended. E.g. widths 50 and 30 are drawn at x 0 and x 50.
        int left = 0;
        for (Sticker sticker : stickers) {
            Drawable drawable = ContextCompat.getDrawable(this, sticker.resId);
            drawable.setBounds(left, 0, left + drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
            left += drawable.getIntrinsicWidth();
        }
        // Added to the total, so the count grows across confirmations.
        placedStickers += stickers.length;
        photoView.setImageBitmap(result);
        close();
    }

    @Override
    public void onApply(TiltSettings settings) {
        // Kept for the next tilt screen.
        tiltSettings = settings;
        // screen is the open tilt fragment here. Drawing at the source's own size makes TiltView's
        // scale 1, so the result matches the source pixel for pixel.
        TiltArtFragment fragment = (TiltArtFragment) screen;
        Bitmap source = fragment.sourceBitmap;
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        new TiltView(this, source, fragment.maskBitmap, source.getWidth(), source.getHeight(), settings).draw(new Canvas(result));
        photoView.setImageBitmap(result);
        close();
    }

    /**
     * Both cancel callbacks only close the screen and leave the photo as it was.
     */
    @Override
    public void onCancel() {
        close();
    }

    @Override
    public void onSelectionCancelled() {
        close();
    }
}
