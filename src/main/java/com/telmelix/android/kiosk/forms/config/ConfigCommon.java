/*
 * Extracts form-wide print settings nested under common, then print, then thermal in the config
 * JSON. The constructor walks each level through JSONReader, so a missing level is passed down as
 * whatever JSONReader returns for it. PrintConfig holds an enable flag and a question flag.
 */
package com.telmelix.android.kiosk.forms.config;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class ConfigCommon {

    public ConfigCommon(JSONObject configJSON) {
        JSONObject commonJSON = JSONReader.getJSONObject(configJSON, "common");
        JSONObject printJSON = JSONReader.getJSONObject(commonJSON, "print");
        this.thermal = new PrintConfig(JSONReader.getJSONObject(printJSON, "thermal"));
    }

    public PrintConfig thermal;

    public static class PrintConfig {

        public boolean enable;
        public boolean question;

        public PrintConfig(JSONObject json) {
            this.enable = JSONReader.getBoolean(json, "enable");
            // question defaults to true, while enable uses JSONReader's plain boolean default.
            this.question = JSONReader.getBoolean(json, "question", true);
        }
    }



    public static ConfigCommon parse(String config_json) {
        JSONObject configJSON = JSONReader.getJSONObject(config_json);

        return new ConfigCommon(configJSON);
    }
}
