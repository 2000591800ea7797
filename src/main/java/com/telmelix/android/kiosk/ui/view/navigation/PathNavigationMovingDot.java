/*
 * Draws the track through every point given to addPoint. Through the base class, it also draws one
 * step image at the latest point given to update, so the image moves along as updates arrive.
 */
package com.telmelix.android.kiosk.ui.view.navigation;

import android.graphics.Canvas;

import java.util.ArrayList;

public class PathNavigationMovingDot extends BasePathNavigationMoving {

    /**
     * Points collected from addPoint, used for the track only.
     */
    private ArrayList<PathNavigationPoint> allPoints;

    public PathNavigationMovingDot(PathNavigationCallback callback) {
        super(callback);
        allPoints = new ArrayList<>();
    }

    @Override
    public void draw(Canvas canvas) {
        // Runs the base draw with the added points as the track. The step image still comes from
        // the base points list.
        draw(canvas, allPoints);
    }

    @Override
    public void addPoint(PathNavigationPoint currentPoint) {
        super.addPoint(currentPoint);

        synchronized (this) {
            allPoints.add(currentPoint);
        }
    }

    @Override
    public void clear() {
        // The base clear empties points first, then the track points here are cleared under the
        // lock.
        super.clear();

        synchronized (this) {
            allPoints.clear();
        }
    }
}
