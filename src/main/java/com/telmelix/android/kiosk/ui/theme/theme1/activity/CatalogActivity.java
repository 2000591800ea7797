/*
 * Runs theme-1 catalog browsing: a content area shows one fragment at a time (home banner,
 * product, category, video, form, script, gallery, web resource or search results), and a tag area
 * lists related products or categories. Each selection sets a colour theme, logs an analytics
 * event and queues a content fragment, and usually swaps the tag fragment as well. Three stacks
 * move in step so that one back press undoes one navigation level: stackTheme holds colours,
 * stackContentFragment holds the attached content fragments, and stackTagFragment holds tag
 * entries. Content requests pass through stackContent and a worker thread, so a burst of taps
 * collapses into the newest request, which is applied on the UI thread.
 */
package com.telmelix.android.kiosk.ui.theme.theme1.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.misc.config.VirtuBoxPermission;
import com.telmelix.android.kiosk.misc.thread.ClickWorkerThread;
import com.telmelix.android.kiosk.misc.util.ColorUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.model.ui.ColorTheme;
import com.telmelix.android.kiosk.model.ui.ProductMode;
import com.telmelix.android.kiosk.model.ui.Theme;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.activity.BaseActivity;
import com.telmelix.android.kiosk.ui.base.adapter.KioskFlashBannerItemAdapter;
import com.telmelix.android.kiosk.ui.base.listener.FloatingButtonCallback;
import com.telmelix.android.kiosk.ui.theme.theme1.fragment.BannerFragment;
import com.telmelix.android.kiosk.ui.theme.theme1.fragment.BaseFragment;
import com.telmelix.android.kiosk.ui.theme.theme1.fragment.CategoryFragment;
import com.telmelix.android.kiosk.ui.theme.theme1.fragment.ContentFragment;
import com.telmelix.android.kiosk.ui.theme.theme1.fragment.DeletedContentFragment;
import com.telmelix.android.kiosk.ui.theme.theme1.fragment.FormFragment;
import com.telmelix.android.kiosk.ui.theme.theme1.fragment.ImageFragment;
import com.telmelix.android.kiosk.ui.theme.theme1.fragment.ProductFragment;
import com.telmelix.android.kiosk.ui.theme.theme1.fragment.ScriptFragment;
import com.telmelix.android.kiosk.ui.theme.theme1.fragment.SearchFragment;
import com.telmelix.android.kiosk.ui.theme.theme1.fragment.TagFragment;
import com.telmelix.android.kiosk.ui.theme.theme1.fragment.VideoFragment;
import com.telmelix.android.kiosk.ui.theme.theme1.fragment.WebViewFragment;
import com.telmelix.android.kiosk.ui.theme.theme1.listener.ContentFragmentCallbackI;
import com.telmelix.android.kiosk.ui.theme.theme1.listener.TagFragmentCallback;
import com.telmelix.android.kiosk.ui.theme.theme2.utils.ImageViewSizeUtils;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.LayoutGifAndImage;

import java.util.List;
import java.util.Stack;

/**
 * Fragments call back into the activity through the ContentFragmentCallbackI and
 * TagFragmentCallback methods below. Most navigation enters through the select, open and
 * onSearchResult methods and ends in addInContentStack.
 */
public class CatalogActivity extends BaseThemeActivity implements ContentFragmentCallbackI, TagFragmentCallback {

    private static final String LOG_CLASS = "Theme1-CatalogActivity";
    /**
     * Identifier given to each queued fragment-replacement task, so clearWorkerThread can drop
     * every pending one, both before a new one is queued and when the activity pauses.
     */
    private static final int WHAT_REPLACE_FRAGMENT = 4561;

    private LinearLayout llMainLayout;

    private LinearLayout llLogoTitle;
    private LayoutGifAndImage layoutHome;

    private ImageView ivBack;
    private ImageView ivLogo;
    private TextView tvTitle;

    /**
     * Optional custom home icon from the database. When it is null the default icon stays and is
     * tinted with the header text colour in setLogoTitle.
     */
    private DBAssetImage kioskHomeIcon;

    /**
     * Lets configData copy mTheme into the theme stack only on its first call, so a later call
     * does not overwrite whatever theme is on top by then.
     */
    private boolean once = true;
    private ClickWorkerThread clickWorkerThread;

