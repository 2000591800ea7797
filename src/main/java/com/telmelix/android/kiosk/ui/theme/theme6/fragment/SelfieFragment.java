/*
 * Runs a kiosk selfie screen that takes its capture settings from a CameraCaptureModel in the
 * arguments. It loads form assets (page background, watermark, camera background) from the local
 * database, sizes the capture area to the model's width:height ratio and asks the host's
 * CameraCallback to start the camera. A capture tap can run a countdown, then either passes the
 * live PreviewView to the host or, with camera backgrounds enabled, segments the preview frame and
 * sends background, person, overlay and watermark bitmaps together. The host pushes segmented
 * frames back through onReceivedTransparentBitmap. loadFromStorage and configView dereference
 * cameraCaptureModel, so readArguments must have set it first.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.camera.view.PreviewView;
import androidx.cardview.widget.CardView;

import com.google.mlkit.vision.common.InputImage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.mlkit.SegmenterUtils;
import com.telmelix.android.kiosk.model.db.DBFormAssetModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.ui.CameraCaptureModel;
import com.telmelix.android.kiosk.model.ui.FormAssetSlug;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.helper.LayoutHeaderRvHelper;
import com.telmelix.android.kiosk.ui.base.listener.CameraCallback;
import com.telmelix.android.kiosk.ui.base.listener.CameraFragmentCallback;
import com.telmelix.android.kiosk.ui.base.listener.CameraUseCase;
import com.telmelix.android.kiosk.ui.utils.AnimUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.TouchImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself with the host activity as its CameraFragmentCallback, so the host can query
 * background mode, push transparent frames and set mirroring.
 */
public class SelfieFragment extends ContentFragment implements CameraFragmentCallback {
    private CardView cvHeader;
    private ImageView ivBg, ivPreviewBg, ivPreviewTransparent;
    private PreviewView previewView;
    private RelativeLayout rlCaptureSelfie;
    private TouchImageView ivAvatar;
    private AppCompatTextView tvHeader;
    private ProgressBar pb;
    private TextView tvCount;
    private ImageView btnCapture;
    private ViewGroup vgCancel;

    /**
     * Reported to the host through isRenderTransparentPreview(); set once the camera-background
     * asset type exists, cleared when a custom-background capture begins.
     */
    private boolean isRenderTransparentPreview;
    /**
     * Once true, takeSelfie does nothing; nothing in this class sets it back to false.
     */
    private boolean isCancelByUser;
    private CameraCallback cameraCallback;
    protected ArrayList<DBImageModel> listAvatar = new ArrayList<>();
    /**
     * The Bg helper draws the chosen camera background into ivPreviewBg and the Overlay helper the
     * chosen overlay into ivAvatar; their getBitmap() results are what capture sends.
     */
    private final LayoutHeaderRvHelper layoutHeaderRvHelperBg = new LayoutHeaderRvHelper();
    private final LayoutHeaderRvHelper layoutHeaderRvHelperOverlay = new LayoutHeaderRvHelper();
    private DBImageModel backgroundImage;
    private DBImageModel waterMarkImage;
    private HashMap<String, DBTypeModel> mapFormAssetTypes;
    private HashMap<Integer, ArrayList<DBFormAssetModel>> mapFormAssets;
    /**
     * Latest transparent camera frame pushed by the host; used as the camera image when the
     * preview bitmap is unavailable or segmentation fails.
     */
    private Bitmap bitmap;
    private boolean enabledCustomBg;
    /**
     * Filled asynchronously by targetWaterMark, so it stays null until the load finishes or if it
     * fails, and an early capture passes null.
     */
    private Bitmap bmpWaterMark;

    private boolean flip;
    private static final String DATA = "data";
    private CameraCaptureModel cameraCaptureModel;

    public SelfieFragment() {
    }

