/*
 * Turns the catalog configuration JSON string into one flat object of kiosk settings. parse walks
 * three levels: the root object, its "kiosk" object, and that object's "config" object. Each field
 * is read from one of these levels, and nested values are handed to their own type's parse or
 * lookup method. isEmptyOrderProfile lets callers test for a usable order profile without doing
 * their own null checks.
 */
package com.telmelix.android.kiosk.model.ui;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.model.db.DBCatalogLanguageModel;
import com.telmelix.android.kiosk.ui.transformer.VPTransformerType;

import org.json.JSONObject;

public class CatalogConfig {
    public DBCatalogLanguageModel base_language;
    public MapPointTouchActionType mapPointTouchActionType;
    public boolean navigation_bar_visibility;
    public boolean map_menu_visibility;
    public ScreenSaverMode screensaver_mode;
    public ScreenSaverAction screensaver_action;
    public VPTransformerType slide_transition;
    public KioskOfflineStatusConfig offline_status;
    public KioskOfflineStatusConfig printer_status;
    public String category_click_animation;
    public String floating_button_click_animation;
    public KioskDemoConfig demo;
    public String credentials;
    public KioskOrderConfig order;
    public String product;
    public int offline_boot_limit;
    public String map;
    public String map_facility;
    public int kiosk_config_search_count_live;
    public int kiosk_config_search_count_detail;
    public MainContentDesignConfig main_content;

    /**
     * Returns true when the config is null, its order is null, or the order's own isEmpty check
     * holds, so a null catalog counts as having an empty profile.
     */
    public static boolean isEmptyOrderProfile(CatalogConfig catalogConfig) {
        return catalogConfig == null || catalogConfig.order == null || catalogConfig.order.isEmpty();
    }

    private CatalogConfig() {

    }

    public static CatalogConfig parse(String jsonString) {
        CatalogConfig object = new CatalogConfig();

        JSONObject jsonObject = JSONReader.getJSONObject(jsonString);

        JSONObject jKiosk = JSONReader.getJSONObject(jsonObject, "kiosk");
        object.base_language = DBCatalogLanguageModel.parseBaseLanguage(JSONReader.getJSONObject(jsonObject, "base_language"));
        // jSearchConfig holds kiosk.config as a whole, not only search settings. Offline and
        // printer status, map, map facility, main content, boot limit and slide transition are all
        // read from it too.
        JSONObject jSearchConfig = JSONReader.getJSONObject(jKiosk, "config");
        JSONObject jMain = JSONReader.getJSONObject(jSearchConfig, "search");
        // When the keys are absent, both search counts fall back to the AppConstants values.
        object.kiosk_config_search_count_live = JSONReader.getInt(jMain, "count_live", AppConstants.KIOSK_CONFIG_SEARCH_COUNT_LIVE);
        object.kiosk_config_search_count_detail = JSONReader.getInt(jMain, "count_detail", AppConstants.KIOSK_CONFIG_SEARCH_COUNT_DETAIL);
        object.mapPointTouchActionType = MapPointTouchActionType.getByType(JSONReader.getString(jKiosk, "map_pin_action"));
        // True only when the text equals "show" ignoring case. A missing key defaults to "show",
        // while "hide" or any other text gives false.
        object.navigation_bar_visibility = "show".equalsIgnoreCase(JSONReader.getString(jKiosk, "navigation_bar_visibility", "show"));
        object.map_menu_visibility = "show".equalsIgnoreCase(JSONReader.getString(jKiosk, "map_menu_visibility", "show"));
        object.screensaver_mode = ScreenSaverMode.getByName(JSONReader.getString(jKiosk, "screensaver_mode"));
        object.screensaver_action = ScreenSaverAction.getByName(JSONReader.getString(jKiosk, "screensaver_action"));
        // Both status configs parse raw strings from kiosk.config and are told which status type
        // they describe, INTERNET or PRINTER.
        object.offline_status = KioskOfflineStatusConfig.parse(KioskOfflineStatusConfig.Type.INTERNET, JSONReader.getString(jSearchConfig, "offline_status"));
        object.printer_status = KioskOfflineStatusConfig.parse(KioskOfflineStatusConfig.Type.PRINTER, JSONReader.getString(jSearchConfig, "printer_status"));
        // The order profile is parsed from a string under kiosk, and this is the value
        // isEmptyOrderProfile checks.
        object.order = KioskOrderConfig.parse(JSONReader.getString(jKiosk, "order"));
        object.product = JSONReader.getString(jKiosk, "product");
        object.map = JSONReader.getString(jSearchConfig, "map");
        object.map_facility = JSONReader.getString(jSearchConfig, "map_facility");
        object.main_content = MainContentDesignConfig.parse(JSONReader.getJSONObject(jSearchConfig, "main_content"));
        // Uses the getInt overload without an explicit default, unlike the search counts above.
        object.offline_boot_limit = JSONReader.getInt(jSearchConfig, "offline_boot_limit");
        object.slide_transition = VPTransformerType.getByType(JSONReader.getString(jSearchConfig, "slide_transition"));
        object.category_click_animation = JSONReader.getString(jKiosk, "category_click_animation");
        object.floating_button_click_animation = JSONReader.getString(jKiosk, "floating_button_click_animation");
        object.demo = KioskDemoConfig.parse(JSONReader.getJSONObject(jKiosk, "demo"));
        // credentials is read from the root object, beside base_language, not from the kiosk
        // object.
        object.credentials = JSONReader.getString(jsonObject, "credentials");

        return object;
    }
}
