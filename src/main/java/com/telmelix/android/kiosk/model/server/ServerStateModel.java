/*
 * Parses state records from server JSON, each carrying an optional nested country parsed through
 * ServerCountryModel, and converts them to DBStateModel rows. The keyed overloads fetch the nested
 * object or array and delegate to the overloads that read the fields.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBStateModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerStateModel {

    public int id;

    public int country_id;

    public String title;

    public ServerCountryModel country;

    /**
     * Only id, country_id and title reach the DB model; the nested country object is not carried
     * over.
     */
    public DBStateModel getDBModel() {
        DBStateModel m = new DBStateModel();
        m.id = id;
        m.country_id = country_id;
        m.title = title;

        return m;
    }

    public static ServerStateModel parse(JSONObject json, String stateKey) {
        return parse(JSONReader.getJSONObject(json, stateKey));
    }

    public static ServerStateModel parse(JSONObject json) {
        if (json != null) {
            ServerStateModel model = new ServerStateModel();
            model.id = JSONReader.getInt(json, "id");
            model.country_id = JSONReader.getInt(json, "country_id");
            model.title = JSONReader.getString(json, "title");
            // The nested country is parsed from this state's own "country" key, separately from
            // country_id, and the two are not checked against each other.
            model.country = ServerCountryModel.parse(json, "country");


            return model;
        }

        return null;
    }

    public static ArrayList<ServerStateModel> parses(JSONObject json, String tableName) {
        return parses(JSONReader.getJSONArray(json, tableName));
    }

    /**
     * A missing array yields an empty list; entries with no object or a null parse result are
     * dropped.
     */
    public static ArrayList<ServerStateModel> parses(JSONArray jsonArray) {
        ArrayList<ServerStateModel> list = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject stateObj = JSONReader.getJSONObject(jsonArray, i);
                if (stateObj != null) {
                    ServerStateModel state = parse(stateObj);
                    if (state != null) {
                        list.add(state);
                    }
                }
            }
        }

        return list;
    }
}
