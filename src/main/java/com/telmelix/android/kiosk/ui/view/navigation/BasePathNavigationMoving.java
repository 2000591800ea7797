/*
 * Sets the timing and distance values shared by the moving-line and moving-dot modes. It replaces
 * the base defaults of 700 and 5 with 100 and 1, and uses a fixed step size.
 */
package com.telmelix.android.kiosk.ui.view.navigation;

public abstract class BasePathNavigationMoving extends BasePathNavigation {

    public BasePathNavigationMoving(PathNavigationCallback callback) {
        super(callback);

        this.sleepTime = 100;
        this.distanceMultiplier = 1F;
    }

    @Override
    public float getStepSize() {
        // A constant 10, in place of the callback's step size used by the base class.
        return 10F;
    }
}
