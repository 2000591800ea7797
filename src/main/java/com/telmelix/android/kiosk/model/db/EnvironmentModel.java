/*
 * Gathers a server environment's title, description and four base URLs into one holder with
 * private fields and getters only. The private constructor means instances come only from the
 * static parse methods, which read an API response, a server model, or values saved in settings.
 * The getters trim each value and turn null into "". isInvalidEnvironment and getErrorMsg both
 * judge the model through those getters, so whitespace-only values count as missing.
 */
package com.telmelix.android.kiosk.model.db;

import android.content.Context;
import android.text.TextUtils;

import com.telmelix.android.kiosk.model.api.APIAppEnvironmentModel;
import com.telmelix.android.kiosk.model.server.ServerEnvironmentConfigModel;
import com.telmelix.android.kiosk.model.server.ServerEnvironmentModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;

public class EnvironmentModel {
    /**
     * Config titles that decide which URL field a server config entry fills.
     */
    private static final String URL_WEBSITE = "website_base_url";
    private static final String URL_SHORTLINK = "shortlink_base_url";
    private static final String URL_API = "api_base_url";
    private static final String URL_IMAGE = "image_base_url";

    private String title;
    private String description;
    private String urlWebsite;
    private String urlApi;
    private String urlShortlink;
    private String urlImage;

    private EnvironmentModel() {
    }

    /**
     * Returns null when the response, its app_environment or its environment is null; otherwise
     * delegates to the server-model parse.
     */
    public static EnvironmentModel parse(APIAppEnvironmentModel appEnvironmentModel) {
        if (appEnvironmentModel == null) return null;

        if (appEnvironmentModel.app_environment == null) return null;

        ServerEnvironmentModel serverEnvironmentModel = appEnvironmentModel.app_environment.environment;

        if (serverEnvironmentModel != null) {
            return EnvironmentModel.parse(serverEnvironmentModel);
        }

        return null;
    }

    /**
     * Routes each config entry by its title. Unknown titles are ignored, and a repeated title
     * overwrites the earlier value, so the last entry wins. A null environment_configs leaves all
     * four URLs null, which the getters report as "".
     */
    public static EnvironmentModel parse(ServerEnvironmentModel model) {
        if (model == null) return null;

        EnvironmentModel environmentModel = new EnvironmentModel();
        environmentModel.title = model.title;
        environmentModel.description = model.item_description;

        if (model.environment_configs != null) {
            for (ServerEnvironmentConfigModel environmentConfigModel : model.environment_configs) {
                String configTitle = environmentConfigModel.title;
                String configValue = environmentConfigModel.config;

                // Switching on a String throws NullPointerException when configTitle is null, so
                // every entry needs a title.
                switch (configTitle) {
                    case URL_WEBSITE:
                        environmentModel.urlWebsite = configValue;
                        break;
                    case URL_SHORTLINK:
                        environmentModel.urlShortlink = configValue;
                        break;
                    case URL_API:
                        environmentModel.urlApi = configValue;
                        break;
                    case URL_IMAGE:
                        environmentModel.urlImage = configValue;
                        break;
                    default:
                        break;
                }
            }
        }

        return environmentModel;
    }

    /**
     * Builds the model from values stored through SettingHelper and never returns null.
     */
    public static EnvironmentModel parse(Context context) {
        EnvironmentModel environmentModel = new EnvironmentModel();

        environmentModel.title = SettingHelper.getEnvTitle(context);
        environmentModel.description = SettingHelper.getEnvDescription(context);
        environmentModel.urlWebsite = SettingHelper.getWebBaseUrl(context);
        environmentModel.urlApi = SettingHelper.getApiBaseUrl(context);
        environmentModel.urlShortlink = SettingHelper.getShortlinkBaseUrl(context);
        environmentModel.urlImage = SettingHelper.getImageBaseUrl(context);

        return environmentModel;
    }

    /**
     * True when any of the six trimmed values is empty.
     */
    public boolean isInvalidEnvironment() {
        return TextUtils.isEmpty(getTitle()) ||
                TextUtils.isEmpty(getDescription()) ||
                TextUtils.isEmpty(getUrlWebsite()) ||
                TextUtils.isEmpty(getUrlApi()) ||
                TextUtils.isEmpty(getUrlShortlink()) ||
                TextUtils.isEmpty(getUrlImage());
    }

    /**
     * Checks the same fields in the same order as isInvalidEnvironment and names the first empty
     * one, so it returns "" exactly when the environment is valid. For example, an empty
     * description and an empty API URL give "Empty Description".
     */
    public String getErrorMsg() {
        if (TextUtils.isEmpty(getTitle())) {
            return "Empty Title";
        } else if (TextUtils.isEmpty(getDescription())) {
            return "Empty Description";
        } else if (TextUtils.isEmpty(getUrlWebsite())) {
            return "Empty Website Url";
        } else if (TextUtils.isEmpty(getUrlApi())) {
            return "Empty Api Url";
        } else if (TextUtils.isEmpty(getUrlShortlink())) {
            return "Empty Shortlink Url";
        } else if (TextUtils.isEmpty(getUrlImage())) {
            return "Empty Image url";
        } else {
            return "";
        }
    }

    /**
     * For example, null or "" gives "", and "  Prod  " gives "Prod".
     */
    public String getTitle() {
        return TextUtils.isEmpty(title) ? "" : title.trim();
    }

    public String getDescription() {
        return TextUtils.isEmpty(description) ? "" : description.trim();
    }

    public String getUrlWebsite() {
        return TextUtils.isEmpty(urlWebsite) ? "" : urlWebsite.trim();
    }

    public String getUrlApi() {
        return TextUtils.isEmpty(urlApi) ? "" : urlApi.trim();
    }

    public String getUrlShortlink() {
        return TextUtils.isEmpty(urlShortlink) ? "" : urlShortlink.trim();
    }

    public String getUrlImage() {
        return TextUtils.isEmpty(urlImage) ? "" : urlImage.trim();
    }
}
