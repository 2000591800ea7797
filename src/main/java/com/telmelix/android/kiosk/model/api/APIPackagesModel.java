/*
 * Collects the product of each entry in the response's packages array into products, a list the
 * constructor creates so that it is never null.
 */
package com.telmelix.android.kiosk.model.api;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.server.ServerProductModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIPackagesModel {
    public ArrayList<ServerProductModel> products;

    private APIPackagesModel() {
        products = new ArrayList<>();
    }

    public static APIPackagesModel parse(String response) {
        APIPackagesModel model = new APIPackagesModel();

        JSONObject jResult = JSONReader.getJSONObject(response);
        JSONArray jPackages = JSONReader.getJSONArray(jResult, "packages");
        // A missing or empty packages array returns the model with its empty list.
        if (jPackages == null || jPackages.length() <= 0)
            return model;

        for (int i = 0, j = jPackages.length(); i < j; i++) {
            try {
                // getJSONObject throws for an element that is not an object, and the catch skips
                // that package but keeps the rest. A package with no product is skipped in the
                // same way.
                JSONObject jPackage = jPackages.getJSONObject(i);
                ServerProductModel products = ServerProductModel.parse(jPackage, "product");
                if (products == null)
                    continue;

                model.products.add(products);
            } catch (JSONException e) {
            }
        }

        return model;
    }
}
