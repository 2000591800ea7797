/*
 * Builds the request for each kiosk backend endpoint and hands it to the APIThread singleton along
 * with the caller's context, callback, tag and thread type. Most methods follow one path: they
 * append a fixed endpoint path to the base URL from SettingHelper, start the JSON body with
 * getApiJsonObject, add app_session and usually api_token, put the call's own fields under "data",
 * and pass the body on as a string. Form and command replies instead build a MultipartRequest,
 * flattening nested JSON into bracketed field names. callApiProxy forwards a request described
 * entirely by the bundle. Most bad input, and any exception thrown while building, goes straight
 * to callBack.onApiFail with the same tag.
 */
package com.telmelix.android.kiosk.api.client;

import static com.telmelix.android.kiosk.api.restclient.RestClient.RequestMethod.GET;
import static com.telmelix.android.kiosk.api.restclient.RestClient.RequestMethod.PATCH;
import static com.telmelix.android.kiosk.api.restclient.RestClient.RequestMethod.POST;
import static com.telmelix.android.kiosk.api.restclient.RestClient.RequestMethod.PUT;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.api.restclient.MultipartRequest;
import com.telmelix.android.kiosk.api.restclient.RestClient;
import com.telmelix.android.kiosk.misc.exception.EmptyBaseUrlException;
import com.telmelix.android.kiosk.misc.util.DeviceUtils;
import com.telmelix.android.kiosk.model.db.DBCartModel;
import com.telmelix.android.kiosk.model.db.DBKioskUptimeModel;
import com.telmelix.android.kiosk.model.ui.KioskOrderConfig;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.ui.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members and no fields, so each call reads its settings from SettingHelper
 * afresh and nothing carries over between requests.
 */
public class APICall {
    @NonNull private static String getEnvironmentUrl(@NonNull Context context, @Nullable String domain) {
        if (TextUtils.isEmpty(domain)) {
            domain = SettingHelper.getCurrentDomain(context);
        }

        // Reached only when both the bundle and the settings give null or an empty string.
        if (TextUtils.isEmpty(domain)) {
            return "https://api.kiosk-vendor.example/api/v2/kiosk/environment";
        }

        return "https://api." + domain + "/api/v2/kiosk/environment";
    }

