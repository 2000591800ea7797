/*
 * Draws a footprint trail. Every point passed to addPoint goes into the track line. Every point
 * passed to update also leaves a permanent footprint image. On draw, the on-screen image rectangle
 * is computed from the matrix, the full track is stroked, and then all footprints are drawn on
 * top, each at its own recorded position and angle. clear empties all three lists.
 */
package com.telmelix.android.kiosk.ui.view.navigation;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.ArrayList;

public class PathNavigationFootPrint extends BasePathNavigation {

    /**
     * Track points from addPoint. This list is separate from the base points list, which only
     * update fills.
     */
    private ArrayList<PathNavigationPoint> allPoints;
    /**
     * One footprint per update call. They are built once and reused on every frame, so a
     * footprint's position and angle are fixed when it is recorded.
     */
    private ArrayList<StepImageView> listFootPrints;

    public PathNavigationFootPrint(PathNavigationCallback callback) {
        super(callback);

        allPoints = new ArrayList<>();
        listFootPrints = new ArrayList<>();
    }

    @Override
    public void draw(Canvas canvas) {
        synchronized (this) {
            float[] values = new float[9];
            getImageMatrix().getValues(values);

            float dx = values[Matrix.MTRANS_X]; // Width start
            float dy = values[Matrix.MTRANS_Y]; // Height start
            float scaleX = values[Matrix.MSCALE_X]; // Width
            float scaleY = values[Matrix.MSCALE_Y]; // Height

            float wi = getImageWidth();
            float hi = getImageHeight();

            float wf = wi * scaleX;
            float hf = hi * scaleY;

            RectF rect = new RectF(dx, dy, wf + dx, hf + dy);

            // Draws the track through all added points rather than through the updated ones, then
            // draws the footprints over it.
            drawTracks(canvas, rect, dx, dy, allPoints);

            // Footprints replace the base class's single step image, so drawStep is not called
            // here.
            if (isShowSteps() && !listFootPrints.isEmpty()) {
                for (StepImageView footprint: listFootPrints) {
                    footprint.draw(canvas, rect, dx, dy);
                }
            }
        }
    }

    @Override
    public void addPoint(PathNavigationPoint currentPoint) {
        super.addPoint(currentPoint);

        synchronized (this) {
            allPoints.add(currentPoint);
        }
    }

    @Override
    public void update(PathNavigationPoint currentPoint) {
        // The base update records the point in points, and the footprint for it is then added to
        // listFootPrints.
        super.update(currentPoint);

        synchronized (this) {
            listFootPrints.add(new StepImageView(currentPoint.x, currentPoint.y, currentPoint.angleInDegree, callback));
        }
    }

    @Override
    public void clear() {
        super.clear();

        synchronized (this) {
            allPoints.clear();
            listFootPrints.clear();
        }
    }
}
