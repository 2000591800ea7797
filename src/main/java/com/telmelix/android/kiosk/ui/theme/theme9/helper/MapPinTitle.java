/*
 * Fills a map-pin header with a pin image, an optional logo and a title. The six-argument
 * configView with a catalog and a list model works out the logo and title, then passes them to the
 * other configView, which does the drawing. A product's own logo overrides the catalog logo, while
 * facilities and facility points keep the catalog logo and supply only their title. findView must
 * run before either configView, and hide collapses the header until the next configView makes it
 * visible again.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public class MapPinTitle {
    private LinearLayout llLogoTitle;
    private ImageView ivLogo;
    private ImageView ivPin;
    private TextView tvTitle;

    public void findView(View logoTitleView) {
        llLogoTitle = (LinearLayout) logoTitleView;
        ivPin = llLogoTitle.findViewById(R.id.icon_pin);
        ivLogo = llLogoTitle.findViewById(R.id.logo);
        tvTitle = llLogoTitle.findViewById(R.id.title);
    }

    /**
     * catalogModel must not be null, since hasLogo is called on it. A model of any other type
     * leaves the title null, which is then shown as empty text.
     */
    public void configView(final Context context, DBCatalogModel catalogModel, ExpandableGridModel model, DBAssetImage assetImage, int bgColor, int textColor) {
        DBImageModel logo = null;
        if(catalogModel.hasLogo()) {
            logo = catalogModel.logo();
        }

        String title = null;
        // For example, a product with a logo shows its own logo, a product without one falls back
        // to the catalog logo, and a facility keeps the catalog logo with its own title.
        if(model instanceof DBProductModel) {
            DBProductModel product = (DBProductModel) model;
            title = product.title;
            if(product.hasLogo()) {
                logo = product.logo();
            }
        } else if(model instanceof DBMapFacilityModel) {
            DBMapFacilityModel mapFacility = (DBMapFacilityModel) model;
            title = mapFacility.title;
        } else if(model instanceof DBMapFacilityPointModel) {
            DBMapFacilityPointModel mapFacility = (DBMapFacilityPointModel) model;
            title = mapFacility.title;
        }

        configView(context, assetImage, logo, title, bgColor, textColor);
    }

    public void configView(final Context context, DBAssetImage assetImage, DBImageModel logo, String title, int bgColor, int textColor) {
        // Needed because hide may have collapsed the header earlier.
        llLogoTitle.setVisibility(View.VISIBLE);
        llLogoTitle.setBackgroundColor(bgColor);

        DBImageModel image = getPinImage(assetImage);
        if(image == null) {
            // With no asset image, the built-in pin is tinted with the text colour.
            ivPin.setImageResource(R.drawable.icon_pin);
            ivPin.setColorFilter(textColor);
        } else {
            // A transparent tint, so a colour set by the default-pin branch does not stay on a
            // loaded image.
            ivPin.setColorFilter(0);
            // 30 dp is converted to pixels and truncated to an int, then used for both target
            // width and height.
            int redius = (int) ViewUtils.getDpToPx(context, 30);
            ImageUtils.setImage(context, ivPin, image, VirtuboxImageSize.SMALL, null, redius, redius);
        }

        if(logo == null) {
            // Collapsed rather than left empty, so the title takes the freed space.
            ivLogo.setVisibility(View.GONE);
        } else {
            ivLogo.setVisibility(View.VISIBLE);
            ImageUtils.setImage(context, ivLogo, logo, VirtuboxImageSize.SMALL);
        }

        tvTitle.setTextColor(textColor);
        if(TextUtils.isEmpty(title)) {
            // Null or empty titles become "" so text from an earlier configure is cleared.
            tvTitle.setText("");
        } else {
            tvTitle.setText(title);
        }
    }

    private DBImageModel getPinImage(DBAssetImage assetImage) {
        // A null asset gives null, which selects the default pin.
        if(assetImage == null) {
            return null;
        }
        return assetImage.getImage();
    }

    public void hide() {
        llLogoTitle.setVisibility(View.GONE);
    }
}
