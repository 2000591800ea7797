/*
 * Holds integer pixel and font scales, where 100 is the base value, read from config JSON. Values
 * below 1 are replaced by shared defaults. computeDefaultValues recalculates those defaults from
 * the device display when there is no catalog or the catalog is a demo account, then sets
 * KioskConfig's update flag. The defaults it sets are used only by instances constructed after it
 * runs.
 */
package com.telmelix.android.kiosk.model.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;

import org.json.JSONObject;

public class ScaleConfig {

    public static final int DEFAULT_PIXEL = 100;
    public static final int DEFAULT_FONT = 100;

    public int pixel;
    public int font;

    /**
     * Static and shared by all instances. They start at 100 and are overwritten by
     * computeDefaultValues.
     */
    private static int defaultPixel = DEFAULT_PIXEL;
    private static int defaultFont = DEFAULT_FONT;

    /**
     * Passes the constants 100, which are never below 1, so this constructor never uses the
     * computed defaults.
     */
    public ScaleConfig() {
        this(DEFAULT_PIXEL, DEFAULT_FONT);
    }

    public ScaleConfig(int pixel, int font) {
        // Example: pixel 0 or -5 becomes defaultPixel, while 120 is kept as 120.
        this.pixel = pixel < 1 ? defaultPixel : pixel;
        this.font = font < 1 ? defaultFont : font;
    }

    public ScaleConfig(String json) {
        this(JSONReader.getJSONObject(json));
    }

    public ScaleConfig(JSONObject object) {
        this(JSONReader.getInt(object, "pixel"), JSONReader.getInt(object, "font"));
    }

    /**
     * Recomputes defaultPixel and defaultFont as 100 divided by the ratio between the device's
     * size for 16dp/16sp and the size on a reference display with density 1.5.
     */
    public static void computeDefaultValues(Context context) {
        float defaultValuePixelScale = 1f;
        float defaultValueFontScale = 1f;
        DBCatalogModel catalogModel = DatabaseClient.getCatalog(context, SettingHelper.getKioskCatalogId(context));
        // For an existing non-demo catalog both scales stay at 1f, so the defaults reset to 100.
        if (catalogModel == null || catalogModel.is_account_for_demo) {
            final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            DisplayMetrics defaultDisplayMetrics = new DisplayMetrics();
            // The reference is 1920 wide and 1080 high when the device is narrower than it is
            // tall, and the other way round otherwise.
            defaultDisplayMetrics.widthPixels = displayMetrics.widthPixels < displayMetrics.heightPixels ? 1920 : 1080;
            defaultDisplayMetrics.heightPixels = displayMetrics.widthPixels < displayMetrics.heightPixels ? 1080 : 1920;
            defaultDisplayMetrics.densityDpi = 240;
            defaultDisplayMetrics.density = 1.5f;
            defaultDisplayMetrics.scaledDensity = 1.5f;

            float defaultPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, defaultDisplayMetrics);
            // DIP conversion multiplies by density. Example: device density 2.0 gives 32 / 24 ≈
            // 1.333, so defaultPixel = round(100 / 1.333) = 75. At density 1.0, 16 / 24 ≈ 0.667
            // gives 150.
            defaultValuePixelScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, displayMetrics) / defaultPixel;

            float defaultSp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, defaultDisplayMetrics);
            // SP conversion multiplies by scaledDensity, so the user's font-size setting also
            // shifts defaultFont, e.g. scaledDensity 3.0 gives 48 / 24 = 2 and defaultFont 50.
            defaultValueFontScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, displayMetrics) / defaultSp;
        }
        defaultPixel = Math.round(DEFAULT_PIXEL / defaultValuePixelScale);
        defaultFont = Math.round(DEFAULT_FONT / defaultValueFontScale);
        // Runs on both branches, so the update flag is set even when the defaults were reset to
        // 100.
        KioskConfig.setUpdateConfig(true);
    }
}
