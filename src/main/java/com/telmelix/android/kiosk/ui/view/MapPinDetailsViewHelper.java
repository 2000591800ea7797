/*
 * Fills a map pin details bubble made of a pin icon, a logo and a title, and forwards taps on it
 * to a callback. findView stores the bubble view, looks up its children and applies spacing. If no
 * view was given, the helper counts as an empty bubble, and each public method that touches views
 * returns early. configView shows or hides the pin and logo, loads their images and sets the title
 * text and color; the catalog-based overload first works out the title and logo with PinDetails.
 * Flags set through setShowLogo, setShowPin and setTextGravity take effect only on the next
 * configView call.
 */
package com.telmelix.android.kiosk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.ScaleFactorUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public class MapPinDetailsViewHelper {

    /**
     * Selects the card-based spacing in findView instead of plain margins.
     */
    private final boolean oldLayout;
    /**
     * When true, configView makes the bubble visible each time it runs.
     */
    private boolean visibleOnConfigView;
    private View view;
    private ImageView ivLogo;
    private ImageView ivPin;
    private TextView tvTitle;
    /**
     * Only the catalog-based configView sets this. setListener reads it at click time, so the
     * callback gets whatever model was stored last, or null.
     */
    private ExpandableGridModel model;
    private boolean showLogo;
    private boolean showPin;
    /**
     * Stays 0, which is Gravity.NO_GRAVITY, unless setTextGravity is called before configView.
     */
    private int textGravity;

    public MapPinDetailsViewHelper() {
        this(true, false);
    }

    public MapPinDetailsViewHelper(boolean visibleOnConfigView, boolean oldLayout) {
        this.visibleOnConfigView = visibleOnConfigView;
        this.oldLayout = oldLayout;

        // Default to show logo & pin
        this.showLogo = true;
        this.showPin = true;
    }

    public void setShowLogo(boolean showLogo) {
        this.showLogo = showLogo;
    }

    public void setShowPin(boolean showPin) {
        this.showPin = showPin;
    }

    public void findView(View view) {
        this.view = view;

        // A null view leaves the child fields unset; the isEmptyBubble guards in the other methods
        // keep them from being used.
        if (isEmptyBubble()) {
            return;
        }

        ivLogo = view.findViewById(R.id.logo);
        ivPin = view.findViewById(R.id.pin);
        tvTitle = view.findViewById(R.id.title);

        final int space = Math.round(view.getResources().getDimension(R.dimen.space_2));
        final int spaceHalf = Math.round(view.getResources().getDimension(R.dimen.space_3));
        final int spaceX2 = Math.round(view.getResources().getDimension(R.dimen.space_4));
        final int spaceX6 = Math.round(view.getResources().getDimension(R.dimen.space_12));

        // The old layout also configures the CardView and the inner layout's padding; the new one
        // gives the logo, pin and title the same spaceX2 margin.
        if (oldLayout) {
            CardView cardView = view.findViewById(R.id.cv_logo_title);
            ViewUtils.setCardViewProps(cardView, new BoxSpace(spaceX2), null, spaceX2, spaceHalf);
            ViewUtils.applyPadding(view.findViewById(R.id.logo_title_layout), new BoxSpace(space));
            ViewUtils.applyMargin(ivLogo, new BoxSpace(space));
            ViewUtils.applyMargin(ivPin, new BoxSpace(space));
            ViewUtils.applyMargin(tvTitle, new BoxSpace(space, space, spaceX6, space));
        } else {
            ViewUtils.applyMargin(ivLogo, new BoxSpace(spaceX2));
            ViewUtils.applyMargin(ivPin, new BoxSpace(spaceX2));
            ViewUtils.applyMargin(tvTitle, new BoxSpace(spaceX2));
        }
    }

    @Deprecated
    public void configView(final Context context, final DBCatalogModel catalogModel, final ExpandableGridModel model, final DBAssetImage pin, final int themeColor) {
        this.model = model;
        final PinDetails pinDetails = new PinDetails(showLogo, catalogModel, model);
        configView(context, pin, pinDetails.imageLogo, pinDetails.imageSize, pinDetails.title, themeColor);
    }

    @Deprecated
    public void configView(final Context context, final DBAssetImage pin, final DBImageModel logo, final String title, final int themeColor) {
        configView(context, pin, logo, VirtuboxImageSize.SMALL, title, themeColor);
    }

    public void configView(final Context context, final DBAssetImage pin, final DBImageModel logo, final VirtuboxImageSize size, final String title, final int themeColor) {
        if (isEmptyBubble()) {
            return;
        }

        if (visibleOnConfigView) {
            show();
        }

        if (showPin) {
            setVisibility(ivPin, true);
            DBImageModel pinImage = getPinImage(pin);
            // Without a pin asset image, the pin view keeps its current drawable tinted with the
            // theme color; with one, the tint is cleared and the image is loaded into a 30 dp
            // square.
            if (pinImage == null) {
                ivPin.setColorFilter(themeColor);
            } else {
                ivPin.setColorFilter(Color.TRANSPARENT);
                final int pinWidth = (int) ViewUtils.getDpToPx(context, 30);
                final int pinHeight = pinWidth;
                ImageUtils.setImage(context, ivPin, pinImage, VirtuboxImageSize.SMALL, null, pinWidth, pinHeight);
            }
        } else {
            setVisibility(ivPin, false);
            ivPin.setVisibility(View.GONE);
        }

        // Hide logo if don't have logo image or flag
        if (!showLogo || logo == null) {
            setVisibility(ivLogo, false);
        } else {
            setVisibility(ivLogo, true);
            ivLogo.setTag(1);
            ImageUtils.setImage(context, ivLogo, logo, size);
        }

        tvTitle.setGravity(textGravity);
        tvTitle.setTextColor(themeColor);

        // A null or empty title clears any earlier text.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setText("");
        } else {
            tvTitle.setText(title);
        }
    }

    private void setVisibility(ImageView ivLogo, boolean show) {
        ivLogo.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setListener(final Callback callback) {
        if (isEmptyBubble()) {
            return;
        }
        // The model field is read when the click happens, so a later catalog-based configView
        // changes what the callback receives without calling setListener again.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClick(model);
                }
            }
        });
    }

    public void show() {
        if (isEmptyBubble()) {
            return;
        }
        view.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the bubble's space in the layout, unlike GONE.
     */
    public void hide() {
        if (isEmptyBubble()) {
            return;
        }
        view.setVisibility(View.INVISIBLE);
    }

    public boolean isEmptyBubble() {
        return view == null;
    }

    public View getView() {
        return view;
    }

    public void setTextGravity(int textGravity) {
        this.textGravity = textGravity;
    }

    public void setTextSize(int value) {
        if (isEmptyBubble()) {
            return;
        }

        // With a non-empty bubble, this is null only when the layout has no view with the title
        // id.
        if (tvTitle != null) {
            ScaleFactorUtils.setTextSize(tvTitle.getContext(), tvTitle, value);
        }
    }

    public void setTextColor(int value) {
        if (isEmptyBubble()) {
            return;
        }

        if (tvTitle != null) {
            tvTitle.setTextColor(value);
        }
    }

    private DBImageModel getPinImage(DBAssetImage imagePin) {
        if (imagePin == null) {
            return null;
        }

        return imagePin.getImage();
    }

    /**
     * Chooses the title and logo for a catalog entry. The catalog logo is the default when
     * showLogo is set. A product's own logo overrides it, a facility's logo overrides it and
     * clears the size, and a facility point keeps the default. Other model types get no title.
     * catalogModel must be non-null, since hasLogo is called on it first.
     */
    public static class PinDetails {
        public String title;
        public DBImageModel imageLogo;
        public VirtuboxImageSize imageSize;

        public PinDetails(boolean showLogo, DBCatalogModel catalogModel, ExpandableGridModel model) {
            imageLogo = showLogo && catalogModel.hasLogo() ? catalogModel.logo() : null;
            imageSize = VirtuboxImageSize.SMALL;
            title = null;

            if (model instanceof DBProductModel) {
                final DBProductModel productModel = (DBProductModel) model;
                // Example: showLogo true, a catalog with a logo and a product without one give the
                // catalog logo; showLogo false gives null whatever the product has.
                imageLogo = showLogo ? (productModel.hasLogo() ? productModel.logo() : imageLogo) : null;
                title = productModel.title;
            } else if (model instanceof DBMapFacilityModel) {
                final DBMapFacilityModel facilityModel = (DBMapFacilityModel) model;
                title = facilityModel.getTitle();
                if (showLogo && facilityModel.hasLogo()) {
                    imageLogo = facilityModel.getLogo();
                    // This null size is passed on to ImageUtils.setImage when the facility logo is
                    // loaded.
                    imageSize = null;
                }
            } else if (model instanceof DBMapFacilityPointModel) {
                final DBMapFacilityPointModel facilityPointModel = (DBMapFacilityPointModel) model;
                title = facilityPointModel.title;
            }
        }
    }

    public interface Callback {
        void onClick(ExpandableGridModel model);
    }
}
