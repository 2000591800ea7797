/*
 * Holds one catalog item's display fields plus its logo's location, file extension, metadata and
 * four edge colours, and can turn those logo fields into a DBImageModel.
 */
package com.telmelix.android.kiosk.model.ui;

import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.model.db.DBImageModel;

public class DisplayModel {

    public int id;
    public int catalog_id;
    public String title;
    public String item_description;
    public String source;

    public String logo_uri;
    public String logo_ext;
    public String logo_metadata;

    public String color_logo_top;
    public String color_logo_left;
    public String color_logo_right;
    public String color_logo_bottom;

    /**
     * True when StringUtils.isEmptyString does not report logo_uri as empty.
     */
    public boolean hasLogo() {
        return !StringUtils.isEmptyString(logo_uri);
    }

    /**
     * Builds a new DBImageModel on every call by copying the catalog id and each logo field; it
     * does not check hasLogo first.
     */
    public DBImageModel logo() {
        DBImageModel model = new DBImageModel();
        model.catalog_id = this.catalog_id;
        model.uri = this.logo_uri;
        model.ext = this.logo_ext;

        model.color_left = this.color_logo_left;
        model.color_right = this.color_logo_right;
        model.color_top = this.color_logo_top;
        model.color_bottom = this.color_logo_bottom;

        model.metadata = this.logo_metadata;

        return model;
    }
}
