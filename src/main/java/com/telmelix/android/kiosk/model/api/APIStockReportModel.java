/*
 * Wraps an API response that carries a stock value and a report text, both read as strings from
 * the inherited result object.
 */
package com.telmelix.android.kiosk.model.api;

import com.telmelix.android.kiosk.api.json.JSONReader;

public class APIStockReportModel extends APIBaseModel {
    public String stock;
    public String report;

    private APIStockReportModel(String response) {
        super(response, true);
    }

    /**
     * The constructor is private, so this factory is the only way to get an instance.
     */
    public static APIStockReportModel parse(String response) {
        return new APIStockReportModel(response);
    }

    @Override
    protected void parse() {
        stock = JSONReader.getString(jResult, "stock");
        report = JSONReader.getString(jResult, "report");
    }
}
