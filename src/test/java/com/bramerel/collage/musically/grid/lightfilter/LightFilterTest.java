/*
 * Checks the light filters against the shadowed LightFilterHelper. lut builds a 256-entry table
 * from x,y point pairs through buildCurveLut. apply recomputes a single colour as the shadow's
 * applyAdjustment does at full alpha: each channel curve, then the master curve, then saturation
 * scaled around a 0.299/0.587/0.114 luma. This lets the editor test predict pixels for each preset
 * it loads from raw resources.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.bramerel.collage.musically.grid.EditorTestBase;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import dev.photo.collage.frame.R;

public class LightFilterTest extends EditorTestBase {

    static int[] lut(int... xy) {
        CurvePoint[] points = new CurvePoint[xy.length / 2];
        for (int i = 0; i < points.length; i++) {
            points[i] = new CurvePoint(xy[2 * i], xy[2 * i + 1]);
        }
        int[] table = new int[256];
        // −1 marks entries that buildCurveLut did not write, so any left over fail the range
        // checks.
        Arrays.fill(table, -1);
        LightFilterHelper.buildCurveLut(points, table);
        return table;
    }

    static int apply(LightFilter f, int c) {
        float r = f.masterCurve[f.redCurve[Color.red(c)]], g = f.masterCurve[f.greenCurve[Color.green(c)]],
                b = f.masterCurve[f.blueCurve[Color.blue(c)]], l = 0.299f * r + 0.587f * g + 0.114f * b, s = f.saturation;
        return Color.rgb(Math.round(l + (r - l) * s), Math.round(l + (g - l) * s), Math.round(l + (b - l) * s));
    }

    /** Filter applies autumn to the photo, warming it, and the next press applies basic on top. */
    @Test
    public void filterAppliesPresetsInTurn() throws Exception {
        int grey = Color.rgb(100, 100, 100), orange = Color.rgb(200, 120, 60);
        start(halves(40, 20, grey, orange));
        Bitmap before = photo();
        int[] expected = {grey, orange};
        // Each press works on the current photo, so the expected colours chain: basic is applied
        // to autumn's output.
        for (int raw : new int[]{R.raw.autumn, R.raw.basic}) {
            tap(R.id.editor_filter);
            LightFilter f = LightFilter.load(activity, raw);
            for (int i = 0; i < 2; i++) {
                expected[i] = apply(f, expected[i]);
                assertTrue(near(expected[i], photo().getPixel(5 + 30 * i, 10)));
            }
        }
        int warm = photo().getPixel(5, 10);
        assertTrue(Color.red(warm) > 110 && Color.blue(warm) < 90);
        // The earlier bitmap is still grey, so the filter result is a different bitmap.
        assertTrue(near(grey, before.getPixel(5, 10)));
    }

    /** All 49 presets load, and no two are alike. */
    @Test
    public void all49PresetsLoadAndDiffer() throws Exception {
        List<LightFilter> filters = LightFilterHelper.loadFilters(RuntimeEnvironment.getApplication());
        assertEquals(49, filters.size());
        Set<String> seen = new HashSet<>();
        for (LightFilter f : filters) {
            StringBuilder sb = new StringBuilder();
            // Fingerprints a preset from every declared field, arrays by content, so any differing
            // field gives a different string.
            for (Field field : LightFilter.class.getDeclaredFields()) {
                Object v = field.get(f);
                sb.append(v instanceof int[] ? Arrays.toString((int[]) v) : v).append(' ');
            }
            assertTrue("preset " + seen.size(), seen.add(sb.toString()));
        }
    }

    /** buildCurveLut: flat outside the points, entry 255 set, clamped, identity; the spline's second derivative. */
    @Test
    public void curveRules() {
        // With points (32,40) and (224,200), every x up to 32 maps to 40 and every x from 224 on
        // maps to 200.
        int[] flat = lut(32, 40, 224, 200);
        for (int x = 0; x < 256; x++) {
            if (x <= 32 || x >= 224) {
                assertEquals(x <= 32 ? 40 : 200, flat[x]);
            }
        }
        int[] identity = lut(0, 0, 255, 255);
        for (int x = 0; x < 256; x++) {
            assertEquals(x, identity[x]);
        }
        // Values must be clamped to 0..255: the peak of 300 at x 100 becomes 255, and the ends of
        // −30 and −10 become 0.
        int[] clamped = lut(10, -30, 100, 300, 200, -10);
        for (int v : clamped) {
            assertTrue(v >= 0 && v <= 255);
        }
        assertEquals(0, clamped[0]);
        assertEquals(255, clamped[100]);
        assertEquals(0, clamped[255]);
        // Natural spline with h = 100 on both sides and slopes 0.5 and 1: 4h·M = 6·(1 − 0.5) gives
        // M = 0.0075 in the middle, and the ends are 0.
        double[] d = LightFilterHelper.computeSecondDerivatives(new CurvePoint(0, 0), new CurvePoint(100, 50), new CurvePoint(200, 150));
        assertArrayEquals(new double[]{0, 0.0075, 0}, d, 1e-9);
    }
}
