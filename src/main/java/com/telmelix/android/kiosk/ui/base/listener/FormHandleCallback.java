/*
 * Gives form pages access to phone auth, the camera, the current form page and video playback.
 */
package com.telmelix.android.kiosk.ui.base.listener;

import android.widget.FrameLayout;

import com.telmelix.android.kiosk.model.db.DBFormPageModel;
import com.telmelix.android.kiosk.model.ui.CameraCaptureModel;

import java.io.File;

public interface FormHandleCallback {
    PhoneAuthCallback getPhoneAuthCallback();

    CameraCallback getCameraCallback();

    DBFormPageModel getFormPage();

    void playVideo(FrameLayout flContainer, File file);

    void removeVideo();

    /**
     * openVideoRecord and openSelfieMode return nothing. Their results come back through the
     * callback objects passed in.
     */
    void openVideoRecord(CameraCaptureModel cameraModel,
                         CameraVideoCaptureResultCallback cameraVideoCaptureResultCallback);

    void openSelfieMode(CameraCaptureModel cameraModel,
                        CameraCaptureResultCallback cameraCaptureResultCallback);
}
