/*
 * Draws a bitmap scaled to fit the screen with a movable crop rectangle over it, and converts that
 * rectangle back to source-bitmap pixels in the get*Pos methods. The rectangle is four corner
 * points plus four edge midpoints. Changes go through moveCorner, moveCropBy or
 * adjustToAspectRatio; each ends with updateHandles so the midpoints and handle rectangles follow
 * the corners. In onTouchEvent a press picks a corner, an edge midpoint (mode 0 only) or the
 * interior, and later moves drag that piece. setMode chooses free cropping (mode 0) or a fixed
 * width-to-height ratio that corner drags keep.
 */
package com.bramerel.collage.musically.grid.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.bramerel.collage.musically.grid.storage.StorageDirs;

import dev.photo.collage.frame.R;

/**
 * Crop editor view: draws the image with a movable crop rectangle, corner handles and edge handles.
 */
public class CropView extends View {


    Paint bitmapPaint;
    /**
     * Screen pixels per bitmap pixel, chosen in the constructor so the whole image fits. The
     * position getters divide by it.
     */
    float scale;
    int margin;
    Paint borderPaint;
    int imageOffset;
    public int sampleSize;
    Bitmap bitmap;
    int bitmapWidth;
    int bitmapHeight;
    Matrix matrix;
    float scaledWidth;
    float scaledHeight;
    boolean changed;
    int viewHeight;
    int viewWidth;
    /**
     * Image edges in view coordinates. leftBound and topBound are both imageOffset, so code that
     * uses leftBound as a vertical limit gets the same value.
     */
    int leftBound;
    int rightBound;
    int topBound;
    int bottomBound;
    /**
     * The corner or midpoint picked on ACTION_DOWN. It is the same object as one of the point
     * fields, so moveCorner can identify it with ==; it is null when the press hit none.
     */
    PointF activePoint;
    PointF originCorner;
    int mode;
    PointF topLeft;
    PointF topRight;
    PointF bottomRight;
    boolean moveWhole;
    PointF bottomLeft;
    PointF leftMid;
    PointF rightMid;
    PointF topMid;
    PointF bottomMid;
    RectF topHandle;
    RectF bottomHandle;
    RectF leftHandle;
    RectF rightHandle;
    Paint handlePaint;
    Paint highlightPaint;
    float handleRadius;
    float handleWidth;
    float handleCornerRadius;
    float handleHeight;
    int orientation;
    Paint clearPaint;
    float minSize;
    /**
     * Touch tests compare squared distance with handleRadius squared times this value, so the hit
     * radius is about 1.41 times the drawn handle radius.
     */
    final float touchRadiusScale = 2.0f;
    float lastTouchX;
    float lastTouchY;
    /**
     * Width divided by height, kept by corner drags whenever mode is not 0.
     */
    float aspectRatio;

