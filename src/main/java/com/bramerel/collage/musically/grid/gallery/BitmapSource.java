/*
 * Pairs an image path with an optional thumbnail path and decodes either one: the full image at
 * full size, or the thumbnail sampled down but kept at or above a requested size.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * An image file to load, with an optional thumbnail file.
 */
public class BitmapSource {

    private final String path;
    private final String thumbnailPath;

    public BitmapSource(String path, String thumbnailPath) {
        this.path = path;
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * The thumbnail's path, or null when the image has none.
     */
    public String getThumbnailSource() {
        return thumbnailPath;
    }

    /**
     * The whole image, or null when the file can't be decoded.
     */
    public Bitmap loadBitmap() {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * The thumbnail, sampled down by a power of two while both sides stay at least size pixels.
     */
    public Bitmap loadThumbnail(int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(thumbnailPath, options);
        options.inSampleSize = 1;
        // Doubles while the next step would still keep both sides at least size. E.g. 1000x800
        // with size 200: 2 gives 500x400, 4 gives 250x200, and 8 would give 125, so the sample is
        // 4.
        while (options.outWidth / (options.inSampleSize * 2) >= size
                && options.outHeight / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(thumbnailPath, options);
    }
}
