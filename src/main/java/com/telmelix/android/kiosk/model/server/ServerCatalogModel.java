/*
 * Holds one catalog as delivered by the server and turns it into a local database row. parse reads
 * a JSONObject field by field through JSONReader and hands the nested logo, banner and list
 * sections to the matching server model parsers. It returns null when given no object. parses
 * applies parse to each array element and keeps only non-null results. getDBModel then copies the
 * scalar fields into a new DBCatalogModel and flattens logo and banner into uri, ext, colour and
 * metadata columns. The catalog id is read before the images are parsed because it is passed into
 * their parsers.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerCatalogModel {
    public int id;
    public String updated_at;
    /**
     * Filled from the same "id" key as id, so after parse the two always match. It is the value
     * handed to the logo and banner parsers.
     */
    public int catalog_id;
    /**
     * Read from the nested "business" object, not from the catalog itself. It stays false when
     * that object is absent.
     */
    public boolean is_account_for_demo;
    public String hash_id;
    public int business_id;
    public String uid;
    public String published_at;
    public boolean is_enterprise;
    public String title;
    /**
     * Read from the "description" key.
     */
    public String item_description;
    public int root_category_id;
    public String calling_hours;
    public String phone;
    public String email;
    public String social_facebook;
    public String social_twitter;
    public String social_google_plus;
    public String social_linkedin;
    public String social_youtube;
    public String social_pinterest;
    public String social_instagram;
    public String social_tumblr;
    public String social_digg;
    /**
     * May be null. getDBModel then leaves every logo column at the DBCatalogModel default, and
     * likewise for banner.
     */
    public ServerImageModel logo;
    public ServerImageModel banner;
    /**
     * Read from the "migration_android" key.
     */
    public String migration_app_id;
    public String theme;
    public String headings;
    public String sections_order;
    public String specification_configs;
    public String package_configs;
    public String image_configs;
    public String map_configs;
    public String kiosk_screensaver_text;
    public int map_qr_bg_catalog_file_id;
    public String resource_button;
    public String web;
    public String config;
    public String order_business_note;
    public int font_regular_catalog_file_id;
    public int font_bold_catalog_file_id;
    public int font_italic_catalog_file_id;
    public int font_bold_italic_catalog_file_id;

    /**
     * Nested sections filled by each model's own parses. getDBModel does not copy any of these
     * lists into the row.
     */
    public ArrayList<ServerAssetImage> catalog_asset_images;
    public ArrayList<ServerWebAssetModel> catalog_web_assets;
    public ArrayList<ServerKioskFlashBannerModel> kiosk_flash_banners;
    public ArrayList<ServerKioskFloatingButton> kiosk_floating_buttons;
    public ArrayList<ServerKioskScreensaverModel> kiosk_screensavers;
    public ArrayList<ServerCatalogLanguageModel> catalog_languages;
    public ArrayList<ServerCatalogVendorModel> catalog_vendors;

    /**
     * Builds a fresh DBCatalogModel on every call. Scalar fields are copied one to one, while logo
     * and banner are split into separate columns. The list fields are not part of the returned
     * row.
     */
    public DBCatalogModel getDBModel(){
        DBCatalogModel catalogModel = new DBCatalogModel();
        catalogModel.id = id;
        catalogModel.updated_at = updated_at;
        catalogModel.catalog_id = catalog_id;
        catalogModel.is_account_for_demo = is_account_for_demo;
        catalogModel.hash_id = hash_id;
        catalogModel.uid = uid;
        catalogModel.published_at = published_at;
        catalogModel.is_enterprise = is_enterprise;
        catalogModel.title = title;
        catalogModel.item_description = item_description;
        catalogModel.root_category_id = root_category_id;
        catalogModel.theme = theme;
        catalogModel.calling_hours = calling_hours;
        catalogModel.phone = phone;
        catalogModel.email = email;
        catalogModel.social_facebook = social_facebook;
        catalogModel.social_twitter = social_twitter;
        catalogModel.social_google_plus = social_google_plus;
        catalogModel.social_linkedin = social_linkedin;
        catalogModel.social_youtube = social_youtube;
        catalogModel.social_pinterest = social_pinterest;
        catalogModel.social_instagram = social_instagram;
        catalogModel.social_tumblr = social_tumblr;
        catalogModel.social_digg = social_digg;
        catalogModel.migration_app_id = migration_app_id;
        catalogModel.headings = headings;
        catalogModel.sections_order = sections_order;
        catalogModel.specification_configs = specification_configs;
        catalogModel.package_configs = package_configs;
        catalogModel.image_configs = image_configs;
        catalogModel.map_configs = map_configs;
        catalogModel.kiosk_screensaver_text = kiosk_screensaver_text;
        catalogModel.resource_button = resource_button;
        catalogModel.order_business_note = order_business_note;
        catalogModel.web = web;
        catalogModel.config = config;
        catalogModel.map_qr_bg_catalog_file_id = map_qr_bg_catalog_file_id;
        catalogModel.font_regular_catalog_file_id = font_regular_catalog_file_id;
        catalogModel.font_bold_catalog_file_id = font_bold_catalog_file_id;
        catalogModel.font_italic_catalog_file_id = font_italic_catalog_file_id;
        catalogModel.font_bold_italic_catalog_file_id = font_bold_italic_catalog_file_id;

        // Guarded because logo may be null. Inside, colors is checked separately, so an image
        // without colours still yields its uri, ext and metadata.
        if(logo != null){
            catalogModel.logo_uri = logo.uri;
            catalogModel.logo_ext = logo.ext;
            if(logo.colors != null){
                catalogModel.color_logo_left = logo.colors.left;
                catalogModel.color_logo_right = logo.colors.right;
                catalogModel.color_logo_top = logo.colors.top;
                catalogModel.color_logo_bottom = logo.colors.bottom;
            }
            catalogModel.logo_metadata = logo.metadata;
        }

        // Same flattening as the logo, into the banner_* and color_banner_* columns.
        if(banner != null){
            catalogModel.banner_uri = banner.uri;
            catalogModel.banner_ext = banner.ext;
            if(banner.colors != null){
                catalogModel.color_banner_left = banner.colors.left;
                catalogModel.color_banner_right = banner.colors.right;
                catalogModel.color_banner_top = banner.colors.top;
                catalogModel.color_banner_bottom = banner.colors.bottom;
            }
            catalogModel.banner_metadata = banner.metadata;
        }
        return catalogModel;
    }

    /**
     * Delegates to the one-argument parse with JSONReader's lookup of key. If that lookup yields
     * null, the result is null.
     */
    public static ServerCatalogModel parse(JSONObject jsonObject, String key){
        return parse(JSONReader.getJSONObject(jsonObject, key));
    }

    /**
     * Returns null for a null object; otherwise it returns a fully populated model.
     */
    public static ServerCatalogModel parse(JSONObject jsonObject){
        if(jsonObject != null){
            ServerCatalogModel serverCatalogModel = new ServerCatalogModel();
            serverCatalogModel.id = JSONReader.getInt(jsonObject, "id");
            serverCatalogModel.updated_at = JSONReader.getString(jsonObject, "updated_at");
            // the catalog id is the object's own id
            serverCatalogModel.catalog_id = JSONReader.getInt(jsonObject, "id");
            // Set explicitly so the flag is false whenever there is no business object. When there
            // is one, a missing key also falls back to false through the default argument.
            serverCatalogModel.is_account_for_demo = false;
            JSONObject businessObject = JSONReader.getJSONObject(jsonObject, "business");
            if(businessObject != null){
                serverCatalogModel.is_account_for_demo = JSONReader.getBoolean(businessObject, "is_account_for_demo", false);
            }
            serverCatalogModel.hash_id = JSONReader.getString(jsonObject, "hash_id");
            serverCatalogModel.business_id = JSONReader.getInt(jsonObject, "business_id");
            serverCatalogModel.uid = JSONReader.getString(jsonObject, "uid");
            serverCatalogModel.published_at = JSONReader.getString(jsonObject, "published_at");
            serverCatalogModel.is_enterprise = JSONReader.getBoolean(jsonObject, "is_enterprise");
            serverCatalogModel.title = JSONReader.getString(jsonObject, "title");
            serverCatalogModel.item_description = JSONReader.getString(jsonObject, "description");
            serverCatalogModel.root_category_id = JSONReader.getInt(jsonObject, "root_category_id");
            serverCatalogModel.calling_hours = JSONReader.getString(jsonObject, "calling_hours");
            serverCatalogModel.phone = JSONReader.getString(jsonObject, "phone");
            serverCatalogModel.email = JSONReader.getString(jsonObject, "email");
            serverCatalogModel.social_facebook = JSONReader.getString(jsonObject, "social_facebook");
            serverCatalogModel.social_twitter = JSONReader.getString(jsonObject, "social_twitter");
            serverCatalogModel.social_google_plus = JSONReader.getString(jsonObject, "social_google_plus");
            serverCatalogModel.social_linkedin = JSONReader.getString(jsonObject, "social_linkedin");
            serverCatalogModel.social_youtube = JSONReader.getString(jsonObject, "social_youtube");
            serverCatalogModel.social_pinterest = JSONReader.getString(jsonObject, "social_pinterest");
            serverCatalogModel.social_instagram = JSONReader.getString(jsonObject, "social_instagram");
            serverCatalogModel.social_tumblr = JSONReader.getString(jsonObject, "social_tumblr");
            serverCatalogModel.social_digg = JSONReader.getString(jsonObject, "social_digg");
            serverCatalogModel.migration_app_id = JSONReader.getString(jsonObject, "migration_android");
            serverCatalogModel.headings = JSONReader.getString(jsonObject, "headings");
            serverCatalogModel.kiosk_screensaver_text = JSONReader.getString(jsonObject, "kiosk_screensaver_text");
            serverCatalogModel.sections_order = JSONReader.getString(jsonObject, "sections_order");
            serverCatalogModel.specification_configs = JSONReader.getString(jsonObject, "specification_configs");
            serverCatalogModel.package_configs = JSONReader.getString(jsonObject, "package_configs");
            serverCatalogModel.image_configs = JSONReader.getString(jsonObject, "image_configs");
            serverCatalogModel.map_configs = JSONReader.getString(jsonObject, "map_configs");
            serverCatalogModel.resource_button = JSONReader.getString(jsonObject, "resource_button");
            // Unlike the other string reads, this one passes "" as a default, so the note falls
            // back to an empty string.
            serverCatalogModel.order_business_note = JSONReader.getString(jsonObject, "order_business_note", "");
            serverCatalogModel.web = JSONReader.getString(jsonObject, "web");
            serverCatalogModel.config = JSONReader.getString(jsonObject, "config");
            serverCatalogModel.map_qr_bg_catalog_file_id = JSONReader.getInt(jsonObject, "map_qr_bg_catalog_file_id");
            serverCatalogModel.font_regular_catalog_file_id = JSONReader.getInt(jsonObject, "font_regular_catalog_file_id");
            serverCatalogModel.font_bold_catalog_file_id = JSONReader.getInt(jsonObject, "font_bold_catalog_file_id");
            serverCatalogModel.font_italic_catalog_file_id = JSONReader.getInt(jsonObject, "font_italic_catalog_file_id");
            serverCatalogModel.font_bold_italic_catalog_file_id = JSONReader.getInt(jsonObject, "font_bold_italic_catalog_file_id");
            serverCatalogModel.theme = JSONReader.getString(jsonObject, "theme");

            // Uses catalog_id assigned above, so this must stay after that assignment. It also
            // passes the literal "catalog_id", which ServerCategoryModel replaces with
            // "category_id" for its own images.
            serverCatalogModel.logo = ServerImageModel.parse(jsonObject, "catalog_logo",
                    serverCatalogModel.catalog_id, "catalog_id");

            serverCatalogModel.banner = ServerImageModel.parse(jsonObject, "catalog_banner",
                    serverCatalogModel.catalog_id, "catalog_id");

            // Each list section is parsed by its own model from the key named beside it; none of
            // them receives catalog_id.
            serverCatalogModel.catalog_asset_images = ServerAssetImage.parses(jsonObject,
                    "catalog_asset_images");

            serverCatalogModel.kiosk_flash_banners = ServerKioskFlashBannerModel.parses(jsonObject,
                    "kiosk_flash_banners");

            serverCatalogModel.kiosk_floating_buttons = ServerKioskFloatingButton.parses(jsonObject,
                    "kiosk_floating_buttons");

            serverCatalogModel.catalog_web_assets = ServerWebAssetModel.parses(jsonObject,
                    "catalog_web_assets");

            serverCatalogModel.kiosk_screensavers = ServerKioskScreensaverModel.parses(jsonObject,
                    "kiosk_screensavers");

            serverCatalogModel.catalog_languages = ServerCatalogLanguageModel.parses(jsonObject,
                    "catalog_languages");

            serverCatalogModel.catalog_vendors = ServerCatalogVendorModel.parses(jsonObject,
                    "catalog_vendors");

            return serverCatalogModel;
        }
        return null;
    }

    /**
     * Reads the array under key and parses it.
     */
    public static ArrayList<ServerCatalogModel>  parses(JSONObject jsonObject, String key){
        return parses(JSONReader.getJSONArray(jsonObject, key));
    }

    /**
     * Returns an empty list, never null, for a null array. Elements whose lookup or parse gives
     * null are dropped, so for example 3 entries with one null yield a list of 2 catalogs.
     */
    public static ArrayList<ServerCatalogModel> parses(JSONArray jsonArray){
        ArrayList<ServerCatalogModel> localCataloges = new ArrayList<>();
        if(jsonArray != null){
            for(int i = 0 ; i < jsonArray.length() ; i++){
                JSONObject jsonObject = JSONReader.getJSONObject(jsonArray, i);
                if(jsonObject != null){
                    ServerCatalogModel serverCatalogModel = parse(jsonObject);
                    if(serverCatalogModel != null){
                        localCataloges.add(serverCatalogModel);
                    }
                }
            }
        }
        return localCataloges;
    }



}
