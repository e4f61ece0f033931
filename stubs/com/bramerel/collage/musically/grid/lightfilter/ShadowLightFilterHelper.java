/*
 * Replaces LightFilterHelper's two static methods under Robolectric. renderPlasma2 blends pixels
 * toward a gray that is bilinearly interpolated from a seeded random grid of size-pixel cells.
 * applyAdjustment runs each pixel inside the crop through its channel curve, the master curve,
 * saturation around luma and an alpha blend. Both keep each pixel's alpha.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Random;

/**
 * Stand-in for the native filter library behind LightFilterHelper, which can't be had. It does
 * plain real work on the pixels: curves, saturation and alpha in the crop rectangle, and a seeded
 * gray value-noise blend for the plasma pass. The other parameters are unused.
 */
@Implements(LightFilterHelper.class)
public class ShadowLightFilterHelper {

    @Implementation
    protected static void renderPlasma2(Bitmap bitmap, int seed, int size, float plasmaRough,
            float plasmaContrast,
            int mode, float speed, float scale,
            int plasmaAlpha) {
        if (plasmaAlpha == 0) {
            return;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int cols = w / size + 2;
        float[] grid = new float[cols * (h / size + 2)];
        Random random = new Random(seed);
        for (int i = 0; i < grid.length; i++) {
            grid[i] = random.nextFloat() * 255;
        }
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        float alpha = plasmaAlpha / 255f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int cell = y / size * cols + x / size;
                float fx = (float) (x % size) / size, fy = (float) (y % size) / size;
                float top = grid[cell] + (grid[cell + 1] - grid[cell]) * fx;
                float bottom = grid[cell + cols] + (grid[cell + cols + 1] - grid[cell + cols]) * fx;
                float gray = top + (bottom - top) * fy;
                int c = pixels[y * w + x];
                pixels[y * w + x] = (c & 0xff000000) | mix((c >> 16) & 255, gray, alpha) << 16
                        | mix((c >> 8) & 255, gray, alpha) << 8 | mix(c & 255, gray, alpha);
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    @Implementation
    protected static void applyAdjustment(Bitmap bitmap, int[] redCurve, int[] greenCurve,
            int[] blueCurve, int[] masterCurve, int hueAdjust, int satAdjust, int vignette, float grain,
            float sharpen, float glow, float fade, float tint,
            int border, float exposure, float contrast, float saturation, int cropLeft,
            int cropTop, int cropRight, int cropBottom, float alpha) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int y = Math.max(cropTop, 0); y < Math.min(cropBottom, h); y++) {
            for (int x = Math.max(cropLeft, 0); x < Math.min(cropRight, w); x++) {
                int c = pixels[y * w + x];
                int r = (c >> 16) & 255, g = (c >> 8) & 255, b = c & 255;
                float nr = masterCurve[redCurve[r]], ng = masterCurve[greenCurve[g]], nb = masterCurve[blueCurve[b]];
                float luma = 0.299f * nr + 0.587f * ng + 0.114f * nb;
                pixels[y * w + x] = (c & 0xff000000)
                        | mix(r, luma + (nr - luma) * saturation, alpha) << 16
                        | mix(g, luma + (ng - luma) * saturation, alpha) << 8
                        | mix(b, luma + (nb - luma) * saturation, alpha);
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    // Blends to over from by alpha, rounded and clamped to 0..255.
    private static int mix(int from, float to, float alpha) {
        return Math.max(0, Math.min(255, Math.round(from + (to - from) * alpha)));
    }
}
