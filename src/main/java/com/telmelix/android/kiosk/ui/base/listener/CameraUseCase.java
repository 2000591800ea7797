/*
 * Lists the CameraX use cases that can be bound when the camera starts.
 */
package com.telmelix.android.kiosk.ui.base.listener;

public enum CameraUseCase {
    PREVIEW,
    IMAGE_ANALYSIS,
    IMAGE_CAPTURE,
    VIDEO_CAPTURE
}
