/*
 * Builds a DBFileModel for an image asset straight from a JSON string, filling the inherited
 * fields from the JSON. The catalog and owner ids come from the caller rather than the JSON. It
 * can report whether a uri is set and copy itself into a DBImageModel.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.util.StringUtils;

import org.json.JSONObject;

public class DBImageFileAssetModel extends DBFileModel {

    /**
     * The JSON key byte maps to _byte, while every other value is read under its own field name.
     * catalog_id and owner_id are taken from the arguments, not the JSON.
     */
    public DBImageFileAssetModel(int catalog_id, int owner_id, String json) {
        JSONObject object = JSONReader.getJSONObject(json);

        this.id                 = JSONReader.getInt(object, "id");
        this.catalog_id         = catalog_id;
        this.owner_id           = owner_id;
        this.uri                = JSONReader.getString(object, "uri");
        this.ext                = JSONReader.getString(object, "ext");
        this.checksum_sha256    = JSONReader.getString(object, "checksum_sha256");
        this._byte              = JSONReader.getInt(object, "byte");
        this.rank               = JSONReader.getInt(object, "rank");
        this.metadata           = JSONReader.getString(object, "metadata");
        this.properties         = JSONReader.getString(object, "properties");
    }

    /**
     * Only uri decides this, so an asset with a uri but no checksum or extension still counts as
     * having an image.
     */
    public boolean hasImage() {
        return !StringUtils.isEmptyString(uri);
    }

    /**
     * Copies every field the constructor sets, including owner_id and properties, into a new image
     * model.
     */
    public DBImageModel getImage() {
        DBImageModel model = new DBImageModel();

        model.id = id;
        model.catalog_id = catalog_id;
        model.owner_id = owner_id;
        model.uri = uri;
        model.ext = ext;
        model.checksum_sha256 = checksum_sha256;
        model._byte = _byte;
        model.rank = rank;
        model.metadata = metadata;
        model.properties = properties;

        return model;
    }
}
