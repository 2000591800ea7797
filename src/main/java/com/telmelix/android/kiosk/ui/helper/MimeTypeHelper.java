/*
 * Resolves MIME types from URLs or file extensions. The platform MimeTypeMap is consulted first,
 * and a lazily created singleton keeps a fallback map loaded once from a JSON asset whose keys are
 * extensions with a leading dot. getMimeType takes the extension from the URL and passes it to
 * getMimeTypeFromExtension, which returns the caller's default when neither source knows it.
 */
package com.telmelix.android.kiosk.ui.helper;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class MimeTypeHelper {
    private static final String FILE_NAME = "file_extension_to_mime_types.json";
    private static MimeTypeHelper instance = null;
    private final Map<String, String> mapExtensionToMime;

    /**
     * Reads the whole asset and copies each top-level JSON key and its string value into the map.
     * An IOException or an empty file leaves the map empty, so only the platform lookup works.
     */
    private MimeTypeHelper(Context context) {
        mapExtensionToMime = new HashMap<>();
        try {
            InputStream inputStream = context.getAssets().open(FILE_NAME);
            byte[] bytes = IOUtils.readStream(inputStream);
            if (bytes != null && bytes.length > 0) {
                String data = new String(bytes, 0, bytes.length);

                JSONObject jsonObject = JSONReader.getJSONObject(data);
                Iterator<String> iterator = jsonObject.keys();
                String extension;
                while (iterator.hasNext()) {
                    extension = iterator.next();
                    mapExtensionToMime.put(extension, JSONReader.getString(jsonObject, extension));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The context is used only on the first call; later calls return the existing instance
     * whatever context is passed.
     */
    public static MimeTypeHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MimeTypeHelper(context);
        }
        return instance;
    }

    public String getMimeType(String url) {
        return getMimeType(url, null);
    }

    public String getMimeType(String url, String defaultIfNotFound) {
        // MimeTypeMap takes the extension from the URL, e.g. "a/b.pdf" gives "pdf", and returns an
        // empty string when there is none, which leads to the default.
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url);
        return getMimeTypeFromExtension(fileExtension, defaultIfNotFound);
    }

    public String getMimeTypeFromExtension(String fileExtension, String defaultIfNotFound) {
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
        String mimeType = null;
        if (!TextUtils.isEmpty(fileExtension)) {
            // The asset keys carry a leading dot, so "pdf" is looked up as ".pdf", but only in the
            // fallback map.
            String extension = "." + fileExtension;
            if (mimeTypeMap.hasExtension(fileExtension)) {
                mimeType = mimeTypeMap.getMimeTypeFromExtension(fileExtension);
            } else if (mapExtensionToMime.containsKey(extension)) {
                mimeType = mapExtensionToMime.get(extension);
            }
        }

        // The default may itself be null, as with the single-argument getMimeType.
        if (mimeType == null) {
            mimeType = defaultIfNotFound;
        }

        return mimeType;
    }
}
