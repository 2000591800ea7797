/*
 * Holds one catalog resource row as public fields, passes it between Android components as a
 * Parcelable, and derives behaviour from two JSON text columns. The config string is parsed on
 * first need into a private Config holding a cache flag, a dynamic flag and a PrintRule.
 * getDynamicUrl, isPrintable and isNoCache all read that lazily built object. The button string is
 * turned into a ResourceButtonData on the first call to getButtonData. Neither parsed object is
 * parcelled or cloned, so a copy rebuilds them from the strings the first time they are asked for.
 */
package com.telmelix.android.kiosk.model.db;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.util.ModelUtils;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.print.PrintRule;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class DBResourceModel implements Parcelable{
    private static final String LOG_CLASS = "DBResourceModel";
    private static final boolean DEBUG = false;

    /**
     * Temporary objects, these are not part of the object's
     * data members (not in parcellable object)
     */
    private Config configData;
    /**
     * Once configData or buttonData has been built, later assignments to config or button are not
     * seen, because the getters return the cached object.
     */
    private ResourceButtonData buttonData;
    /*
    * id
    * catalog_id
    * created_at
    * creator_user_id
    * product_id
    * resource_type_id
    * hash_id
    * is_url_action_external
    * rank
    * title
    * url
    * url_scheme
    * url_user
    * url_pass
    * url_host
    * url_port
    * url_path
    * url_query
    * url_fragment
    * is_available_for_kiosk
    * is_printable
    * config
    * button
    */
    public int id;
    public int catalog_id;
    public String created_at = "";
    public int creator_user_id;
    public int product_id;
    public int resource_type_id;
    public String hash_id = "";
    public boolean is_url_action_external;
    public int rank;
    public String title = "";
    /**
     * When the config marks the resource dynamic, this may hold "[key]" placeholders that
     * getDynamicUrl fills from kiosk attributes.
     */
    public String url = "";
    public String url_scheme = "";
    public String url_user = "";
    public String url_pass = "";
    public String url_host = "";
    public String url_port = "";
    public String url_path = "";
    public String url_query = "";
    public String url_fragment = "";
    public boolean is_available_for_kiosk;
    public boolean is_printable;
    /**
     * JSON text read by Config.parse: its "print" object becomes the print rule and its "web"
     * object supplies the cache and dynamic flags.
     */
    public String config = "";
    /**
     * Text handed to the ResourceButtonData constructor by getButtonData.
     */
    public String button = "";

    /**
     * Leaves every String column at "" and every number and flag at zero or false, so a freshly
     * built model starts without null strings.
     */
    @SuppressWarnings("unused")
    public DBResourceModel(){}

    /**
     * Logs each column by name through a ModelUtils built from the given tags, this class name and
     * the catalog id, in the order of the column list above.
     */
    @SuppressWarnings("SameParameterValue")
    public void print(String tag, String subTag) {
        ModelUtils modelUtils=new ModelUtils(tag, subTag, LOG_CLASS, this.catalog_id);
        modelUtils.print("id", id);
        modelUtils.print("catalog_id", catalog_id);
        modelUtils.print("created_at", created_at);
        modelUtils.print("creator_user_id", creator_user_id);
        modelUtils.print("product_id", product_id);
        modelUtils.print("resource_type_id", resource_type_id);
        modelUtils.print("hash_id", hash_id);
        modelUtils.print("is_url_action_external", is_url_action_external);
        modelUtils.print("rank", rank);
        modelUtils.print("title", title);
        modelUtils.print("url", url);
        modelUtils.print("url_scheme", url_scheme);
        modelUtils.print("url_user", url_user);
        modelUtils.print("url_pass", url_pass);
        modelUtils.print("url_host", url_host);
        modelUtils.print("url_port", url_port);
        modelUtils.print("url_path", url_path);
        modelUtils.print("url_query", url_query);
        modelUtils.print("url_fragment", url_fragment);
        modelUtils.print("is_available_for_kiosk", is_available_for_kiosk);
        modelUtils.print("is_printable", is_printable);
        modelUtils.print("config", config);
        modelUtils.print("button", button);
    }

    @SuppressWarnings("SameParameterValue")
    private void log(String msg) {
    }

    /**
     * Builds the button object from button on the first call and returns that same instance on
     * every later call.
     */
    public ResourceButtonData getButtonData() {
        if(buttonData == null) {
            buttonData = new ResourceButtonData(button);
        }
        return buttonData;
    }

    /**
     * Parses config on first use and reuses the result, so getDynamicUrl, isPrintable and
     * isNoCache share one parsed Config per instance.
     */
    private Config getConfigData() {
        if(configData==null) {
            configData = Config.parse(config);
        }
        return configData;
    }

    public @SuppressWarnings("unused") String getDynamicUrl(KioskConfig kioskConfigObj) {
        Config config = getConfigData();
        if (config != null && config.dynamic) {
            if (kioskConfigObj == null) {
                return url;
            }
            HashMap<String, String> kiosk_attributes = kioskConfigObj.kiosk_attributes;
            if (kiosk_attributes != null && !kiosk_attributes.isEmpty()) {
                Set<String> keys = kiosk_attributes.keySet();
                String dynamic_url = url;
                // Keys are visited in HashMap order, which is not fixed, so a value that itself
                // contains another "[key]" text may or may not be replaced later.
                for (String key : keys) {
                    // An empty key is skipped, which keeps a literal "[]" in the url from being
                    // replaced.
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    // A null attribute value becomes "", so its placeholder is removed rather than
                    // replaced with the text "null".
                    String s = kiosk_attributes.get(key);
                    if (s == null) {
                        s = "";
                    }
                    dynamic_url = dynamic_url.replace("[" + key + "]", s);
                }
                return dynamic_url;
            }
        }
        return url;
    }

    /**
     * Printing needs is_printable true and a non-empty url. After that, a missing config or
     * missing print rule allows it, and otherwise the rule's mode and key decide.
     */
    public boolean isPrintable(final String url) {
        if(!is_printable) {
            log("is_printable = " + is_printable);
            return false;
        }
        log("url = " + url);
        if (TextUtils.isEmpty(url)) {
            log("Empty url.");
            return false;
        }
        // This local takes the field's name, so the code below reads the parsed result, not the
        // field directly.
        Config configData = getConfigData();
        if(configData == null) {
            log("Empty configData - is_printable is true so return true.");
            return true;
        }
        if(configData.print == null) {
            log("Empty configData.print - is_printable is true so return true.");
            return true;
        }
        if(!isPrintable(configData.print, url)) {
            log("not found a valid print rule.");
            return false;
        }
        log("found a valid print rule");
        return true;
    }

    /**
     * Static so callers may pass a null model, which gives false. It returns true only when
     * web.cache parsed as false; cache falls back to true when absent, so a config without it also
     * gives false.
     */
    public static boolean isNoCache(DBResourceModel model) {
        if(model==null) {
            return false;
        }
        Config configData = model.getConfigData();
        if(configData==null) {
            return false;
        }
        return !configData.cache;
    }

    private boolean isPrintable(PrintRule print, final String url) {
        if(print==null || print.mode==null || TextUtils.isEmpty(url)) {
            return true;
        }
        PrintRule.Rule rule = print.rule;
        if(rule==null || TextUtils.isEmpty(rule.key)) {
            log("if key is empty than mode is always and always mode return true.");
            return true;
        }
        switch (print.mode) {
            case ALWAYS:
                log("mode : ALWAYS");
                return true;
            case END:
                log("mode : END");
                return url.endsWith(rule.key);
            case ANYWHERE:
                log("mode : ANYWHERE");
                return url.contains(rule.key);
            default:
                log("mode : UNKNOWN");
                return true;
        }
    }

    /**
     * Parsed form of the config column, created only through parse.
     */
    private static class Config {
        private boolean cache, dynamic;//value can be true OR false
        private PrintRule print;
        private Config(){}

        /**
         * Reads the "print" object through PrintRule.parse, then the "web" object's cache and
         * dynamic, passing true and false as their fallbacks.
         */
        private static Config parse(String config) {
            Config configObj = new Config();
            JSONObject configJSON = JSONReader.getJSONObject(config);
            configObj.print = PrintRule.parse(JSONReader.getJSONObject(configJSON, "print"));
            JSONObject webObj = JSONReader.getJSONObject(configJSON, "web");
            configObj.cache = JSONReader.getBoolean(webObj, "cache", true);
            configObj.dynamic = JSONReader.getBoolean(webObj, "dynamic", false);
            return configObj;
        }
    }

    // Parcelling
    @Override
    public int describeContents() {
        // Returns no content flags.
        return 0;
    }

    /**
     * Writes every column in declaration order, with booleans as a single byte 1 or 0. The Parcel
     * constructor reads the same sequence, so a new field must go at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.catalog_id);
        dest.writeString(this.created_at);
        dest.writeInt(this.creator_user_id);
        dest.writeInt(this.product_id);
        dest.writeInt(this.resource_type_id);
        dest.writeString(this.hash_id);
        dest.writeByte(this.is_url_action_external ? (byte) 1 : (byte) 0);
        dest.writeInt(this.rank);
        dest.writeString(this.title);
        dest.writeString(this.url);
        dest.writeString(this.url_scheme);
        dest.writeString(this.url_user);
        dest.writeString(this.url_pass);
        dest.writeString(this.url_host);
        dest.writeString(this.url_port);
        dest.writeString(this.url_path);
        dest.writeString(this.url_query);
        dest.writeString(this.url_fragment);
        dest.writeByte(this.is_available_for_kiosk ? (byte) 1 : (byte) 0);
        dest.writeByte(this.is_printable ? (byte) 1 : (byte) 0);
        dest.writeString(this.config);
        dest.writeString(this.button);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; any byte other than 0 is read as
     * true.
     */
    @SuppressWarnings("WeakerAccess")
    protected DBResourceModel(Parcel in) {
        this.id = in.readInt();
        this.catalog_id = in.readInt();
        this.created_at = in.readString();
        this.creator_user_id = in.readInt();
        this.product_id = in.readInt();
        this.resource_type_id = in.readInt();
        this.hash_id = in.readString();
        this.is_url_action_external = in.readByte() != 0;
        this.rank = in.readInt();
        this.title = in.readString();
        this.url = in.readString();
        this.url_scheme = in.readString();
        this.url_user = in.readString();
        this.url_pass = in.readString();
        this.url_host = in.readString();
        this.url_port = in.readString();
        this.url_path = in.readString();
        this.url_query = in.readString();
        this.url_fragment = in.readString();
        this.is_available_for_kiosk = in.readByte() != 0;
        this.is_printable = in.readByte() != 0;
        this.config = in.readString();
        this.button = in.readString();
    }

    /**
     * Used by the Android framework to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<DBResourceModel> CREATOR = new Creator<DBResourceModel>() {
        @Override
        public DBResourceModel createFromParcel(Parcel source) {
            return new DBResourceModel(source);
        }

        @Override
        public DBResourceModel[] newArray(int size) {
            return new DBResourceModel[size];
        }
    };

    /* Clone */
    @SuppressWarnings("WeakerAccess")
    public DBResourceModel clone() {
        // Copies every column into a new instance, sharing String references. The cached parsed
        // objects are not copied, so the clone parses config and button again on first use.
        DBResourceModel clone = new DBResourceModel();
        clone.id=id;
        clone.catalog_id=catalog_id;
        clone.created_at=created_at;
        clone.creator_user_id=creator_user_id;
        clone.product_id=product_id;
        clone.resource_type_id=resource_type_id;
        clone.hash_id=hash_id;
        clone.is_url_action_external=is_url_action_external;
        clone.rank=rank;
        clone.title=title;
        clone.url=url;
        clone.url_scheme=url_scheme;
        clone.url_user=url_user;
        clone.url_pass=url_pass;
        clone.url_host=url_host;
        clone.url_port=url_port;
        clone.url_path=url_path;
        clone.url_query=url_query;
        clone.url_fragment=url_fragment;
        clone.is_available_for_kiosk=is_available_for_kiosk;
        clone.is_printable=is_printable;
        clone.config=config;
        clone.button=button;
        return clone;
    }
}
