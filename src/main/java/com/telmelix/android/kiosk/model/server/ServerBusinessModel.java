/*
 * Builds a business profile from JSON. The catalog_id comes from the caller rather than from the
 * object, and it is passed on to the nested logo parse. Several fields are stored under names that
 * differ from their JSON keys: "description" goes to item_description, "legal_status_id" to
 * legal_status, "industry_type_id" to industry_type, and "business_logo" to logo.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class ServerBusinessModel {
    public int id;
    public int catalog_id;
    public String title;
    public String item_description;
    public String email;
    public String phone;
    public String hash_id;
    public String incorporated_date;
    public String employees;
    public int legal_status;
    public int industry_type;
    public String social_facebook;
    public String social_twitter;
    public String social_google_plus;
    public String social_linkedin;
    public ServerImageModel logo;

    public static ServerBusinessModel parse(JSONObject communicator, String key, int catalog_id) {
        return parse(JSONReader.getJSONObject(communicator, key), catalog_id);
    }

    /**
     * Returns null for a null object, which also covers the keyed overload when its lookup finds
     * nothing.
     */
    public static ServerBusinessModel parse(JSONObject obj, int catalog_id) {
        ServerBusinessModel ret = null;

        if (obj != null) {
            ret = new ServerBusinessModel();

            ret.id = JSONReader.getInt(obj, "id");
            // Has to be set before the logo is parsed, because the logo call reads ret.catalog_id
            // rather than the parameter.
            ret.catalog_id = catalog_id;
            ret.title = JSONReader.getString(obj, "title");
            ret.item_description = JSONReader.getString(obj, "description");
            ret.email = JSONReader.getString(obj, "email");
            ret.phone = JSONReader.getString(obj, "phone");
            ret.hash_id = JSONReader.getString(obj, "hash_id");
            ret.incorporated_date = JSONReader.getString(obj, "incorporated_date");
            ret.employees = JSONReader.getString(obj, "employees");
            ret.legal_status = JSONReader.getInt(obj, "legal_status_id");
            ret.industry_type = JSONReader.getInt(obj, "industry_type_id");

            ret.social_facebook = JSONReader.getString(obj, "social_facebook");
            ret.social_twitter = JSONReader.getString(obj, "social_twitter");
            ret.social_google_plus = JSONReader.getString(obj, "social_google_plus");
            ret.social_linkedin = JSONReader.getString(obj, "social_linkedin");

            // Parses the image under "business_logo" and passes along the catalog id and the
            // literal "business_id".
            ret.logo = ServerImageModel.parse(obj, "business_logo", ret.catalog_id, "business_id");
        }

        return ret;
    }
}
