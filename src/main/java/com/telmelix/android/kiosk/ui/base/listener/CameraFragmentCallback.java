/*
 * Lets a camera fragment ask its host about background and transparent-preview handling, and hand
 * over bitmaps.
 */
package com.telmelix.android.kiosk.ui.base.listener;

import android.graphics.Bitmap;

public interface CameraFragmentCallback {
    boolean hasCameraBackground();
    boolean isRenderTransparentPreview();
    void setCameraImageFlip(boolean fillBitmap);
    void onReceivedTransparentBitmap(Bitmap bitmap);
}
