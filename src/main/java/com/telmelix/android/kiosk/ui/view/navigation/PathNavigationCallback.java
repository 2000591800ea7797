/*
 * Gives navigation drawers everything they need from the host view: image size and matrix, zoom,
 * display switches, the step bitmap and its paints and filter, the step size, and the mapping from
 * image coordinates to view coordinates.
 */
package com.telmelix.android.kiosk.ui.view.navigation;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

public interface PathNavigationCallback {

    int getImageWidth();

    int getImageHeight();

    Matrix getImageMatrix();

    float getCurrentZoom();

    boolean isShowTrack();

    boolean isShowSteps();

    Bitmap getStepBitmap();

    int getPathColor();

    float getStepSize();

    /**
     * Maps an image coordinate to a view position from the displayed image size and its offset.
     * Drawers pass the on-screen rectangle's width or height and the matrix translation.
     */
    float getViewPointX(float viewWidth, float coordinateX, float offsetX);

    float getViewPointY(float viewHeight, float coordinateY, float offsetY);

    Paint getPaint();

    Paint getPaintBitmap();

    ColorFilter getStepColorFilter();

    boolean isCustomStepImage();

    boolean isDebug();
}
