/*
 * Parses an order response on top of APIBaseModel's status fields. parse converts the server order
 * into a DBOrderModel, reads custom_info from inside that same order object, then reads the print
 * data, the payment string, two flags and a QR block, and collects the product of each package.
 * clone is the shallow Object copy, so a clone shares the same order, list and nested objects with
 * the original.
 */
package com.telmelix.android.kiosk.model.api;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBOrderModel;
import com.telmelix.android.kiosk.model.server.PaymentCustomInfo;
import com.telmelix.android.kiosk.model.server.ServerOrderModel;
import com.telmelix.android.kiosk.model.server.ServerProductModel;
import com.telmelix.android.kiosk.model.ui.print.PrintData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class APIOrdersModel extends APIBaseModel implements Cloneable {

    public DBOrderModel order;
    public PaymentCustomInfo custom_info;
    public PrintData print;
    public String payment;
    public boolean pg;
    public boolean clear_cart;
    public ArrayList<ServerProductModel> products;
    public QRModel qr;

    private APIOrdersModel(String response) {
        super(response, true);
    }

    @Override
    public APIOrdersModel clone() throws CloneNotSupportedException {
        return (APIOrdersModel) super.clone();
    }

    public static APIOrdersModel parse(String response) {
        return new APIOrdersModel(response);
    }

    @Override
    protected void parse() {
        JSONObject order = JSONReader.getJSONObject(jResult, "order");
        ServerOrderModel serverOrderModel = ServerOrderModel.parse(order);

        // order is null when ServerOrderModel.parse returns null; otherwise it holds the result of
        // getDBModel.
        this.order = serverOrderModel == null ? null : serverOrderModel.getDBModel();
        // custom_info is read from the raw order JSON, so it does not depend on whether
        // ServerOrderModel produced a model.
        custom_info = PaymentCustomInfo.parse(JSONReader.getJSONObject(order, "custom_info"));
        print = PrintData.parse(jResult, "print");
        payment = JSONReader.getString(jResult, "payment");
        clear_cart = JSONReader.getBoolean(jResult, "clear_cart", false);
        pg = JSONReader.getBoolean(jResult, "pg");
        // QRModel.parse always returns a new instance, so qr is never null, even when the qr
        // object is absent.
        qr = QRModel.parse(JSONReader.getJSONObject(jResult, "qr"));

        // products is always a fresh list, which is empty when packages is missing or empty.
        // Packages that are not objects, or that have no product, are skipped; three packages
        // where one lacks a product give two entries.
        products = new ArrayList<>();
        JSONArray jPackages = JSONReader.getJSONArray(jResult, "packages");
        if (jPackages != null && jPackages.length() > 0) {
            for (int i = 0, j = jPackages.length(); i < j; i++) {
                JSONObject jPackage = JSONReader.getJSONObject(jPackages, i);
                if (jPackage == null)
                    continue;

                ServerProductModel product = ServerProductModel.parse(jPackage, "product");
                if (product == null)
                    continue;

                products.add(product);
            }
        }
    }

    public static final class QRModel {
        public String qr_string;
        public String qr_line_1;
        public String qr_line_2;
        public String qr_line_3;

        private QRModel() {

        }

        /**
         * It never returns null; each line field holds whatever JSONReader.getString yields for
         * its key.
         */
        public static QRModel parse(JSONObject jObject) {
            QRModel qr = new QRModel();
            qr.qr_string = JSONReader.getString(jObject, "qr_string");
            qr.qr_line_1 = JSONReader.getString(jObject, "qr_line_1");
            qr.qr_line_2 = JSONReader.getString(jObject, "qr_line_2");
            qr.qr_line_3 = JSONReader.getString(jObject, "qr_line_3");
            return qr;
        }
    }
}
