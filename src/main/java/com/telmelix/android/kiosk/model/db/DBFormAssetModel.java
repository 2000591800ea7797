/*
 * Holds one form asset row as public fields whose strings start as empty strings rather than null.
 * It offers a field-by-field copy, a debug dump through ModelUtils keyed by catalog id, and a
 * conversion into an image model.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.ModelUtils;

public class DBFormAssetModel {

    private static final String LOG_CLASS = "DBFormAssetModel";

    public int id;
    public int catalog_id;
    public int form_id;
    public int form_asset_type_id;
    public String uri = "";
    public String ext = "";
    public String checksum_sha256 = "";
    public int _byte;
    public int rank;
    public String metadata = "";
    public String data = "";

    @Override
    public DBFormAssetModel clone() {
        DBFormAssetModel model = new DBFormAssetModel();

        model.id = id;
        model.catalog_id = catalog_id;
        model.form_id = form_id;
        model.form_asset_type_id = form_asset_type_id;
        model.uri = uri;
        model.ext = ext;
        model.checksum_sha256 = checksum_sha256;
        model._byte = _byte;
        model.rank = rank;
        model.metadata = metadata;
        model.data = data;

        return model;
    }

    public void print(String tag, String callFrom) {
        ModelUtils modelUtils = new ModelUtils(tag, callFrom, LOG_CLASS, catalog_id);
        modelUtils.print("id", id);
        modelUtils.print("catalog_id", catalog_id);
        modelUtils.print("form_id", form_id);
        modelUtils.print("form_asset_type_id", form_asset_type_id);
        modelUtils.print("uri", uri);
        modelUtils.print("ext", ext);
        modelUtils.print("checksum_sha256", checksum_sha256);
        modelUtils.print("_byte", _byte);
        modelUtils.print("rank", rank);
        modelUtils.print("metadata", metadata);
        modelUtils.print("data", data);
    }

    /**
     * Copies only the fields an image model shares with an asset, so form_id, form_asset_type_id
     * and data are dropped. Any other DBImageModel fields keep what its constructor gives them.
     */
    public DBImageModel getImage() {
        DBImageModel model = new DBImageModel();

        model.id = id;
        model.catalog_id = catalog_id;
        model.uri = uri;
        model.ext = ext;
        model.checksum_sha256 = checksum_sha256;
        model._byte = _byte;
        model.rank = rank;
        model.metadata = metadata;

        return model;
    }
}
