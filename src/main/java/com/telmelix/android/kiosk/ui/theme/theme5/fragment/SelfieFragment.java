/*
 * Shows a selfie camera screen. It reads a CameraCaptureModel from the arguments, loads form
 * assets (page background, watermark, and camera background and overlay choices) from the
 * database, sizes the preview box to the model's aspect ratio, and asks the host activity through
 * CameraCallback to start the camera. The host registers itself in onAttach and then calls back
 * through CameraFragmentCallback to ask whether a custom background is on, to push segmented
 * transparent frames, and to report mirroring. Pressing capture can play a countdown first. It
 * then either hands the PreviewView to the host or, with a custom background, segments the current
 * frame and sends the layered bitmaps. loadFromStorage and configView both dereference
 * cameraCaptureModel, so readArguments must run before them.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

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

public class SelfieFragment extends ContentFragment implements CameraFragmentCallback {
    /**
     * Bundle key under which newInstance stores the model and readArguments reads it back.
     */
    private static final String DATA = "data";

    /**
     * Builds the fragment with its arguments bundle, holding the catalog id under its own key and
     * the capture model under DATA.
     */
    public static SelfieFragment newInstance(int catalogId, CameraCaptureModel cameraCaptureModel) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putParcelable(DATA, cameraCaptureModel);
        SelfieFragment baseActAbleFragment = new SelfieFragment();
        baseActAbleFragment.setArguments(args);
        return baseActAbleFragment;
    }


    /**
     * Type models keyed by slug string; assets are found in two steps: slug to type model, then
     * the type's id into mapFormAssets.
     */
    private HashMap<String, DBTypeModel> mapFormAssetTypes;
    /**
     * Asset lists keyed by type id, loaded for the model's formId.
     */
    private HashMap<Integer, ArrayList<DBFormAssetModel>> mapFormAssets;

    private ImageView ivBg;
    private CardView cvHeader;
    private AppCompatTextView tvHeader;

    private RelativeLayout rlCaptureSelfie;
    private PreviewView previewView;
    private ImageView ivPreviewBg;
    private ImageView ivPreviewTransparent;
    private TextView tvCount;
    private TouchImageView ivAvatar;

    private final LayoutHeaderRvHelper layoutHeaderRvHelperBg = new LayoutHeaderRvHelper();
    private final LayoutHeaderRvHelper layoutHeaderRvHelperOverlay = new LayoutHeaderRvHelper();

    private ImageView btnCapture;
    private ViewGroup vgCancel;

    private ProgressBar pb;

    private CameraCaptureModel cameraCaptureModel;
    private CameraCallback cameraCallback;
    private boolean isCancelByUser;
    /**
     * True when a camera background type exists and the asset map has an entry for its id. It
     * selects the segmentation path in takeSelfie and adds image analysis in startCamera.
     */
    private boolean enabledCustomBg;
    private DBImageModel backgroundImage;
    private DBImageModel waterMarkImage;
    /**
     * Latest transparent frame pushed by the host; each new one replaces and recycles the
     * previous, and it is the fallback image when live segmentation can't be used at capture.
     */
    private Bitmap bitmap;
    /**
     * Exposed to the host through isRenderTransparentPreview; set when the camera background type
     * exists and cleared when a custom-background capture starts.
     */
    private boolean isRenderTransparentPreview;
    private boolean flip;
    /**
     * Filled asynchronously by targetWaterMark, so it is still null at capture if the load has not
     * finished or has failed; it is passed on as is.
     */
    private Bitmap bmpWaterMark;
    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, and an unreferenced
     * one could be collected before the load completes.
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host implementing CameraCallback is used; otherwise cameraCallback stays null,
        // startCamera returns at once and capture does nothing.
        if (context instanceof CameraCallback) {
            cameraCallback = (CameraCallback) context;
            // Registers this fragment so the host can query and feed it through the
            // CameraFragmentCallback methods.
            cameraCallback.setCameraFragmentCallback(this);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme5_layout_selfie_mode;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);

        cameraCaptureModel = bundle.getParcelable(DATA);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // Cleared first so a form without a background asset shows none instead of a value from an
        // earlier load.
        backgroundImage = null;
        int formId = cameraCaptureModel.formId;

        mapFormAssetTypes = DatabaseClient.getFormAssetTypes(mContext);
        mapFormAssets = DatabaseClient.getFormAssets(mContext, formId);

        if (mapFormAssetTypes != null && !mapFormAssetTypes.isEmpty()) {
            // Only the first asset of each type is used.
            DBTypeModel dbTypeModel = mapFormAssetTypes.get(FormAssetSlug.BACKGROUND.slug);
            if (dbTypeModel != null && mapFormAssets != null) {
                ArrayList<DBFormAssetModel> dbFormAssetModels = mapFormAssets.get(dbTypeModel.id);
                if (dbFormAssetModels != null && !dbFormAssetModels.isEmpty()) {
                    backgroundImage = dbFormAssetModels.get(0).getImage();
                }
            }

            dbTypeModel = mapFormAssetTypes.get(FormAssetSlug.WATERMARK_IMAGE.slug);
            if (dbTypeModel != null && mapFormAssets != null) {
                ArrayList<DBFormAssetModel> dbFormAssetModels = mapFormAssets.get(dbTypeModel.id);
                if (dbFormAssetModels != null && !dbFormAssetModels.isEmpty()) {
                    waterMarkImage = dbFormAssetModels.get(0).getImage();
                    if (waterMarkImage != null) {
                        // Starts an asynchronous load that lands in bmpWaterMark through
                        // targetWaterMark.
                        ImageUtils.getImageAsBitmap(mContext, waterMarkImage, null, targetWaterMark);
                    }
                }
            }

            dbTypeModel = mapFormAssetTypes.get(FormAssetSlug.CAMERA_BACKGROUND_IMAGE.slug);
            if (dbTypeModel != null) {
                // The custom background is enabled only if assets exist for the type, but
                // transparent rendering is switched on whenever the type itself is defined.
                enabledCustomBg = mapFormAssets.containsKey(dbTypeModel.id);
                isRenderTransparentPreview = true;
            }
        }

        // Both helpers receive the same maps and pick their own slug; findView ties the background
        // helper to ivPreviewBg and the overlay helper to ivAvatar.
        layoutHeaderRvHelperBg.loadFromStorage(mapFormAssets, mapFormAssetTypes, FormAssetSlug.CAMERA_BACKGROUND_IMAGE);
        layoutHeaderRvHelperOverlay.loadFromStorage(mapFormAssets, mapFormAssetTypes, FormAssetSlug.CAMERA_OVERLAY_IMAGE);
    }

    @Override
    public void findView(View v) {
        super.findView(v);

        ivBg = v.findViewById(R.id.bg);
        cvHeader = v.findViewById(R.id.cv_header);
        tvHeader = cvHeader.findViewById(R.id.header);

        rlCaptureSelfie = v.findViewById(R.id.layout_capture_selfie);
        previewView = rlCaptureSelfie.findViewById(R.id.preview_view);
        ivPreviewBg = rlCaptureSelfie.findViewById(R.id.iv_preview_bg);
        ivPreviewTransparent = rlCaptureSelfie.findViewById(R.id.iv_preview_transparent);
        tvCount = rlCaptureSelfie.findViewById(R.id.tv_count);
        ivAvatar = rlCaptureSelfie.findViewById(R.id.iv_avatar);

        btnCapture = v.findViewById(R.id.btn_capture);
        vgCancel = v.findViewById(R.id.close_layout);

        layoutHeaderRvHelperBg.findView(v.findViewById(R.id.layout_rv_bg), ivPreviewBg);
        layoutHeaderRvHelperOverlay.findView(v.findViewById(R.id.layout_rv_overlay), ivAvatar);

        pb = v.findViewById(R.id.progress_bar);

        // Dimension resources come back as floats and are rounded to whole pixels for margins and
        // padding.
        int margin3 = Math.round(getResources().getDimension(R.dimen.space_3));
        int margin4 = Math.round(getResources().getDimension(R.dimen.space_4));
        int margin8 = Math.round(getResources().getDimension(R.dimen.space_8));
        int margin32 = Math.round(getResources().getDimension(R.dimen.space_32));

        ViewUtils.setCardViewProps(cvHeader,
                new BoxSpace(margin4),
                new BoxSpace(margin4),
                margin4,
                margin3);

        ViewUtils.applyMarginAndPadding(tvHeader, new BoxSpace(margin8), new BoxSpace(margin4));
        ViewUtils.applyMargin(btnCapture, new BoxSpace(margin8));

        ViewUtils.applyPadding(vgCancel, new BoxSpace(margin32, margin4));
    }

    @Override
    public void configView() {
        super.configView();

        if (cameraCaptureModel == null) {
            // With no model, pinch zoom on the overlay image is disabled; otherwise the model's
            // overlay_zoom flag decides.
            ivAvatar.setAllowZoom(false);
        } else {
            ivAvatar.setAllowZoom(cameraCaptureModel.overlay_zoom);
        }

        ImageUtils.setImage(mContext, ivBg, backgroundImage, null);
        String label = getLabel();

        if (TextUtils.isEmpty(label)) {
            cvHeader.setVisibility(View.GONE);
        } else {
            cvHeader.setVisibility(View.VISIBLE);
            tvHeader.setText(label);
        }

        // Fits the capture box inside the measured area at the model's ratio. Example: ratio 3:4
        // in 900x1000 gives ratio 0.75 and rHeight 1200, which is above 1000, so width becomes
        // round(1000*0.75)=750 and the box is 750x1000.
        ViewUtils.getViewSize(rlCaptureSelfie, new ViewUtils.ViewSizeCallback() {
            @Override
            public void size(int width, int height) {
                float ratio = cameraCaptureModel.widthRatio * 1f / cameraCaptureModel.heightRatio;
                int rHeight = Math.round(width / ratio);

                if (rHeight > height) {
                    width = Math.round(height * ratio);
                    rHeight = height;
                }

                ViewGroup.LayoutParams layoutParams = rlCaptureSelfie.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = rHeight;
                rlCaptureSelfie.setLayoutParams(layoutParams);
            }
        });

        // The camera is started right away; the box size is applied whenever the size callback
        // fires.
        startCamera();

        // The background and transparent person layers are shown only when a custom background is
        // enabled, the case in which transparent frames are pushed.
        if (hasCameraBackground()) {
            ivPreviewBg.setVisibility(View.VISIBLE);
            ivPreviewTransparent.setVisibility(View.VISIBLE);
        } else {
            ivPreviewBg.setVisibility(View.GONE);
            ivPreviewTransparent.setVisibility(View.GONE);
        }

        Drawable indeterminateDrawable = pb.getIndeterminateDrawable();
        if (indeterminateDrawable != null) {
            // Tints the spinner with the theme colour; SRC_ATOP keeps the drawable's shape and
            // replaces its colour.
            indeterminateDrawable.setColorFilter(getThemeBGColor(), PorterDuff.Mode.SRC_ATOP);
        }

        layoutHeaderRvHelperOverlay.configView(mContext, cameraCaptureModel.headerAvatar, cameraCaptureModel, true, false);

        layoutHeaderRvHelperBg.configView(mContext, cameraCaptureModel.headerBg, cameraCaptureModel, true, false);
    }

    @Override
    public void setListener() {
        super.setListener();

        AnimUtils.clickAnim(btnCapture, AnimUtils.ClickAnimType.ZOOM_IN_ZOOM_OUT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no get-ready messages the photo is taken immediately.
                if (AppConstants.GET_READY_MSGS.length < 1) {
                    takeSelfie();
                } else {
                    tvCount.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_count_down);
                    // One run per message: with 3 messages the repeat count is 2, so 3 runs.
                    // onAnimationStart shows message 0, each repeat shows the next, and the index
                    // check stops any overrun. onAnimationEnd fires after the last run and takes
                    // the photo.
                    animation.setRepeatCount(AppConstants.GET_READY_MSGS.length - 1);
                    animation.setRepeatMode(Animation.RESTART);

                    animation.setAnimationListener(new Animation.AnimationListener() {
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
                            if (index < AppConstants.GET_READY_MSGS.length) {
                                tvCount.setText(AppConstants.GET_READY_MSGS[index]);
                                index++;
                            }
                        }
                    });
                    tvCount.startAnimation(animation);
                }
            }
        });

        AnimUtils.clickAnim(vgCancel, AnimUtils.ClickAnimType.ZOOM_IN_ZOOM_OUT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // takeSelfie checks this flag, so a countdown that still finishes after cancelling
                // produces no capture.
                isCancelByUser = true;

                Animation animation = tvCount.getAnimation();
                if (animation != null) {
                    // Detaching the animation and its listener keeps onAnimationEnd from calling
                    // takeSelfie after cancel.
                    tvCount.setAnimation(null);
                    animation.setAnimationListener(null);
                }

                if (cameraCallback != null) {
                    cameraCallback.onCaptureCancel();
                }
            }
        });
    }

    /**
     * Sends the captured images to the host unless the user cancelled or no host is attached. The
     * overlay helper's bitmap is always included.
     */
    private void takeSelfie() {
        if (!isCancelByUser && cameraCallback != null) {
            Bitmap frameBitmap = layoutHeaderRvHelperOverlay.getBitmap();

            if (enabledCustomBg) {
                // Cleared before the frame is taken; the host reads it through
                // isRenderTransparentPreview.
                isRenderTransparentPreview = false;
                // This local grab of the live preview shadows the field, which still holds the
                // last transparent frame used as a fallback.
                Bitmap bitmap = previewView.getBitmap();
                if (bitmap == null) {
                    // Fall back to the last transparent preview frame
                    onCapture(this.bitmap, frameBitmap);
                    return;
                }

                pb.setVisibility(View.VISIBLE);
                // Segments the frame with rotation 0. On success the person bitmap with a
                // transparent background is sent; on error the last pushed transparent frame is
                // sent instead, which is null if none has arrived yet.
                SegmenterUtils.processImage(InputImage.fromBitmap(bitmap, 0), bitmap, false, new SegmenterUtils.Callback() {
                    @Override
                    public void onSuccess(Bitmap transparentBitmap) {
                        onCapture(transparentBitmap, frameBitmap);
                        pb.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        onCapture(SelfieFragment.this.bitmap, frameBitmap);
                        pb.setVisibility(View.GONE);
                    }
                });
            } else {
                // Without a custom background the host captures from the PreviewView itself, along
                // with the overlay and watermark.
                cameraCallback.onCapture(previewView, frameBitmap, bmpWaterMark, cameraCaptureModel);
            }
        }
    }

    /**
     * Completes a custom-background capture: the background helper's chosen bitmap goes under the
     * person bitmap, with overlay and watermark passed alongside.
     */
    private void onCapture(Bitmap bitmap, Bitmap frameBitmap) {
        Bitmap bgBitmap = layoutHeaderRvHelperBg.getBitmap();
        cameraCallback.onCapture(bgBitmap, bitmap, frameBitmap, bmpWaterMark, cameraCaptureModel);
    }

    /**
     * Looks up the asset list for a slug through the type map; returns null if the slug, either
     * map or the type entry is missing.
     */
    private ArrayList<DBFormAssetModel> getList(FormAssetSlug slug) {
        if (slug != null && mapFormAssetTypes != null) {
            DBTypeModel dbTypeModel = mapFormAssetTypes.get(slug.slug);
            if (dbTypeModel != null && mapFormAssets != null) {
                return mapFormAssets.get(dbTypeModel.id);
            }
        }

        return null;
    }

    /**
     * Joins header and label with " > ": header "Photo" and label "Selfie" give "Photo > Selfie";
     * only a label gives "Selfie"; a null model gives an empty string, which hides the header
     * card.
     */
    private String getLabel() {
        String text = "";

        if (cameraCaptureModel != null) {
            String header = TextUtils.isEmpty(cameraCaptureModel.header) ? "" : cameraCaptureModel.header;

            if (!TextUtils.isEmpty(cameraCaptureModel.label)) {
                if (!TextUtils.isEmpty(header)) {
                    header += " > ";
                }

                header += cameraCaptureModel.label;
            }

            return header;
        }

        return text;
    }

    /**
     * Does nothing until both the preview view and the host callback exist.
     */
    private void startCamera() {
        if (previewView == null || cameraCallback == null) {
            return;
        }

        // Capture size follows the configured aspect ratio
        int width;
        int height;
        // Landscape or square ratios fix the width and portrait ratios fix the height. Example:
        // 4:3 gives 1080x810 and 3:4 gives 1440x1920.
        if (cameraCaptureModel.widthRatio >= cameraCaptureModel.heightRatio) {
            width = 1080;
            height = Math.round(width * (cameraCaptureModel.heightRatio * 1f) / cameraCaptureModel.widthRatio);
        } else {
            height = 1920;
            width = Math.round(height * (cameraCaptureModel.widthRatio * 1f) / cameraCaptureModel.heightRatio);
        }

        List<CameraUseCase> listCameraUseCases = new ArrayList<>();
        listCameraUseCases.add(CameraUseCase.PREVIEW);
        listCameraUseCases.add(CameraUseCase.IMAGE_CAPTURE);

        // Image analysis is requested only with a custom background, the mode that uses frames
        // pushed to onReceivedTransparentBitmap.
        if (hasCameraBackground()) {
            listCameraUseCases.add(CameraUseCase.IMAGE_ANALYSIS);
        }

        cameraCallback.startCamera(
                cameraCaptureModel.multiCameraFallback,
                cameraCaptureModel.listCameras,
                previewView,
                listCameraUseCases,
                cameraCaptureModel.disableMirror,
                width,
                height
        );
    }

    /**
     * Asks the host to stop the camera; a missing host is ignored.
     */
    private void stopCamera() {
        if (cameraCallback != null) {
            cameraCallback.stopCamera();
        }
    }

    @Override
    protected void freeMemory() {
        // Releasing memory also stops the camera through the host.
        super.freeMemory();

        stopCamera();
    }

    /* Start CameraFragmentCallback Related Method */
    @Override
    public boolean hasCameraBackground() {
        return enabledCustomBg;
    }

    @Override
    public void onReceivedTransparentBitmap(Bitmap bitmap) {
        // The old frame is kept aside and recycled on the UI thread only after the ImageView shows
        // the new one, so the view never draws a recycled bitmap.
        Bitmap trashBitmap = this.bitmap;
        this.bitmap = bitmap;

        // View changes must run on the UI thread, so the swap of the displayed image is posted
        // there.
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ivPreviewTransparent.setImageBitmap(bitmap);

                if (trashBitmap != null) {
                    trashBitmap.recycle();
                }
            }
        });
    }

    @Override
    public boolean isRenderTransparentPreview() {
        return isRenderTransparentPreview;
    }

    @Override
    public void init() {

    }

    @Override
    public void setCameraImageFlip(boolean flip) {
        this.flip = flip;

        if (flip) {
            setScale(ivPreviewTransparent, -1f, 1f);
            setScale(previewView, -1f, 1f);
        } else {
            setScale(ivPreviewTransparent, 1f, 1f);
            setScale(previewView, 1f, 1f);
        }
    }
    /* End CameraFragmentCallback Related Method */

    private void setScale(View view, float x, float y) {
        // A null view is skipped; postInvalidate schedules the redraw and can be called from any
        // thread.
        if (view != null) {
            view.setScaleX(x);
            view.setScaleY(y);
            view.postInvalidate();
        }
    }
}
