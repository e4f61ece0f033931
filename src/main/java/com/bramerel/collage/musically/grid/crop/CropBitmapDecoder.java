/*
 * Resolves a path that may be relative, then measures the image with a bounds-only decode. It
 * picks the smallest power-of-two sample that fits the screen, reads the EXIF rotation and then
 * decodes the pixels. Results other than the bitmap come back through one-element arrays that the
 * caller must allocate.
 */
package com.bramerel.collage.musically.grid.crop;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;

/**
 * Decodes the crop source image, sampled down by a power of two to fit the screen.
 */
public class CropBitmapDecoder {

    /**
     * A relative path lies in dir. Writes the sample size to sampleSize[0] and the EXIF
     * orientation in degrees to orientation[0]. Returns null when there is no readable file.
     */
    public static Bitmap decode(String path, String dir, int[] sampleSize, int[] orientation) {
        if (path == null) return null;
        File file = new File(path);
        if (!file.isAbsolute()) file = new File(dir, path);
        // A missing or unreadable file returns before either array is written.
        if (!file.canRead()) return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only outWidth and outHeight are filled; no pixels are read.
        BitmapFactory.decodeFile(file.getPath(), options);

        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int sample = 1;
        // Doubles until both sides fit. E.g. a 4000x3000 image on a 1080x1920 screen: at 2 it is
        // 2000 wide, still too wide, and at 4 it is 1000x750, which fits, so the sample is 4.
        while (options.outWidth / sample > metrics.widthPixels || options.outHeight / sample > metrics.heightPixels) {
            sample *= 2;
        }
        sampleSize[0] = sample;

        // Set before the read, so an EXIF failure or any other tag leaves 0.
        orientation[0] = 0;
        try {
            int tag = new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (tag == ExifInterface.ORIENTATION_ROTATE_90) orientation[0] = 90;
            else if (tag == ExifInterface.ORIENTATION_ROTATE_180) orientation[0] = 180;
            else if (tag == ExifInterface.ORIENTATION_ROTATE_270) orientation[0] = 270;
        } catch (IOException e) {
            // no EXIF data: orientation stays 0
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getPath(), options);
    }
}
