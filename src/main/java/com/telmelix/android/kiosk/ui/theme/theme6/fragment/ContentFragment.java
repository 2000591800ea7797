/*
 * Abstract base for the content fragments of this kiosk theme. It picks up host callbacks when
 * attached, reads the sub-content and transparent-background flags from its arguments, then in
 * configView applies the main-content margins, styles the back button, resets the floating search
 * and reports the selected tag item. Theme colors come from a per-page ColorTheme when one is set
 * and valid, and from the host otherwise. Sub-content fragments never apply the main-content
 * margins, never show the back button and never show an overlay, and they load a hidden header. A
 * product overlay is a child fragment placed into an area computed once the root view has been
 * measured. A one-shot finish latch makes sure finishing, and the result sent with it, happen at
 * most once.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ColorUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.BasePageModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBKioskFloatingButton;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.model.ui.CategoryConfig;
import com.telmelix.android.kiosk.model.ui.ColorTheme;
import com.telmelix.android.kiosk.model.ui.ContentDesignConfig;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.model.ui.GallerySource;
import com.telmelix.android.kiosk.model.ui.KioskHeaderMode;
import com.telmelix.android.kiosk.model.ui.KioskHeaderModeConfig;
import com.telmelix.android.kiosk.model.ui.ProductConfig;
import com.telmelix.android.kiosk.model.ui.ProductMode;
import com.telmelix.android.kiosk.model.ui.TagItemWrapper;
import com.telmelix.android.kiosk.model.ui.UITagItemModel;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.listener.IThemeColorCallback;
import com.telmelix.android.kiosk.ui.helper.KioskHeaderHelper;
import com.telmelix.android.kiosk.ui.theme.theme6.listener.ContentFragmentCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

/**
 * Acts as its own IThemeColorCallback so that, once a page theme is set, children can resolve
 * colors here before falling back to the host.
 */
public abstract class ContentFragment extends BaseFragment implements IThemeColorCallback {

    /**
     * Argument key for the sub-content flag; readArguments treats a missing key as false.
     */
    protected static final String SUB_CONTENT = "sub_content";
    protected static final String IS_BACKGROUND_TRANSPARENT = "is_background_transparent";

    /**
     * Tag used when the overlay child fragment is added to the overlay container.
     */
    private static final String TAG_OVERLAY = "tag_overlay";

    /**
     * Set only when the attaching context implements ContentFragmentCallback, otherwise left null.
     */
    protected ContentFragmentCallback callback;
    private ResultCallback resultCallback;
    /**
     * Overlay child currently shown, or null; at most one exists because showOverlay calls
     * hideOverlay before creating a new one.
     */
    private ContentFragment overlayFragment;

    protected boolean subContent;
    protected boolean isBackgroundTransparent;

