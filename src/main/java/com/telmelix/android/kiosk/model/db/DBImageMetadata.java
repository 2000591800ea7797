/*
 * Parses an image metadata JSON string into per-size image details and a slide interval.
 * getInstance walks the size names from VirtuboxImageSize.getSizesInPriority in order and stores
 * an ImageInfo for each, then reads configs.slide_interval_second. A JSONException stops parsing
 * but still returns the model, holding whatever was filled so far.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DBImageMetadata {

    public static class ImageInfo {

        public int width;
        public int height;
        public long _byte;
        public String sha256 = "";

        public ImageInfo(JSONObject object) {
            width = JSONReader.getInt(object, "width");
            height = JSONReader.getInt(object, "height");
            _byte = JSONReader.getLong(object, "byte");
            sha256 = JSONReader.getString(object, "sha256");
        }
    }

    /**
     * Keyed by size name; each size the loop reaches gets an entry.
     */
    public HashMap<String, ImageInfo> map = new HashMap<>();
    public int slideInterval;

    /**
     * Private, so instances come only from getInstance.
     */
    private DBImageMetadata() {

    }

    public static DBImageMetadata getInstance(String jsonString) {
        DBImageMetadata model = new DBImageMetadata();

        try {
            // Text that is not a JSON object throws here, leaving the map empty and slideInterval
            // at 0.
            JSONObject object = new JSONObject(jsonString);

            for (String size: VirtuboxImageSize.getSizesInPriority()) {
                final JSONObject imageInfoObject = JSONReader.getJSONObject(object, size);
                // An entry is stored for each size even when its key is absent, and ImageInfo is
                // then built from whatever JSONReader returns for the missing object.
                model.map.put(size, new ImageInfo(imageInfoObject));
            }

            JSONObject configObject = JSONReader.getJSONObject(object, "configs");
            model.slideInterval = JSONReader.getInt(configObject, "slide_interval_second");
        } catch (JSONException e) {
            // Nothing to do
        }

        return model;
    }
}
