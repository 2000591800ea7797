/*
 * Describes a downloadable web asset and works out its local download state. getFile places the
 * asset in the catalog's web-assets directory under a name derived from the url. getInfoFile
 * points to a sibling ".info" file that holds DownloadInfoModel JSON. updateState checks the url,
 * the checksum, the file, that info file and finally the SHA-256 match, and stores the matching
 * DownloadState string in state. The config JSON is parsed once into a cached ConfigModel that
 * holds the user agent.
 */
package com.telmelix.android.kiosk.model.db;

import android.content.Context;
import android.text.TextUtils;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.util.FileAlgorithmUtils;
import com.telmelix.android.kiosk.misc.util.FileUtils;
import com.telmelix.android.kiosk.misc.util.IOUtils;
import com.telmelix.android.kiosk.misc.util.ModelUtils;

import java.io.File;

import org.json.JSONObject;

public class DBWebAssetModel {
    private static final String LOG_CLASS = "DBWebAssetModel";

    public int id;
    public int catalog_id;
    public String url;
    public String sha256;
    public int _byte;
    public String enabled_at;
    public String config;
    /**
     * Holds a DownloadState.state string such as "downloaded" and stays empty until updateState
     * runs.
     */
    public String state;

    public DBWebAssetModel() {
        url = "";
        sha256 = "";
        enabled_at = "";
        config = "";
        state = "";
    }

    /**
     * state is not copied, so the clone has an empty state until updateState is called on it.
     */
    @Override
    public DBWebAssetModel clone() {
        DBWebAssetModel dbWebAssetModel = new DBWebAssetModel();
        dbWebAssetModel.id = id;
        dbWebAssetModel.catalog_id = catalog_id;
        dbWebAssetModel.url = url;
        dbWebAssetModel.sha256 = sha256;
        dbWebAssetModel._byte = _byte;
        dbWebAssetModel.enabled_at = enabled_at;
        dbWebAssetModel.config = config;
        return dbWebAssetModel;
    }

    public void print(String tagId, String methodName) {
        ModelUtils m = new ModelUtils(tagId, methodName, LOG_CLASS, catalog_id);
        m.print("id", id);
        m.print("catalog_id", catalog_id);
        m.print("url", url);
        m.print("sha256", sha256);
        m.print("_byte", _byte);
        m.print("enabled_at", enabled_at);
        m.print("config", config);
    }

    @Override
    public String toString() {
        return "DBWebAssetModel{" +
                "id=" + id +
                ", catalog_id=" + catalog_id +
                ", url='" + url + '\'' +
                ", fileName='" + getFileName() + '\'' +
                ", sha256='" + sha256 + '\'' +
                ", _byte=" + _byte +
                ", enabled_at='" + enabled_at + '\'' +
                ", config='" + config + '\'' +
                ", state='" + state + '\'' +
                '}';
    }

    /**
     * The checks run in order and the first hit wins: missing url, missing checksum, missing or
     * zero-length file, an info file reporting DOWNLOADING, then the hash comparison. For example,
     * with url and sha256 set, a 500-byte file and an info file whose download_state is 1, the
     * result is "downloading" and the hash is never computed.
     */
    public void updateState(File file) {
        if (TextUtils.isEmpty(url)) {
            state = DownloadState.EMPTY_URL.state;
        } else if (TextUtils.isEmpty(sha256)) {
            state = DownloadState.EMPTY_CHECKSUM.state;
        } else if (!file.exists() || file.length() < 1) {
            state = DownloadState.EMPTY_FILE.state;
        } else {
            File infoFile = getInfoFile(file);
            if (infoFile.exists()) {
                byte[] infoBytes = IOUtils.readFromFile(infoFile);
                // An unreadable or empty info file falls through to the hash check.
                if (infoBytes != null && infoBytes.length > 0) {
                    String infoStr = new String(infoBytes, 0, infoBytes.length);
                    DownloadInfoModel downloadInfoModel = DownloadInfoModel.parse(infoStr);

                    if (downloadInfoModel.download_state == DownloadInfoModel.DOWNLOADING) {
                        state = DownloadState.DOWNLOADING.state;
                        return;
                    }
                }
            }

            // Reached for a non-empty file whose info file is absent, empty or not in the
            // DOWNLOADING state.
            if (isOffline(file)) {
                state = DownloadState.DOWNLOADED.state;
            } else {
                state = DownloadState.SHA_256_NOT_MATCH.state;
            }
        }
    }

    public boolean isOffline(File file) {
        return FileAlgorithmUtils.equalsSHA256(sha256, file);
    }

    /**
     * The name depends only on the url, so two assets with the same url in one catalog map to the
     * same file.
     */
    public String getFileName() {
        return FileAlgorithmUtils.getAlgorithmMD5(url);
    }

    public File getFile(Context context) {
        File dir = FileUtils.getCatalogWebAssetsDir(context, catalog_id);
        return new File(dir, getFileName());
    }

    /**
     * For example, ".../assets/abc" gives ".../assets/abc.info" in the same directory.
     */
    public File getInfoFile(File file) {
        return new File(file.getParentFile(), file.getName() + ".info");
    }

    public boolean isEmpty() {
        // An id or catalog_id of 0 still counts as present. Only a negative id or catalog_id, an
        // empty url or checksum, or a size below one byte marks the asset as empty.
        return id < 0 || catalog_id < 0 || TextUtils.isEmpty(url) || TextUtils.isEmpty(sha256) || _byte < 1;
    }

    private ConfigModel configModel;

    /**
     * Parsed once and cached, so later changes to config are not picked up.
     */
    public ConfigModel getConfigModel() {
        if (configModel == null) {
            configModel = ConfigModel.parse(config);
        }
        return configModel;
    }

    public static class ConfigModel {
        public String user_agent;

        public ConfigModel() {
        }

        public static ConfigModel parse(String config) {
            JSONObject o = JSONReader.getJSONObject(config);
            ConfigModel configModel = new ConfigModel();
            configModel.user_agent = JSONReader.getString(o, "user_agent");
            return configModel;
        }
    }
}
