/*
 * A database row for one screensaver box. Its config string is parsed on demand into a Config
 * holding the display mode, a kiosk_product settings key, a screen area, an item number and a
 * gallery interval. The area reuses DBKioskFloatingButton.BoxArea, so missing corners get the same
 * defaults as a floating button's box.
 */
package com.telmelix.android.kiosk.model.db;

import android.text.TextUtils;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.util.ModelUtils;

import org.json.JSONObject;

public class DBKioskScreensaverBoxModel {
    private static final String LOG_CLASS = "DBKioskScreensaverBoxModel";
    public int id, catalog_id, product_id;

    public int kiosk_screensaver_id;
    public int rank;
    public String enabled_at = "", config = "";

    public DBKioskScreensaverBoxModel(){

    }

    /**
     * Copies the stored columns only. The cached configModel is not copied, so the clone parses
     * config again on first use.
     */
    @Override
    public DBKioskScreensaverBoxModel clone() {
        DBKioskScreensaverBoxModel clone = new DBKioskScreensaverBoxModel();
        clone.id = id;
        clone.catalog_id = catalog_id;
        clone.product_id = product_id;
        clone.kiosk_screensaver_id = kiosk_screensaver_id;
        clone.rank = rank;
        clone.enabled_at = enabled_at;
        clone.config = config;
        return clone;
    }

    public void print(String logFolder, String logFile) {
        ModelUtils logger = new ModelUtils(logFolder, logFile, LOG_CLASS, catalog_id);
        logger.print("id", id);
        logger.print("catalog_id", catalog_id);
        logger.print("product_id", product_id);
        logger.print("kiosk_screensaver_id", kiosk_screensaver_id);
        logger.print("rank", rank);
        logger.print("enabled_at", enabled_at);
        logger.print("config", config);
    }

    // JSON object representation of config string.
    private Config configModel;

    /**
     * Parses once. Later changes to the config field are not reflected, because the cached Config
     * is returned.
     */
    public Config getConfigModel() {
        if (configModel == null) {
            configModel = new Config(config);
        }
        return configModel;
    }

    public static final class Config {
        public KioskScreensaverMode mode;
        public String kiosk_product;
        public DBKioskFloatingButton.BoxArea boxArea;
        public int item, galleryInterval;

        /**
         * An empty or unknown mode yields LOGO. item is read without an explicit default. The
         * gallery interval is read from a nested "gallery" object and defaults to 5.
         */
        public Config(String config) {
            JSONObject json = JSONReader.getJSONObject(config);
            this.mode = KioskScreensaverMode.getByName(JSONReader.getString(json, "mode"));
            this.kiosk_product = JSONReader.getString(json, "kiosk_product");
            // The area corners are read from the top level of the config, not from a nested "box"
            // object as in DBKioskFloatingButton.Config.
            this.boxArea = new DBKioskFloatingButton.BoxArea(json);
            this.item = JSONReader.getInt(json, "item");
            this.galleryInterval = JSONReader.getInt(JSONReader.getJSONObject(json, "gallery"), "interval", 5);
        }
    }

    public enum KioskScreensaverMode {
        FAVICON("favicon"),
        LOGO("logo"),
        BACKGROUND("background"),
        BANNERS("banners"),
        IMAGES("images"),
        VIDEOS("videos"),
        VIDEO("video"),
        MEDIA_FILES("files"),
        SCRIPT("script"),
        RESOURCE("resource"),
        BANNERS_IMAGES_VIDEOS("banners_images_videos");

        private final String name;

        KioskScreensaverMode(String name) {
            this.name = name;
        }

        public static KioskScreensaverMode getByName(final String name) {
            return getByName(name, LOGO);
        }

        /**
         * The match is case-insensitive against each constant's config name, so "files" and
         * "FILES" both give MEDIA_FILES. An empty or unknown name returns defaultMode.
         */
        public static KioskScreensaverMode getByName(final String name, final KioskScreensaverMode defaultMode) {
            if (!TextUtils.isEmpty(name)) {
                for (final KioskScreensaverMode mode : values()) {
                    if (mode != null && name.equalsIgnoreCase(mode.name)) {
                        return mode;
                    }
                }
            }
            return defaultMode;
        }
    }
}
