/*
 * Builds a kiosk screensaver made of several rectangular boxes, each filled with product media, a
 * product logo, a script, a resource or a random colour. The configured screensaver and its boxes
 * are read in loadFromStorage; updateUI then walks the boxes one at a time, chaining through
 * CompleteCallback so that each box starts only after the previous one has reported completion.
 * For every box, loadProductData fills the shared per-box fields (product, banners, images,
 * videos, video, script, resource, catalog files). addKioskScreensaverBox then picks a fragment or
 * a fallback from those fields. Each box gets its own FrameLayout, whose id is the box id, placed
 * absolutely inside rlMain by addView.
 */
package com.telmelix.android.kiosk.ui.theme.theme8.activity;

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

    /**
     * Passed to setupActivity as the class label.
     */
    private static final String LOG_CLASS = "AdvancedScreenSaverActivity";
    /**
     * The tag constants are prefixes only; getFragmentTag appends the box id so that fragments
     * from different boxes get distinct tags.
     */
    private static final String TAG_SCREENSAVER_IMAGE = "tag_screensaver_image";
    private static final String TAG_SCREENSAVER_IMAGES = "tag_screensaver_images";
    private static final String TAG_SCREENSAVER_VIDEOS = "tag_screensaver_videos";
    private static final String TAG_SCREENSAVER_MIX = "tag_screensaver_mix";
    private static final String TAG_SCREENSAVER_RESOURCE = "tag_screensaver_resource";
    private static final String TAG_SCREENSAVER_SCRIPT = "tag_screensaver_script";
    private static final String TAG_SCREENSAVER_MEDIA_FILES = "tag_screensaver_media_files";

    /**
     * Screensaver record and its boxes, both loaded in loadFromStorage and read later by updateUI.
     */
    private DBKioskScreensaverModel kioskScreensaver;
    private ArrayList<DBKioskScreensaverBoxModel> kioskScreensaverBoxes;
    /**
     * The fields from here to resource are per-box scratch state: loadProductData fills them for
     * the current box, and the onComplete in updateUI nulls or empties them before the next box
     * loads.
     */
    private DBProductModel product;
    private ArrayList<DBImageModel> banners;
    private ArrayList<DBImageModel> images;
    private ArrayList<DBVideoModel> videos;
    private ArrayList<DBProductCatalogFileModel> productCatalogFiles;
    private HashMap<Integer, DBCatalogFileModel> mapProductCatalogFiles;
    private DBVideoModel video;
    private DBScriptModel script;
    private DBResourceModel resource;
    /**
     * Source for the random fallback colours in getRandomColor.
     */
    private Random random = new Random();
    private RelativeLayout rlMain;
    /**
     * Position of the box being processed in kioskScreensaverBoxes; advanced only from the
     * completion callback.
     */
    private int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity(LOG_CLASS, R.layout.activity_advanced_screensaver, BaseActivity.TAG.NO_ACTION_BAR);
        // Keeps the absolutely positioned boxes from being resized or shifted when a soft keyboard
        // appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // The boxes are looked up by the screensaver id stored in settings, restricted to the
        // current catalog.
        int kiosk_screensaver_id = SettingHelper.getKioskScreensaverId(mContext);
        kioskScreensaver = DatabaseClient.getKioskScreensaver(mContext, kiosk_screensaver_id, catalogId);
        kioskScreensaverBoxes = DatabaseClient.getKioskScreensaverBoxes(mContext, kiosk_screensaver_id, catalogId);
    }

    /**
     * Resolves the product for one box and loads only the data its mode needs, so that
     * addKioskScreensaverBox can later read it from the fields. The setting-named product is tried
     * first and the box's own product_id second. If neither resolves, every data field stays as
     * the previous onComplete left it, and the product null check in addKioskScreensaverBox turns
     * the box into a coloured rectangle.
     */
    private void loadProductData(DBKioskScreensaverBoxModel box, DBKioskScreensaverBoxModel.Config configModel) {
        // configModel.kiosk_product is a settings key, not an id; a missing setting gives 0, which
        // skips the lookup.
        int product_id = SettingHelper.getInt(mContext, configModel.kiosk_product, 0);
        if (product_id > 0) {
            product = DatabaseClient.getProduct(mContext, product_id);
        }

        // Fall back to the product assigned to the box itself
        if (product == null) {
            // Reached also when the setting gave a positive id that no longer resolves to a
            // product; product_id is then overwritten, so the mode data below is loaded for the
            // box's product.
            product_id = box.product_id;
            if (product_id > 0) {
                product = DatabaseClient.getProduct(mContext, product_id);
            }
        }

        if (product == null) {
            return;
        }

        switch (configModel.mode) {
            case BANNERS:
                banners = DatabaseClient.getProductBanners(mContext, product_id);
                break;

            case IMAGES:
                images = DatabaseClient.getProductImages(mContext, product_id);
                break;

            case VIDEOS:
                // Without the video permission, videos keeps its previous value, which is null or
                // an empty list, and the box later falls back to the logo.
                if (hasPermissions(permissions, VirtuBoxPermission.VIDEO)) {
                    videos = DatabaseClient.getProductVideos(mContext, product_id);
                }
                break;

            case BANNERS_IMAGES_VIDEOS:
                banners = DatabaseClient.getProductBanners(mContext, product_id);
                images = DatabaseClient.getProductImages(mContext, product_id);

                if (hasPermissions(permissions, VirtuBoxPermission.VIDEO)) {
                    videos = DatabaseClient.getProductVideos(mContext, product_id);
                }
                break;

            case VIDEO:
                if (hasPermissions(permissions, VirtuBoxPermission.VIDEO)) {
                    videos = DatabaseClient.getProductVideos(mContext, product_id);
                }
                // configModel.item is a 1-based choice among the product's videos; getIndex
                // returns -1 only when there are no videos to choose from.
                int index = getIndex(videos, configModel.item);
                if (index != -1) {
                    video = videos.get(index);
                }
                break;

            case MEDIA_FILES:
                // Uses product.id directly, which matches product_id in every path that reaches
                // here, because product is non-null.
                productCatalogFiles = DatabaseClient.getProductCatalogFiles(mContext, product.id);
                // The map is keyed by catalog file id; getProductCatalogFiles later joins each
                // product file to its catalog file through it.
                mapProductCatalogFiles = DatabaseClient.getCatalogFilesMapByProductId(mContext, catalogId, product.id);
                break;

            case RESOURCE:
                if (hasPermissions(permissions, VirtuBoxPermission.RESOURCE)) {
                    ArrayList<DBResourceModel> resourceModels = DatabaseClient.getResources(mContext, product_id);
                    // Resources and scripts use the same 1-based item selection as the single
                    // VIDEO mode.
                    int resourceIndex = getIndex(resourceModels, configModel.item);
                    if (resourceIndex != -1) {
                        resource = resourceModels.get(resourceIndex);
                    }
                }
                break;

            case SCRIPT:
                if (hasPermissions(permissions, VirtuBoxPermission.SCRIPT)) {
                    ArrayList<DBScriptModel> scriptModels = DatabaseClient.getProductScripts(mContext, product_id);
                    int scriptIndex = getIndex(scriptModels, configModel.item);
                    if (scriptIndex != -1) {
                        script = scriptModels.get(scriptIndex);
                    }
                }
                break;

            default:
                break;

        }
    }

    /**
     * Maps a 1-based item number to a list index and falls back to the first entry when it is out
     * of range. With a 3-element list, item 2 gives 1, while item 0 or 5 gives 0. The result is -1
     * only when the list is null or empty, which is the value callers check for.
     */
    private int getIndex(List list, int item) {
        if (list == null || list.isEmpty()) {
            return -1;
        }
        if (item >= 1 && item <= list.size()) {
            return item - 1;
        }
        return 0;
    }

    @Override
    public void configData() {
        // The theme comes from the catalog loaded by the base class.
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
        // Boxes are started off the UI thread because loadProductData queries the database; each
        // box's UI work is then posted to the UI thread in addKioskScreensaverBox.
        ViewUtils.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                // No screensaver boxes means the layout stays empty.
                if (kioskScreensaverBoxes == null || kioskScreensaverBoxes.isEmpty()) {
                    return;
                }
                index = 0;
                // Boxes are added one after another; each completion adds the next one
                addKioskScreensaverBox(kioskScreensaverBoxes.get(index), new CompleteCallback() {
                    @Override
                    public void onComplete() {
                        // Resetting the shared fields is required, because loadProductData only
                        // tries the box's own product when product is null. Without this reset, a
                        // box could reuse the previous box's product and media.
                        product = null;

                        clearData(banners);
                        clearData(images);
                        clearData(videos);

                        video = null;
                        script = null;
                        resource = null;

                        index++;

                        if (index < kioskScreensaverBoxes.size()) {
                            // The next box is started from inside onComplete. It therefore runs on
                            // whichever thread completed the previous box: the calling thread when
                            // a box is skipped early, or the UI thread once a box has been laid
                            // out.
                            addKioskScreensaverBox(kioskScreensaverBoxes.get(index), this);
                        }
                    }
                });
            }
        });
    }

    /**
     * Handles one box: it skips it, loads its data, and then on the UI thread adds a fragment or a
     * fallback. Every path calls the callback exactly once, which is what keeps the chain in
     * updateUI moving.
     */
    private void addKioskScreensaverBox(DBKioskScreensaverBoxModel kioskScreensaverBox, CompleteCallback callback) {
        // A box with an empty enabled_at counts as disabled; it is skipped without taking any
        // screen area.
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
                // No product could be resolved, so the box shows a random solid colour.
                if (product == null) {
                    completeWithScreenColor(kioskScreensaverBox, configModel, callback);
                    return;
                }

                int product_id = product.id;

                switch (configModel.mode) {
                    case LOGO:
                        // A background colour of 0 is fully transparent in Android colour ints, so
                        // the logo is drawn with no visible background here. The fallback path in
                        // completeWithProductLogo uses a random colour instead.
                        addProductLogoFragment(0, kioskScreensaverBox, configModel, callback);
                        break;

                    case FAVICON:
                        if (product.hasFavicon()) {
                            // A null size means ImageFragment gets no size hint, and addImage
                            // checks the offline cache under an empty size string.
                            addImage(product_id, product.getFavicon(), null, ImageScaleType.FIT, 0, kioskScreensaverBox, configModel, callback);
                        } else {
                            completeWithProductLogo(kioskScreensaverBox, configModel, callback);
                        }
                        break;

                    case BACKGROUND:
                        if (product.hasBackground()) {
                            // Backgrounds are cropped to fill the box, whereas favicons and logos
                            // are fitted inside it.
                            addImage(product_id, product.getBackground(), null, ImageScaleType.CROP, 0, kioskScreensaverBox, configModel, callback);
                        } else {
                            completeWithProductLogo(kioskScreensaverBox, configModel, callback);
                        }
                        break;

                    case BANNERS:
                        // Only one of the three list arguments is non-null in the single-type
                        // modes. addProductScreensaverFragment concatenates whatever it is given,
                        // banners first, then images, then videos.
                        addProductScreensaverFragment(product_id, TAG_SCREENSAVER_IMAGES, banners, null, null, kioskScreensaverBox, configModel, callback);
                        break;

                    case IMAGES:
                        addProductScreensaverFragment(product_id, TAG_SCREENSAVER_IMAGES, null, images, null, kioskScreensaverBox, configModel, callback);
                        break;

                    case VIDEOS:
                        addProductScreensaverFragment(product_id, TAG_SCREENSAVER_VIDEOS, null, null, videos, kioskScreensaverBox, configModel, callback);
                        break;

                    case BANNERS_IMAGES_VIDEOS:
                        addProductScreensaverFragment(product_id, TAG_SCREENSAVER_MIX, banners, images, videos, kioskScreensaverBox, configModel, callback);
                        break;

                    case MEDIA_FILES:
                        // This overload takes catalog files instead of banner, image and video
                        // lists.
                        addProductScreensaverFragment(product_id, TAG_SCREENSAVER_MEDIA_FILES, productCatalogFiles, mapProductCatalogFiles, kioskScreensaverBox, configModel, callback);
                        break;

                    case VIDEO:
                        // The full product video list is emptied so that only the chosen video
                        // reaches the fragment.
                        clearData(videos);

                        ArrayList<DBVideoModel> list = new ArrayList<>(1);
                        // When no video could be chosen, an empty list is passed on, and the
                        // callee falls back to the logo.
                        if (video != null) {
                            list.add(video.clone());
                            video = null;
                        }

                        addProductScreensaverFragment(product_id, TAG_SCREENSAVER_VIDEOS, null, null, list, kioskScreensaverBox, configModel, callback);
                        break;

                    case SCRIPT:
                        if (script == null) {
                            completeWithProductLogo(kioskScreensaverBox, configModel, callback);
                        } else {
                            // Scripts and resources are handed to their fragments as clones, and
                            // the shared field is cleared in onComplete.
                            DBScriptModel scriptModel = script.clone();
                            addScreensaverFragment(ScriptFragment.newInstance(catalogId, product_id, scriptModel), getFragmentTag(TAG_SCREENSAVER_SCRIPT, kioskScreensaverBox.id), kioskScreensaverBox, configModel, callback);
                        }
                        break;

                    case RESOURCE:
                        if (resource == null) {
                            completeWithProductLogo(kioskScreensaverBox, configModel, callback);
                        } else {
                            DBResourceModel resourceModel = resource.clone();
                            addScreensaverFragment(ResourceFragment.newInstance(catalogId, product_id, resourceModel), getFragmentTag(TAG_SCREENSAVER_RESOURCE, kioskScreensaverBox.id), kioskScreensaverBox, configModel, callback);
                        }
                        break;

                    default:
                        completeWithProductLogo(kioskScreensaverBox, configModel, callback);
                        break;

                }
            }
        });
    }

    /**
     * Shows the product logo at original size, fitted into the box over bgColor, or a random
     * colour when the product has no logo.
     */
    private void addProductLogoFragment(int bgColor, DBKioskScreensaverBoxModel kioskScreensaverBox, DBKioskScreensaverBoxModel.Config configModel, CompleteCallback callback) {
        if (product != null && product.hasLogo()) {
            addImage(product.id, product.logo(), VirtuboxImageSize.ORIGINAL, ImageScaleType.FIT, bgColor, kioskScreensaverBox, configModel, callback);
        } else {
            completeWithScreenColor(kioskScreensaverBox, configModel, callback);
        }
    }

    /**
     * Copies the given media into a single mixed raw list in the order banners, images, videos,
     * and then empties the source lists. Because the arguments are the activity's fields, those
     * fields are left empty for the next box. An empty combined list falls back to the logo or to
     * a colour.
     */
    private void addProductScreensaverFragment(int product_id, String tag, ArrayList<DBImageModel> banners, ArrayList<DBImageModel> images, ArrayList<DBVideoModel> videos, DBKioskScreensaverBoxModel kioskScreensaverBox, DBKioskScreensaverBoxModel.Config configModel, CompleteCallback callback) {
        ArrayList list = new ArrayList<>();

        ArrayList<DBImageModel> bannerModels = getImages(banners);
        if (bannerModels != null && !bannerModels.isEmpty()) {
            list.addAll(bannerModels);
        }
        clearData(banners);

        ArrayList<DBImageModel> imageModels = getImages(images);
        if (imageModels != null && !imageModels.isEmpty()) {
            list.addAll(imageModels);
        }
        clearData(images);

        ArrayList<DBVideoModel> videoModels = getVideos(videos);
        if (videoModels != null && !videoModels.isEmpty()) {
            list.addAll(videoModels);
        }
        clearData(videos);

        if (list.isEmpty()) {
            completeWithProductLogo(kioskScreensaverBox, configModel, callback);
            return;
        }

        // Image and video scaling come from the kiosk-wide screensaver configuration, while the
        // gallery interval comes from the box's own config.
        ProductScreensaverFragment productScreensaverFragment = ProductScreensaverFragment.newInstance(catalogId, product_id, list, kioskConfig.screensaver.image_scale, kioskConfig.screensaver.video_scale, configModel.galleryInterval);
        addScreensaverFragment(productScreensaverFragment, getFragmentTag(tag, kioskScreensaverBox.id), kioskScreensaverBox, configModel, callback);
    }

    /**
     * Catalog file variant: it turns product files into image or video items, empties both inputs,
     * and falls back to the logo when nothing playable remains.
     */
    private void addProductScreensaverFragment(int product_id, String tag, ArrayList<DBProductCatalogFileModel> productCatalogFileModels, HashMap<Integer, DBCatalogFileModel> mapCatalogFiles, DBKioskScreensaverBoxModel kioskScreensaverBox, DBKioskScreensaverBoxModel.Config configModel, CompleteCallback callback) {
        ArrayList list = new ArrayList<>();

        ArrayList<Parcelable> productCatalogFileModels1 = getProductCatalogFiles(productCatalogFileModels, mapCatalogFiles);
        if (productCatalogFileModels1 != null && !productCatalogFileModels1.isEmpty()) {
            list.addAll(productCatalogFileModels1);
        }
        clearData(productCatalogFileModels);
        clearData(mapCatalogFiles);

        if (list.isEmpty()) {
            completeWithProductLogo(kioskScreensaverBox, configModel, callback);
            return;
        }

        ProductScreensaverFragment productScreensaverFragment = ProductScreensaverFragment.newInstance(catalogId, product_id, list, kioskConfig.screensaver.image_scale, kioskConfig.screensaver.video_scale, configModel.galleryInterval);
        addScreensaverFragment(productScreensaverFragment, getFragmentTag(tag, kioskScreensaverBox.id), kioskScreensaverBox, configModel, callback);
    }

    /**
     * Fallback for a box whose chosen content is missing. It shows the logo over a random colour,
     * or only a random colour when there is no logo.
     */
    private void completeWithProductLogo(DBKioskScreensaverBoxModel kioskScreensaverBox, DBKioskScreensaverBoxModel.Config configModel, CompleteCallback callback) {
        if (product != null && product.hasLogo()) {
            addProductLogoFragment(getRandomColor(), kioskScreensaverBox, configModel, callback);
        } else {
            completeWithScreenColor(kioskScreensaverBox, configModel, callback);
        }
    }

    /**
     * Places an empty frame with a random colour. If the box area has no width or height, nothing
     * is drawn, but the callback still fires.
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
     * Alpha is kept between 128 and 254, so fallback colours are never more than half transparent.
     */
    private int getRandomColor() {
        return Color.argb(getRandom(128, 255), getRandom(0, 255), getRandom(0, 255), getRandom(0, 255));
    }

    /**
     * nextInt's bound is exclusive, so the result covers min to max - 1. For example,
     * getRandom(128, 255) is 128 + nextInt(127), which ranges from 128 to 254.
     */
    private int getRandom(int min, int max) {
        return min + random.nextInt(max - min);
    }

    private void clearData(List list) {
        if (list != null) {
            list.clear();
        }
    }

    private void clearData(Map map) {
        if (map != null) {
            map.clear();
        }
    }

    /**
     * Clones every non-null image so the fragment gets its own copies. The source list is cleared
     * right afterwards, and null is returned for null or empty input.
     */
    private ArrayList<DBImageModel> getImages(ArrayList<DBImageModel> imageModels) {
        if (imageModels == null || imageModels.isEmpty()) {
            return null;
        }

        ArrayList<DBImageModel> list = new ArrayList<>(imageModels.size());
        for (DBImageModel imageModel : imageModels) {
            if (imageModel == null) {
                continue;
            }
            list.add(imageModel.clone());
        }
        return list;
    }

    /**
     * Same cloning and null skipping as getImages, for videos.
     */
    private ArrayList<DBVideoModel> getVideos(ArrayList<DBVideoModel> videoModels) {
        if (videoModels == null || videoModels.isEmpty()) {
            return null;
        }

        ArrayList<DBVideoModel> list = new ArrayList<>(videoModels.size());
        for (DBVideoModel videoModel : videoModels) {
            if (videoModel == null) {
                continue;
            }
            list.add(videoModel.clone());
        }
        return list;
    }

    /**
     * Joins each product file to its catalog file through catalog_file_id and wraps it as an image
     * or video item. Catalog files that are missing, empty, or neither image nor video are
     * dropped. The image check comes first, so a file that passes both checks is treated as an
     * image. The method returns null if either input is null or empty.
     */
    private ArrayList<Parcelable> getProductCatalogFiles(ArrayList<DBProductCatalogFileModel> productCatalogFileModels, HashMap<Integer, DBCatalogFileModel> mapCatalogFiles) {
        if (productCatalogFileModels == null || productCatalogFileModels.isEmpty() ||
                mapCatalogFiles == null || mapCatalogFiles.isEmpty()) {
            return null;
        }

        ArrayList<Parcelable> list = new ArrayList<>();
        for (DBProductCatalogFileModel productCatalogFileModel : productCatalogFileModels) {
            if (productCatalogFileModel == null) {
                continue;
            }
            DBCatalogFileModel catalogFileModel = mapCatalogFiles.get(productCatalogFileModel.catalog_file_id);
            if (catalogFileModel == null || catalogFileModel.isEmpty()) {
                continue;
            }
            if (catalogFileModel.isImage(mContext)) {
                list.add(new DBProductCatalogImageFileModel(productCatalogFileModel, catalogFileModel.getImage(mContext)));
            } else if (catalogFileModel.isVideo(mContext)) {
                list.add(new DBProductCatalogVideoFileModel(productCatalogFileModel, catalogFileModel.getVideo(mContext)));
            }
        }
        return list;
    }

    private void completeCallback(CompleteCallback callback) {
        if (callback != null) {
            callback.onComplete();
        }
    }

    private void addImage(int product_id, DBImageModel image, VirtuboxImageSize virtuboxImageSize, ImageScaleType imageScaleType, int bgColor, DBKioskScreensaverBoxModel kioskScreensaverBox, DBKioskScreensaverBoxModel.Config configModel, CompleteCallback callback) {
        // A product without this image gets a coloured box instead.
        if (image == null) {
            completeWithScreenColor(kioskScreensaverBox, configModel, callback);
            return;
        }

        // Without internet, the image is used only if it is already in local storage at the
        // requested size. Otherwise a colour is shown, because the image could not be loaded.
        if (!WifiUtils.isInternetAccess(mContext) && !ImageUtils.isInStorage(mContext, image, virtuboxImageSize == null ? "" : virtuboxImageSize.size)) {
            completeWithScreenColor(kioskScreensaverBox, configModel, callback);
            return;
        }

        addScreensaverFragment(ImageFragment.newInstance(catalogId, product_id, image, virtuboxImageSize, imageScaleType, bgColor), getFragmentTag(TAG_SCREENSAVER_IMAGE, kioskScreensaverBox.id), kioskScreensaverBox, configModel, callback);
    }

    /**
     * Places the frame for the box and attaches the fragment to it by id. The callback is called
     * as soon as the fragment is added, without waiting for its content to load.
     */
    private void addScreensaverFragment(BaseAdvancedScreenSaverFragment fragment, String tag, DBKioskScreensaverBoxModel kioskScreensaverBox, DBKioskScreensaverBoxModel.Config configModel, CompleteCallback callback) {
        if (fragment == null) {
            completeWithScreenColor(kioskScreensaverBox, configModel, callback);
            return;
        }

        // The box id doubles as the container view id, so addFragment finds the frame created for
        // this box.
        int fl_id = kioskScreensaverBox.id;
        FrameLayout frameLayout = addFrameLayout(configModel, fl_id);
        // A box with no area gets neither a fragment nor a colour, but the chain still continues.
        if (frameLayout == null) {
            completeCallback(callback);
            return;
        }

        addFragment(fl_id, fragment, tag);

        completeCallback(callback);
    }

    /**
     * For example, box 7 in image mode gets the tag "tag_screensaver_image_7".
     */
    private String getFragmentTag(String tag, int id) {
        return tag + "_" + id;
    }

    private FrameLayout addFrameLayout(DBKioskScreensaverBoxModel.Config configModel, int id) {
        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.setId(id);
        // The frame is returned only when addView actually placed it; callers treat null as "no
        // area".
        if (addView(configModel, frameLayout)) {
            return frameLayout;
        }
        return null;
    }

    /**
     * Turns the box area of the config into pixel bounds and adds the view to rlMain at that
     * offset and size. Returns false when the box has no positive width or height.
     */
    private boolean addView(DBKioskScreensaverBoxModel.Config configModel, View frameLayout) {
        DBKioskFloatingButton.BoxArea boxArea = configModel.boxArea;

        // The clamped values are written back into configModel.boxArea, so the config object
        // itself is changed.
        boxArea.x1 = BaseKioskFlashBannerActivity.getValueInRange(boxArea.x1);
        boxArea.y1 = BaseKioskFlashBannerActivity.getValueInRange(boxArea.y1);
        boxArea.x2 = BaseKioskFlashBannerActivity.getValueInRange(boxArea.x2);
        boxArea.y2 = BaseKioskFlashBannerActivity.getValueInRange(boxArea.y2);

        int x1 = DBKioskFloatingButton.convertXInScreenPoint(mContext, boxArea.x1);
        int y1 = DBKioskFloatingButton.convertYInScreenPoint(mContext, boxArea.y1);
        int x2 = DBKioskFloatingButton.convertXInScreenPoint(mContext, boxArea.x2);
        int y2 = DBKioskFloatingButton.convertYInScreenPoint(mContext, boxArea.y2);

        // Width and height are measured in screen points. With x1 = 100 and x2 = 400, the width is
        // 300; when x2 is not greater than x1, the box is rejected below.
        int width = x2 - x1;
        int height = y2 - y1;

        if (width < 1 || height < 1) {
            return false;
        }

        // Only the left and top margins are set; the position comes from the top-left corner, and
        // the size is passed separately.
        BaseFragmentActivity.Margin margin = new BaseFragmentActivity.Margin();
        margin.leftMargin = x1;
        margin.topMargin = y1;

        addView(rlMain, frameLayout, width, height, margin);

        return true;
    }

    @Override
    public void closeScreenSaver() {

    }

    @Override
    protected boolean isActivitySupportFlashBanner() {
        // Opts out of the flash banner support that the base activity provides.
        return false;
    }

    @Override
    public void readIntent() {

    }

    /**
     * Signals that a box has been handled, whether by a fragment, a colour or a skip; updateUI
     * uses it to start the next box.
     */
    public interface CompleteCallback {
        void onComplete();
    }
}
