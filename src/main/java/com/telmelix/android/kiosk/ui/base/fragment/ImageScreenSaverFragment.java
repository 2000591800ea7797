/*
 * Screen-saver page that shows one DBImageModel as a still image or a GIF. newInstance packs the
 * image, a scale type name, a background color and a slide interval into arguments. readArguments
 * unpacks them and falls back to FIT for the scale type and white for the color. configView
 * applies scale and color, loads the picture into a LayoutGifAndImage and calls changePage. On the
 * first call after a selection, changePage logs an analytics event and hands the listener a delay
 * from KioskUtils.getSlideIntervalDelay. Selecting the page plays the GIF and unselecting pauses
 * it.
 */
package com.telmelix.android.kiosk.ui.base.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.KioskUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.ui.ScreenSaverImageScaleType;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.ui.view.GifView;
import com.telmelix.android.kiosk.ui.view.LayoutGifAndImage;

public class ImageScreenSaverFragment extends BaseScreenSaverFragment {

    private static final String IMAGE = "image";
    private static final String SCALE_TYPE = "scale_type";
    private static final String BACKGROUND_COLOR = "background_color";
    private static final String SLIDE_INTERVAL = "slide_interval";

    private DBImageModel image;
    private ScreenSaverImageScaleType scaleType;
    private int backgroundColor;
    /**
     * Read with no default, so it is 0 when the argument is missing.
     */
    private int slideInterval;

    /**
     * Null until findView runs, which is why the page-selection overrides check it.
     */
    private LayoutGifAndImage layoutGifAndImage;

    public static ImageScreenSaverFragment newInstance(DBImageModel dbImageModel, String scaleType, int backgroundColor, int slideInterval) {
        Bundle args = new Bundle();
        args.putParcelable(IMAGE, dbImageModel);
        args.putString(SCALE_TYPE, scaleType);
        args.putInt(BACKGROUND_COLOR, backgroundColor);
        args.putInt(SLIDE_INTERVAL, slideInterval);

        ImageScreenSaverFragment fragment= new ImageScreenSaverFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void readArguments(Bundle args) {
        image = args.getParcelable(IMAGE);
        scaleType = ScreenSaverImageScaleType.getByType(args.getString(SCALE_TYPE), ScreenSaverImageScaleType.FIT);
        backgroundColor = args.getInt(BACKGROUND_COLOR, Color.WHITE);
        slideInterval = args.getInt(SLIDE_INTERVAL);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_image_screen_saver;
    }

    @Override
    protected void findView(View view) {
        layoutGifAndImage = new LayoutGifAndImage(view.findViewById(R.id.layout_img_gif));
    }

    @Override
    protected void configView() {

        // FIT_CENTER shows the whole image inside the view, CENTER_CROP fills the view and crops
        // the overflow, and FIT_XY stretches to fill. Any other enum value leaves the view's scale
        // type as it is.
        switch (scaleType) {
            case FIT:
                layoutGifAndImage.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
            case CROP:
                layoutGifAndImage.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case FILL:
                layoutGifAndImage.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                break;
        }

        layoutGifAndImage.imageView.setBackgroundColor(backgroundColor);
        layoutGifAndImage.imageView.setTag(2);
        // Images owned by category or product catalog files are requested with a null size; images
        // with any other owner are requested at ORIGINAL.
        VirtuboxImageSize virtuboxImageSize = !"category_catalog_files".equals(image.image_owner) && !"product_catalog_files".equals(image.image_owner)
                ? VirtuboxImageSize.ORIGINAL : null;

        // The last argument is the signage flag from the current kiosk theme.
        ImageUtils.setGifAndImage(mContext, image, virtuboxImageSize, new ImageUtils.SimpleGifViewCallback() {
            @Override
            public ImageView getImageView() {
                return layoutGifAndImage.imageView;
            }

            @Override
            public GifView getGifView() {
                return layoutGifAndImage.gifView;
            }
        }, SettingHelper.getKioskTheme(mContext).isSignage());

        // changePage is also called from onPageSelected, and it acts only while isStart is true,
        // so one selection is logged and scheduled once, whichever call comes first.
        changePage();
    }

    @Override
    public Parcelable getModel() {
        return image;
    }

    @Override
    public void onPageSelected() {
        super.onPageSelected();
        if (layoutGifAndImage != null) {
            layoutGifAndImage.play();
        }
        changePage();
    }

    @Override
    public void onPageUnSelected() {
        super.onPageUnSelected();
        if (layoutGifAndImage != null) {
            layoutGifAndImage.pause();
        }
    }

    /**
     * isStart is cleared before logging, so further calls do nothing until the next
     * onPageSelected. This dereferences image, so it needs readArguments to have produced a
     * non-null image.
     */
    private void changePage() {
        if(isStart) {
            isStart = false;

            AnalyticsUtils.logEventScreenSaver(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.SCREEN_SAVER, AnalyticsConstants.TRIGGER.SYSTEM), "image_id", String.valueOf(image.id));

            if(callback!=null) {
                // The listener receives a delay computed from this image and the configured slide
                // interval; without a listener only the analytics event is sent.
                callback.changePage(KioskUtils.getSlideIntervalDelay(image, slideInterval));
            }
        }
    }

    @Override
    protected boolean isValidFragment() {
        // A null image makes the base class close the screen saver instead of configuring the
        // view.
        return image != null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(layoutGifAndImage!=null) {
            layoutGifAndImage.onDestroy();
        }
    }
}
