/*
 * Lays out a kiosk screensaver made of rectangular boxes, each filled from one product's banners,
 * images, videos, catalog files, logo, favicon, background, script or resource, and closes on any
 * user interaction. loadFromStorage reads the catalog, its configs, permissions and the selected
 * screensaver with its boxes; isValidActivity, configData, processor and updateUI read those
 * fields, so loading has to come first. updateUI walks the boxes one at a time: loadProductData
 * fills shared per-box fields, addKioskScreensaverBox turns them into a positioned FrameLayout
 * plus fragment on the UI thread, and a CompleteCallback resets the fields and starts the next
 * box. Content not available locally falls back to the product logo on a random color, then to a
 * plain random-color frame.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.misc.config.VirtuBoxPermission;
import com.telmelix.android.kiosk.misc.util.FileAlgorithmUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.misc.util.WifiUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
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
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.model.ui.CatalogConfig;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.config.ImageScaleType;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.fragment.advanced.screensaver.BaseAdvancedScreenSaverFragment;
import com.telmelix.android.kiosk.ui.base.fragment.advanced.screensaver.ImageFragment;
import com.telmelix.android.kiosk.ui.base.fragment.advanced.screensaver.ProductScreensaverFragment;
import com.telmelix.android.kiosk.ui.base.fragment.advanced.screensaver.ResourceFragment;
import com.telmelix.android.kiosk.ui.base.fragment.advanced.screensaver.ScriptFragment;
import com.telmelix.android.kiosk.ui.base.listener.ScreenSaverCloseListener;
import com.telmelix.android.kiosk.ui.helper.KioskOfflineStatusHelper;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.FloatingWidget;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AdvancedScreenSaverActivity extends BaseFragmentActivity implements ScreenSaverCloseListener {
    private static final String LOG_CLASS = "AdvancedScreenSaverActivity";
    /**
     * Fragment tag prefixes; getFragmentTag appends "_" and the box id, so each box gets a
     * distinct tag even when two boxes use the same mode.
     */
    private static final String TAG_SCREENSAVER_IMAGE = "tag_screensaver_image";
    private static final String TAG_SCREENSAVER_IMAGES = "tag_screensaver_images";
    private static final String TAG_SCREENSAVER_VIDEOS = "tag_screensaver_videos";
    private static final String TAG_SCREENSAVER_MEDIA_FILES = "tag_screensaver_media_files";
    private static final String TAG_SCREENSAVER_MIX = "tag_screensaver_mix";
    private static final String TAG_SCREENSAVER_SCRIPT = "tag_screensaver_script";
    private static final String TAG_SCREENSAVER_RESOURCE = "tag_screensaver_resource";

    /**
     * Catalog id taken from settings in onCreate; it scopes the catalog, permission, screensaver,
     * box and catalog-file queries.
     */
    private int catalogId;
    private DBCatalogModel catalog;

    private RelativeLayout rlMain;
    private KioskConfig kioskConfig;
    private CatalogConfig catalogConfig;

    /**
     * Starts as an empty list and is replaced in loadFromStorage; loadProductData checks it before
     * loading videos, scripts or resources.
     */
    protected ArrayList<DBTypeModel> permissions = new ArrayList<>();

    /**
     * Position in kioskScreensaverBoxes of the box being built; only the CompleteCallback in
     * updateUI advances it.
     */
    private int index;
    private DBKioskScreensaverModel kioskScreensaver;
    private ArrayList<DBKioskScreensaverBoxModel> kioskScreensaverBoxes;

    /**
     * Per-box scratch state: loadProductData fills these for one box, addKioskScreensaverBox
     * consumes them, and the CompleteCallback resets or clears them before the next box loads.
     */
    private DBProductModel product;
    private ArrayList<DBImageModel> banners;
    private ArrayList<DBImageModel> images;
    private ArrayList<DBVideoModel> videos;
    private DBVideoModel video;
    private DBScriptModel script;
    private DBResourceModel resource;
    private ArrayList<DBProductCatalogFileModel> productCatalogFiles;
    /**
     * Catalog files for MEDIA_FILES mode, keyed by catalog file id so each product catalog file
     * link can be matched to its file.
     */
    private HashMap<Integer, DBCatalogFileModel> mapProductCatalogFiles;

    /**
     * The demo overlay currently attached, kept so it can be detached before a new one is
     * inflated.
     */
    private View demoContentView;

    /**
     * Reads the catalog id before the data hooks run and logs the screensaver start event;
     * isValidActivity and closeScreenSaver log the matching end event.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity(LOG_CLASS, R.layout.activity_advanced_screensaver, TAG.NO_ACTION_BAR);
        catalogId = SettingHelper.getKioskCatalogId(mContext);
        AnalyticsUtils.logEventScreenSaverStart(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.SCREEN_SAVER_START,AnalyticsConstants.TRIGGER.SYSTEM));
    }

    @Override
    public void readIntent() {

    }

    @Override
    public void loadFromStorage() {
        // A missing catalog still yields a parsed CatalogConfig (from an empty string) so later
        // reads of catalogConfig have an object; isValidActivity rejects the null catalog itself.
        catalog = DatabaseClient.getCatalog(mContext, catalogId);
        catalogConfig = CatalogConfig.parse(catalog == null ? "" : catalog.config);
        kioskConfig = KioskConfig.parse(mContext);

        permissions = DatabaseClient.getPermissions(mContext, catalogId);

        // Both the screensaver and its boxes are looked up by the same settings id and catalog id,
        // so boxes from another screensaver or catalog are never mixed in.
        int kioskScreensaverId = SettingHelper.getKioskScreensaverId(mContext);
        kioskScreensaver = DatabaseClient.getKioskScreensaver(mContext, kioskScreensaverId, catalogId);
        kioskScreensaverBoxes = DatabaseClient.getKioskScreensaverBoxes(mContext, kioskScreensaverId, catalogId);
    }

    /**
     * Requires a catalog, a screensaver and at least one box; updateUI relies on the non-empty
     * list when it reads box 0. On failure the end event is logged so the start logged in onCreate
     * is still closed out.
     */
    @Override
    public boolean isValidActivity() {
        boolean valid = catalog != null && kioskScreensaver != null && kioskScreensaverBoxes != null && !kioskScreensaverBoxes.isEmpty();
        if(!valid){
            AnalyticsUtils.logEventScreenSaverEnd(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.SCREEN_SAVER_END,AnalyticsConstants.TRIGGER.SYSTEM), "", "", 0, 0);
        }
        return valid;
    }

    /**
     * Dereferences catalog, so it is only correct after isValidActivity has returned true.
     */
    @Override
    public void configData() {
        mTheme = catalog.getTheme();
    }

    @Override
    public void findView() {
        rlMain = findViewById(R.id.activity_main);
    }

    @Override
    public void setListener() {

    }

    @Override
    public void configView() {

    }

    /**
     * Adds the demo overlay, if any, and the offline status indicator after the base processing.
     */
    @Override
    public void processor() {
        super.processor();
        addButtonKioskDemoRemove();
        KioskOfflineStatusHelper.showKioskOfflineStatus(this, catalogConfig.offline_status);
    }

    /**
     * Boxes are built strictly in sequence: each box's completion callback starts the next, so a
     * box's loads and views never overlap another's. With three boxes, index goes 0, 1, 2 and then
     * 3 stops the chain.
     */
    @Override
    public void updateUI() {
        ViewUtils.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                // Reset here because the same index field drives the chain in the callback below.
                index = 0;
                addKioskScreensaverBox(kioskScreensaverBoxes.get(index), new CompleteCallback() {
                    @Override
                    public void onComplete() {
                        // product must be nulled: loadProductData only assigns it when an id is
                        // positive, so a stale product from the previous box would otherwise be
                        // reused for a box with no product.
                        product = null;

                        // The lists are emptied in place rather than nulled; for a box whose mode
                        // does not reload them, they stay empty and yield no content.
                        clearData(banners);
                        clearData(images);
                        clearData(videos);
                        video = null;
                        script = null;
                        resource = null;

                        // The callback passes itself on, so one instance drives the whole
                        // remaining list; it runs on whichever thread completed the previous box.
                        index++;
                        if (index < kioskScreensaverBoxes.size()) {
                            addKioskScreensaverBox(kioskScreensaverBoxes.get(index), this);
                        }
                    }
                });
            }
        });
    }

    /**
     * Builds one box. Every path below ends with exactly one completion call, whether a fragment
     * is placed or a fallback is used, which is what keeps the box chain in updateUI moving.
     */
    private void addKioskScreensaverBox(DBKioskScreensaverBoxModel kioskScreensaverBox, CompleteCallback completeCallback) {
        // A box with no enabled_at value counts as disabled and is skipped without drawing
        // anything.
        if (kioskScreensaverBox == null || TextUtils.isEmpty(kioskScreensaverBox.enabled_at)) {
            completeCallback(completeCallback);
            return;
        }

        DBKioskScreensaverBoxModel.Config configModel = kioskScreensaverBox.getConfigModel();
        if (configModel == null) {
            completeCallback(completeCallback);
            return;
        }
        // Product data is loaded on the calling thread before any views are touched; the view work
        // is then posted to the UI thread.
        loadProductData(kioskScreensaverBox, configModel);

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No product from either the setting or the box: only a random-color frame is
                // drawn for the box area.
                if (product == null) {
                    completeWithScreenColor(kioskScreensaverBox, configModel, completeCallback);
                    return;
                }
                int productId = product.id;
                // Each mode chooses which shared list or item becomes the content; modes with
                // missing content drop to the product logo, and unknown modes go straight to it.
                switch (configModel.mode) {
                    case BANNERS:
                        addProductScreensaverFragment(productId, TAG_SCREENSAVER_IMAGES, banners, null, null, kioskScreensaverBox, configModel, completeCallback);
                        break;
                    case IMAGES:
                        addProductScreensaverFragment(productId, TAG_SCREENSAVER_IMAGES, null, images, null, kioskScreensaverBox, configModel, completeCallback);
                        break;
                    case BANNERS_IMAGES_VIDEOS:
                        addProductScreensaverFragment(productId, TAG_SCREENSAVER_MIX, banners, images, videos, kioskScreensaverBox, configModel, completeCallback);
                        break;
                    case VIDEOS:
                        addProductScreensaverFragment(productId, TAG_SCREENSAVER_VIDEOS, null, null, videos, kioskScreensaverBox, configModel, completeCallback);
                        break;
                    case VIDEO:
                        // Clears the videos field before the local list below shadows it; only the
                        // one chosen video, if any, is passed on, and an empty list makes the
                        // fragment call fall back to the logo.
                        clearData(videos);

                        ArrayList<DBVideoModel> videos = new ArrayList<>(1);
                        if (video != null) {
                            videos.add(video.clone());
                            video = null;
                        }
                        addProductScreensaverFragment(productId, TAG_SCREENSAVER_VIDEOS, null, null, videos, kioskScreensaverBox, configModel, completeCallback);
                        break;
                    case MEDIA_FILES:
                        addProductScreensaverFragment(productId, TAG_SCREENSAVER_MEDIA_FILES, productCatalogFiles, mapProductCatalogFiles, kioskScreensaverBox, configModel, completeCallback);
                        break;
                    case LOGO:
                        // LOGO mode draws the logo on a transparent background, unlike the
                        // fallback logo, which gets a random color.
                        addProductLogoFragment(Color.TRANSPARENT, kioskScreensaverBox, configModel, completeCallback);
                        break;
                    case FAVICON:
                        // Favicons are fitted inside the box and backgrounds are cropped to fill
                        // it; both use a transparent background and no fixed image size.
                        if (product.hasFavicon()) {
                            addImage(productId, product.getFavicon(), null, ImageScaleType.FIT, Color.TRANSPARENT, kioskScreensaverBox, configModel, completeCallback);
                        } else {
                            completeWithProductLogo(kioskScreensaverBox, configModel, completeCallback);
                        }
                        break;
                    case BACKGROUND:
                        if (product.hasBackground()) {
                            addImage(productId, product.getBackground(), null, ImageScaleType.CROP, Color.TRANSPARENT, kioskScreensaverBox, configModel, completeCallback);
                        } else {
                            completeWithProductLogo(kioskScreensaverBox, configModel, completeCallback);
                        }
                        break;
                    case SCRIPT:
                        // A null script means no SCRIPT permission or no scripts for the product;
                        // the returns inside these cases still leave the runnable only after the
                        // fallback has completed the box.
                        if (script == null) {
                            completeWithProductLogo(kioskScreensaverBox, configModel, completeCallback);
                            return;
                        }

                        DBScriptModel scriptModel = script.clone();
                        BaseAdvancedScreenSaverFragment fragment = ScriptFragment.newInstance(catalogId, productId, scriptModel);
                        String tag = getFragmentTag(TAG_SCREENSAVER_SCRIPT, kioskScreensaverBox.id);
                        addScreensaverFragment(fragment, tag, kioskScreensaverBox, configModel, completeCallback);
                        break;
                    case RESOURCE:
                        if (resource == null) {
                            completeWithProductLogo(kioskScreensaverBox, configModel, completeCallback);
                            return;
                        }

                        DBResourceModel resourceModel = resource.clone();
                        BaseAdvancedScreenSaverFragment resourceFragment = ResourceFragment.newInstance(catalogId, productId, resourceModel);
                        String resourceTag = getFragmentTag(TAG_SCREENSAVER_RESOURCE, kioskScreensaverBox.id);
                        addScreensaverFragment(resourceFragment, resourceTag, kioskScreensaverBox, configModel, completeCallback);
                        break;
                    default:
                        completeWithProductLogo(kioskScreensaverBox, configModel, completeCallback);
                        break;
                }
            }
        });
    }

    /**
     * Shows the product logo at original size, fitted to the box over the given background color,
     * or a random-color frame when the product has no logo.
     */
    private void addProductLogoFragment(int color, DBKioskScreensaverBoxModel kioskScreensaverBox, DBKioskScreensaverBoxModel.Config configModel, CompleteCallback completeCallback) {
        if (product == null || !product.hasLogo()) {
            completeWithScreenColor(kioskScreensaverBox, configModel, completeCallback);
            return;
        }
        addImage(product.id, product.logo(), VirtuboxImageSize.ORIGINAL, ImageScaleType.FIT, color, kioskScreensaverBox, configModel, completeCallback);
    }

    /**
     * Merges the locally available banners, then images, then videos into one ordered Parcelable
     * list for a single gallery fragment. The lists passed in are the shared fields, so clearing
     * them here empties the fields as well.
     */
    private void addProductScreensaverFragment(int productId, String tag, ArrayList<DBImageModel> banners, ArrayList<DBImageModel> images, ArrayList<DBVideoModel> videos, DBKioskScreensaverBoxModel kioskScreensaverBox, DBKioskScreensaverBoxModel.Config configModel, CompleteCallback completeCallback) {
        ArrayList<Parcelable> parcelables = new ArrayList<>();

        // getOfflineImages returns null for a null or empty list, hence the null check before
        // adding.
        ArrayList<DBImageModel> offlineBanners = getOfflineImages(banners);
        if (offlineBanners != null && !offlineBanners.isEmpty()) {
            parcelables.addAll(offlineBanners);
        }
        clearData(banners);

        ArrayList<DBImageModel> offlineImages = getOfflineImages(images);
        if (offlineImages != null && !offlineImages.isEmpty()) {
            parcelables.addAll(offlineImages);
        }
        clearData(images);

        ArrayList<DBVideoModel> offlineVideos = getOfflineVideos(videos);
        if (offlineVideos != null && !offlineVideos.isEmpty()) {
            parcelables.addAll(offlineVideos);
        }
        clearData(videos);

        // Nothing of the requested media is stored locally, so the box shows the product logo
        // instead of an empty gallery.
        if (parcelables.isEmpty()) {
            completeWithProductLogo(kioskScreensaverBox, configModel, completeCallback);
            return;
        }

        // Image and video scale come from the kiosk-wide screensaver config, while the gallery
        // interval is per box.
        BaseAdvancedScreenSaverFragment fragment = ProductScreensaverFragment.newInstance(catalogId, productId, parcelables, kioskConfig.screensaver.image_scale, kioskConfig.screensaver.video_scale, configModel.galleryInterval);
        String fragmentTag = getFragmentTag(tag, kioskScreensaverBox.id);
        addScreensaverFragment(fragment, fragmentTag, kioskScreensaverBox, configModel, completeCallback);
    }

    /**
     * Same flow as the list variant, for MEDIA_FILES mode: product catalog file links are resolved
     * through the map into image or video wrappers, and both inputs are cleared afterwards.
     */
    private void addProductScreensaverFragment(int productId, String tag, ArrayList<DBProductCatalogFileModel> productCatalogFiles, HashMap<Integer, DBCatalogFileModel> mapProductCatalogFiles, DBKioskScreensaverBoxModel kioskScreensaverBox, DBKioskScreensaverBoxModel.Config configModel, CompleteCallback completeCallback) {
        ArrayList<Parcelable> parcelables = new ArrayList<>();

        ArrayList<Parcelable> offlineProductCatalogFiles = getOfflineProductCatalogFiles(productCatalogFiles, mapProductCatalogFiles);
        if (offlineProductCatalogFiles != null && !offlineProductCatalogFiles.isEmpty()) {
            parcelables.addAll(offlineProductCatalogFiles);
        }
        clearData(productCatalogFiles);
        clearData(mapProductCatalogFiles);

        if (parcelables.isEmpty()) {
            completeWithProductLogo(kioskScreensaverBox, configModel, completeCallback);
            return;
        }

        BaseAdvancedScreenSaverFragment fragment = ProductScreensaverFragment.newInstance(catalogId, productId, parcelables, kioskConfig.screensaver.image_scale, kioskConfig.screensaver.video_scale, configModel.galleryInterval);
        String fragmentTag = getFragmentTag(tag, kioskScreensaverBox.id);
        addScreensaverFragment(fragment, fragmentTag, kioskScreensaverBox, configModel, completeCallback);
    }

    /**
     * First fallback step: product logo over a random color, or a random-color frame when there is
     * no product or logo.
     */
    private void completeWithProductLogo(DBKioskScreensaverBoxModel kioskScreensaverBox, DBKioskScreensaverBoxModel.Config configModel, CompleteCallback completeCallback) {
        if (product == null || !product.hasLogo()) {
            completeWithScreenColor(kioskScreensaverBox, configModel, completeCallback);
            return;
        }

        int randomColor = getRandomColor();
        addProductLogoFragment(randomColor, kioskScreensaverBox, configModel, completeCallback);
    }

    /**
     * Last fallback step; always completes the box, even when the box is null or its area is too
     * small to hold a frame.
     */
    private void completeWithScreenColor(DBKioskScreensaverBoxModel kioskScreensaverBox, DBKioskScreensaverBoxModel.Config configModel, CompleteCallback completeCallback) {
        if (kioskScreensaverBox != null) {
            FrameLayout frameLayout = addFrameLayout(configModel, kioskScreensaverBox.id);
            if (frameLayout != null) {
                int randomColor = getRandomColor();
                frameLayout.setBackgroundColor(randomColor);
            }
        }
        completeCallback(completeCallback);
    }

    /**
     * Alpha lies in 128 to 254, so the color is never more than half transparent; each color
     * channel lies in 0 to 254.
     */
    private int getRandomColor() {
        return Color.argb(getRandom(128, 255), getRandom(0, 255), getRandom(0, 255), getRandom(0, 255));
    }

    /**
     * Resolves the box's product, first from the setting whose key is configModel.kiosk_product
     * and then from the box's own product_id, and loads only the data its mode needs. Example:
     * setting value 0 and product_id 42 loads product 42; setting value 7 with no product 7 stored
     * also falls back to 42.
     */
    private void loadProductData(DBKioskScreensaverBoxModel kioskScreensaverBox, DBKioskScreensaverBoxModel.Config configModel) {
        int productId = SettingHelper.getInt(mContext, configModel.kiosk_product, 0);
        if (productId > 0) {
            product = DatabaseClient.getProduct(mContext, productId);
        }
        // productId is overwritten here, so the queries below use the id of whichever product was
        // actually found.
        if (product == null) {
            productId = kioskScreensaverBox.product_id;
            if (productId > 0) {
                product = DatabaseClient.getProduct(mContext, productId);
            }
        }
        if (product == null) {
            return;
        }
        // Video, script and resource data load only with the matching permission; without it the
        // field stays null or empty and the box later falls back to the logo.
        switch (configModel.mode) {
            case IMAGES:
                images = DatabaseClient.getProductImages(mContext, productId);
                break;
            case BANNERS:
                banners = DatabaseClient.getProductBanners(mContext, productId);
                break;
            case BANNERS_IMAGES_VIDEOS:
                banners = DatabaseClient.getProductBanners(mContext, productId);
                images = DatabaseClient.getProductImages(mContext, productId);
                if (hasPermissions(permissions, VirtuBoxPermission.VIDEO)) {
                    videos = DatabaseClient.getProductVideos(mContext, productId);
                }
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
                // With no VIDEO permission, videos is still the previous box's cleared list or
                // null, so getIndex returns -1 and no video is chosen.
                int i = getIndex(videos, configModel.item);
                if (i != -1) {
                    video = videos.get(i);
                }
                break;
            case SCRIPT:
                if (hasPermissions(permissions, VirtuBoxPermission.SCRIPT)) {
                    ArrayList<DBScriptModel> scripts = DatabaseClient.getProductScripts(mContext, productId);
                    i = getIndex(scripts, configModel.item);
                    if (i != -1) {
                        script = scripts.get(i);
                    }
                }
                break;
            case RESOURCE:
                if (hasPermissions(permissions, VirtuBoxPermission.RESOURCE)) {
                    ArrayList<DBResourceModel> resources = DatabaseClient.getResources(mContext, productId);
                    i = getIndex(resources, configModel.item);
                    if(i != -1) {
                        resource = resources.get(i);
                    }
                }
                break;
            case MEDIA_FILES:
                productCatalogFiles = DatabaseClient.getProductCatalogFiles(mContext, product.id);
                mapProductCatalogFiles = DatabaseClient.getCatalogFilesMapByProductId(mContext, catalogId, product.id);
                break;
        }
    }

    /**
     * Maps the 1-based configured item number to a list index, defaulting to the first element
     * when out of range. Size 3: item 2 gives 1, items 0 or 5 give 0; a null or empty list gives
     * -1.
     */
    private <T> int getIndex(List<T> list, int item) {
        if (list == null || list.isEmpty()) {
            return -1;
        }
        if (item < 1 || item > list.size()) {
            return 0;
        } else {
            return item - 1;
        }
    }

    /**
     * Upper bound is exclusive: getRandom(128, 255) returns 128 to 254. nextInt needs upper
     * greater than lower, which every call here satisfies.
     */
    private int getRandom(int lower, int upper) {
        return lower + random.nextInt(upper - lower);
    }

    /**
     * Shared by every random color; initialised when the activity object is constructed, before
     * any method runs.
     */
    private Random random = new Random();

    /**
     * Empties the list in place, so every reference to the same list, field or parameter, sees it
     * empty.
     */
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
     * Returns clones of the non-null images whose original-size file is in local storage, in input
     * order; returns null, not an empty list, for null or empty input.
     */
    private ArrayList<DBImageModel> getOfflineImages(ArrayList<DBImageModel> images) {
        if (images == null || images.isEmpty()) {
            return null;
        }

        ArrayList<DBImageModel> imageList = new ArrayList<>(images.size());
        for (DBImageModel imageModel : images) {
            if (imageModel == null) {
                continue;
            }
            DBImageModel image = imageModel.clone();

            // Only the original size is checked because that is the size this path relies on
            // locally.
            if (ImageUtils.isInStorage(mContext, imageModel, VirtuboxImageSize.ORIGINAL.size)) {
                imageList.add(image);
            }
        }
        return imageList;
    }

    /**
     * Keeps clones of videos whose local file exists and whose SHA-256 matches checksum_sha256, so
     * a partly downloaded or altered file is left out; null or empty input gives null.
     */
    private ArrayList<DBVideoModel> getOfflineVideos(ArrayList<DBVideoModel> videos) {
        if (videos == null || videos.isEmpty()) {
            return null;
        }

        ArrayList<DBVideoModel> videoList = new ArrayList<>(videos.size());
        for (DBVideoModel videoModel : videos) {
            if (videoModel == null) {
                continue;
            }
            DBVideoModel video = videoModel.clone();
            File file = VideoHelper.getInstance(mContext).getVideoIfExist(video, catalogId);
            if (file != null && FileAlgorithmUtils.equalsSHA256(video.checksum_sha256, file)) {
                videoList.add(video);
            }
        }
        return videoList;
    }

    /**
     * Both inputs must be present and non-empty, otherwise null. Links with no catalog file, an
     * empty one, or one not available offline are skipped, and files that are neither image nor
     * video are dropped.
     */
    private ArrayList<Parcelable> getOfflineProductCatalogFiles(ArrayList<DBProductCatalogFileModel> productCatalogFiles, HashMap<Integer, DBCatalogFileModel> mapProductCatalogFiles) {
        if (productCatalogFiles == null || productCatalogFiles.isEmpty()) {
            return null;
        }
        if (mapProductCatalogFiles == null || mapProductCatalogFiles.isEmpty()) {
            return null;
        }

        ArrayList<Parcelable> parcelables = new ArrayList<>();
        for (DBProductCatalogFileModel productCatalogFile : productCatalogFiles) {
            if (productCatalogFile == null) {
                continue;
            }
            DBCatalogFileModel catalogFile = mapProductCatalogFiles.get(productCatalogFile.catalog_file_id);
            if (catalogFile == null || catalogFile.isEmpty() || !catalogFile.isOffline(mContext)) {
                continue;
            }
            if (catalogFile.isImage(mContext)) {
                DBProductCatalogImageFileModel productCatalogImageFileModel = new DBProductCatalogImageFileModel(productCatalogFile, catalogFile.getImage(mContext));
                parcelables.add(productCatalogImageFileModel);
            } else if (catalogFile.isVideo(mContext)) {
                DBProductCatalogVideoFileModel productCatalogVideoFileModel = new DBProductCatalogVideoFileModel(productCatalogFile, catalogFile.getVideo(mContext));
                parcelables.add(productCatalogVideoFileModel);
            }
        }
        return parcelables;
    }

    /**
     * Central null-safe completion so every box path signals the chain the same way.
     */
    private void completeCallback(CompleteCallback completeCallback) {
        if (completeCallback != null) {
            completeCallback.onComplete();
        }
    }

    /**
     * Shows the image if it is not null and either internet access exists or the file of the given
     * size is stored locally; otherwise the box gets a random-color frame. A null imageSize is
     * checked with an empty size string.
     */
    private void addImage(int productId, DBImageModel image, VirtuboxImageSize imageSize, ImageScaleType scaleType, int bgColor, DBKioskScreensaverBoxModel kioskScreensaverBox, DBKioskScreensaverBoxModel.Config configModel, CompleteCallback completeCallback) {
        if (image != null && (WifiUtils.isInternetAccess(mContext) || ImageUtils.isInStorage(mContext, image, imageSize == null ? "" : imageSize.size))) {
            BaseAdvancedScreenSaverFragment fragment = ImageFragment.newInstance(catalogId, productId, image, imageSize, scaleType, bgColor);
            String fragmentTag = getFragmentTag(TAG_SCREENSAVER_IMAGE, kioskScreensaverBox.id);
            addScreensaverFragment(fragment, fragmentTag, kioskScreensaverBox, configModel, completeCallback);
        } else {
            completeWithScreenColor(kioskScreensaverBox, configModel, completeCallback);
        }
    }

    /**
     * Completion is signalled right after the fragment is added, so the chain advances once a box
     * is placed, not when its content finishes playing.
     */
    private void addScreensaverFragment(BaseAdvancedScreenSaverFragment fragment, String tag, DBKioskScreensaverBoxModel kioskScreensaverBox, DBKioskScreensaverBoxModel.Config configModel, CompleteCallback completeCallback) {
        if (fragment == null) {
            completeCallback(completeCallback);
            return;
        }
        // A null frame means the box area has no positive width or height; the box completes with
        // nothing drawn.
        FrameLayout frameLayout = addFrameLayout(configModel, kioskScreensaverBox.id);
        if (frameLayout == null) {
            completeCallback(completeCallback);
            return;
        }
        // The frame's view id is the box id, the same id passed to addFragment here.
        addFragment(kioskScreensaverBox.id, fragment, tag);
        completeCallback(completeCallback);
    }

    /**
     * Example: tag_screensaver_image with box 12 gives tag_screensaver_image_12.
     */
    private String getFragmentTag(String tag, int id) {
        return tag + "_" + id;
    }

    /**
     * Creates the box container, sized and positioned from the box area, and returns null when
     * addView rejects the area.
     */
    private FrameLayout addFrameLayout(DBKioskScreensaverBoxModel.Config configModel, int id) {
        FrameLayout frameLayout = new FrameLayout(mContext);
        // The box id becomes the view id, so two boxes with the same id would share an id inside
        // rlMain.
        frameLayout.setId(id);
        boolean valid = addView(configModel, frameLayout);
        if (valid) {
            return frameLayout;
        }
        return null;
    }

    /**
     * Single exit path for interaction, demo tap and any caller through ScreenSaverCloseListener:
     * logs the end event, reports RESULT_OK and finishes.
     */
    @Override
    public void closeScreenSaver() {
        AnalyticsUtils.logEventScreenSaverEnd(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.SCREEN_SAVER_END,AnalyticsConstants.TRIGGER.SYSTEM), "", "", 0, 0);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Any touch, key or trackball input closes the screensaver.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        closeScreenSaver();
    }

    /**
     * Clamps the box area corners through getValueInRange, writing the clamped values back into
     * configModel.boxArea, converts them to screen points, and places the view in rlMain with its
     * top-left at (x1, y1).
     */
    private boolean addView(DBKioskScreensaverBoxModel.Config configModel, View view) {
        DBKioskFloatingButton.BoxArea boxArea = configModel.boxArea;
        boxArea.x1 = BaseKioskFlashBannerActivity.getValueInRange(boxArea.x1);
        boxArea.y1 = BaseKioskFlashBannerActivity.getValueInRange(boxArea.y1);
        boxArea.x2 = BaseKioskFlashBannerActivity.getValueInRange(boxArea.x2);
        boxArea.y2 = BaseKioskFlashBannerActivity.getValueInRange(boxArea.y2);
        int x1 = DBKioskFloatingButton.convertXInScreenPoint(mContext, boxArea.x1);
        int y1 = DBKioskFloatingButton.convertYInScreenPoint(mContext, boxArea.y1);
        int x2 = DBKioskFloatingButton.convertXInScreenPoint(mContext, boxArea.x2);
        int y2 = DBKioskFloatingButton.convertYInScreenPoint(mContext, boxArea.y2);
        // Example: x1 and x2 converting to 100 and 400 give width 300; if x2 converts to no more
        // than x1 the area is rejected below.
        int width = x2 - x1;
        int height = y2 - y1;
        if (width < 1 || height < 1) {
            return false;
        }
        // Only left and top margins are set; the explicit width and height fix the right and
        // bottom edges.
        Margin margin = new Margin();
        margin.leftMargin = x1;
        margin.topMargin = y1;
        addView(rlMain, view, width, height, margin);
        return true;
    }

    /**
     * Adds a full-size overlay with a tappable widget that closes the screensaver; a demo-account
     * catalog takes precedence over the kiosk demo setting, and neither adds anything otherwise.
     */
    private void addButtonKioskDemoRemove() {
        if (catalog != null && catalog.is_account_for_demo) {
            // Detaches any earlier overlay first so repeated calls do not stack overlays.
            removeDemoContentView();
            demoContentView = LayoutInflater.from(mContext).inflate(R.layout.layout_demo_kiosk_remove, null,false);
            FloatingWidget floatingWidget = (FloatingWidget) demoContentView.findViewById(R.id.floating_widget);
            // In this variant the widget is made visible explicitly; the kiosk demo variant below
            // keeps the visibility set in its layout.
            floatingWidget.setDisableFloating(true);
            floatingWidget.setVisibility(View.VISIBLE);
            ImageView imgDemo = demoContentView.findViewById(R.id.demo);
            imgDemo.setColorFilter(getThemeBGColor());
            floatingWidget.setCallback(new FloatingWidget.Callback() {
                @Override
                public void onSingleTap() {
                    closeScreenSaver();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            addContentView(demoContentView, params);
        } else if (SettingHelper.isKioskDemo(mContext)) {
            removeDemoContentView();
            demoContentView = LayoutInflater.from(mContext).inflate(R.layout.layout_demo_kiosk, null,false);
            FloatingWidget floatingWidget = (FloatingWidget) demoContentView.findViewById(R.id.floating_widget);
            floatingWidget.setDisableFloating(true);
            ImageView imgDemo = demoContentView.findViewById(R.id.demo);
            imgDemo.setColorFilter(getThemeBGColor());
            floatingWidget.setCallback(new FloatingWidget.Callback() {
                @Override
                public void onSingleTap() {
                    closeScreenSaver();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            addContentView(demoContentView, params);
        }
    }

    /**
     * Removes the overlay from whatever ViewGroup currently holds it; a null or detached overlay
     * is left as is.
     */
    private void removeDemoContentView() {
        if (demoContentView != null) {
            ViewParent viewParent = demoContentView.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(demoContentView);
            }
        }
    }

    /**
     * One-shot signal that a box is finished, whether it was filled, replaced by a fallback or
     * skipped.
     */
    public interface CompleteCallback {
        void onComplete();
    }
}