    public CropView(Context context, String sourcePath, int width, int height, Bitmap bitmapParam, int sampleSize)
    {
        super(context);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scale = 1;
        margin = 50;
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        imageOffset = 25;
        this.sampleSize = 1;
        changed = false;
        leftBound = imageOffset;
        mode = 0;

        moveWhole = false;
        aspectRatio = 1.0f;

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handleRadius = 25f;
        handleWidth = 15f;
        handleCornerRadius = 6f;
        handleHeight = 10f;

        orientation = 0;
        minSize = 70;
        topBound = leftBound;


        borderPaint.setStrokeWidth(3);
        borderPaint.setColor(Color.WHITE);
        highlightPaint = new Paint(borderPaint);
        highlightPaint.setStrokeWidth(4);
        handlePaint.setColor(Color.WHITE);


        clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // Sizes come from the smaller screen side. Example: on a 1080 by 1920 screen minDim is
        // 1080, margin 72, imageOffset and handleRadius 36, minSize 180, handleHeight 27,
        // handleWidth 36 and handleCornerRadius 21.6.
        float minDim = Math.min(height, width);
        margin = (int)(minDim/15);
        // Keeps the margin even so its half, imageOffset, is exact: 1065/15 gives 71, which
        // becomes 70, so the offset is 35.
        if(margin%2 == 1) margin--;

        imageOffset = margin/2;
        leftBound = imageOffset;
        topBound = leftBound;

        handleRadius = imageOffset;

        minSize = minDim/6;
        handleHeight = minDim/40;
        handleWidth = minDim/30;
        handleCornerRadius = minDim/50;

        viewWidth = width;
        viewHeight = height;
        // Without a supplied bitmap, one is decoded from sourcePath, and the decoder reports
        // sample size and orientation through one-element arrays. A supplied bitmap uses the
        // caller's sampleSize instead.
        if(bitmapParam == null) {
            int[] sampleSizeOut = new int[1];
            int[] orientationOut = new int[1];

            bitmap = CropBitmapDecoder.decode(sourcePath, StorageDirs.getStoragePath(context), sampleSizeOut, orientationOut);

            this.sampleSize = sampleSizeOut[0];
            this.orientation = orientationOut[0];
        }
        else
        {
            bitmap = bitmapParam;
            this.sampleSize = sampleSize;
        }

        float buttonSize = context.getResources().getDimension(R.dimen.crop_button_size);
        float toolbarHeight = context.getResources().getDimension(R.dimen.toolbar_height);
        float buttonStripHeight = 1.2f * buttonSize;
        // With no bitmap, the points and handles stay null. onDraw, onTouchEvent and setMode test
        // topLeft for that and stop.
        if (bitmap != null)
        {
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            // The image must fit the width minus the margin, and the height minus the margin, the
            // button strip (1.2 button sizes) and the toolbar. The smaller ratio wins so both fit.
            // Example: width 1080, margin 72 and a 2016-pixel-wide bitmap give 1008/2016 = 0.5
            // when the height limit is larger.
            scale = Math.min((float) (width - margin)/bitmapWidth, (float) (height - margin - buttonStripHeight - toolbarHeight)/bitmapHeight);

            matrix = new Matrix();
            matrix.postScale(scale, scale);
            // Scaling before translating puts bitmap pixel (0,0) at (leftBound, topBound).
            matrix.postTranslate(imageOffset, imageOffset);

            scaledWidth = Math.round(bitmapWidth*scale);
            scaledHeight = Math.round(bitmapHeight*scale);
            rightBound = (int) (scaledWidth + leftBound);
            bottomBound = (int) (scaledHeight + leftBound);
            originCorner = new PointF(leftBound, topBound);
            topLeft = new PointF(leftBound, topBound);
            bottomLeft = new PointF(leftBound, topBound + scaledHeight);
            topRight = new PointF(leftBound + scaledWidth, topBound);
            bottomRight = new PointF(leftBound + scaledWidth, topBound + scaledHeight);


            leftMid = new PointF(leftBound, topBound + scaledHeight/2);
            rightMid = new PointF(rightBound, topBound + scaledHeight/2);
            topMid = new PointF(leftBound + scaledWidth/2, topBound);
            bottomMid = new PointF(leftBound + scaledWidth/2, bottomBound);

            // The top and bottom handles are bars 2*handleWidth wide and 2*handleHeight tall; the
            // side handles are the same bar stood upright.
            topHandle = new RectF(topMid.x - handleWidth, topMid.y - handleHeight, topMid.x + handleWidth, topMid.y + handleHeight);
            bottomHandle = new RectF(bottomMid.x - handleWidth, bottomMid.y - handleHeight, bottomMid.x +
                    handleWidth, bottomMid.y + handleHeight);
            leftHandle = new RectF(leftMid.x - handleHeight, leftMid.y - handleWidth, leftMid.x +
                    handleHeight, leftMid.y + handleWidth);
            rightHandle = new RectF(rightMid.x - handleHeight,rightMid.y - handleWidth, rightMid.x +
                    handleHeight, rightMid.y + handleWidth);
        }
    }

