/*
 * Shows one image as an advanced screen saver page, using the size, scale type and background
 * colour passed in the arguments and the product theme from the base class.
 */
package com.telmelix.android.kiosk.ui.base.fragment.advanced.screensaver;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.ui.config.ImageScaleType;

public class ImageFragment extends BaseProductScreensaverFragment {

    private static final String IMAGE = "image";
    private static final String SIZE = "size";
    private static final String SCALE_TYPE = "scale_type";
    private static final String BACKGROUND_COLOR = "background_color";

    private DBImageModel image;
    private VirtuboxImageSize size;
    private ImageScaleType scaleType;
    private int backgroundColor;

    /**
     * scaleType must not be null because getType is called on it; a null size is stored as an
     * empty string, and readArgs maps it back to null.
     */
    public static ImageFragment newInstance(int catalogId, int productId, DBImageModel image, VirtuboxImageSize size, ImageScaleType scaleType, int backgroundColor) {
        Bundle args = new Bundle();
        // This key is a literal, not one of the constants above.
        args.putInt("catalogId", catalogId);
        args.putInt(PRODUCT_ID, productId);
        args.putParcelable(IMAGE, image);
        args.putString(SIZE, size == null ? "" : size.size);
        args.putString(SCALE_TYPE, scaleType.getType());
        args.putInt(BACKGROUND_COLOR, backgroundColor);

        ImageFragment fragment = new ImageFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private ImageView ivImage;

    @Override
    protected int getLayout() {
        return R.layout.layout_advanced_screen_saver_image;
    }

    @Override
    protected void readArgs(Bundle bundle) {
        super.readArgs(bundle);

        image = bundle.getParcelable(IMAGE);
        size = VirtuboxImageSize.getBySize(bundle.getString(SIZE), null);
        scaleType = ImageScaleType.getByType(bundle.getString(SCALE_TYPE), ImageScaleType.FIT);
        // Defaults to 0 when the key is absent.
        backgroundColor = bundle.getInt(BACKGROUND_COLOR);
    }

    @Override
    protected void findView(View view) {
        super.findView(view);

        ivImage = view.findViewById(R.id.image);
    }

    @Override
    protected void configView() {
        super.configView();

        // Runs after super.configView, so this colour replaces the theme's content background.
        view.setBackgroundColor(backgroundColor);

        // Any type other than CROP, including FIT, uses FIT_CENTER.
        switch (scaleType) {
            case CROP:
                ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                break;
            case FIT:
            default:
                ivImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                break;
        }

        // The requested size is passed through and may be null.
        ImageUtils.setImage(mContext, ivImage, image, size);
    }
}
