/*
 * Builds a LightFilter from a raw resource and sets fields by name through reflection, so every
 * key in a preset must match a field of this class exactly. A line whose first value holds a comma
 * is a curve: LightFilterHelper.buildCurveLut writes it into the table of the field named key plus
 * "Curve". Other lines set an int or float field by its declared type. Any read, parse or
 * reflection failure becomes a RuntimeException that names the resource.
 */
package com.bramerel.collage.musically.grid.lightfilter;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;

/**
 * One filter preset, read from a raw text resource with one "name value" line a field, curves as
 * "red x,y x,y ..." (also green, blue, master) and "intensity 0.8" for its strength. Absent fields
 * leave the image unchanged.
 */
public class LightFilter {
    public int plasmaSeed, plasmaSize, plasmaMode, plasmaAlpha;
    public float plasmaRoughness, plasmaContrast, plasmaSpeed, plasmaScale;
    /**
     * Each table starts as identity, mapping every level to itself, so a curve absent from the
     * preset changes nothing.
     */
    public int[] redCurve = identity(), greenCurve = identity(), blueCurve = identity(), masterCurve = identity();
    public int hueAdjust, satAdjust, vignette, edgeType, cropX, cropY;
    public float grain, sharpen, glow, fade, tint, exposure;
    /**
     * Defaults are the neutral values used when a preset line is absent; the other numeric fields
     * start at 0.
     */
    public float contrast = 1, saturation = 1;
    /**
     * Package-private, yet load can still set it, because getDeclaredField reaches every field of
     * its own class.
     */
    float intensity = 1;

    public float getIntensity() {
        return intensity;
    }

    private static int[] identity() {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = i;
        }
        return table;
    }

    public static LightFilter load(Context context, int rawId) {
        LightFilter filter = new LightFilter();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getResources().openRawResource(rawId), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                // Blank lines and single words are skipped.
                if (parts.length < 2) {
                    continue;
                }
                if (parts[1].indexOf(',') >= 0) {
                    // E.g. "red 0,0 128,150 255,255" gives three points, written into redCurve.
                    CurvePoint[] points = new CurvePoint[parts.length - 1];
                    for (int i = 1; i < parts.length; i++) {
                        String[] xy = parts[i].split(",");
                        points[i - 1] = new CurvePoint(Integer.parseInt(xy[0]), Float.parseFloat(xy[1]));
                    }
                    LightFilterHelper.buildCurveLut(points,
                            (int[]) LightFilter.class.getDeclaredField(parts[0] + "Curve").get(filter));
                } else {
                    Field field = LightFilter.class.getDeclaredField(parts[0]);
                    // Fields that aren't int take the float branch, so only int and float fields
                    // can be set this way.
                    if (field.getType() == int.class) {
                        field.setInt(filter, Integer.parseInt(parts[1]));
                    } else {
                        field.setFloat(filter, Float.parseFloat(parts[1]));
                    }
                }
            }
            reader.close();
        } catch (Exception e) {
            throw new RuntimeException("Bad filter preset " + rawId, e);
        }
        return filter;
    }
}