    /**
     * Replaces the crop with the largest rectangle of aspectRatio that fits the image, centred
     * along the spare axis. Example: a 400 by 200 scaled image with ratio 1 is wider than 1, so
     * the crop becomes 200 by 200 with topLeft.x at leftBound + 100.
     */
    private void adjustToAspectRatio()
    {
        topLeft.x = leftBound;
        topLeft.y = leftBound;
        bottomLeft.x = leftBound;
        topRight.y = leftBound;

        if (scaledWidth / scaledHeight > aspectRatio) // make it fill vertically;
        {
            topLeft.x = leftBound + (scaledWidth - Math.round(scaledHeight * aspectRatio))/2;
            bottomLeft.x = topLeft.x;
            bottomRight.y = bottomBound;
            bottomLeft.y = bottomBound;

            topRight.x = topLeft.x + scaledHeight * aspectRatio;
            bottomRight.x = topLeft.x + scaledHeight * aspectRatio;
        }
        else // make it fill horizontally;
        {
            topLeft.y = topBound + (scaledHeight - Math.round(scaledWidth / aspectRatio))/2;
            topRight.y = topLeft.y;

            bottomLeft.y = topRight.y + scaledWidth / aspectRatio;
            bottomRight.y = topRight.y + scaledWidth / aspectRatio;
            bottomRight.x = rightBound;
            topRight.x = rightBound;
        }

        updateHandles();
    }

    /**
     * Tests top-left, bottom-left, top-right, then bottom-right, and returns the first corner
     * within the touch radius. Where corners overlap, the earlier one wins. It returns the field
     * itself, which moveCorner relies on for its == checks.
     */
    PointF findCornerAt(float touchX, float touchY)
    {
        if ((touchX - topLeft.x) * (touchX - topLeft.x) + (touchY - topLeft.y) * (touchY - topLeft.y) < handleRadius * handleRadius * touchRadiusScale)
            return topLeft;
        if ((touchX - bottomLeft.x) * (touchX - bottomLeft.x) + (touchY - bottomLeft.y) * (touchY - bottomLeft.y) < handleRadius * handleRadius * touchRadiusScale)
            return bottomLeft;
        if ((touchX - topRight.x) * (touchX - topRight.x) + (touchY - topRight.y) * (touchY - topRight.y) < handleRadius * handleRadius * touchRadiusScale)
            return topRight;
        if ((touchX - bottomRight.x) * (touchX - bottomRight.x) + (touchY - bottomRight.y) * (touchY - bottomRight.y) < handleRadius * handleRadius * touchRadiusScale)
            return bottomRight;
        return null;
    }

    /**
     * Rebuilds the midpoints and handle rectangles from the corners. Skipping it after a corner
     * change would leave the edge bars and midpoint hit tests at the old place.
     */
    void updateHandles(){
        rightMid.x = topRight.x;
        leftMid.x = topLeft.x;
        topMid.y = topLeft.y;
        bottomMid.y = bottomLeft.y;

        rightMid.y = topLeft.y + (bottomLeft.y - topLeft.y)/2;
        leftMid.y = topLeft.y + (bottomLeft.y - topLeft.y)/2;

        bottomMid.x = topLeft.x + (topRight.x - topLeft.x)/2;
        topMid.x = topLeft.x + (topRight.x - topLeft.x)/2;

        topHandle.set(topMid.x - handleWidth, topMid.y - handleHeight, topMid.x + handleWidth, topMid.y + handleHeight);
        bottomHandle.set(bottomMid.x - handleWidth, bottomMid.y - handleHeight, bottomMid.x + handleWidth, bottomMid.y + handleHeight);
        leftHandle.set(leftMid.x - handleHeight, leftMid.y - handleWidth, leftMid.x + handleHeight, leftMid.y + handleWidth);
        rightHandle.set(rightMid.x - handleHeight,rightMid.y - handleWidth, rightMid.x + handleHeight, rightMid.y + handleWidth);
    }