    /**
     * Stores the catalog id under "catalog_id" and the model under DATA; readArguments reads the
     * model back from DATA.
     */
    public static SelfieFragment newInstance(int catalogId, CameraCaptureModel cameraCaptureModel) {
        SelfieFragment fragment = new SelfieFragment();
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putParcelable(DATA, cameraCaptureModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When the host does not implement CameraCallback, cameraCallback stays null and camera
        // start, capture and cancel all skip their host calls.
        if (context instanceof CameraCallback) {
            cameraCallback = (CameraCallback) context;
            cameraCallback.setCameraFragmentCallback(this);
        }
    }

    @Override
    public void init() {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme6_layout_selfie_mode;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        cameraCaptureModel = bundle.getParcelable(DATA);
    }

    /**
     * Looks up each asset type by slug, then the assets of that type id for this form, and takes
     * only the first asset of each list; any null or empty step leaves that asset unset.
     */
    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        backgroundImage = null;
        listAvatar.clear();

        final int formId = cameraCaptureModel.formId;
        mapFormAssetTypes = DatabaseClient.getFormAssetTypes(mContext);
        mapFormAssets = DatabaseClient.getFormAssets(mContext, formId);
        if (mapFormAssetTypes != null) {
            if (!mapFormAssetTypes.isEmpty()) {
                DBTypeModel typeModel = mapFormAssetTypes.get(FormAssetSlug.BACKGROUND.slug);
                if (typeModel != null) {
                    if (mapFormAssets != null) {
                        ArrayList<DBFormAssetModel> listFormAssets = mapFormAssets.get(typeModel.id);
                        if (listFormAssets != null) {
                            if (!listFormAssets.isEmpty()) {
                                backgroundImage = listFormAssets.get(0).getImage();
                            }
                        }
                    }
                }

                //add watermark
                typeModel = mapFormAssetTypes.get(FormAssetSlug.WATERMARK_IMAGE.slug);
                if (typeModel != null) {
                    if (mapFormAssets != null) {
                        ArrayList<DBFormAssetModel> listFormAssets = mapFormAssets.get(typeModel.id);
                        if (listFormAssets != null) {
                            if (!listFormAssets.isEmpty()) {
                                waterMarkImage = listFormAssets.get(0).getImage();
                                if (waterMarkImage != null) {
                                    // Loads asynchronously; the result arrives in targetWaterMark
                                    // rather than being returned here.
                                    ImageUtils.getImageAsBitmap(mContext, waterMarkImage, null, targetWaterMark);
                                }
                            }
                        }
                    }
                }

                typeModel = mapFormAssetTypes.get(FormAssetSlug.CAMERA_BACKGROUND_IMAGE.slug);
                if (typeModel != null) {
                    // Custom backgrounds count as enabled when the asset map has any entry for the
                    // type id, even an empty list, while transparent rendering is switched on
                    // whenever the type itself exists.
                    enabledCustomBg = mapFormAssets != null && mapFormAssets.containsKey(typeModel.id);
                    isRenderTransparentPreview = true;
                }
            }
        }
        // Both helpers receive the maps as they are, including null when the database returned
        // none.
        layoutHeaderRvHelperBg.loadFromStorage(mapFormAssets, mapFormAssetTypes, FormAssetSlug.CAMERA_BACKGROUND_IMAGE);
        layoutHeaderRvHelperOverlay.loadFromStorage(mapFormAssets, mapFormAssetTypes, FormAssetSlug.CAMERA_OVERLAY_IMAGE);
    }

