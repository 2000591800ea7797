/*
 * Turns a catalog response into lists of server models. parse reads a full catalog: resource types
 * from the top level, question and connector types only when catalog_id is positive, and the rest
 * from the nested catalog object, including public id lists and the available item lists.
 * parseWithPatch reads the same item lists from plain top-level keys and leaves the catalog, id
 * lists, currency and language at their defaults. Both methods use getMapNormalization to turn the
 * map_normalizations object into integer-keyed doubles.
 */
package com.telmelix.android.kiosk.model.api;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.server.ServerCatalogFileModel;
import com.telmelix.android.kiosk.model.server.ServerCatalogModel;
import com.telmelix.android.kiosk.model.server.ServerCategoryModel;
import com.telmelix.android.kiosk.model.server.ServerCurrencyModel;
import com.telmelix.android.kiosk.model.server.ServerFormModel;
import com.telmelix.android.kiosk.model.server.ServerLanguageModel;
import com.telmelix.android.kiosk.model.server.ServerMapConnectorModel;
import com.telmelix.android.kiosk.model.server.ServerMapFacilityModel;
import com.telmelix.android.kiosk.model.server.ServerMapModel;
import com.telmelix.android.kiosk.model.server.ServerMapTrackModel;
import com.telmelix.android.kiosk.model.server.ServerProductModel;
import com.telmelix.android.kiosk.model.server.ServerReferenceGroupModel;
import com.telmelix.android.kiosk.model.server.ServerResourceTypeModel;
import com.telmelix.android.kiosk.model.server.ServerScriptModel;
import com.telmelix.android.kiosk.model.server.ServerTypeModel;
import com.telmelix.android.kiosk.model.server.ServerVideoModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class APICatalogModel {

    /**
     * Read from the top level of the response. When it is zero or negative, form_question_types
     * and map_connector_types stay as the empty lists the constructor made.
     */
    public int catalog_id;
    public ArrayList<ServerTypeModel> form_question_types;
    public ArrayList<ServerTypeModel> map_connector_types;
    public ArrayList<ServerResourceTypeModel> resource_types;
    public ServerCatalogModel catalog;
    /**
     * These id lists come only from the catalog object in parse. They stay empty when that object
     * is absent, and parseWithPatch never fills them.
     */
    public ArrayList<Integer> public_products;
    public ArrayList<Integer> public_categories;
    public ArrayList<Integer> public_catalog_addresses;
    public ArrayList<Integer> public_catalog_files;
    public ArrayList<Integer> public_videos;
    public ArrayList<Integer> public_forms;
    public ArrayList<Integer> public_scripts;
    public ArrayList<Integer> public_maps;
    public ArrayList<Integer> public_map_facilities;
    public ArrayList<Integer> public_map_connectors;
    public ArrayList<Integer> public_map_tracks;
    public ArrayList<Integer> public_reference_groups;
    /**
     * Read from the top level of the response, not from the catalog object, yet it is only set
     * when a catalog object is present.
     */
    public int currency_id;
    public ServerCurrencyModel currency;
    /**
     * Keyed by integer id. The constructor does not create it, so it stays null when the
     * map_normalizations object is absent.
     */
    public HashMap<Integer, Double> map_normalizations;
    /**
     * In parse these lists come from the available_* keys under the catalog object; in
     * parseWithPatch they come from plain top-level keys such as products.
     */
    public ArrayList<ServerProductModel> products;
    public ArrayList<ServerCategoryModel> categories;
    public ArrayList<ServerCatalogFileModel> catalog_files;
    public ArrayList<ServerVideoModel> videos;
    public ArrayList<ServerFormModel> forms;
    public ArrayList<ServerScriptModel> scripts;
    public ArrayList<ServerMapModel> maps;
    public ArrayList<ServerMapFacilityModel> map_facilities;
    public ArrayList<ServerMapConnectorModel> map_connectors;
    public ArrayList<ServerMapTrackModel> map_tracks;
    public ArrayList<ServerReferenceGroupModel> reference_groups;
    public ServerLanguageModel language;

    /**
     * Every list starts empty, so any part that parse or parseWithPatch skips reads as an empty
     * list rather than null. catalog_id, currency_id, currency, map_normalizations and language
     * are left at zero or null.
     */
    private APICatalogModel() {
        catalog = null;
        form_question_types = new ArrayList<ServerTypeModel>();
        map_connector_types = new ArrayList<ServerTypeModel>();
        resource_types = new ArrayList<ServerResourceTypeModel>();
        public_products = new ArrayList<Integer>();
        public_categories = new ArrayList<Integer>();
        public_catalog_addresses = new ArrayList<Integer>();
        public_catalog_files = new ArrayList<Integer>();
        public_videos = new ArrayList<Integer>();
        public_forms = new ArrayList<Integer>();
        public_scripts = new ArrayList<Integer>();
        public_maps = new ArrayList<Integer>();
        public_map_facilities = new ArrayList<Integer>();
        public_map_connectors = new ArrayList<Integer>();
        public_map_tracks = new ArrayList<Integer>();
        public_reference_groups = new ArrayList<Integer>();
        products = new ArrayList<ServerProductModel>();
        categories = new ArrayList<ServerCategoryModel>();
        catalog_files = new ArrayList<ServerCatalogFileModel>();
        videos = new ArrayList<ServerVideoModel>();
        forms = new ArrayList<ServerFormModel>();
        scripts = new ArrayList<ServerScriptModel>();
        maps = new ArrayList<ServerMapModel>();
        map_facilities = new ArrayList<ServerMapFacilityModel>();
        map_connectors = new ArrayList<ServerMapConnectorModel>();
        map_tracks = new ArrayList<ServerMapTrackModel>();
        reference_groups = new ArrayList<ServerReferenceGroupModel>();
    }

    public static APICatalogModel parse(String response) {
        APICatalogModel model = new APICatalogModel();

        // catalog_id is read first because it decides whether the two type lists are read at all,
        // and it is passed to several of the parsers below.
        JSONObject jObject = JSONReader.getJSONObject(response);
        model.catalog_id = JSONReader.getInt(jObject, "catalog_id");

        // Resource types are read whatever catalog_id is.
        model.resource_types = ServerResourceTypeModel.parses(jObject, "resource_types");
        if (model.catalog_id > 0) {
            model.form_question_types = ServerTypeModel.parses(jObject, "form_question_types", model.catalog_id);
            model.map_connector_types = ServerTypeModel.parses(jObject, "map_connector_types", model.catalog_id);
        }

        // Everything inside this block depends on the nested catalog object; without it, catalog
        // stays null and the lists keep their empty defaults.
        JSONObject jItem = JSONReader.getJSONObject(jObject, "catalog");
        if (jItem != null) {
            model.catalog = ServerCatalogModel.parse(jItem);

            model.public_products = JSONReader.getIntArray(jItem, "public_products");
            model.public_categories = JSONReader.getIntArray(jItem, "public_categories");
            model.public_catalog_addresses = JSONReader.getIntArray(jItem, "public_catalog_addresses");
            model.public_catalog_files = JSONReader.getIntArray(jItem, "public_catalog_files");
            model.public_videos = JSONReader.getIntArray(jItem, "public_videos");
            model.public_forms = JSONReader.getIntArray(jItem, "public_forms");
            model.public_scripts = JSONReader.getIntArray(jItem, "public_scripts");
            model.public_maps = JSONReader.getIntArray(jItem, "public_maps");
            model.public_map_facilities = JSONReader.getIntArray(jItem, "public_map_facilities");
            model.public_map_connectors = JSONReader.getIntArray(jItem, "public_map_connectors");
            model.public_map_tracks = JSONReader.getIntArray(jItem, "public_map_tracks");
            model.public_reference_groups = JSONReader.getIntArray(jItem, "public_reference_groups");

            model.products = ServerProductModel.parses(jItem, "available_products");
            model.categories = ServerCategoryModel.parses(jItem, "available_categories");
            // Unlike the other available lists, catalog files also receive catalog_id and the item
            // key catalog_file.
            model.catalog_files = ServerCatalogFileModel.parses(jItem, "available_catalog_files", model.catalog_id, "catalog_file");
            model.videos = ServerVideoModel.parses(jItem, "available_videos");
            model.forms = ServerFormModel.parses(jItem, "available_forms");
            model.scripts = ServerScriptModel.parses(jItem, "available_scripts");
            model.maps = ServerMapModel.parses(jItem, "available_maps");
            model.map_facilities = ServerMapFacilityModel.parses(jItem, "available_map_facilities");
            model.map_connectors = ServerMapConnectorModel.parses(jItem, "available_map_connectors");
            model.map_tracks = ServerMapTrackModel.parses(jItem, "available_map_tracks");
            model.reference_groups = ServerReferenceGroupModel.parses(jItem, "available_reference_groups");

            model.currency_id = JSONReader.getInt(jObject, "currency_id");
            model.currency = ServerCurrencyModel.parse(jItem, "currency", model.catalog_id);
            model.map_normalizations = getMapNormalization(jItem, "map_normalizations");
            model.language = ServerLanguageModel.parse(jItem, "language");
        }

        return model;
    }

    /**
     * Reads an object whose keys are ids written as strings and whose values are doubles, with 1.0
     * passed to getDouble as its default. For example, {"3": 0.5, "x": 2} gives {3=0.5}. It
     * returns null when the object is missing.
     */
    private static HashMap<Integer, Double> getMapNormalization(JSONObject jObject, String name) {
        JSONObject jMapNormalizations = JSONReader.getJSONObject(jObject, name);
        if (jMapNormalizations == null)
            return null;

        Iterator<String> jIt = jMapNormalizations.keys();
        if (jIt == null)
            return null;

        HashMap<Integer, Double> map = new HashMap<Integer, Double>();

        while (jIt.hasNext()) {
            String key = jIt.next();
            try {
                // A key that is not a decimal integer makes Integer.parseInt throw, and the empty
                // catch drops that entry. Keys such as "7" and "07" both become 7, and the one
                // read later in iteration wins.
                map.put(Integer.parseInt(key), JSONReader.getDouble(jMapNormalizations, key, 1.0));
            } catch (Exception ex) {
            }
        }

        return map;
    }

    /**
     * Builds a model from a patch response. catalog, catalog_id, the public id lists, the type
     * lists, catalog_files, currency and language keep their constructor defaults.
     */
    public static APICatalogModel parseWithPatch(String response) {
        APICatalogModel model = new APICatalogModel();

        JSONObject jObject = JSONReader.getJSONObject(response);

        model.products = ServerProductModel.parses(jObject, "products");
        model.categories = ServerCategoryModel.parses(jObject, "categories");
        model.videos = ServerVideoModel.parses(jObject, "videos");
        model.forms = ServerFormModel.parses(jObject, "forms");
        model.scripts = ServerScriptModel.parses(jObject, "scripts");
        model.maps = ServerMapModel.parses(jObject, "maps");
        model.map_facilities = ServerMapFacilityModel.parses(jObject, "map_facilities");
        model.map_connectors = ServerMapConnectorModel.parses(jObject, "map_connectors");
        model.map_tracks = ServerMapTrackModel.parses(jObject, "map_tracks");
        model.reference_groups = ServerReferenceGroupModel.parses(jObject, "reference_groups");
        model.map_normalizations = getMapNormalization(jObject, "map_normalizations");


        return model;
    }
}
