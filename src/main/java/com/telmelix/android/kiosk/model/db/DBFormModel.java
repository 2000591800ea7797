/*
 * Represents one form row, including its raw JSON config string, and turns that string into a tree
 * of immutable option objects for the confirmation step: QR, thermal and paper printing, an action
 * button and a restart button. getConfig parses the string on first use and caches the result.
 * Each nested config object is built whether or not its key is present, with JSONReader supplying
 * values and each class passing its own defaults. Labels resolve at display time through a
 * Context, falling back to string resources.
 */
package com.telmelix.android.kiosk.model.db;

import android.content.Context;
import android.text.TextUtils;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.util.ModelUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;

import org.json.JSONObject;

public class DBFormModel implements ExpandableGridModel {

    private static final String LOG_CLASS = "DBFormModel";

    public int id;
    public int catalog_id;
    public int rank;
    public int version_id;
    public int form_archive_id;
    public String title = "";
    public String description = "";
    public String button_submit = "";
    @Deprecated public String button_restart = "";
    public String thankyou_title = "";
    public String thankyou_message = "";
    public boolean is_title_visible;
    public String footer_title = "";
    public String footer_description = "";
    public boolean is_available_for_kiosk;
    public int action_product_id;
    public int action_category_id;
    public String config = "";

    /**
     * Parsed form of config, built on the first getConfig call and then reused, so later changes
     * to config are not seen once it is set.
     */
    private Config mConfig;

    /**
     * Copies the column fields only and leaves mConfig null in the copy, so the copy parses config
     * again on its first getConfig call.
     */
    @Override
    public DBFormModel clone() {
        DBFormModel model = new DBFormModel();

        model.id = id;
        model.catalog_id = catalog_id;
        model.rank = rank;
        model.version_id = version_id;
        model.form_archive_id = form_archive_id;
        model.title = title;
        model.description = description;
        model.button_submit = button_submit;
        model.button_restart = button_restart;
        model.thankyou_title = thankyou_title;
        model.thankyou_message = thankyou_message;
        model.is_title_visible = is_title_visible;
        model.footer_title = footer_title;
        model.footer_description = footer_description;
        model.is_available_for_kiosk = is_available_for_kiosk;
        model.action_product_id = action_product_id;
        model.action_category_id = action_category_id;
        model.config = config;

        return model;
    }

    public void print(String tag, String callFrom) {
        ModelUtils modelUtils = new ModelUtils(tag, callFrom, LOG_CLASS, catalog_id);
        modelUtils.print("id", id);
        modelUtils.print("catalog_id", catalog_id);
        modelUtils.print("rank", rank);
        modelUtils.print("version_id", version_id);
        modelUtils.print("form_archive_id", form_archive_id);
        modelUtils.print("title", title);
        modelUtils.print("description", description);
        modelUtils.print("button_submit", button_submit);
        modelUtils.print("button_restart", button_restart);
        modelUtils.print("thankyou_title", thankyou_title);
        modelUtils.print("thankyou_message", thankyou_message);
        modelUtils.print("is_title_visible", is_title_visible);
        modelUtils.print("footer_title", footer_title);
        modelUtils.print("footer_description", footer_description);
        modelUtils.print("is_available_for_kiosk", is_available_for_kiosk);
        modelUtils.print("action_product_id", action_product_id);
        modelUtils.print("action_category_id", action_category_id);
        modelUtils.print("config", config);
    }

    public Config getConfig() {
        if (mConfig == null) {
            mConfig = new Config(config);
        }

        return mConfig;
    }

    public static class Config {

        public final Confirmation confirmation;

        /**
         * Reads the top-level object and passes only its confirmation section down; other keys in
         * config are not read here.
         */
        private Config(String config) {
            JSONObject object = JSONReader.getJSONObject(config);

            confirmation = new Confirmation(JSONReader.getJSONObject(object, "confirmation"));
        }
    }

    public static class Confirmation {

        public final QRConfig qr;
        public final PrintConfig print;
        public final ActionConfig action;
        public final RestartConfig restart;

