/*
 * Turns one product object from the server's JSON, or an array of them, into a ServerProductModel,
 * then flattens that model into a DBProductModel for storage. parse reads the scalar fields first.
 * It then hands each nested array or object to that item's own model class, passing along the
 * catalog id it has already read, and for packages the language id too. The array overloads skip
 * entries that give no object or no model, and they return an empty list rather than null.
 * getDBModel copies only the scalars and the logo; each child list is left for its own model class
 * to convert.
 */
package com.telmelix.android.kiosk.model.server;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.db.DBProductModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerProductModel {
    public int catalog_id,catalog_language_id,id,catalog_vendor_id,base_product_id;
    public String title,item_description;
    public int rank,map_point_id,map_facility_id, flipbook_catalog_file_id;
    public String headings,datasets, search_keywords,hash_id,theme,video_link,mode;
    /**
     * These three are private, so only parse writes them and only getDBModel reads them.
     * featured_rank is kept as text even though rank is an int.
     */
    private String updated_at, created_at, featured_rank;
    public String config, product_background, product_favicon, product_floating_button_logo;
    public boolean is_searchable;
    public ServerImageModel logo;
    public ArrayList<ServerImageModel> banners,product_images;
    public ArrayList<ServerSpecificationModel> specifications;
    public ArrayList<ServerResourceModel> resources;
    public ArrayList<ServerPackageModel> packages;
    public ArrayList<ServerProductCatalogFileModel> product_catalog_files;
    public ArrayList<ServerCategoryProductPivotModel> category_product_pivots;
    public ArrayList<ServerVideoPivotModel> product_video_pivots;
    public ArrayList<ServerFormPivotModel> form_product_pivots;
    public ArrayList<ServerScriptPivotModel> product_script_pivots;
    public ArrayList<ServerReferencePageModel> reference_products, reference_categories;

    /**
     * Every list starts empty and is_searchable starts true, so a model built directly, not
     * through parse, has no null lists. parse replaces each list with whatever its child parser
     * returns.
     */
    public ServerProductModel(){
        is_searchable = true;
        banners = new ArrayList<>();
        product_images = new ArrayList<>();
        specifications = new ArrayList<>();
        resources = new ArrayList<>();
        packages = new ArrayList<>();
        product_catalog_files = new ArrayList<>();
        category_product_pivots = new ArrayList<>();
        product_video_pivots = new ArrayList<>();
        form_product_pivots = new ArrayList<>();
        product_script_pivots = new ArrayList<>();
        reference_products = new ArrayList<>();
        reference_categories = new ArrayList<>();
    }

    /**
     * Copies the scalar fields one to one, except base_product_id, which is stored as base_id.
     * None of the nested lists are carried over.
     */
    public DBProductModel getDBModel(){
        DBProductModel dbModel = new DBProductModel();
        dbModel.id = id;
        dbModel.catalog_id = catalog_id;
        dbModel.base_id = base_product_id;
        dbModel.catalog_language_id = catalog_language_id;
        dbModel.title = title;
        dbModel.item_description = item_description;
        dbModel.hash_id = hash_id;
        dbModel.rank = rank;
        dbModel.theme = theme;
        dbModel.video_link = video_link;
        dbModel.headings = headings;
        dbModel.updated_at = updated_at;
        dbModel.created_at = created_at;
        dbModel.featured_rank = featured_rank;
        dbModel.datasets = datasets;
        dbModel.search_keywords = search_keywords;
        dbModel.map_point_id = map_point_id;
        dbModel.map_facility_id = map_facility_id;
        dbModel.mode = mode;
        dbModel.flipbook_catalog_file_id = flipbook_catalog_file_id;
        dbModel.catalog_vendor_id = catalog_vendor_id;
        dbModel.config = config;
        dbModel.is_searchable = is_searchable;
        dbModel.product_background = product_background;
        dbModel.product_favicon = product_favicon;
        dbModel.product_floating_button_logo = product_floating_button_logo;
        // A product with no logo leaves all the logo fields at the DB model's own defaults.
        if(logo != null){
            dbModel.logo_uri = logo.uri;
            dbModel.logo_ext = logo.ext;
            // Colors are checked on their own, so a logo with no colors still stores its uri, ext
            // and metadata.
            if(logo.colors != null) {
                dbModel.color_logo_left = logo.colors.left;
                dbModel.color_logo_right = logo.colors.right;
                dbModel.color_logo_top = logo.colors.top;
                dbModel.color_logo_bottom = logo.colors.bottom;
            }
            dbModel.logo_metadata = logo.metadata;
        }
        return dbModel;
    }

    /**
     * Looks up key in parent and parses what it finds. If that lookup yields null, the result is
     * null.
     */
    public static ServerProductModel parse(JSONObject parent, String key){
        return parse(JSONReader.getJSONObject(parent,key));
    }

    /**
     * Returns null for a null object. Otherwise it reads every field, so a missing key leaves
     * whatever JSONReader gives back for it.
     */
    public static ServerProductModel parse(JSONObject object){
        if(object != null){
            ServerProductModel model = new ServerProductModel();
            model.id = JSONReader.getInt(object,"id");
            // catalog_id and catalog_language_id must be read before the child parsers below,
            // which take them as arguments. If these lines moved after those calls, every child
            // would get 0, the field's value in a new model.
            model.catalog_id = JSONReader.getInt(object,"catalog_id");
            model.base_product_id = JSONReader.getInt(object,"base_product_id");
            model.catalog_language_id = JSONReader.getInt(object,"catalog_language_id");
            model.title = JSONReader.getString(object,"title");
            // The JSON key is description, but the value is stored in item_description.
            model.item_description = JSONReader.getString(object,"description");
            model.hash_id = JSONReader.getString(object,"hash_id");
            model.rank = JSONReader.getInt(object,"rank");
            model.theme = JSONReader.getString(object,"theme");
            model.video_link = JSONReader.getString(object,"video_link");

            model.headings = JSONReader.getString(object,"headings");
            model.updated_at = JSONReader.getString(object,"updated_at");
            model.created_at = JSONReader.getString(object,"created_at");
            model.featured_rank = JSONReader.getString(object,"featured_rank");
            model.datasets = JSONReader.getString(object,"datasets");
            model.search_keywords = JSONReader.getString(object,"search_keywords");
            model.map_point_id = JSONReader.getInt(object,"map_point_id");
            model.map_facility_id = JSONReader.getInt(object,"map_facility_id");
            model.mode = JSONReader.getString(object,"mode");
            model.flipbook_catalog_file_id = JSONReader.getInt(object,"flipbook_catalog_file_id");
            model.catalog_vendor_id = JSONReader.getInt(object,"catalog_vendor_id");
            model.config = JSONReader.getString(object,"config");
            // Passes true as the third argument, the same default the constructor sets.
            model.is_searchable = JSONReader.getBoolean(object,"is_searchable", true);
            model.product_background = JSONReader.getString(object,"product_background");
            model.product_favicon = JSONReader.getString(object,"product_favicon");
            model.product_floating_button_logo = JSONReader.getString(object,"product_floating_button_logo");
            // The string product_id goes to the image parser here, to both image-list parsers
            // next, and to the video pivot parser below.
            model.logo = ServerImageModel.parse(object,"product_logo",model.catalog_id,"product_id");
            model.banners = ServerImageModel.parses(object,"product_banners",model.catalog_id,"product_id");
            model.product_images = ServerImageModel.parses(object,"product_images",model.catalog_id,"product_id");
            model.specifications = ServerSpecificationModel.parses(object,"specifications",model.catalog_id);
            // Packages are the only children that also get the language id read above.
            model.packages = ServerPackageModel.parses(object,"packages",model.catalog_id,model.catalog_language_id);
            model.product_catalog_files = ServerProductCatalogFileModel.parses(object,"product_catalog_files",model.catalog_id);
            model.resources = ServerResourceModel.parses(object,"resources",model.catalog_id);
            model.category_product_pivots = ServerCategoryProductPivotModel.parses(object,"category_product_pivots",model.catalog_id);
            model.product_video_pivots = ServerVideoPivotModel.parses(object,"product_video_pivots",model.catalog_id,"product_id");
            model.form_product_pivots = ServerFormPivotModel.parses(object,"form_product_pivots",model.catalog_id);
            model.product_script_pivots = ServerScriptPivotModel.parses(object,"product_script_pivots",model.catalog_id);
            // Both reference lists use ServerReferencePageModel. Only the key read into
            // reference_id differs: product_reference_id here and category_reference_id for
            // categories.
            model.reference_products = ServerReferencePageModel.parses(object,"reference_products",model.catalog_id, "product_reference_id");
            model.reference_categories = ServerReferencePageModel.parses(object,"reference_categories",model.catalog_id, "category_reference_id");
            return model;
        }
        return null;
    }

    public static ArrayList<ServerProductModel> parses(JSONObject parent, String key){
        return parses(JSONReader.getJSONArray(parent,key));
    }

    /**
     * A null array gives an empty list. Entries keep their array order, and any entry for which
     * getJSONObject yields null is skipped, so an array of three with one such entry gives two
     * models.
     */
    public static ArrayList<ServerProductModel> parses(JSONArray array){
        ArrayList<ServerProductModel> models = new ArrayList<>();
        if(array != null){
            for (int n = 0; n < array.length(); n++){
                JSONObject object = JSONReader.getJSONObject(array,n);
                if(object != null){
                    ServerProductModel model = ServerProductModel.parse(object);
                    if(model != null){
                        models.add(model);
                    }
                }
            }
        }
        return models;
    }
}