    /**
     * Clamps (x, y) into the image, then moves one point. An edge midpoint becomes the corner it
     * moves with the other axis pinned: leftMid and topMid move topLeft, rightMid and bottomMid
     * move bottomRight, so only that edge shifts. A null point matches no branch and only
     * refreshes the handles.
     */
    void moveCorner(PointF corner, float x, float y)
    {
        if (x < leftBound) x = leftBound;
        if (x > rightBound) x = rightBound;
        if (y < leftBound) y = leftBound;
        if (y > bottomBound) y = bottomBound;

        if (corner == leftMid)
        {
            corner = topLeft;
            y = topLeft.y;
        }
        else if (corner == topMid)
        {
            corner = topLeft;
            x = topLeft.x;
        }
        else if (corner == rightMid)
        {
            corner = bottomRight;
            y = bottomRight.y;
        }
        else if (corner == bottomMid)
        {
            corner = bottomRight;
            x = bottomRight.x;
        }

        if (corner == topLeft)
        {
            if (mode != 0)
            {
                // In ratio modes, y is derived from x so the opposite corner stays fixed and width
                // over height stays aspectRatio. Example: with ratio 2, dragging topLeft 40 pixels
                // right moves it 20 pixels down.
                y = topLeft.y + (x - topLeft.x) / aspectRatio;
                // If that would pass the top edge, the height is pinned to the full distance to
                // the top and the width is derived from it.
                if (y < leftBound)
                {
                    y = topBound;
                    x = topRight.x - (bottomLeft.y - topBound) * aspectRatio;
                }
            }

            // Rejects the whole move, with no partial update, if the crop would become narrower or
            // shorter than minSize.
            if (x <= topRight.x - minSize && y <= bottomLeft.y - minSize)
            {
                bottomLeft.x = x;
                topLeft.x = x;
                leftMid.x = x;
                topLeft.y = y;
                topRight.y = y;
                topMid.y = y;
            }
            else
                return;
        }
        else if (corner == bottomLeft)
        {
            if (mode != 0)
            {
                // Here x moving left grows the crop, so y grows downward by that amount over
                // aspectRatio. The other corners apply the same rule with their own signs.
                y = bottomLeft.y + (bottomLeft.x - x) / aspectRatio;
                if (y > bottomBound)
                {
                    y = bottomBound;
                    x = bottomRight.x - (bottomBound - topLeft.y) * aspectRatio;
                }
            }

            if (x <= bottomRight.x - minSize && y >= topLeft.y + minSize)
            {
                topLeft.x = x;
                bottomLeft.x = x;
                leftMid.x = x;
                bottomLeft.y = y;
                bottomRight.y = y;
                bottomMid.y = y;

            }
            else
                return;
        }
        else if (corner == topRight)
        {
            if (mode != 0)
            {
                y = topRight.y + (topRight.x - x) / aspectRatio;
                if (y < topBound)
                {
                    y = topBound;
                    x = topLeft.x + (bottomRight.y - topBound) * aspectRatio;
                }
            }

            if (x >= topLeft.x + minSize && y <= bottomRight.y - minSize)
            {
                bottomRight.x = x;
                topRight.x = x;
                rightMid.x = x;
                topRight.y = y;
                topLeft.y = y;
                topMid.y = y;
            }
            else
                return;

        }
        else if (corner == bottomRight)
        {
            if (mode != 0)
            {
                y = bottomRight.y + (x - bottomRight.x) / aspectRatio;
                if (y > bottomBound)
                {
                    y = bottomBound;
                    x = bottomLeft.x + (bottomBound - topRight.y) * aspectRatio;
                }
            }

            if (x >= bottomLeft.x + minSize && y >= topRight.y + minSize)
            {
                topRight.x = x;
                bottomRight.x = x;
                rightMid.x = x;
                bottomRight.y = y;
                bottomLeft.y = y;
                bottomMid.y = y;

            }
            else
                return;
        }
        updateHandles();
    }

    /**
     * Uses the same squared-distance test as findCornerAt, against the midpoints in the order
     * left, top, right, bottom.
     */
    PointF findMidpointAt(float x, float y)
    {
        // no longer than touching radius to the handle
        if ((x - leftMid.x) * (x - leftMid.x) + (y - leftMid.y) * (y - leftMid.y) < handleRadius * handleRadius * touchRadiusScale)
            return leftMid;
        if ((x - topMid.x) * (x - topMid.x) + (y - topMid.y) * (y - topMid.y) < handleRadius * handleRadius * touchRadiusScale)
            return topMid;
        if ((x - rightMid.x) * (x - rightMid.x) + (y - rightMid.y) * (y - rightMid.y) < handleRadius * handleRadius * touchRadiusScale)
            return rightMid;
        if ((x - bottomMid.x) * (x - bottomMid.x) + (y - bottomMid.y) * (y - bottomMid.y) < handleRadius * handleRadius * touchRadiusScale)
            return bottomMid;
        return null;
    }

