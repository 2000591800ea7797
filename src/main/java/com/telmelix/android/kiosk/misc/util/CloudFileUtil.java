/*
 * Downloads a cloud file's zip archive, checks it against the sizes and SHA-256 digests in the
 * file's metadata, unpacks it, and delivers the text of the JSON file it contains through
 * Callback. Work started on the main thread is moved to APIThread's sync thread. After a download,
 * a JSON file already present and valid in the unpack directory is used first, and the zip checks
 * are skipped. Every failure ends in Callback.onError with a text message.
 */
package com.telmelix.android.kiosk.misc.util;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.telmelix.android.kiosk.api.client.APIBaseCallBack.TAG;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.model.db.DBCloudFileModel;
import com.telmelix.android.kiosk.model.db.DBCloudFileModel.MetadataInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class CloudFileUtil {

    public interface Callback {
        void onComplete(TAG tag, String json);

        void onError(TAG tag, String error);
    }

    private CloudFileUtil() {
    }

    public static void downloadCloudFile(final Context context, final TAG tag, final String tempDirName, final DBCloudFileModel cloudFile, final Callback callback) {
        // Off the main thread the task runs directly in the calling thread. Callbacks therefore
        // arrive on whichever thread performs the work.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            APIThread.getInstance().runOnThread(new Runnable() {
                @Override
                public void run() {
                    doTask(context, tag, tempDirName, cloudFile, callback);
                }
            }, 1, APIThread.THREAD_TYPE.SYNC_THREAD);
        } else
            doTask(context, tag, tempDirName, cloudFile, callback);
    }

    private static void doTask(final Context context, final TAG tag, final String tempDirName, final DBCloudFileModel cloudFile, final Callback callback) {
        final MetadataInfo metadataInfo = cloudFile.getMetadataInfo();
        // Both the json and the zip entries are required, since the download uses the zip entry
        // and the final result comes from the json entry.
        if (metadataInfo == null || metadataInfo.json == null || metadataInfo.zip == null) {
            errorCallback(tag, callback, "Empty metadata");
            return;
        }

        DownloadFileUtils.DownloadInfo downloadInfo = new DownloadFileUtils.DownloadInfo(cloudFile.catalog_id,
                tempDirName, URLUtils.getURL(context, cloudFile.uri, cloudFile.ext),
                cloudFile.hash_id, metadataInfo.zip.file,
                metadataInfo.zip.sha256, metadataInfo.zip.byte_count);

        DownloadFileUtils.downloadFileInParts(context, downloadInfo,
                new DownloadFileUtils.Callback() {
                    @Override
                    public void onComplete(File unpackTempDir, File zipFile) {
                        // This first check runs with showError false, so a missing or mismatched
                        // JSON file is not reported and only leads on to the zip path.
                        if (completeJsonTask(context, tag, unpackTempDir, cloudFile, callback, metadataInfo, false))
                            return;

                        completeZipTask(context, tag, unpackTempDir, cloudFile, callback, metadataInfo, zipFile);
                    }

                    @Override
                    public void onError(String message) {
                        errorCallback(tag, callback, message);
                    }

                    @Override
                    public void onProgress(int percent) {

                    }
                }, APIThread.THREAD_TYPE.SYNC_THREAD);

    }

    /**
     * Checks run in order (existence, byte count, SHA-256), and only the first failure is
     * reported. Returns true only after the unpacked JSON has been delivered through onComplete.
     */
    private static boolean completeZipTask(final Context context, TAG tag, File unpackTempDir, DBCloudFileModel cloudFile, Callback callback, MetadataInfo metadataInfo, File zipFile) {
        if (!zipFile.exists()) {
            errorCallback(tag, callback, "Zip File Not Found");
            return false;
        } else if (zipFile.length() != metadataInfo.zip.byte_count) {
            errorCallback(tag, callback, "Zip File Size is Different");
            return false;
        } else if (!FileAlgorithmUtils.equalsSHA256(metadataInfo.zip.sha256, zipFile)) {
            errorCallback(tag, callback, "Zip File Sha256 is Different");
            return false;
        } else {
            ZipUtil.unpackZip(zipFile, unpackTempDir);
            if (completeJsonTask(context, tag, unpackTempDir,
                    cloudFile, callback, metadataInfo, true)) {
                return true;
            }
        }

        // Reached only when the JSON check after unpacking fails.
        errorCallback(tag, callback, "JSON Task failure");

        return false;
    }

    /**
     * Returns true when the file passes the existence, size and digest checks and has non-empty
     * content. In that case onComplete has been called if a callback exists. showError only
     * affects these three checks and the empty-content case. getJson reports its own errors either
     * way.
     */
    private static boolean completeJsonTask(Context context, TAG tag, File unpackTempDir, DBCloudFileModel cloudFile, Callback callback, MetadataInfo metadataInfo, boolean showError) {
        File jsonFile = new File(unpackTempDir, metadataInfo.json.file);

        if (!jsonFile.exists()) {
            if (showError)
                errorCallback(tag, callback, "JSON File Not Found");
            return false;
        } else if (jsonFile.length() != metadataInfo.json.byte_count) {
            if (showError)
                errorCallback(tag, callback, "JSON File Size is Different");
            return false;
        } else if (!FileAlgorithmUtils.equalsSHA256(metadataInfo.json.sha256, jsonFile)) {
            if (showError)
                errorCallback(tag, callback, "JSON File Sha256 is Different");
            return false;
        } else {
            String json = getJson(tag, callback, metadataInfo, jsonFile);
            if (!TextUtils.isEmpty(json)) {

                if (callback != null)
                    callback.onComplete(tag, json);

                return true;
            } else {
                if (showError)
                    errorCallback(tag, callback, "JSON File is Empty");
            }
        }

        return false;
    }

    /**
     * Reads the whole file into memory and compares the actual byte count with the metadata count
     * again. The bytes are decoded with the platform default charset.
     */
    private static String getJson(TAG tag, Callback callback, MetadataInfo metadataInfo, File jsonFile) {
        byte[] result = null;
        try {
            result = IOUtils.readStream(new FileInputStream(jsonFile));
        } catch (IOException e) {
            errorCallback(tag, callback, e.getMessage());
            return null;
        }

        long byteCount = metadataInfo.json.byte_count;
        long downloadedByteCount = result.length;

        if (downloadedByteCount != byteCount) {
            errorCallback(tag, callback, "Json file size not matched[size - " + byteCount + " downloaded - " + downloadedByteCount + "]");
            return null;
        }

        return new String(result, 0, result.length);
    }

    /**
     * A null callback is allowed, and errors are then dropped.
     */
    private static void errorCallback(TAG tag, Callback callback, String message) {
        if (callback != null)
            callback.onError(tag, message);
    }
}