        /**
         * All four sections are read by key and built with new, so qr, print, action and restart
         * are never null even when their keys are absent from the JSON.
         */
        public Confirmation(JSONObject object) {
            qr = new QRConfig(JSONReader.getJSONObject(object, "qr"));
            print = new PrintConfig(JSONReader.getJSONObject(object, "print"));
            action = new ActionConfig(JSONReader.getJSONObject(object, "action"));
            restart = new RestartConfig(JSONReader.getJSONObject(object, "restart"));
        }
    }

    public static class PrintConfig {

        public final ThermalConfig thermal;
        public final PaperConfig paper;

        private PrintConfig(JSONObject object) {
            thermal = new ThermalConfig(JSONReader.getJSONObject(object, "thermal"));
            paper = new PaperConfig(JSONReader.getJSONObject(object, "paper"));
        }
    }

    public static class EnableConfig {

        public final boolean enable;

        /**
         * defaultValue is the fallback JSONReader.getBoolean uses for the enable key. Subclasses
         * choose it: true for QR and restart, false for action, thermal and paper.
         */
        public EnableConfig(JSONObject object, boolean defaultValue) {
            enable = JSONReader.getBoolean(object, "enable", defaultValue);
        }
    }

    public static class LabelConfig extends EnableConfig {

        private final int resId;
        private final String label;

        public LabelConfig(JSONObject object, int resId, boolean defaultValue) {
            super(object, defaultValue);

            this.resId = resId;
            this.label = JSONReader.getString(object, "label");
        }

        /**
         * Passes the configured label first, then an empty string, then the resource id given by
         * the subclass, such as R.string.txt_restart for RestartConfig.
         */
        public String getLabel(Context context) {
            return StringUtils.getStringWithFallbacks(context, label, "", resId);
        }
    }

    public static class ActionConfig extends LabelConfig {

        public final boolean auto;

        /**
         * Standalone action button, which falls back to R.string.txt_open for its label and is
         * disabled unless enable is set.
         */
        public ActionConfig(JSONObject object) {
            this(object, R.string.txt_open, false);
        }

        public ActionConfig(JSONObject object, int resId, boolean defaultValue) {
            super(object, resId, defaultValue);

            // auto always defaults to false, whatever default the subclass gives for enable.
            auto = JSONReader.getBoolean(object, "auto", false);
        }
    }

    public static class QRConfig extends EnableConfig {

        public QRConfig(JSONObject object) {
            super(object, true);
        }
    }

    public static class ThermalConfig extends ActionConfig {

        public ThermalConfig(JSONObject object) {
            // Reuses ActionConfig, so the thermal receipt option reads the same enable, label and
            // auto keys, with the receipt string as its fallback label.
            super(object, R.string.txt_print_receipt, false);
        }
    }

    public enum PaperConfigType {

        PHOTO("photo"),
        PDF("pdf"),
        NA("na");

        public final String value;

        PaperConfigType(String value) {
            this.value = value;
        }

        public static PaperConfigType getByValue(String value) {
            return getByValue(value, NA);
        }

        public static PaperConfigType getByValue(String value, PaperConfigType defaultValue) {
            // Null or empty input skips the scan and returns defaultValue. Otherwise the match
            // ignores case, so "PDF" gives PDF and "jpeg" gives defaultValue, which is NA through
            // the one-argument overload.
            if (!TextUtils.isEmpty(value)) {
                for (final PaperConfigType paperConfigType : PaperConfigType.values()) {
                    if (value.equalsIgnoreCase(paperConfigType.value)) {
                        return paperConfigType;
                    }
                }
            }

            return defaultValue;
        }
    }

    public static class PaperConfig extends ActionConfig {

        public PaperConfigType type;

        public PaperConfig(JSONObject object) {
            super(object, R.string.txt_print_paper, false);

            // type is read apart from the ActionConfig keys. An empty or unrecognised value
            // becomes NA.
            type = PaperConfigType.getByValue(JSONReader.getString(object, "type"));
        }
    }

    public static class RestartConfig extends LabelConfig {

        private RestartConfig(JSONObject object) {
            // Restart is enabled by default and uses R.string.txt_restart when no label is
            // configured.
            super(object, R.string.txt_restart, true);
        }
    }
}