    @Override
    public void findView(View v) {
        super.findView(v);
        ivBg = v.findViewById(R.id.bg);
        rlCaptureSelfie = v.findViewById(R.id.layout_capture_selfie);
        // Preview-related views are looked up inside the capture container, so they must be
        // children of layout_capture_selfie.
        previewView = rlCaptureSelfie.findViewById(R.id.preview_view);
        ivPreviewBg = rlCaptureSelfie.findViewById(R.id.iv_preview_bg);
        ivPreviewTransparent = rlCaptureSelfie.findViewById(R.id.iv_preview_transparent);
        tvCount = rlCaptureSelfie.findViewById(R.id.tv_count);
        ivAvatar = rlCaptureSelfie.findViewById(R.id.iv_avatar);
        cvHeader = v.findViewById(R.id.cv_header);
        tvHeader = cvHeader.findViewById(R.id.header);
        layoutHeaderRvHelperBg.findView(v.findViewById(R.id.layout_rv_bg), ivPreviewBg);
        layoutHeaderRvHelperOverlay.findView(v.findViewById(R.id.layout_rv_overlay), ivAvatar);
        pb = v.findViewById(R.id.progress_bar);
        btnCapture = v.findViewById(R.id.btn_capture);
        vgCancel = v.findViewById(R.id.close_layout);


        // Pixel sizes computed once and reused for the header card, header text, capture button
        // margin and cancel padding.
        final int space0_5 = Math.round(getResources().getDimension(R.dimen.space_3));
        final int space1 = Math.round(getResources().getDimension(R.dimen.space_4));
        final int space2 = Math.round(getResources().getDimension(R.dimen.space_8));
        final int space4 = Math.round(getResources().getDimension(R.dimen.space_32));

        ViewUtils.setCardViewProps(cvHeader, new BoxSpace(space1),
                new BoxSpace(space1), space1, space0_5);

        ViewUtils.applyMarginAndPadding(tvHeader, new BoxSpace(space2), new BoxSpace(space1));
        ViewUtils.applyMargin(btnCapture, new BoxSpace(space2));
        ViewUtils.applyPadding(vgCancel, new BoxSpace(space4, space1));
    }

    @Override
    public void configView() {
        super.configView();
        if (cameraCaptureModel == null) {
            ivAvatar.setAllowZoom(false);
        } else {
            ivAvatar.setAllowZoom(cameraCaptureModel.overlay_zoom);
        }

        ImageUtils.setImage(mContext, ivBg, backgroundImage, null);
        // The header card is hidden entirely when getLabel() yields an empty string.
        String header = getLabel();
        if (TextUtils.isEmpty(header)) {
            cvHeader.setVisibility(View.GONE);
        } else {
            cvHeader.setVisibility(View.VISIBLE);
            tvHeader.setText(header);
        }

        // Fits the container to the ratio: widthRatio 3, heightRatio 4 gives 0.75; in a 1000x1200
        // area width 1000 needs height 1333, which exceeds 1200, so height becomes 1200 and width
        // round(1200*0.75)=900.
        ViewUtils.getViewSize(rlCaptureSelfie, (w, h) -> {
            float ratio = (1.0f * cameraCaptureModel.widthRatio) / cameraCaptureModel.heightRatio;
            int width = Math.round(w);
            int height = Math.round(width / ratio);
            if (height > h) {
                height = h;
                width = Math.round(h * ratio);
            }

            ViewGroup.LayoutParams params = rlCaptureSelfie.getLayoutParams();
            params.width = width;
            params.height = height;
            // Posting requestLayout applies the changed params after the current layout pass
            // instead of during it.
            rlCaptureSelfie.post(rlCaptureSelfie::requestLayout);
        });
        startCamera();

        // The background and transparent layers show only in custom-background mode; otherwise the
        // raw preview alone is visible.
        if (hasCameraBackground()) {
            ivPreviewBg.setVisibility(View.VISIBLE);
            ivPreviewTransparent.setVisibility(View.VISIBLE);
        } else {
            ivPreviewBg.setVisibility(View.GONE);
            ivPreviewTransparent.setVisibility(View.GONE);
        }

        Drawable progressDrawable = pb.getIndeterminateDrawable();
        if (progressDrawable != null) {
            // Tints the indeterminate spinner with the theme colour; SRC_ATOP keeps the drawable's
            // shape and alpha.
            progressDrawable.setColorFilter(getThemeBGColor(), PorterDuff.Mode.SRC_ATOP);
        }

        // The last two flags are passed as false for both pickers.
        layoutHeaderRvHelperOverlay.configView(
                mContext,
                cameraCaptureModel.headerAvatar,
                cameraCaptureModel,
                false,
                false);

        layoutHeaderRvHelperBg.configView(
                mContext,
                cameraCaptureModel.headerBg,
                cameraCaptureModel,
                false,
                false);
    }