    /**
     * Asks for environment info with this app's package name as the only data field. It needs no
     * stored base URL, session or token, because getEnvironmentUrl supplies the host itself.
     */
    public static void getEnvironment(@NonNull Context context, @NonNull Bundle bundle, @NonNull APICallBack callBack, @NonNull APIBaseCallBack.TAG tag, @NonNull APIThread.THREAD_TYPE threadType) {
        String url = getEnvironmentUrl(context, bundle.getString("domain"));

        try {
            JSONObject data = new JSONObject();
            data.accumulate("package", context.getPackageName());

            JSONObject jsonObject = getApiJsonObject();
            jsonObject.accumulate("data", data);

            APIThread.getInstance().runWriteRequestOnThread(context, POST, callBack, tag, url, jsonObject.toString(), threadType);
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }

    /**
     * Sends the device description by PUT to the session endpoint. The body carries neither
     * api_token nor app_session, only source and data. Both the older device UID and the kiosk
     * UDID are sent, under uid_old and uid.
     */
    public static void getSession(@NonNull Context context, @NonNull APICallBack callBack, @NonNull APIBaseCallBack.TAG tag, @NonNull Bundle bundle, @NonNull APIThread.THREAD_TYPE threadType) {
        String apiBaseUrl = SettingHelper.getApiBaseUrl(context);
        String url = apiBaseUrl + "/api/v2/kiosk/session";

        try {
            JSONObject data = new JSONObject();
            data.accumulate("platform", "android");
            data.accumulate("version", DeviceUtils.getVersionName(context));
            data.accumulate("package", context.getPackageName());
            data.accumulate("uid_old", DeviceUtils.getDeviceUID(context));
            data.accumulate("uid", DeviceUtils.getKioskUDID(context));
            data.accumulate("system_info", DeviceUtils.getSystemInfo(context));

            JSONObject jsonObject = getApiJsonObject();
            jsonObject.accumulate("data", data);

            APIThread.getInstance().runWriteRequestOnThread(context, PUT, callBack, tag, url, jsonObject.toString(), threadType);
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }

    /**
     * Sends a read request to whatever URL the bundle holds under url. No body, base URL or
     * session is involved, and a missing or empty url fails at once before anything is queued.
     */
    public static void ping(@NonNull Context context, @NonNull APICallBack callBack, @NonNull APIBaseCallBack.TAG tag, @NonNull Bundle bundle, @NonNull APIThread.THREAD_TYPE threadType) {
        try {
            String url = bundle.getString("url");

            if (TextUtils.isEmpty(url)) {
                callBack.onApiFail(new Exception("Empty Url."), tag);
                return;
            }

            APIThread.getInstance().runReadRequestOnThread(context, callBack, tag, url, true, threadType);
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }

    /**
     * Asks the catalog sync endpoint for changes since the bundle's updated_at. A missing or null
     * value is sent as an empty string, so catalog_updated_at is always present in data.
     */
    public static void getCatalog(@NonNull Context context, @NonNull APICallBack callBack, @NonNull APIBaseCallBack.TAG tag, @NonNull Bundle bundle, @NonNull APIThread.THREAD_TYPE threadType) {
        String apiBaseUrl = SettingHelper.getApiBaseUrl(context);
        String url = apiBaseUrl + "/api/v2/kiosk/catalog/sync";

        try {
            JSONObject data = new JSONObject();
            data.accumulate("catalog_updated_at", bundle.getString("updated_at", ""));

            JSONObject jsonObject = getApiJsonObject();
            // Token and session sit beside data at the top level of the body, not inside it; the
            // authenticated JSON calls below use the same layout.
            jsonObject.accumulate("api_token", getApiToken(context));
            jsonObject.accumulate("app_session", SettingHelper.getAppSession(context));
            jsonObject.accumulate("data", data);

            APIThread.getInstance().runWriteRequestOnThread(context, PUT, callBack, tag, url, jsonObject.toString(), threadType);
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }

    /**
     * Returns the stored token unchecked, so callers send whatever SettingHelper yields;
     * submitCommandResponse is the one caller that tests it for emptiness.
     */
    private static String getApiToken(Context context){
        String api_token = SettingHelper.getApiToken(context);
        return api_token;
    }

    /**
     * POSTs a status query for one cloud file. Unlike the other catalog calls, cloud_file_hash_id
     * goes at the top level of the body rather than under data, and a missing id is sent as an
     * empty string.
     */
    public static void getCloudFileStatus(@NonNull Context context, @NonNull APICallBack callBack, @NonNull APIBaseCallBack.TAG tag, @NonNull Bundle bundle, @NonNull APIThread.THREAD_TYPE threadType) {
        String apiBaseUrl = SettingHelper.getApiBaseUrl(context);
        String url = apiBaseUrl + "/api/v2/kiosk/catalog/status";

        try {
            JSONObject jsonObject = getApiJsonObject();
            jsonObject.accumulate("api_token", getApiToken(context));
            jsonObject.accumulate("app_session", SettingHelper.getAppSession(context));

            jsonObject.accumulate("cloud_file_hash_id", bundle.getString("cloud_file_hash_id", ""));

            APIThread.getInstance().runWriteRequestOnThread(context, POST, callBack, tag, url, jsonObject.toString(), threadType);
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }


    /**
     * Requests records for the ids the caller collected, with one optional int array per group,
     * sent by PUT. Groups that are absent or empty in the bundle are left out of data, so a bundle
     * holding only products [3, 7] produces data {products:[3,7]}.
     */
    public static void getCatalogPatch(@NonNull Context context, @NonNull APICallBack callBack, @NonNull APIBaseCallBack.TAG tag, @NonNull Bundle bundle, @NonNull APIThread.THREAD_TYPE threadType) {
        String apiBaseUrl = SettingHelper.getApiBaseUrl(context);
        String url = apiBaseUrl + "/api/v2/kiosk/catalog/patch";

        try {
            JSONObject data = new JSONObject();
            addIds(data, bundle, "products");
            addIds(data, bundle, "categories");
            addIds(data, bundle, "catalog_files");
            addIds(data, bundle, "videos");
            addIds(data, bundle, "forms");
            addIds(data, bundle, "scripts");
            addIds(data, bundle, "maps");
            addIds(data, bundle, "map_facilities");
            addIds(data, bundle, "map_connectors");
            addIds(data, bundle, "map_tracks");
            addIds(data, bundle, "reference_groups");

            JSONObject jsonObject = getApiJsonObject();
            jsonObject.accumulate("api_token", getApiToken(context));
            jsonObject.accumulate("app_session", SettingHelper.getAppSession(context));
            jsonObject.accumulate("data", data);

            APIThread.getInstance().runWriteRequestOnThread(context, PUT, callBack, tag, url, jsonObject.toString(), threadType);
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }

    /**
     * Copies one int array from the bundle into data under the same key. Nothing is written for a
     * null or zero-length array, so the key never appears with an empty list. Since each key is
     * written only once, accumulate stores a plain array rather than merging values.
     */
    private static void addIds(@NonNull JSONObject data, @NonNull Bundle bundle, @NonNull String key) throws JSONException {
        int[] ids = bundle.getIntArray(key);
        if (ids != null && ids.length > 0) {
            JSONArray jsonArray = new JSONArray();
            for (int id : ids) {
                jsonArray.put(id);
            }
            data.accumulate(key, jsonArray);
        }
    }

    /**
     * The body carries app_session but no api_token. The device is identified by the UDIDs,
     * version code and name, system info and push token, all nested under data.kiosk.
     */
    public static void registerKiosk(@NonNull Context context, @NonNull APICallBack callBack, @NonNull APIBaseCallBack.TAG tag, @NonNull Bundle bundle, @NonNull APIThread.THREAD_TYPE threadType) {
        String apiBaseUrl = SettingHelper.getApiBaseUrl(context);
        // An empty base URL is caught before anything is built and is reported as
        // EmptyBaseUrlException, so no request is made to a path with no host.
        if (TextUtils.isEmpty(apiBaseUrl)) {
            callBack.onApiFail(new EmptyBaseUrlException(), tag);
            return;
        }

        String url = apiBaseUrl + "/api/v2/kiosk/register";

        try {
            JSONObject data = new JSONObject();
            JSONObject kiosk = new JSONObject();
            kiosk.accumulate("kiosk_udid_old", DeviceUtils.getDeviceUID(context));
            kiosk.accumulate("kiosk_udid", DeviceUtils.getKioskUDID(context));
            kiosk.accumulate("version_code", DeviceUtils.getVersionCodeAsString(context));
            kiosk.accumulate("version_name", DeviceUtils.getVersionName(context));
            kiosk.accumulate("system_info", DeviceUtils.getSystemInfo(context));
            kiosk.accumulate("push_token", SettingHelper.getFCMToken(context));
            data.accumulate("kiosk", kiosk);

            JSONObject jsonObject = getApiJsonObject();
            jsonObject.accumulate("app_session", SettingHelper.getAppSession(context));
            jsonObject.accumulate("data", data);

            APIThread.getInstance().runWriteRequestOnThread(context, PUT, callBack, tag, url, jsonObject.toString(), threadType);
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }

    /**
     * Sends a form answer as multipart. The bundle's response string must parse to an object whose
     * text member holds the answers and whose files member maps field keys to local file paths.
     * form_id is read with getInt, so a missing id is sent as 0.
     */
    public static void submitFormResponse(@NonNull Context context, @NonNull APICallBack callBack, @NonNull APIBaseCallBack.TAG tag, @NonNull Bundle bundle, @NonNull APIThread.THREAD_TYPE threadType) {
        String apiBaseUrl = SettingHelper.getApiBaseUrl(context);
        String url = apiBaseUrl + "/api/v2/kiosk/form/response";

        try {
            JSONObject jsonObject = JSONReader.getJSONObject(bundle.getString("response", ""));
            // A response that is missing or doesn't parse returns without making a request and
            // without calling the callback.
            if (jsonObject == null) {
                return;
            }

            MultipartRequest request = new MultipartRequest();
            request.addText("source", "kiosk_app_android");
            request.addText("app_session", String.valueOf(SettingHelper.getAppSession(context)));
            request.addText("api_token", getApiToken(context));
            request.addText("form_id", String.valueOf(bundle.getInt("form_id")));

            // The answers are flattened to fields under data[response]; for example, text
            // {q1:"yes"} becomes the field data[response][q1] with the value yes.
            JSONObject responseObj = JSONReader.getJSONObject(jsonObject, "text");
            if (responseObj != null) {
                addJSONInMultipart(request, responseObj, "data[response]");
            }

            // Each file entry is attached as camera[key] only when its path is non-empty and names
            // an existing file with a nonzero length; any other entry is skipped without an error.
            JSONObject fileObj = JSONReader.getJSONObject(jsonObject, "files");
            if (fileObj != null) {
                Iterator<String> itr = fileObj.keys();
                if (itr != null && itr.hasNext()) {
                    while (itr.hasNext()) {
                        String key = itr.next();
                        String path = JSONReader.getString(fileObj, key);
                        if (!TextUtils.isEmpty(path)) {
                            File image = new File(path);
                            if (image.exists() && image.length() > 0) {
                                request.addFile("camera[" + key + "]", image);
                            }
                        }
                    }
                }
            }

            // finish must come after every addText and addFile. The boundary string that separates
            // the multipart parts is passed along with the finished bytes.
            byte[] post = request.finish();
            APIThread.getInstance().runWriteMultipartRequestOnThread(context, callBack, tag, url, post, request.boundary, threadType);
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }

    /**
     * Flattens an array into one text field per element, appending the index in brackets and
     * recursing into nested objects and arrays. With key data[response] and array [a, [b]], it
     * writes data[response][0]=a and data[response][1][0]=b. An empty array writes no field, and a
     * JSON null element is written as the text null.
     */
    private static void addJSONInMultipart(MultipartRequest request, @NonNull JSONArray jsonArray, @NonNull String key) throws JSONException, IOException {
        if (jsonArray != null) {
            int sz = jsonArray.length();
            for (int i = 0; i < sz; i++) {
                String newKey = key + "[" + i + "]";
                Object ob = jsonArray.get(i);
                if (ob instanceof JSONObject) {
                    addJSONInMultipart(request, (JSONObject) ob, newKey);
                } else if (ob instanceof JSONArray) {
                    addJSONInMultipart(request, (JSONArray) ob, newKey);
                } else {
                    request.addText(newKey, String.valueOf(ob));
                }
            }
        }
    }

    /**
     * Flattens an object the same way, appending each member name in brackets: {q1:{x:1}, q2:true}
     * under data[response] yields data[response][q1][x]=1 and data[response][q2]=true. The two
     * overloads call each other, so any depth of nesting is walked, and fields come out in the
     * object's key order.
     */
    private static void addJSONInMultipart(MultipartRequest request, @NonNull JSONObject json, @NonNull String key) throws JSONException, IOException {
        if (json != null) {
            Iterator<String> itr = json.keys();
            if (itr != null && itr.hasNext()) {
                while (itr.hasNext()) {
                    String k = itr.next();
                    String newKey = key + "[" + k + "]";
                    Object ob = json.get(k);
                    if (ob instanceof JSONObject) {
                        addJSONInMultipart(request, (JSONObject) ob, newKey);
                    } else if (ob instanceof JSONArray) {
                        addJSONInMultipart(request, (JSONArray) ob, newKey);
                    } else {
                        request.addText(newKey, String.valueOf(ob));
                    }
                }
            }
        }
    }

    /**
     * A script response goes as JSON by PUT, not as multipart: the whole parsed object is nested
     * as data.response. script_id sits at the top level and is 0 when absent.
     */
    public static void submitScriptResponse(@NonNull Context context, @NonNull APICallBack callBack, @NonNull APIBaseCallBack.TAG tag, @NonNull Bundle bundle, @NonNull APIThread.THREAD_TYPE threadType) {
        String url = SettingHelper.getApiBaseUrl(context) + "/api/v2/kiosk/script/response";

        try {
            JSONObject jsonObject = JSONReader.getJSONObject(bundle.getString("response", ""));
            // A response string that is missing or doesn't parse ends the call with no request and
            // no callback.
            if (jsonObject == null) {
                return;
            }

            JSONObject body = getApiJsonObject();
            body.accumulate("app_session", SettingHelper.getAppSession(context));
            body.accumulate("api_token", getApiToken(context));
            body.accumulate("script_id", bundle.getInt("script_id"));

            JSONObject data = new JSONObject();
            data.accumulate("response", jsonObject);
            body.accumulate("data", data);

            APIThread.getInstance().runWriteRequestOnThread(context, PUT, callBack, tag, url, body.toString(), threadType);
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }

    /**
     * Has the same shape as submitScriptResponse, except that the object parsed from the bundle's
     * data key becomes data itself, with no response wrapper.
     */
    public static void submitScriptLog(@NonNull Context context, @NonNull APICallBack callBack, @NonNull APIBaseCallBack.TAG tag, @NonNull Bundle bundle, @NonNull APIThread.THREAD_TYPE threadType) {
        String url = SettingHelper.getApiBaseUrl(context) + "/api/v2/kiosk/script/log";

        try {
            JSONObject jsonObject = JSONReader.getJSONObject(bundle.getString("data", ""));
            if (jsonObject == null) {
                return;
            }

            JSONObject body = getApiJsonObject();
            body.accumulate("app_session", SettingHelper.getAppSession(context));
            body.accumulate("api_token", getApiToken(context));
            body.accumulate("script_id", bundle.getInt("script_id"));
            body.accumulate("data", jsonObject);

            APIThread.getInstance().runWriteRequestOnThread(context, PUT, callBack, tag, url, body.toString(), threadType);
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }

    /**
     * Reports the outcome of executed commands as multipart. It sends the status strings under
     * data[...], the response JSON flattened two levels deep, the command ids as an indexed list,
     * and optionally one file.
     */
    public static void submitCommandResponse(@NonNull Context context, @NonNull APICallBack callBack, @NonNull APIBaseCallBack.TAG tag, @NonNull Bundle bundle, @NonNull APIThread.THREAD_TYPE threadType) {
        String apiBaseUrl = SettingHelper.getApiBaseUrl(context);
        String url = apiBaseUrl + "/api/v2/kiosk/command/response";

        try {
            MultipartRequest request = new MultipartRequest();
            request.addText("source", "kiosk_app_android");
            request.addText("app_session", String.valueOf(SettingHelper.getAppSession(context)));
            final String api_token = getApiToken(context);
            // With no stored token, the kiosk identifies itself by both UDIDs instead. With a
            // token, the UDIDs are not sent.
            if (TextUtils.isEmpty(api_token)) {
                request.addText("kiosk_udid_old", DeviceUtils.getDeviceUID(context));
                request.addText("kiosk_udid", DeviceUtils.getKioskUDID(context));
            } else {
                request.addText("api_token", api_token);
            }
            request.addText("data[executed_at]", bundle.getString("executed_at"));
            request.addText("data[status]", bundle.getString("status"));
            request.addText("data[status_message]", bundle.getString("status_message"));
            // The response key is required: the helper parses it unconditionally, and a missing or
            // invalid value throws, which aborts the whole call through the catch.
            addJSONInMultipart(request, bundle, "response", "data[response]");
            addIntArrayInMultipart(request, bundle, "commands", "data[commands]");

            // Only the presence of the file key is checked; the path is wrapped in a File and
            // handed to addFile as it is.
            if (bundle.containsKey("file")) {
                request.addFile("file", new File(bundle.getString("file")));
            }

            byte[] post = request.finish();
            APIThread.getInstance().runWriteMultipartRequestOnThread(context, callBack, tag, url, post, request.boundary, threadType);
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }

    /**
     * Writes each int as its own indexed field: commands [5, 9] with keyText data[commands] give
     * data[commands][0]=5 and data[commands][1]=9. A null or empty array writes nothing, so the
     * request has no commands field.
     */
    private static void addIntArrayInMultipart(@NonNull MultipartRequest request, @NonNull Bundle bundle, @NonNull String key, @NonNull String keyText) throws JSONException, IOException {
        int[] values = bundle.getIntArray(key);

        if (values != null && values.length > 0) {
            int sz = values.length;
            for (int i = 0; i < sz; i++) {
                String k = keyText + "[" + i + "]";
                request.addText(k, String.valueOf(values[i]));
            }
        }
    }

    /**
     * Parses the bundle string and walks exactly two levels: each top-level member must itself be
     * an object, and each of its members is written as text. {"r1":{"status":"ok"}} under
     * data[response] gives data[response][r1][status]=ok. Deeper values are read through
     * JSONReader.getString rather than recursed into, unlike in the other two overloads.
     */
    private static void addJSONInMultipart(@NonNull MultipartRequest request, @NonNull Bundle bundle, @NonNull String key, @NonNull String keyText) throws JSONException, IOException {
        String jsonString = bundle.getString(key);
        JSONObject json = new JSONObject(jsonString);

        Iterator<String> itr = json.keys();
        if (itr != null && itr.hasNext()) {
            while (itr.hasNext()) {
                String k = itr.next();
                String t = keyText + "[" + k + "]";
                JSONObject j = JSONReader.getJSONObject(json, k);

                Iterator<String> itr2 = j.keys();
                if (itr2 != null && itr2.hasNext()) {
                    while (itr2.hasNext()) {
                        String k2 = itr2.next();
                        String t2 = t + "[" + k2 + "]";
                        String route = JSONReader.getString(j, k2);
                        request.addText(t2, route);
                    }
                }
            }
        }
    }

    /**
     * Calls the demo add endpoint by PATCH with a catalog id and a theme id, which go out as 0
     * when absent because getInt defaults to 0. The tag is fixed to KIOSK_DEMO_ADD rather than
     * passed in, and the kiosk is identified by its UDIDs rather than a token.
     */
    public static void addKioskDemo(@NonNull Context context, @NonNull APICallBack callBack, @NonNull Bundle bundle, @NonNull APIThread.THREAD_TYPE threadType) {
        String apiBaseUrl = SettingHelper.getApiBaseUrl(context);
        APIBaseCallBack.TAG tag = APIBaseCallBack.TAG.KIOSK_DEMO_ADD;
        String url = apiBaseUrl + "/api/v2/kiosk/demo/add";

        try {
            JSONObject data = new JSONObject();
            data.accumulate("catalog_id", bundle.getInt("catalog_id"));
            data.accumulate("kiosk_theme_id", bundle.getInt("kiosk_theme_id"));

            JSONObject jsonObject = getApiJsonObject();
            jsonObject.accumulate("app_session", SettingHelper.getAppSession(context));
            jsonObject.accumulate("kiosk_udid_old", DeviceUtils.getDeviceUID(context));
            jsonObject.accumulate("kiosk_udid", DeviceUtils.getKioskUDID(context));
            jsonObject.accumulate("data", data);

            APIThread.getInstance().runWriteRequestOnThread(context, PATCH, callBack, tag, url, jsonObject.toString(), threadType);
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }

    private static String getDemoUrl(Context context) {
        String demoDomain = SettingHelper.getDemoDomain(context);

        if (TextUtils.isEmpty(demoDomain)) {
            return SettingHelper.getApiBaseUrl(context) + "/api/v2/kiosk/demo/list";
        }

        return "https://api." + demoDomain + "/api/v2/kiosk/demo/list";
    }

    /**
     * POSTs the UDIDs and the session with no data object; the tag is fixed to KIOSK_DEMO_LIST.
     */
    public static void getKioskDemoList(@NonNull Context context, @NonNull APICallBack callBack, @NonNull Bundle bundle, @NonNull APIThread.THREAD_TYPE threadType) {
        APIBaseCallBack.TAG tag = APIBaseCallBack.TAG.KIOSK_DEMO_LIST;
        String url = getDemoUrl(context);

        try {
            JSONObject jsonObject = getApiJsonObject();
            jsonObject.accumulate("app_session", SettingHelper.getAppSession(context));
            jsonObject.accumulate("kiosk_udid_old", DeviceUtils.getDeviceUID(context));
            jsonObject.accumulate("kiosk_udid", DeviceUtils.getKioskUDID(context));

            APIThread.getInstance().runWriteRequestOnThread(context, POST, callBack, tag, url, jsonObject.toString(), threadType);
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }

    /**
     * Calls the demo remove endpoint by PATCH. Here the kiosk is identified by api_token rather
     * than by UDIDs, and the tag is fixed to KIOSK_DEMO_REMOVE.
     */
    public static void removeKioskDemo(@NonNull Context context, @NonNull APICallBack callBack, @NonNull Bundle bundle, @NonNull APIThread.THREAD_TYPE threadType) {
        APIBaseCallBack.TAG tag = APIBaseCallBack.TAG.KIOSK_DEMO_REMOVE;
        String apiBaseUrl = SettingHelper.getApiBaseUrl(context);
        String url = apiBaseUrl + "/api/v2/kiosk/demo/remove";

        try {
            final JSONObject jsonObject = getApiJsonObject();
            jsonObject.accumulate("api_token", getApiToken(context));
            jsonObject.accumulate("app_session", SettingHelper.getAppSession(context));

            APIThread.getInstance().runWriteRequestOnThread(context, PATCH, callBack, tag, url, jsonObject.toString(), threadType);
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }

    /**
     * Builds data.order from three parts: items from the cart list, order_info from the contact
     * strings plus optional custom fields, and business_note. The contact fields and business_note
     * default to empty strings, so they are always present.
     */
    public static void createOrder(@NonNull Context context, @NonNull APICallBack callBack, @NonNull APIBaseCallBack.TAG tag, @NonNull Bundle bundle, @NonNull APIThread.THREAD_TYPE threadType) {
        String apiBaseUrl = SettingHelper.getApiBaseUrl(context);
        String url = apiBaseUrl + "/api/v2/kiosk/order";

        try {
            // data
            JSONObject data = new JSONObject();
            JSONObject order = new JSONObject();
            JSONArray items = new JSONArray();
            ArrayList<DBCartModel> items_model = bundle.getParcelableArrayList("items");
            // A null or empty cart still produces an order, with an empty items array; cartVerify,
            // by contrast, fails on an empty cart.
            if (items_model != null && !items_model.isEmpty()) {
                for (DBCartModel dbCartModel :
                        items_model) {
                    JSONObject itemInfo = new JSONObject();
                    // Each item's package_id, price, quantity and note are copied as the model
                    // holds them; no totals are computed here.
                    itemInfo.accumulate("package", dbCartModel.package_id);
                    itemInfo.accumulate("price", dbCartModel.price);
                    itemInfo.accumulate("quantity", dbCartModel.quantity);
                    itemInfo.accumulate("note", dbCartModel.note);
                    items.put(itemInfo);
                }
            }

            JSONObject orderInfo = new JSONObject();
            orderInfo.accumulate("name", bundle.getString("name", ""));
            orderInfo.accumulate("phone", bundle.getString("phone", ""));
            orderInfo.accumulate("email", bundle.getString("email", ""));
            orderInfo.accumulate("address", bundle.getString("address", ""));
            Bundle customData = bundle.getBundle("custom");
            // custom is added only when the bundle holds a non-empty custom bundle, though it can
            // still end up as {} if every entry below is skipped.
            if (customData != null && !customData.isEmpty()) {
                JSONObject custom = new JSONObject();

                for (String key : customData.keySet()) {
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }

                    // Every value in the custom bundle is cast to KioskOrderConfig.CustomData. A
                    // different parcelable type under some key would throw ClassCastException and
                    // fail the whole order through the catch.
                    KioskOrderConfig.CustomData obj = (KioskOrderConfig.CustomData) customData.getParcelable(key);
                    if (obj == null) {
                        continue;
                    }

                    String value = obj.value;
                    // A direct value wins. Only when it is empty does an options entry fall back
                    // to its selected values, joined with commas: [Red, Large] becomes "Red,
                    // Large". The join tests the running string rather than the position, so
                    // leading empty entries disappear: ["", "x"] gives "x".
                    if (TextUtils.isEmpty(value)) {
                        if (obj instanceof KioskOrderConfig.CustomDataOptions) {
                            ArrayList<String> values = ((KioskOrderConfig.CustomDataOptions) obj).values;

                            if (values != null && !values.isEmpty()) {
                                String val = "";

                                for (String v :
                                        values) {
                                    if (TextUtils.isEmpty(val)) {
                                        val = v;
                                    } else {
                                        val += ", " + v;
                                    }
                                }

                                value = val;
                            }
                        }
                    }

                    // Entries of either kind that end with no value at all are left out of custom.
                    if (TextUtils.isEmpty(value)) {
                        continue;
                    }

                    custom.accumulate(key, value);
                }

                orderInfo.accumulate("custom", custom);
            }
            order.accumulate("items", items);
            order.accumulate("order_info", orderInfo);
            order.accumulate("business_note", bundle.getString("business_note", ""));
            data.accumulate("order", order);

            JSONObject jsonObject = getApiJsonObject();
            jsonObject.accumulate("api_token", getApiToken(context));
            jsonObject.accumulate("app_session", SettingHelper.getAppSession(context));
            jsonObject.accumulate("data", data);

            APIThread.getInstance().runWriteRequestOnThread(context, PUT, callBack, tag, url, jsonObject.toString(), threadType);
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }

    /**
     * Fetches one order from the same path createOrder uses, with POST instead of PUT. order_id is
     * sent as a number. A missing key reads as 0 and is rejected along with negative values.
     */
    public static void getOrder(@NonNull Context context, @NonNull APICallBack callBack, @NonNull APIBaseCallBack.TAG tag, @NonNull Bundle bundle, @NonNull APIThread.THREAD_TYPE threadType) {
        String apiBaseUrl = SettingHelper.getApiBaseUrl(context);
        String url = apiBaseUrl + "/api/v2/kiosk/order";

        try {
            final int orderId = bundle.getInt("order_id");
            if (orderId < 1) {
                callBack.onApiFail(new Exception("missing order_id in bundle or order_id is less than 1."), tag);
                return;
            }

            JSONObject jsonObject = getApiJsonObject();
            jsonObject.accumulate("api_token", getApiToken(context));
            jsonObject.accumulate("app_session", SettingHelper.getAppSession(context));
            jsonObject.accumulate("order_id", orderId);

            APIThread.getInstance().runWriteRequestOnThread(context, POST, callBack, tag, url, jsonObject.toString(), threadType);
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }

    /**
     * Reads nothing from the bundle; the body is only source, token and session.
     */
    public static void getStockReport(@NonNull Context context, @NonNull APICallBack callBack, @NonNull APIBaseCallBack.TAG tag, @NonNull Bundle bundle, @NonNull APIThread.THREAD_TYPE threadType) {
        String apiBaseUrl = SettingHelper.getApiBaseUrl(context);
        String url = apiBaseUrl + "/api/v2/kiosk/order/stock";

        try {
            JSONObject jsonObject = getApiJsonObject();
            jsonObject.accumulate("api_token", getApiToken(context));
            jsonObject.accumulate("app_session", SettingHelper.getAppSession(context));

            APIThread.getInstance().runWriteRequestOnThread(context, POST, callBack, tag, url, jsonObject.toString(), threadType);
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }

    /**
     * Sends only each item's package id, as a string, and its note; price and quantity are not
     * sent. A missing or empty list fails with No Items before any request is made.
     */
    public static void cartVerify(@NonNull Context context, @NonNull APICallBack callBack, @NonNull APIBaseCallBack.TAG tag, @NonNull Bundle bundle, @NonNull APIThread.THREAD_TYPE threadType) {
        String apiBaseUrl = SettingHelper.getApiBaseUrl(context);
        String url = apiBaseUrl + "/api/v2/kiosk/order/cart-verify";

        try {
            // data
            ArrayList<DBCartModel> items_model = bundle.getParcelableArrayList("items");

            if (items_model == null || items_model.isEmpty()) {
                callBack.onApiFail(new Exception("No Items"), tag);
                return;
            }

            JSONObject data = new JSONObject();
            JSONArray items = new JSONArray();
            for (DBCartModel dbCartModel :
                    items_model) {
                JSONObject itemInfo = new JSONObject();
                itemInfo.accumulate("id", String.valueOf(dbCartModel.package_id));
                itemInfo.accumulate("note", dbCartModel.note);
                items.put(itemInfo);
            }

            data.accumulate("cart", items);

            JSONObject jsonObject = getApiJsonObject();
            jsonObject.accumulate("api_token", getApiToken(context));
            jsonObject.accumulate("app_session", SettingHelper.getAppSession(context));
            jsonObject.accumulate("data", data);

            APIThread.getInstance().runWriteRequestOnThread(context, POST, callBack, tag, url, jsonObject.toString(), threadType);
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }

    /**
     * Looks up a user by phone alone, using the same data.order.order_info nesting that
     * createOrder builds.
     */
    public static void getOrderUser(@NonNull Context context, @NonNull APICallBack callBack, @NonNull APIBaseCallBack.TAG tag, @NonNull Bundle bundle, @NonNull APIThread.THREAD_TYPE threadType) {
        String apiBaseUrl = SettingHelper.getApiBaseUrl(context);
        String url = apiBaseUrl + "/api/v2/kiosk/order/user";

        try {
            final JSONObject jsonObject = getApiJsonObject();

            JSONObject data = new JSONObject();
            JSONObject order = new JSONObject();
            JSONObject order_info = new JSONObject();
            order_info.accumulate("phone", bundle.getString("phone"));
            order.accumulate("order_info", order_info);
            data.accumulate("order", order);

            jsonObject.accumulate("api_token", getApiToken(context));
            jsonObject.accumulate("app_session", SettingHelper.getAppSession(context));
            jsonObject.accumulate("data", data);

            APIThread.getInstance().runWriteRequestOnThread(context, POST, callBack, tag, url, jsonObject.toString(), threadType);
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }

    /**
     * Reports a print result for one order. The bundle's data string must parse to an object
     * holding printed_at, status and message. That object becomes the body's data once xinfo has
     * been added to it.
     */
    public static void submitOrderPrintStatus(@NonNull Context context, @NonNull APICallBack callBack, @NonNull APIBaseCallBack.TAG tag, @NonNull Bundle bundle, @NonNull APIThread.THREAD_TYPE threadType) {
        String apiBaseUrl = SettingHelper.getApiBaseUrl(context);
        String url = apiBaseUrl + "/api/v2/kiosk/order/print-status";

        try {
            final int orderId = bundle.getInt("order_id");
            if (orderId < 1) {
                callBack.onApiFail(new Exception("missing order_id in bundle or order_id is less than 1."), tag);
                return;
            }

            JSONObject data = JSONReader.getJSONObject(bundle.getString("data"));
            if (data == null || !data.has("printed_at") || !data.has("status") || !data.has("message")) {
                callBack.onApiFail(new Exception("missing data in bundle or data is not a valid json or in json missing values {printed_at, status, message}"), tag);
                return;
            }

            JSONObject jsonObject = getApiJsonObject();
            jsonObject.accumulate("api_token", getApiToken(context));
            jsonObject.accumulate("app_session", SettingHelper.getAppSession(context));
            jsonObject.accumulate("order_id", orderId);

            // xinfo
            JSONObject xinfo = new JSONObject();
            // xinfo repeats order_id and adds the device's GMT send time. It also carries the
            // printer description, but only when JSONReader returns an object for printer_info;
            // otherwise that field is left out.
            xinfo.accumulate("order_id", orderId);
            xinfo.accumulate("send_at", TimeUtils.getDeviceTimeInGMT());
            final JSONObject printer_info = JSONReader.getJSONObject(bundle.getString("printer_info"));
            if (printer_info != null) {
                xinfo.accumulate("printer_info", printer_info);
            }
            // If the caller's data already has an xinfo key, accumulate does not replace it but
            // turns the key into an array holding both values.
            data.accumulate("xinfo", xinfo);

            jsonObject.accumulate("data", data);

            APIThread.getInstance().runWriteRequestOnThread(context, PUT, callBack, tag, url, jsonObject.toString(), threadType);
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }

    /**
     * Uploads stored uptime rows as data.uptimes, each with its id, catalog_id, created_at and
     * updated_at. The device is identified only by kiosk_udid, without an api_token. A missing or
     * empty list is reported as missing data in bundle and nothing is sent.
     */
    public static void submitKioskUptime(@NonNull Context context, @NonNull APICallBack callBack, @NonNull APIBaseCallBack.TAG tag, @NonNull Bundle bundle, @NonNull APIThread.THREAD_TYPE threadType) {
        String apiBaseUrl = SettingHelper.getApiBaseUrl(context);
        String url = apiBaseUrl + "/api/v2/kiosk/uptime";

        try {
            ArrayList<DBKioskUptimeModel> data = bundle.getParcelableArrayList("list");
            if (data != null && !data.isEmpty()) {
                final JSONObject jsonObject = getApiJsonObject();
                JSONObject list = new JSONObject();
                JSONArray items = new JSONArray();
                for (DBKioskUptimeModel dbCartModel :
                        data) {
                    JSONObject itemInfo = new JSONObject();
                    itemInfo.accumulate("id", dbCartModel.id);
                    itemInfo.accumulate("catalog_id", dbCartModel.catalog_id);
                    itemInfo.accumulate("created_at", dbCartModel.created_at);
                    itemInfo.accumulate("updated_at", dbCartModel.updated_at);

                    items.put(itemInfo);
                }

                list.accumulate("uptimes", items);

                jsonObject.accumulate("kiosk_udid", DeviceUtils.getKioskUDID(context));
                jsonObject.accumulate("app_session", SettingHelper.getAppSession(context));
                jsonObject.accumulate("data", list);

                // This return skips the failure report below, which is reached only when the list
                // was null or empty.
                APIThread.getInstance().runWriteRequestOnThread(context, PUT, callBack, tag, url, jsonObject.toString(), threadType);
                return;
            }

            callBack.onApiFail(new Exception("missing data in bundle."), tag);
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }

    /**
     * Requests a verification code for one form question version, passing the bundle's secret;
     * form_question_version_id is 0 when absent.
     */
    public static void getVerificationCode(@NonNull Context context, @NonNull APICallBack callBack, @NonNull APIBaseCallBack.TAG tag, @NonNull Bundle bundle, @NonNull APIThread.THREAD_TYPE threadType) {
        String apiBaseUrl = SettingHelper.getApiBaseUrl(context);
        String url = apiBaseUrl + "/api/v2/kiosk/verification/code-get";

        try {
            JSONObject data = new JSONObject();
            data.accumulate("secret", bundle.getString("secret"));
            data.accumulate("form_question_version_id", bundle.getInt("form_question_version_id"));

            JSONObject jsonObject = getApiJsonObject();
            jsonObject.accumulate("api_token", getApiToken(context));
            jsonObject.accumulate("app_session", SettingHelper.getAppSession(context));
            jsonObject.accumulate("data", data);

            APIThread.getInstance().runWriteRequestOnThread(context, PUT, callBack, tag, url, jsonObject.toString(), threadType);
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }

    /**
     * Sends code and reference_id as strings exactly as the bundle holds them, by PUT to the
     * code-verify endpoint.
     */
    public static void verifyVerificationCode(@NonNull Context context, @NonNull APICallBack callBack, @NonNull APIBaseCallBack.TAG tag, @NonNull Bundle bundle, @NonNull APIThread.THREAD_TYPE threadType) {
        String apiBaseUrl = SettingHelper.getApiBaseUrl(context);
        String url = apiBaseUrl + "/api/v2/kiosk/verification/code-verify";

        try {
            JSONObject data = new JSONObject();
            data.accumulate("code", bundle.getString("code"));
            data.accumulate("reference_id", bundle.getString("reference_id"));

            JSONObject jsonObject = getApiJsonObject();
            jsonObject.accumulate("api_token", getApiToken(context));
            jsonObject.accumulate("app_session", SettingHelper.getAppSession(context));
            jsonObject.accumulate("data", data);

            APIThread.getInstance().runWriteRequestOnThread(context, PUT, callBack, tag, url, jsonObject.toString(), threadType);
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }

    /**
     * Asks the OTP endpoint to send a code of the given type to the given recipient. reference_id
     * is included only when it is non-empty, whereas verifyPhoneOTP always sends it.
     */
    public static void getPhoneOTP(@NonNull Context context, @NonNull APICallBack callBack, @NonNull APIBaseCallBack.TAG tag, @NonNull Bundle bundle, @NonNull APIThread.THREAD_TYPE threadType) {
        String apiBaseUrl = SettingHelper.getApiBaseUrl(context);
        String url = apiBaseUrl + "/api/v2/kiosk/otp/send";

        try {
            JSONObject data = new JSONObject();
            data.accumulate("type", bundle.getString("type"));
            data.accumulate("to", bundle.getString("to"));

            String referenceId = bundle.getString("reference_id");
            if (!TextUtils.isEmpty(referenceId)) {
                data.accumulate("reference_id", referenceId);
            }

            JSONObject jsonObject = getApiJsonObject();
            jsonObject.accumulate("api_token", getApiToken(context));
            jsonObject.accumulate("app_session", SettingHelper.getAppSession(context));
            jsonObject.accumulate("data", data);

            APIThread.getInstance().runWriteRequestOnThread(context, PUT, callBack, tag, url, jsonObject.toString(), threadType);
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }

    /**
     * Uses the same body shape as verifyVerificationCode, sent to the OTP verify endpoint.
     */
    public static void verifyPhoneOTP(@NonNull Context context, @NonNull APICallBack callBack, @NonNull APIBaseCallBack.TAG tag, @NonNull Bundle bundle, @NonNull APIThread.THREAD_TYPE threadType) {
        String apiBaseUrl = SettingHelper.getApiBaseUrl(context);
        String url = apiBaseUrl + "/api/v2/kiosk/otp/verify";

        try {
            JSONObject data = new JSONObject();
            data.accumulate("code", bundle.getString("code"));
            data.accumulate("reference_id", bundle.getString("reference_id"));

            JSONObject jsonObject = getApiJsonObject();
            jsonObject.accumulate("api_token", getApiToken(context));
            jsonObject.accumulate("app_session", SettingHelper.getAppSession(context));
            jsonObject.accumulate("data", data);

            APIThread.getInstance().runWriteRequestOnThread(context, PUT, callBack, tag, url, jsonObject.toString(), threadType);
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }

    public static void getPackageCode(@NonNull Context context, @NonNull APICallBack callBack, @NonNull APIBaseCallBack.TAG tag, @NonNull Bundle bundle, @NonNull APIThread.THREAD_TYPE threadType) {
        String apiBaseUrl = SettingHelper.getApiBaseUrl(context);
        String url = apiBaseUrl + "/api/v2/kiosk/order/package-code";

        try {
            JSONObject data = new JSONObject();
            // package_id is converted to a string before sending, so a missing id goes out as "0"
            // rather than being rejected.
            data.accumulate("package_id", Integer.toString(bundle.getInt("package_id")));

            JSONObject jsonObject = getApiJsonObject();
            jsonObject.accumulate("api_token", getApiToken(context));
            jsonObject.accumulate("app_session", SettingHelper.getAppSession(context));
            jsonObject.accumulate("data", data);

            APIThread.getInstance().runWriteRequestOnThread(context, POST, callBack, tag, url, jsonObject.toString(), threadType);
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }

    /**
     * Asks for the current state of the packages whose ids the bundle holds under "packages"; the
     * reply lists them as packages[{product}], as cart-verify does.
     */
    public static void getOrderPackages(@NonNull Context context, @NonNull APICallBack callBack, @NonNull APIBaseCallBack.TAG tag, @NonNull Bundle bundle, @NonNull APIThread.THREAD_TYPE threadType) {
        String apiBaseUrl = SettingHelper.getApiBaseUrl(context);
        String url = apiBaseUrl + "/api/v2/kiosk/order/packages";

        try {
            JSONArray packages = new JSONArray();
            int[] packageIds = bundle.getIntArray("packages");
            // A missing packages array still sends data.packages, as an empty array, rather than
            // failing.
            if (packageIds != null) {
                for (int packageId : packageIds) {
                    packages.put(packageId);
                }
            }

            JSONObject data = new JSONObject();
            data.accumulate("packages", packages);

            JSONObject jsonObject = getApiJsonObject();
            jsonObject.accumulate("api_token", getApiToken(context));
            jsonObject.accumulate("app_session", SettingHelper.getAppSession(context));
            jsonObject.accumulate("data", data);

            APIThread.getInstance().runWriteRequestOnThread(context, POST, callBack, tag, url, jsonObject.toString(), threadType);
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }

    /**
     * Queries an order's status by PUT. order_id goes out as a string here, whereas getOrder sends
     * a number, and retry defaults to 1 when the bundle lacks it.
     */
    public static void getPaymentStatus(@NonNull Context context, @NonNull APICallBack callBack, @NonNull APIBaseCallBack.TAG tag, @NonNull Bundle bundle, @NonNull APIThread.THREAD_TYPE threadType) {
        String apiBaseUrl = SettingHelper.getApiBaseUrl(context);
        String url = apiBaseUrl + "/api/v2/kiosk/order/status";

        try {
            final int orderId = bundle.getInt("order_id");
            if (orderId < 1) {
                callBack.onApiFail(new Exception("missing order_id in bundle or order_id is less than 1."), tag);
                return;
            }

            JSONObject jsonObject = getApiJsonObject();
            jsonObject.accumulate("api_token", getApiToken(context));
            jsonObject.accumulate("app_session", SettingHelper.getAppSession(context));
            jsonObject.accumulate("order_id", String.valueOf(orderId));
            jsonObject.accumulate("retry", bundle.getInt("retry", 1));

            APIThread.getInstance().runWriteRequestOnThread(context, PUT, callBack, tag, url, jsonObject.toString(), threadType);
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }

    /**
     * Lets a script call a backend endpoint under the script API path, chosen by the bundle's
     * path. The null checks run despite the annotations, because the annotations are not enforced
     * at runtime; a null context or callback returns silently.
     */
    public static void callScriptApi(@NonNull Context context, @NonNull APICallBack callBack, @NonNull APIBaseCallBack.TAG tag, Bundle bundle, @NonNull APIThread.THREAD_TYPE threadType) {
        if (context == null || callBack == null) {
            return;
        }

        if (bundle == null) {
            callBack.onApiFail(new Exception("APICallBack.TAG tag = " + tag + " empty bundle."), tag);
            return;
        }

        // script_id must be positive; getInt yields 0 for a missing key, so a missing id is
        // rejected here.
        final int script_id = bundle.getInt("script_id");
        if (script_id < 1) {
            callBack.onApiFail(new Exception("APICallBack.TAG tag = " + tag + " invalid scriptId = " + script_id), tag);
            return;
        }

        final String path = bundle.getString("path");
        if (TextUtils.isEmpty(path)) {
            callBack.onApiFail(new Exception("APICallBack.TAG tag = " + tag + " empty path."), tag);
            return;
        }

        try {
            final String apiBaseUrl = SettingHelper.getApiBaseUrl(context) + "/api/v2/kiosk/script/api/";
            String url = apiBaseUrl + path;
            url = new URL(url).toURI().normalize().toString();

            if (!url.startsWith(new URL(apiBaseUrl).toURI().normalize().toString())) {
                callBack.onApiFail(new Exception("APICallBack.TAG tag = " + tag + " invalid end_point."), tag);
                return;
            }

            JSONObject jsonObject = getApiJsonObject();
            jsonObject.accumulate("app_session", SettingHelper.getAppSession(context));
            jsonObject.accumulate("api_token", getApiToken(context));
            jsonObject.accumulate("script_id", script_id);

            final String data = bundle.getString("data");
            final JSONObject _data = JSONReader.getJSONObject(data, new JSONObject());
            jsonObject.accumulate("data", _data);

            // The normalized URL, not the raw concatenation, is the one requested.
            APIThread.getInstance().runWriteRequestOnThread(context, POST, callBack, tag, url, jsonObject.toString(), threadType);
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }

    /**
     * Forwards a request described entirely by the bundle's data JSON, parsed by ProxyApi, to
     * whatever URL it names; no base URL, source, session or token is added. GET takes the read
     * path with headers, certificate and alias. Every other method takes the write path with
     * headers and body. Both use APIConstant.THREAD_WHAT_API_PROXY.
     */
    public static void callApiProxy(@NonNull Context context, @NonNull APICallBack callBack, @NonNull APIBaseCallBack.TAG tag, Bundle bundle, @NonNull APIThread.THREAD_TYPE threadType) {
        if (context == null || callBack == null) {
            return;
        }

        if (bundle == null) {
            callBack.onApiFail(new Exception("APICallBack.TAG tag = " + tag + " empty bundle."), tag);
            return;
        }

        try {
            String data = bundle.getString("data");
            ProxyApi api = ProxyApi.parse(data);

            String url = api.url;

            if (TextUtils.isEmpty(url)) {
                callBack.onApiFail(new Exception("APICallBack.TAG tag = " + tag + " empty url."), tag);
                return;
            }

            // The method is compared by identity with the GET constant, so any other value from
            // getByName, null included, takes the write branch.
            if (api.method == GET) {
                APIThread.getInstance().runReadRequestOnThread(context, callBack, tag, api.properties, api.propertyValues, url, api.certificate, api.certificate_alias, false, APIConstant.THREAD_WHAT_API_PROXY, threadType);
            } else {
                String body;

                if (!TextUtils.isEmpty(api.body)) {
                    // The body arrives Base64-encoded and is decoded to bytes, then to a String in
                    // the platform default charset. Base64.decode throws IllegalArgumentException
                    // on bad input, which the catch reports. An absent body becomes an empty
                    // string rather than null.
                    byte[] decode = Base64.decode(api.body, Base64.DEFAULT);
                    body = new String(decode);
                } else {
                    body = "";
                }

                APIThread.getInstance().runWriteRequestOnThread(context, api.method, callBack, tag, api.properties, api.propertyValues, url, body, APIConstant.THREAD_WHAT_API_PROXY, threadType);
            }
        } catch (Exception e) {
            callBack.onApiFail(e, tag);
        }
    }

    /**
     * Returns a new object holding only source each time, so every body built from it starts with
     * source kiosk_app_android and callers never share state through it.
     */
    private static JSONObject getApiJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.accumulate("source", "kiosk_app_android");
        return jsonObject;
    }

    /**
     * Parsed form of a proxied request: the target URL, the method, the raw header lines split
     * into name and value arrays, the encoded body text, and an optional certificate with its
     * alias.
     */
    private static class ProxyApi {
        private static final int WHAT_API_PROXY = 8;

        private RestClient.RequestMethod method;
        private String url;
        private String[] header;
        private String body;
        private String certificate;
        private String certificate_alias;

        /**
         * These two arrays are parallel: index i of each comes from header line i, and both stay
         * null when there are no header lines.
         */
        String[] properties;
        String[] propertyValues;

        /**
         * Reads the api member of the JSON string and copies its url, method name, header lines,
         * certificate, certificate_alias and body into a new instance, then splits the header
         * lines.
         */
        private static ProxyApi parse(String strapiApi) {
            final ProxyApi id = new ProxyApi();
            JSONObject proxyApi = JSONReader.getJSONObject(JSONReader.getJSONObject(strapiApi), "api");
            id.url = JSONReader.getString(proxyApi, "url");
            id.method = RestClient.RequestMethod.getByName(JSONReader.getString(proxyApi, "method"));
            id.header = JSONReader.getStringArrayFromJsonArray(proxyApi, "header");
            id.certificate = JSONReader.getString(proxyApi, "certificate");
            id.certificate_alias = JSONReader.getString(proxyApi, "certificate_alias");
            id.body = JSONReader.getString(proxyApi, "body");

            if (id.header != null) {
                int sz = id.header.length;
                if (sz > 0) {
                    id.properties = new String[sz];
                    id.propertyValues = new String[sz];

                    for (int i = 0; i < sz; i++) {
                        String p = id.header[i];

                        if (!android.text.TextUtils.isEmpty(p)) {
                            // "Name: value" header; a header without a value uses its name as value
                            String[] l = p.split(":", 2);

                            // Splitting with a limit of 2 cuts only at the first colon, so a:b:c
                            // gives the name a and the value b:c; surrounding spaces are trimmed
                            // from both.
                            if (l != null && l.length >= 1) {
                                String key = l[0].trim();
                                String value = l.length == 1 ? key : l[1].trim();

                                // A line that is empty, or whose name or value is empty after
                                // trimming, such as ": x", leaves null at index i in both arrays.
                                // The arrays keep the header array's length and can hold gaps.
                                if (!android.text.TextUtils.isEmpty(key) && !android.text.TextUtils.isEmpty(value)) {
                                    id.properties[i] = key;
                                    id.propertyValues[i] = value;
                                }
                            }
                        }
                    }
                }
            }

            return id;
        }
    }
}
