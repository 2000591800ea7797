/*
 * Contract for the component that runs the camera. It starts and stops the camera with a chosen
 * list of CameraUseCase values on a CameraX PreviewView, delivers still captures, controls video
 * recording into a File and links a CameraFragmentCallback.
 */
package com.telmelix.android.kiosk.ui.base.listener;

import android.graphics.Bitmap;

import androidx.camera.view.PreviewView;

import com.telmelix.android.kiosk.camera.MultiCameraFallback;
import com.telmelix.android.kiosk.model.ui.CameraCaptureModel;
import com.telmelix.android.kiosk.ui.base.activity.BaseCameraActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public interface CameraCallback {

    void startCamera(final MultiCameraFallback multiCameraFallback,
                     ArrayList<String> tfLabels,
                     PreviewView mPreviewView,
                     List<CameraUseCase> listCameraUseCase,
                     boolean isImageFlip,
                     int width, int height);

    void stopCamera();

    /**
     * There are two capture overloads. One takes the PreviewView with front and dual bitmaps, the
     * other takes four bitmaps and no view. Both carry the CameraCaptureModel.
     */
    void onCapture(PreviewView mPreviewView,
                   Bitmap bitmapFront, Bitmap bitmapDual, CameraCaptureModel cameraCaptureModel);

    void onCapture(Bitmap bitmapFront, Bitmap bitmapBack, Bitmap bitmapPreview, Bitmap bitmapDualPreview,
                   CameraCaptureModel cameraCaptureModel);

    void onCaptureCancel();

    /**
     * The outcome of starting is returned as a boolean. Recording duration is reported through the
     * given callback.
     */
    boolean startRecording(File file, BaseCameraActivity.RecordingDurationCallback recordingDurationCallback);

    void stopRecording();

    void pauseRecording();

    void resumeRecording();

    void muteRecording(boolean mute);

    void setCameraFragmentCallback(CameraFragmentCallback cameraFragmentCallback);
}
