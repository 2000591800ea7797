/*
 * Draws one step image at a point. Each time it draws, it asks the callback for the bitmap, step
 * size, zoom, paints and coordinate mapping. It builds a matrix that fits the bitmap into a square
 * step of step size times zoom, centred on the point's view position and rotated by the point's
 * angle. Default images get the step color filter, while custom images keep their own colors. In
 * debug mode the step's unrotated bounds are outlined.
 */
package com.telmelix.android.kiosk.ui.view.navigation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

public class StepImageView {

    protected float imageX, imageY;
    protected float angleInDegrees;
    /**
     * Reused and reset on each draw, so the transform depends only on the current callback values.
     */
    protected Matrix matrix;
    private PathNavigationCallback callback;

    public StepImageView(float imageX, float imageY, float angleInDegrees, PathNavigationCallback callback) {
        this.imageX = imageX;
        this.imageY = imageY;
        this.angleInDegrees = angleInDegrees;
        this.callback = callback;

        this.matrix = new Matrix();
    }

    public void draw(Canvas canvas, RectF rect, float dx, float dy) {
        Bitmap bitmap = callback.getStepBitmap();

        // Nothing is drawn while the callback has no step bitmap.
        if (bitmap != null) {
            float x = callback.getViewPointX(rect.width(), imageX, dx),
                    y = callback.getViewPointY(rect.height(), imageY, dy);
            // The step is square and scales with zoom. Example: a step size of 10 at zoom 2 is 20
            // pixels, so a point at (100, 100) has its top-left corner at (90, 90).
            float stepWidth = callback.getStepSize() * callback.getCurrentZoom();
            float stepHeight = stepWidth;
            float stepWidthX = x - (stepWidth / 2);
            float stepWidthY = y - (stepHeight / 2);

            Matrix matrix = this.matrix;

            matrix.reset();
            // The order matters. The bitmap is first moved to the step's top-left corner. It is
            // then scaled about that corner so the corner stays put. It is then rotated about the
            // step centre. Example: a 40 by 40 bitmap into a 20 pixel step scales by 0.5.
            matrix.preTranslate(stepWidthX, stepWidthY);
            matrix.postScale( stepWidth / bitmap.getWidth(), stepHeight / bitmap.getHeight(), stepWidthX, stepWidthY);
            matrix.postRotate(angleInDegrees, x, y);

            Paint paint = callback.getPaint();
            Paint paintBitmap = callback.getPaintBitmap();
            // The bitmap paint comes from the callback, so its current filter is saved here and
            // put back after drawing. That keeps the step tint from carrying over into other
            // drawing.
            ColorFilter colorFilter = paintBitmap.getColorFilter();

            if (!callback.isCustomStepImage()) {
                paintBitmap.setColorFilter(callback.getStepColorFilter());
            }
            canvas.drawBitmap(bitmap, matrix, paintBitmap);
            paintBitmap.setColorFilter(colorFilter);

            // The shared paint is set to red before the debug check, so this happens even when no
            // outline is drawn.
            paint.setColor(Color.RED);

            // The outline uses the unrotated step bounds, so it does not turn with the image.
            if (callback.isDebug()) {
                canvas.drawRect(
                        stepWidthX, stepWidthY,
                        stepWidthX + stepWidth, stepWidthY + stepHeight,
                        paint
                );
            }
        }
    }
}