    /**
     * Content requests not yet shown. Only the top entry is ever applied, and the stack is cleared
     * once it is, so older pending requests are discarded.
     */
    private Stack<FragmentData> stackContent = new Stack<>();
    /**
     * Colour themes, one per navigation level. onCreate seeds a base entry and popBackStack never
     * pops below one, so every peek() in the colour getters has an entry to read.
     */
    private Stack<Theme> stackTheme = new Stack<>();
    /**
     * Content fragments currently attached, newest on top. Whether the back arrow shows depends on
     * this stack having more than one entry, or on the top fragment's own canGoBack.
     */
    private Stack<ContentFragment> stackContentFragment = new Stack<>();
    /**
     * Tag-area entries, one per navigation level. When a selection leaves the tag area unchanged a
     * placeholder entry with no fragment is pushed, so each back step still pops exactly one
     * entry.
     */
    private Stack<TagFragmentData> stackTagFragment = new Stack<>();
    /**
     * Set by openProduct and openCategory so that the next replaceContentFragment skips refreshing
     * the flash banner adapter. It is reset after every replacement.
     */
    private boolean isKioskFlashBanner;
    /**
     * Written through setFragmentAlive and cleared whenever a new content request is queued. It is
     * volatile so a write is visible to any thread that reads it.
     */
    private volatile boolean isFragmentAlive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity(LOG_CLASS, R.layout.activity_catalog, BaseActivity.TAG.NO_ACTION_BAR);
        // SOFT_INPUT_ADJUST_NOTHING stops the window from resizing or panning when the soft
        // keyboard appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // LIFO worker that runs the delayed fragment swap queued by addInContentStack.
        clickWorkerThread = new ClickWorkerThread(ClickWorkerThread.ClickType.LIFO);

