/*
 * Extends the base file model with a publish time, hash key and title, and turns a catalog file
 * into an image or video model, depending on the MIME type its extension maps to. Local storage is
 * derived from the file itself: getPrefix picks a base name, the suffixes .1, .0 and .info name
 * the data file and the two info files, and getFile places them in the catalog's documents or
 * image directory. isOffline compares the stored SHA-256 checksum with the local data file, which
 * decides whether a video starts in play or download state.
 */
package com.telmelix.android.kiosk.model.db;

import android.content.Context;
import android.text.TextUtils;

import com.telmelix.android.kiosk.misc.util.FileAlgorithmUtils;
import com.telmelix.android.kiosk.misc.util.FileUtils;
import com.telmelix.android.kiosk.misc.util.ModelUtils;
import com.telmelix.android.kiosk.misc.util.URLUtils;
import com.telmelix.android.kiosk.ui.helper.MimeTypeHelper;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;

import java.io.File;
import java.io.IOException;

public class DBCatalogFileModel extends DBFileModel {
    private static final String LOG_CLASS = "DBCatalogFileModel";
    private static final String DEFAULT_COLOR = "#FFFFFF";

    public String published_at = "";
    public String hash_key = "";
    public String title = "";

    @Override
    public DBCatalogFileModel clone() {
        // The cast needs the superclass clone to return an instance of the runtime class. Only the
        // three fields declared here are copied on top.
        DBCatalogFileModel dbCatalogFileModel = (DBCatalogFileModel) super.clone();
        dbCatalogFileModel.published_at = this.published_at;
        dbCatalogFileModel.hash_key = this.hash_key;
        dbCatalogFileModel.title = this.title;
        return dbCatalogFileModel;
    }

    @Override
    public ModelUtils print(String tag, String message, String LOG_CLASS) {
        // The LOG_CLASS parameter shadows the constant, so the qualified constant is what goes to
        // the superclass in the tag position, and the parameter is passed on as the class label.
        ModelUtils modelUtils = super.print(DBCatalogFileModel.LOG_CLASS, message, LOG_CLASS);
        modelUtils.print("published_at", published_at);
        modelUtils.print("hash_key", hash_key);
        modelUtils.print("title", title);
        return modelUtils;
    }

    public boolean isImage(Context context) {
        String mimeType = MimeTypeHelper.getInstance(context).getMimeTypeFromExtension(ext, "*/*");

        if (TextUtils.isEmpty(mimeType)) {
            return false;
        }

        return mimeType.toLowerCase().startsWith("image");
    }

    /**
     * Returns null for non-images. Edge colors are fixed to white, the title stands in for the
     * original file name, the owner is set to product_catalog_files, and size is cleared.
     */
    public DBImageModel getImage(Context context) {
        if (isImage(context)) {
            DBImageModel dbImageModel = new DBImageModel();
            dbImageModel.id = this.id;
            dbImageModel.catalog_id = this.catalog_id;
            dbImageModel.uri = this.uri;
            dbImageModel.ext = this.ext;
            dbImageModel.color_left = DEFAULT_COLOR;
            dbImageModel.color_right = DEFAULT_COLOR;
            dbImageModel.color_top = DEFAULT_COLOR;
            dbImageModel.color_bottom = DEFAULT_COLOR;
            dbImageModel.original_file_name = this.title;
            dbImageModel.checksum_sha256 = this.checksum_sha256;
            dbImageModel._byte = this._byte;
            dbImageModel.rank = this.rank;
            dbImageModel.metadata = this.metadata;
            dbImageModel.image_owner = "product_catalog_files";
            dbImageModel.size = null;
            return dbImageModel;
        }
        return null;
    }

    public boolean isVideo(Context context) {
        String mimeType = MimeTypeHelper.getInstance(context).getMimeTypeFromExtension(ext, "*/*");

        if (TextUtils.isEmpty(mimeType)) {
            return false;
        }

        return mimeType.toLowerCase().startsWith("video");
    }

