/*
 * Holds one currency row and converts its unicodes_hex array to and from a comma-separated string:
 * getUnicodeCommaSep joins the array and getUnicodesHex splits a string. clone and print handle
 * the remaining fields.
 */
package com.telmelix.android.kiosk.model.db;

import android.text.TextUtils;

import com.telmelix.android.kiosk.misc.util.ModelUtils;

public class DBCurrencyModel {
    private static final String LOG_CLASS = "DBCurrencyModel";

    public int id;
    public int catalog_id;
    public String title = "";
    public String currency_code_iso = "";
    public String[] unicodes_hex = new String[0];
    public String published_at = "";
    public String preferred_rank = "";
    public String country_codes_iso2 = "";

    //@formatter:off
    @Override
    public DBCurrencyModel clone() {
        DBCurrencyModel target = new DBCurrencyModel();

        target.id = this.id;
        target.catalog_id = this.catalog_id;
        target.title = this.title;
        target.currency_code_iso = this.currency_code_iso;
        // The array reference is shared, not copied, so changing an element through the clone also
        // changes this instance.
        target.unicodes_hex = this.unicodes_hex;
        target.published_at = this.published_at;
        target.preferred_rank = this.preferred_rank;
        target.country_codes_iso2 = this.country_codes_iso2;

        return target;
    }

    public void print(String LOG_TAG, String arg) {
        ModelUtils utils = new ModelUtils(LOG_TAG, arg, LOG_CLASS, LOG_CLASS);
        utils.print("catalog_id ", catalog_id);
        utils.print("id ", id);
        utils.print("catalog_id ", catalog_id);
        utils.print("title ", title);
        utils.print("currency_code_iso ", currency_code_iso);

        for (String unicode_hex: unicodes_hex) {
            utils.print("unicode", unicode_hex);
        }

        utils.print("published_at ", published_at);
        utils.print("preferred_rank ", preferred_rank);
        utils.print("country_codes_iso2 ", country_codes_iso2);
    }

    public String getUnicodeCommaSep() {
        String commaSepUnicode = "";
        // A null or empty array yields an empty string.
        if (unicodes_hex == null || unicodes_hex.length < 1) return commaSepUnicode;

        for (String unicode_hex: unicodes_hex) {
            // A comma is added only once the result is non-empty, so empty leading elements
            // disappear. For example, {"a","b"} gives "a,b" and {"","b"} gives "b".
            if (TextUtils.isEmpty(commaSepUnicode)) {
                commaSepUnicode = unicode_hex;
            } else {
                commaSepUnicode = commaSepUnicode + "," + unicode_hex;
            }
        }

        return commaSepUnicode;
    }

    public String[] getUnicodesHex(String unicodes) {
        // Empty or null input gives an empty array. Otherwise the string is split on commas, which
        // drops trailing empty pieces, so "a,b," gives {"a","b"}. This method neither reads nor
        // changes unicodes_hex.
        if (TextUtils.isEmpty(unicodes)) return new String[0];
        else return unicodes.split(",");
    }
    //@formatter:on
}