    /**
     * Strict comparisons: a touch exactly on an edge counts as outside, so it does not start a
     * whole-crop drag.
     */
    boolean isInsideCrop(float x, float y)
    {
        if (x <= topLeft.x || x >= bottomRight.x || y <= topLeft.y || y >= bottomRight.y) return false;

        return true;
    }

    /**
     * Shifts the rectangle without resizing it. Each delta is first cut so no edge leaves the
     * image; for example, topLeft.x 40 with leftBound 36 turns a dx of -10 into -4.
     */
    void moveCropBy(float dx, float dy){
        if (topLeft.x + dx < leftBound) dx = leftBound - topLeft.x;
        if (topLeft.y + dy < leftBound) dy = leftBound - topLeft.y;
        if (bottomRight.x + dx > rightBound) dx = rightBound - bottomRight.x;
        if (bottomRight.y + dy > bottomBound) dy = bottomBound - bottomRight.y;


        topLeft.x += dx;
        topLeft.y += dy;
        bottomLeft.x += dx;
        bottomLeft.y += dy;
        topRight.x += dx;
        topRight.y += dy;
        bottomRight.x += dx;
        bottomRight.y += dy;

        updateHandles();
    }
    /**
     * Maps a view position to source pixels: subtract the image origin, divide by scale, round,
     * multiply by sampleSize, and clamp negatives to 0. Example: bottomRight.y 336, topBound 36,
     * scale 0.5 and sampleSize 2 give 600 * 2 = 1200. The other three getters use the same steps.
     */
    public int getBottomPos()
    {
        int by = Math.round((bottomRight.y - topBound) / scale);
        by *= sampleSize;
        if (by < 0) by = 0;
        return by;
    }

    public int getLeftPos()
    {
        int lx = Math.round((topLeft.x - leftBound) / scale);
        lx *= sampleSize;
        if (lx < 0) lx = 0;
        return lx;
    }

    public int getRightPos()
    {
        int rx = Math.round((bottomRight.x - leftBound) / scale);
        rx *= sampleSize;
        if (rx < 0) rx = 0;
        return rx;
    }

    public int getTopPos()
    {
        int ty = Math.round((topLeft.y - topBound) / scale);
        ty *= sampleSize;
        if (ty < 0) ty = 0;
        return ty;
    }

