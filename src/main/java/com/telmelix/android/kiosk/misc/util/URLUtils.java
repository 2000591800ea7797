/*
 * Builds image URLs of the form base/name.ext, using the configured image base URL together with
 * either a DBImageModel or explicit parts. An empty string is returned when any required part is
 * missing.
 */
package com.telmelix.android.kiosk.misc.util;

import android.content.Context;
import android.text.TextUtils;

import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class URLUtils implements AppConstants {

    /**
     * For uri "abc", an empty ext and size "md", the name becomes "abc-md" and the ext falls back
     * to "png", giving base/abc-md.png. An empty size leaves the name without a suffix.
     */
    public static String getImageURL(Context mContext, DBImageModel imageModel, String size) {
        if (mContext == null || imageModel == null) {
            return "";
        }

        String uri = imageModel.uri;
        String ext = imageModel.ext;

        uri = StringUtils.checkEmptyString(uri);
        ext = StringUtils.checkEmptyString(ext, "png");

        if (TextUtils.isEmpty(size)) {
            return getURL(SettingHelper.getImageBaseUrl(mContext), uri, ext);
        } else {
            return getURL(SettingHelper.getImageBaseUrl(mContext), uri + "-" + size, ext);
        }
    }

    public static String getURL(Context context, String name, String ext) {
        String baseUrl = SettingHelper.getImageBaseUrl(context);
        return getURL(baseUrl, name, ext);
    }

    /**
     * Any empty part returns "" rather than a partial URL.
     */
    public static String getURL(String baseUrl, String name, String ext) {
        if (TextUtils.isEmpty(baseUrl)
                || TextUtils.isEmpty(name)
                || TextUtils.isEmpty(ext)) {
            return "";
        }

        StringBuffer url = new StringBuffer();
        url.append(baseUrl);
        url.append("/");
        url.append(name);
        url.append(".");
        url.append(ext);

        try {
            // The URL and URI round trip only checks the string. A valid string comes back from
            // the URI, and one rejected by either step is returned exactly as built.
            return new URL(url.toString()).toURI().toString();
        } catch (MalformedURLException | URISyntaxException e) {
            return url.toString();
        }
    }
}