        // Seeds the theme stack with one empty theme so every peek() has a target; configData
        // fills in its colours once.
        stackTheme.clear();
        stackTheme.push(new Theme());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops queued fragment swaps so none of them runs while the activity is paused.
        clearWorkerThread();
    }

    private void clearWorkerThread() {
        if (clickWorkerThread != null)
            clickWorkerThread.clear(WHAT_REPLACE_FRAGMENT);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // Runs after the base class has loaded catalogId. configView and setLogoTitle both branch
        // on whether this icon is null.
        kioskHomeIcon = DatabaseClient.getKioskHomeIcon(mContext, catalogId);
    }

    @Override
    public void readIntent() {

    }

    // configure data of activity
    @Override
    public void configData() {
        super.configData();

        if (once) {
            setThemeColor(mTheme);
            once = false;
        }
    }

    @Override
    public void updateUI() {
    }

    // Find controls from Layout file
    @Override
    public void findView() {
        super.findView();

        llMainLayout = findViewById(R.id.main_layout);

        llLogoTitle = findViewById(R.id.layout_logo_title);

        // Wraps the home container so the icon can be shown in either a GIF view or a plain image
        // view.
        layoutHome = new LayoutGifAndImage(llLogoTitle.findViewById(R.id.layout_home), R.id.gif_view, R.id.home);
        ivBack = llLogoTitle.findViewById(R.id.back);
        ivLogo = llLogoTitle.findViewById(R.id.logo);
        tvTitle = llLogoTitle.findViewById(R.id.title);
    }

    // configure view of activity
    @Override
    public void configView() {
        super.configView();

        applyThemeColor();

        // Builds the home content and the tag area only when no fragment is registered under their
        // tags, so running configView again does not add duplicates.
        if (getContentFragment() == null)
            selectHomeScreen(false);

        if (getTagFragment() == null)
            replaceTagFragment(kioskCategoryId, TagFragment.TagType.PRODUCTS_AND_CATEGORY, "");

        if (kioskHomeIcon != null) {
            // Measures the target size first so the custom icon is loaded at the view's actual
            // dimensions.
            ImageViewSizeUtils.getViewSize(layoutHome.imageView, ImageViewSizeUtils.ImageViewType.TAG_HOME_ICON, new ImageViewSizeUtils.Callback() {
                @Override
                public void onComplete(ImageViewSizeUtils.ViewSize viewSize) {
                    ViewUtils.setAssetImage(mContext, layoutHome.imageView, layoutHome.gifView, R.drawable.icon_home, viewSize.targetWidth, viewSize.targetHeight, kioskHomeIcon);
                }
            });
        }
        // Uses the AppCompat material back icon; setLogoTitle tints it with the header text
        // colour.
        ivBack.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
    }

    @Override
    public void setListener() {
        super.setListener();

        // Home goes through onHomeClick, which resets the tag stack and rebuilds the home screen.
        // The back arrow runs the same path as the system back key.
        layoutHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onHomeClick();
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onCompleteContentLoading() {

    }

    /**
     * Looks a fragment up by tag through getFragment and returns it only when it is a
     * BaseFragment; otherwise it returns null.
     */
    protected BaseFragment getBaseFragment(String tag) {
        Fragment fragment = getFragment(tag);
        if (fragment != null && fragment instanceof BaseFragment) {
            return (BaseFragment) fragment;
        }
        return null;
    }

    /**
     * Returns null when no fragment is registered under the content tag, or when that fragment is
     * not a ContentFragment.
     */
    protected ContentFragment getContentFragment() {
        BaseFragment fragment = getBaseFragment(getString(R.string.tag_frag_content_data));
        if (fragment instanceof ContentFragment) {
            return (ContentFragment) fragment;
        }
        return null;
    }

    protected BaseFragment getTagFragment() {
        return getBaseFragment(getString(R.string.tag_frag_tag));
    }

    /**
     * Attaches the fragment of one content request. With isAddFragment set, the new fragment is
     * layered on top and the previous one stays in stackContentFragment for back navigation.
     * Without it, the current top fragment is removed and popped first, so the new one takes its
     * place at the same depth. Example: from [home, product], a request with false gives [home,
     * search], and a request with true gives [home, product, search].
     */
    private void replaceContentFragment(FragmentData fragmentData) {
        ContentFragment fragment = fragmentData.fragment;
        if (fragmentData.isAddFragment) {
            addFragment(R.id.container_content, fragment, getString(R.string.tag_frag_content_data));
        } else {
            if (!stackContentFragment.isEmpty()) {
                removeFragment(stackContentFragment.peek());
                stackContentFragment.pop();
            }

            addFragment(R.id.container_content, fragment, getString(R.string.tag_frag_content_data));
        }
        stackContentFragment.push(fragment);

        // The request has now been applied, so any still-queued swap task and all older pending
        // requests are dropped.
        clearWorkerThread();
        stackContent.clear();

        System.gc();

        // Flash-banner navigations skip the adapter refresh once. The flag is cleared either way,
        // so only that one replacement is affected.
        if (!isKioskFlashBanner)
            KioskFlashBannerItemAdapter.updateListAdapter();
        isKioskFlashBanner = false;
    }

    /**
     * Adds the tag fragment only when the entry holds one, but always pushes the entry, so the tag
     * stack grows by one per navigation step, just like the theme and content stacks.
     */
    private void replaceTagFragment(TagFragmentData data) {
        if (data.valid)
            addFragment(R.id.container_tag, data.fragment, getString(R.string.tag_frag_tag));
        stackTagFragment.push(data);
    }

    /**
     * Builds a tag fragment for this catalog and the given category, with the given listing type
     * and query.
     */
    private void replaceTagFragment(int categoryId, TagFragment.TagType tagType, String query) {
        replaceTagFragment(new TagFragmentData(TagFragment.newInstance(catalogId, categoryId, tagType, query)));
    }

    /**
     * Queues a content request instead of attaching it at once. Any earlier queued swap is cleared
     * and a new task is started; if more than one request is pending, the task waits 100 ms and
     * then, on the UI thread, applies whichever request is on top of stackContent at that moment.
     * Example: taps A then B in quick succession; if A's task has not run yet it is cleared, B's
     * task waits and shows B, and stackContent is emptied, so A is never shown.
     */
    private void addInContentStack(ContentFragment fragment, boolean isAddFragment) {
        if (fragment == null)
            return;

        setFragmentAlive(false);
        FragmentData data = new FragmentData(fragment, isAddFragment);
        stackContent.push(data);

        clearWorkerThread();
        if (clickWorkerThread != null) {
            clickWorkerThread.run(new Runnable() {
                @Override
                public void run() {
                    if (stackContent.size() > 1) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An earlier swap may already have emptied the stack, in which case
                            // nothing is shown.
                            if (stackContent != null && !stackContent.isEmpty()) {
                                replaceContentFragment(stackContent.peek());
                            }
                        }
                    });
                }
            }, WHAT_REPLACE_FRAGMENT);
        }
    }

    @Override
    public boolean hasPermission(VirtuBoxPermission permission) {
        return hasPermissions(permissions, permission);
    }

    @Override
    public void setLogoTitle(DBImageModel logo, String newTitle, int bgColor, int textColor) {
        llLogoTitle.setBackgroundColor(bgColor);
        if (logo == null)
            ivLogo.setVisibility(View.GONE);
        else {
            ivLogo.setVisibility(View.VISIBLE);
            ImageUtils.setImage(mContext, ivLogo, logo, VirtuboxImageSize.MEDIUM);
        }
        tvTitle.setText(newTitle);
        tvTitle.setTextColor(textColor);

        if (isShowBack()) {
            layoutHome.setVisibility(View.GONE);
            ivBack.setVisibility(View.VISIBLE);
            ivBack.setColorFilter(textColor);
        } else {
            layoutHome.setVisibility(View.VISIBLE);
            ivBack.setVisibility(View.GONE);

            if (kioskHomeIcon == null)
                layoutHome.setColorFilter(textColor);
        }
    }

    @Override
    public void selectVideo(DBProductModel product, DBVideoModel video) {
        setTheme(product, true);
        replaceTagFragment(new TagFragmentData());
        if (DatabaseClient.getProduct(mContext, product.id) == null) {
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.DELETED_CONTENT, AnalyticsConstants.PAGE.PRODUCT, AnalyticsConstants.TRIGGER.CONTENT_LIST), product, video);
            addInContentStack(DeletedContentFragment.newInstance(catalogId, product.title, product.hasLogo() ? product.logo() : null), true);
        } else {
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.VIDEO_PLAY, AnalyticsConstants.PAGE.PRODUCT, AnalyticsConstants.TRIGGER.CONTENT_LIST), product, video);
            // Opens the video by product id with category id 0 and the final flag false.
            addInContentStack(VideoFragment.newInstance(catalogId, 0, product.id, video.id, false), true);
        }
    }

    @Override
    public void selectVideo(DBCategoryModel category, DBVideoModel video) {
        setTheme(category, true);
        replaceTagFragment(new TagFragmentData());
        if (DatabaseClient.getCategory(mContext, category.id) == null) {
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.DELETED_CONTENT, AnalyticsConstants.PAGE.CATEGORY, AnalyticsConstants.TRIGGER.CONTENT_LIST), category, video);
            addInContentStack(DeletedContentFragment.newInstance(catalogId, category.getTitle(catalog), category.hasLogo() ? category.logo() : null), true);
        } else {
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.VIDEO_PLAY, AnalyticsConstants.PAGE.CATEGORY, AnalyticsConstants.TRIGGER.CONTENT_LIST), category, video);
            // Category variant: passes the category id with product id 0 and the final flag true.
            addInContentStack(VideoFragment.newInstance(catalogId, category.id, 0, video.id, true), true);
        }
    }

    @Override
    public void selectForm(DBProductModel product, DBFormModel form) {
        // Same pattern as the video handlers: a missing product gets the deleted-content page, and
        // otherwise the chosen form opens on a new level.
        setTheme(product, true);
        replaceTagFragment(new TagFragmentData());
        if (DatabaseClient.getProduct(mContext, product.id) == null) {
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.DELETED_CONTENT, AnalyticsConstants.PAGE.PRODUCT, AnalyticsConstants.TRIGGER.CONTENT_LIST), product, form);
            addInContentStack(DeletedContentFragment.newInstance(catalogId, product.title, product.hasLogo() ? product.logo() : null), true);
        } else {
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.FORM, AnalyticsConstants.PAGE.PRODUCT, AnalyticsConstants.TRIGGER.CONTENT_LIST), product, form);
            addInContentStack(FormFragment.newInstance(catalogId, product.id, form.id), true);
        }
    }

    @Override
    public void selectScript(DBProductModel product, DBScriptModel script) {
        setTheme(product, true);
        replaceTagFragment(new TagFragmentData());
        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.SCRIPT, AnalyticsConstants.PAGE.PRODUCT, AnalyticsConstants.TRIGGER.CONTENT_LIST), product, script);
        addInContentStack(ScriptFragment.newInstance(catalogId, product.id, script.id), true);
    }

    @Override
    public void openProductImages(DBProductModel product, DBImageModel image, int position) {
        setTheme(product, true);
        replaceTagFragment(new TagFragmentData());
        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.GALLERY, AnalyticsConstants.PAGE.PRODUCT, AnalyticsConstants.TRIGGER.CONTENT_LIST), product, image);
        // position is passed on so the gallery opens at the image that was tapped.
        addInContentStack(ImageFragment.newInstance(catalogId, product.id, position), true);
    }

    @Override
    public void openResource(DBProductModel product, DBResourceModel resource) {
        setTheme(product, true);
        replaceTagFragment(new TagFragmentData());
        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.RESOURCE, AnalyticsConstants.PAGE.PRODUCT, AnalyticsConstants.TRIGGER.CONTENT_LIST), product, resource);
        addInContentStack(WebViewFragment.newInstance(catalogId, product.id, resource.id), true);
    }

    @Override
    public void selectProduct(DBProductModel productModel, AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger) {
        selectProduct(productModel, page, trigger, true);
        replaceTagFragment(new TagFragmentData());
    }

    @Override
    public void selectProduct(DBProductModel productModel, int categoryId, AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger) {
        selectProduct(productModel, page, trigger, true);
        replaceTagFragment(categoryId, TagFragment.TagType.PRODUCTS_ONLY, "");
    }

    @Override
    public void selectProduct(DBProductModel product) {
        selectProduct(product, AnalyticsConstants.PAGE.HOME, AnalyticsConstants.TRIGGER.LIST, false);
    }

    /**
     * Shared product opener. addTheme both pushes a new theme level and makes the fragment layer
     * on top; with false, the current theme and top fragment are replaced in place. A product
     * missing from the database gets the deleted-content page. Otherwise the product mode picks a
     * primary fragment: each open helper returns true only when it queued one, and every other
     * outcome falls back to ProductFragment.
     */
    private void selectProduct(DBProductModel productModel, AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger, boolean addTheme) {
        setTheme(productModel, addTheme);

        int productId = productModel.id;
        if (DatabaseClient.getProduct(mContext, productId) == null) {
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.DELETED_CONTENT, page, trigger), productModel);
            addInContentStack(DeletedContentFragment.newInstance(catalogId, productModel.title, productModel.hasLogo() ? productModel.logo() : null), addTheme);
        } else {
            boolean isShowBanner = true;
            boolean usePrimaryFragment = false;
            ProductMode mode = ProductMode.getProductMode(productModel.mode);
            // Example: a VIDEO product with no VIDEO permission, or with no locally stored video,
            // gets false from openVideo and shows a ProductFragment with its banner. NO_BANNER
            // skips the helpers and shows ProductFragment without a banner. Modes with no case
            // here reach the same fallback, with a banner.
            switch (mode) {
                case FORM:
                    usePrimaryFragment = openForm(page, trigger, productModel, addTheme);
                    break;
                case VIDEO:
                    usePrimaryFragment = openVideo(page, trigger, productModel, addTheme);
                    break;
                case RESOURCE:
                    usePrimaryFragment = openResource(page, trigger, productModel, addTheme);
                    break;
                case IMAGES:
                case BANNERS:
                case GALLERY:
                    usePrimaryFragment = openGallery(page, trigger, productModel, addTheme);
                    break;
                case NO_BANNER:
                    isShowBanner = false;
                    break;
                case SCRIPT:
                    usePrimaryFragment = openScript(page, trigger, productModel, addTheme);
                    break;
            }
            if (usePrimaryFragment == false) {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.PRODUCT, page, trigger), productModel);
                addInContentStack(ProductFragment.newInstance(catalogId, productId, isShowBanner), addTheme);
            }
        }
    }

    @Override
    public void selectCategory(DBCategoryModel category, AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger) {
        selectCategory(category, page, trigger, true);
        replaceTagFragment(category.id, TagFragment.TagType.PRODUCTS_AND_CATEGORY, "");
    }

    @Override
    public void selectCategory(DBCategoryModel category) {
        selectCategory(category, AnalyticsConstants.PAGE.HOME, AnalyticsConstants.TRIGGER.LIST, false);
    }

    /**
     * A category missing from the database gets the deleted-content page. A category that
     * isEmptyCategory reports as empty is shown as a banner gallery, and any other category as a
     * category listing.
     */
    private void selectCategory(DBCategoryModel category, AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger, boolean addTheme) {
        setTheme(category, addTheme);

        if (DatabaseClient.getCategory(mContext, category.id) == null) {
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.DELETED_CONTENT, page, trigger), category);
            addInContentStack(DeletedContentFragment.newInstance(catalogId, category.getTitle(catalog), category.hasLogo() ? category.logo() : null), addTheme);
        } else {
            boolean isEmptyCategory = DatabaseClient.isEmptyCategory(mContext, category, false);
            if (isEmptyCategory) {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.GALLERY, page, trigger), category);
                addInContentStack(BannerFragment.newInstance(catalogId, category.id, true), addTheme);
            } else {
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.CATEGORY, page, trigger), category);
                addInContentStack(CategoryFragment.newInstance(catalogId, category.id), addTheme);
            }
        }
    }

    /**
     * Returns true only with FORM permission and a first form for the product; otherwise the
     * caller falls back to the product page.
     */
    private boolean openForm(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger, DBProductModel productModel, boolean addTheme) {
        boolean usePrimaryFragment = false;
        if (hasPermissions(permissions, VirtuBoxPermission.FORM)) {
            int productId = productModel.id;

            DBFormModel form = DatabaseClient.getProductFirstForm(mContext, productId);
            if (form != null) {
                usePrimaryFragment = true;
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.FORM, page, trigger), productModel, form);
                addInContentStack(FormFragment.newInstance(catalogId, productId, form.id), addTheme);
            }
        }
        return usePrimaryFragment;
    }

    /**
     * Returns true only with VIDEO permission and at least one of the product's videos stored
     * locally.
     */
    private boolean openVideo(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger, DBProductModel productModel, boolean addTheme) {
        boolean usePrimaryFragment = false;
        if (hasPermissions(permissions, VirtuBoxPermission.VIDEO)) {
            int productId = productModel.id;

            List<DBVideoModel> videos = DatabaseClient.getProductVideos(mContext, productId);
            DBVideoModel videoModel = null;
            // first video that is available locally
            for (DBVideoModel item : videos) {
                if (item != null && VideoHelper.getInstance(mContext).getVideoIfExist(item, catalogId) != null) {
                    videoModel = item;
                    break;
                }
            }
            if (videoModel != null) {
                usePrimaryFragment = true;
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.VIDEO_PLAY, page, trigger), videoModel, productModel);
                // The found video is used only for the analytics event; the fragment receives the
                // product id with video id 0.
                addInContentStack(VideoFragment.newInstance(catalogId, 0, productId, 0, false), addTheme);
            }
        }
        return usePrimaryFragment;
    }

    /**
     * Returns true only with RESOURCE permission and a first resource, which is opened in a web
     * view fragment.
     */
    private boolean openResource(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger, DBProductModel productModel, boolean addTheme) {
        boolean usePrimaryFragment = false;
        if (hasPermissions(permissions, VirtuBoxPermission.RESOURCE)) {
            int productId = productModel.id;

            DBResourceModel resource = DatabaseClient.getFirstResource(mContext, productId);
            if (resource != null) {
                usePrimaryFragment = true;
                AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.RESOURCE, page, trigger), productModel, resource);
                addInContentStack(WebViewFragment.newInstance(catalogId, productId, resource.id), addTheme);
            }
        }
        return usePrimaryFragment;
    }

    /**
     * Opens the banner gallery when the product has banners or images, or when the product or the
     * catalog has a logo.
     */
    private boolean openGallery(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger, DBProductModel productModel, boolean addTheme) {
        boolean usePrimaryFragment = false;
        int productId = productModel.id;

        boolean hasBanners = DatabaseClient.hasProductBanners(mContext, productId);
        boolean hasImages = DatabaseClient.hasProductImages(mContext, productId);
        boolean hasLogo = productModel.hasLogo() || catalog.hasLogo();
        if (hasBanners || hasImages || hasLogo) {
            usePrimaryFragment = true;
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.GALLERY, page, trigger), productModel);
            addInContentStack(BannerFragment.newInstance(catalogId, productModel.id, false), addTheme);
        }
        return usePrimaryFragment;
    }

    /**
     * Returns true only when the product's first script exists and its code is non-empty.
     */
    private boolean openScript(AnalyticsConstants.PAGE page, AnalyticsConstants.TRIGGER trigger, DBProductModel productModel, boolean addTheme) {
        boolean usePrimaryFragment = false;
        int productId = productModel.id;

        DBScriptModel script = DatabaseClient.getProductFirstScript(mContext, productId);
        if (script != null && !TextUtils.isEmpty(script.code)) {
            usePrimaryFragment = true;
            AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.SCRIPT, page, trigger), productModel, script);
            addInContentStack(ScriptFragment.newInstance(catalogId, productModel.id, script.id), addTheme);
        }
        return usePrimaryFragment;
    }

    @Override
    public void onHomeClick() {
        refreshCatalog();
        AnalyticsUtils.logEvent(mContext, new AnalyticsModel(AnalyticsConstants.EVENT.HOME, AnalyticsConstants.PAGE.HOME, AnalyticsConstants.TRIGGER.ICON_CLICK));
        resetFloatingSearchPos();

        stackTagFragment.clear();
        setTheme(catalog, false);

        selectHomeScreen(false);
        replaceTagFragment(kioskCategoryId, TagFragment.TagType.PRODUCTS_AND_CATEGORY, "");
    }

    /**
     * Picks the home content from kioskConfig. A PRODUCT config needs a stored product id above 0
     * that still exists; a CATEGORY config needs getKioskHomeContentCategory to return a category.
     * Otherwise, or with no config at all, a banner fragment for the kiosk category is shown.
     * useCurrentTheme is passed as the add flag, so false replaces the top content fragment.
     */
    private void selectHomeScreen(boolean useCurrentTheme) {
        boolean usePrimaryFragment = false;
        if (kioskConfig != null && kioskConfig.homeContentType != null) {
            switch (kioskConfig.homeContentType) {
                case PRODUCT:
                    int productId = SettingHelper.getKioskHomeProductId(mContext);
                    if (productId > 0) {
                        DBProductModel product = DatabaseClient.getProduct(mContext, productId);
                        if (product != null) {
                            usePrimaryFragment = true;
                            selectProduct(product, AnalyticsConstants.PAGE.HOME, AnalyticsConstants.TRIGGER.ICON_CLICK, false);
                        }
                    }
                    break;
                case CATEGORY:
                    DBCategoryModel category = getKioskHomeContentCategory();
                    if (category != null) {
                        usePrimaryFragment = true;
                        selectCategory(category);
                    }
                    break;
            }
        }

        if (usePrimaryFragment == false) {
            addInContentStack(BannerFragment.newInstance(catalogId, kioskCategoryId, true), useCurrentTheme);
        }
    }

    @Override
    public void onUserInteraction() {
        // Passes each user interaction on to the current content fragment as well.
        super.onUserInteraction();

        BaseFragment fragment = getContentFragment();
        if (fragment != null)
            fragment.onUserInteraction();
    }

    /**
     * Example: with only the home fragment on the stack, the back arrow shows only if that
     * fragment reports canGoBack; with two or more fragments it always shows.
     */
    public boolean isShowBack() {
        return stackContentFragment.size() > 1 || isContentFragmentCanGoBack();
    }

    private boolean isContentFragmentCanGoBack() {
        if (!stackContentFragment.isEmpty()) {
            ContentFragment fragment = stackContentFragment.peek();
            if (fragment != null) {
                return fragment.canGoBack();
            }
        }
        return false;
    }

    @Override
    public void handleQuery(String query) {
        if (TextUtils.isEmpty(query))
            toast(R.string.err_empty_query);
        else {
            setTheme(catalog, true);
            addInContentStack(SearchFragment.newInstance(catalogId, query), true);
        }

        setSystemUiVisibility();
        hideSoftKey();
    }

    @Override
    protected void showContentFloatingSearch() {
        ContentFragment fragment = getContentFragment();
        if (fragment != null) {
            fragment.showFloatingSearch();
        }
    }

    @Override
    protected void onSearchResult(DBProductModel product, String key, String query) {
        selectProduct(product, AnalyticsConstants.PAGE.HOME, AnalyticsConstants.TRIGGER.DIRECT_SEARCH, true);

        replaceTagFragment(catalog.root_category_id, TagFragment.TagType.CONTENT_BY_QUERY, query);
    }

    @Override
    protected void onSearchResult(DBCategoryModel category, String key, String query) {
        selectCategory(category, AnalyticsConstants.PAGE.HOME, AnalyticsConstants.TRIGGER.DIRECT_SEARCH, true);

        replaceTagFragment(catalog.root_category_id, TagFragment.TagType.CONTENT_BY_QUERY, query);
    }

    @Override
    protected void onSearchResult(String query) {
        handleQuery(query);

        replaceTagFragment(catalog.root_category_id, TagFragment.TagType.CONTENT_BY_QUERY, query);
    }

    @Override
    protected void hideContentFloatingSearch() {
        ContentFragment fragment = getContentFragment();
        if (fragment != null) {
            fragment.hideFloatingSearch();
        }
    }

    @Override
    public void onBackPressed() {
        if (isShowBack()) {
            if (!stackContentFragment.isEmpty()) {
                ContentFragment fragment = stackContentFragment.peek();
                if (fragment != null) {
                    if (fragment.handleBack()) {
                        return;
                    }
                }
            }
            popBackStack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Adds the fragment through the FragmentManager's own back stack. It commits while allowing
     * state loss, so the commit does not throw if it runs after state has been saved. A null
     * fragment returns null without starting a transaction.
     */
    protected Fragment addFragmentInBackStack(int containerId, Fragment fragment, String tag) {
        if (fragment == null)
            return null;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(containerId, fragment, tag);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
        return fragment;
    }

    /**
     * Undoes one navigation level: pops a theme, removes and pops the top content fragment,
     * resumes the fragment beneath it, and removes the top tag fragment if the entry holds one.
     * Each stack keeps at least one entry, so a stack already at its bottom skips its step.
     * Colours are reapplied last so they come from the restored theme.
     */
    protected void popBackStack() {
        setSystemUiVisibility();
        hideSoftKey();

        if (stackTheme.size() > 1)
            stackTheme.pop();

        if (stackContentFragment.size() > 1) {
            removeFragment(stackContentFragment.peek());
            stackContentFragment.pop();
        }

        // The fragment now on top was beneath the one just removed, so it is told to resume.
        if (!stackContentFragment.isEmpty()) {
            ContentFragment fragment = stackContentFragment.peek();
            if (fragment != null)
                fragment.onFragmentResume();
        }

        if (stackTagFragment.size() > 1) {
            TagFragmentData data = stackTagFragment.peek();
            if (data != null) {
                if (data.valid)
                    removeFragment(data.fragment);
            }
            stackTagFragment.pop();
        }

        applyThemeColor();
    }

    @Override
    public int getThemeBGColor() {
        return stackTheme.peek().colorBg;
    }

    /**
     * Fills the top theme's colours from a ColorTheme, using ColorTheme.getDefault() when it is
     * null. It changes the existing top entry and never pushes a new one.
     */
    public void setThemeColor(ColorTheme colorTheme) {
        if (colorTheme == null)
            colorTheme = ColorTheme.getDefault();
        Theme theme = stackTheme.peek();

        theme.colorBg = ColorUtils.getBgColor(mContext, colorTheme.bg);
        theme.colorText = ColorUtils.getTextColor(mContext, colorTheme.text);
        theme.colorScreen = ColorUtils.getScreenColor(mContext, colorTheme.screen);
        theme.colorHeading = ColorUtils.getHeadingColor(mContext, colorTheme.heading);
        theme.colorContent = ColorUtils.getContentColor(mContext, colorTheme.content);
        theme.colorContentBg = ColorUtils.getContentBgColor(mContext, colorTheme.content_bg, colorTheme.content_bg_opacity);
    }

    @Override
    public int getThemeTextColor() {
        return stackTheme.peek().colorText;
    }

    @Override
    public int getScreenColor() {
        return stackTheme.peek().colorScreen;
    }

    /**
     * addTheme pushes a new level first so that back navigation can restore the previous colours.
     * The product's theme is parsed together with the catalog theme and applied at once.
     */
    public void setTheme(DBProductModel model, boolean addTheme) {
        if (addTheme) {
            stackTheme.push(new Theme());
        }
        setThemeColor(ColorTheme.parse(model.theme, catalog.theme));
        applyThemeColor();
    }

    public void setTheme(DBCategoryModel model, boolean addTheme) {
        if (addTheme) {
            stackTheme.push(new Theme());
        }
        setThemeColor(ColorTheme.parse(model.theme, catalog.theme));
        applyThemeColor();
    }

    /**
     * The catalog variant uses the catalog's own theme directly.
     */
    public void setTheme(DBCatalogModel model, boolean addTheme) {
        if (addTheme) {
            stackTheme.push(new Theme());
        }
        setThemeColor(model.getTheme());
        applyThemeColor();
    }

    /**
     * Only the main layout background and the tag fragment are recoloured here; the screen colour
     * comes from the top theme.
     */
    private void applyThemeColor() {
        if (llMainLayout != null)
            llMainLayout.setBackgroundColor(getScreenColor());

        applyColorOnFragment(getTagFragment());
    }

    private void applyColorOnFragment(BaseFragment fragment) {
        if (fragment != null) {
            fragment.applyThemeColor();
        }
    }

    @Override
    public void openProduct(int productId) {
        isKioskFlashBanner = true;
        DBProductModel product = DatabaseClient.getProduct(mContext, productId);
        if (product != null) {
            selectProduct(product, AnalyticsConstants.PAGE.HOME, AnalyticsConstants.TRIGGER.FLASH_BANNER_CLICK, true);
            replaceTagFragment(new TagFragmentData());
        }
    }

    @Override
    public void openCategory(int categoryId) {
        isKioskFlashBanner = true;
        DBCategoryModel category = DatabaseClient.getCategory(mContext, categoryId);
        if (category != null) {
            selectCategory(category, AnalyticsConstants.PAGE.HOME, AnalyticsConstants.TRIGGER.FLASH_BANNER_CLICK);
        }
    }

    @Override
    public void onClickLogo(FloatingButtonCallback callback) {
        super.onClickLogo(callback);
    }

    @Override
    public void openHome() {
        onHomeClick();
    }

    @Override
    public void openSearch() {
        super.openSearch();
    }

    @Override
    public void openMap() {
        super.openMap();
    }

    @Override
    public void openCart() {
        super.openCart();
    }

    @Override
    public void setFragmentAlive(boolean fragmentAlive) {
        isFragmentAlive = fragmentAlive;
    }

    @Override
    public boolean isFragmentAlive() {
        return isFragmentAlive;
    }

    @Override
    public int getKioskCategoryId() {
        return kioskCategoryId;
    }

    /**
     * One queued content request: the fragment, and whether it layers on top (true) or replaces
     * the current top fragment (false).
     */
    private static class FragmentData {
        private ContentFragment fragment;
        private boolean isAddFragment;

        public FragmentData(ContentFragment fragment, boolean isAddFragment) {
            this.fragment = fragment;
            this.isAddFragment = isAddFragment;
        }
    }

    /**
     * Tag-area entry. valid is true only when it holds a fragment; the no-argument form is the
     * placeholder that keeps the stacks aligned without touching the tag container.
     */
    private static class TagFragmentData {

        TagFragment fragment;
        boolean valid;

        public TagFragmentData() {
            this(null);
        }

        public TagFragmentData(TagFragment fragment) {
            this.fragment = fragment;
            this.valid = fragment != null;
        }
    }
}
