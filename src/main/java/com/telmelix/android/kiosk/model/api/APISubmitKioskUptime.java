/*
 * Turns an API response holding an "uptimes" object, keyed by numeric id, into a list of
 * DBKioskUptimeModel entries, each carrying its id, status and message. parse fills the list from
 * the inherited result object.
 */
package com.telmelix.android.kiosk.model.api;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBKioskUptimeModel;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class APISubmitKioskUptime extends APIBaseModel {
    public ArrayList<DBKioskUptimeModel> uptimes;

    private APISubmitKioskUptime(String response) {
        super(response, true);
    }

    public static APISubmitKioskUptime parse(String response) {
        return new APISubmitKioskUptime(response);
    }

    @Override
    protected void parse() {
        JSONObject jUptimes = JSONReader.getJSONObject(jResult, "uptimes");

        // Without an uptimes object the list stays null rather than becoming empty.
        if (jUptimes != null) {
            uptimes = new ArrayList<>();

            Iterator<String> keys = jUptimes.keys();

            while (keys.hasNext()) {
                String k = keys.next();

                // A key that does not parse as an integer keeps id 0, so with the check below keys
                // such as "0", "-3" or "abc" are skipped.
                int id = 0;

                try {
                    id = Integer.parseInt(k);
                } catch (NumberFormatException ignored) { }

                if (id < 1) {
                    continue;
                }

                JSONObject jUptime = JSONReader.getJSONObject(jUptimes, k);

                DBKioskUptimeModel model = new DBKioskUptimeModel();
                model.id = id;
                model.status = JSONReader.getString(jUptime, "status");
                model.message = JSONReader.getString(jUptime, "message");

                uptimes.add(model);
            }
        }
    }
}
