/*
 * Returns a finished photo bitmap, or reports that capture was cancelled.
 */
package com.telmelix.android.kiosk.ui.base.listener;

import android.graphics.Bitmap;

public interface CameraCaptureResultCallback {
    void onCapturePhoto(Bitmap bmpManipulated);

    void onCancel();
}
