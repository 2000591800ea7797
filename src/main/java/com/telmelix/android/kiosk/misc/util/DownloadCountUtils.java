/*
 * Counts, for each content type of a catalog, how many items exist and how many are already stored
 * on the device, and reports progress to one static callback. calculateDownloadCount starts a
 * background worker that resets the shared map and runs the four compute methods in sequence. Each
 * method posts updateCounts every 20 items and once more when it finishes. updateCounts runs on
 * the UI thread, saves finished totals to settings for DeviceUtils.getSystemInfo, and passes the
 * shared map to the callback.
 */
package com.telmelix.android.kiosk.misc.util;

import android.content.Context;

import com.telmelix.android.kiosk.misc.cache.CatalogCache;
import com.telmelix.android.kiosk.model.db.DBCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.model.db.DBWebAssetModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.ui.theme.KioskTheme;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DownloadCountUtils {
    /**
     * Holds one entry per DownloadType, replaced with new objects when each run starts. Its
     * monitor guards clearing, refilling and the callback's read. The worker changes counts inside
     * entries without taking it.
     */
    private static final HashMap<DownloadType, DownloadCountData> map = new HashMap<>();
    /**
     * The most recently registered callback, shared by all runs; replacing it during a run sends
     * the remaining updates to the new receiver.
     */
    private static OnCountCompleteCallback callback;
    /**
     * Handle to the latest worker, used only to decide whether a new run may start.
     */
    private static Thread thread;
    /**
     * Progress is posted whenever the index is a multiple of 20. For example, 45 items give
     * partial updates at i = 0, 20 and 40, plus the final one, which makes four callbacks.
     */
    private static final int MAX_UPDATE_COUNT = 20;

    public static void setCallback(OnCountCompleteCallback callback) {
        DownloadCountUtils.callback = callback;
    }

    /**
     * The callback is set before the null checks, so even a rejected call replaces it. While a
     * worker is alive the call changes only the callback; the running worker keeps counting its
     * own catalog. The worker processes video, image, file and web asset counts in that order.
     */
    public static void calculateDownloadCount(final Context context, final DBCatalogModel catalog, OnCountCompleteCallback callback) {
        DownloadCountUtils.setCallback(callback);
        if (context == null || catalog == null) return;

        if (thread == null || !thread.isAlive()) {
            thread = ViewUtils.runOnBgThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (map) {
                        // Each run starts with fresh entries at 0/0 and isComputed false, so early
                        // callbacks show not-yet-processed types that way.
                        map.clear();

                        for (DownloadType type : DownloadType.values()) {
                            map.put(type, new DownloadCountData());
                        }
                    }

                    final KioskTheme kioskTheme = SettingHelper.getKioskTheme(context);
                    final int catalogId = catalog.id;

                    computeVideoCounts(context, catalogId, kioskTheme);
                    computeImageCounts(context, catalogId, kioskTheme);
                    computeCatalogFileCounts(context, catalogId, kioskTheme);
                    computeWebAssetsCounts(context, catalogId, kioskTheme);
                }
            }, false);
        }
    }

    /**
     * The entry is taken on the calling thread, but its counts are read only when the Runnable
     * runs on the UI thread. A partial update may therefore show later numbers than when it was
     * posted. After each callback the UI thread sleeps 10 ms.
     */
    private static void updateCounts(final DownloadType type, final Context context, final boolean computationCompleted) {
        final DownloadCountData downloadCountData = map.get(type);
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (downloadCountData == null) {
                    return;
                }

                downloadCountData.isComputed = computationCompleted;
                switch (type) {
                    // These settings keys are the ones DeviceUtils.getSystemInfo reads back.
                    case IMAGE:
                        if (computationCompleted) {
                            SettingHelper.putInt(context, "catalog_image_all", downloadCountData.totalCount);
                            SettingHelper.putInt(context, "catalog_image_offline", downloadCountData.offlineCount);
                        }
                        break;
                    case VIDEO:
                        if (computationCompleted) {
                            SettingHelper.putInt(context, "catalog_video_all", downloadCountData.totalCount);
                            SettingHelper.putInt(context, "catalog_video_offline", downloadCountData.offlineCount);
                        }
                        break;
                    case CATALOG_FILES:
                        if (computationCompleted) {
                            SettingHelper.putInt(context, "catalog_file_all", downloadCountData.totalCount);
                            SettingHelper.putInt(context, "catalog_file_offline", downloadCountData.offlineCount);
                        }
                        break;
                    case WEB_ASSETS:
                        if (computationCompleted) {
                            SettingHelper.putInt(context, "catalog_web_assets_all", downloadCountData.totalCount);
                            SettingHelper.putInt(context, "catalog_web_assets_offline", downloadCountData.offlineCount);
                        }
                        break;
                }

                if (callback != null) {
                    synchronized (map) {
                        callback.onComplete(map);
                    }

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * totalCount is the full list size, including null entries; nulls are skipped and never
     * counted as offline. An image counts as offline when ImageUtils.isInStorage reports it for
     * its wrapper's size.
     */
    private static void computeImageCounts(Context context, int globalCatalogId, KioskTheme kioskTheme) {
        DownloadType type = DownloadType.IMAGE;
        DownloadCountData downloadCountData = map.get(type);
        if (downloadCountData == null) {
            return;
        }
        downloadCountData.totalCount = downloadCountData.offlineCount = 0;
        ArrayList<DBImageModel.Wrapper> imagesInFloor = CatalogCache.getImages(context,
                globalCatalogId, kioskTheme);
        if (imagesInFloor != null && !imagesInFloor.isEmpty()) {
            downloadCountData.totalCount = imagesInFloor.size();
            for (int i = 0; i < downloadCountData.totalCount; i++) {
                DBImageModel.Wrapper imageModelWrapper = imagesInFloor.get(i);
                if (imageModelWrapper == null) {
                    continue;
                }
                if (ImageUtils.isInStorage(context, imageModelWrapper.image, imageModelWrapper.size)) {
                    downloadCountData.offlineCount++;
                }
                if (i % MAX_UPDATE_COUNT == 0) {
                    updateCounts(type, context, false);
                }
            }
        }
        updateCounts(type, context, true);
    }

    /**
     * A video counts as offline only when VideoHelper finds a local file and that file's SHA-256
     * matches the model's checksum.
     */
    private static void computeVideoCounts(Context context, int globalCatalogId, KioskTheme kioskTheme) {
        DownloadType type = DownloadType.VIDEO;
        DownloadCountData downloadCountData = map.get(type);
        if (downloadCountData == null) {
            return;
        }
        downloadCountData.totalCount = downloadCountData.offlineCount = 0;
        ArrayList<DBVideoModel> videosInFloor = CatalogCache.getVideos(context,
                globalCatalogId, kioskTheme);
        if (videosInFloor != null && !videosInFloor.isEmpty()) {
            downloadCountData.totalCount = videosInFloor.size();
            for (int i = 0; i < downloadCountData.totalCount; i++) {
                DBVideoModel videoModel = videosInFloor.get(i);
                File targetFile = VideoHelper.getInstance(context).getVideoIfExist(videoModel, globalCatalogId);
                if (targetFile != null) {
                    if (FileAlgorithmUtils.equalsSHA256(videoModel.checksum_sha256, targetFile)) {
                        downloadCountData.offlineCount++;
                    }
                }
                if (i % MAX_UPDATE_COUNT == 0) {
                    updateCounts(type, context, false);
                }
            }
        }
        updateCounts(type, context, true);
    }

    /**
     * Each file's offline state comes from its model's isOffline check on the local file it
     * resolves.
     */
    private static void computeCatalogFileCounts(Context context, int globalCatalogId, KioskTheme kioskTheme) {
        DownloadType type = DownloadType.CATALOG_FILES;
        DownloadCountData downloadCountData = map.get(type);
        if (downloadCountData == null) {
            return;
        }
        downloadCountData.totalCount = downloadCountData.offlineCount = 0;
        ArrayList<DBCatalogFileModel> fileModels =
                CatalogCache.getCatalogFiles(context, globalCatalogId, kioskTheme);
        if (fileModels != null && !fileModels.isEmpty()) {
            downloadCountData.totalCount = fileModels.size();
            for (int i = 0; i < downloadCountData.totalCount; i++) {
                DBCatalogFileModel catalogFileModel = fileModels.get(i);
                if (catalogFileModel == null) {
                    continue;
                }
                if (catalogFileModel.isOffline(catalogFileModel.getFile(context))) {
                    downloadCountData.offlineCount++;
                }
                if (i % MAX_UPDATE_COUNT == 0) {
                    updateCounts(type, context, false);
                }
            }
        }
        updateCounts(type, context, true);
    }

    /**
     * The web asset list is fetched by catalog alone; the theme argument is not passed to the
     * cache.
     */
    private static void computeWebAssetsCounts(Context context, int globalCatalogId, KioskTheme kioskTheme) {
        DownloadType type = DownloadType.WEB_ASSETS;
        DownloadCountData downloadCountData = map.get(type);
        if (downloadCountData == null) {
            return;
        }
        downloadCountData.totalCount = downloadCountData.offlineCount = 0;
        ArrayList<DBWebAssetModel> webAssetModels = CatalogCache.getWebAssets(context, globalCatalogId);
        if (webAssetModels != null && !webAssetModels.isEmpty()) {
            downloadCountData.totalCount = webAssetModels.size();
            for (int i = 0; i < downloadCountData.totalCount; i++) {
                DBWebAssetModel webAssetModel = webAssetModels.get(i);
                if (webAssetModel == null) {
                    continue;
                }
                if (webAssetModel.isOffline(webAssetModel.getFile(context))) {
                    downloadCountData.offlineCount++;
                }
                if (i % MAX_UPDATE_COUNT == 0) {
                    updateCounts(type, context, false);
                }
            }
        }
        updateCounts(type, context, true);
    }

    /**
     * Receives the live shared map, and the worker may keep changing its entries after the call;
     * copyInto lets a receiver keep a snapshot.
     */
    public interface OnCountCompleteCallback {
        void onComplete(HashMap<DownloadType, DownloadCountData> map);
    }

    public enum DownloadType {
        IMAGE,
        VIDEO,
        CATALOG_FILES,
        WEB_ASSETS,
    }

    /**
     * isComputed becomes true only through the final updateCounts for that type in the current
     * run.
     */
    public static class DownloadCountData {
        public int offlineCount;
        public int totalCount;
        public boolean isComputed;

        @Override
        public String toString() {
            return "DownloadCountData{" +
                    "offlineCount=" + offlineCount +
                    ", totalCount=" + totalCount +
                    ", isComputed=" + isComputed +
                    '}';
        }

        /**
         * Copies all three fields into the given object, which must not be null.
         */
        public void copyInto(DownloadCountData downloadCountData) {
            downloadCountData.offlineCount = offlineCount;
            downloadCountData.totalCount = totalCount;
            downloadCountData.isComputed = isComputed;
        }
    }
}
