/*
 * Mutable position and heading in degrees of one navigation point, in image coordinates.
 */
package com.telmelix.android.kiosk.ui.view.navigation;

public class PathNavigationPoint {

    public float x, y, angleInDegree;

    public PathNavigationPoint(float x, float y, float angleInDegree) {
        this.x = x;
        this.y = y;
        this.angleInDegree = angleInDegree;
    }
}