    /**
     * Returns null unless the extension maps to a video MIME type. The title fills both
     * original_file_name and title, and the hash key becomes hash_id.
     */
    public DBVideoModel getVideo(Context context) {
        if (isVideo(context)) {
            DBVideoModel dbVideoModel = new DBVideoModel();
            dbVideoModel.id = this.id;
            dbVideoModel.creator_user_id = - 101;
            dbVideoModel.published_at = this.published_at;
            dbVideoModel.hash_id = this.hash_key;
            dbVideoModel.catalog_id = this.catalog_id;
            dbVideoModel.uri = this.uri;
            dbVideoModel.ext = this.ext;
            dbVideoModel.config = this.config;
            dbVideoModel.original_file_name = this.title;
            dbVideoModel.checksum_sha256 = this.checksum_sha256;
            dbVideoModel.video_byte = this._byte;
            dbVideoModel.rank = this.rank;
            dbVideoModel.title = this.title;
            // isOffline goes through getFile, which creates an empty data file if none exists, so
            // calling getVideo can leave a placeholder file on disk before the checksum is
            // compared.
            dbVideoModel.state = isOffline(context) ? VideoHelper.VideoState.PLAY : VideoHelper.VideoState.DOWNLOAD;
            return dbVideoModel;
        }
        return null;
    }

    public boolean isOffline(Context context) {
        return isOffline(getFile(context));
    }

    /**
     * The file counts as available offline only when its SHA-256 matches checksum_sha256.
     */
    public boolean isOffline(File file) {
        return FileAlgorithmUtils.equalsSHA256(checksum_sha256, file);
    }

    public String getUrl(Context context) {
        return URLUtils.getURL(context, uri, ext);
    }

    /**
     * Font files keep their original file name from the metadata. Every other type uses the MD5 of
     * the download URL, so one URL always maps to the same local base name.
     */
    public String getPrefix(Context context) {
        if (isFontFile()) {
            return getMetaData().orig_file_name;
        } else {
            return FileAlgorithmUtils.getAlgorithmMD5(getUrl(context));
        }
    }

    private boolean isFontFile() {
        return getType() == DBFileModel.Type.FONT;
    }

    /**
     * Matches the instance getFileName for non-font files that resolve to the same URL: MD5 of the
     * URL plus ".1".
     */
    public static String getFileName(String fUrl) {
        return FileAlgorithmUtils.getAlgorithmMD5(fUrl) + ".1";
    }

    /**
     * The suffixes ".1", ".0" and ".info" all share one prefix. For example, prefix P gives P.1
     * for the data, P.0 for the Picasso info and P.info for the info file.
     */
    public String getFileName(Context context) {
        return getPrefix(context) + ".1";
    }

    public String getInfoFilePicassoName(Context context) {
        return getPrefix(context) + ".0";
    }

    public String getInfoFileName(Context context) {
        return getPrefix(context) + ".info";
    }

    /**
     * Fonts go to the catalog's documents directory and everything else to its image directory. A
     * missing file is created empty. The same File is returned whether creation succeeds, returns
     * false or throws, and an IOException is only printed.
     */
    private File getFile(Context context, String fileName) {
        File imgFolder = (getType() == DBFileModel.Type.FONT ? FileUtils.getDocumentsDir(context, catalog_id) : FileUtils.getImageDir(context, catalog_id));

        File file = new File(imgFolder, fileName);

        if (!file.exists()) {
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException ignored) {
                ignored.printStackTrace();
            }
        }

        return file;
    }

    public File getFile(Context context) {
        return getFile(context, getFileName(context));
    }

    public File getInfoFilePicasso(Context context) {
        return getFile(context, getInfoFilePicassoName(context));
    }

    public File getInfoFile(Context context) {
        return getFile(context, getInfoFileName(context));
    }

    /**
     * Negative ids, a missing uri, extension or checksum, or a _byte below 1 all count as empty.
     * An id of 0 does not.
     */
    public boolean isEmpty() {
        return this.id < 0 || this.catalog_id < 0 || TextUtils.isEmpty(this.uri) || TextUtils.isEmpty(this.ext) || TextUtils.isEmpty(this.checksum_sha256) || this._byte < 1;
    }

    /**
     * A looser check than isEmpty that looks only at uri and ext.
     */
    public boolean isEmptyCatalogFile() {
        return TextUtils.isEmpty(this.uri) || TextUtils.isEmpty(this.ext);
    }

    /**
     * Index 0 holds the width and index 1 the height, both taken from getProperties.
     */
    public int[] getImageWidthHeight() {
        int[] widthHeight = new int[2];

        Properties properties = getProperties();

        widthHeight[0] = properties.width;
        widthHeight[1] = properties.height;

        return widthHeight;
    }
}
