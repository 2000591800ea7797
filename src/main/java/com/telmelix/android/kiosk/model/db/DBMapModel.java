/*
 * Map record holding metadata, a normalization value, a multi-story flag, two sets of image fields
 * (logo and layout) and file ids for rotated layouts. mapLogo and mapLayout repackage one image
 * set into a new DBImageModel owned by this map. hasMapLogo and hasMapLayout report whether a set
 * has a uri. getCatalogFileId picks the file id for a rotated layout.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.ModelUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;

public class DBMapModel implements ExpandableGridModel{
    private static final String LOG_CLASS = "DBMapModel";

    public int id;

    public String created_at = "";
    public String updated_at = "";
    public String hash_id = "";

    public int creator_user_id;
    public int catalog_id;

    public String title = "";
    public String config = "";

    public int rank;

    public double map_normalization;
    public boolean is_multi_story;

    /**
     * Seven fields describing the logo image; mapLogo copies them one-to-one into DBImageModel's
     * uri, ext, color and metadata fields.
     */
    public String map_logo_uri = "";
    public String map_logo_ext = "";
    public String map_logo_color_left = "";
    public String map_logo_color_right = "";
    public String map_logo_color_top = "";
    public String map_logo_color_bottom = "";
    public String map_logo_metadata = "";

    /**
     * The same seven fields for the layout image, read by mapLayout.
     */
    public String map_layout_uri = "";
    public String map_layout_ext = "";
    public String map_layout_color_left = "";
    public String map_layout_color_right = "";
    public String map_layout_color_top = "";
    public String map_layout_color_bottom = "";
    public String map_layout_metadata = "";

    /**
     * Catalog file ids for the layout at 90, 180 and 270 degrees. There is no 0-degree field, so
     * getCatalogFileId returns 0 for that angle.
     */
    public int layout_90_catalog_file_id;
    public int layout_180_catalog_file_id;
    public int layout_270_catalog_file_id;

    public DBMapModel(){

    }

    /**
     * Overrides clone with a covariant return and builds the copy through the constructor instead
     * of super.clone, so Cloneable is not needed and no CloneNotSupportedException can arise.
     */
    @Override
    public DBMapModel clone(){
        DBMapModel new_object = new DBMapModel();
        new_object.id = id;

        new_object.created_at = created_at;
        new_object.updated_at = updated_at;
        new_object.hash_id = hash_id;

        new_object.creator_user_id = creator_user_id;
        new_object.catalog_id = catalog_id;

        new_object.title = title;
        new_object.config = config;

        new_object.rank = rank;

        new_object.map_normalization = map_normalization;
        new_object.is_multi_story = is_multi_story;

        new_object.map_logo_uri = map_logo_uri;
        new_object.map_logo_ext = map_logo_ext;
        new_object.map_logo_color_left = map_logo_color_left;
        new_object.map_logo_color_right = map_logo_color_right;
        new_object.map_logo_color_top = map_logo_color_top;
        new_object.map_logo_color_bottom = map_logo_color_bottom;
        new_object.map_logo_metadata = map_logo_metadata;

        new_object.map_layout_uri = map_layout_uri;
        new_object.map_layout_ext = map_layout_ext;
        new_object.map_layout_color_left = map_layout_color_left;
        new_object.map_layout_color_right = map_layout_color_right;
        new_object.map_layout_color_top = map_layout_color_top;
        new_object.map_layout_color_bottom = map_layout_color_bottom;
        new_object.map_layout_metadata = map_layout_metadata;

        new_object.layout_90_catalog_file_id = layout_90_catalog_file_id;
        new_object.layout_180_catalog_file_id = layout_180_catalog_file_id;
        new_object.layout_270_catalog_file_id = layout_270_catalog_file_id;

        return new_object;
    }

    /**
     * Only map_logo_uri is tested, so the other logo fields may hold values while this still
     * returns false.
     */
    public boolean hasMapLogo(){
        return !StringUtils.isEmptyString(map_logo_uri);
    }

    public boolean hasMapLayout(){
        return !StringUtils.isEmptyString(map_layout_uri);
    }

    /**
     * Returns a new DBImageModel on each call, so changes to it do not write back into this map.
     * owner_id is set to this map's id and catalog_id is copied, tying the image record to this
     * map.
     */
    public DBImageModel mapLogo(){
        DBImageModel imageModel = new DBImageModel();
        imageModel.catalog_id = catalog_id;
        imageModel.owner_id = id;

        imageModel.uri = map_logo_uri;
        imageModel.ext = map_logo_ext;
        imageModel.color_left = map_logo_color_left;
        imageModel.color_right = map_logo_color_right;
        imageModel.color_top = map_logo_color_top;
        imageModel.color_bottom = map_logo_color_bottom;
        imageModel.metadata = map_logo_metadata;

        return imageModel;
    }

    /**
     * Same as mapLogo but built from the layout fields, again as a new object on each call.
     */
    public DBImageModel mapLayout(){
        DBImageModel imageModel = new DBImageModel();
        imageModel.catalog_id = catalog_id;
        imageModel.owner_id = id;

        imageModel.uri = map_layout_uri;
        imageModel.ext = map_layout_ext;
        imageModel.color_left = map_layout_color_left;
        imageModel.color_right = map_layout_color_right;
        imageModel.color_top = map_layout_color_top;
        imageModel.color_bottom = map_layout_color_bottom;
        imageModel.metadata = map_layout_metadata;

        return imageModel;
    }

    public void print(String tag, String title){
        ModelUtils utils = new ModelUtils(tag, title, LOG_CLASS, catalog_id);

        utils.print("id", id);

        utils.print("created_at", created_at);
        utils.print("updated_at", updated_at);
        utils.print("hash_id", hash_id);

        utils.print("creator_user_id", creator_user_id);
        utils.print("catalog_id", catalog_id);

        // The title parameter shadows the field, so this.title prints the stored title.
        utils.print("title", this.title);

        utils.print("config", config);

        utils.print("rank", rank);

        utils.print("map_normalization", map_normalization);
        utils.print("is_multi_story", is_multi_story);

        utils.print("map_logo_uri", map_logo_uri);
        utils.print("map_logo_ext", map_logo_ext);
        utils.print("map_logo_color_left", map_logo_color_left);
        utils.print("map_logo_color_right", map_logo_color_right);
        utils.print("map_logo_color_top", map_logo_color_top);
        utils.print("map_logo_color_bottom", map_logo_color_bottom);
        utils.print("map_logo_metadata", map_logo_metadata);

        utils.print("map_layout_uri", map_layout_uri);
        utils.print("map_layout_ext", map_layout_ext);
        utils.print("map_layout_color_left", map_layout_color_left);
        utils.print("map_layout_color_right", map_layout_color_right);
        utils.print("map_layout_color_top", map_layout_color_top);
        utils.print("map_layout_color_bottom", map_layout_color_bottom);
        utils.print("map_layout_metadata", map_layout_metadata);

        utils.print("layout_90_catalog_file_id", layout_90_catalog_file_id);
        utils.print("layout_180_catalog_file_id", layout_180_catalog_file_id);
        utils.print("layout_270_catalog_file_id", layout_270_catalog_file_id);

    }

    public String getTitle(){
        return LocalizeStringUtils.getStringFromCustomStrings(title);
    }

    /**
     * Matches rotate exactly: 90, 180 and 270 return their layout's file id, and any other value,
     * such as 0, 45 or -90, falls through the switch and returns 0. So 0 covers both no rotation
     * and an unknown angle, and a stored id of 0 cannot be told apart from either.
     */
    public int getCatalogFileId(int rotate){
        switch (rotate){
            case 90 : return layout_90_catalog_file_id;
            case 180 : return layout_180_catalog_file_id;
            case 270 : return layout_270_catalog_file_id;
        }

        return 0;
    }
}