    /**
     * Resolves a slug to its assets in two map lookups; returns null at any missing step instead
     * of an empty list.
     */
    private ArrayList<DBFormAssetModel> getList(FormAssetSlug slug) {
        if (slug != null) {
            if (mapFormAssetTypes != null) {
                DBTypeModel typeModel = mapFormAssetTypes.get(slug.slug);
                if (typeModel != null) {
                    if (mapFormAssets != null) {
                        return mapFormAssets.get(typeModel.id);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Joins header and label with " > ": header "Photos" and label "Selfie" give "Photos >
     * Selfie", only label gives "Selfie", neither gives "".
     */
    private String getLabel() {
        if (cameraCaptureModel != null) {
            String label = "";
            if (!TextUtils.isEmpty(cameraCaptureModel.header)) {
                label = cameraCaptureModel.header;
            }

            if (!TextUtils.isEmpty(cameraCaptureModel.label)) {
                label = !TextUtils.isEmpty(label) ? label + " > " : "";
                label = label + cameraCaptureModel.label;
            }

            return label;
        }
        return "";
    }


    @Override
    public void setListener() {
        super.setListener();

        AnimUtils.clickAnim(btnCapture, AnimUtils.ClickAnimType.ZOOM_IN_ZOOM_OUT, v -> {
            // With no get-ready messages the selfie is taken at once; otherwise a countdown
            // animation precedes it.
            if (AppConstants.GET_READY_MSGS.length < 1) {
                takeSelfie();
            } else {
                tvCount.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_count_down);
                // Repeats length-1 times so it plays once per message: with 3 messages, start
                // shows [0], the two repeats show [1] and [2], and the end triggers the capture.
                animation.setRepeatCount(AppConstants.GET_READY_MSGS.length - 1);
                animation.setRepeatMode(Animation.RESTART);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    // Position of the next message to show; shared by the start and repeat
                    // callbacks of this one animation.
                    int index = 0;

                    @Override
                    public void onAnimationStart(Animation animation) {
                        tvCount.setVisibility(View.VISIBLE);
                        tvCount.setText(AppConstants.GET_READY_MSGS[index]);
                        index++;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        tvCount.setVisibility(View.GONE);
                        takeSelfie();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                        // Guards against running past the array if more repeats occur than
                        // messages exist.
                        if (index < AppConstants.GET_READY_MSGS.length) {
                            tvCount.setText(AppConstants.GET_READY_MSGS[index]);
                            index++;
                        }
                    }
                });
                tvCount.startAnimation(animation);
            }
        });

        AnimUtils.clickAnim(vgCancel, AnimUtils.ClickAnimType.ZOOM_IN_ZOOM_OUT, v -> {
            // Set before anything else so a countdown that still ends, or a segmentation already
            // underway, cannot start a new capture.
            isCancelByUser = true;
            Animation anim = tvCount.getAnimation();
            if (anim != null) {
                // Detaches the countdown and drops its listener so onAnimationEnd no longer calls
                // takeSelfie.
                tvCount.setAnimation(null);
                anim.setAnimationListener(null);
            }

            if (cameraCallback != null) {
                cameraCallback.onCaptureCancel();
            }
        });
    }


    /**
     * Without a custom background the host receives the PreviewView itself; with one, the preview
     * frame is segmented first and the parts are sent through onCapture.
     */
    private void takeSelfie() {
        if (!isCancelByUser && cameraCallback != null) {
            final Bitmap bmpAvatar = layoutHeaderRvHelperOverlay.getBitmap();
            if (enabledCustomBg) {
                // Cleared before capturing, so isRenderTransparentPreview() reports false to the
                // host from then on.
                isRenderTransparentPreview = false;
                Bitmap bmpPreview = previewView.getBitmap();
                boolean isActiveCameraFront = false;
                // PreviewView.getBitmap() returns null when no frame is available yet, so the last
                // transparent frame from the host is used instead.
                if (bmpPreview == null) {
                    onCapture(bitmap, bmpAvatar);
                    return;
                }

                pb.setVisibility(View.VISIBLE);
                // Both outcomes end in a capture: success sends the segmented bitmap, failure
                // falls back to the last transparent frame, and either hides the spinner.
                SegmenterUtils.processImage(
                        InputImage.fromBitmap(bmpPreview, 0),
                        bmpPreview,
                        isActiveCameraFront,
                        new SegmenterUtils.Callback() {
                            @Override
                            public void onSuccess(Bitmap bmpCamera) {
                                onCapture(bmpCamera, bmpAvatar);
                                pb.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception ex) {
                                onCapture(bitmap, bmpAvatar);
                                pb.setVisibility(View.GONE);
                            }
                        });
                return;
            }

            cameraCallback.onCapture(previewView, bmpAvatar, bmpWaterMark, cameraCaptureModel);
        }
    }

    /**
     * Adds the selected camera-background bitmap and the watermark to the camera and overlay
     * images before handing all of them to the host.
     */
    private void onCapture(Bitmap bmpCamera, final Bitmap bmpAvatar) {
        final Bitmap bmpBg = layoutHeaderRvHelperBg.getBitmap();
        cameraCallback.onCapture(bmpBg, bmpCamera, bmpAvatar, bmpWaterMark, cameraCaptureModel);
    }

    private void startCamera() {
        if (previewView != null && cameraCallback != null) {
            int w, h;
            // Targets 1920 on the long side for landscape or square ratios and 1080 tall for
            // portrait: 16:9 gives 1920x1080, 3:4 gives round(1080*3/4)=810 wide by 1080.
            if (cameraCaptureModel.widthRatio >= cameraCaptureModel.heightRatio) {
                w = 1920;
                h = Math.round(w * (1.0f * cameraCaptureModel.heightRatio) / cameraCaptureModel.widthRatio);
            } else {
                h = 1080;
                w = Math.round(h * (1.0f * cameraCaptureModel.widthRatio) / cameraCaptureModel.heightRatio);
            }

            List<CameraUseCase> listUseCase = new ArrayList<>();
            listUseCase.add(CameraUseCase.PREVIEW);
            listUseCase.add(CameraUseCase.IMAGE_CAPTURE);
            // Image analysis is requested only when custom camera backgrounds are enabled; preview
            // and capture are always requested.
            if (hasCameraBackground()) {
                listUseCase.add(CameraUseCase.IMAGE_ANALYSIS);
            }
            cameraCallback.startCamera(
                    cameraCaptureModel.multiCameraFallback,
                    cameraCaptureModel.listCameras,
                    previewView,
                    listUseCase,
                    cameraCaptureModel.disableMirror,
                    w, h);
        }
    }

    private void stopCamera() {
        if (cameraCallback != null) {
            cameraCallback.stopCamera();
        }
    }


    /**
     * Releasing the camera is part of freeing this fragment's memory, so the camera stays bound
     * only while the fragment holds its views.
     */
    @Override
    protected void freeMemory() {
        super.freeMemory();
        stopCamera();
    }

    @Override
    public boolean hasCameraBackground() {
        return enabledCustomBg;
    }

    @Override
    public void onReceivedTransparentBitmap(Bitmap bmpTransparent) {
        // The field is swapped immediately on the caller's thread, while the view update and
        // recycling of the old frame run on the UI thread after the view shows the new one.
        final Bitmap oldBitmap = bitmap;
        bitmap = bmpTransparent;
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ivPreviewTransparent.setImageBitmap(bmpTransparent);
                if (oldBitmap != null) {
                    oldBitmap.recycle();
                }
            }
        });
    }

    @Override
    public boolean isRenderTransparentPreview() {
        return isRenderTransparentPreview;
    }

    /**
     * Mirrors the live preview and the transparent layer horizontally together so they stay
     * aligned; the background layer is never mirrored, and the stored flag is not read elsewhere
     * in this class.
     */
    @Override
    public void setCameraImageFlip(boolean flip) {
        this.flip = flip;
        if (flip) {
            setScale(ivPreviewTransparent, -1, 1);
            setScale(previewView, -1, 1);
        } else {
            setScale(ivPreviewTransparent, 1, 1);
            setScale(previewView, 1, 1);
        }
    }

    /**
     * postInvalidate allows the call from a non-UI thread and schedules a redraw after the scale
     * change.
     */
    private void setScale(View v, float x, float y) {
        if (v != null) {
            v.setScaleX(x);
            v.setScaleY(y);
            v.postInvalidate();
        }
    }


    /**
     * Kept in a field because Picasso holds Targets only weakly, so a local target could be
     * collected before the watermark loads.
     */
    private Target targetWaterMark = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            bmpWaterMark = bitmap;
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            bmpWaterMark = null;
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };
}
