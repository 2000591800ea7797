/*
 * Base contract for a navigation drawer. It holds the host callback, timing and distance settings
 * with defaults, hooks for drawing, updating, adding and clearing points, and helpers that forward
 * image and display queries to the callback. The add and clear hooks do nothing here; subclasses
 * override them to keep their own lists.
 */
package com.telmelix.android.kiosk.ui.view.navigation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.telmelix.android.kiosk.misc.util.ScaleFactorUtils;

public abstract class PathNavigationView {

    /**
     * Public and mutable. The default is 700, and the moving modes set it to 100.
     */
    public int sleepTime;
    /**
     * Multiplied by the step size in getDistanceDiff. The default is 5, and the moving modes use
     * 1.
     */
    public float distanceMultiplier;
    protected final PathNavigationCallback callback;

    public PathNavigationView(PathNavigationCallback callback) {
        this.callback = callback;

        this.sleepTime = 700;
        this.distanceMultiplier = 5F;
    }

    public abstract void draw(Canvas canvas);

    public abstract void update(PathNavigationPoint currentPoint);

    public float getStepSize() {
        return callback.getStepSize();
    }

    /**
     * With no context, the result is the raw multiplier times the step size. Example: a moving
     * mode gives 1 times 10 = 10. With a context, the multiplier is first passed through
     * ScaleFactorUtils.getSize.
     */
    public float getDistanceDiff(Context context) {
        return (context == null ? distanceMultiplier : ScaleFactorUtils.getSize(context, 0, distanceMultiplier)) * getStepSize();
    }

    /**
     * Does nothing by default. Subclasses that draw a track from added points override it.
     */
    public void addPoint(PathNavigationPoint currentPoint) {

    }

    public void clear() {

    }

    /**
     * ================================================================
     * Helper
     * ================================================================
     */
    protected int getImageWidth() {
        return callback.getImageWidth();
    }

    protected int getImageHeight() {
        return callback.getImageHeight();
    }

    protected Matrix getImageMatrix() {
        return callback.getImageMatrix();
    }

    protected boolean isShowSteps() {
        return callback.isShowSteps();
    }

    protected boolean isShowTrack() {
        return callback.isShowTrack();
    }

    protected int getPathColor() {
        return callback.getPathColor();
    }

    protected float getViewPointX(float viewWidth, float coordinateX, float offsetX) {
        return callback.getViewPointX(viewWidth, coordinateX, offsetX);
    }

    protected float getViewPointY(float viewHeight, float coordinateY, float offsetY) {
        return callback.getViewPointY(viewHeight, coordinateY, offsetY);
    }
}
