/*
 * Holds an image asset record, with its location, extension, edge colors, checksum, rank, metadata
 * and extra data. hasImage tells whether a uri is present. getImage projects the record onto a
 * DBImageModel for display. clone makes a full field copy, and print logs every field through
 * ModelUtils.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.ModelUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;

public class DBAssetImage {
    private static final String LOG_CLASS = "DBAssetImage";

    public int id;
    /**
     * String fields start as empty strings, so they are non-null unless something assigns null
     * later.
     */
    public String created_at = "";
    public String creator_user_id = "";
    public int catalog_asset_image_type_id;
    public int catalog_id;
    public String uri = "";
    public String ext = "";
    public String color_left = "";
    public String color_right = "";
    public String color_top = "";
    public String color_bottom = "";
    public String original_file_name = "";
    public String checksum_sha256 = "";

    public long _byte;

    public int rank;
    public String metadata = "";

    public String data = "";
    public String slug = "";

    /**
     * An image is present exactly when uri is not empty according to StringUtils.isEmptyString. No
     * other field is checked.
     */
    public boolean hasImage() {
        return !StringUtils.isEmptyString(uri);
    }

    /**
     * Copies only the fields DBImageModel shares with this record. created_at, creator_user_id,
     * catalog_asset_image_type_id, data and slug are left out. It does not check hasImage, so a
     * record without a uri still yields a model with an empty uri.
     */
    public DBImageModel getImage() {
        DBImageModel img = new DBImageModel();
        img.id = id;
        img.catalog_id = catalog_id;
        img.uri = uri;
        img.ext = ext;
        img.color_left = color_left;
        img.color_right = color_right;
        img.color_top = color_top;
        img.color_bottom = color_bottom;
        img.original_file_name = original_file_name;
        img.checksum_sha256 = checksum_sha256;
        img._byte = _byte;
        img.rank = rank;
        img.metadata = metadata;
        return img;
    }

    /**
     * Unlike getImage, this copies every field, including data and slug. Strings are shared
     * between the copies.
     */
    public DBAssetImage clone() {
        DBAssetImage image = new DBAssetImage();
        image.id = id;
        image.created_at = created_at;
        image.creator_user_id = creator_user_id;
        image.catalog_asset_image_type_id = catalog_asset_image_type_id;
        image.catalog_id = catalog_id;
        image.uri = uri;
        image.ext = ext;
        image.color_left = color_left;
        image.color_right = color_right;
        image.color_top = color_top;
        image.color_bottom = color_bottom;
        image.original_file_name = original_file_name;
        image.checksum_sha256 = checksum_sha256;
        image._byte = _byte;
        image.rank = rank;
        image.metadata = metadata;
        image.data = data;
        image.slug = slug;
        return image;
    }

    /**
     * Logs all fields in declaration order, with catalog_id passed to ModelUtils.
     */
    public void print(String tag, String message) {
        ModelUtils modelUtils = new ModelUtils(tag, message, LOG_CLASS, catalog_id);
        modelUtils.print("id", id);
        modelUtils.print("created_at", created_at);
        modelUtils.print("creator_user_id", creator_user_id);
        modelUtils.print("catalog_asset_image_type_id", catalog_asset_image_type_id);
        modelUtils.print("catalog_id", catalog_id);
        modelUtils.print("uri", uri);
        modelUtils.print("ext", ext);
        modelUtils.print("color_left", color_left);
        modelUtils.print("color_right", color_right);
        modelUtils.print("color_top", color_top);
        modelUtils.print("color_bottom", color_bottom);
        modelUtils.print("original_file_name", original_file_name);
        modelUtils.print("checksum_sha256", checksum_sha256);
        modelUtils.print("_byte", _byte);
        modelUtils.print("rank", rank);
        modelUtils.print("metadata", metadata);
        modelUtils.print("data", data);
        modelUtils.print("slug", slug);
    }
}
