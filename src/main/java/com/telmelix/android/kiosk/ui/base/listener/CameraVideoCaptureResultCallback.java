/*
 * Reports the recorded video File, or an error message.
 */
package com.telmelix.android.kiosk.ui.base.listener;

import java.io.File;

public interface CameraVideoCaptureResultCallback {
    void onRecordingComplete(File file);
    void onRecordingError(String errorMessage);
}
