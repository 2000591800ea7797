/*
 * Builds the ordered, mixed-type list of media a screensaver shows, driven by the content types in
 * the kiosk config's screensaver section. getListContent walks those types in order and pulls
 * images, videos and catalog files for the root category, a chosen category, a configured product,
 * a configured video or the catalog's banner assets from DatabaseClient. Everything funnels into
 * addImageInList and addVideoInList, which unwrap plain models or catalog-file wrappers, tag
 * images with an owner label and, when verification is asked for, keep only media present on the
 * device. Callers must check each element's class, since wrappers and plain models share the list.
 */
package com.telmelix.android.kiosk.ui.utils;

import android.content.Context;

import com.telmelix.android.kiosk.misc.util.FileAlgorithmUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCategoryCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBCategoryCatalogImageFileModel;
import com.telmelix.android.kiosk.model.db.DBCategoryCatalogVideoFileModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBProductCatalogImageFileModel;
import com.telmelix.android.kiosk.model.db.DBProductCatalogVideoFileModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.ScreenSaverContentType;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ScreenSaverAddContentUtil {

    /**
     * Private so the class is used only through its static methods.
     */
    private ScreenSaverAddContentUtil() {

    }

    /**
     * The result follows the order of the config's content types; within one source, images come
     * first, then videos when shouldAddVideos is set, then catalog files. A null config, a null
     * screensaver section or an empty content list returns an empty list at once.
     */
    public static ArrayList<Object> getListContent(Context context, DBCatalogModel catalog, KioskConfig config, DBCategoryModel category, boolean shouldAddVideos, boolean shouldVerifyExistOnDevice, boolean addLogoWhenListIsEmpty) {
        ArrayList<Object> productBanners = new ArrayList<>();
        if (config == null || config.screensaver == null) return productBanners;
        ArrayList<ScreenSaverContentType> contentTypes = config.screensaver.content;
        if (contentTypes == null || contentTypes.isEmpty()) return productBanners;
        // Records whether root-category content is already in the list, so the root is not added
        // twice. With content [ROOT_CATEGORY, SCREEN_SAVER_CATEGORY] and category.id equal to the
        // root id, the first entry adds root media and sets the flag, and the second is skipped by
        // the check below. In the reverse order, the category branch sets the flag and
        // ROOT_CATEGORY is skipped.
        boolean rootCategory = false;
        for (ScreenSaverContentType contentType : contentTypes) {
            switch (contentType) {
                case ROOT_CATEGORY:
                    if (!rootCategory) {
                        rootCategory = true;
                        addCategoryImages(context, catalog, catalog.root_category_id, productBanners, shouldVerifyExistOnDevice);
                        if (shouldAddVideos)
                            addCategoryVideos(context, catalog, catalog.root_category_id, productBanners, shouldVerifyExistOnDevice);
                        addCategoryCatalogFiles(context, catalog, catalog.root_category_id, productBanners, shouldVerifyExistOnDevice);
                    }
                    break;
                case SCREEN_SAVER_CATEGORY:
                    if (category != null) {
                        // A non-root category is always added; the root category only if
                        // ROOT_CATEGORY has not already added it.
                        if (category.id != catalog.root_category_id || !rootCategory) {
                            addCategoryImages(context, catalog, category.id, productBanners, shouldVerifyExistOnDevice);
                            if (shouldAddVideos)
                                addCategoryVideos(context, catalog, category.id, productBanners, shouldVerifyExistOnDevice);
                            addCategoryCatalogFiles(context, catalog, category.id, productBanners, shouldVerifyExistOnDevice);
                            // This is an assignment, not an OR, so adding a non-root category
                            // clears the flag, and a later ROOT_CATEGORY entry would add root
                            // content again.
                            rootCategory = category.id == catalog.root_category_id;
                        }
                    }
                    break;
                case SCREEN_SAVER_PRODUCT:
                    // The product id comes from settings; ids of 0 or below skip this entry
                    // without touching the database.
                    int productId = SettingHelper.getKioskScreensaverProductId(context);
                    if (productId > 0) {
                        DBProductModel product = DatabaseClient.getProduct(context, productId);
                        if (product != null) {
                            addProductImages(context, catalog, product.id, productBanners, shouldVerifyExistOnDevice);
                            if (shouldAddVideos)
                                addProductVideos(context, catalog, product.id, productBanners, shouldVerifyExistOnDevice);
                            addProductCatalogFiles(context, catalog, product.id, productBanners, shouldVerifyExistOnDevice);
                        }
                    }
                    break;
                case SCREEN_SAVER_VIDEO:
                    if (shouldAddVideos) {
                        // No range check on the id here; a null result from
                        // DatabaseClient.getVideo skips the entry.
                        int videoId = SettingHelper.getKioskScreensaverVideoId(context);
                        DBVideoModel video = DatabaseClient.getVideo(context, videoId);
                        if (video != null) {
                            // Wrapped in a one-element list so it goes through the same
                            // verification path as category and product videos.
                            ArrayList<DBVideoModel> videos = new ArrayList<>(1);
                            videos.add(video);
                            addVideosInList(context, catalog.id, productBanners, videos, shouldVerifyExistOnDevice);
                        }
                    }
                    break;
                case SCREEN_SAVER_BANNERS:
                    // Each asset is unwrapped to its DBImageModel and null entries are skipped.
                    // When there are no assets the list stays null, and addImagesInList then adds
                    // nothing.
                    ArrayList<DBAssetImage> kioskScreenBannerImages = DatabaseClient.getKioskScreenBannerImages(context, catalog.id);
                    ArrayList<DBImageModel> kioskScreenBanners = null;
                    if (kioskScreenBannerImages != null && kioskScreenBannerImages.size() > 0) {
                        kioskScreenBanners = new ArrayList<>(kioskScreenBannerImages.size());
                        for (DBAssetImage kioskScreenBannerImage : kioskScreenBannerImages) {
                            if (kioskScreenBannerImage == null) continue;
                            kioskScreenBanners.add(kioskScreenBannerImage.getImage());
                        }
                    }
                    addImagesInList(context, productBanners, kioskScreenBanners, "catalog_asset", shouldVerifyExistOnDevice);
                    break;
            }
        }
        // Runs only after every content type has been processed. The early returns above bypass
        // it, so a missing screensaver config yields an empty list even when this flag is set. If
        // the catalog has no logo, an empty DBImageModel is added, so the list is never empty when
        // the flag is set.
        if (addLogoWhenListIsEmpty) {
            //add logo
            if (productBanners.isEmpty())
                productBanners.add(catalog.hasLogo() ? catalog.logo() : new DBImageModel());
        }
        return productBanners;
    }

    /**
     * Only catalog.id is used, to locate the video files during verification.
     */
    private static void addCategoryVideos(Context context, DBCatalogModel catalog, int categoryId, ArrayList<Object> productBanners, boolean shouldVerifyExistOnDevice) {
        ArrayList<DBVideoModel> videos = DatabaseClient.getVideosByCategoryId(context, categoryId);
        addVideosInList(context, catalog.id, productBanners, videos, shouldVerifyExistOnDevice);
    }

    private static void addProductVideos(Context context, DBCatalogModel catalog, int productId, ArrayList<Object> productBanners, boolean shouldVerifyExistOnDevice) {
        ArrayList<DBVideoModel> videos = DatabaseClient.getProductVideos(context, productId);
        addVideosInList(context, catalog.id, productBanners, videos, shouldVerifyExistOnDevice);
    }

    /**
     * Category banners are tagged with the owner label "category".
     */
    private static void addCategoryImages(Context context, DBCatalogModel catalog, int categoryId, ArrayList<Object> productBanners, boolean shouldVerifyExistOnDevice) {
        ArrayList<DBImageModel> categoryBanners = DatabaseClient.getCategoryBanners(context, categoryId);
        addImagesInList(context, productBanners, categoryBanners, "category", shouldVerifyExistOnDevice);
    }

    /**
     * Banners are added before the product's own images, and the two groups get different owner
     * labels: "product" and "product_images".
     */
    private static void addProductImages(Context context, DBCatalogModel catalog, int productId, ArrayList<Object> productBanners, boolean shouldVerifyExistOnDevice) {
        ArrayList<DBImageModel> productBannerList = DatabaseClient.getProductBanners(context, productId);
        addImagesInList(context, productBanners, productBannerList, "product", shouldVerifyExistOnDevice);
        ArrayList<DBImageModel> productImagesList = DatabaseClient.getProductImages(context, productId);
        addImagesInList(context, productBanners, productImagesList, "product_images", shouldVerifyExistOnDevice);
    }

    /**
     * Joins the product's catalog-file link rows with the catalog's files, keyed by
     * catalog_file_id. Links whose file is missing or empty are skipped, and files that are
     * neither image nor video are dropped. Each kept file is wrapped together with its link row.
     * Videos here are added whatever shouldAddVideos says, because this method has no such
     * parameter. A null context or catalog, or an empty link list or file map, adds nothing.
     */
    private static void addProductCatalogFiles(Context context, DBCatalogModel catalog, int productId, ArrayList<Object> objects, boolean shouldVerifyExistOnDevice) {
        if (context == null || catalog == null) return;
        ArrayList<DBProductCatalogFileModel> productCatalogFiles = DatabaseClient.getProductCatalogFiles(context, productId);
        if (productCatalogFiles != null && !productCatalogFiles.isEmpty()) {
            HashMap<Integer, DBCatalogFileModel> catalogFiles = DatabaseClient.getCatalogFilesMapByProductId(context, catalog.id, productId);
            if (catalogFiles == null || catalogFiles.isEmpty()) return;
            ArrayList<Object> tempList = new ArrayList<>();
            for (DBProductCatalogFileModel imageFile : productCatalogFiles) {
                if (imageFile == null) continue;
                DBCatalogFileModel catalogFile = catalogFiles.get(imageFile.catalog_file_id);
                if (catalogFile == null || catalogFile.isEmpty()) continue;
                if (catalogFile.isImage(context)) {
                    tempList.add(new DBProductCatalogImageFileModel(imageFile, catalogFile.getImage(context)));
                } else if (catalogFile.isVideo(context)) {
                    tempList.add(new DBProductCatalogVideoFileModel(imageFile, catalogFile.getVideo(context)));
                }
            }
            addMediaFilesInList(context, catalog.id, objects, tempList, shouldVerifyExistOnDevice, "product_catalog_files");
        }
    }

    /**
     * Same join as addProductCatalogFiles, but for a category's link rows, with the owner label
     * "category_catalog_files".
     */
    private static void addCategoryCatalogFiles(Context context, DBCatalogModel catalog, int categoryId, ArrayList<Object> objects, boolean shouldVerifyExistOnDevice) {
        if (context == null || catalog == null) return;
        ArrayList<DBCategoryCatalogFileModel> categoryCatalogFiles = DatabaseClient.getCategoryCatalogFiles(context, categoryId);
        if (categoryCatalogFiles != null && !categoryCatalogFiles.isEmpty()) {
            HashMap<Integer, DBCatalogFileModel> catalogFiles = DatabaseClient.getCatalogFilesMapByCategoryId(context, catalog.id, categoryId);
            if (catalogFiles == null || catalogFiles.isEmpty()) return;
            ArrayList<Object> tempList = new ArrayList<>();
            for (DBCategoryCatalogFileModel imageFile : categoryCatalogFiles) {
                if (imageFile == null) continue;
                DBCatalogFileModel catalogFile = catalogFiles.get(imageFile.catalog_file_id);
                if (catalogFile == null || catalogFile.isEmpty()) continue;
                if (catalogFile.isImage(context)) {
                    tempList.add(new DBCategoryCatalogImageFileModel(imageFile, catalogFile.getImage(context)));
                } else if (catalogFile.isVideo(context)) {
                    tempList.add(new DBCategoryCatalogVideoFileModel(imageFile, catalogFile.getVideo(context)));
                }
            }
            addMediaFilesInList(context, catalog.id, objects, tempList, shouldVerifyExistOnDevice, "category_catalog_files");
        }
    }

    /**
     * The boolean result of each addVideoInList call is ignored; only the effect on objectList
     * matters here.
     */
    private static void addVideosInList(Context context, int catalogId, ArrayList objectList, ArrayList dbVideoModels, boolean shouldVerifyExistOnDevice) {
        if (dbVideoModels != null && !dbVideoModels.isEmpty()) {
            for (Object dbVideoModel : dbVideoModels) {
                addVideoInList(context, catalogId, objectList, shouldVerifyExistOnDevice, dbVideoModel);
            }
        }
    }

    /**
     * Returns false only when the object is not a recognised video type or carries a null video.
     * It returns true even when verification rejects the file, which tells addMediaFilesInList the
     * item was handled. The original object is added, wrapper included, not the unwrapped video.
     */
    private static boolean addVideoInList(Context context, int catalogId, ArrayList objectList, boolean shouldVerifyExistOnDevice, Object dbVideoModel) {
        DBVideoModel video = null;
        if (dbVideoModel instanceof DBVideoModel) {
            video = (DBVideoModel) dbVideoModel;
        } else if (dbVideoModel instanceof DBProductCatalogVideoFileModel) {
            video = ((DBProductCatalogVideoFileModel) dbVideoModel).video;
        } else if (dbVideoModel instanceof DBCategoryCatalogVideoFileModel) {
            video = ((DBCategoryCatalogVideoFileModel) dbVideoModel).video;
        }
        if (video == null) return false;
        if (shouldVerifyExistOnDevice) {
            // Verification requires that VideoHelper finds the file for this catalog and that its
            // SHA-256 matches video.checksum_sha256. Otherwise the item is silently left out.
            File videoIfExist = VideoHelper.getInstance(context).getVideoIfExist(video, catalogId);
            if (videoIfExist != null) {
                boolean equalsSHA256 = FileAlgorithmUtils.equalsSHA256(video.checksum_sha256, videoIfExist);
                if (equalsSHA256) {
                    objectList.add(dbVideoModel);
                }
            }
        } else {
            objectList.add(dbVideoModel);
        }
        return true;
    }

    /**
     * Each item is offered first as an image. addImageInList returns true for any recognised image
     * type, whether or not it was added, so only non-images reach addVideoInList. A null size is
     * passed for the storage check, unlike the ORIGINAL size used by the addImagesInList overload.
     */
    private static void addMediaFilesInList(Context context, int catalogId, ArrayList objectList, ArrayList mediaFileModels, boolean shouldVerifyExistOnDevice, String imageOwner) {
        if (mediaFileModels != null && !mediaFileModels.isEmpty()) {
            for (Object media : mediaFileModels) {
                if (addImageInList(context, objectList, imageOwner, null, shouldVerifyExistOnDevice, media)) continue;
                addVideoInList(context, catalogId, objectList, shouldVerifyExistOnDevice, media);
            }
        }
    }

    /**
     * Verification checks storage for the image at ORIGINAL size.
     */
    private static void addImagesInList(Context context, ArrayList objectList, ArrayList dbImageModels, String imageOwner, boolean shouldVerifyExistOnDevice) {
        addImagesInList(context, objectList, dbImageModels, imageOwner, VirtuboxImageSize.ORIGINAL.size, shouldVerifyExistOnDevice);
    }

    private static void addImagesInList(Context context, ArrayList objectList, ArrayList dbImageModels, String imageOwner, String checkSizeOnStorage, boolean shouldVerifyExistOnDevice) {
        if (dbImageModels != null && !dbImageModels.isEmpty()) {
            for (Object dbImageModel : dbImageModels) {
                addImageInList(context, objectList, imageOwner, checkSizeOnStorage, shouldVerifyExistOnDevice, dbImageModel);
            }
        }
    }

    /**
     * Returns true whenever the object is a recognised image type, even if storage verification
     * then rejects it.
     */
    private static boolean addImageInList(Context context, ArrayList objectList, String imageOwner, String checkSizeOnStorage, boolean shouldVerifyExistOnDevice, Object dbImageModel) {
        DBImageModel imageModel = null;
        if (dbImageModel instanceof DBImageModel) {
            imageModel = (DBImageModel) dbImageModel;
        } else if (dbImageModel instanceof DBProductCatalogImageFileModel) {
            imageModel = ((DBProductCatalogImageFileModel) dbImageModel).image;
        } else if (dbImageModel instanceof DBCategoryCatalogImageFileModel) {
            imageModel = ((DBCategoryCatalogImageFileModel) dbImageModel).image;
        }
        if (imageModel == null)
            return false;
        // The owner label is written onto the shared model before verification, so rejected images
        // are tagged too.
        imageModel.image_owner = imageOwner;
        if (shouldVerifyExistOnDevice) {
            if (ImageUtils.isInStorage(context, imageModel, checkSizeOnStorage)) {
                // The original object is stored, wrapper included, so list consumers receive the
                // catalog-file wrapper, not the bare image.
                objectList.add(dbImageModel);
            }
        } else {
            objectList.add(dbImageModel);
        }
        return true;
    }
}
