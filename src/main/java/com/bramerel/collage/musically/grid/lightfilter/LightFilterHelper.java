/*
 * Applies a fixed set of filter definitions, read from raw resources, to an Android Bitmap by
 * passing each filter's fields to two native routines. The constructor loads the whole list once,
 * and applyFilterAt picks an entry by its position in that list. applyFilter runs the plasma
 * routine and then the adjustment routine on the same bitmap. buildCurveLut and
 * computeSecondDerivatives are separate static helpers that turn curve control points into a
 * 256-entry lookup table with a natural cubic spline.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;
import android.graphics.Bitmap;

import dev.photo.collage.frame.R;

import java.util.ArrayList;

public class LightFilterHelper {
    /**
     * Filter list built by loadFilters; its order defines the index that applyFilterAt accepts.
     */
    ArrayList<LightFilter> filters;

    /**
     * Native adjustment pass; takes four curve arrays, tone and effect values, a crop rectangle
     * given as left, top, right, bottom, and a final alpha, in the order applyFilter supplies
     * them.
     */
    static native void applyAdjustment(Bitmap bitmap, int[] redCurve, int[] greenCurve,
            int[] blueCurve, int[] masterCurve, int hueAdjust, int satAdjust, int vignette, float grain,
            float sharpen, float glow, float fade, float tint,
            int border, float exposure, float contrast, float saturation, int cropLeft,
            int cropTop, int cropRight, int cropBottom, float alpha);

    static native void renderPlasma2(Bitmap bitmap, int seed, int size, float plasmaRough,
            float plasmaContrast,
            int mode, float speed, float scale,
            int plasmaAlpha);

    /**
     * Loads every filter at once, so all raw resources are read when the helper is constructed.
     */
    public LightFilterHelper(Context context) {
        this.filters = loadFilters(context);
    }

    /**
     * i is a position in loadFilters' order, 0 through 48 for the 49 entries; any other value
     * makes ArrayList.get throw IndexOutOfBoundsException.
     */
    public void applyFilterAt(Bitmap bitmap, int i) {
        applyFilter(bitmap, filters.get(i));
    }

    /**
     * Builds a new list on each call and reads one raw resource per filter through
     * LightFilter.load. Adding or removing a line shifts the index of every later filter, which
     * changes what applyFilterAt picks.
     */
    public static ArrayList<LightFilter> loadFilters(Context context) {
        ArrayList<LightFilter> arrayList = new ArrayList<>();
        arrayList.add(LightFilter.load(context, R.raw.autumn));
        arrayList.add(LightFilter.load(context, R.raw.basic));
        arrayList.add(LightFilter.load(context, R.raw.cp0));
        arrayList.add(LightFilter.load(context, R.raw.basicgreen));
        arrayList.add(LightFilter.load(context, R.raw.basicwarm));
        arrayList.add(LightFilter.load(context, R.raw.bluehdr));
        arrayList.add(LightFilter.load(context, R.raw.cporiginal));
        arrayList.add(LightFilter.load(context, R.raw.pink));
        arrayList.add(LightFilter.load(context, R.raw.retrox));
        arrayList.add(LightFilter.load(context, R.raw.cfr));
        arrayList.add(LightFilter.load(context, R.raw.darkhdr));
        arrayList.add(LightFilter.load(context, R.raw.deneysel));
        arrayList.add(LightFilter.load(context, R.raw.depblue));
        arrayList.add(LightFilter.load(context, R.raw.dx));
        arrayList.add(LightFilter.load(context, R.raw.bluehdr2));
        arrayList.add(LightFilter.load(context, R.raw.cmylmz));
        arrayList.add(LightFilter.load(context, R.raw.pink2));
        arrayList.add(LightFilter.load(context, R.raw.elegant));
        arrayList.add(LightFilter.load(context, R.raw.hdrsimple));
        arrayList.add(LightFilter.load(context, R.raw.retro1));
        arrayList.add(LightFilter.load(context, R.raw.greenx));
        arrayList.add(LightFilter.load(context, R.raw.weirdo));
        arrayList.add(LightFilter.load(context, R.raw.retrosepia));
        arrayList.add(LightFilter.load(context, R.raw.gangam));
        arrayList.add(LightFilter.load(context, R.raw.hhdrx));
        arrayList.add(LightFilter.load(context, R.raw.interest));
        arrayList.add(LightFilter.load(context, R.raw.nostalgic));
        arrayList.add(LightFilter.load(context, R.raw.retro4));
        arrayList.add(LightFilter.load(context, R.raw.vignette));
        arrayList.add(LightFilter.load(context, R.raw.old1));
        arrayList.add(LightFilter.load(context, R.raw.old2));
        arrayList.add(LightFilter.load(context, R.raw.old3));
        arrayList.add(LightFilter.load(context, R.raw.old4));
        arrayList.add(LightFilter.load(context, R.raw.old5));
        arrayList.add(LightFilter.load(context, R.raw.bw));
        arrayList.add(LightFilter.load(context, R.raw.bw2));
        arrayList.add(LightFilter.load(context, R.raw.bw3));
        arrayList.add(LightFilter.load(context, R.raw.bw4));
        arrayList.add(LightFilter.load(context, R.raw.bw5));
        arrayList.add(LightFilter.load(context, R.raw.bw6));
        arrayList.add(LightFilter.load(context, R.raw.bw8));
        arrayList.add(LightFilter.load(context, R.raw.bw9));
        arrayList.add(LightFilter.load(context, R.raw.bw10));
        arrayList.add(LightFilter.load(context, R.raw.us1));
        arrayList.add(LightFilter.load(context, R.raw.us2));
        arrayList.add(LightFilter.load(context, R.raw.painty));
        arrayList.add(LightFilter.load(context, R.raw.paint));
        arrayList.add(LightFilter.load(context, R.raw.cartt));
        arrayList.add(LightFilter.load(context, R.raw.acaip));
        return arrayList;
    }

    /**
     * The plasma is rendered first, so applyAdjustment works on the bitmap as renderPlasma2 left
     * it; swapping the two calls changes the order in which the passes act.
     */
    public static void applyFilter(Bitmap bitmap, LightFilter lightFilter) {
        renderPlasma2(bitmap, lightFilter.plasmaSeed, lightFilter.plasmaSize, lightFilter.plasmaRoughness,
            lightFilter.plasmaContrast, lightFilter.plasmaMode, lightFilter.plasmaSpeed, lightFilter.plasmaScale,
            lightFilter.plasmaAlpha);
        // The crop rectangle keeps the bitmap's size and shifts it by the filter offset: an
        // 800x600 bitmap with cropX 10 and cropY 5 gives (10, 5, 810, 605). edgeType fills the
        // border argument and getIntensity() fills the alpha.
        applyAdjustment(bitmap, lightFilter.redCurve, lightFilter.greenCurve, lightFilter.blueCurve,
            lightFilter.masterCurve, lightFilter.hueAdjust, lightFilter.satAdjust, lightFilter.vignette,
            lightFilter.grain, lightFilter.sharpen, lightFilter.glow, lightFilter.fade,
            lightFilter.tint, lightFilter.edgeType, lightFilter.exposure, lightFilter.contrast,
            lightFilter.saturation, lightFilter.cropX, lightFilter.cropY,
            bitmap.getWidth() + lightFilter.cropX, bitmap.getHeight() + lightFilter.cropY, lightFilter.getIntensity());
    }

    // Fills a 256-entry lookup table by cubic spline interpolation between the points, clamped to 0..255.
    public static void buildCurveLut(CurvePoint[] splinePoints, int[] curveLutOut) {
        // Points are expected in increasing x. An empty array makes computeSecondDerivatives throw
        // ArrayIndexOutOfBoundsException. With a single point the loop below never runs, so the
        // table is left untouched.
        double[] secondDerivatives = computeSecondDerivatives(splinePoints);
        int i = 0;
        while (i < splinePoints.length - 1) {
            CurvePoint splinePoint = splinePoints[i];
            int next = i + 1;
            CurvePoint splinePoint2 = splinePoints[next];
            // Entries before the first point hold that point's y: a first point at (10, 20) sets
            // entries 0 to 9 to 20.
            if (i == 0 && splinePoint.x > 0) {
                for (int x = 0; x < splinePoint.x; x++) {
                    if (x < 256) {
                        curveLutOut[x] = Math.round(splinePoint.y);
                        if (curveLutOut[x] < 0) {
                            curveLutOut[x] = 0;
                        }
                        if (curveLutOut[x] > 255) {
                            curveLutOut[x] = 255;
                        }
                    }
                }
            }
            // A segment covers x from the left point up to, but not including, the right point;
            // the right end is written by the next segment or by the tail fill. Two points with
            // equal x give an empty loop here.
            for (int x = splinePoint.x; x < splinePoint2.x; x++) {
                double t = (double) (x - splinePoint.x) / (splinePoint2.x - splinePoint.x);
                double s = 1.0d - t;
                double width = splinePoint2.x - splinePoint.x;
                // The value is a linear blend of the two y values plus a correction from the
                // second derivatives at both ends. For points (0,0) and (255,255) both derivatives
                // are 0, so x 128 gives t ≈ 0.502 and a value of 128.
                double value = splinePoint.y * s + splinePoint2.y * t
                        + width * width / 6.0d * ((s * s * s - s) * secondDerivatives[i] + (t * t * t - t) * secondDerivatives[next]);
                // Entries at 256 or above are skipped, so x values past 255 only shape the curve.
                // Each written result is rounded and clamped to 0..255.
                if (x < 256) {
                    curveLutOut[x] = (int) Math.round(value);
                    if (curveLutOut[x] < 0) {
                        curveLutOut[x] = 0;
                    }
                    if (curveLutOut[x] > 255) {
                        curveLutOut[x] = 255;
                    }
                }
            }
            // On the last segment, entries from the last point's x through 255 take its y. This
            // also writes that point's own entry, which the segment loop left out.
            if (i == splinePoints.length - 2 && splinePoint2.x <= 255) {
                for (int x = splinePoint2.x; x < 256; x++) {
                    curveLutOut[x] = Math.round(splinePoint2.y);
                    if (curveLutOut[x] < 0) {
                        curveLutOut[x] = 0;
                    }
                    if (curveLutOut[x] > 255) {
                        curveLutOut[x] = 255;
                    }
                }
            }
            i = next;
        }
    }

    // Solves the tridiagonal system for the second derivatives of a natural cubic spline through the points.
    public static double[] computeSecondDerivatives(CurvePoint... controlPointsArray) {
        // Each row stores the sub-diagonal, diagonal and super-diagonal in columns 0, 1 and 2.
        double[][] matrix = new double[controlPointsArray.length][3];
        double[] rhs = new double[controlPointsArray.length];
        // The first and last rows have only a diagonal of 1 and a right side of 0, which forces a
        // zero second derivative at both ends. With two points the result is therefore all zeros.
        matrix[0][1] = 1.0d;
        for (int i = 1; i < controlPointsArray.length - 1; i++) {
            int prev = i - 1;
            // Inner rows combine the spacing to both neighbours with the difference between the
            // adjacent slopes, which makes the first derivative continuous across each point.
            matrix[i][0] = (controlPointsArray[i].x - controlPointsArray[prev].x) / 6.0d;
            int next = i + 1;
            matrix[i][1] = (controlPointsArray[next].x - controlPointsArray[prev].x) / 3.0d;
            matrix[i][2] = (controlPointsArray[next].x - controlPointsArray[i].x) / 6.0d;
            rhs[i] = (controlPointsArray[next].y - controlPointsArray[i].y) / (controlPointsArray[next].x - controlPointsArray[i].x)
                    - (controlPointsArray[i].y - controlPointsArray[prev].y) / (controlPointsArray[i].x - controlPointsArray[prev].x);
        }
        int last = controlPointsArray.length - 1;
        matrix[last][1] = 1.0d;
        // The forward sweep removes the sub-diagonal, using the row above after it has already
        // been reduced.
        for (int row = 1; row < controlPointsArray.length; row++) {
            int prev = row - 1;
            double factor = matrix[row][0] / matrix[prev][1];
            matrix[row][1] -= matrix[prev][2] * factor;
            matrix[row][0] = 0.0d;
            rhs[row] -= factor * rhs[prev];
        }
        // The backward sweep removes the super-diagonal, leaving a diagonal system that the
        // division below solves.
        for (int row = controlPointsArray.length - 2; row >= 0; row--) {
            int next = row + 1;
            double factor = matrix[row][2] / matrix[next][1];
            matrix[row][1] -= matrix[next][0] * factor;
            matrix[row][2] = 0.0d;
            rhs[row] -= factor * rhs[next];
        }
        double[] secondDerivatives = new double[controlPointsArray.length];
        for (int i = 0; i < controlPointsArray.length; i++) {
            secondDerivatives[i] = rhs[i] / matrix[i][1];
        }
        return secondDerivatives;
    }
}
