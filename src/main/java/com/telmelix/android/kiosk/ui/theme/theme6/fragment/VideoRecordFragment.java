/*
 * Records a camera video into the catalog's files folder, with a live preview sized to a requested
 * aspect ratio. The hosting activity does the camera work. onAttach registers this fragment with
 * it through CameraCallback, and configView sizes the preview area and asks it to start the
 * camera. The button listeners call its startRecording, pauseRecording, resumeRecording,
 * stopRecording and onCaptureCancel. The activity reports elapsed seconds back, which drive a
 * countdown and an automatic stop at the configured duration; freeMemory stops the camera.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.fragment;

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
     * Bundle key for the parcelled CameraCaptureModel, which supplies the file name, aspect ratio,
     * duration and camera options.
     */
    private static final String DATA = "data";

    private CameraCaptureModel cameraCaptureModel;
    private ImageView ivStart;
    private ImageView ivPauseResume;
    private ImageView ivStop;
    private TextView tvDuration;
    private RelativeLayout rlCaptureSelfie;
    private PreviewView previewView;
    private ViewGroup vgCancel;

    /**
     * Set only when the attaching context implements CameraCallback; while it is null, startCamera
     * and every button listener do nothing.
     */
    private CameraCallback cameraCallback;

    /**
     * The model is placed only in the arguments bundle, and cameraCaptureModel is filled in when
     * readArguments runs.
     */
    public static VideoRecordFragment newInstance(int catalogId, CameraCaptureModel cameraCaptureModel) {
        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", catalogId);
        bundle.putParcelable(DATA, cameraCaptureModel);
        VideoRecordFragment videoRecordFragment = new VideoRecordFragment();
        videoRecordFragment.setArguments(bundle);
        return videoRecordFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity gets this fragment as its CameraFragmentCallback, so the two sides hold
        // references to each other.
        if (context instanceof CameraCallback) {
            this.cameraCallback = (CameraCallback) context;
            this.cameraCallback.setCameraFragmentCallback(this);
        }
    }

    @Override
    public void init() {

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
        this.rlCaptureSelfie = view.findViewById(R.id.layout_capture_selfie);
        this.previewView = view.findViewById(R.id.preview_view);
        this.tvDuration = view.findViewById(R.id.duration);
        this.ivStart = view.findViewById(R.id.start);
        this.ivPauseResume = view.findViewById(R.id.pause_resume);
        this.ivStop = view.findViewById(R.id.stop);
        this.vgCancel = view.findViewById(R.id.close_layout);

        int spaceSmall = Math.round(getResources().getDimension(R.dimen.space_3));
        int spaceMedium = Math.round(getResources().getDimension(R.dimen.space_4));
        int spaceLarge = Math.round(getResources().getDimension(R.dimen.space_8));
        int spaceExtraLarge = Math.round(getResources().getDimension(R.dimen.space_32));

        // Pads the close-button area using dimension resources, converted to whole pixels by
        // rounding.
        ViewUtils.applyPadding(vgCancel, new BoxSpace(spaceExtraLarge, spaceMedium));
    }

    @Override
    public void configView() {
        super.configView();

        view.setBackgroundColor(Color.BLACK);

        // Fit the capture area into the available space while keeping the requested aspect ratio.
        ViewUtils.getViewSize(rlCaptureSelfie, (width, height) -> {
            float ratio = (1f * cameraCaptureModel.widthRatio) / cameraCaptureModel.heightRatio;
            int width1 = width;
            int height1 = Math.round(width / ratio);
            if (height1 > height) {
                width1 = Math.round(height * ratio);
                height1 = height;
            }

            ViewGroup.LayoutParams layoutParams = rlCaptureSelfie.getLayoutParams();
            layoutParams.width = width1;
            layoutParams.height = height1;

            rlCaptureSelfie.requestLayout();
        });

        startCamera();

        // The start button shows the selected dot, tinted red, while the pause and stop buttons
        // use Media3 player icons.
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
                // Disabling the start button and showing the unselected dot block a second tap
                // from starting another recording; both are restored if starting fails.
                if (cameraCallback != null) {
                    ivStart.setEnabled(false);
                    setDotDrawable(ivStart, false);
                    try {
                        // Any existing file with the configured name in the catalog's files folder
                        // is deleted, and an empty one is created to record into.
                        File videoFile = new File(FileUtils.getFilesDir(mContext, catalogId), cameraCaptureModel.fileName);
                        if (videoFile.exists()) {
                            videoFile.delete();
                        }
                        videoFile.createNewFile();

                        boolean isRecordingStart = cameraCallback.startRecording(videoFile, new BaseCameraActivity.RecordingDurationCallback() {
                            @Override
                            public void onRecording(int second) {
                                if (cameraCaptureModel != null) {
                                    int duration = cameraCaptureModel.duration;
                                    tvDuration.setVisibility(View.VISIBLE);
                                    tvDuration.setText((duration - second) + " Sec");
                                    ivPauseResume.setVisibility(View.VISIBLE);
                                    ivStop.setVisibility(View.VISIBLE);
                                    if (second >= duration) {
                                        if (cameraCallback != null) {
                                            cameraCallback.stopRecording();
                                        }
                                    }
                                }
                            }
                        });

                        // A false return means the camera has not started yet, so the start button
                        // is restored for another try.
                        if (!isRecordingStart) {
                            ToastUtils.toast(mContext, "Please wait for camera start.");
                            ivStart.setEnabled(true);
                            setDotDrawable(ivStart, true);
                        }
                    } catch (Exception e) {
                        // Any exception while preparing the file or starting the recording is
                        // reported as a toast, and the start button is re-enabled.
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
                    // recordingPause starts false, so the first tap pauses and shows the play
                    // icon, and the next tap resumes and restores the pause icon.
                    recordingPause = !recordingPause;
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
            public void onClick(View v) {
                if (cameraCallback != null) {
                    cameraCallback.stopRecording();
                }
            }
        });

        AnimUtils.clickAnim(vgCancel, AnimUtils.ClickAnimType.ZOOM_IN_ZOOM_OUT, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stop button becomes visible only on the first recording tick, so cancelling
                // during a recording stops it instead of cancelling the capture.
                if (ivStop.getVisibility() == View.VISIBLE) {
                    ivStop.callOnClick();
                } else if (cameraCallback != null) {
                    cameraCallback.onCaptureCancel();
                }
            }
        });
    }

    private boolean recordingPause;

    /**
     * With select true the selected dot shape is shown, otherwise the unselected one; either is
     * tinted red.
     */
    private void setDotDrawable(ImageView imageView, boolean select) {
        if (imageView != null) {
            imageView.setImageDrawable(ContextCompat.getDrawable(mContext, select ? R.drawable.shape_select_item_dots : R.drawable.shape_non_select_item_dots));
            imageView.setColorFilter(Color.RED);
        }
    }

    /**
     * Requests an output size at the model's ratio: landscape or square ratios fix the width at
     * 1080, and portrait ratios fix the height at 1920. For example, 16:9 gives 1080 by 608 (607.5
     * rounded) and 9:16 gives 1080 by 1920.
     */
    private void startCamera() {
        if (previewView != null && cameraCallback != null) {
            int widthRatio = cameraCaptureModel.widthRatio;
            int heightRatio = cameraCaptureModel.heightRatio;
            int width, height;

            if (widthRatio >= heightRatio) {
                width = 1080;
                height = Math.round(width * (1f * heightRatio) / widthRatio);
            } else {
                height = 1920;
                width = Math.round(height * (1f * widthRatio) / heightRatio);
            }

            // Both video capture and preview are requested, so the preview view shows the camera
            // while recording.
            List<CameraUseCase> listCameraUseCase = new ArrayList<>();
            listCameraUseCase.add(CameraUseCase.VIDEO_CAPTURE);
            listCameraUseCase.add(CameraUseCase.PREVIEW);
            cameraCallback.startCamera(
                    cameraCaptureModel.multiCameraFallback,
                    cameraCaptureModel.listCameras,
                    previewView,
                    listCameraUseCase,
                    cameraCaptureModel.disableMirror,
                    width,
                    height
            );

            // The start button appears two seconds after the camera is requested; if it is tapped
            // before the camera is ready, startRecording returns false and the button is restored.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ivStart.setVisibility(View.VISIBLE);
                }
            }, 2000);
        }
    }

    @Override
    public void setCameraImageFlip(boolean flip) {

    }

    /**
     * Tells the camera host that the preview is rendered transparently; the flip and
     * transparent-bitmap callbacks do nothing here.
     */
    @Override
    public boolean isRenderTransparentPreview() {
        return true;
    }

    @Override
    public void onReceivedTransparentBitmap(Bitmap bitmap) {

    }

    /**
     * Reports that this screen has no camera background.
     */
    @Override
    public boolean hasCameraBackground() {
        return false;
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

    @Override
    protected void freeMemory() {
        super.freeMemory();
        stopCamera();
    }
}
