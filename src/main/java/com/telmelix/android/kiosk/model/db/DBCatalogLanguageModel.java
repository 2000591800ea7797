/*
 * Holds one catalog language record: ids, enable time, title and a raw JSON config string that
 * getConfig parses on demand into string maps. parseBaseLanguage builds a record from JSON and
 * stamps the current time. clone copies the plain fields, and print logs each field through
 * ModelUtils.
 */
package com.telmelix.android.kiosk.model.db;

import android.text.TextUtils;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.util.ModelUtils;
import com.telmelix.android.kiosk.ui.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class DBCatalogLanguageModel {

    private static final String LOG_CLASS = "DBCatalogLanguageModel";

    public int id;

    public int catalog_id;

    public String enabled_at = "";

    public String title = "";

    public String config = "";
    /**
     * Cache of the parsed config string, filled on the first getConfig call.
     */
    public Config configModel;

    public DBCatalogLanguageModel() {
    }

    @Override
    public DBCatalogLanguageModel clone() {
        // configModel is not copied, so the copy parses its own Config from the same config string
        // when it first needs it.
        DBCatalogLanguageModel model = new DBCatalogLanguageModel();
        model.id = this.id;
        model.catalog_id = this.catalog_id;
        model.enabled_at = this.enabled_at;
        model.title = this.title;
        model.config = this.config;

        return model;
    }

    public void print(String marker, String message) {
        ModelUtils modelUtils = new ModelUtils(marker, message, LOG_CLASS, catalog_id);

        modelUtils.print("id", id);
        modelUtils.print("catalog_id", catalog_id);
        modelUtils.print("enabled_at", enabled_at);
        modelUtils.print("title", title);
        modelUtils.print("config", config);
    }

    public Config getConfig() {
        // Parsing happens only once, so later changes to config are not seen while configModel
        // stays non-null.
        if (this.configModel == null) {
            this.configModel = Config.parse(this.config);
        }
        return this.configModel;
    }

    public static DBCatalogLanguageModel parseBaseLanguage(JSONObject json) {
        // id and catalog_id are not read from the JSON and keep their default of 0.
        DBCatalogLanguageModel result = new DBCatalogLanguageModel();

        // enabled_at comes from the time of parsing, formatted as GMT text, rather than from the
        // JSON.
        result.enabled_at = TimeUtils.getMillisAsGmtText(System.currentTimeMillis(), TimeUtils.Pattern.PATTERN_1);
        result.title = JSONReader.getString(json, "title");
        result.config = JSONReader.getString(json, "config");

        return result;
    }

    public static final class Config {
        public HashMap<String, String> strings;
        public ArrayList<String> custom_string_keys;
        public HashMap<String, String> custom_strings;

        private Config() {
        }

        public static Config parse(String data) {
            Config result = new Config();

            JSONObject json = JSONReader.getJSONObject(data);
            result.strings = getKeyValueMap(JSONReader.getJSONObject(json, "strings"));
            result.custom_string_keys = JSONReader.getStringArray(JSONReader.getJSONArray(json, "custom_string_keys"));
            result.custom_strings = getKeyValueMap(JSONReader.getJSONObject(json, "custom_strings"));

            return result;
        }

        private static HashMap<String, String> getKeyValueMap(JSONObject json) {
            HashMap<String, String> result = null;

            if (json != null) {
                int length = json.length();
                // An absent or empty object gives null instead of an empty map, so {"strings":{}}
                // leaves strings null and callers must check for null.
                if (length > 0) {
                    result = new HashMap<>(length);
                    Iterator<String> keys = json.keys();

                    while (keys.hasNext()) {
                        String key = keys.next();

                        // Entries with an empty key are skipped.
                        if (TextUtils.isEmpty(key)) {
                            continue;
                        }

                        result.put(key, JSONReader.getString(json, key));
                    }
                }
            }

            return result;
        }

        /**
         * Empties the existing collections in place, so they stay non-null, while fields that are
         * already null stay null.
         */
        public void clear() {
            if (strings != null) {
                strings.clear();
            }
            if (custom_string_keys != null) {
                custom_string_keys.clear();
            }
            if (custom_strings != null) {
                custom_strings.clear();
            }
        }
    }
}
