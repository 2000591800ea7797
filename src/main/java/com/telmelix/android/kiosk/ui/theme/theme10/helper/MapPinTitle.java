/*
 * Fills in a map header made of a pin, an optional logo and a title. findView must be given the
 * LinearLayout that holds these views and must run first. The first configView picks a logo and
 * title from the catalog and the selected item, then passes them to the second configView. The
 * second one also makes the header visible again after hide.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.helper;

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
    private ImageView ivPin;
    private ImageView ivLogo;
    private TextView tvTitle;

    public void findView(View view) {
        llLogoTitle = (LinearLayout)view;

        ivPin = llLogoTitle.findViewById(R.id.icon_pin);
        ivLogo = llLogoTitle.findViewById(R.id.logo);
        tvTitle = llLogoTitle.findViewById(R.id.title);
    }

    public void configView(
            Context context,
            DBCatalogModel catalog,
            ExpandableGridModel model,
            DBAssetImage assetImage,
            int bgColor,
            int color
    ) {
        // The catalog's logo is the default and only a product logo can replace it; catalog must
        // not be null.
        DBImageModel logo = catalog.hasLogo() ? catalog.logo() : null;
        String title = null;

        // Only products, facilities and facility points supply a title. Any other model leaves
        // title null, which shows as empty text.
        if (model instanceof DBProductModel) {
            DBProductModel product = (DBProductModel) model;
            if (product.hasLogo()) {
                logo = product.logo();
            }
            title = product.title;
        } else if (model instanceof DBMapFacilityModel) {
            title = ((DBMapFacilityModel) model).title;
        } else if (model instanceof DBMapFacilityPointModel) {
            title = ((DBMapFacilityPointModel) model).title;
        }

        configView(context, assetImage, logo, title, bgColor, color);
    }

    public void configView(
            Context context,
            DBAssetImage assetImage,
            DBImageModel logo,
            String title,
            int bgColor,
            int color
    ) {
        llLogoTitle.setVisibility(View.VISIBLE);
        llLogoTitle.setBackgroundColor(bgColor);

        DBImageModel pinImage = getPinImage(assetImage);

        // Without a custom pin image, the built-in pin is tinted with the text colour. A custom
        // image keeps its own colours, and its filter is reset in case an earlier call tinted it.
        if (pinImage == null) {
            ivPin.setImageResource(R.drawable.icon_pin);
            ivPin.setColorFilter(color);
        } else {
            ivPin.setColorFilter(0);
            // The custom pin is loaded as a square, 30 dp converted to pixels on each side.
            int size = (int) ViewUtils.getDpToPx(context, 30);
            ImageUtils.setImage(context, ivPin, pinImage, VirtuboxImageSize.SMALL, null, size, size);
        }

        if (logo == null) {
            // With no logo, the logo view is hidden so that it takes no space in the row.
            ivLogo.setVisibility(View.GONE);
        } else {
            ivLogo.setVisibility(View.VISIBLE);
            ImageUtils.setImage(context, ivLogo, logo, VirtuboxImageSize.SMALL);
        }
        
        tvTitle.setTextColor(color);
        if (TextUtils.isEmpty(title)) {
            // An empty string is set explicitly so that a title from an earlier call is cleared.
            tvTitle.setText("");
        } else {
            tvTitle.setText(title);
        }
    }

    private DBImageModel getPinImage(DBAssetImage assetImage) {
        // A null asset image means no custom pin, which selects the built-in pin drawable above.
        if (assetImage == null) return null;
        return assetImage.getImage();
    }

    public void hide() {
        llLogoTitle.setVisibility(View.GONE);
    }
}
