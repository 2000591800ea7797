/*
 * Places a navigation QR code over a map for a product. addQrLayout checks the map's QR settings
 * and builds the navigation URL by filling kiosk and product attributes into the configured
 * template. It draws that URL as a QR bitmap inside an inflated layout and centres the layout on a
 * map point, clamped to the container. Placeholders take the form {module:key}, built by
 * convertAttributesKey and filled by applyAttributes. The container is hidden when the settings
 * are missing or disabled, the URL is empty, no point is given, or the item is not a
 * DBProductModel.
 */
package com.telmelix.android.kiosk.ui.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBKioskFloatingButton;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.MapNavigationQrUIModel;
import com.telmelix.android.kiosk.navigation.MapConfigs;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.HashMap;

public class MapQrHelper {

    /**
     * Layout work waits for the container's measured size and then runs on the UI thread, because
     * placement needs the parent width and height.
     */
    public static void addQrLayout(final Context mContext, final RelativeLayout rlMapQr, final DBCatalogModel catalog,
                                   final KioskConfig kioskConfig, final Object item, final MapConfigs mapConfigs,
                                   final MapNavigationQrUIModel.Point point, final DBCatalogFileModel mapQrCatalogFile) {
        if (mapConfigs == null
                || mapConfigs.mapNavigationQr == null
                || !mapConfigs.mapNavigationQr.enable
                || TextUtils.isEmpty(mapConfigs.mapNavigationQr.url)
                || point == null) {
            rlMapQr.setVisibility(View.GONE);
            return;
        }

        // Earlier QR views are removed first, so repeated calls do not stack copies.
        rlMapQr.removeAllViews();

        if (item instanceof DBProductModel) {
            final DBProductModel product = (DBProductModel) item;
            rlMapQr.setVisibility(View.VISIBLE);
            ViewUtils.getViewSize(rlMapQr, new ViewUtils.ViewSizeCallback() {
                @Override
                public void size(final int parentWidth, final int parentHeight) {
                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The configured width and height serve both as the box size and as
                            // the bounds used when clamping.
                            int MAX_WIDTH = mapConfigs.mapNavigationQr.width;
                            int MAX_HEIGHT = mapConfigs.mapNavigationQr.height;

                            View viewInside = LayoutInflater.from(mContext).inflate(R.layout.layout_map_qr, rlMapQr, false);
                            ImageView imageViewBg = viewInside.findViewById(R.id.image_bg);

                            // The background image appears only when a catalog file is supplied,
                            // and it is loaded at the full box size.
                            if (mapQrCatalogFile == null) {
                                imageViewBg.setVisibility(View.GONE);
                            } else {
                                imageViewBg.setVisibility(View.VISIBLE);
                                ImageUtils.setImage(mContext, imageViewBg, catalog, product, mapQrCatalogFile, MAX_WIDTH, MAX_HEIGHT);
                            }

                            RelativeLayout relativeLayout = viewInside.findViewById(R.id.image_view_layout);
                            relativeLayout.setPadding(mapConfigs.mapNavigationQr.padding_left,
                                    mapConfigs.mapNavigationQr.padding_top,
                                    mapConfigs.mapNavigationQr.padding_right,
                                    mapConfigs.mapNavigationQr.padding_bottom);

                            ImageView imageViewQR = viewInside.findViewById(R.id.image_view);
                            String navigationUrl = mapConfigs.mapNavigationQr.url;
                            System.out.println("navigationUrl 1 = " + navigationUrl);
                            // Kiosk attributes are applied before product attributes. For example,
                            // ".../{kiosk:id}/{product:sku}" with kiosk id=7 and product sku=A1
                            // becomes ".../7/A1". kioskConfig and the product config are used
                            // without null checks.
                            navigationUrl = applyAttributes(navigationUrl, "kiosk", kioskConfig.kiosk_attributes);
                            System.out.println("navigationUrl 2 = " + navigationUrl);
                            navigationUrl = applyAttributes(navigationUrl, "product", product.getConfig().product_attributes);
                            System.out.println("navigationUrl 3 = " + navigationUrl);
                            // The QR bitmap fills the box minus its padding; for example, a width
                            // of 300 with 20 left and 20 right padding gives 260 pixels.
                            imageViewQR.setImageBitmap(ImageUtils.getTextToQrCode(navigationUrl.toString(),
                                    MAX_WIDTH - mapConfigs.mapNavigationQr.padding_left - mapConfigs.mapNavigationQr.padding_right,
                                    mapConfigs.mapNavigationQr.height - mapConfigs.mapNavigationQr.padding_top - mapConfigs.mapNavigationQr.padding_bottom));

                            // The point's coordinates are converted into pixels relative to the
                            // measured parent size.
                            int cx = DBKioskFloatingButton.convertXInScreenPoint(mContext, parentWidth, point.cx);
                            int cy = DBKioskFloatingButton.convertYInScreenPoint(mContext, parentHeight, point.cy);

                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(MAX_WIDTH, mapConfigs.mapNavigationQr.height);
                            // Centres the box on the point; for example, cx=100 with width 300
                            // gives marginLeft -50 before clamping.
                            int marginLeft = cx - (MAX_WIDTH / 2);
                            int marginTop = cy - (mapConfigs.mapNavigationQr.height / 2);

                            // Clamping keeps the box inside the parent. For example, with
                            // parentWidth 1000, cx 950 and width 300, the margin is 800, then
                            // 800+300 > 1000 gives 700. The right-edge check runs last, so it
                            // decides the result when the box is wider than the parent.
                            if (marginLeft < 1) {
                                marginLeft = 0;
                            }

                            if ((marginLeft + MAX_WIDTH) > parentWidth) {
                                marginLeft = parentWidth - MAX_WIDTH;
                            }

                            if (marginTop < 1) {
                                marginTop = 0;
                            }

                            if ((marginTop + MAX_HEIGHT) > parentHeight) {
                                marginTop = parentHeight - MAX_HEIGHT;
                            }

                            layoutParams.leftMargin = marginLeft;
                            layoutParams.topMargin = marginTop;

                            rlMapQr.addView(viewInside, layoutParams);
                        }
                    });
                }
            });
        } else {
            rlMapQr.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces every occurrence of each {module:key} tag with that key's value. null attributes
     * leave content unchanged, and tags with no matching key stay in the text as written. content
     * must be non-null, and a null value for a tag present in content makes String.replace throw
     * NullPointerException.
     */
    public static String applyAttributes(String content, String module, HashMap<String, String> attributes) {
        if (attributes != null) {
            for (String key : attributes.keySet()) {
                String tag = convertAttributesKey(module, key);
                if (content.contains(tag)) {
                    content = content.replace(tag, attributes.get(key));
                }
            }
        }
        return content;
    }

    /**
     * For example, ("product", "sku") gives "{product:sku}".
     */
    public static String convertAttributesKey(String module, String key) {
        return "{" + module + ":" + key + "}";
    }
}
