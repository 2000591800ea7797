/*
 * Turns server JSON responses into model objects through each model's static parse and stores the
 * results in settings or the database. Each method parses first and then writes, so changing a
 * model's parse changes what gets stored. Some methods also return the parsed model; createOrder
 * and getOrderUser only parse and store nothing.
 */
package com.telmelix.android.kiosk.api.json;

import android.content.Context;
import android.text.TextUtils;

import com.telmelix.android.kiosk.model.api.APIAppEnvironmentModel;
import com.telmelix.android.kiosk.model.api.APIAppVersionModel;
import com.telmelix.android.kiosk.model.api.APICatalogModel;
import com.telmelix.android.kiosk.model.api.APICloudFileModel;
import com.telmelix.android.kiosk.model.api.APIDemoKioskModel;
import com.telmelix.android.kiosk.model.api.APIDemoListModel;
import com.telmelix.android.kiosk.model.api.APIOrderUserModel;
import com.telmelix.android.kiosk.model.api.APIOrdersModel;
import com.telmelix.android.kiosk.model.api.APIPackagesModel;
import com.telmelix.android.kiosk.model.api.APIRegisterKioskModel;
import com.telmelix.android.kiosk.model.api.APISubmitKioskUptime;
import com.telmelix.android.kiosk.model.server.ServerKioskModel;
import com.telmelix.android.kiosk.storage.setting.SettingClient;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;

public class JSONClient {

    private static final String LOG_CLASS = "JSONClient";

    public static void setEnvironment(Context context, String jsonText) {
        APIAppEnvironmentModel appEnvironmentModel = APIAppEnvironmentModel.parse(jsonText);
        SettingClient.setEnvironment(context, appEnvironmentModel);
    }

    public static void setAppVersionAndSession(Context context, String jsonText) {
        APIAppVersionModel apiAppVersionModel = APIAppVersionModel.parse(jsonText);
        SettingClient.setAppVersionAndSession(context, apiAppVersionModel);
    }

    public static APICloudFileModel insertCloudFile(Context context, String jsonText, String permission) {
        APICloudFileModel apiCloudFileModel = APICloudFileModel.parse(jsonText);
        DatabaseClient.insertCloudFile(context, apiCloudFileModel, permission);
        return apiCloudFileModel;
    }

    public static APICatalogModel insertCatalog(Context context, String jsonText) {
        APICatalogModel apiCatalogModel = APICatalogModel.parse(jsonText);
        DatabaseClient.insertCatalog(context, apiCatalogModel);
        return apiCatalogModel;
    }

    public static APIDemoListModel insertDemoCatalogs(Context context, String jsonText) {
        APIDemoListModel apiDemoListModel = APIDemoListModel.parse(jsonText);
        // One response fills three stores: demo catalogs and kiosk themes in the database, and the
        // kiosk_demo value under the key_kiosk_demo setting.
        DatabaseClient.insertDemoCatalogs(context, apiDemoListModel.catalogs);
        DatabaseClient.insertKioskThemes(context, apiDemoListModel.kiosk_themes);
        SettingHelper.putString(context, "key_kiosk_demo", apiDemoListModel.kiosk_demo, true);
        return apiDemoListModel;
    }

    public static void insertCatalogPatch(Context context, String jsonText) {
        APICatalogModel apiCatalogModel = APICatalogModel.parseWithPatch(jsonText);
        DatabaseClient.insertCatalogPatch(context, apiCatalogModel);
    }

    public static void registerKiosk(Context context, String jsonText) {
        APIRegisterKioskModel apiRegisterKioskModel = APIRegisterKioskModel.parse(jsonText);
        // A null parse result writes nothing. Permissions are stored only when the kiosk object is
        // present, keyed by its catalog_id, but setKioskProperties runs even when kiosk is null.
        if (apiRegisterKioskModel != null) {
            ServerKioskModel kiosk = apiRegisterKioskModel.kiosk;
            if (kiosk != null) {
                DatabaseClient.insertPermissions(context, apiRegisterKioskModel.permissions, kiosk.catalog_id);
            }
            SettingClient.setKioskProperties(context, kiosk);
            String config = apiRegisterKioskModel.config;
            // An empty or missing config leaves any previously stored config in place rather than
            // clearing it.
            if (!TextUtils.isEmpty(config)) {
                SettingHelper.setRegisterKioskConfig(context, config);
            }
        }
    }

    public static APIDemoKioskModel addRemoveKioskDemo(Context context, String jsonText) {
        APIDemoKioskModel apiRegisterKioskModel = APIDemoKioskModel.parse(jsonText);
        // Returns null without touching settings when parsing yields null. Otherwise the kiosk
        // properties are replaced and the stored register config is set to the empty string.
        if (apiRegisterKioskModel == null) {
            return null;
        }
        SettingClient.setKioskProperties(context, apiRegisterKioskModel.kiosk);
        SettingHelper.setRegisterKioskConfig(context, "");
        return apiRegisterKioskModel;
    }

    /**
     * arrayCatalogId is passed unchanged to the database insert.
     */
    public static void insertPackages(Context context, String jsonText, int[] arrayCatalogId) {
        APIPackagesModel apiPackagesModel = APIPackagesModel.parse(jsonText);
        DatabaseClient.insertPackages(context, apiPackagesModel, arrayCatalogId);
    }

    public static APIOrdersModel createOrder(String jsonText) {
        return APIOrdersModel.parse(jsonText);
    }

    public static APIOrderUserModel getOrderUser(String jsonObjectString) {
        APIOrderUserModel apiOrderUserModel = APIOrderUserModel.parse(jsonObjectString);
        return apiOrderUserModel;
    }

    public static int updateKioskUptimeStatus(Context context, String jsonObjectString) {
        APISubmitKioskUptime apiSubmitKioskUptime = APISubmitKioskUptime.parse(jsonObjectString);
        // The parsed model is dereferenced directly, so parse must return an object. With no
        // uptimes the database is not called and 0 is returned; otherwise the result is whatever
        // DatabaseClient returns.
        if (apiSubmitKioskUptime.uptimes != null && !apiSubmitKioskUptime.uptimes.isEmpty())
            return DatabaseClient.updateKioskUptimeStatus(context, apiSubmitKioskUptime.uptimes);
        return 0;
    }
}
