/*
 * Builds and sends Firebase Analytics events for the kiosk. Each public method first calls
 * getMetaData to get a bundle of common parameters taken from the constants, kiosk settings and
 * the AnalyticsModel. It then adds keys drawn from the domain objects it was given and hands the
 * bundle to the private logEvent, which uses the model's EVENT value as the event name. A key
 * added after getMetaData replaces a metadata key of the same name, such as catalog_id. With a
 * null context, getMetaData leaves out the kiosk and catalog ids and logEvent sends nothing.
 */
package com.telmelix.android.kiosk.integration.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBPackageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;

public class AnalyticsUtils implements AnalyticsConstants {

    private static final String LOG_CLASS = "AnalyticsUtils";

    /**
     * Logs the message first and then posts the toast to the UI thread. If the context is not an
     * AppCompatActivity, the cast throws ClassCastException, which the empty catch absorbs, so
     * only the log line appears.
     */
    private static void toast(final Context context, final String msg) {
        LogUtils.d(LOG_CLASS, "toast", msg);
        try {
            ((AppCompatActivity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Throwable t) {

        }
    }

    /**
     * Every other method funnels into this one. A null context drops the event silently, and
     * analyticsModel must be non-null because its event is read without a check.
     */
    private static void logEvent(Context context, AnalyticsModel analyticsModel, Bundle bundle) {
        if (context != null) {
            String event = analyticsModel.event.getValue();
            FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
        }
    }

    /**
     * Builds the parameters shared by every event. Per-event keys are added to the returned bundle
     * afterwards, so any of them can override these.
     */
    private static Bundle getMetaData(Context context, AnalyticsModel analyticsModel) {
        Bundle bundle = new Bundle();
        bundle.putInt("version", ANALYTICS_VERSION);
        bundle.putString("device", ANALYTICS_DEVICE);
        bundle.putString("app", ANALYTICS_APP_KIOSK);

        // kiosk_id and catalog_id need settings storage, so they are only present when a context
        // is given.
        if (context != null) {
            bundle.putInt("kiosk_id", SettingHelper.getKioskId(context));
            bundle.putInt("catalog_id", SettingHelper.getKioskCatalogId(context));
        }

        bundle.putString("theme_id", getThemeCode(context));
        // The constructor replaced a null page or trigger with PLACEHOLDER. For example, new
        // AnalyticsModel(EVENT.HOME, TRIGGER.MENU) sends page "x" and trigger "menu".
        bundle.putString("page", analyticsModel.page.getValue());
        bundle.putString("trigger", analyticsModel.trigger.getValue());
        return bundle;
    }

    /**
     * Reads the theme stored in settings on every call, so a theme change shows up in the very
     * next event.
     */
    private static String getThemeCode(Context context) {
        return SettingHelper.getKioskTheme(context).getThemeCode();
    }

    public static void logEvent(Context context, AnalyticsModel analyticsModel) {
        logEvent(context, analyticsModel, getMetaData(context, analyticsModel));
    }

    public static void logEventSearch(Context context, AnalyticsModel analyticsModel, String query) {
        // Sends the query as both "query" and "search_text" and passes -1, so no result count is
        // added.
        logEventSearch(context, analyticsModel, query, query, -1);
    }

    public static void logEventSearch(Context context, AnalyticsModel analyticsModel, String query, String inputText, int searchResultCount) {
        Bundle bundle = getMetaData(context, analyticsModel);
        bundle.putString("query", query);
        bundle.putString("search_text", inputText);
        // A negative count means the count is unknown and the key is left out, while zero results
        // is still logged as 0.
        if (searchResultCount >= 0) {
            bundle.putInt("search_result_count", searchResultCount);
        }
        logEvent(context, analyticsModel, bundle);
    }

    /**
     * Sends only the common metadata, the same as the plain logEvent(context, model).
     */
    public static void logEventScreenSaverStart(Context context, AnalyticsModel analyticsModel) {
        logEvent(context, analyticsModel, getMetaData(context, analyticsModel));
    }

    public static void logEventScreenSaver(Context context, AnalyticsModel analyticsModel, String itemType, String itemId) {
        Bundle bundle = getMetaData(context, analyticsModel);
        // itemType becomes the key itself. For example, itemType "image_id" with itemId "12" adds
        // "image_id" = "12" as a string. If either is empty, nothing is added.
        if (!TextUtils.isEmpty(itemType) && !TextUtils.isEmpty(itemId)) {
            bundle.putString(itemType, itemId);
        }
        logEvent(context, analyticsModel, bundle);
    }

    /**
     * The info strings are added only when non-empty, while both totals are always sent, even when
     * they are 0.
     */
    public static void logEventScreenSaverEnd(Context context, AnalyticsModel analyticsModel, String imageInfo, String videoInfo, int imageCount, int videoCount) {
        Bundle bundle = getMetaData(context, analyticsModel);
        if (!TextUtils.isEmpty(imageInfo)) {
            bundle.putString("image_info", imageInfo);
        }

        if (!TextUtils.isEmpty(videoInfo)) {
            bundle.putString("video_info", videoInfo);
        }

        bundle.putInt("image_total_count", imageCount);
        bundle.putInt("video_total_count", videoCount);

        logEvent(context, analyticsModel, bundle);
    }

    public static void logEvent(Context context, AnalyticsModel analyticsModel, DBCategoryModel category) {
        Bundle bundle = getMetaData(context, analyticsModel);
        if (category != null) {
            bundle.putInt("category_id", category.id);
        }
        logEvent(context, analyticsModel, bundle);
    }

    public static void logEvent(Context context, AnalyticsModel analyticsModel, DBProductModel product) {
        Bundle bundle = getMetaData(context, analyticsModel);
        addProductInfo(product, bundle);
        logEvent(context, analyticsModel, bundle);
    }

    /**
     * Shared by the product overloads that report mode; a null product or bundle adds nothing.
     */
    private static void addProductInfo(DBProductModel product, Bundle bundle) {
        if (bundle != null && product != null) {
            bundle.putInt("product_id", product.id);
            // The mode key is only present for products whose mode is non-empty.
            if (!TextUtils.isEmpty(product.mode)) {
                bundle.putString("mode", product.mode);
            }
        }
    }

    public static void logEvent(Context context, AnalyticsModel analyticsModel, DBProductModel product, DBImageModel image) {
        Bundle bundle = getMetaData(context, analyticsModel);
        addProductInfo(product, bundle);

        if (image != null) {
            bundle.putInt("image_id", image.id);
            bundle.putString("image_ext", image.ext);
        }
        logEvent(context, analyticsModel, bundle);
    }

    public static void logEvent(Context context, AnalyticsModel analyticsModel, DBProductModel product, DBFormModel form) {
        Bundle bundle = getMetaData(context, analyticsModel);
        addProductInfo(product, bundle);

        if (form != null) {
            bundle.putInt("form_id", form.id);
        }

        logEvent(context, analyticsModel, bundle);
    }

    public static void logEvent(Context context, AnalyticsModel analyticsModel, DBProductModel product, DBResourceModel resource) {
        Bundle bundle = getMetaData(context, analyticsModel);
        addProductInfo(product, bundle);

        if (resource != null) {
            bundle.putInt("resource_id", resource.id);
        }

        logEvent(context, analyticsModel, bundle);
    }

    public static void logEvent(Context context, AnalyticsModel analyticsModel, DBProductModel product, DBScriptModel script) {
        Bundle bundle = getMetaData(context, analyticsModel);
        addProductInfo(product, bundle);

        if (script != null) {
            bundle.putInt("script_id", script.id);
        }

        logEvent(context, analyticsModel, bundle);
    }

    /**
     * product_id here comes from the package's own product_id field, not from a product object, so
     * no mode is sent.
     */
    public static void logEvent(Context context, AnalyticsModel analyticsModel, DBPackageModel packageModel) {
        Bundle bundle = getMetaData(context, analyticsModel);
        if (packageModel != null) {
            bundle = getMetaData(context, analyticsModel);
            bundle.putInt("package_id", packageModel.id);
            bundle.putInt("product_id", packageModel.product_id);
        }
        logEvent(context, analyticsModel, bundle);
    }

    public static void logEvent(Context context, AnalyticsModel analyticsModel, DBMapModel map) {
        Bundle bundle = getMetaData(context, analyticsModel);
        if (map != null) {
            bundle.putInt("map_id", map.id);
        }
        logEvent(context, analyticsModel, bundle);
    }

    /**
     * Adds product fields directly instead of through addProductInfo, so this overload sends the
     * product's map_point_id but never its mode.
     */
    public static void logEvent(Context context, AnalyticsModel analyticsModel, DBMapModel map, DBProductModel product) {
        Bundle bundle = getMetaData(context, analyticsModel);
        if (map != null) {
            bundle.putInt("map_id", map.id);
        }

        if (product != null) {
            bundle.putInt("product_id", product.id);
            bundle.putInt("product_map_point_id", product.map_point_id);
        }

        logEvent(context, analyticsModel, bundle);
    }

    public static void logEvent(Context context, AnalyticsModel analyticsModel, DBMapModel map, DBMapFacilityPointModel facilityPoint) {
        Bundle bundle = getMetaData(context, analyticsModel);
        if (map != null) {
            bundle.putInt("map_id", map.id);
        }

        if (facilityPoint != null) {
            bundle.putInt("facility_point_id", facilityPoint.id);
            bundle.putInt("facility_point_map_point_id", facilityPoint.map_point_id);
        }

        logEvent(context, analyticsModel, bundle);
    }

    public static void logEvent(Context context, AnalyticsModel analyticsModel, DBMapFacilityModel facility) {
        Bundle bundle = getMetaData(context, analyticsModel);
        if (facility != null) {
            bundle.putInt("facility_id", facility.id);
        }
        logEvent(context, analyticsModel, bundle);
    }

    public static void logEvent(Context context, AnalyticsModel analyticsModel, DBMapFacilityPointModel facilityPoint) {
        Bundle bundle = getMetaData(context, analyticsModel);
        if (facilityPoint != null) {
            bundle.putInt("facility_point_id", facilityPoint.id);
        }
        logEvent(context, analyticsModel, bundle);
    }

    /**
     * Like the package overload, product_id comes from the resource's own product_id field.
     */
    public static void logEvent(Context context, AnalyticsModel analyticsModel, DBResourceModel resource) {
        Bundle bundle = getMetaData(context, analyticsModel);
        if (resource != null) {
            bundle = getMetaData(context, analyticsModel);
            bundle.putInt("resource_id", resource.id);
            bundle.putInt("product_id", resource.product_id);
        }
        logEvent(context, analyticsModel, bundle);
    }

    /**
     * Chooses key names from image_owner, compared without case. For example, owner "Product" with
     * id 5 and owner_id 9 sends product_banner_id 5 and product_id 9. An owner matching none of
     * the branches adds only the metadata.
     */
    public static void logEvent(Context context, AnalyticsModel analyticsModel, DBImageModel image) {
        Bundle bundle = getMetaData(context, analyticsModel);
        if (image != null) {
            final String image_owner = image.image_owner;
            // An empty owner is reported as a plain banner, with its owner_id sent as a generic
            // owner_id.
            if (TextUtils.isEmpty(image_owner)) {
                bundle.putInt("banner_id", image.id);
                bundle.putInt("owner_id", image.owner_id);
            } else if (image_owner.equalsIgnoreCase("product")) {
                bundle.putInt("product_banner_id", image.id);
                bundle.putInt("product_id", image.owner_id);
            } else if (image_owner.equalsIgnoreCase("category")) {
                bundle.putInt("category_banner_id", image.id);
                bundle.putInt("category_id", image.owner_id);
            } else if (image_owner.equalsIgnoreCase("catalog")) {
                bundle.putInt("catalog_banner_id", image.id);
                bundle.putInt("catalog_id", image.catalog_id);
            } else if (image_owner.equalsIgnoreCase("catalog_asset")) {
                bundle.putInt("catalog_screen_banner_id", image.id);
                bundle.putInt("catalog_id", image.catalog_id);
            }
        }

        logEvent(context, analyticsModel, bundle);
    }

    public static void logEvent(Context context, AnalyticsModel analyticsModel, DBCategoryModel category, DBVideoModel video) {
        Bundle bundle = getMetaData(context, analyticsModel);
        if (category != null) {
            bundle.putInt("category_id", category.id);
        }

        if (video != null) {
            bundle.putInt("video_id", video.id);
        }

        logEvent(context, analyticsModel, bundle);
    }

    /**
     * Writes product_id directly, so unlike the video-then-product overload below, this one never
     * sends mode.
     */
    public static void logEvent(Context context, AnalyticsModel analyticsModel, DBProductModel product, DBVideoModel video) {
        Bundle bundle = getMetaData(context, analyticsModel);
        if (product != null) {
            bundle.putInt("product_id", product.id);
        }

        if (video != null) {
            bundle.putInt("video_id", video.id);
        }

        logEvent(context, analyticsModel, bundle);
    }

    public static void logEvent(Context context, AnalyticsModel analyticsModel, DBVideoModel video) {
        Bundle bundle = getMetaData(context, analyticsModel);

        if (video != null) {
            bundle.putInt("video_id", video.id);
        }

        logEvent(context, analyticsModel, bundle);
    }

    /**
     * Sends the same keys as the category-then-video overload, with only the parameter order
     * reversed.
     */
    public static void logEvent(Context context, AnalyticsModel analyticsModel, DBVideoModel video, DBCategoryModel category) {
        Bundle bundle = getMetaData(context, analyticsModel);

        if (video != null) {
            bundle.putInt("video_id", video.id);
        }

        if (category != null) {
            bundle.putInt("category_id", category.id);
        }

        logEvent(context, analyticsModel, bundle);
    }

    /**
     * Goes through addProductInfo, so a product's non-empty mode is sent along with product_id.
     */
    public static void logEvent(Context context, AnalyticsModel analyticsModel, DBVideoModel video, DBProductModel product) {
        Bundle bundle = getMetaData(context, analyticsModel);
        addProductInfo(product, bundle);

        if (video != null) {
            bundle.putInt("video_id", video.id);
        }

        logEvent(context, analyticsModel, bundle);
    }

    public static void logEventMapsNavigation(Context context, AnalyticsModel analyticsModel, int catalogId, int startPointId, int endPointId) {
        Bundle bundle = getMetaData(context, analyticsModel);
        // Overwrites the settings catalog_id from getMetaData with the caller's value. For
        // example, settings 3 and catalogId 7 send catalog_id 7.
        bundle.putInt("catalog_id", catalogId);
        bundle.putInt("start_point_id", startPointId);
        bundle.putInt("end_point_id", endPointId);
        logEvent(context, analyticsModel, bundle);
    }

    public static void logEventMapsNavigation(Context context, AnalyticsModel analyticsModel, int catalogId, int startPointId, int[] nearbyIds) {
        Bundle bundle = getMetaData(context, analyticsModel);
        bundle.putInt("catalog_id", catalogId);
        bundle.putInt("start_point_id", startPointId);
        // Only the first nearby id is sent as end_point_id, so [4, 8] sends 4. A null or empty
        // array sends no end point.
        if (nearbyIds != null && nearbyIds.length > 0) {
            bundle.putInt("end_point_id", nearbyIds[0]);
        }
        logEvent(context, analyticsModel, bundle);
    }

    public static void logEvent(Context context, AnalyticsModel analyticsModel, Throwable error) {
        Bundle bundle = getMetaData(context, analyticsModel);
        if (error != null) {
            // getMessage can return null, in which case the "error" key is stored with a null
            // value.
            bundle.putString("error", error.getMessage());
        }
        logEvent(context, analyticsModel, bundle);
    }
}
