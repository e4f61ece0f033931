/*
 * Renders the tilt effect. The blurred mask fills the frame, and the sharp source is drawn over it
 * in an offscreen layer whose alpha is then multiplied by a gradient, so the source shows only
 * around the focus. scale fits the source into the requested size; onDraw works in source pixels,
 * and touch points are divided by scale to get back to them. The view edits its own copy of the
 * settings and redraws whenever they change. EditorActivity also draws one straight onto a bitmap
 * canvas at scale 1.
 */
package com.bramerel.collage.musically.grid.tilt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.collage.musically.grid.tilt.TiltSettings.TiltMode;

/**
 * Shows the source fitted into the given size, with the mask (blurred copy) outside the focus
 * through a soft edge. Dragging moves the focus.
 */
public class TiltView extends View {

    /**
     * Fully opaque out to 60% of the radius, then fading to clear at the edge.
     */
    private static final int[] RADIAL_COLORS = {Color.BLACK, Color.BLACK, Color.TRANSPARENT};
    private static final float[] RADIAL_STOPS = {0f, 0.6f, 1f};
    /**
     * Clear at the band edges and solid in the middle 40% of the 2*radius span. E.g. centerY 100
     * and radius 50: solid from y 80 to 120, fading out by y 50 and 150.
     */
    private static final int[] LINEAR_COLORS = {Color.TRANSPARENT, Color.BLACK, Color.BLACK, Color.TRANSPARENT};
    private static final float[] LINEAR_STOPS = {0f, 0.3f, 0.7f, 1f};

    public TiltSettings settings;
    Bitmap source;
    Bitmap mask;
    /** View pixels per source pixel. */
    float scale;
    RectF sourceRect;
    Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    Paint fadePaint = new Paint();

    public TiltView(Context context, Bitmap source, Bitmap mask, int width, int height, TiltSettings settings) {
        super(context);
        this.source = source;
        this.mask = mask;
        int w = source.getWidth();
        int h = source.getHeight();
        // Fits inside the given size. E.g. 400x200 into 200x200 gives min(0.5, 1) = 0.5.
        scale = Math.min((float) width / w, (float) height / h);
        sourceRect = new RectF(0, 0, w, h);
        // Copied, so dragging doesn't change the caller's settings. With none given, the focus
        // starts at the centre with a radius of a quarter of the shorter side.
        this.settings = settings != null ? new TiltSettings(settings)
                : new TiltSettings(TiltMode.RADIAL, w / 2f, h / 2f, Math.min(w, h) / 4f);
        this.settings.listener = this::invalidate;
        // Fills snapshot right away.
        this.settings.changed();
        // DST_IN scales the layer's pixels by the gradient's alpha, so where the gradient is clear
        // the mask below shows through.
        fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(Math.round(source.getWidth() * scale), Math.round(source.getHeight() * scale));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Everything below is drawn in source pixels.
        canvas.scale(scale, scale);
        TiltSettings s = settings;
        if (s.mode == TiltMode.NONE) {
            // NONE shows the source alone, with no blur.
            canvas.drawBitmap(source, 0, 0, bitmapPaint);
            return;
        }
        // The mask is stretched to the source's size, since its size may differ.
        canvas.drawBitmap(mask, null, sourceRect, bitmapPaint);
        // The source goes into a layer whose alpha is then cut to the focus by the gradient.
        int layer = canvas.saveLayer(sourceRect, null);
        canvas.drawBitmap(source, 0, 0, bitmapPaint);
        fadePaint.setShader(s.mode == TiltMode.RADIAL
                ? new RadialGradient(s.centerX, s.centerY, s.radius, RADIAL_COLORS, RADIAL_STOPS, Shader.TileMode.CLAMP)
                : new LinearGradient(0, s.centerY - s.radius, 0, s.centerY + s.radius, LINEAR_COLORS, LINEAR_STOPS, Shader.TileMode.CLAMP));
        canvas.drawRect(sourceRect, fadePaint);
        // Restoring the layer composites the faded source onto the mask.
        canvas.restoreToCount(layer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // The focus follows the finger; UP and other actions are consumed without a change.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            settings.centerX = event.getX() / scale;
            settings.centerY = event.getY() / scale;
            settings.changed();
        }
        return true;
    }
}
