/*
 * Holds one category of a catalog as sent by the server and converts it into a DBCategoryModel.
 * parse reads the scalar fields through JSONReader, then delegates the logo, banners, video pivots
 * and category catalog files to their parsers, passing each the category's catalog_id. parses
 * builds a list from an array, skipping nulls. getDBModel copies the scalar fields, mapping
 * base_category_id to base_id and sending title and description through setters, and flattens the
 * logo into columns. The banner, video and file lists are not part of the returned row.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerCategoryModel {
    public int id;
    public int catalog_id;
    public int base_category_id;
    public int catalog_language_id;
    public int parent_category_id;
    public String title;
    public String item_description;
    public String hash_id;
    public int rank;
    public String theme;
    public String headings;
    public String video_link;
    public String updated_at;
    public String config;
    /**
     * Defaults to true here, and parse also passes true as the default for this key.
     */
    public boolean is_searchable = true;

    public String category_background;
    public String category_favicon;
    public String category_floating_button_logo;

    public ServerImageModel logo;

    public ArrayList<ServerImageModel> banners;
    public ArrayList<ServerVideoPivotModel> category_video_pivots;
    public ArrayList<ServerCategoryCatalogFileModel> category_catalog_files;

    /**
     * Starts every list empty so a category built without parse can be iterated. parse replaces
     * all three with the results of the child parsers.
     */
    public ServerCategoryModel(){
        banners = new ArrayList<>();
        category_video_pivots = new ArrayList<>();
        category_catalog_files = new ArrayList<>();
    }

    /**
     * Returns a new row per call. The logo columns stay at their defaults when logo is null, and
     * the colour columns stay at their defaults when logo has no colors.
     */
    public DBCategoryModel getDBModel(){
        DBCategoryModel localCategoryModel = new DBCategoryModel();
        localCategoryModel.id = id;
        localCategoryModel.catalog_id = catalog_id;
        // The database model names this column base_id.
        localCategoryModel.base_id = base_category_id;
        localCategoryModel.catalog_language_id = catalog_language_id;
        localCategoryModel.parent_category_id = parent_category_id;
        // Title and description go through setters instead of direct field writes, so whatever
        // those setters do also applies here.
        localCategoryModel.setTitle(title);
        localCategoryModel.setDescription(item_description);
        localCategoryModel.hash_id = hash_id;
        localCategoryModel.rank = rank;
        localCategoryModel.theme = theme;
        localCategoryModel.headings = headings;
        localCategoryModel.video_link = video_link;
        localCategoryModel.updated_at = updated_at;
        localCategoryModel.config = config;
        localCategoryModel.is_searchable = is_searchable;

        localCategoryModel.category_background = category_background;
        localCategoryModel.category_favicon = category_favicon;
        localCategoryModel.category_floating_button_logo = category_floating_button_logo;

        if(logo != null){
            localCategoryModel.logo_uri = logo.uri;
            localCategoryModel.logo_ext = logo.ext;
            if(logo.colors != null){
                localCategoryModel.color_logo_left = logo.colors.left;
                localCategoryModel.color_logo_right = logo.colors.right;
                localCategoryModel.color_logo_top = logo.colors.top;
                localCategoryModel.color_logo_bottom = logo.colors.bottom;
            }
            localCategoryModel.logo_metadata = logo.metadata;
        }

        return localCategoryModel;
    }

    public static ServerCategoryModel parse(JSONObject jsonObject, String key){
        return parse(JSONReader.getJSONObject(jsonObject, key));
    }

    public static ServerCategoryModel parse(JSONObject jsonObject){
        if(jsonObject != null){
            ServerCategoryModel serverCategoryModel = new ServerCategoryModel();
            serverCategoryModel.id = JSONReader.getInt(jsonObject, "id");
            serverCategoryModel.catalog_id = JSONReader.getInt(jsonObject, "catalog_id");
            serverCategoryModel.base_category_id = JSONReader.getInt(jsonObject, "base_category_id");
            serverCategoryModel.catalog_language_id = JSONReader.getInt(jsonObject, "catalog_language_id");
            serverCategoryModel.parent_category_id = JSONReader.getInt(jsonObject, "parent_category_id");
            serverCategoryModel.title = JSONReader.getString(jsonObject, "title");
            // Read from "description", as for the catalog's item_description.
            serverCategoryModel.item_description = JSONReader.getString(jsonObject, "description");
            serverCategoryModel.hash_id = JSONReader.getString(jsonObject, "hash_id");
            serverCategoryModel.rank = JSONReader.getInt(jsonObject, "rank");
            serverCategoryModel.theme = JSONReader.getString(jsonObject, "theme");
            serverCategoryModel.headings = JSONReader.getString(jsonObject, "headings");
            serverCategoryModel.video_link = JSONReader.getString(jsonObject, "video_link");
            serverCategoryModel.updated_at = JSONReader.getString(jsonObject, "updated_at");
            serverCategoryModel.config = JSONReader.getString(jsonObject, "config");
            serverCategoryModel.is_searchable = JSONReader.getBoolean(jsonObject, "is_searchable", true);

            serverCategoryModel.category_background = JSONReader.getString(jsonObject, "category_background");
            serverCategoryModel.category_favicon = JSONReader.getString(jsonObject, "category_favicon");
            serverCategoryModel.category_floating_button_logo = JSONReader.getString(jsonObject, "category_floating_button_logo");

            // Needs catalog_id assigned above. The literal "category_id" is passed where
            // ServerCatalogModel passes "catalog_id".
            serverCategoryModel.logo = ServerImageModel.parse(jsonObject, "category_logo",
                    serverCategoryModel.catalog_id, "category_id");

            serverCategoryModel.banners = ServerImageModel.parses(jsonObject, "category_banners",
                    serverCategoryModel.catalog_id, "category_id");

            serverCategoryModel.category_video_pivots = ServerVideoPivotModel.parses(jsonObject,
                    "category_video_pivots", serverCategoryModel.catalog_id, "category_id");

            // The category's catalog_id is stamped onto every file link, since
            // ServerCategoryCatalogFileModel does not read it from the JSON.
            serverCategoryModel.category_catalog_files = ServerCategoryCatalogFileModel.parses(jsonObject,
                    "category_catalog_files", serverCategoryModel.catalog_id);

            return serverCategoryModel;
        }
        return null;
    }

    public static ArrayList<ServerCategoryModel> parses(JSONObject jsonObject, String key){
        return parses(JSONReader.getJSONArray(jsonObject, key));
    }

    /**
     * A null array gives an empty list. Elements whose lookup or parse gives null are dropped, so
     * for example 4 entries with one null yield 3 categories.
     */
    public static ArrayList<ServerCategoryModel> parses(JSONArray jsonArray){
        ArrayList<ServerCategoryModel> localCategories = new ArrayList<>();
        if(jsonArray != null){
            for(int i = 0 ; i < jsonArray.length() ; i++){
                JSONObject jsonObject = JSONReader.getJSONObject(jsonArray, i);
                if(jsonObject != null){
                    ServerCategoryModel serverCategoryModel = parse(jsonObject);
                    if(serverCategoryModel != null){
                        localCategories.add(serverCategoryModel);
                    }
                }
            }
        }
        return localCategories;
    }

}
