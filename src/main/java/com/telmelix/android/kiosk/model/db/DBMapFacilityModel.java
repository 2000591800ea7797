/*
 * Map facility record built on BaseLogoModel, from which it takes id and catalog_id and to which
 * it supplies its logo text. The raw config string is parsed on demand into a FacilityConfig and
 * cached in the instance. getTitle passes the title through LocalizeStringUtils.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.ModelUtils;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.model.ui.navigation.FacilityConfig;

public class DBMapFacilityModel extends BaseLogoModel implements ExpandableGridModel{
    private static final String LOG_CLASS = "DBMapFacilityModel";

    public String created_at = "";
    public String updated_at = "";

    public int creator_user_id;

    public String title = "";
    public String published_at = "";

    public int rank;

    public String map_facility_logo = "";
    public String config = "";

    /**
     * Cache filled by getFacilityConfig; it stays null until the first call.
     */
    private FacilityConfig facilityConfig;

    public DBMapFacilityModel(){

    }

    /**
     * facilityConfig is not copied, so the clone parses config again on its first
     * getFacilityConfig call.
     */
    public DBMapFacilityModel clone(){
        DBMapFacilityModel new_object = new DBMapFacilityModel();
        new_object.id = id;

        new_object.created_at = created_at;
        new_object.updated_at = updated_at;

        new_object.creator_user_id = creator_user_id;
        new_object.catalog_id = catalog_id;

        new_object.title = title;
        new_object.published_at = published_at;

        new_object.rank = rank;

        new_object.map_facility_logo = map_facility_logo;
        new_object.config = config;

        return new_object;
    }

    @Override
    protected String getJsonLogo() {
        return map_facility_logo;
    }

    /**
     * Parses only while the cache is null, so the language from the first call fixes the result; a
     * later call with another language gets the same object. A null parse result is not cached and
     * is retried on the next call.
     */
    public FacilityConfig getFacilityConfig(String default_language){
        if(facilityConfig==null){
            facilityConfig = FacilityConfig.parse(config, default_language);
        }

        return facilityConfig;
    }

    public void print(String tag, String title){
        ModelUtils utils = new ModelUtils(tag, title, LOG_CLASS, catalog_id);

        utils.print("id", id);

        utils.print("created_at", created_at);
        utils.print("updated_at", updated_at);

        utils.print("creator_user_id", creator_user_id);
        utils.print("catalog_id", catalog_id);

        utils.print("title", this.title);
        utils.print("published_at", published_at);

        utils.print("rank", rank);

        utils.print("map_facility_logo", map_facility_logo);
        utils.print("config", config);
    }

    public String getTitle(){
        return LocalizeStringUtils.getStringFromCustomStrings(title);
    }
}
