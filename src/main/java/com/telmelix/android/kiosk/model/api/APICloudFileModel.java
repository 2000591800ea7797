/*
 * Reads a cloud file response into plain fields: the catalog id, the cloud_file object, the two
 * updated-at strings kept unparsed, and a status. When JSONReader returns null for the response,
 * every field keeps its default of zero or null.
 */
package com.telmelix.android.kiosk.model.api;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.server.ServerCloudFileModel;

import org.json.JSONObject;

public class APICloudFileModel {
    public int catalog_id;
    public ServerCloudFileModel cloud_file;
    public String catalog_updated_at;
    public String catalog_last_updated_at;
    public String status;

    private APICloudFileModel() {

    }

    public static APICloudFileModel parse(String response) {
        APICloudFileModel model = new APICloudFileModel();

        JSONObject jObject = JSONReader.getJSONObject(response);
        if (jObject != null) {
            model.catalog_id = JSONReader.getInt(jObject, "catalog_id");
            model.cloud_file = ServerCloudFileModel.parse(jObject, "cloud_file");
            model.catalog_updated_at = JSONReader.getString(jObject, "catalog_updated_at");
            model.catalog_last_updated_at = JSONReader.getString(jObject, "catalog_last_updated_at");
            model.status = JSONReader.getString(jObject, "status");
        }

        return model;
    }
}
