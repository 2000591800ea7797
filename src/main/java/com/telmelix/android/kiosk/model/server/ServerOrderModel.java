/*
 * Reads one order object from server JSON into a ServerOrderModel and converts it to a
 * DBOrderModel. There is only a single-object parse and no list parsing. getDBModel copies a
 * subset of the fields: the order, catalog and kiosk ids, the transaction id, the three totals and
 * the business note. Addresses, user ids, timestamps, print status, order info and custom info
 * stay only on this server model.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBOrderModel;

import org.json.JSONObject;

public class ServerOrderModel {

    public int assigned_user_id;

    public int billing_address_id;

    public int catalog_id;

    public int id;

    public int kiosk_id;

    public int shipping_address_id;

    public int total_items;

    public int total_quantity;

    /**
     * Read with JSONReader.getDouble and copied unchanged, with no rounding here.
     */
    public double total_price;

    public String order_business_note;

    public String created_at;

    public String custom_info;

    public String print_status;

    /**
     * Full address text as sent by the server, kept beside the numeric address ids; neither the
     * text nor the ids reach the DB model.
     */
    public String full_billing_address;

    public String full_shipping_address;

    public String order_info;

    public String txn_id;

    public String updated_at;

    /**
     * Fields not set here keep whatever defaults DBOrderModel has.
     */
    public DBOrderModel getDBModel() {
        DBOrderModel result = new DBOrderModel();

        result.id = id;
        result.catalog_id = catalog_id;
        result.kiosk_id = kiosk_id;
        result.txn_id = txn_id;
        result.total_items = total_items;
        result.total_price = total_price;
        result.total_quantity = total_quantity;
        result.order_business_note = order_business_note;

        return result;
    }

    /**
     * Returns null only for a null object; each field comes from the key of the same name.
     */
    public static ServerOrderModel parse(JSONObject jObject) {
        if (jObject != null) {
            ServerOrderModel result = new ServerOrderModel();
            result.id = JSONReader.getInt(jObject,"id");
            result.created_at = JSONReader.getString(jObject, "created_at");
            result.updated_at = JSONReader.getString(jObject, "updated_at");
            result.catalog_id = JSONReader.getInt(jObject, "catalog_id");
            result.assigned_user_id = JSONReader.getInt(jObject, "assigned_user_id");
            result.shipping_address_id = JSONReader.getInt(jObject, "shipping_address_id");
            result.billing_address_id = JSONReader.getInt(jObject, "billing_address_id");
            result.full_shipping_address = JSONReader.getString(jObject, "full_shipping_address");
            result.full_billing_address = JSONReader.getString(jObject, "full_billing_address");
            result.total_items = JSONReader.getInt(jObject, "total_items");
            result.total_price = JSONReader.getDouble(jObject, "total_price");
            result.total_quantity = JSONReader.getInt(jObject, "total_quantity");
            result.order_info = JSONReader.getString(jObject, "order_info");
            result.kiosk_id = JSONReader.getInt(jObject, "kiosk_id");
            result.order_business_note = JSONReader.getString(jObject, "order_business_note");
            result.print_status = JSONReader.getString(jObject, "print_status");
            result.custom_info = JSONReader.getString(jObject, "custom_info");
            result.txn_id = JSONReader.getString(jObject, "txn_id");
            return result;
        }

        return null;
    }
}
