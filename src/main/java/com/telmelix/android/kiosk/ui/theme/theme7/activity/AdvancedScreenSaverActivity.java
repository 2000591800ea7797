/*
 * Lays out a screensaver made of rectangular boxes, each showing one product's banners, images,
 * videos, media files, script, resource, favicon, background or logo. updateUI walks the box list
 * in order: for each box, loadProductData fills shared fields (product, lists, single items)
 * through the runnable given to ViewUtils.runOnBgThread, then a runnable given to
 * ViewUtils.runOnUiThread turns those fields into a fragment placed in a FrameLayout over the box
 * area. When no content is found, the box falls back to the product logo on a random colour, and
 * then to a plain random colour. Each box signals a CompleteCallback, which clears the shared
 * fields and starts the next box.
 */
package com.telmelix.android.kiosk.ui.theme.theme7.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.config.VirtuBoxPermission;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.misc.util.WifiUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBKioskFloatingButton;
import com.telmelix.android.kiosk.model.db.DBKioskScreensaverBoxModel;
import com.telmelix.android.kiosk.model.db.DBKioskScreensaverModel;
import com.telmelix.android.kiosk.model.db.DBProductCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBProductCatalogImageFileModel;
import com.telmelix.android.kiosk.model.db.DBProductCatalogVideoFileModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.model.ui.config.ImageScaleType;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.activity.BaseActivity;
import com.telmelix.android.kiosk.ui.base.activity.BaseFragmentActivity;
import com.telmelix.android.kiosk.ui.base.activity.BaseKioskFlashBannerActivity;
import com.telmelix.android.kiosk.ui.base.fragment.advanced.screensaver.BaseAdvancedScreenSaverFragment;
import com.telmelix.android.kiosk.ui.base.fragment.advanced.screensaver.ImageFragment;
import com.telmelix.android.kiosk.ui.base.fragment.advanced.screensaver.ProductScreensaverFragment;
import com.telmelix.android.kiosk.ui.base.fragment.advanced.screensaver.ResourceFragment;
import com.telmelix.android.kiosk.ui.base.fragment.advanced.screensaver.ScriptFragment;
import com.telmelix.android.kiosk.ui.base.listener.ScreenSaverCloseListener;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AdvancedScreenSaverActivity extends BaseThemeActivity implements ScreenSaverCloseListener {

    private RelativeLayout rlMain;
    /**
     * Boxes in display order, loaded in loadFromStorage; null or empty means updateUI adds
     * nothing.
     */
    private ArrayList<DBKioskScreensaverBoxModel> kioskScreensaverBoxes;
    /**
     * Position of the box being built; updateUI resets it to 0 and each onComplete moves it
     * forward by one.
     */
    private int index;
    private DBKioskScreensaverModel kioskScreensaver;
    /**
     * The product fields and lists below are per-box scratch state: loadProductData writes them,
     * the UI runnable in addKioskScreensaverBox reads them, and onComplete resets them before the
     * next box.
     */
    private DBProductModel product;
    private ArrayList<DBImageModel> images, banners;
    private DBVideoModel video;
    private ArrayList<DBVideoModel> videos;
    private DBScriptModel script;
    private ArrayList<DBProductCatalogFileModel> productCatalogFiles;
    private HashMap<Integer, DBCatalogFileModel> mapProductCatalogFiles;
    private DBResourceModel resource;
    /**
     * One shared generator, so every random colour comes from the same sequence.
     */
    private Random random = new Random();

    private static final String LOG_CLASS =
            "AdvancedScreenSaverActivity";
    private static final String TAG_SCREENSAVER_RESOURCE =
            "tag_screensaver_resource";
    private static final String TAG_SCREENSAVER_SCRIPT =
            "tag_screensaver_script";
    private static final String TAG_SCREENSAVER_MEDIA_FILES =
            "tag_screensaver_media_files";
    private static final String TAG_SCREENSAVER_VIDEOS =
            "tag_screensaver_videos";
    private static final String TAG_SCREENSAVER_IMAGES =
            "tag_screensaver_images";
    private static final String TAG_SCREENSAVER_IMAGE =
            "tag_screensaver_image";
    private static final String TAG_SCREENSAVER_MIX =
            "tag_screensaver_mix";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity(LOG_CLASS, R.layout.activity_advanced_screensaver, BaseActivity.TAG.NO_ACTION_BAR);
        // ADJUST_NOTHING stops the window from resizing or panning when a soft keyboard appears,
        // so the absolute box margins keep their place.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        // The saved screensaver id selects both the screensaver record and its boxes within the
        // current catalogId.
        int kioskScreensaverId = SettingHelper.getKioskScreensaverId(mContext);
        kioskScreensaver = DatabaseClient.getKioskScreensaver(mContext, kioskScreensaverId, catalogId);
        kioskScreensaverBoxes = DatabaseClient.getKioskScreensaverBoxes(mContext, kioskScreensaverId, catalogId);
    }

    @Override
    public void configData() {
        // mTheme is taken from the catalog, with no extra screensaver-specific theme.
        mTheme = catalog.getTheme();
    }

    @Override
    public void configView() {

    }

    @Override
    public void findView() {
        rlMain = findViewById(R.id.activity_main);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void updateUI() {
        // The box chain starts inside this runnable, but each later box runs on whatever thread
        // called onComplete. An early exit in addKioskScreensaverBox calls it right away, while a
        // box that reaches the UI runnable calls it from there.
        ViewUtils.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                if (kioskScreensaverBoxes == null || kioskScreensaverBoxes.isEmpty()) {
                    return;
                }
                // Resetting index allows updateUI to run again and rebuild from the first box.
                index = 0;
                addKioskScreensaverBox(kioskScreensaverBoxes.get(index), new CompleteCallback() {
                    @Override
                    public void onComplete() {
                        // Reset before the next box, because loadProductData only fills fields for
                        // the current mode and only checks the setting and the box's own id when
                        // product is null.
                        product = null;
                        clearData(banners);
                        clearData(images);
                        clearData(videos);
                        video = null;
                        script = null;
                        resource = null;
                        index += 1;
                        // Passing this back in keeps one callback object for the whole chain, so
                        // the boxes are built one at a time in list order until index reaches the
                        // size.
                        if (index < kioskScreensaverBoxes.size()) {
                            addKioskScreensaverBox(kioskScreensaverBoxes.get(index), this);
                        }
                    }
                });
            }
        });
    }

    /**
     * Finds the product first through the id stored in settings under config.kiosk_product. If
     * that id is 0 or finds nothing, it uses the box's own product_id. It then loads only the data
     * that config.mode needs into the shared fields. Video, script and resource data are loaded
     * only when the matching VirtuBoxPermission is granted.
     */
    private void loadProductData(DBKioskScreensaverBoxModel kioskScreensaverBox, DBKioskScreensaverBoxModel.Config config) {
        int productId = SettingHelper.getInt(mContext, config.kiosk_product, 0);
        if (productId > 0) {
            product = DatabaseClient.getProduct(mContext, productId);
        }
        // productId is reassigned here, so the switch below queries with whichever id actually
        // produced the product.
        if (product == null) {
            productId = kioskScreensaverBox.product_id;
            if (productId > 0) {
                product = DatabaseClient.getProduct(mContext, productId);
            }
        }
        if (product != null) {
            switch (config.mode) {
                case BANNERS:
                    banners = DatabaseClient.getProductBanners(mContext, productId);
                    break;
                case IMAGES:
                    images = DatabaseClient.getProductImages(mContext, productId);
                    break;
                case VIDEOS:
                    if (hasPermissions(permissions, VirtuBoxPermission.VIDEO)) {
                        videos = DatabaseClient.getProductVideos(mContext, productId);
                    }
                    break;
                case VIDEO:
                    if (hasPermissions(permissions, VirtuBoxPermission.VIDEO)) {
                        videos = DatabaseClient.getProductVideos(mContext, productId);
                    }
                    // If the permission is missing, videos may be null. getIndex then returns -1
                    // and video stays null, so the UI step gets an empty list and falls back to
                    // the logo.
                    int videoIndex = getIndex(videos, config.item);
                    if (videoIndex != -1) {
                        video = videos.get(videoIndex);
                    }
                    break;
                case BANNERS_IMAGES_VIDEOS:
                    banners = DatabaseClient.getProductBanners(mContext, productId);
                    images = DatabaseClient.getProductImages(mContext, productId);
                    if (hasPermissions(permissions, VirtuBoxPermission.VIDEO)) {
                        videos = DatabaseClient.getProductVideos(mContext, productId);
                    }
                    break;
                case SCRIPT:
                    if (hasPermissions(permissions, VirtuBoxPermission.SCRIPT)) {
                        ArrayList<DBScriptModel> scripts = DatabaseClient.getProductScripts(mContext, productId);
                        int scriptIndex = getIndex(scripts, config.item);
                        if (scriptIndex != -1) {
                            script = scripts.get(scriptIndex);
                        }
                    }
                    break;
                case MEDIA_FILES:
                    // Media files are loaded as two sets: product-to-file links and a catalog file
                    // map keyed by id. getProductCatalogFiles later joins them.
                    productCatalogFiles = DatabaseClient.getProductCatalogFiles(mContext, product.id);
                    mapProductCatalogFiles = DatabaseClient.getCatalogFilesMapByProductId(mContext, catalogId, product.id);
                    break;
                case RESOURCE:
                    if (hasPermissions(permissions, VirtuBoxPermission.RESOURCE)) {
                        ArrayList<DBResourceModel> resources = DatabaseClient.getResources(mContext, productId);
                        int resourceIndex = getIndex(resources, config.item);
                        if (resourceIndex != -1) {
                            resource = resources.get(resourceIndex);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Turns a 1-based config item into a list index. Null or empty gives -1, and an out-of-range
     * item falls back to the first entry. For example, with size 3, item 2 gives 1, while item 0
     * or item 5 gives 0.
     */
    private int getIndex(List list, int item) {
        if (list == null || list.isEmpty()) {
            return -1;
        }
        if (item < 1 || item > list.size()) {
            return 0;
        } else {
            return (item - 1);
        }
    }

    /**
     * Builds one box. A box with no enabled_at or no config model is skipped by completing at
     * once. Otherwise the data is loaded on the calling thread, and the view is built in a
     * runnable handed to ViewUtils.runOnUiThread. Every path ends in exactly one call to the
     * callback.
     */
    private void addKioskScreensaverBox(final DBKioskScreensaverBoxModel kioskScreensaverBox, final CompleteCallback callback) {
        if (kioskScreensaverBox == null || TextUtils.isEmpty(kioskScreensaverBox.enabled_at)) {
            completeCallback(callback);
            return;
        }

        final DBKioskScreensaverBoxModel.Config configModel = kioskScreensaverBox.getConfigModel();
        if (configModel == null) {
            completeCallback(callback);
            return;
        }
        loadProductData(kioskScreensaverBox, configModel);
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No product was found by settings or by box id, so only a coloured frame is
                // shown, with no logo.
                if (product == null) {
                    completeWithScreenColor(kioskScreensaverBox, configModel, callback);
                    return;
                }
                int productId = product.id;
                switch (configModel.mode) {
                    case BANNERS:
                        addProductScreensaverFragment(productId, TAG_SCREENSAVER_IMAGES, banners, null, null, kioskScreensaverBox, configModel, callback);
                        break;
                    case IMAGES:
                        addProductScreensaverFragment(productId, TAG_SCREENSAVER_IMAGES, null, images, null, kioskScreensaverBox, configModel, callback);
                        break;
                    case VIDEOS:
                        addProductScreensaverFragment(productId, TAG_SCREENSAVER_VIDEOS, null, null, videos, kioskScreensaverBox, configModel, callback);
                        break;
                    case VIDEO:
                        // In VIDEO mode the full list is no longer needed; only the chosen video
                        // is cloned into a one-item list, and the field is cleared.
                        clearData(videos);
                        ArrayList<DBVideoModel> videoList = new ArrayList<>(1);
                        if (video != null) {
                            videoList.add(video.clone());
                            video = null;
                        }
                        addProductScreensaverFragment(productId, TAG_SCREENSAVER_VIDEOS, null, null, videoList, kioskScreensaverBox, configModel, callback);
                        break;
                    case BANNERS_IMAGES_VIDEOS:
                        addProductScreensaverFragment(productId, TAG_SCREENSAVER_MIX, banners, images, videos, kioskScreensaverBox, configModel, callback);
                        break;
                    case SCRIPT:
                        if (script == null) {
                            completeWithProductLogo(kioskScreensaverBox, configModel, callback);
                            return;
                        }
                        // The script and resource are cloned before being handed to their
                        // fragments, so the fragment never holds the shared field object that
                        // onComplete later sets to null.
                        DBScriptModel scriptClone = script.clone();
                        addScreensaverFragment(ScriptFragment.newInstance(catalogId, productId, scriptClone), getFragmentTag(TAG_SCREENSAVER_SCRIPT, kioskScreensaverBox.id), kioskScreensaverBox, configModel, callback);
                        break;
                    case MEDIA_FILES:
                        addProductScreensaverFragment(productId, TAG_SCREENSAVER_MEDIA_FILES, productCatalogFiles, mapProductCatalogFiles, kioskScreensaverBox, configModel, callback);
                        break;
                    case RESOURCE:
                        if (resource == null) {
                            completeWithProductLogo(kioskScreensaverBox, configModel, callback);
                            return;
                        }
                        DBResourceModel resourceClone = resource.clone();
                        addScreensaverFragment(ResourceFragment.newInstance(catalogId, productId, resourceClone), getFragmentTag(TAG_SCREENSAVER_RESOURCE, kioskScreensaverBox.id), kioskScreensaverBox, configModel, callback);
                        break;
                    // FAVICON and BACKGROUND differ only in scale type: FIT keeps the whole
                    // favicon visible, and CROP fills the box with the background. Both use a
                    // transparent (0) background colour.
                    case FAVICON:
                        if (product.hasFavicon()) {
                            addImage(productId, product.getFavicon(), null, ImageScaleType.FIT, 0, kioskScreensaverBox, configModel, callback);
                            return;
                        }
                        completeWithProductLogo(kioskScreensaverBox, configModel, callback);

                        break;
                    case BACKGROUND:
                        if (product.hasBackground()) {
                            addImage(productId, product.getBackground(), null, ImageScaleType.CROP, 0, kioskScreensaverBox, configModel, callback);
                            return;
                        }
                        completeWithProductLogo(kioskScreensaverBox, configModel, callback);
                        break;
                    // LOGO passes 0, a fully transparent colour, as the background. The fallback
                    // paths instead pass a random colour.
                    case LOGO:
                        addProductLogoFragment(0, kioskScreensaverBox, configModel, callback);
                        break;
                    default:
                        completeWithProductLogo(kioskScreensaverBox, configModel, callback);
                        break;
                }
            }
        });
    }

    /**
     * Shows the original-size product logo, scaled to FIT, over the given background colour.
     * Without a logo the box gets only a random colour.
     */
    private void addProductLogoFragment(int backgroundColor, DBKioskScreensaverBoxModel kioskScreensaverBox, DBKioskScreensaverBoxModel.Config configModel, CompleteCallback callback) {
        if (product != null && product.hasLogo()) {
            addImage(product.id, product.logo(), VirtuboxImageSize.ORIGINAL, ImageScaleType.FIT, backgroundColor, kioskScreensaverBox, configModel, callback);
        } else {
            completeWithScreenColor(kioskScreensaverBox, configModel, callback);
        }
    }

    /**
     * Merges banners, then images, then videos into one list of clones for
     * ProductScreensaverFragment, skipping null entries. Each source list is cleared right after
     * it is copied. The callers pass the shared fields, so this empties them before onComplete
     * runs. An empty result falls back to the product logo.
     */
    private void addProductScreensaverFragment(int productId, String tag, ArrayList<DBImageModel> banners, ArrayList<DBImageModel> images, ArrayList<DBVideoModel> videos, DBKioskScreensaverBoxModel kioskScreensaverBox, DBKioskScreensaverBoxModel.Config configModel, CompleteCallback callback) {
        ArrayList<Parcelable> items = new ArrayList<>();
        ArrayList<DBImageModel> imageList1 = getImages(banners);
        if (imageList1 != null && !imageList1.isEmpty()) {
            items.addAll(imageList1);
        }
        clearData(banners);
        imageList1 = getImages(images);
        if (imageList1 != null && !imageList1.isEmpty()) {
            items.addAll(imageList1);
        }
        clearData(images);
        ArrayList<DBVideoModel> videoList = getVideos(videos);
        if (videoList != null && !videoList.isEmpty()) {
            items.addAll(videoList);
        }
        clearData(videos);
        if (items.isEmpty()) {
            completeWithProductLogo(kioskScreensaverBox, configModel, callback);
        } else {
            // Image scale, video scale and gallery interval come from the kiosk configuration and
            // the box config, not from the items.
            addScreensaverFragment(ProductScreensaverFragment.newInstance(catalogId, productId, items, kioskConfig.screensaver.image_scale, kioskConfig.screensaver.video_scale, configModel.galleryInterval), getFragmentTag(tag, kioskScreensaverBox.id), kioskScreensaverBox, configModel, callback);
        }
    }

    /**
     * Overload for media files: joins the product file links with the catalog file map, then
     * clears both the list and the map. An empty join falls back to the product logo.
     */
    private void addProductScreensaverFragment(int productId, String tag, ArrayList<DBProductCatalogFileModel> productCatalogFiles, HashMap<Integer, DBCatalogFileModel> mapCatalogFiles, DBKioskScreensaverBoxModel kioskScreensaverBox, DBKioskScreensaverBoxModel.Config configModel, CompleteCallback callback) {
        ArrayList<Parcelable> items = new ArrayList<>();
        ArrayList<Parcelable> productCatalogs = getProductCatalogFiles(productCatalogFiles, mapCatalogFiles);
        if (productCatalogs != null && !productCatalogs.isEmpty()) {
            items.addAll(productCatalogs);
        }
        clearData(productCatalogFiles);
        clearData(mapCatalogFiles);
        if (items.isEmpty()) {
            completeWithProductLogo(kioskScreensaverBox, configModel, callback);
        } else {
            addScreensaverFragment(ProductScreensaverFragment.newInstance(catalogId, productId, items, kioskConfig.screensaver.image_scale, kioskConfig.screensaver.video_scale, configModel.galleryInterval), getFragmentTag(tag, kioskScreensaverBox.id), kioskScreensaverBox, configModel, callback);
        }
    }

    /**
     * Fallback used when a mode yields nothing. It shows the logo over a random colour if the
     * product has one, and otherwise a random colour alone.
     */
    private void completeWithProductLogo(DBKioskScreensaverBoxModel kioskScreensaverBox, DBKioskScreensaverBoxModel.Config configModel, CompleteCallback callback) {
        if (product != null && product.hasLogo()) {
            addProductLogoFragment(getRandomColor(), kioskScreensaverBox, configModel, callback);
        } else {
            completeWithScreenColor(kioskScreensaverBox, configModel, callback);
        }
    }

    /**
     * The callback is called even when the frame could not be placed, for example when the box has
     * zero size, so the chain always moves on.
     */
    private void completeWithScreenColor(DBKioskScreensaverBoxModel kioskScreensaverBox, DBKioskScreensaverBoxModel.Config configModel, CompleteCallback callback) {
        if (kioskScreensaverBox != null) {
            FrameLayout frameLayout = addFrameLayout(configModel, kioskScreensaverBox.id);
            if (frameLayout != null) {
                frameLayout.setBackgroundColor(getRandomColor());
            }
        }
        completeCallback(callback);
    }

    /**
     * Alpha is drawn from 128 up to 254, so each fallback colour is at least about half opaque.
     * Red, green and blue run from 0 to 254.
     */
    private int getRandomColor() {
        return Color.argb(getRandom(128, 255), getRandom(0, 255), getRandom(0, 255), getRandom(0, 255));
    }

    /**
     * nextInt excludes its bound, so the result runs from min to max - 1. For example,
     * getRandom(128, 255) gives 128 + nextInt(127), which is in 128..254. min must be less than
     * max, or nextInt throws.
     */
    private int getRandom(int min, int max) {
        return (min + random.nextInt(max - min));
    }

    /**
     * Null-tolerant clear, used on the shared fields and on the lists passed in.
     */
    private void clearData(List list) {
        if(list!= null){
            list.clear();
        }
    }

    /**
     * Map counterpart of the list clearData, used for the media file map.
     */
    private void clearData(Map map){
        if(map!= null){
            map.clear();
        }
    }

    /**
     * Get image array list, if [DBImageModel] item in the list is not equal to null it will be cloned in to list.
     * Return this cloned list instance
     *
     * @param images Database model
     * @return Cloned array list
     */
    private ArrayList<DBImageModel> getImages(ArrayList<DBImageModel> images) {
        if (images == null || images.isEmpty()) {
            return null;
        }

        ArrayList<DBImageModel> dbImages = new ArrayList<>(images.size());
        for (DBImageModel image : images) {
            if (image == null) {
                continue;
            }
            dbImages.add(image.clone());
        }
        return dbImages;
    }

    /**
     * Get array list of the [DBVideoModel]
     *
     * @param videos Array list
     * @return List of [DBVideoModel]
     */
    private ArrayList<DBVideoModel> getVideos(ArrayList<DBVideoModel> videos) {
        if (videos == null || videos.isEmpty()) {
            return null;
        }
        ArrayList<DBVideoModel> dbVideos = new ArrayList<>(videos.size());
        for (DBVideoModel video : videos) {
            if (video == null) {
                continue;
            }
            dbVideos.add(video.clone());
        }
        return dbVideos;
    }

    /**
     * For each link, looks up its catalog file by catalog_file_id. Links with no entry or an empty
     * file are skipped. Image files are wrapped as DBProductCatalogImageFileModel and video files
     * as DBProductCatalogVideoFileModel; other kinds are dropped. Returns null when either input
     * is null or empty.
     */
    private ArrayList<Parcelable> getProductCatalogFiles(ArrayList<DBProductCatalogFileModel> productCatalogFiles, HashMap<Integer, DBCatalogFileModel> mapCatalogFiles) {
        if (productCatalogFiles == null || productCatalogFiles.isEmpty() || mapCatalogFiles == null || mapCatalogFiles.isEmpty()) {
            return null;
        }
        ArrayList<Parcelable> parcelables = new ArrayList<>();
        for (DBProductCatalogFileModel productCatalogFile : productCatalogFiles) {
            if (productCatalogFile == null) {
                continue;
            }

            DBCatalogFileModel catalogFile = mapCatalogFiles.get(productCatalogFile.catalog_file_id);
            if (catalogFile == null || catalogFile.isEmpty()) {
                continue;
            }

            if (catalogFile.isImage(mContext)) {
                parcelables.add(new DBProductCatalogImageFileModel(productCatalogFile, catalogFile.getImage(mContext)));
            } else if (catalogFile.isVideo(mContext)) {
                parcelables.add(new DBProductCatalogVideoFileModel(productCatalogFile, catalogFile.getVideo(mContext)));
            }
        }
        return parcelables;
    }

    /**
     * Every completion path goes through here, so a null callback is simply ignored.
     */
    private void completeCallback(CompleteCallback completeCallback) {
        if (completeCallback != null) {
            completeCallback.onComplete();
        }
    }

    /**
     * Adds an ImageFragment only when the image exists and can be shown. That means either
     * internet access is present or a stored copy exists; with a null size the storage check uses
     * an empty size key. Otherwise the box gets a random colour.
     */
    private void addImage(int productId, DBImageModel image, VirtuboxImageSize size, ImageScaleType imageScaleType, int backgroundColor, DBKioskScreensaverBoxModel kioskScreensaverBox, DBKioskScreensaverBoxModel.Config configModel, CompleteCallback complete) {
        if (image == null || (!WifiUtils.isInternetAccess(mContext) && !ImageUtils.isInStorage(mContext, image, size == null ? "" : size.size))) {
            completeWithScreenColor(kioskScreensaverBox, configModel, complete);
        } else {
            // The box id is used both for the fragment tag and as the id of the frame that holds
            // the fragment.
            int screensaverBoxId = kioskScreensaverBox.id;
            addScreensaverFragment(ImageFragment.newInstance(catalogId, productId, image, size, imageScaleType, backgroundColor), getFragmentTag(TAG_SCREENSAVER_IMAGE, screensaverBoxId), kioskScreensaverBox, configModel, complete);
        }
    }

    /**
     * Places the fragment in a new FrameLayout whose id is the box id. The callback is called as
     * soon as the fragment is added, not when it finishes playing, so all boxes end up on screen
     * together.
     */
    private void addScreensaverFragment(final BaseAdvancedScreenSaverFragment fragment, String tag, DBKioskScreensaverBoxModel kioskScreensaverBox, DBKioskScreensaverBoxModel.Config config, final CompleteCallback complete) {
        if (fragment == null) {
            completeWithScreenColor(kioskScreensaverBox, config, complete);
            return;
        }

        int id = kioskScreensaverBox.id;
        FrameLayout frameLayout = addFrameLayout(config, id);
        // A box area that converts to zero or negative width or height gets no frame and no
        // fragment; the chain just moves on.
        if (frameLayout == null) {
            completeCallback(complete);
            return;
        }

        addFragment(id, fragment, tag);
        completeCallback(complete);
    }

    /**
     * Makes tags unique per box. For example, TAG_SCREENSAVER_IMAGE with box 12 gives
     * "tag_screensaver_image_12".
     */
    private String getFragmentTag(String tag, int id) {
        return tag + "_" + id;
    }

    /**
     * The frame takes the box id so that addFragment, which receives the same id, refers to this
     * frame.
     */
    private FrameLayout addFrameLayout(DBKioskScreensaverBoxModel.Config config, int id) {
        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.setId(id);
        return addView(config, frameLayout) ? frameLayout : null;
    }

    /**
     * Clamps the box corners with getValueInRange and writes them back into config, so the stored
     * config keeps the clamped values. The corners are then converted to screen points. The view
     * is placed with a left and top margin at (x1, y1) and a size of (x2 - x1) by (y2 - y1). For
     * example, x1 and x2 that both map to 100 give a width of 0, and the method returns false.
     */
    private boolean addView(DBKioskScreensaverBoxModel.Config config, View view) {
        // boxArea refers to the same object as config.boxArea, so the conversions below see the
        // clamped values.
        DBKioskFloatingButton.BoxArea boxArea = config.boxArea;
        config.boxArea.x1 = BaseKioskFlashBannerActivity.getValueInRange(config.boxArea.x1);
        config.boxArea.y1 = BaseKioskFlashBannerActivity.getValueInRange(config.boxArea.y1);
        config.boxArea.x2 = BaseKioskFlashBannerActivity.getValueInRange(config.boxArea.x2);
        config.boxArea.y2 = BaseKioskFlashBannerActivity.getValueInRange(config.boxArea.y2);

        int startX = DBKioskFloatingButton.convertXInScreenPoint(mContext, boxArea.x1);
        int startY = DBKioskFloatingButton.convertYInScreenPoint(mContext, boxArea.y1);
        int endX = DBKioskFloatingButton.convertXInScreenPoint(mContext, boxArea.x2);
        int endY = DBKioskFloatingButton.convertYInScreenPoint(mContext, boxArea.y2);

        int width = endX - startX;
        int height = endY - startY;

        if (width < 1 || height < 1) {
            return false;
        }

        BaseFragmentActivity.Margin margin = new BaseFragmentActivity.Margin();
        margin.leftMargin = startX;
        margin.topMargin = startY;

        addView(rlMain, view, width, height, margin);
        return true;
    }

    /**
     * Closing is a no-op here; this activity does not close itself through this listener.
     */
    @Override
    public void closeScreenSaver() {
        // do nothing
    }

    @Override
    protected boolean isActivitySupportFlashBanner() {
        return false;
    }

    @Override
    public void readIntent() {
        // Do nothing
    }

    /**
     * Signals that one box has been handled, whether it was filled, coloured or skipped;
     * onComplete then starts the next box.
     */
    public interface CompleteCallback {
        void onComplete();
    }
}
