/*
 * Parses the assets attached to a form from server JSON and converts each one to a
 * DBFormAssetModel. As in ServerFileModel, the catalog id comes from the caller rather than the
 * JSON. parses walks the array by index, skips elements for which JSONReader.getJSONObject returns
 * null, and returns an empty list for a missing array. Each asset also carries a nested
 * form_asset_type, parsed through ServerTypeModel.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBFormAssetModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerFormAssetModel {

    public int id;
    public int catalog_id;
    public int form_id;
    public int form_asset_type_id;
    public String uri;
    public String ext;
    public String checksum_sha256;
    public int _byte;
    public int rank;
    public String metadata;
    public String data;
    public ServerTypeModel form_asset_type;

    /**
     * Copies the scalar fields one to one. The nested form_asset_type object is not part of the DB
     * model; only form_asset_type_id, which parse reads separately, is stored.
     */
    public DBFormAssetModel getDBModel() {
        DBFormAssetModel dbFormAssetModel = new DBFormAssetModel();
        dbFormAssetModel.id = id;
        dbFormAssetModel.catalog_id = catalog_id;
        dbFormAssetModel.form_id = form_id;
        dbFormAssetModel.form_asset_type_id = form_asset_type_id;
        dbFormAssetModel.uri = uri;
        dbFormAssetModel.ext = ext;
        dbFormAssetModel.checksum_sha256 = checksum_sha256;
        dbFormAssetModel._byte = _byte;
        dbFormAssetModel.rank = rank;
        dbFormAssetModel.metadata = metadata;
        dbFormAssetModel.data = data;
        return dbFormAssetModel;
    }

    public static ArrayList<ServerFormAssetModel> parses(JSONObject jsonObject, String key, int catalogIdParent) {
        return parses(JSONReader.getJSONArray(jsonObject, key), catalogIdParent);
    }

    public static ArrayList<ServerFormAssetModel> parses(JSONArray jsonArray, int catalogIdParent) {
        ArrayList<ServerFormAssetModel> items = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JSONReader.getJSONObject(jsonArray, i);
                if (jsonObject != null) {
                    ServerFormAssetModel item = parse(jsonObject, catalogIdParent);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        }

        return items;
    }

    public static ServerFormAssetModel parse(JSONObject jsonObject, int catalogIdParent) {
        ServerFormAssetModel item = null;

        if (jsonObject != null) {
            item = new ServerFormAssetModel();
            item.id = JSONReader.getInt(jsonObject, "id");
            // catalogIdParent is written here and also passed to ServerTypeModel below, so the
            // asset and its type share the caller's catalog id. ServerFormModel passes the form's
            // own catalog_id.
            item.catalog_id = catalogIdParent;
            item.form_id = JSONReader.getInt(jsonObject, "form_id");
            item.form_asset_type_id = JSONReader.getInt(jsonObject, "form_asset_type_id");
            item.uri = JSONReader.getString(jsonObject, "uri");
            item.ext = JSONReader.getString(jsonObject, "ext");
            item.checksum_sha256 = JSONReader.getString(jsonObject, "checksum_sha256");
            // Uses the same naming as ServerFileModel: the JSON key "byte" goes into _byte,
            // because byte is a Java keyword.
            item._byte = JSONReader.getInt(jsonObject, "byte");
            item.rank = JSONReader.getInt(jsonObject, "rank");
            item.metadata = JSONReader.getString(jsonObject, "metadata");
            item.data = JSONReader.getString(jsonObject, "data");

            item.form_asset_type = ServerTypeModel.parse(jsonObject, "form_asset_type", catalogIdParent);
        }

        return item;
    }

}
