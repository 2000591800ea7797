/*
 * Moving mode whose track and moving step image both come from the points given to update.
 */
package com.telmelix.android.kiosk.ui.view.navigation;

import android.graphics.Canvas;

public class PathNavigationMovingLine extends BasePathNavigationMoving {
    public PathNavigationMovingLine(PathNavigationCallback callback) {
        super(callback);
    }

    @Override
    public void draw(Canvas canvas) {
        // The same list that drawStep reads its last point from.
        draw(canvas, points);
    }
}
