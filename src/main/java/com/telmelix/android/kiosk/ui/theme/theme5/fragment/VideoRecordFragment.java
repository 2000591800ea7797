/*
 * Records a video clip with a configured aspect ratio and maximum length, using a camera owned by
 * the host activity through CameraCallback. On attach the fragment registers itself with that
 * callback. configView fits the capture area to the model's ratio and asks the host to start
 * preview and video capture. The start, pause/resume, stop and cancel controls forward to the
 * callback, and a per-second recording callback shows a countdown and stops at the configured
 * duration. freeMemory stops the camera again.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.FileUtils;
import com.telmelix.android.kiosk.model.ui.CameraCaptureModel;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.base.activity.BaseCameraActivity;
import com.telmelix.android.kiosk.ui.base.listener.CameraCallback;
import com.telmelix.android.kiosk.ui.base.listener.CameraFragmentCallback;
import com.telmelix.android.kiosk.ui.base.listener.CameraUseCase;
import com.telmelix.android.kiosk.ui.utils.AnimUtils;
import com.telmelix.android.kiosk.ui.utils.ToastUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoRecordFragment extends ContentFragment implements CameraFragmentCallback {

    /**
     * Bundle key for the parcelled CameraCaptureModel, read back in readArguments.
     */
    private static final String DATA = "data";

    private CameraCaptureModel cameraCaptureModel;
    private RelativeLayout rlCaptureSelfie;

    private CameraCallback cameraCallback;
    private PreviewView previewView;
    private TextView tvDuration;
    private ImageView ivStart;
    private ImageView ivPauseResume;
    private ImageView ivStop;
    private ViewGroup vgCancel;

    /**
     * Starts false and flips on each pause/resume tap, so the icon and the host call alternate.
     */
    private boolean recordingPause;

    /**
     * catalogId also selects the directory the recording file is written to.
     */
    public static VideoRecordFragment newInstance(int catalogId, CameraCaptureModel cameraCaptureModel) {
        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", catalogId);
        bundle.putParcelable(DATA, cameraCaptureModel);
        VideoRecordFragment fragment = new VideoRecordFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host is not a CameraCallback, cameraCallback stays null and startCamera and every
        // control handler do nothing.
        if (context instanceof CameraCallback) {
            cameraCallback = (CameraCallback) context;
            cameraCallback.setCameraFragmentCallback(this);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.layout_video_record;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        cameraCaptureModel = bundle.getParcelable(DATA);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        rlCaptureSelfie = view.findViewById(R.id.layout_capture_selfie);
        previewView = view.findViewById(R.id.preview_view);
        tvDuration = view.findViewById(R.id.duration);
        ivStart = view.findViewById(R.id.start);
        ivPauseResume = view.findViewById(R.id.pause_resume);
        ivStop = view.findViewById(R.id.stop);
        vgCancel = view.findViewById(R.id.close_layout);
        // Dimension resources come back in pixels as floats and are rounded before being used as
        // padding for the cancel area.
        int space3  = Math.round(getResources().getDimension(R.dimen.space_3));
        int space4  = Math.round(getResources().getDimension(R.dimen.space_4));
        int space8  = Math.round(getResources().getDimension(R.dimen.space_8));
        int space32 = Math.round(getResources().getDimension(R.dimen.space_32));
        ViewUtils.applyPadding(vgCancel, new BoxSpace(space32, space4));
    }

    @Override
    public void configView() {
        super.configView();
        view.setBackgroundColor(Color.BLACK);
        // fit the capture area into the available space keeping the capture aspect ratio
        ViewUtils.getViewSize(rlCaptureSelfie, (width, height) -> {
            float captureRatio = (1.0f * cameraCaptureModel.widthRatio) / (cameraCaptureModel.heightRatio);
            int fittedHeight = Math.round(width / captureRatio);
            if (fittedHeight > height) {
                width = Math.round(height * captureRatio);
            } else {
                height = fittedHeight;
            }
            ViewGroup.LayoutParams layoutParams = rlCaptureSelfie.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            // The new layout params are applied in a posted runnable, not inside the size
            // callback.
            rlCaptureSelfie.post(() -> rlCaptureSelfie.setLayoutParams(layoutParams));
        });
        // The start button is only made visible by startCamera after a delay.
        startCamera();
        setDotDrawable(ivStart, true);
        ivPauseResume.setImageResource(androidx.media3.ui.R.drawable.exo_icon_pause);
        ivStop.setImageResource(androidx.media3.ui.R.drawable.exo_icon_stop);
        ivStop.setColorFilter(Color.WHITE);
        tvDuration.setTextColor(Color.RED);
    }

    @Override
    public void setListener() {
        super.setListener();
        AnimUtils.clickAnim(ivStart, AnimUtils.ClickAnimType.ZOOM_IN_ZOOM_OUT, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cameraCallback != null) {
                    // The button is disabled and shows the other dot while the file is prepared,
                    // so a second tap cannot start a second recording.
                    ivStart.setEnabled(false);
                    setDotDrawable(ivStart, false);
                    try {
                        // The target file is deleted and recreated empty, so each recording starts
                        // from a fresh file named by the model in the catalog's files directory.
                        File videoFile = new File(FileUtils.getFilesDir(mContext, catalogId), cameraCaptureModel.fileName);
                        if (videoFile.exists()) {
                            videoFile.delete();
                        }
                        videoFile.createNewFile();
                        boolean isRecording = cameraCallback.startRecording(videoFile, new BaseCameraActivity.RecordingDurationCallback() {
                            @Override
                            public void onRecording(int seconds) {
                                if (cameraCaptureModel != null) {
                                    int duration = cameraCaptureModel.duration;
                                    tvDuration.setVisibility(View.VISIBLE);
                                    int remaining = duration - seconds;
                                    tvDuration.setText(remaining + " Sec");
                                    ivPauseResume.setVisibility(View.VISIBLE);
                                    ivStop.setVisibility(View.VISIBLE);
                                    if (seconds >= duration) {
                                        if (cameraCallback != null) {
                                            cameraCallback.stopRecording();
                                        }
                                    }
                                }
                            }
                        });
                        // A false result means the camera could not record yet, so the start
                        // button is restored for another try.
                        if (!isRecording) {
                            ToastUtils.toast(mContext, "Please wait for camera start.");
                            ivStart.setEnabled(true);
                            setDotDrawable(ivStart, true);
                        }
                    } catch (Exception e) {
                        ToastUtils.toast(mContext, "Unable to start recording.");
                        ivStart.setEnabled(true);
                        setDotDrawable(ivStart, true);
                    }
                }
            }
        });
        AnimUtils.clickAnim(ivPauseResume, AnimUtils.ClickAnimType.ZOOM_IN_ZOOM_OUT, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cameraCallback != null) {
                    recordingPause = !recordingPause;
                    // While paused, the button shows the play icon, the action that the next tap
                    // will take.
                    if (recordingPause) {
                        ivPauseResume.setImageResource(androidx.media3.ui.R.drawable.exo_icon_play);
                        cameraCallback.pauseRecording();
                    } else {
                        ivPauseResume.setImageResource(androidx.media3.ui.R.drawable.exo_icon_pause);
                        cameraCallback.resumeRecording();
                    }
                }
            }
        });
        AnimUtils.clickAnim(ivStop, AnimUtils.ClickAnimType.ZOOM_IN_ZOOM_OUT, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cameraCallback != null) {
                    cameraCallback.stopRecording();
                }
            }
        });
        AnimUtils.clickAnim(vgCancel, AnimUtils.ClickAnimType.ZOOM_IN_ZOOM_OUT, view -> {
            // A visible stop button means a recording has started, so cancel stops and keeps it;
            // before that, cancel reports to the host.
            if (ivStop.getVisibility() == View.VISIBLE) {
                ivStop.callOnClick();
            } else {
                if (cameraCallback != null) {
                    cameraCallback.onCaptureCancel();
                }
            }
        });
    }

    /**
     * select chooses between the two dot drawables; both are tinted red.
     */
    private void setDotDrawable(ImageView view, boolean select) {
        if (view != null) {
            view.setImageDrawable(ContextCompat.getDrawable(mContext, select ? R.drawable.shape_select_item_dots : R.drawable.shape_non_select_item_dots));
            view.setColorFilter(Color.RED);
        }
    }

    /**
     * The requested resolution keeps the capture ratio. Landscape or square ratios fix the width
     * at 1080, and portrait ratios fix the height at 1920. For example, 4:3 gives 1080x810 and
     * 9:16 gives 1080x1920.
     */
    private void startCamera() {
        if (previewView != null && cameraCallback != null) {
            int width;
            int height;
            if (cameraCaptureModel.widthRatio >= cameraCaptureModel.heightRatio) {
                width = 1080;
                height = Math.round(width * (cameraCaptureModel.heightRatio * 1.0f) / cameraCaptureModel.widthRatio);
            } else {
                height = 1920;
                width = Math.round(height * (cameraCaptureModel.widthRatio * 1.0f) / cameraCaptureModel.heightRatio);
            }
            List<CameraUseCase> cameraUseCaseList = new ArrayList<>();
            cameraUseCaseList.add(CameraUseCase.VIDEO_CAPTURE);
            cameraUseCaseList.add(CameraUseCase.PREVIEW);
            cameraCallback.startCamera(cameraCaptureModel.multiCameraFallback, cameraCaptureModel.listCameras, previewView, cameraUseCaseList, cameraCaptureModel.disableMirror, width, height);
            // The start button appears after 2000 ms whether or not the camera is ready; an early
            // tap is handled by startRecording returning false.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ivStart.setVisibility(View.VISIBLE);
                }
            }, 2000);
        }
    }

    private void stopCamera() {
        if (cameraCallback != null) {
            cameraCallback.stopCamera();
        }
    }

    @Override
    public void updateUI() {
        super.updateUI();
    }

    /**
     * Releasing the fragment also stops the camera held by the host.
     */
    @Override
    protected void freeMemory() {
        super.freeMemory();
        stopCamera();
    }

    @Override
    public boolean hasCameraBackground() {
        return false;
    }

    /**
     * Nothing to set up here; camera start and sizing happen in configView.
     */
    @Override
    public void init() {

    }

    @Override
    public boolean isRenderTransparentPreview() {
        return true;
    }

    /**
     * Bitmaps delivered by the host are ignored.
     */
    @Override
    public void onReceivedTransparentBitmap(Bitmap bitmap) {

    }

    @Override
    public void setCameraImageFlip(boolean flip) {

    }
}
