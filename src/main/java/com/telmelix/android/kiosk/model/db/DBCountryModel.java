/*
 * Holds one country row (title, ISO two- and three-letter codes and dial code), with a
 * field-by-field clone and a print that logs the fields under a COUNTRY_ID tag.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.ModelUtils;

public class DBCountryModel {
    private static final String LOG_CLASS = "DBCountryModel";

    public int id;
    public String title = "";
    public String country_codes_iso2 = "";
    public String country_codes_iso3 = "";
    public String dial_code = "";

    //@formatter:off
    @Override
    public DBCountryModel clone() {
        DBCountryModel target = new DBCountryModel();

        target.id = this.id;
        target.title = this.title;
        target.country_codes_iso2 = this.country_codes_iso2;
        target.country_codes_iso3 = this.country_codes_iso3;
        target.dial_code = this.dial_code;

        return target;
    }

    public void print(String LOG_TAG, String arg) {
        // Country rows carry no catalog_id, so the fourth ModelUtils argument is a text tag built
        // from the id; for example, id 12 gives "COUNTRY_ID[12]".
        ModelUtils utils = new ModelUtils(LOG_TAG, arg, LOG_CLASS, "COUNTRY_ID[" + id + "]");
        utils.print("id ", id);
        utils.print("title ", title);
        utils.print("country_codes_iso2 ", country_codes_iso2);
        utils.print("country_codes_iso3 ", country_codes_iso3);
        utils.print("dial_code ", dial_code);
    }
    //@formatter:on
}
