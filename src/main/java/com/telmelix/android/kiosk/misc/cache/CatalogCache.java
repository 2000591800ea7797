/*
 * Downloads the media one catalog needs onto device storage and deletes stored files that are no
 * longer referenced. downloadMediaFiles schedules one background job that reads image, video,
 * catalog-file and web-asset records from the database, starts their downloads, renders downloaded
 * flipbook PDFs into page JPEGs, and then prunes the image, video and web-asset directories.
 * Signage themes select only what the screensaver, home product, kiosk category and flash banners
 * use, while other themes take everything in the catalog. Two static maps are shared across these
 * steps. imageQueue holds image requests still waiting for a callback and is read by
 * isDownloadQueueEmpty and refreshImageState. mapImageDirFileName gathers the image-directory
 * names to keep and must be filled by the download steps before cleanImageDirectory reads it.
 */
package com.telmelix.android.kiosk.misc.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.telmelix.android.kiosk.api.client.APIConstant;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.DownloadFileUtils;
import com.telmelix.android.kiosk.misc.util.FileAlgorithmUtils;
import com.telmelix.android.kiosk.misc.util.FileUtils;
import com.telmelix.android.kiosk.misc.util.IOUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.misc.util.URLUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBFileModel;
import com.telmelix.android.kiosk.model.db.DBFormAssetModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBKioskFlashBannerModel;
import com.telmelix.android.kiosk.model.db.DBKioskFloatingButton;
import com.telmelix.android.kiosk.model.db.DBKioskScreensaverBoxModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.model.db.DBWebAssetModel;
import com.telmelix.android.kiosk.model.db.DownloadInfoModel;
import com.telmelix.android.kiosk.model.db.DownloadState;
import com.telmelix.android.kiosk.storage.setting.SettingClient;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.listener.ImageStateCallback;
import com.telmelix.android.kiosk.ui.theme.KioskTheme;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogCache implements AppConstants {

    private static final String TAG = "CatalogCache";

    /**
     * Pending image requests, keyed by getImageKey. downloadImages adds every key before it issues
     * any request, and each success or error callback removes its key. Requests that share a key
     * collapse into one entry.
     */
    private static Map<String, DBImageModel> imageQueue = new HashMap<>();
    /**
     * File names that cleanImageDirectory keeps, with each key mapped to itself. addImageFileName
     * fills it for images and addIntoMap fills it for catalog files. It is cleared at the start of
     * every job, so it only describes the current run.
     */
    private static Map<String, String> mapImageDirFileName = new HashMap<>();

    /**
     * Reports true before any job has queued images and after every request of the latest image
     * batch has called back. Because downloadImages only clears the queue when it has a non-empty
     * list, a run that finds no images leaves older entries in place.
     */
    public static boolean isDownloadQueueEmpty() {
        return imageQueue.isEmpty();
    }

    /**
     * The lock covers only building and handing off the runnable. The actual downloading and
     * cleaning happen inside the runnable on the APIThread media thread, so two calls can still
     * produce two queued jobs.
     */
    public static synchronized void downloadMediaFiles(final Context context, final int catalogId) {

        Runnable runnable =new Runnable() {
            @Override
            public void run() {

                // The name map is emptied before any download step runs, because those steps add
                // to it and cleanImageDirectory deletes whatever is missing from it. Without this,
                // names from an earlier catalog or run would keep stale files alive.
                mapImageDirFileName.clear();

                KioskTheme kioskTheme = SettingHelper.getKioskTheme(context);
                downloadImages(context, catalogId, kioskTheme);
                downloadVideos(context, catalogId, kioskTheme);
                // Catalog files are started before the PDF conversion step, but their downloads
                // continue asynchronously. A flipbook that is still downloading is skipped by
                // convertPdfToImages and gets converted on a later job.
                downloadCatalogFiles(context, catalogId, kioskTheme);
                convertPdfToImages(context, catalogId);
                downloadCatalogWebAssets(context, catalogId);

                // Cleaning runs after every download step has registered its names. Files whose
                // names start with "parts-" are left untouched by cleanDirectory, so in-flight
                // part downloads survive.
                cleanImageDirectory(context, catalogId);
                cleanVideoDirectory(context, catalogId);
                cleanWebAssetsDirectory(context, catalogId);

                FileUtils.cleanDirectory(context, true);
            }
        };

        APIThread.getInstance().runOnThread(
                runnable,
                APIConstant.THREAD_WHAT_MEDIA,
                APIThread.THREAD_TYPE.MEDIA_DOWNLOAD);
    }

    /**
     * Keeps only the names collected during this job, from both images and catalog files. Files in
     * nested folders are matched by bare name against the same map.
     */
    private static void cleanImageDirectory( Context context, final int catalogId) {
        File dir = FileUtils.getImageDir(context, catalogId);
        cleanDirectory (context, dir, mapImageDirFileName );
    }

    /**
     * The keep list is built from DatabaseClient.getVideos, which covers every video of the
     * catalog, not from the theme-filtered getVideos below. A file survives only when its name
     * equals a video id exactly: a file named "42" is kept if video 42 exists, while "42.mp4" is
     * deleted.
     */
    private static void cleanVideoDirectory( Context context, final int catalogId) {

        Map<String, String> map = new HashMap<>();

        ArrayList<DBVideoModel> videos = DatabaseClient.getVideos(context, catalogId);
        if (videos != null && ! videos.isEmpty()) {
            for (DBVideoModel value : videos) {
                final String fileName = String.valueOf(value.id);
                map.put(fileName, fileName);
            }
        }

        File dir = FileUtils.getVideoDir(context, catalogId);
        cleanDirectory (context, dir, map);
    }

    /**
     * Each asset keeps two names, its file and that file's info companion. For an asset named
     * "a.zip", both "a.zip" and "a.zip.info" survive. The list comes from getWebAssets, the same
     * source downloadCatalogWebAssets uses.
     */
    private static void cleanWebAssetsDirectory( Context context, final int catalogId) {

        Map<String, String> map = new HashMap<>();

        ArrayList<DBWebAssetModel> webAssets = getWebAssets(context, catalogId);
        if (webAssets != null && ! webAssets.isEmpty()) {
            for (DBWebAssetModel value : webAssets) {
                final String fileName = value.getFileName();
                map.put(fileName, fileName);

                final String infoFileName = fileName + ".info";
                map.put(infoFileName, infoFileName);
            }
        }

        File dir = FileUtils.getCatalogWebAssetsDir(context, catalogId);
        cleanDirectory (context, dir, map);
    }

    /**
     * Walks dir recursively and deletes every plain file whose name is not a key in map, comparing
     * names only and never paths. Files named with a "parts-" prefix are skipped. A null dir is a
     * no-op.
     */
    private static void cleanDirectory( Context context, final File dir, final Map<String, String> map) {

        if (dir == null) {
            return;
        }

        File[] files = dir.listFiles();

        // listFiles returns null when dir is not a directory or cannot be read. In that case, or
        // when dir is empty, dir itself is deleted. Emptiness is checked before the children are
        // processed, so a folder emptied during this pass is only removed on a later job.
        if (files == null || files.length <= 0) {
            FileUtils.deleteFile(context, dir);
            return;
        }

        for (File file : files) {

            String name = file.getName();

            if (file.isDirectory()) {

                cleanDirectory(context, file, map);

            } else if (!name.startsWith("parts-")){

                if (!map.containsKey(name)) {
                    FileUtils.deleteFile(context, file);
                }

            }

        }

    }

    /**
     * Returns null when the catalog row is missing. Otherwise it returns image and size pairs in
     * gathering order, which may contain duplicates. Signage themes use only the original size
     * and, for categories, only banners. Other themes expand every image over all sizes in
     * priority order. kioskTheme must be non-null.
     */
    public static ArrayList<DBImageModel.Wrapper> getImages(Context context, final int catalogId, final KioskTheme kioskTheme) {

        DBCatalogModel catalog = DatabaseClient.getCatalog(context, catalogId);
        if (catalog == null) {
            return null;
        }

        ArrayList<DBImageModel.Wrapper> imageList = new ArrayList<>();

        if (kioskTheme.isSignage()) {

            Set<Integer> productSet = getKioskScreensaverProducts(context, catalogId);

            final String SIZE = VirtuboxImageSize.ORIGINAL.size;
            final String[] sizeArray = {
                    SIZE
            };

            if (catalog.hasLogo()) {
                DBImageModel.Wrapper wrapper = new DBImageModel.Wrapper(catalog.logo(), SIZE);
                imageList.add(wrapper);
            }

            if (catalog.hasBanner()) {
                DBImageModel.Wrapper wrapper = new DBImageModel.Wrapper(catalog.banner(), SIZE);
                imageList.add(wrapper);
            }

            {	// Add root category images
                DBCategoryModel category = DatabaseClient.getCategory(context, catalog.root_category_id);
                addCategoryImages(context, imageList, sizeArray, category, false);
            }

            int kioskCategoryId = SettingHelper.getKioskCategoryId(context);
            // The kiosk category is skipped when unset (0 or less) or when it equals the root, so
            // the root's banners are not gathered twice.
            if (kioskCategoryId > 0 && kioskCategoryId != catalog.root_category_id) {
                DBCategoryModel category = DatabaseClient.getCategory(context, kioskCategoryId);
                addCategoryImages(context, imageList, sizeArray, category, false);
            }

            // Get required products images
            {
                int productId = SettingHelper.getKioskHomeProductId(context);
                if (productId > 0) {
                    // productSet is a HashSet, so a product named by the screensaver, the home
                    // setting and the screensaver product setting is only added once.
                    productSet.add(productId);
                }

                productId = SettingHelper.getKioskScreensaverProductId(context);

                if (productId > 0) {
                    productSet.add(productId);
                }
            }

            for (Integer index : productSet) {
                // getProduct may return null for an id with no row, and addProductImages ignores a
                // null product.
                DBProductModel product = DatabaseClient.getProduct(context, index);
                addProductImages(context, imageList, sizeArray, product, true);
            }

            {	// Add screen banner images
                ArrayList<DBAssetImage> assets = DatabaseClient.getKioskScreenBannerImages(context, catalogId);
                addAssetImages(imageList, sizeArray, assets);
            }
            {	// Add flash banner product and category images

                ArrayList<DBKioskFlashBannerModel> banners =
                        DatabaseClient.getKioskFlashBanners(context, catalogId);

                if (banners != null && ! banners.isEmpty()) {

                    for (DBKioskFlashBannerModel banner : banners) {

                        if (banner == null) {
                            continue;
                        }

                        // A banner counts only when it is enabled for the current orientation. A
                        // vertical theme needs isVerticalEnable, and any other theme needs
                        // isHorizontalEnable.
                        final boolean themeVertical = SettingHelper.isThemeVerticalSupported(context);
                        if ( (themeVertical && banner.isVerticalEnable()) || (!themeVertical && banner.isHorizontalEnable()) ) {

                            // Add product images
                            DBProductModel product = DatabaseClient.getProduct(context, banner.product_id);
                            // With all=false, only the product's banners and images are taken, not
                            // its logo, background, favicon or floating-button logo.
                            addProductImages(context, imageList, sizeArray, product, false);

                            // Add category images
                            DBCategoryModel category = DatabaseClient.getCategory(context, banner.category_id);
                            addCategoryImages(context, imageList, sizeArray, category, false);
                        }
                    }
                }
            }

            {	// Add flash banner images
                ArrayList<DBAssetImage> assets = DatabaseClient.getKioskFlashBannerImages(context, catalogId);
                addAssetImages(imageList, sizeArray, assets);
            }

        } else {    // Prefetch all images

            // Every multi-size image is expanded through Wrapper.getAll against this array.
            // Backgrounds, favicons, facility and button logos and form images are added once with
            // a null size instead.
            final String[] sizeArray = VirtuboxImageSize.getSizesInPriority();

            // Get catalog images
            if (catalog.hasLogo()) {
                addSubList(imageList, DBImageModel.Wrapper.getAll(catalog.logo(), sizeArray));
            }

            if (catalog.hasBanner()) {
                addSubList(imageList, DBImageModel.Wrapper.getAll(catalog.banner(), sizeArray));
            }

            // Get products images
            ArrayList<DBProductModel> products = DatabaseClient.getAllProducts(context, catalogId);
            if (products != null && !products.isEmpty()) {
                for (DBProductModel model : products) {
                    addProductImages(context, imageList, sizeArray, model, true);
                }
            }

            // Get categories images
            ArrayList<DBCategoryModel> categoryList = DatabaseClient.getAllCategories(context, catalogId);
            if (categoryList != null && !categoryList.isEmpty()) {
                for (DBCategoryModel model : categoryList) {
                    addCategoryImages(context, imageList, sizeArray, model, true);
                }
            }

            // Get maps images
            ArrayList<DBMapModel> mapList = DatabaseClient.getMaps(context, catalogId);
            if (mapList != null && !mapList.isEmpty()) {
                for (DBMapModel map : mapList) {

                    if (map.hasMapLogo()) {
                        ArrayList<DBImageModel.Wrapper> array = DBImageModel.Wrapper.getAll(map.mapLogo(), sizeArray);
                        addSubList(imageList, array);
                    }

                    if (map.hasMapLayout()) {
                        ArrayList<DBImageModel.Wrapper> array = DBImageModel.Wrapper.getAll(map.mapLayout(), sizeArray);
                        addSubList(imageList, array);
                    }
                }
            }

            // Get map facilities icons
            ArrayList<DBMapFacilityModel> facilityList = DatabaseClient.getFacilities(context, catalogId);
            if (! facilityList.isEmpty()) {
                for (DBMapFacilityModel model : facilityList) {

                    if (model.hasLogo()) {
                        // A null size makes getImageKey use the uri alone, and it is passed as is
                        // to URLUtils.getImageURL when the file name is derived.
                        DBImageModel.Wrapper wrapper = new DBImageModel.Wrapper(model.getLogo(), null);
                        imageList.add(wrapper);
                    }
                }
            }

            ArrayList<DBKioskFloatingButton> buttonList = DatabaseClient.getKioskFloatingButtons(context, catalogId);
            if (! buttonList.isEmpty()) {
                for (DBKioskFloatingButton model : buttonList) {

                    if (model.hasLogo()) {
                        DBImageModel.Wrapper wrapper = new DBImageModel.Wrapper(model.getLogo(), null);
                        imageList.add(wrapper);
                    }
                }
            }

            {	// Add asset images
                ArrayList<DBAssetImage> assets = DatabaseClient.getAssetImages(context, catalogId);
                addAssetImages(imageList, sizeArray, assets);
            }
            {	// Add form field images
                HashMap<Integer, ArrayList<DBFormAssetModel>> fields =
                        DatabaseClient.getAllFormAssets(context, catalogId);
                // Form assets come grouped by form id. Every non-null asset in every group adds
                // one wrapper, and empty or null groups are skipped.
                if (fields != null && !fields.isEmpty()) {
                    for (Integer formId : fields.keySet()) {
                        ArrayList<DBFormAssetModel> array = fields.get(formId);
                        if (array != null && !array.isEmpty()) {
                            for (DBFormAssetModel asset : array) {
                                if (asset != null) {
                                    DBImageModel.Wrapper wrapper = new DBImageModel.Wrapper(asset.getImage(), null);
                                    imageList.add(wrapper);
                                }
                            }
                        }
                    }
                }
            }
        }

        return imageList;
    }

    /**
     * Collects product ids used by the configured screensaver into a new mutable set that callers
     * then extend. It stays empty unless a screensaver id above zero is set and its row exists for
     * this catalog. Ids come from the settings "product_1" to "product_6" and from the screensaver
     * boxes. For example, product_3 = 17 adds 17, while 0 or a missing setting adds nothing.
     */
    private static Set<Integer> getKioskScreensaverProducts(Context context, final int catalogId) {
        Set<Integer> set = new HashSet<>();

        int screensaverId = SettingHelper.getKioskScreensaverId(context);
        if (screensaverId > 0) {

            if (DatabaseClient.getKioskScreensaver(context, screensaverId, catalogId, false) != null) {

                // Load screensaver products
                for (int i = 1; i <= 6; i++) {
                    int productId = SettingHelper.getInt(context, "product_" + String.valueOf(i), 0);
                    if (productId > 0) {
                        set.add(productId);
                    }
                }

                // Load banners products
                ArrayList<DBKioskScreensaverBoxModel> banners =
                        DatabaseClient.getKioskScreensaverBoxes(context, screensaverId, catalogId, false);

                if (banners != null && ! banners.isEmpty()) {

                    for (DBKioskScreensaverBoxModel banner : banners) {
                        if (banner == null) {
                            continue;
                        }
                        // Box rows with no product (id below 1) are skipped, so only real product
                        // ids enter the set.
                        if (banner.product_id < 1) {
                            continue;
                        }
                        set.add(banner.product_id);
                    }
                }
            }
        }

        return set;
    }

    /**
     * The queue is reset only when this run has images to fetch. Otherwise entries left from an
     * earlier batch stay, and isDownloadQueueEmpty keeps reporting them.
     */
    private static void downloadImages(Context context, final int catalogId, final KioskTheme kioskTheme) {
        ArrayList<DBImageModel.Wrapper> imageList = getImages(context, catalogId, kioskTheme);
        if (imageList != null && !imageList.isEmpty()) {
            imageQueue.clear();
            downloadImages(context, imageList);
            FileUtils.cleanDirectory(context);
        }
    }

    /**
     * Null or empty sublists and a null target are ignored, so callers can pass database results
     * without checking them first.
     */
    private static void addSubList(
            ArrayList<DBImageModel.Wrapper> imageList,
            ArrayList<DBImageModel.Wrapper> subList) {

        if (subList == null || subList.isEmpty() || imageList == null) {
            return;
        }
        imageList.addAll(subList);
    }

    /**
     * Same guard as addSubList, for video lists.
     */
    private static void addSubListVideo(
            ArrayList<DBVideoModel> videos,
            ArrayList<DBVideoModel> subList) {

        if (subList == null || subList.isEmpty() || videos == null) {
            return;
        }
        videos.addAll(subList);
    }

    /**
     * Derives the cache names for one image at one size. The base is the MD5 of its URL, with ".1"
     * for the image data that refreshImageState checks and ".0" alongside it. Both names are
     * recorded so pruning keeps them. When no URL can be built, nothing is recorded, so any file
     * already stored for that image will be pruned.
     */
    private static void addImageFileName(Context context, DBImageModel value, String size) {

        String imageUrl = URLUtils.getImageURL(context, value, size);

        if (StringUtils.isEmptyString(imageUrl)) {
            return;
        }

        String imageFileName = FileAlgorithmUtils.getAlgorithmMD5(imageUrl);

        String file = imageFileName + ".1";
        mapImageDirFileName.put(file, file);

        String info = imageFileName + ".0";
        mapImageDirFileName.put(info, info);
    }

    /**
     * Runs in two passes. The first registers every key and file name before any request starts.
     * Because of that, isDownloadQueueEmpty cannot turn true partway through the batch, even if an
     * early request calls back at once. The second pass issues the requests.
     */
    private static void downloadImages(Context context, ArrayList<DBImageModel.Wrapper> imageList) {

        for (DBImageModel.Wrapper wrapper : imageList) {
            final DBImageModel image = wrapper.image;
            final String size = wrapper.size;
            imageQueue.put(getImageKey(size, image), image);
            addImageFileName(context, image, size);
        }

        for (DBImageModel.Wrapper wrapper : imageList) {
            final DBImageModel image = wrapper.image;
            final String size = wrapper.size;
            // Both callbacks remove the key, so the queue counts requests still outstanding, not
            // successes. A failed image leaves the queue and shows up as "other" in
            // refreshImageState.
            ImageUtils.downloadImageIntoCache(context, image, size, new ImageUtils.CacheCallback() {
                @Override
                public void onComplete() {
                    imageQueue.remove(getImageKey(size, image));
                }

                @Override
                public void onError(String reason) {
                    imageQueue.remove(getImageKey(size, image));
                }
            });
        }
    }

    /**
     * A null product is ignored. With all=true, the logo is expanded over sizeArray, and the
     * background, favicon and floating-button logo are added once at a null size. Banners and
     * product images are always expanded over sizeArray whatever all is.
     */
    private static void addProductImages(
            Context context,
            ArrayList<DBImageModel.Wrapper> imageList,
            String[] sizeArray,
            DBProductModel product,
            boolean all) {

        if (product == null) {
            return;
        }

        if (all) {

            if (product.hasLogo()) {
                ArrayList<DBImageModel.Wrapper> wrappers = DBImageModel.Wrapper.getAll(product.logo(), sizeArray);
                addSubList(imageList, wrappers);
            }

            if (product.hasBackground()) {
                DBImageModel.Wrapper wrapper = new DBImageModel.Wrapper(product.getBackground(), null);
                imageList.add(wrapper);
            }

            if (product.hasFavicon()) {
                DBImageModel.Wrapper wrapper = new DBImageModel.Wrapper(product.getFavicon(), null);
                imageList.add(wrapper);
            }

            if (product.hasFloatingButtonLogo()) {
                DBImageModel.Wrapper wrapper = new DBImageModel.Wrapper(product.getFloatingButtonLogo(), null);
                imageList.add(wrapper);
            }
        }

        ArrayList<DBImageModel> images;

        images = DatabaseClient.getProductBanners(context, product.id);
        if (images != null && !images.isEmpty()) {
            ArrayList<DBImageModel.Wrapper> wrappers = DBImageModel.Wrapper.getAll(images, sizeArray);
            addSubList(imageList, wrappers);
        }

        images = DatabaseClient.getProductImages(context, product.id);
        if (images != null && !images.isEmpty()) {
            ArrayList<DBImageModel.Wrapper> wrappers = DBImageModel.Wrapper.getAll(images, sizeArray);
            addSubList(imageList, wrappers);
        }
    }

    /**
     * A null category is ignored. The all flag controls only the logo, background, favicon and
     * floating-button logo, while banners are always expanded over sizeArray. Signage calls pass
     * false, so only banners are gathered there.
     */
    private static void addCategoryImages(
            Context context,
            ArrayList<DBImageModel.Wrapper> imageList,
            String[] sizeArray,
            DBCategoryModel category,
            boolean all) {

        if (category == null) {
            return;
        }

        if (all) {	// Add image categories

            if (category.hasLogo()) {
                ArrayList<DBImageModel.Wrapper> wrappers = DBImageModel.Wrapper.getAll(category.logo(), sizeArray);
                addSubList(imageList, wrappers);
            }

            if (category.hasBackground()) {
                DBImageModel.Wrapper wrapper = new DBImageModel.Wrapper(category.getBackground(), null);
                imageList.add(wrapper);
            }

            if (category.hasFavicon()) {
                DBImageModel.Wrapper wrapper = new DBImageModel.Wrapper(category.getFavicon(), null);
                imageList.add(wrapper);
            }

            if (category.hasFloatingButtonLogo()) {
                DBImageModel.Wrapper wrapper = new DBImageModel.Wrapper(category.getFloatingButtonLogo(), null);
                imageList.add(wrapper);
            }
        }

        // Add category banners
        ArrayList<DBImageModel> banners = DatabaseClient.getCategoryBanners(context, category.id);
        if (banners != null && !banners.isEmpty()) {
            ArrayList<DBImageModel.Wrapper> wrappers = DBImageModel.Wrapper.getAll(banners, sizeArray);
            addSubList(imageList, wrappers);
        }
    }

    /**
     * Null or empty lists and null entries are skipped. Each remaining asset image is expanded
     * over sizeArray.
     */
    private static void addAssetImages(
            ArrayList<DBImageModel.Wrapper> imageList,
            String[] sizeArray,
            ArrayList<DBAssetImage> assets) {

        if (assets == null || assets.isEmpty()) {
            return;
        }

        for (DBAssetImage asset : assets) {
            if (asset == null) {
                continue;
            }

            ArrayList<DBImageModel.Wrapper> wrappers = DBImageModel.Wrapper.getAll(asset.getImage(), sizeArray);
            addSubList(imageList, wrappers);
        }
    }

    /**
     * Returns null when the catalog row is missing. Signage themes gather videos of the root
     * category, of the kiosk category if distinct, of every product in the screensaver product
     * set, of the screensaver video, and of flash banners enabled for the current orientation.
     * Other themes take every catalog video. Duplicates are not removed.
     */
    public static ArrayList<DBVideoModel> getVideos(Context context, final int catalogId, final KioskTheme kioskTheme) {
        DBCatalogModel catalog = DatabaseClient.getCatalog(context, catalogId);
        if (catalog == null) {
            return null;
        }

        ArrayList<DBVideoModel> videos = new ArrayList<>();

        if (kioskTheme.isSignage()) {

            Set<Integer> productSet = getKioskScreensaverProducts(context, catalogId);

            {	// Add root categories videos
                ArrayList<DBVideoModel> array  = DatabaseClient.getVideosByCategoryId(context, catalog.root_category_id);
                addSubListVideo(videos, array);
            }

            {	// Add kiosk category videos
                int categoryId = SettingHelper.getKioskCategoryId(context);
                if (categoryId > 0 && categoryId != catalog.root_category_id) {
                    ArrayList<DBVideoModel> array  = DatabaseClient.getVideosByCategoryId(context, categoryId);
                    addSubListVideo(videos, array);
                }
            }

            // Get required product videos
            {
                int productId = SettingHelper.getKioskHomeProductId(context);
                if (productId > 0) {
                    productSet.add(productId);
                }

                productId = SettingHelper.getKioskScreensaverProductId(context);
                if (productId > 0) {
                    productSet.add(productId);
                }
            }

            {	// Add product videos
                for (Integer productId : productSet) {

                    ArrayList<DBVideoModel> array = DatabaseClient.getProductVideos(context, productId);
                    addSubListVideo(videos, array);
                }
            }

            {	// Add screensaver video
                int id = SettingHelper.getKioskScreensaverVideoId(context);
                // The screensaver video id is looked up even when unset, and a null result simply
                // adds nothing.
                DBVideoModel video = DatabaseClient.getVideo(context, id);
                if (video != null) {
                    videos.add(video);
                }
            }

            {	// Add flash banner videos

                ArrayList<DBKioskFlashBannerModel> banners =
                        DatabaseClient.getKioskFlashBanners(context, catalogId);

                if (banners != null && ! banners.isEmpty()) {

                    for (DBKioskFlashBannerModel banner : banners) {
                        if (banner == null) {
                            continue;
                        }

                        final boolean themeVertical = SettingHelper.isThemeVerticalSupported(context);
                        if ( (themeVertical && banner.isVerticalEnable()) || (!themeVertical && banner.isHorizontalEnable()) ) {

                            // Ids of zero or less mean the banner has no product or no category,
                            // so no lookup is done for them.
                            if (banner.product_id > 0) {
                                ArrayList<DBVideoModel> array = DatabaseClient.getProductVideos(context, banner.product_id);
                                addSubListVideo(videos, array);
                            }

                            if (banner.category_id > 0) {
                                ArrayList<DBVideoModel> array = DatabaseClient.getVideosByCategoryId(context, banner.category_id);
                                addSubListVideo(videos, array);
                            }
                        }
                    }
                }
            }

        } else {
            ArrayList<DBVideoModel> array  = DatabaseClient.getVideos(context, catalogId);
            addSubListVideo(videos, array);
        }

        return videos;
    }

    /**
     * Each gathered video goes to VideoHelper.getVideoFile with the catalog id, and the returned
     * value is ignored, so the call is made only for its effect. Nothing happens when getVideos
     * returns null or an empty list.
     */
    private static void downloadVideos(Context context, final int catalogId, final KioskTheme kioskTheme) {

        ArrayList<DBVideoModel> videosList = getVideos(context, catalogId, kioskTheme);

        if (videosList != null && !videosList.isEmpty()) {

            VideoHelper videoHelper = VideoHelper.getInstance(context);
            for (DBVideoModel video : videosList) {

                videoHelper.getVideoFile(video, catalogId);

            }
        }
    }

    private static void downloadCatalogFiles(Context context, int catalogId, KioskTheme kioskTheme) {

        ArrayList<DBCatalogFileModel> filesList = getCatalogFiles(context, catalogId, kioskTheme);

        if (filesList != null && ! filesList.isEmpty()) {
            for (DBCatalogFileModel file : filesList) {
                // The names are registered before the download starts, so cleanImageDirectory
                // keeps a file even when its download is still running or was skipped as offline.
                addIntoMap (context, file);
                downloadCatalogFile(context, file);
            }
        }
    }

    private static void convertPdfToImages(Context context, final int catalogId) {

        ArrayList<String> pdfImageSubFolderUuidList = new ArrayList<>();
        final File pdfDirectory = FileUtils.getPdfDir(context, catalogId);

        ArrayList<DBCatalogFileModel> files =
                DatabaseClient.getProductFlipbookFiles(context, catalogId);

        if (files != null && ! files.isEmpty()) {

            final boolean forceReset = SettingClient.getConvertPdfToImages(context);

            for (DBCatalogFileModel file : files) {

                if (file == null) {
                    continue;
                }

                // Add pdf images sub folder to uuid list
                pdfImageSubFolderUuidList.add(String.valueOf(file.id));

                // Abort if file is still downloading...
                if (! file.isOffline(context)) {
                    continue;
                }

                File pdfFile = file.getFile(context);

                // Abort if PDF file is invalid
                if (pdfFile == null || !pdfFile.exists() || pdfFile.length() <= 0) {
                    continue;
                }

                // The folder is named by the file id, which is the name the cleanup loop compares
                // against.
                File pdfOutputDir = new File (pdfDirectory, String.valueOf(file.id));

                // Create pdf images folder if pdf isn't converted...
                if (! pdfOutputDir.exists()) {
                    pdfOutputDir.mkdirs();
                }

                // parse creates an empty info.json when none exists, so a fresh folder reads a
                // null status and gets rendered.
                PdfImageFileInfo infoCache = PdfImageFileInfo.parse(pdfOutputDir);

                try {
                    // Any status other than "success" triggers a render, including null and
                    // "fail", so failed conversions are retried on every job.
                    if (  !"success".equals(infoCache.status) || forceReset ) {

                        // create a new renderer
                        ParcelFileDescriptor fd = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
                        PdfRenderer renderer = null;
                        PdfRenderer.Page page = null;
                        try {
                            renderer = new PdfRenderer(fd);

                            // get the total page
                            final int pageCount = renderer.getPageCount();

                            if (pageCount > 0) {

                                for (int i = 0; i < pageCount; i++){

                                    page = renderer.openPage(i);

                                    // PDF page sizes are in points (1/72 inch), and integer
                                    // division gives a whole scale factor. At 480 dpi, 480 / 72 =
                                    // 6, so a 612 by 792 point page renders at 3672 by 4752
                                    // pixels. At 160 dpi the factor is 2.
                                    int dpi = context.getResources().getDisplayMetrics().densityDpi / 72;

                                    int pageWidth = dpi * page.getWidth();
                                    int pageHeight = dpi * page.getHeight();

                                    // The first page also produces the blank leading image, using
                                    // page 1's scaled size.
                                    if (i == 0) {
                                        Bitmap preCacheBitmap = ImageUtils.getEmptyBitmap(pageWidth, pageHeight);
                                        ImageUtils.saveBitmap(pdfOutputDir, i + ".jpg", preCacheBitmap);
                                    }

                                    Bitmap bitmap = ImageUtils.getPdfToBitmap(page, pageWidth, pageHeight, false);
                                    ImageUtils.saveBitmap(pdfOutputDir, (i + 1) + "." + "jpg", bitmap);

                                    // PdfRenderer allows only one open page at a time, so each
                                    // page is closed before the next openPage. Setting it to null
                                    // keeps the finally block from closing it twice.
                                    page.close();
                                    page = null;

                                    if (i == pageCount - 1) {
                                        Bitmap postCacheBitmap = ImageUtils.getEmptyBitmap(pageWidth, pageHeight);
                                        ImageUtils.saveBitmap(pdfOutputDir, (i + 2) + ".jpg", postCacheBitmap);
                                    }
                                }
                            }
                        } finally {
                            if (page != null) {
                                page.close();
                            }
                            // PdfRenderer owns the descriptor and closes it with itself. The
                            // descriptor is closed directly only when the renderer was never
                            // created.
                            if (renderer != null) {
                                renderer.close();
                            } else {
                                fd.close();
                            }
                        }

                        // Success is recorded only after the whole page loop finishes without an
                        // IOException, including for a PDF that reports zero pages.
                        infoCache.status = "success";
                        infoCache.save();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    infoCache.status = "fail";
                    infoCache.save();
                }
            }

            // The force flag is cleared once all flipbooks have been visited, so a forced redo
            // applies to one pass. It is only reached when flipbook records exist.
            SettingClient.setConvertPdfToImages(context, false);

            // Clean up pdf images folder
            if (pdfDirectory != null) {
                File[] subFiles = pdfDirectory.listFiles();
                if (subFiles != null && subFiles.length > 0) {

                    for (File subFile : subFiles) {
                        String subUuid = subFile.getName();

                        // A sub-entry survives only when its name equals the id of a current
                        // flipbook record.
                        if ( ! pdfImageSubFolderUuidList.contains(subUuid) ) {
                            FileUtils.deleteFile(context, subFile);
                        }
                    }

                    FileUtils.cleanDirectory(context);
                }
            }
        }
    }

    /**
     * Records the names of the catalog file and its two info files in the shared keep map. Only
     * names are stored, so a same-named file anywhere under the image directory also survives
     * pruning.
     */
    private static void addIntoMap(Context context, DBCatalogFileModel file) {

        if (file == null) {
            return;
        }

        File filePath = file.getFile(context);
        File fileInfoPicasso = file.getInfoFilePicasso(context);
        File fileInfo = file.getInfoFile(context);

        final File[] fileArray = { filePath, fileInfoPicasso, fileInfo };

        for (File value : fileArray) {
            mapImageDirFileName.put(value.getName(), value.getName());
        }
    }

    /**
     * Starts a part-wise download of one catalog file unless it is already offline or another
     * download marked it as running within the last hour. The JSON info file next to it holds the
     * state, progress and error reason. Callbacks update it asynchronously after this method
     * returns.
     */
    private static void downloadCatalogFile(Context context, DBCatalogFileModel file) {

        if (file == null || file.isEmpty()) {
            LogUtils.sysLog(false, TAG, "Abort download file is null or content is empty.");
            return;
        }

        File filePath = file.getFile(context);
        final String fileName = filePath.getName();
        final String fileNamePrefixWithExt = file.getPrefix(context);

        LogUtils.sysLog(false, TAG, "fileName = " + fileNamePrefixWithExt);

        if (file.isOffline(filePath)) {	// Download file is finished

            LogUtils.sysLog(false, TAG, "Abort download file : " + file.title + " is OFFLINE.");
            return;

        } else {	// Download is just started or never download yet..

            final int catalogId = file.catalog_id;

            final String url = file.getUrl(context);

            LogUtils.sysLog(false, TAG, "url = " + url);

            if (TextUtils.isEmpty(url)) {

                LogUtils.sysLog(false, TAG, "Abort download file url is null or empty.");
                return;
            }

            // When the info file is missing or empty, the freshly built model is used as is and
            // the download proceeds.
            DownloadInfoModel downloadInfoModel = new DownloadInfoModel();

            File infoFile = file.getInfoFile(context);
            if (infoFile != null && infoFile.exists() && infoFile.length() > 0) {
                byte[] content = IOUtils.readFromFile(infoFile);
                if (content != null) {
                    String jsonString = new String(content, 0, content.length);
                    DownloadInfoModel.update(downloadInfoModel, jsonString);
                }
            }

            // Do nothing if download state is downloading (1) and was updated less than 1 hour ago
            if (downloadInfoModel.download_state == 1  &&
                    downloadInfoModel.last_updated > 0 &&
                    (downloadInfoModel.last_updated + 3600000L) > System.currentTimeMillis()) {

                // Reached only while a recent running mark exists. If a download was marked at
                // time T and this check runs 30 minutes later, T + 3,600,000 ms is still ahead, so
                // the other transfer is left alone. After an hour the mark counts as stale and a
                // new download replaces it.
                LogUtils.sysLog(false, TAG, "Abort, download_state = downloading");

                return;
            }

            // Download states: 1 = downloading, 2 = complete, 3 = error
            downloadInfoModel.update(1, 0, "");
            // The running state is written before the transfer starts, so a job that runs
            // meanwhile sees the mark and skips this file.
            IOUtils.writeIntoFile(infoFile, downloadInfoModel.infoAsJson().getBytes());
            final DownloadInfoModel downloadInfoModelFinal = downloadInfoModel;

            // Font files go to the document directory and every other type goes to the image
            // directory, which is why their names are added to the image keep map.
            final String typeDirName = file.getType() == DBFileModel.Type.FONT ?
                    FileUtils.getDocumentDirName() :
                    FileUtils.getImageDirName();

            // The helper gets the catalog, the target folder name, the URL, the prefixed file
            // name, the final name, and the expected SHA-256 and byte size of the file.
            DownloadFileUtils.DownloadInfo downloadInfo = new DownloadFileUtils.DownloadInfo(
                    catalogId,
                    typeDirName,
                    url,
                    fileNamePrefixWithExt,
                    fileName,
                    file.checksum_sha256,
                    file._byte);

            DownloadFileUtils.downloadFileInParts(
                    context,
                    downloadInfo,
                    new DownloadFileUtils.Callback() {

                        // Holds the last reported progress, so an error record keeps how far the
                        // transfer got rather than zero.
                        private int percentage;

                        @Override
                        public void onComplete(File dir, File file) {
                            LogUtils.sysLog(false, TAG, "dir = " + dir + ", file = " + file);

                            percentage = 100;

                            downloadInfoModelFinal.update(2, percentage, "");
                            // On completion the info file is rewritten as state 2 with 100
                            // percent.
                            IOUtils.writeIntoFile(infoFile, downloadInfoModelFinal.infoAsJson().getBytes());
                        }

                        @Override
                        public void onProgress(int percentage) {
                            this.percentage = percentage;
                            LogUtils.sysLog(false, TAG, "percentage = " + percentage);

                        }

                        @Override
                        public void onError(String reason) {

                            LogUtils.sysLog(false, TAG, "reason = " + reason);

                            downloadInfoModelFinal.update(3, percentage, reason);
                            // Errors are stored as state 3 with the last percentage and the
                            // reason, and the one-hour guard does not apply to that state.
                            IOUtils.writeIntoFile(infoFile, downloadInfoModelFinal.infoAsJson().getBytes());
                        }
                    },
                    APIThread.THREAD_TYPE.MEDIA_DOWNLOAD);

        } 	// Download file is just started...
    }

    /**
     * Returns null when the catalog row is missing. Signage themes return files of the screensaver
     * products, the home and screensaver products, and the products of flash banners enabled for
     * the current orientation. Other themes return every catalog file from the database unchanged.
     */
    public static ArrayList<DBCatalogFileModel> getCatalogFiles(Context context, int catalogId, KioskTheme kioskTheme) {
        DBCatalogModel catalog = DatabaseClient.getCatalog(context, catalogId);
        if (catalog == null) {
            return null;
        }

        if (kioskTheme.isSignage()) {

            ArrayList<DBCatalogFileModel> array = new ArrayList<>();

            Set<Integer> productSet = getKioskScreensaverProducts(context, catalogId);

            // Get required products
            {
                int productId = SettingHelper.getKioskHomeProductId(context);
                if (productId > 0) {
                    productSet.add(productId);
                }

                productId = SettingHelper.getKioskScreensaverProductId(context);

                if (productId > 0) {
                    productSet.add(productId);
                }
            }

            {	// Add flash banner files

                ArrayList<DBKioskFlashBannerModel> banners =
                        DatabaseClient.getKioskFlashBanners(context, catalogId);

                if (banners != null && ! banners.isEmpty()) {

                    for (DBKioskFlashBannerModel banner : banners) {
                        if (banner == null) {
                            continue;
                        }

                        final boolean themeVertical = SettingHelper.isThemeVerticalSupported(context);
                        if ( (themeVertical && banner.isVerticalEnable()) || (!themeVertical && banner.isHorizontalEnable()) ) {

                            if (banner.product_id > 0) {
                                productSet.add(banner.product_id);
                            }
                        }
                    }
                }
            }

            {	// Add product files
                ArrayList<DBCatalogFileModel> files =
                        DatabaseClient.getCatalogFilesByProducts(context, catalogId, productSet);
                addSubListCatalogFiles(array, files);
            }

            return array;

        } else {

            return DatabaseClient.getCatalogFiles(context, catalogId);
        }
    }

    /**
     * Null or empty sublists and a null target are ignored, so a null database result yields an
     * empty list.
     */
    private static void addSubListCatalogFiles(
            ArrayList<DBCatalogFileModel> fileList,
            ArrayList<DBCatalogFileModel> subList) {

        if (subList == null || subList.isEmpty() || fileList == null) {
            return;
        }
        fileList.addAll(subList);
    }

    /**
     * Classifies each image at one size and reports the counts to callback, which is not called at
     * all for a null or empty list. Queue membership is checked first, but a matching file on disk
     * overrides it to "cache". For example, three images where one has a 2048-byte cached file,
     * one is still queued and one has neither report (1, 1, 1, 2048).
     */
    public synchronized static void refreshImageState(
            Context context,
            ArrayList<DBImageModel> images,
            String size,
            ImageStateCallback callback) {

        if (images == null || images.isEmpty()) {
            return;
        }

        int cacheCount = 0;
        int queueCount = 0;
        int otherCount = 0;
        long diskCacheSize = 0;

        for (DBImageModel model : images) {

            ImageState imageState = ImageState.IMAGE_STATE_OTHER;

            final String imageKey = getImageKey(size, model);

            if (imageQueue.containsKey(imageKey) ) {
                imageState = ImageState.IMAGE_STATE_QUEUE;
            }

            String url = URLUtils.getImageURL(context, model, size);

            if ( ! StringUtils.isEmptyString(url)) {

                // Get image file path
                String imageName = FileAlgorithmUtils.getAlgorithmMD5(url);

                // The file path is rebuilt the same way addImageFileName names it: the MD5 of the
                // URL plus ".1" in the image directory of the image's own catalog.
                String serverChecksum = model.getServerChecksum(size);

                File imageDirectory = FileUtils.getImageDir(context, model.catalog_id);
                File imageFile = new File (imageDirectory, imageName + ".1");

                // Without a server checksum, any non-empty file counts as cached. With one, the
                // file's SHA-256 must match it.
                if (TextUtils.isEmpty(serverChecksum)) {

                    if (imageFile.exists() && imageFile.length() > 0) {
                        imageState = ImageState.IMAGE_STATE_CACHE;
                        diskCacheSize += imageFile.length();
                    }

                } else {

                    if (FileAlgorithmUtils.equalsSHA256(serverChecksum, imageFile)) {
                        imageState = ImageState.IMAGE_STATE_CACHE;
                        diskCacheSize += imageFile.length();
                    }
                }
            }

            switch (imageState) {
                case IMAGE_STATE_CACHE :
                    cacheCount++;
                    break;

                case IMAGE_STATE_QUEUE :
                    queueCount++;
                    break;

                case IMAGE_STATE_OTHER :
                    otherCount++;
                    break;
            }
        }

        if (callback != null) {
            callback.refreshCount(cacheCount, queueCount, otherCount, diskCacheSize);
        }
    }

    /**
     * Builds the queue key as size + "_" + uri, or the uri alone when size is null or empty. Size
     * "300" with uri "img/a.png" gives "300_img/a.png". The same uri at two sizes therefore gets
     * two entries.
     */
    private static String getImageKey(String size, DBImageModel image) {
        if (TextUtils.isEmpty(size)) {
            size = image.uri;
        } else {
            size = size + "_" + image.uri;
        }

        return size;
    }

    /**
     * Starts downloads for every catalog web asset except null or empty ones, and except those
     * whose stored state says to abort, unless the force-download setting is on. The force flag is
     * cleared after one pass, so it applies to a single job.
     */
    private static void downloadCatalogWebAssets(Context context, final int catalogId) {
        LogUtils.sysLog(false, TAG, "CatalogCache.downloadCatalogWebAssets");

        ArrayList<DBWebAssetModel> files = getWebAssets(context, catalogId);
        boolean forceUpdate = SettingClient.getDownloadWebAssets(context);

        for (DBWebAssetModel file : files) {

            LogUtils.sysLog(false, TAG, "Downloading... webAsset = " + file);

            if (file == null || file.isEmpty()) {
                LogUtils.sysLog(false, TAG, "Abort download webAsset is null or content is empty.");
                continue;
            }

            // The asset's stored state is mapped to a DownloadState, whose abortDownload flag
            // decides whether it is skipped.
            final DownloadState downloadState = DownloadState.getByState(file.state);
            if ( downloadState.abortDownload && !forceUpdate) {
                LogUtils.sysLog(false, TAG, "Abort download webAsset downloadState = " + downloadState);
                continue;
            }

            // Download web asset...
            downloadWebAsset(context, file);
        }

        // Clear asset sync flag
        SettingClient.setDownloadWebAssets(context, false);
    }

    /**
     * Unlike downloadCatalogFile, there is no one-hour guard here. Every call that passes the
     * offline check rewrites the info file as running and starts a new part-wise download. Both
     * callbacks refresh the asset's state from disk and store it in the database before updating
     * the info file.
     */
    private static void downloadWebAsset(Context context, final DBWebAssetModel webAsset) {

        if (webAsset == null || webAsset.isEmpty()) {
            LogUtils.sysLog(false, TAG, "Abort download webAsset is null or content is empty.");
            return;
        }

        final String fileName = webAsset.getFileName();
        LogUtils.sysLog(false, TAG, "fileName = " + fileName);

        File assetFile = webAsset.getFile(context);
        // The path is saved as a string so the error callback can rebuild the File and read
        // whatever partial result is on disk.
        final String assetFilePath = assetFile.getPath();

        if ( webAsset.isOffline(assetFile) ) {	// Download webAsset is finished
            LogUtils.sysLog(false, TAG, "Abort download webAsset is OFFLINE.");
            return;

        } else {	// Download is just started or never download yet..

            final int catalogId = webAsset.catalog_id;
            final String url = webAsset.url;

            File infoFile = webAsset.getInfoFile(assetFile);
            final DownloadInfoModel downloadInfoModel = new DownloadInfoModel();

            // Download states: 1 = downloading, 2 = complete, 3 = error
            downloadInfoModel.update(1, 0, "");
            IOUtils.writeIntoFile(infoFile, downloadInfoModel.infoAsJson().getBytes());

            DownloadFileUtils.DownloadInfo downloadInfo = new DownloadFileUtils.DownloadInfo(
                    catalogId,
                    FileUtils.getCatalogWebAssetsDirName(),
                    url,
                    fileName,
                    fileName,
                    webAsset.sha256,
                    webAsset._byte);
            // The user agent comes from the asset's config model and goes with the download
            // request.
            downloadInfo.setUserAgent(webAsset.getConfigModel().user_agent);

            DownloadFileUtils.downloadFileInParts(
                    context,
                    downloadInfo,
                    new DownloadFileUtils.Callback() {

                        private int percentage;

                        @Override
                        public void onComplete(File dir, File file) {
                            LogUtils.sysLog(false, TAG, "dir = " + dir + ", file = " + file);

                            // The state is derived from the downloaded file and persisted, so the
                            // next downloadCatalogWebAssets pass can skip this asset.
                            webAsset.updateState(file);
                            if (context != null) {
                                DatabaseClient.insertCatalogWebAsset(context, webAsset);
                            }

                            percentage = 100;

                            downloadInfoModel.update(2, percentage, "");
                            IOUtils.writeIntoFile(infoFile, downloadInfoModel.infoAsJson().getBytes());
                        }

                        @Override
                        public void onProgress(int percentage) {
                            this.percentage = percentage;
                            LogUtils.sysLog(false, TAG, "percentage = " + percentage);

                        }

                        @Override
                        public void onError(String reason) {

                            LogUtils.sysLog(false, TAG, "reason = " + reason);

                            File assetFile = new File(assetFilePath);
                            // Even on failure the state is refreshed from the expected file and
                            // stored, so the database reflects what is actually on disk.
                            webAsset.updateState(assetFile);
                            if (context != null) {
                                DatabaseClient.insertCatalogWebAsset(context, webAsset);
                            }

                            downloadInfoModel.update(3, percentage, reason);
                            IOUtils.writeIntoFile(infoFile, downloadInfoModel.infoAsJson().getBytes());
                        }
                    },
                    APIThread.THREAD_TYPE.MEDIA_DOWNLOAD);

        } 	// Download file is just started...

    }

    /**
     * Used both for downloading and for pruning the web-asset directory, so both steps work from
     * the same records.
     */
    public static ArrayList<DBWebAssetModel> getWebAssets(Context context, int catalogId) {

        return DatabaseClient.getCatalogWebAssets(context, catalogId);
    }

    /**
     * The three buckets refreshImageState counts: a usable file on disk, a request still pending,
     * and neither.
     */
    enum ImageState {
        IMAGE_STATE_CACHE,
        IMAGE_STATE_QUEUE,
        IMAGE_STATE_OTHER
    }

    /**
     * Reads and writes the info.json file in a PDF output folder, whose single "status" field
     * records whether conversion finished. Use parse to get an instance, then set status and call
     * save.
     */
    public static class PdfImageFileInfo {

        private File infoFile;

        public String status;

        /**
         * Reads info.json in directory, or creates it empty when it is absent. The status is read
         * from the JSON, so a new file gives no stored status. The instance remembers the file for
         * a later save.
         */
        public static PdfImageFileInfo parse(File directory) {

            File infoFile = new File(directory, "info.json");

            String content = null;

            if (infoFile.exists()) {
                byte[] bytes = IOUtils.readFromFile(infoFile);
                content = new String(bytes, 0, bytes.length);
            } else {
                try {
                    infoFile.createNewFile();
                } catch (IOException exception) {
                    // nothing to do...
                }
            }

            JSONObject json = JSONReader.getJSONObject(content);

            PdfImageFileInfo imageFileInfoCache = new PdfImageFileInfo();
            imageFileInfoCache.infoFile = infoFile;
            imageFileInfoCache.status = JSONReader.getString(json, "status");

            return imageFileInfoCache;
        }

        /**
         * Serialises the status as a one-field JSON object. The JSONException is caught and
         * ignored.
         */
        public byte[] getData() {

            JSONObject json = new JSONObject();

            try {
                json.accumulate("status", status);

            } catch (JSONException e) {
                // ignored
            }

            return json.toString().getBytes();
        }

        /**
         * Does nothing without a file from parse. If the file is missing it is recreated first,
         * and an IOException during creation is ignored, so the status is then not written.
         */
        public void save() {

            if (infoFile == null) {
                return;
            }

            if (infoFile.exists()) {
                IOUtils.writeIntoFile(infoFile, getData());
            } else {
                try {
                    infoFile.createNewFile();
                    IOUtils.writeIntoFile(infoFile, getData());
                } catch (IOException exception) {
                    // nothing to do...
                }
            }
        }

        @Override
        public String toString() {
            // Lists the info file and status, for logging.
            return "PdfImageFileInfo{" +
                    "infoFile=" + infoFile +
                    ", status='" + status + '\'' +
                    '}';
        }
    }
}