    protected RelativeLayout flBack;
    protected ImageView ivBack;
    protected FrameLayout flOverlay;
    /**
     * One-shot latch, set after the host has been asked to finish this fragment, so that later
     * finish or result calls do nothing.
     */
    private boolean finishFragment;
    /**
     * Per-page colors; while null, every color getter delegates to the host callback.
     */
    private ColorTheme colorTheme;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Each interface is checked on its own, so the context may provide either, both or neither
        // callback.
        if (context instanceof ContentFragmentCallback) {
            this.callback = (ContentFragmentCallback) context;
        }
        if (context instanceof ResultCallback) {
            this.resultCallback = (ResultCallback) context;
        }
    }

    @Override
    protected void setFragmentAlive() {
        super.setFragmentAlive();
        // The alive flag is kept by the host, so isFragmentAlive below reads it back from there
        // and reports false when there is no host.
        if (callback != null) {
            callback.setFragmentAlive(true);
        }
    }

    @Override
    protected boolean isFragmentAlive() {
        return callback != null && callback.isFragmentAlive();
    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);
        // Missing keys default to false, so a fragment created without these arguments behaves as
        // opaque main content.
        subContent = args.getBoolean(SUB_CONTENT, false);
        isBackgroundTransparent = args.getBoolean(IS_BACKGROUND_TRANSPARENT, false);
    }

    @Override
    public void findView(View view) {
        flBack = view.findViewById(R.id.back_layout);
        ivBack = view.findViewById(R.id.back);
        flOverlay = view.findViewById(R.id.layout_overlay);

        // Dimensions are rounded to whole pixels before building the margin and padding boxes.
        int space4 = Math.round(getResources().getDimension(R.dimen.space_4));
        int space8 = Math.round(getResources().getDimension(R.dimen.space_8));
        ViewUtils.applyMargin(flBack, new BoxSpace(space4));
        ViewUtils.applyPadding(ivBack, new BoxSpace(space8));
    }

    @Override
    public void configView() {
        // Main-content margin and padding are applied only to top-level fragments, and only when
        // every level of the config chain is present.
        if (view != null && !subContent && catalogConfig != null &&
                catalogConfig.main_content != null && catalogConfig.main_content.content != null) {
            ContentDesignConfig content = catalogConfig.main_content.content;
            ViewUtils.applyMarginAndPadding(view, null, content.margin, content.padding, true, true);
        }

        if (callback != null) {
            callback.showFloatingSearch();
        }

        // Does nothing unless a subclass returns true from isResetFloatingSearchPos.
        resetFloatingSearchPos();

        if (flBack != null && ivBack != null) {
            // getThemeColorCallback is null only when there is neither a page theme nor a host,
            // and in that case the button keeps its default colors.
            if (getThemeColorCallback() != null) {
                ViewUtils.setColorFilterOnDrawable(flBack.getBackground(), getThemeBGColor());
            }
            ivBack.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
            if (getThemeColorCallback() != null) {
                ivBack.setColorFilter(getThemeTextColor());
            }
            // Visibility is decided by isShowBack, which is false for sub-content or when the host
            // hides back navigation.
            setBackBtnVisibility(isShowBack());
        }

        selectTagItem();
    }

    private void resetFloatingSearchPos() {
        if (isResetFloatingSearchPos() && callback != null) {
            callback.resetFloatingSearchPos();
        }
    }

    protected boolean isResetFloatingSearchPos() {
        return false;
    }

    protected int getThemeColor() {
        // Picks white on a dark background and gray otherwise, so the icon contrasts with the
        // theme background.
        return ViewUtils.isDarkTheme(getThemeBGColor()) ? Color.WHITE : Color.GRAY;
    }

    protected void setBackBtnVisibility(boolean backBtnVisibility) {
        // Both the argument and isShowBack must be true, so passing true cannot force the button
        // on for sub-content. flBack must be non-null here.
        if (backBtnVisibility && isShowBack()) {
            flBack.setVisibility(View.VISIBLE);
        } else {
            flBack.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        if (flBack != null) {
            // handleBack rechecks isShowBack at click time, so a button shown earlier does nothing
            // once back is no longer allowed.
            flBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBack();
                }
            });
        }
    }

    /**
     * Sub-content loads a header config in HIDE mode, so a nested page shows no second header.
     */
    protected void loadCategoryHeaderAndHideIfSubContent(KioskHeaderHelper headerHelper, CategoryConfig config) {
        if (subContent) {
            headerHelper.loadFromStorage(KioskHeaderModeConfig.getKioskHeaderModeConfig(KioskHeaderMode.HIDE));
        } else {
            headerHelper.loadFromStorage(config);
        }
    }

    /**
     * Same rule as for categories; top-level fragments build the header from the catalog config
     * and the product.
     */
    protected void loadProductHeaderAndHideIfSubContent(KioskHeaderHelper headerHelper, DBProductModel product) {
        if (subContent) {
            headerHelper.loadFromStorage(KioskHeaderModeConfig.getKioskHeaderModeConfig(KioskHeaderMode.HIDE));
        } else {
            headerHelper.loadFromStorage(mContext, catalogConfig, product);
        }
    }

    protected boolean isShowBack() {
        if (callback == null) {
            return false;
        }
        return !subContent && callback.isShowBack();
    }

    /**
     * Back is forwarded to the host only while the button would be shown.
     */
    protected void handleBack() {
        if (callback != null && isShowBack()) {
            callback.onFragmentBackPressed();
        }
    }

    @Override
    public void updateUI() {
        // Completion is reported before super.updateUI. Subclasses that finish loading later
        // return false here and call completeContentLoading themselves.
        if (isCallCompleteContentLoading()) {
            completeContentLoading();
        }

        super.updateUI();
    }

    protected boolean isCallCompleteContentLoading() {
        return true;
    }

    protected void completeContentLoading() {
        // Posted to the UI thread so it can be called from background work.
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleteContentLoading();
                }
            }
        });
    }

    @Override
    public IThemeColorCallback getThemeColorCallback() {
        // Returns this only when a page theme exists; otherwise the host, which may be null.
        if (colorTheme != null) {
            return this;
        }
        return callback;
    }

    public void showFloatingSearch() {
    }

    public void hideFloatingSearch() {
    }

    /**
     * Subclasses overriding this should call super so the floating search reset still happens on
     * resume.
     */
    public void onFragmentResume() {
        resetFloatingSearchPos();
    }

    public void onFragmentPause() {
    }

    public interface ResultCallback {

        void onFragmentResult(int requestCode, int resultCode);
    }

    /**
     * The result is sent only on the first call: finishFragment runs before the result is
     * delivered. With no host callback the latch stays unset, so a repeated call delivers the
     * result again.
     */
    protected void setResultCallback(int requestCode, int resultCode) {
        if (!finishFragment) {
            finishFragment();
            if (resultCallback != null) {
                resultCallback.onFragmentResult(requestCode, resultCode);
            }
        }
    }

    protected void finishFragment() {
        // The latch is set only after the host has been told, so the host finishes this fragment
        // at most once.
        if (!finishFragment && callback != null) {
            callback.finishContentFragment();
            finishFragment = true;
        }
    }

    /**
     * The host performs the replace transaction, but in this fragment's child fragment manager.
     */
    protected void replaceChildFragment(@IdRes int containerViewId, ContentFragment fragment, String tag) {
        callback.replaceFragment(getChildFragmentManager(), containerViewId, fragment, tag);
    }

    /**
     * Returns null when the container is empty or holds a fragment that is not a ContentFragment.
     */
    protected ContentFragment getChildFragment(@IdRes int containerViewId) {
        Fragment fragment = getChildFragmentManager().findFragmentById(containerViewId);
        if (fragment instanceof ContentFragment) {
            return (ContentFragment) fragment;
        }

        return null;
    }

    /**
     * Propagates resume to the child in the container so nested pages can reset their floating
     * search.
     */
    protected void callOnFragmentResume(@IdRes int containerViewId) {
        ContentFragment contentFragment = getChildFragment(containerViewId);
        if (contentFragment != null) {
            contentFragment.onFragmentResume();
        }
    }

    protected void callOnFragmentPause(@IdRes int containerViewId) {
        ContentFragment contentFragment = getChildFragment(containerViewId);
        if (contentFragment != null) {
            contentFragment.onFragmentPause();
        }
    }

    /**
     * Checks the mode before parsing so DEFAULT products skip config parsing; the parsed config
     * then goes to the two-argument overload.
     */
    protected void showOverlay(DBProductModel product) {
        if (product == null) {
            return;
        }

        if (ProductMode.getProductMode(product.mode) == ProductMode.DEFAULT) {
            return;
        }

        showOverlay(product, ProductConfig.parse(mContext, catalogConfig, product.config));
    }

    protected void showOverlay(DBProductModel product, ProductConfig productConfig) {
        if (product == null) {
            return;
        }

        if (ProductMode.getProductMode(product.mode) == ProductMode.DEFAULT) {
            return;
        }

        // The overlay must be enabled in the product config and needs a measured root view and an
        // overlay container.
        if (subContent || view == null || flOverlay == null || productConfig == null || productConfig.overlay == null || !productConfig.overlay.enable) {
            return;
        }

        final int productId = product.id;
        // The overlay area is relative to this view's size, so the work waits for the size
        // callback.
        ViewUtils.getViewSize(this.view, new ViewUtils.ViewSizeCallback() {
            @Override
            public void size(int width, int height) {
                // Any previous overlay is removed first, leaving overlayFragment null unless a new
                // one is built below.
                hideOverlay();
                DBScriptModel dbScriptModel;
                // A fragment is created only when the product has content of the configured type:
                // a first script, or a first image or banner stored at original size. Otherwise
                // nothing is shown.
                switch (productConfig.overlay.type) {
                    case SCRIPT:
                        dbScriptModel = DatabaseClient.getProductFirstScript(mContext, productId);
                        if (dbScriptModel != null) {
                            overlayFragment = ScriptFragment.newInstance(catalogId, productId, dbScriptModel.id, true, true);
                        }
                        break;
                    case IMAGE:
                        DBImageModel dbImageModel = DatabaseClient.getProductFirstImage(mContext, productId);
                        if (ImageUtils.isInStorage(mContext, dbImageModel, VirtuboxImageSize.ORIGINAL.size)) {
                            overlayFragment = BannerFragment.newInstance(catalogId, productId, false, GallerySource.IMAGE, true, true);
                        }
                        break;
                    case BANNER:
                        dbImageModel = DatabaseClient.getProductFirstBanner(mContext, productId);
                        if (ImageUtils.isInStorage(mContext, dbImageModel, VirtuboxImageSize.ORIGINAL.size)) {
                            overlayFragment = BannerFragment.newInstance(catalogId, productId, false, GallerySource.BANNER, true, true);
                        }
                        break;
                }

                if (overlayFragment != null) {
                    ViewGroup.LayoutParams params = flOverlay.getLayoutParams();
                    DBKioskFloatingButton.BoxArea boxArea = productConfig.overlay.area;

                    // Convert the configured overlay area into screen pixels of this view
                    int x1 = DBKioskFloatingButton.convertXInScreenPoint(mContext, width, boxArea.x1);
                    int y1 = DBKioskFloatingButton.convertYInScreenPoint(mContext, height, boxArea.y1);
                    int x2 = DBKioskFloatingButton.convertXInScreenPoint(mContext, width, boxArea.x2);
                    int y2 = DBKioskFloatingButton.convertYInScreenPoint(mContext, height, boxArea.y2);

                    // Empty or inverted areas drop the new overlay; for example x1 = x2 = 300
                    // would give zero width.
                    if (x2 <= x1 || y2 <= y1) {
                        overlayFragment = null;
                        return;
                    }

                    // For x1 = 100, x2 = 400, y1 = 50, y2 = 250 the container becomes 300 by 200
                    // with left and top margins 100 and 50. Margins are set only when the layout
                    // params support them.
                    params.width = x2 - x1;
                    params.height = y2 - y1;
                    if (params instanceof ViewGroup.MarginLayoutParams) {
                        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
                        marginLayoutParams.leftMargin = x1;
                        marginLayoutParams.topMargin = y1;
                    }

                    // Added under TAG_OVERLAY to the child manager, so hideOverlay can later
                    // remove it through the same manager.
                    callback.addFragment(getChildFragmentManager(), R.id.layout_overlay, overlayFragment, TAG_OVERLAY);
                    if (flOverlay != null) {
                        flOverlay.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    protected void hideOverlay() {
        if (overlayFragment != null) {
            // Removal is requested from the host, and the fragment manager then destroys the overlay.
            callback.removeFragment(getChildFragmentManager(), overlayFragment);
        }
        // Cleared and the container hidden even when no overlay existed, so calling this twice is
        // harmless.
        overlayFragment = null;
        if (flOverlay != null) {
            flOverlay.setVisibility(View.GONE);
        }
    }

    @Override
    protected void freeMemory() {
        super.freeMemory();

        // Removing the overlay here stops it from outliving the parent's freed resources.
        hideOverlay();
    }

    public void setColorTheme(BasePageModel basePageModel) {
        // A null page leaves the current theme unchanged.
        if (basePageModel != null) {
            setColorTheme(basePageModel.getTheme());
        }
    }

    public void changeContent(ExpandableGridModel expandableGridModel) {

    }

    private void setColorTheme(ColorTheme colorTheme) {
        this.colorTheme = colorTheme;
    }

    @Override
    public int getThemeBGColor() {
        // Every color getter follows this pattern: use the page value when it is valid, otherwise
        // ask the host, which must then be attached.
        if (colorTheme != null && ColorUtils.isValidColor(colorTheme.bg)) {
            return ColorUtils.getBgColor(mContext, colorTheme.bg);
        }

        return callback.getThemeBGColor();
    }

    @Override
    public int getThemeTextColor() {
        if (colorTheme != null && ColorUtils.isValidColor(colorTheme.text)) {
            return ColorUtils.getTextColor(mContext, colorTheme.text);
        }

        return callback.getThemeTextColor();
    }

    @Override
    public int getScreenColor() {
        if (colorTheme != null && ColorUtils.isValidColor(colorTheme.screen)) {
            return ColorUtils.getScreenColor(mContext, colorTheme.screen);
        }

        return callback.getScreenColor();
    }

    @Override
    public int getHeadingColor() {
        if (colorTheme != null && ColorUtils.isValidColor(colorTheme.heading)) {
            return ColorUtils.getHeadingColor(mContext, colorTheme.heading);
        }

        return callback.getHeadingColor();
    }

    @Override
    public int getContentColor() {
        if (colorTheme != null && ColorUtils.isValidColor(colorTheme.content)) {
            return ColorUtils.getContentColor(mContext, colorTheme.content);
        }

        return callback.getContentColor();
    }

    @Override
    public int getContentBGColor() {
        if (colorTheme != null && ColorUtils.isValidColor(colorTheme.content_bg)) {
            // The content background combines the page color with its configured opacity.
            return ColorUtils.getContentBgColor(mContext, colorTheme.content_bg, colorTheme.content_bg_opacity);
        }

        return callback.getContentBGColor();
    }

    protected void selectTagItem() {
        if (callback != null) {
            // Runs at the end of configView, so the host learns which tag item belongs to this
            // page each time the view is configured.
            callback.onSelectTagItem(getTagItemWrapper());
        }
    }

    public TagItemWrapper getTagItemWrapper() {
        // Default is an UNKNOWN tag; subclasses override this to have a specific tag item
        // selected.
        return new TagItemWrapper(UITagItemModel.TagItemType.UNKNOWN);
    }
}
