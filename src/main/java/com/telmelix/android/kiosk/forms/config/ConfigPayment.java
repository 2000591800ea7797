/*
 * Builds a payment question's settings from JSON: a price label, a payment mode, a list of priced
 * packages and an "other" price text. The price list is always a non-null ArrayList and stays
 * empty when the key is missing. Each entry is read positionally as id, title and price, and
 * malformed entries are skipped instead of failing the whole parse.
 */
package com.telmelix.android.kiosk.forms.config;

import android.content.Context;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.forms.model.FormPackageItem;
import com.telmelix.android.kiosk.forms.model.PaymentMode;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigPayment {

    public String price_label, price_other;
    public PaymentMode mode;
    public ArrayList<FormPackageItem> price_list;

    public static ConfigPayment parse(Context context, String config_json) {
        JSONObject configJSON = JSONReader.getJSONObject(config_json);

        ConfigPayment data = new ConfigPayment();
        // checkEmptyString substitutes the localized price text when the configured label is empty
        // or missing.
        data.price_label = StringUtils.checkEmptyString(JSONReader.getString(configJSON, "price_label"), LocalizeStringUtils.getString(context, R.string.txt_price));
        data.mode = PaymentMode.getByMode(JSONReader.getString(configJSON, "mode"));

        data.price_list = new ArrayList<>();
        JSONArray priceArrayList = JSONReader.getJSONArray(configJSON, "price_list");
        if (null != priceArrayList) {
            int priceArrayListLength = priceArrayList.length();
            if (priceArrayListLength > 0) {
                for (int listIndex = 0; listIndex < priceArrayListLength; listIndex++) {
                    JSONArray priceItemJSON = JSONReader.getJSONArray(priceArrayList, listIndex);
                    // Entries that are not arrays or have fewer than three elements are dropped,
                    // e.g. [7, "Basic"] is skipped while [7, "Basic", 500] becomes a package. Any
                    // elements past index 2 are ignored.
                    if (null == priceItemJSON || priceItemJSON.length() < 3) {
                        continue;
                    }

                    int id = JSONReader.getInt(priceItemJSON, 0);
                    String title = JSONReader.getString(priceItemJSON, 1);
                    int price = JSONReader.getInt(priceItemJSON, 2);

                    data.price_list.add(new FormPackageItem(id, title, price));
                }
            }
        }

        data.price_other = JSONReader.getString(configJSON, "price_other");

        return data;
    }
}
