/*
 * Finds the device's CameraX cameras, picks one and binds the requested use cases to this
 * activity's lifecycle. The pick comes from configured camera types matched against parsed
 * input-device names, from a fallback rule, or from a dialog. Captured stills are decoded,
 * rotated, center-cropped to a ratio, optionally mirrored and layered with other bitmaps.
 * Recordings go to a file, and both results reach the result callback the subclass has set. The
 * cameraProvider, imageCapture, videoRecorder, recording and cameraTypeData fields carry state
 * from binding to capture. So onCapture needs an IMAGE_CAPTURE use case to have been bound,
 * startRecording needs VIDEO_CAPTURE, and stopCamera ends both by unbinding everything.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.Image;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCase;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.PendingRecording;
import androidx.camera.video.Quality;
import androidx.camera.video.QualitySelector;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.RecordingStats;
import androidx.camera.video.VideoCapture;
import androidx.camera.video.VideoRecordEvent;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Consumer;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.mlkit.vision.common.InputImage;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.camera.CameraType;
import com.telmelix.android.kiosk.camera.MultiCameraFallback;
import com.telmelix.android.kiosk.misc.util.InputDeviceUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.mlkit.SegmenterUtils;
import com.telmelix.android.kiosk.model.ui.CameraCaptureModel;
import com.telmelix.android.kiosk.ui.base.listener.CameraCallback;
import com.telmelix.android.kiosk.ui.base.listener.CameraCaptureResultCallback;
import com.telmelix.android.kiosk.ui.base.listener.CameraFragmentCallback;
import com.telmelix.android.kiosk.ui.base.listener.CameraUseCase;
import com.telmelix.android.kiosk.ui.base.listener.CameraVideoCaptureResultCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.CameraRotationAngleType;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

public abstract class BaseCameraActivity extends BasePhoneAuthActivity implements CameraCallback {

    /**
     * Initialises the segmenter for this activity so the image-analysis use case can run
     * segmentation; onDestroy releases it with SegmenterUtils.onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SegmenterUtils.init(this);
    }

    /**
     * Receives the recorded time in whole seconds, taken from each Status event in startRecording
     * and truncated rather than rounded.
     */
    public interface RecordingDurationCallback {
        void onRecording(int durationSeconds);
    }

    /**
     * One candidate camera: the label shown in the picker dialog, the selector that bindCamera
     * binds, and the flip flag passed to the fragment and read again by onCapture.
     */
    private static class CameraTypeData {
        final String name;
        final CameraSelector cameraSelector;
        final boolean flip;

        public CameraTypeData(String name, CameraSelector cameraSelector, boolean flip) {
            this.name = name;
            this.cameraSelector = cameraSelector;
            this.flip = flip;
        }
    }

    /**
     * Set when the provider future resolves in startCamera and set back to null by stopCamera;
     * bindCamera dereferences it, so binding must happen between those two points.
     */
    private ProcessCameraProvider cameraProvider;
    /**
     * Set only when a VIDEO_CAPTURE use case is built; while it is null, startRecording starts
     * nothing.
     */
    private Recorder videoRecorder;

    private static final CameraSelector EXTERNAL_CAMERA_SELECTOR =
            new CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_EXTERNAL).build();

    /**
     * Set only when an IMAGE_CAPTURE use case is built; onCapture checks it for null before taking
     * a picture.
     */
    private ImageCapture imageCapture;
    /**
     * The active recording. startRecording sets it, and the Finalize event closes it and clears
     * it, so mute, pause, resume and stop do nothing once recording has ended.
     */
    private Recording recording;
    private CameraCaptureResultCallback cameraCaptureResultCallback;
    private CameraVideoCaptureResultCallback cameraVideoCaptureResultCallback;
    private CameraFragmentCallback cameraFragmentCallback;
    /**
     * The camera most recently bound; onCapture reads its flip when deciding whether to mirror a
     * composed image.
     */
    private CameraTypeData cameraTypeData;


    @Override
    public void setCameraFragmentCallback(CameraFragmentCallback callback) {
        cameraFragmentCallback = callback;
    }

    /**
     * Maps each key to a CameraType and silently drops unknown keys. Null or empty input gives
     * null, but a list of only unknown keys gives an empty list; the caller treats both the same
     * way.
     */
    private ArrayList<CameraType> getCameraType(ArrayList<String> data) {
        if (data == null || data.isEmpty()) return null;
        ArrayList<CameraType> list = new ArrayList<>();
        for (String item : data) {
            final CameraType cameraType = CameraType.getByKey(item);
            if (cameraType != null) {
                list.add(cameraType);
            }
        }
        return list;
    }

    @Override
    public void startCamera(final MultiCameraFallback multiCameraFallback,
                            final ArrayList<String> cameraTypes,
                            final PreviewView previewView,
                            final List<CameraUseCase> cameraUseCases,
                            final boolean disableMirror,
                            final int width,
                            final int height) {
        if (previewView == null) {
            toast("Preview View Null");
            return;
        }
        // The listener runs on the main executor, so the camera listing and every later binding
        // step start on the UI thread.
        final ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        cameraProviderFuture.addListener(() -> {
            try {
                cameraProvider = cameraProviderFuture.get();
                final ArrayList<CameraTypeData> listCamera = new ArrayList<>();
                final List<CameraInfo> cameraInfos = cameraProvider.getAvailableCameraInfos();
                // A null or empty camera list counts as zero cameras.
                final int size = cameraInfos != null && !cameraInfos.isEmpty() ? cameraInfos.size() : 0;

                // With a single camera there is nothing to choose, so FIRST is forced whatever
                // fallback the caller asked for.
                if (size == 1) {
                    addCamerasInList(MultiCameraFallback.FIRST, cameraInfos, listCamera, disableMirror);
                    startCamera(previewView, cameraUseCases, MultiCameraFallback.FIRST, width, height, listCamera);
                    return;
                }
                // Only the zero-camera case reaches here; listCamera is still empty, and the
                // private startCamera reports "No Camera Found." for it.
                if (size <= 1) {
                    startCamera(previewView, cameraUseCases, multiCameraFallback, width, height, listCamera);
                    return;
                }
                final ArrayList<CameraType> cameraTypeArrayList = getCameraType(cameraTypes);
                // Without usable preferred types, the caller's fallback decides between the first
                // camera and the picker dialog.
                if (cameraTypeArrayList == null || cameraTypeArrayList.isEmpty()) {
                    addCamerasInList(multiCameraFallback, cameraInfos, listCamera, disableMirror);
                    startCamera(previewView, cameraUseCases, multiCameraFallback, width, height, listCamera);
                    return;
                }
                // Input-device parsing supplies a readable name and a CameraType for each camera.
                // Its results are paired with cameraInfos by index, so both lists must describe
                // the cameras in the same order.
                InputDeviceUtils.parse(mContext, new InputDeviceUtils.CameraDeviceCallback() {
                    @Override
                    public void onComplete(InputDeviceUtils.InputDevice[] arrCameraDevices) {
                        ViewUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // onError here resolves to the callback's own onError below, so a
                                // missing or differently sized device list falls back to plain
                                // lens-facing labels.
                                if (arrCameraDevices == null || arrCameraDevices.length != size) {
                                    onError("Camera Not Sorted");
                                    return;
                                }
                                // Builds the candidate list with device names as labels;
                                // getCameraTypeData falls back to a lens-facing label when a name
                                // is null or empty.
                                for (int i = 0; i < size; i++) {
                                    final CameraInfo cameraInfo = cameraInfos.get(i);
                                    final InputDeviceUtils.InputDevice arrCameraDevice = arrCameraDevices[i];
                                    final String name = arrCameraDevice.name != null && !TextUtils.isEmpty(arrCameraDevice.name.name)
                                            ? arrCameraDevice.name.name : null;
                                    final CameraTypeData cameraTypeData = getCameraTypeData(name, cameraInfo, disableMirror);
                                    if (cameraTypeData != null) {
                                        listCamera.add(cameraTypeData);
                                    }
                                }
                                // Preferred types are tried in their configured order, and the
                                // first type that matches any device wins. The list then shrinks
                                // to that single camera, so the private startCamera binds it
                                // without a dialog. If nothing matches, all cameras stay and the
                                // fallback decides.
                                boolean isFound = false;
                                for (CameraType cameraType : cameraTypeArrayList) {
                                    if (isFound) {
                                        break;
                                    }
                                    // listCamera entries are read by the same index i as the
                                    // device array.
                                    for (int i = 0; i < size; i++) {
                                        final InputDeviceUtils.InputDevice arrCameraDevice = arrCameraDevices[i];
                                        final CameraTypeData cameraTypeData = listCamera.get(i);
                                        if (cameraTypeData == null) continue;
                                        if (arrCameraDevice == null) continue;
                                        if (CameraType.isEqual(arrCameraDevice.getCameraType(), cameraType)) {
                                            listCamera.clear();
                                            listCamera.add(cameraTypeData);
                                            isFound = true;
                                            break;
                                        }

                                    }
                                }
                                startCamera(previewView, cameraUseCases, multiCameraFallback, width, height, listCamera);
                            }
                        });
                    }

                    // On a parse failure, cameras are listed by lens facing alone and the fallback
                    // rule still applies.
                    @Override
                    public void onError(String message) {
                        BaseCameraActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addCamerasInList(multiCameraFallback, cameraInfos, listCamera, disableMirror);
                                startCamera(previewView, cameraUseCases, multiCameraFallback, width, height, listCamera);
                            }
                        });
                    }
                });
            } catch (ExecutionException e) {
                e.printStackTrace();
                toast("Camera Not Found Exception: [" + e.getMessage() + "]");
            } catch (InterruptedException e) {
                e.printStackTrace();
                toast("Camera Not Found Exception: [" + e.getMessage() + "]");
            } catch (Exception e) {
                e.printStackTrace();
                toast("Camera Not Found Exception: [" + e.getMessage() + "]");
            }
        }, ContextCompat.getMainExecutor(mContext));
    }

    /**
     * Clears the list first, because the device-name pass may already have filled it. FIRST keeps
     * only the first camera; every other fallback keeps every camera that getCameraTypeData
     * accepts. FIRST reads list.get(0), and each caller reaches here with at least one camera.
     */
    private void addCamerasInList(MultiCameraFallback multiCameraFallback, final List<CameraInfo> list, final ArrayList<CameraTypeData> listData, final boolean disableMirror) {
        listData.clear();
        switch (multiCameraFallback) {
            case FIRST:
                final CameraTypeData cameraTypeData = getCameraTypeData(null, list.get(0), disableMirror);
                if (cameraTypeData != null) {
                    listData.add(cameraTypeData);
                }
                break;
            default:
                for (CameraInfo item : list) {
                    final CameraTypeData data = getCameraTypeData(null, item, disableMirror);
                    if (data != null) {
                        listData.add(data);
                    }
                }
                break;
        }
    }

    /**
     * Returns true when it reported no camera or bound one directly, and false when the choice is
     * left to the dialog. FIRST binds the first entry even when several cameras are listed.
     */
    private boolean startCamera(final PreviewView previewView,
                                final List<CameraUseCase> cameraUseCases,
                                MultiCameraFallback multiCameraFallback,
                                final int width,
                                final int height,
                                final ArrayList<CameraTypeData> listCamera) {
        if (listCamera.isEmpty()) {
            toast("No Camera Found.");
            return true;
        }
        if (listCamera.size() == 1 || multiCameraFallback == MultiCameraFallback.FIRST) {
            final CameraTypeData cameraTypeData = listCamera.get(0);
            if (cameraFragmentCallback != null) {
                cameraFragmentCallback.setCameraImageFlip(cameraTypeData.flip);
            }
            bindCamera(previewView, cameraUseCases, cameraTypeData, width, height);
            return true;
        }
        // The adapter shows each candidate's label in black. getItemId is constant because the
        // click handler works only by position.
        BaseAdapter baseAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return listCamera.size();
            }

            @Override
            public CameraTypeData getItem(int position) {
                return listCamera.get(position);
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup viewGroup) {
                CameraTypeData item = getItem(position);
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(android.R.layout.select_dialog_item, viewGroup, false);
                }

                TextView label = (TextView) convertView.findViewById(android.R.id.text1);
                label.setTextColor(Color.BLACK);
                label.setText(item.name);
                return convertView;
            }
        };
        // The dialog offers the cameras by label. Picking one binds it, and dismissing without a
        // pick binds the first entry.
        showListDialog(
                R.string.txt_select,
                R.string.txt_na,
                R.string.txt_cancel,
                R.string.txt_na,
                baseAdapter,
                null,
                null,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Object object = parent.getItemAtPosition(position);
                        if (object instanceof CameraTypeData) {
                            final CameraTypeData cameraTypeData = (CameraTypeData) object;
                            if (cameraFragmentCallback != null) {
                                cameraFragmentCallback.setCameraImageFlip(cameraTypeData.flip);
                            }
                            bindCamera(previewView, cameraUseCases, cameraTypeData, width, height);
                            // Clearing after binding makes the dismiss listener's empty check
                            // return early, so a pick is not followed by a second bind of the
                            // first camera.
                            listCamera.clear();
                        }
                    }
                },
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (listCamera.isEmpty()) {
                            return;
                        }
                        final CameraTypeData cameraTypeData = listCamera.get(0);
                        if (cameraFragmentCallback != null) {
                            cameraFragmentCallback.setCameraImageFlip(cameraTypeData.flip);
                        }
                        bindCamera(previewView, cameraUseCases, cameraTypeData, width, height);
                    }
                }
        );
        return false;
    }

    /**
     * The checks run front, back, external. This camera's lens facing sets the
     * fallback label and the flip. Back cameras mirror like front ones below API 30 and the other
     * way from 30 up. A missing match or any exception gives null, and callers skip that camera.
     */
    private CameraTypeData getCameraTypeData(String name, CameraInfo cameraInfo, boolean disableMirror) {
        if (cameraInfo == null) return null;
        final CameraSelector cameraSelector = cameraInfo.getCameraSelector();
        try {
            if (cameraInfo.getLensFacing() == CameraSelector.LENS_FACING_FRONT) {
                return new CameraTypeData(TextUtils.isEmpty(name) ? "Front Camera" : name, cameraSelector, !disableMirror);
            }
            if (cameraInfo.getLensFacing() == CameraSelector.LENS_FACING_BACK) {
                return new CameraTypeData(TextUtils.isEmpty(name) ? "Back Camera" : name, cameraSelector, Build.VERSION.SDK_INT < Build.VERSION_CODES.R ? !disableMirror : disableMirror);
            }
            if (cameraInfo.getLensFacing() == CameraSelector.LENS_FACING_EXTERNAL) {
                return new CameraTypeData(TextUtils.isEmpty(name) ? "External Camera" : name, cameraSelector, disableMirror);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Records the chosen camera for onCapture, then builds the use cases in the given order and
     * skips any that return null. unbindAll runs before bindToLifecycle so that only this set
     * stays bound to the activity's lifecycle.
     */
    private void bindCamera(final PreviewView previewView,
                            final List<CameraUseCase> cameraUseCases,
                            CameraTypeData cameraTypeData,
                            final int width,
                            final int height) {
        this.cameraTypeData = cameraTypeData;
        final ArrayList<UseCase> useCasesList = new ArrayList<>();
        for (final CameraUseCase cameraUseCase : cameraUseCases) {
            final UseCase useCase = getUseCase(previewView, cameraUseCase, width, height);
            if (useCase == null) continue;
            useCasesList.add(useCase);
        }
        final UseCase[] useCases = new UseCase[useCasesList.size()];
        useCasesList.toArray(useCases);
        cameraProvider.unbindAll();
        cameraProvider.bindToLifecycle(this, cameraTypeData.cameraSelector, useCases);
    }

    /**
     * Each call builds a new use case. As a side effect, IMAGE_CAPTURE replaces the imageCapture
     * field and VIDEO_CAPTURE replaces videoRecorder. Preview, analysis and video get the combined
     * rotation; image capture gets none, because the captured bitmap is rotated later by
     * capture_angle.
     */
    private UseCase getUseCase(final PreviewView previewView,
                               final CameraUseCase cameraUseCase,
                               final int width,
                               final int height) {
        final int rotation = getRotation(
                BaseCameraActivity.this.kioskConfig.camera.preview_angle.angleInDegrees,
                previewView.getDisplay().getRotation()
        );
        switch (cameraUseCase) {
            case PREVIEW: {
                final Preview preview = new Preview
                        .Builder()
                        .setTargetResolution(new Size(width, height))
                        .setTargetRotation(rotation)
                        .build();
                // COMPATIBLE mode makes PreviewView render through a TextureView.
                previewView.setImplementationMode(PreviewView.ImplementationMode.COMPATIBLE);
                preview.setSurfaceProvider(previewView.getSurfaceProvider());
                return preview;
            }
            case IMAGE_ANALYSIS: {
                // KEEP_ONLY_LATEST drops frames that arrive while the analyzer still holds one,
                // and a held frame is released only when its proxy is closed.
                final ImageAnalysis imageAnalysis = new ImageAnalysis
                        .Builder()
                        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                        .setTargetResolution(new Size(width, height))
                        .setTargetRotation(rotation)
                        .build();
                imageAnalysis.setAnalyzer(ContextCompat.getMainExecutor(mContext), new ImageAnalysis.Analyzer() {
                    @Override
                    public void analyze(@NonNull ImageProxy imageProxy) {
                        // Every exit path closes imageProxy. On the success path the close waits
                        // for the segmenter callback, so the next frame is not delivered until
                        // segmentation of this one finishes.
                        if (imageProxy == null) return;
                        try {
                            if (cameraFragmentCallback == null || !cameraFragmentCallback.isRenderTransparentPreview()) {
                                imageProxy.close();
                                return;
                            }
                            // The current preview picture is handed to the segmenter together with
                            // the camera frame; the bitmap it returns goes to the fragment.
                            final Bitmap previewBitmap = previewView.getBitmap();
                            if (previewBitmap == null) {
                                imageProxy.close();
                                return;
                            }
                            final Image mediaImage = imageProxy.getImage();
                            // The frame's rotation degrees go to ML Kit so that it processes the
                            // image upright.
                            final InputImage inputImage = mediaImage != null ? InputImage.fromMediaImage(mediaImage, imageProxy.getImageInfo().getRotationDegrees()) : null;
                            if (inputImage == null) {
                                imageProxy.close();
                                return;
                            }
                            SegmenterUtils.processImage(inputImage, previewBitmap, true, new SegmenterUtils.Callback() {
                                @Override
                                public void onSuccess(Bitmap bitmap) {
                                    if (cameraFragmentCallback != null) {
                                        cameraFragmentCallback.onReceivedTransparentBitmap(bitmap);
                                    }
                                    if (imageProxy != null) {
                                        imageProxy.close();
                                    }
                                }

                                @Override
                                public void onError(Exception e) {
                                    if (imageProxy != null) {
                                        imageProxy.close();
                                    }
                                }
                            });
                        } catch (Exception e) {
                            if (imageProxy != null) {
                                imageProxy.close();
                            }
                        }
                    }
                });
                return imageAnalysis;
            }
            case IMAGE_CAPTURE: {
                // Stores the use case in the field and returns it in the same expression.
                return imageCapture = new ImageCapture
                        .Builder()
                        .setTargetResolution(new Size(width, height))
                        .build();
            }
            case VIDEO_CAPTURE: {
                // Records 16:9 at the lowest quality the selector offers. getOutput returns this
                // recorder, which is kept so that startRecording can prepare recordings on it.
                final Recorder recorder = new Recorder
                        .Builder()
                        .setAspectRatio(AspectRatio.RATIO_16_9)
                        .setTargetVideoEncodingBitRate(40)
                        .setQualitySelector(QualitySelector.from(Quality.LOWEST))
                        .build();
                final VideoCapture<Recorder> videoCapture = VideoCapture
                        .withOutput(recorder);
                videoCapture.setTargetRotation(rotation);
                this.videoRecorder = videoCapture.getOutput();
                return videoCapture;
            }
        }
        return null;
    }

    /**
     * Turns a Finalize error code into its constant name. A code not listed yields an empty
     * string, and the Finalize handler reads an empty id as a completed recording.
     */
    private String getVideoRecordError(int errorCode) {
        switch (errorCode) {
            case VideoRecordEvent.Finalize.ERROR_UNKNOWN:
                return "ERROR_UNKNOWN";
            case VideoRecordEvent.Finalize.ERROR_FILE_SIZE_LIMIT_REACHED:
                return "ERROR_FILE_SIZE_LIMIT_REACHED";
            case VideoRecordEvent.Finalize.ERROR_INSUFFICIENT_STORAGE:
                return "ERROR_INSUFFICIENT_STORAGE";
            case VideoRecordEvent.Finalize.ERROR_SOURCE_INACTIVE:
                return "ERROR_SOURCE_INACTIVE";
            case VideoRecordEvent.Finalize.ERROR_INVALID_OUTPUT_OPTIONS:
                return "ERROR_INVALID_OUTPUT_OPTIONS";
            case VideoRecordEvent.Finalize.ERROR_ENCODING_FAILED:
                return "ERROR_ENCODING_FAILED";
            case VideoRecordEvent.Finalize.ERROR_RECORDER_ERROR:
                return "ERROR_RECORDER_ERROR";
            case VideoRecordEvent.Finalize.ERROR_NO_VALID_DATA:
                return "ERROR_NO_VALID_DATA";
            case VideoRecordEvent.Finalize.ERROR_DURATION_LIMIT_REACHED:
                return "ERROR_DURATION_LIMIT_REACHED";
            case VideoRecordEvent.Finalize.ERROR_RECORDING_GARBAGE_COLLECTED:
                return "ERROR_RECORDING_GARBAGE_COLLECTED";
            default:
                return "";
        }
    }

    /**
     * Returns whether a Recording is held after the call. Events arrive on the main executor:
     * Start is ignored, Status reports the duration and Finalize delivers the result.
     */
    @Override
    public boolean startRecording(final File file, RecordingDurationCallback recordingDurationCallback) {
        if (videoRecorder != null) {
            // File output options for the recorder
            FileOutputOptions options = new FileOutputOptions
                    .Builder(file)
                    .build();
            // Listens to recording events and reports result, errors and duration
            Consumer<VideoRecordEvent> listener = new Consumer<VideoRecordEvent>() {
                @Override
                public void accept(VideoRecordEvent videoRecordEvent) {
                    if (videoRecordEvent instanceof VideoRecordEvent.Start) {
                        VideoRecordEvent.Start finalizeEvent = (VideoRecordEvent.Start) videoRecordEvent;
                    } else if (videoRecordEvent instanceof VideoRecordEvent.Finalize) {
                        // An empty errorId after this block means success.
                        String errorId = "";
                        VideoRecordEvent.Finalize finalizeEvent = (VideoRecordEvent.Finalize) videoRecordEvent;
                        if (finalizeEvent.hasError()) {
                            errorId = getVideoRecordError(finalizeEvent.getError());
                        } else {
                            Objects.toString(finalizeEvent.getOutputResults().getOutputUri());
                        }
                        // The recording is closed and cleared before the result is delivered. The
                        // fragment is removed and the camera is stopped first, so the callback
                        // sees a released camera.
                        if (recording != null) {
                            recording.close();
                        }
                        recording = null;
                        if (cameraVideoCaptureResultCallback != null) {
                            removeVideoRecordFragment();
                            stopCamera();
                            if (TextUtils.isEmpty(errorId)) {
                                cameraVideoCaptureResultCallback.onRecordingComplete(file);
                            } else {
                                cameraVideoCaptureResultCallback.onRecordingError(errorId);
                            }
                        } else {
                            toast("No Result Callback found");
                        }
                    } else if (videoRecordEvent instanceof VideoRecordEvent.Status) {
                        VideoRecordEvent.Status finalizeEvent = (VideoRecordEvent.Status) videoRecordEvent;
                        final RecordingStats recordingStats = finalizeEvent.getRecordingStats();
                        if (recordingStats != null) {
                            // Nanoseconds are divided down to whole seconds with truncation; for
                            // example, 2,500,000,000 ns reports 2.
                            int duration = (int) (recordingStats.getRecordedDurationNanos() / 1000000000L);
                            if (recordingDurationCallback != null) {
                                recordingDurationCallback.onRecording(duration);
                            }
                        }
                    }
                }
            };

            PendingRecording pendingRecording = videoRecorder.prepareRecording(mContext, options);
            // withAudioEnabled needs RECORD_AUDIO, so audio is added only when it is granted;
            // otherwise the video is recorded without sound.
            if (ActivityCompat.checkSelfPermission(BaseCameraActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                pendingRecording.withAudioEnabled();
            }
            recording = pendingRecording.start(ContextCompat.getMainExecutor(BaseCameraActivity.this), listener);
        }
        return recording != null;
    }

    /**
     * Adds the configured preview angle to the display rotation's degrees, takes the sum modulo
     * 360 and maps it back to a Surface constant. For example, a preview_angle of 90 with a
     * display whose degrees come back as 90 gives 180, which is then looked up. A sum that
     * resolves to DEFAULT returns the display rotation unchanged.
     */
    private int getRotation(float angle, int surfaceRotation) {
        CameraRotationAngleType type = CameraRotationAngleType.getByAngle(
                (angle + getRotationInDegree
                        (surfaceRotation)) % 360, CameraRotationAngleType.DEFAULT);
        switch (type) {
            case ROTATION_0:
                return Surface.ROTATION_0;
            case ROTATION_90:
                return Surface.ROTATION_90;
            case ROTATION_180:
                return Surface.ROTATION_180;
            case ROTATION_270:
                return Surface.ROTATION_270;
            case DEFAULT:
            default:
                return surfaceRotation;
        }
    }

    /**
     * A surfaceRotation outside the four Surface constants gives 0 degrees.
     */
    private float getRotationInDegree(int surfaceRotation) {
        float degree = 0F;
        switch (surfaceRotation) {
            case Surface.ROTATION_0:
                degree = CameraRotationAngleType.ROTATION_0.angleInDegrees;
                break;
            case Surface.ROTATION_90:
                degree = CameraRotationAngleType.ROTATION_90.angleInDegrees;
                break;
            case Surface.ROTATION_180:
                degree = CameraRotationAngleType.ROTATION_180.angleInDegrees;
                break;
            case Surface.ROTATION_270:
                degree = CameraRotationAngleType.ROTATION_270.angleInDegrees;
                break;
        }
        return degree;
    }

    /**
     * Decodes plane 0 as a complete encoded image, then rotates it by the configured capture
     * angle. When rotation produced a new bitmap, the decoded one is recycled. Undecodable data or
     * any exception gives null, and the five-argument onCapture returns early on null.
     */
    private Bitmap getBitmapFromImageProxy(ImageProxy imageProxy) {
        try {
            final ImageProxy.PlaneProxy[] planes = imageProxy.getPlanes();
            final ByteBuffer buffer = planes[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                return null;
            }
            final Bitmap rotationalBitmap = rotateBitmap(bitmap, kioskConfig.camera.capture_angle.angleInDegrees);
            if (bitmap != rotationalBitmap) {
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = null;
            }
            return rotationalBitmap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @param angle Rotation Degree
     */
    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        // Any multiple of 360, including 0 and -360, returns the same source instance; callers
        // compare references to decide whether to recycle the original.
        if (angle % 360F == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    @Override
    public void onCapture(final PreviewView previewView,
                          final Bitmap bmpImageAvatar,
                          final Bitmap bmpWaterMark,
                          final CameraCaptureModel cameraCaptureModel) {
        // Without a bound IMAGE_CAPTURE use case there is nothing to take a picture with.
        if (imageCapture == null) {
            toast("No Preview Found");
            return;
        }
        imageCapture.takePicture(ContextCompat.getMainExecutor(BaseCameraActivity.this),
                new ImageCapture.OnImageCapturedCallback() {
                    @Override
                    public void onCaptureSuccess(@NonNull ImageProxy image) {
                        super.onCaptureSuccess(image);
                        // The proxy is closed right after decoding, which releases its buffer
                        // before the slower composition step. The result is then passed to the
                        // compositing overload with no extracted bitmap.
                        final Bitmap capturedBitmap = getBitmapFromImageProxy(image);
                        image.close();
                        onCapture(null, capturedBitmap, bmpImageAvatar, bmpWaterMark, cameraCaptureModel);
                    }

                    @Override
                    public void onError(@NonNull ImageCaptureException exception) {
                        super.onError(exception);
                        toast("Error : " + exception.getMessage());
                    }
                });
    }

    /**
     * Composes the final photo: a center crop of the capture at the model's ratio, optionally
     * mirrored, with an optional segmented background under it and optional avatar and watermark
     * layers over it. The result goes to the photo callback after the fragment is removed and the
     * camera is stopped. widthRatio and heightRatio are expected to be positive, because the crop
     * math divides by both.
     */
    @Override
    public void onCapture(final Bitmap extractedBitmap,
                          final Bitmap capturedBitmap,
                          final Bitmap bmpImageAvatar,
                          final Bitmap bmpWaterMark,
                          final CameraCaptureModel cameraCaptureModel) {
        if (capturedBitmap == null) return;
        final int captureBitmapW = capturedBitmap.getWidth();
        final int captureBitmapH = capturedBitmap.getHeight();

        // The bound camera's flip is used only when a camera is bound and both extractedBitmap and
        // bmpImageAvatar are present; otherwise mirroring follows the model's disableMirror. The
        // config's mirror setting then inverts whichever was chosen.
        final boolean isFlip = cameraTypeData != null && extractedBitmap != null && bmpImageAvatar != null
                ? cameraTypeData.flip : !cameraCaptureModel.disableMirror;
        final boolean toggleMirror = kioskConfig.camera.mirror;

        final boolean flip = toggleMirror ? !isFlip : isFlip;

        final float widthFactor = captureBitmapW * 1.0f;
        final float heightFactor = captureBitmapH * 1.0f;
        final float targetRatio = widthFactor / heightFactor;
        final int requiredRatioWidth = cameraCaptureModel.widthRatio;
        final int requiredRatioHeight = cameraCaptureModel.heightRatio;
        final float requiredRatio = (requiredRatioWidth * 1.0f) / requiredRatioHeight;

        int targetWidth;
        int targetHeight;

        // Crops whichever dimension is too long for the target ratio. For example, 1920x1080 at
        // 3:4 has a ratio of 1.78, which exceeds 0.75, so the width becomes round(1080*3/4)=810
        // and the height stays 1080. targetLeft becomes round((1920-810)/2)=555 and targetTop
        // stays 0.
        if (targetRatio < requiredRatio) {
            targetHeight = Math.round((widthFactor * (requiredRatioHeight * 1.0f)) / requiredRatioWidth);
            targetWidth = captureBitmapW;
        } else {
            targetWidth = Math.round((heightFactor * requiredRatioWidth) / requiredRatioHeight);
            targetHeight = captureBitmapH;
        }
        int targetLeft = 0;
        int targetTop = 0;

        if (targetWidth < captureBitmapW) {
            targetLeft = Math.round((captureBitmapW - targetWidth) / 2f);
        }
        if (targetHeight < captureBitmapH) {
            targetTop = Math.round((captureBitmapH - targetHeight) / 2f);
        }

        Rect srcRect = new Rect(targetLeft, targetTop, targetLeft + targetWidth, targetTop + targetHeight);

        RectF dstRect = new RectF(0f, 0f, targetWidth, targetHeight);
        Matrix matrix = new Matrix();

        Bitmap imageBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(imageBitmap);
        // Draw order sets the stacking: background colour and extracted bitmap first, then the
        // cropped capture, then avatar, then watermark, each later layer covering earlier ones.
        // The three optional layers are fitted into the full output rectangle.
        if (extractedBitmap != null) {
            canvas.drawColor(ContextCompat.getColor(mContext, R.color.selfie_bg_color));
            updateMatrix(matrix, extractedBitmap, dstRect);
            canvas.drawBitmap(extractedBitmap, matrix, paint);
        }
        // flipBitmap recycles the bitmap it is given, so after a mirrored capture capturedBitmap
        // must not be used again.
        canvas.drawBitmap(flip ? flipBitmap(capturedBitmap) : capturedBitmap, srcRect, dstRect, paint);

        if (bmpImageAvatar != null) {
            updateMatrix(matrix, bmpImageAvatar, dstRect);
            canvas.drawBitmap(bmpImageAvatar, matrix, paint);
        }
        if (bmpWaterMark != null) {
            updateMatrix(matrix, bmpWaterMark, dstRect);
            canvas.drawBitmap(bmpWaterMark, matrix, paint);
        }
        if (imageBitmap != null) {
            // The photo path ends the camera session, so another capture needs startCamera to run
            // again.
            if (cameraCaptureResultCallback != null) {
                removeSelfieFragment();
                stopCamera();
                cameraCaptureResultCallback.onCapturePhoto(imageBitmap);
            } else {
                toast("No Result Callback found");
            }
        } else {
            toast(LocalizeStringUtils.getString(mContext, R.string.err_something_went_wrong));
        }
    }

    /**
     * Resets the shared matrix, then scales the bitmap uniformly to fit inside rect, centered. For
     * example, 500x500 into 810x1080 scales by 1.62 to 810x810 with a 135-pixel top offset.
     */
    private void updateMatrix(Matrix matrix, Bitmap bitmap, RectF rect) {
        matrix.reset();

        final RectF bmpRect = new RectF(
                0f,
                0f,
                bitmap.getWidth(),
                bitmap.getHeight()
        );
        matrix.setRectToRect(bmpRect, rect, Matrix.ScaleToFit.CENTER);
    }

    /**
     * Shared by every draw in onCapture; anti-aliasing and bitmap filtering smooth the scaled
     * layers.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Mirrors horizontally through a -1 x-scale. When a new bitmap was created, the source is
     * recycled, so ownership passes to the returned bitmap.
     */
    private Bitmap flipBitmap(Bitmap sourceBitmap) {
        Matrix matrix = new Matrix();
        // Scale the matrix horizontally
        matrix.preScale(-1, 1);

        // Create a new bitmap with flipped horizontally
        final Bitmap flippedBitmap = Bitmap.createBitmap(
                sourceBitmap,
                0,
                0,
                sourceBitmap.getWidth(),
                sourceBitmap.getHeight(),
                matrix,
                false
        );
        if (sourceBitmap != flippedBitmap) {
            if (!sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
            }
            sourceBitmap = null;
        }
        return flippedBitmap;
    }

    /**
     * The photo callback takes precedence when both callbacks are set. The video path stops the
     * recording before stopping the camera and reports an empty error id.
     */
    @Override
    public void onCaptureCancel() {
        if (cameraCaptureResultCallback != null) {
            removeSelfieFragment();
            stopCamera();
            cameraCaptureResultCallback.onCancel();
        } else if (cameraVideoCaptureResultCallback != null) {
            removeVideoRecordFragment();
            stopRecording();
            stopCamera();
            cameraVideoCaptureResultCallback.onRecordingError("");
        } else {
            toast("No Result Callback found");
        }
    }

    @Override
    public void muteRecording(boolean isMute) {
        if (recording != null) {
            recording.mute(isMute);
        }
    }

    @Override
    public void pauseRecording() {
        if (recording != null) {
            recording.pause();
        }
    }

    @Override
    public void resumeRecording() {
        if (recording != null) {
            recording.resume();
        }
    }

    @Override
    public void stopRecording() {
        if (recording != null) {
            recording.stop();
        }
    }

    /**
     * Clearing the provider makes repeated calls do nothing; startCamera fetches the provider
     * again before the next bind.
     */
    @Override
    public void stopCamera() {
        if (cameraProvider != null) {
            cameraProvider.unbindAll();
            cameraProvider = null;
        }
    }

    /**
     * Whether this callback or the video callback is set decides which result path onCaptureCancel
     * takes.
     */
    public void setCameraCaptureResultCallback(CameraCaptureResultCallback cameraCaptureResultCallback) {
        this.cameraCaptureResultCallback = cameraCaptureResultCallback;
    }

    public void setCameraVideoCaptureResultCallback(CameraVideoCaptureResultCallback cameraVideoCaptureResultCallback) {
        this.cameraVideoCaptureResultCallback = cameraVideoCaptureResultCallback;
    }

    /**
     * Called before the camera is stopped and before the photo result or cancel is delivered.
     */
    protected abstract void removeSelfieFragment();

    /**
     * Called before the camera is stopped and before the video result or error is delivered.
     */
    protected abstract void removeVideoRecordFragment();

    /**
     * Unbinds the camera and releases the segmenter before the activity itself is torn down.
     */
    @Override
    protected void onDestroy() {
        stopCamera();
        SegmenterUtils.onDestroy();
        super.onDestroy();
    }
}
