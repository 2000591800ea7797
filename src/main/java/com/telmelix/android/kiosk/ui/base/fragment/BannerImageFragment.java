/*
 * Shows a still image as one banner page, optionally zoomable, with a title overlay, and reports
 * taps to its parent fragment through BannerCallback. newInstance packs the position, image, zoom
 * and click flags and a scale name into the arguments, and onCreate reads them back. onViewCreated
 * applies the scale type, chooses between zoom, click and tap modes, loads the best stored size of
 * the image and sets the title. resetImageZoom and isZoomed let the owner query or reset the zoom
 * from outside.
 */
package com.telmelix.android.kiosk.ui.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.ui.ScreenSaverImageScaleType;
import com.telmelix.android.kiosk.ui.base.listener.BannerCallback;
import com.telmelix.android.kiosk.ui.view.TouchImageView;

public class BannerImageFragment extends Fragment {

    private static final String POSITION = "position";
    private static final String IMAGE = "image";
    private static final String IS_ALLOW_ZOOM = "is_allow_zoom";
    private static final String IS_ALLOW_CLICK = "is_allow_click";
    private static final String IMAGE_SCALE = "image_scale";

    private Context context;
    private int position;
    private DBImageModel image;
    private boolean isAllowZoom, isAllowClick;
    /**
     * Parsed from the stored scale name by ScreenSaverImageScaleType.getByType.
     */
    private ScreenSaverImageScaleType scaleType;

    private BannerCallback callback;
    private TouchImageView imageView;

    public static BannerImageFragment newInstance(int pos, DBImageModel image, boolean isAllowZoom, boolean isAllowClick, String imageScale) {
        Bundle bundle = new Bundle();
        bundle.putInt(POSITION, pos);
        bundle.putParcelable(IMAGE, image);
        bundle.putBoolean(IS_ALLOW_ZOOM, isAllowZoom);
        bundle.putBoolean(IS_ALLOW_CLICK, isAllowClick);
        bundle.putString(IMAGE_SCALE, imageScale);

        BannerImageFragment fragment = new BannerImageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;

        Fragment parentFragment = getParentFragment();
        // Only a parent fragment that implements BannerCallback receives taps; otherwise taps go
        // unreported.
        if (parentFragment instanceof BannerCallback) {
            this.callback = (BannerCallback) parentFragment;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArgs();
    }

    private void readArgs() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            position = bundle.getInt(POSITION);
            image = bundle.getParcelable(IMAGE);
            isAllowZoom = bundle.getBoolean(IS_ALLOW_ZOOM);
            isAllowClick = bundle.getBoolean(IS_ALLOW_CLICK);
            scaleType = ScreenSaverImageScaleType.getByType(bundle.getString(IMAGE_SCALE));
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_banner_image, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = view.findViewById(R.id.image);

        // FIT keeps the whole image centered, CROP fills the view and crops, and FILL stretches
        // the image to both edges. Any other type keeps the view's current scale type.
        switch (scaleType){
            case FIT:
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case CROP:
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case FILL:
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
        }

        // Zoom is reset before the mode is set, so a recreated view starts unzoomed.
        imageView.resetZoom();

        // Click mode wins over zoom: with isAllowClick true the image is neither clickable nor
        // zoomable, whatever isAllowZoom says. Otherwise zoom follows isAllowZoom.
        if (isAllowClick) {
            imageView.setClickable(false);
            imageView.setAllowZoom(false);
        } else {
            imageView.setAllowZoom(isAllowZoom);
        }


        // disallow zoom: consume touches and report a tap on release
        if (!isAllowZoom && !isAllowClick) {
            imageView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only DOWN and UP are consumed by returning true; moves and other actions
                    // return false and pass on. A DOWN followed by an UP therefore counts as one
                    // tap, reported on the UP.
                    int action = event.getActionMasked();
                    boolean disallow = false;
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            disallow = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            disallow = true;
                            if (callback != null) {
                                callback.onBannerClick(position);
                            }
                            break;
                    }

                    return disallow;
                }
            }, true);
        }

        imageView.setTag(2);

        // Load a cached size if present, fetching the missing one into the cache.
        if (image.size == null) {
            // With no size set, the image is loaded with a null size. If that copy is not stored
            // yet, it is also downloaded into the cache.
            if (!ImageUtils.isInStorage(context, image, null)) {
                ImageUtils.setImage(context, imageView, image, null);
                ImageUtils.downloadImageIntoCache(context, image, null, null);
            } else {
                ImageUtils.setImage(context, imageView, image, null);
            }
        } else if (!ImageUtils.isInStorage(context, image, VirtuboxImageSize.ORIGINAL.size) && ImageUtils.isInStorage(context, image, VirtuboxImageSize.MEDIUM.size)) {
            ImageUtils.setImage(context, imageView, image, VirtuboxImageSize.MEDIUM);
            ImageUtils.downloadImageIntoCache(context, image, VirtuboxImageSize.ORIGINAL.size, null);
        } else {
            // In every other case the original size is requested, whether or not it is stored.
            ImageUtils.setImage(context, imageView, image, VirtuboxImageSize.ORIGINAL);
        }

        FrameLayout titleLayout = view.findViewById(R.id.title_layout);
        TextView titleTextView = view.findViewById(R.id.title);
        setImageTitle(titleLayout, titleTextView, image);

        // A click on the root view reports the same position as the tap handler above.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onBannerClick(position);
                }
            }
        });
    }

    private void setImageTitle(FrameLayout titleLayout, TextView titleTextView, DBImageModel dbImageModel) {
        if (titleLayout != null && titleTextView != null) {
            // The overlay is hidden when the image is missing or its title is empty.
            if (dbImageModel == null || TextUtils.isEmpty(dbImageModel.title)) {
                titleLayout.setVisibility(View.GONE);
            } else {
                titleLayout.setVisibility(View.VISIBLE);
                titleTextView.setText(dbImageModel.title);
            }
        }
    }

    /**
     * Does nothing until the view has been created.
     */
    public void resetImageZoom() {
        if (imageView != null) {
            imageView.resetZoom();
        }
    }

    /**
     * Returns false until the image view exists.
     */
    public boolean isZoomed() {
        if (imageView != null) {
            return imageView.isZoomed();
        }
        return false;
    }
}
