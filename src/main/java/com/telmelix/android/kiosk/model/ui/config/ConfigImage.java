package com.telmelix.android.kiosk.model.ui.config;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

/**
 * ConfigImage.class contains properties/settings for Image's
 */
public class ConfigImage {
    private static final ImageScaleType DEF_SCALE_TYPE = ImageScaleType.FIT;

    public ImageScaleType scale;

    /**
     * Creates ConfigImage instance with default values
     */
    public ConfigImage() {
        // The default scale is FIT.
        this(DEF_SCALE_TYPE);
    }

    /**
     * Creates ConfigImage instance; a copy from another ConfigImage instance
     * @param other Instance of another ConfigImage instance
     */
    public ConfigImage(ConfigImage other) {
        // A null source falls back to FIT, matching the default constructor.
        if (other != null) {
            this.scale = other.scale;
        } else {
            this.scale = DEF_SCALE_TYPE;
        }
    }

    /**
     * Creates ConfigImage instance; parameters will be used for setting instance values
     * @param scale Scale type
     */
    public ConfigImage(ImageScaleType scale) {
        this.scale = scale;
    }

    public static ConfigImage parse(JSONObject data) {
        return parse(data, new ConfigImage());
    }

    /**
     * Copies def so it is never modified; scale keeps the copied value when "scale" is missing,
     * empty, or neither "fit" nor "crop" in any letter case.
     */
    public static ConfigImage parse(JSONObject data, ConfigImage def) {
        final ConfigImage model = new ConfigImage(def);

        model.scale = ImageScaleType.getByType(JSONReader.getString(data, "scale"), model.scale);

        return model;
    }
}
