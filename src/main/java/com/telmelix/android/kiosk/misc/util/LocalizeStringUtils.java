/*
 * Resolves Android string resources against text from the kiosk's catalog languages, with optional
 * placeholder substitution and case conversion. initCatalogLanguageStrings loads two configs into
 * static fields: the language chosen in settings and the catalog's base language. Every later
 * lookup reads those fields. getString looks an id up by its resource entry name, first in the
 * chosen language, then in the base language, and falls back to the app resource.
 * getStringFromCustomStrings searches the custom_strings maps in the same order and falls back to
 * the key itself.
 */
package com.telmelix.android.kiosk.misc.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.telmelix.android.kiosk.model.db.DBCatalogLanguageModel;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.activity.BaseDebugActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class LocalizeStringUtils {

    /**
     * Config of the language selected in settings, and the first map both lookups check. It is
     * null until initCatalogLanguageStrings finds that language, and while null the lookups skip
     * it.
     */
    private static DBCatalogLanguageModel.Config langConfig;
    /**
     * Config of the catalog's base language, the second place a lookup checks before the app
     * resources.
     */
    private static DBCatalogLanguageModel.Config defaultLangConfig;

    /**
     * The static configs are only replaced here, so this must run before lookups can return
     * catalog text. clearMaps runs on the old configs first. A missing catalog returns early and
     * leaves those cleared objects in the fields. A language id of zero or below leaves langConfig
     * as it was after clearing.
     */
    public static void initCatalogLanguageStrings(Context context) {
        // clear existing maps
        clearMaps(langConfig);
        clearMaps(defaultLangConfig);

        // get catalog instance to get catalog language details
        int catalogId = SettingHelper.getKioskCatalogId(context);
        DBCatalogModel catalogModel = DatabaseClient.getCatalog(context, catalogId);
        if (catalogModel == null) {
            return;
        }

        // update catalog language instance
        int catalogLangId = SettingHelper.getCatalogLanguageId(context);
        if (catalogLangId > 0) {
            DBCatalogLanguageModel catalogLang = DatabaseClient.getCatalogLanguage(context, catalogLangId, catalogId);
            if (catalogLang != null) {
                langConfig = catalogLang.getConfig();
            }
        }

        // get default language model from catalog model
        DBCatalogLanguageModel defaultLangModel = catalogModel.getConfig().base_language;
        if (defaultLangModel != null) {
            // The base language comes embedded in the catalog config, and it is stamped with the
            // catalog id from settings before its config is read.
            defaultLangModel.catalog_id = catalogId;
            defaultLangConfig = defaultLangModel.getConfig();
        }
    }

    private static void clearMaps(DBCatalogLanguageModel.Config config) {
        if (config != null) {
            config.clear();
        }
    }

    /**
     * enum : text type
     */
    public enum TextType {
        /**
         * Only the constant is switched on: ALL_CAPS upper-cases, ALL_SMALL lower-cases and
         * DEFAULT leaves text unchanged.
         */
        ALL_CAPS(1), ALL_SMALL(1), DEFAULT(1);
        private int type;

        TextType(int type) {
            this.type = type;
        }
    }

    public static String getString(Context context, int id) {
        return getString(context, id, TextType.DEFAULT);
    }

    public static String getString(Context context, int id, StringParamData paramData) {
        return getString(context, id, TextType.DEFAULT, paramData);
    }

    public static String getString(Context context, int id, TextType type) {
        return getString(context, id, type, null);
    }

    /**
     * get appropriate string
     *
     * @param context   Context
     * @param id        string id
     * @param type      text type
     * @param paramData values to replace the parameter keys with
     * @return text as per given parameters
     */
    public static String getString(Context context, int id, TextType type, StringParamData paramData) {
        String text = getStringText(context, id, paramData);
        if (!TextUtils.isEmpty(text)) {
            // Case conversion runs after placeholder substitution, so substituted values are
            // converted too. Empty text and DEFAULT return the text as resolved. toUpperCase and
            // toLowerCase use the device's default locale.
            switch (type) {
                case ALL_CAPS:
                    return text.toUpperCase();
                case ALL_SMALL:
                    return text.toLowerCase();
            }
        }
        return text;
    }

    private static String getStringText(Context context, int id, StringParamData paramData) {
        Resources res = context.getResources();
        return getStringFromRes(context, res, id, paramData);
    }

    private static String getStringFromRes(Context context, Resources res, int id, StringParamData paramData) {
        String text = null;

        // A context that is a BaseDebugActivity skips the catalog maps and always gets the app's
        // own resource text.
        if (!(context instanceof BaseDebugActivity)) {
            // The catalog maps are keyed by resource entry name, so R.string.order_done is looked
            // up as order_done. An id that is not a resource makes getResourceEntryName throw
            // Resources.NotFoundException.
            String entryName = res.getResourceEntryName(id);
            HashMap<String, String> cstMap = langConfig == null ? null : langConfig.strings;
            HashMap<String, String> defaultStrMap = defaultLangConfig == null ? null : defaultLangConfig.strings;
            text = getStringFromMaps(cstMap, defaultStrMap, entryName);
        }

        // A catalog entry that is missing or empty falls back to the bundled resource string.
        if (TextUtils.isEmpty(text)) {
            text = res.getString(id);
        }

        if (StringParamData.isEmpty(paramData)) {
            return text;
        }

        // Each key replaces every occurrence. Keys are replaced longest first, so a key that is a
        // prefix of another (":package.price" within ":package.price.cart") cannot break it.
        List<StringParam> keys = new ArrayList<>(paramData.map.keySet());
        // Keys are sorted by length, longest first. Comparing :package.price (14 chars) as a with
        // :package.price.cart (19) as b gives 19 - 14 = 5, so the longer key sorts first.
        Collections.sort(keys, new Comparator<StringParam>() {
            @Override
            public int compare(StringParam a, StringParam b) {
                return b.key.length() - a.key.length();
            }
        });
        for (StringParam key : keys) {
            // add never stores a null value, so replace always gets a non-null replacement.
            String value = paramData.map.get(key);
            text = text.replace(key.key, value);
        }

        return text;
    }

    /**
     * Returns the first non-empty value for key, trying map1 and then map2. A value that is
     * present but empty counts as absent, and null comes back when neither map yields text.
     */
    private static String getStringFromMaps(HashMap<String, String> map1,
                                            HashMap<String, String> map2,
                                            String key) {

        String value = null;
        if ((map1 != null)
                && map1.containsKey(key)) {
            value = map1.get(key);
            if (TextUtils.isEmpty(value)) {
                value = null;
            }
        }
        if (TextUtils.isEmpty(value)
                && (map2 != null)
                && map2.containsKey(key)) {
            value = map2.get(key);
            if (TextUtils.isEmpty(value)) {
                value = null;
            }
        }
        return value;
    }

    /**
     * get custom defined string from catalog language
     *
     * @param custom_str string
     * @return custom defined string
     */
    public static String getStringFromCustomStrings(String custom_str) {
        if (TextUtils.isEmpty(custom_str)) {
            return "";
        }

        HashMap<String, String> cstMap = langConfig == null ? null : langConfig.custom_strings;
        HashMap<String, String> defaultStrMap = defaultLangConfig == null ? null : defaultLangConfig.custom_strings;

        String str = getStringFromMaps(cstMap, defaultStrMap, custom_str);
        // With no catalog translation, the input string itself is returned, so untranslated custom
        // text still displays.
        if (TextUtils.isEmpty(str)) {
            return custom_str;
        }
        return str;
    }


    /**
     * Holds the placeholder-to-value pairs for one getString call. Adding the same StringParam
     * again replaces its earlier value.
     */
    public static class StringParamData {
        private HashMap<StringParam, String> map;
        public StringParamData() {
            map = new HashMap<>();
        }
        /**
         * Null data, a null map and an empty map all mean that no substitution is done.
         */
        private static boolean isEmpty(StringParamData data) {
            if ((data == null)
                    || (data.map == null)
                    || (data.map.isEmpty())) {
                return true;
            }
            return false;
        }
        public void add(StringParam key, String value) {
            add(key, value, TextType.DEFAULT);
        }
        /**
         * Null keys and null values are ignored. The case conversion is applied to the value when
         * it is stored, independent of the TextType later passed to getString.
         */
        public void add(StringParam key, String value, TextType type) {
            if ((key == null) || (value == null)) {
                return;
            }
            switch (type) {
                case ALL_CAPS:
                    map.put(key, value.toUpperCase());
                    break;
                case ALL_SMALL:
                    map.put(key, value.toLowerCase());
                    break;
                case DEFAULT:
                    map.put(key, value);
                    break;
            }
        }
    }

    /**
     * Placeholder tokens for localized texts. The key string, leading colon included, is exactly
     * what gets searched for and replaced.
     */
    public enum StringParam {
        OBJECT_TITLE(":object.title"),
        POINT_TITLE(":point.title"),
        NEXT_POINT_TITLE(":next.point.title"),
        PRINTER_STATUS(":printer.status"),
        PROFILE_CUSTOM_TITLE(":profile.custom.title"),
        PROFILE_CUSTOM_VALUE(":profile.custom.value"),
        PROFILE_CUSTOM_MIN_LIMIT(":profile.custom.min.limit"),
        PROFILE_CUSTOM_MAX_LIMIT(":profile.custom.max.limit"),
        URL(":url"),
        SEARCH_QUERY(":search.query"),
        ORDER_ID(":order.id"),
        PACKAGE_ARTICLES(":package.articles"),
        PACKAGE_CODE(":package.code"),
        PACKAGE_PRICE_CART(":package.price.cart"),
        PACKAGE_TITLE(":package.title"),
        PACKAGE_PRICE(":package.price"),

        PACKAGE_QUANTITY_MAX(":package.quantity.max"),
        PACKAGE_QUANTITY_MIN(":package.quantity.min"),
        PACKAGE_QUANTITY_STOCK(":package.quantity.stock"),

        CATALOG_TITLE(":catalog.title"),
        CATALOG_ID(":catalog.id"),
        CATALOG_VENDOR_TITLE(":catalog-vendor.title"),
        KIOSK_TITLE(":kiosk.title"),
        KIOSK_ID(":kiosk.id"),
        KIOSK_THEME(":kiosk.theme"),
        ORIENTATION(":orientation");

        private final String key;
        StringParam(String key) {
            this.key = key;
        }
    }
}
