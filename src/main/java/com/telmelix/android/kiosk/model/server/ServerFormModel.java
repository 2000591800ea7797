/*
 * Parses a form from server JSON as a tree of form, version, archive and page versions, then
 * flattens the parts needed for storage into one DBFormModel. parse reads the form's id and
 * catalog_id first and passes them down, so assets and page versions are tagged with the form's
 * catalog and id without reading them from their own JSON. The archive holds the displayed texts
 * and flags, and getDBModel copies them out when both a version and an archive are present. parses
 * builds a list from a JSON array, skipping null elements and returning an empty list when the
 * array is absent.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBFormModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerFormModel {

    public int id;
    public int catalog_id;
    public int rank;
    public String config;
    public int action_product_id;
    public int action_category_id;
    /**
     * Never null after parse, because ServerFormAssetModel.parses always returns a list.
     */
    public ArrayList<ServerFormAssetModel> form_assets;
    public ServerFormVersionModel form_version;
    public boolean is_available_for_kiosk;

    /**
     * Copies the form's own fields first. It then copies the version id if a version was parsed,
     * and the archive's id, texts and flags if that version also had an archive. Each missing
     * level leaves the remaining DB fields at their defaults. Assets and page versions are not
     * part of this row.
     */
    public DBFormModel getDBModel() {
        DBFormModel dbFormModel = new DBFormModel();
        dbFormModel.id = id;
        dbFormModel.catalog_id = catalog_id;

        dbFormModel.rank = rank;
        dbFormModel.action_product_id = action_product_id;
        dbFormModel.action_category_id = action_category_id;
        dbFormModel.config = config;
        dbFormModel.is_available_for_kiosk = is_available_for_kiosk;

        if (form_version != null) {
            dbFormModel.version_id = form_version.id;
            if (form_version.form_archive != null) {
                dbFormModel.form_archive_id = form_version.form_archive.id;
                dbFormModel.title = form_version.form_archive.title;
                dbFormModel.description = form_version.form_archive.description;
                dbFormModel.button_submit = form_version.form_archive.button_submit;
                dbFormModel.button_restart = form_version.form_archive.button_restart;
                dbFormModel.thankyou_title = form_version.form_archive.thankyou_title;
                dbFormModel.thankyou_message = form_version.form_archive.thankyou_message;
                dbFormModel.is_title_visible = form_version.form_archive.is_title_visible;
                dbFormModel.footer_title = form_version.form_archive.footer_title;
                dbFormModel.footer_description = form_version.form_archive.footer_description;
            }
        }

        return dbFormModel;
    }

    public static ArrayList<ServerFormModel> parses(JSONObject jsonObject, String key) {
        return parses(JSONReader.getJSONArray(jsonObject, key));
    }

    public static ArrayList<ServerFormModel> parses(JSONArray jsonArray) {
        ArrayList<ServerFormModel> items = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JSONReader.getJSONObject(jsonArray, i);
                if (jsonObject != null) {
                    ServerFormModel item = parse(jsonObject);
                    if (item != null) {
                        items.add(item);
                    }
                }
            }
        }

        return items;
    }

    public static ServerFormModel parse(JSONObject jsonObject, String key) {
        return parse(JSONReader.getJSONObject(jsonObject, key));
    }

    public static ServerFormModel parse(JSONObject jsonObject) {
        ServerFormModel item = null;

        if (jsonObject != null) {
            item = new ServerFormModel();
            item.id = JSONReader.getInt(jsonObject, "id");
            item.catalog_id = JSONReader.getInt(jsonObject, "catalog_id");
            item.rank = JSONReader.getInt(jsonObject, "rank");
            item.action_product_id = JSONReader.getInt(jsonObject, "action_product_id");
            item.action_category_id = JSONReader.getInt(jsonObject, "action_category_id");
            item.config = JSONReader.getString(jsonObject, "config");
            // Reads item.catalog_id, so this must stay after the catalog_id line above. If moved
            // earlier, it would pass 0, the int default of the new object.
            item.form_assets = ServerFormAssetModel.parses(jsonObject, "form_assets", item.catalog_id);

            // Passes both the form's catalog_id and its id. ServerFormVersionModel forwards them
            // to ServerFormPageVersionModel.parses as the parents of every page version.
            item.form_version = ServerFormVersionModel.parse(jsonObject, "form_version", item.catalog_id, item.id);
            item.is_available_for_kiosk = JSONReader.getBoolean(jsonObject, "is_available_for_kiosk");
        }

        return item;
    }

    /**
     * Public nested model for one form version: its id, the archive with the displayed texts, and
     * the page versions. parse returns null for a null object, and the keyed overload looks up the
     * nested object first.
     */
    public static class ServerFormVersionModel {

        public int id;
        public ServerFormArchiveModel form_archive;
        public ArrayList<ServerFormPageVersionModel> form_page_versions;

        public static ServerFormVersionModel parse(JSONObject jsonObject, String key, int catalogIdParent, int formIdParent) {
            return parse(JSONReader.getJSONObject(jsonObject, key), catalogIdParent, formIdParent);
        }

        public static ServerFormVersionModel parse(JSONObject jsonObject, int catalogIdParent, int formIdParent) {
            ServerFormVersionModel item = null;

            if (jsonObject != null) {
                item = new ServerFormVersionModel();
                item.id = JSONReader.getInt(jsonObject, "id");
                item.form_archive = ServerFormArchiveModel.parse(jsonObject, "form_archive");
                // The archive is not given the parent ids; only the page versions receive
                // catalogIdParent and formIdParent.
                item.form_page_versions = ServerFormPageVersionModel.parses(jsonObject, "form_page_versions", catalogIdParent, formIdParent);
            }

            return item;
        }
    }

    /**
     * Private to ServerFormModel and reached only through form_version.form_archive. Holds the
     * title, description, button labels, thank-you texts, footer texts and the title visibility
     * flag that getDBModel copies into the database row.
     */
    private static class ServerFormArchiveModel {
        public int id;
        public String title;
        public String description;
        public String button_submit;
        public String button_restart;
        public int form_id;
        public String thankyou_title;
        public String thankyou_message;
        public boolean is_title_visible;
        public String footer_title;
        public String footer_description;

        public static ServerFormArchiveModel parse(JSONObject jsonObject, String key) {
            return parse(JSONReader.getJSONObject(jsonObject, key));
        }

        /**
         * Returns null for a null object. getDBModel checks for that null before copying archive
         * fields.
         */
        public static ServerFormArchiveModel parse(JSONObject jsonObject) {
            ServerFormArchiveModel item = null;

            if (jsonObject != null) {
                item = new ServerFormArchiveModel();
                item.id = JSONReader.getInt(jsonObject, "id");
                item.title = JSONReader.getString(jsonObject, "title");
                item.description = JSONReader.getString(jsonObject, "description");
                item.button_submit = JSONReader.getString(jsonObject, "button_submit");
                item.button_restart = JSONReader.getString(jsonObject, "button_restart");
                item.form_id = JSONReader.getInt(jsonObject, "form_id");
                item.thankyou_title = JSONReader.getString(jsonObject, "thankyou_title");
                item.thankyou_message = JSONReader.getString(jsonObject, "thankyou_message");
                item.is_title_visible = JSONReader.getBoolean(jsonObject, "is_title_visible");

                item.footer_title = JSONReader.getString(jsonObject, "footer_title");
                item.footer_description = JSONReader.getString(jsonObject, "footer_description");
            }

            return item;
        }
    }

}