    @Override
    public void onDraw (Canvas canvas)
    {
        if (bitmap != null && !bitmap.isRecycled())
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        // Without a bitmap there are no corners, so there is no crop to draw.
        if (topLeft == null) return;


        // The dimming goes into its own layer limited to the image bounds. DST_OUT in clearPaint
        // then erases the crop area from that layer only, so the bitmap shows through there after
        // restore.
        int saveID = canvas.saveLayer(leftBound, topBound, rightBound, bottomBound, null, Canvas.MATRIX_SAVE_FLAG |
                Canvas.CLIP_SAVE_FLAG |
                Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
                Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
                Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        canvas.drawColor(0x95000000);
        canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, clearPaint);
        canvas.restoreToCount(saveID);

        float x = topLeft.x;
        float y = topLeft.y;
        // One third of the crop's width and height. The loop draws lines at 0, 1/3, 2/3 and 3/3,
        // with highlightPaint for the outer edges (i 0 and 3) and borderPaint for the inner grid.
        float dispX = (topRight.x - topLeft.x)/3;
        float dispY = (bottomLeft.y - topLeft.y)/3;

        for (int i = 0; i < 4; i++)
        {
            if (i == 0 || i == 3) {
                canvas.drawLine(x, topLeft.y, x, bottomLeft.y, highlightPaint);
                canvas.drawLine(topLeft.x, y, topRight.x, y, highlightPaint);
            }
            else
            {
                canvas.drawLine(x, topLeft.y, x, bottomLeft.y, borderPaint);
                canvas.drawLine(topLeft.x, y, topRight.x, y, borderPaint);
            }
            x += dispX;
            y += dispY;
        }

        canvas.drawCircle(topLeft.x, topLeft.y, handleRadius, handlePaint);
        canvas.drawCircle(bottomLeft.x, bottomLeft.y, handleRadius, handlePaint);
        canvas.drawCircle(topRight.x, topRight.y, handleRadius, handlePaint);
        canvas.drawCircle(bottomRight.x, bottomRight.y, handleRadius, handlePaint);

        // Edge bars are drawn only in mode 0, matching onTouchEvent, which looks for midpoints
        // only in that mode.
        if (mode == 0){
            canvas.drawRoundRect(leftHandle, handleCornerRadius, handleCornerRadius, handlePaint);
            canvas.drawRoundRect(topHandle, handleCornerRadius, handleCornerRadius, handlePaint);
            canvas.drawRoundRect(rightHandle, handleCornerRadius, handleCornerRadius, handlePaint);
            canvas.drawRoundRect(bottomHandle, handleCornerRadius, handleCornerRadius, handlePaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The scaled image plus the full margin leaves imageOffset, half the margin, on every side
        // for handles that stick out past the image edge.
        setMeasuredDimension(Math.round(bitmapWidth*scale) + margin, Math.round(bitmapHeight*scale) + margin);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (topLeft == null) return false;

        float tx = e.getX();
        float ty = e.getY();
        changed = false;
        switch (e.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Corners are tested before midpoints and the interior, so a press near both a
                // corner and a midpoint grabs the corner.
                activePoint = findCornerAt(tx, ty);
                if (activePoint == null)
                {
                    // if we're in aspect ratio mode, do nothing with midpoint handles
                    if (mode == 0) activePoint = findMidpointAt(tx, ty);
                    if (activePoint == null)
                    {
                        // The press position is stored so each later move applies only the change
                        // since the previous event.
                        moveWhole = isInsideCrop(tx, ty);
                        lastTouchX = tx;
                        lastTouchY = ty;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                moveWhole = false;
                // moveWhole is cleared first, so an up without a handle falls into the moveCorner
                // branch with a null point, which only refreshes the handles.
                if (activePoint != null) break;
                // without an active handle, falls through to the move handling
            case MotionEvent.ACTION_MOVE:
                // A handle drag resizes through moveCorner. A press that began outside the crop
                // also lands here with a null point, and only the handles are refreshed.
                if (activePoint != null || !moveWhole)
                {
                    changed = true;
                    moveCorner(activePoint, tx, ty);
                }
                else
                {
                    moveCropBy(tx - lastTouchX, ty - lastTouchY);
                    lastTouchX = tx;
                    lastTouchY = ty;
                }
        }
        postInvalidate();
        return true;
    }

    public void setMode(int mode){
        // A value outside 0 to 10 keeps the previous mode, and the lines below re-apply that
        // mode's ratio.
        if(mode>=0 && mode < 11) this.mode = mode;

        if (this.mode == 0) aspectRatio = 1.0f;
        if (this.mode == 1) aspectRatio = 1.0f;
        else if (this.mode == 2) aspectRatio = 2.0f;
        else if (this.mode == 3) aspectRatio = 1.0f/2.0f;
        else if (this.mode == 4) aspectRatio = 1.5f;
        else if (this.mode == 5) aspectRatio = 1.0f/1.5f;
        else if (this.mode == 6) aspectRatio = 4.0f/3.0f;
        else if (this.mode == 7) aspectRatio = 3.0f/4.0f;
        else if (this.mode == 8) aspectRatio = 4.0f/5.0f;
        else if (this.mode == 9) aspectRatio = 5.0f/7.0f;
        else if (this.mode == 10) aspectRatio = 16.0f/9.0f;

        // Switching to a ratio mode resets the crop to the largest centred rectangle of that
        // ratio; mode 0 keeps the current rectangle.
        if (this.mode != 0 && topLeft != null) adjustToAspectRatio();
        postInvalidate();
    }

}
