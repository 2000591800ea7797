/*
 * Holds the shared drawing logic for path navigation modes. Points arrive through update and are
 * kept in a list. On draw, the image matrix and image size give the on-screen image rectangle.
 * That rectangle is used to turn points into a connected stroked track and to place a step image
 * at the most recent point. Subclasses choose which point list the track uses.
 */
package com.telmelix.android.kiosk.ui.view.navigation;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;

public abstract class BasePathNavigation extends PathNavigationView {

    /**
     * Points received through update, in arrival order; drawStep always uses the last one.
     */
    protected ArrayList<PathNavigationPoint> points;
    /**
     * Reused for every track and reset before each build.
     */
    protected Path path;
    /**
     * Antialiased paint that drawTracks sets to the path color, stroke style and a 6 pixel width
     * on each call.
     */
    protected Paint paint;

    public BasePathNavigation(PathNavigationCallback callback) {
        super(callback);

        points = new ArrayList<>();
        path = new Path();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Both draw steps run while holding this object's monitor, so update and clear cannot change
     * the lists halfway through a frame. Taking the same monitor a second time is allowed because
     * Java monitors are reentrant.
     */
    protected void draw(Canvas canvas, ArrayList<PathNavigationPoint> points) {
        synchronized (this) {
            synchronized (this) {

                float[] values = new float[9];
                getImageMatrix().getValues(values);

                float dx = values[Matrix.MTRANS_X]; // Width start
                float dy = values[Matrix.MTRANS_Y]; // Height start
                float scaleX = values[Matrix.MSCALE_X]; // Width
                float scaleY = values[Matrix.MSCALE_Y]; // Height

                float wi = getImageWidth();
                float hi = getImageHeight();

                // The image's on-screen size is its pixel size times the matrix scale. Example: a
                // 1000 by 500 image at scale 0.5 with translation (20, 40) gives the rectangle
                // (20, 40, 520, 290).
                float wf = wi * scaleX;
                float hf = hi * scaleY;

                RectF rect = new RectF(dx, dy, wf + dx, hf + dy);

                drawTracks(canvas, rect, dx, dy, points);
                drawStep(canvas, rect, dx, dy);
            }
        }
    }

    protected void drawTracks(Canvas canvas, RectF rect, float dx, float dy, ArrayList<PathNavigationPoint> pointsToUse) {
        // A track needs at least two points, so one point or an empty list draws nothing. The
        // track is also skipped when the callback hides it.
        if (isShowTrack() && pointsToUse.size() > 1) {
            path.reset();

            for (PathNavigationPoint point : pointsToUse) {
                float x = getViewPointX(rect.width(), point.x, dx),
                        y = getViewPointY(rect.height(), point.y, dy);

                // The first point starts the path and each later point adds a straight segment to
                // it.
                if (path.isEmpty()) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }

            Paint paint = this.paint;

            paint.setColor(getPathColor());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6F);

            canvas.drawPath(path, paint);
        }
    }

    protected void drawStep(Canvas canvas, RectF rect, float dx, float dy) {
        // Only the newest received point gets a step image, built fresh on each frame with that
        // point's angle.
        if (isShowSteps() && !points.isEmpty()) {
            new StepImageView(
                    points.get(points.size() - 1).x, points.get(points.size() - 1).y,
                    points.get(points.size() - 1).angleInDegree,
                    callback
            ).draw(canvas, rect, dx, dy);
        }
    }

    @Override
    public void update(PathNavigationPoint currentPoint) {
        // Appends under the same lock that draw holds, so the list is never changed while it is
        // being iterated.
        synchronized (this) {
            points.add(currentPoint);
        }
    }

    @Override
    public void clear() {
        // The parent's clear runs first and does nothing, then the point list is emptied under the
        // lock.
        super.clear();

        synchronized (this) {
            points.clear();
        }
    }
}
