/*
 * Parses one currency entry from server JSON and turns it into a DBCurrencyModel for storage. The
 * catalog id is not read from JSON; the caller supplies it as catalogIdParent, so each currency
 * parsed in one call carries the parent catalog's id. A nested country object is parsed through
 * ServerCountryModel, and the unicodes_hex array becomes a String array through parseUnicodeHex.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBCurrencyModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerCurrencyModel {

    public int id;
    public int catalog_id;
    public String title;
    public String currency_code_iso;
    public String[] unicodes_hex;
    public String published_at;
    public String preferred_rank;
    public int country_id;
    public ServerCountryModel country;

    public DBCurrencyModel getDBModel() {
        DBCurrencyModel dbCurrencyModel = new DBCurrencyModel();

        dbCurrencyModel.id = id;
        dbCurrencyModel.catalog_id = catalog_id;
        dbCurrencyModel.title = title;
        dbCurrencyModel.currency_code_iso = currency_code_iso;
        dbCurrencyModel.unicodes_hex = unicodes_hex;
        dbCurrencyModel.published_at = published_at;
        dbCurrencyModel.preferred_rank = preferred_rank;
        // Only the ISO-2 code of the nested country goes into the database row, and only when a
        // country object was present. Otherwise that field keeps its default value.
        if (country != null) dbCurrencyModel.country_codes_iso2 = country.country_codes_iso2;

        return dbCurrencyModel;
    }

    public static ServerCurrencyModel parse(JSONObject jsonObject, String key, int catalogIdParent) {
        return parse(JSONReader.getJSONObject(jsonObject, key), catalogIdParent);
    }

    public static ServerCurrencyModel parse(JSONObject jsonObject, int catalogIdParent) {
        ServerCurrencyModel item = null;

        if (jsonObject != null) {
            item = new ServerCurrencyModel();
            item.id = JSONReader.getInt(jsonObject, "id");
            item.catalog_id = catalogIdParent;
            item.title = JSONReader.getString(jsonObject, "title");
            item.currency_code_iso = JSONReader.getString(jsonObject, "currency_code_iso");
            item.unicodes_hex = parseUnicodeHex(jsonObject, "unicodes_hex");
            item.published_at = JSONReader.getString(jsonObject, "published_at");
            item.preferred_rank = JSONReader.getString(jsonObject, "preferred_rank");
            item.country_id = JSONReader.getInt(jsonObject, "country_id");
            item.country = ServerCountryModel.parse(jsonObject, "country");
        }

        return item;
    }

    /**
     * Returns an empty array, never null, in three cases: the key is missing, the value is not an
     * array (optJSONArray then yields null), or the array has no elements. An array of three
     * entries gives a three-element String array in the same order.
     */
    private static String[] parseUnicodeHex(JSONObject jsonObject, String key) {
        JSONArray jsonArray = jsonObject.optJSONArray(key);
        if (jsonArray != null && jsonArray.length() >= 1) {
            int __length = jsonArray.length();
            String[] items = new String[__length];
            for (int i = 0; i < __length; i++)
                items[i] = JSONReader.getString(jsonArray, i, "");
            return items;
        }
        return new String[0];
    }

}
