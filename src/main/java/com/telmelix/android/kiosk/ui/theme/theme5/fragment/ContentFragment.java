/*
 * Base class for theme-5 content fragments, hosted by an activity that implements
 * ContentFragmentCallback and, optionally, ResultCallback. onAttach captures the host.
 * readArguments reads the sub-content and transparency flags. findView and configView then lay out
 * the back button, apply catalog spacing, prompt the floating search and report the tag item. Each
 * color getter uses the page's own ColorTheme when that color is valid and otherwise asks the
 * host. A product overlay is a child fragment placed in the overlay container, sized to an area
 * from the product config. Finishing is guarded by a flag, so the host's finishContentFragment
 * runs at most once per instance.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.telmelix.android.kiosk.ui.theme.theme5.listener.ContentFragmentCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

/**
 * Subclasses supply layouts containing back_layout, back and layout_overlay; a missing id leaves
 * the matching field null, and the code below mostly checks for that before use.
 */
public abstract class ContentFragment extends BaseFragment implements IThemeColorCallback {

    /**
     * Bundle keys read in readArguments; both default to false when absent.
     */
    protected static final String SUB_CONTENT = "sub_content";
    protected static final String IS_BACKGROUND_TRANSPARENT = "is_background_transparent";
    /**
     * Tag passed to the host when the overlay child fragment is added.
     */
    private static final String TAG_OVERLAY = "tag_overlay";

    protected ImageView ivBack;

    protected ContentFragmentCallback callback;
    /**
     * Set only when the host implements ResultCallback; otherwise setResultCallback just finishes
     * without reporting.
     */
    private ResultCallback resultCallback;
    protected boolean subContent;
    protected boolean isBackgroundTransparent;
    protected FrameLayout flOverlay;
    /**
     * The overlay child currently shown, or null; hideOverlay clears it before any new overlay is
     * built.
     */
    protected ContentFragment overlayFragment;
    /**
     * Null until setColorTheme receives a page model; while null, every color getter defers to the
     * host.
     */
    private ColorTheme colorTheme;
    /**
     * Becomes true only after the host's finishContentFragment was called, which blocks repeated
     * finishing and result reporting.
     */
    private boolean finishFragment;

    protected RelativeLayout flBack;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Both host interfaces are optional; a host implementing neither leaves both fields null.
        if (context instanceof ContentFragmentCallback) {
            callback = (ContentFragmentCallback) context;
        }

        if (context instanceof ResultCallback) {
            resultCallback = (ResultCallback) context;
        }
    }

    @Override
    protected void setFragmentAlive(){
        super.setFragmentAlive();

        if (callback != null) {
            callback.setFragmentAlive(true);
        }
    }

    @Override
    protected boolean isFragmentAlive() {
        // Liveness is tracked by the host, so without a host callback the fragment reports itself
        // as not alive.
        return callback != null && callback.isFragmentAlive();
    }

    @Override
    public void readArguments(@NonNull Bundle bundle) {
        super.readArguments(bundle);

        subContent = bundle.getBoolean(SUB_CONTENT, false);
        isBackgroundTransparent = bundle.getBoolean(IS_BACKGROUND_TRANSPARENT, false);
    }

    @Override
    public void findView(@NonNull View view) {

        flBack = view.findViewById(R.id.back_layout);
        ivBack = view.findViewById(R.id.back);

        flOverlay = view.findViewById(R.id.layout_overlay);

        // Dimensions are converted to whole pixels; the back layout gets the smaller space as
        // margin and the arrow the larger as padding.
        int backSize = Math.round(getResources().getDimension(R.dimen.space_4));
        int backPadding = Math.round(getResources().getDimension(R.dimen.space_8));

        ViewUtils.applyMargin(flBack, new BoxSpace(backSize));
        ViewUtils.applyPadding(ivBack, new BoxSpace(backPadding));
    }

    @Override
    public void configView() {

        // Sub-content skips this, so only top-level content receives the catalog's content margin
        // and padding.
        if (view != null && !subContent && catalogConfig != null && catalogConfig.main_content != null && catalogConfig.main_content.content != null) {
            ContentDesignConfig contentDesignConfig = catalogConfig.main_content.content;
            ViewUtils.applyMarginAndPadding(view, null, contentDesignConfig.margin, contentDesignConfig.padding, true, true);
        }

        if (callback != null) {
            callback.showFloatingSearch();
        }
        resetFloatingSearchPos();

        if (flBack != null && ivBack != null) {
            // The background is tinted with the theme background color and the arrow with the text
            // color, so the two contrast under the same theme.
            ViewUtils.setColorFilterOnDrawable(flBack.getBackground(), getThemeBGColor());
            ivBack.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
            ivBack.setColorFilter(getThemeTextColor());

            setBackBtnVisibility(isShowBack());
        }

        // Reports this fragment's tag item to the host; the base version reports an UNKNOWN type.
        selectTagItem();
    }

    private void resetFloatingSearchPos() {
        if (isResetFloatingSearchPos() && callback != null) {
            callback.resetFloatingSearchPos();
        }
    }

    /**
     * Hook defaulting to false; a subclass returning true makes the host reposition the floating
     * search on configView and on onFragmentResume.
     */
    protected boolean isResetFloatingSearchPos() {
        return false;
    }

    /**
     * White for dark backgrounds, gray otherwise, as judged from the current theme background
     * color.
     */
    protected int getThemeColor() {
        if (ViewUtils.isDarkTheme(getThemeBGColor())) {
            return Color.WHITE;
        }

        return Color.GRAY;
    }

    /**
     * Assumes flBack is non-null; configView only calls this after checking.
     */
    protected void setBackBtnVisibility(boolean visibility) {
        if (visibility) {
            flBack.setVisibility(View.VISIBLE);
        } else {
            flBack.setVisibility(View.GONE);
        }
    }

    @Override
    public void setListener() {
        super.setListener();

        if (flBack != null) {
            flBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleBack();
                }
            });
        }
    }

    /**
     * Nested sub-content always hides the header, so only top-level content loads the category
     * header.
     */
    protected void loadCategoryHeaderAndHideIfSubContent(KioskHeaderHelper header, CategoryConfig categoryConfig) {
        if (subContent) {
            header.loadFromStorage(KioskHeaderModeConfig.getKioskHeaderModeConfig(KioskHeaderMode.HIDE));
        } else {
            header.loadFromStorage(categoryConfig);
        }
    }

    /**
     * Same rule as for categories: the product header is loaded only when this is not sub-content.
     */
    protected void loadProductHeaderAndHideIfSubContent(KioskHeaderHelper header, DBProductModel product) {
        if (subContent) {
            header.loadFromStorage(KioskHeaderModeConfig.getKioskHeaderModeConfig(KioskHeaderMode.HIDE));
        } else {
            header.loadFromStorage(mContext, catalogConfig, product);
        }
    }

    /**
     * The back button shows only for top-level content, and only when the host allows it.
     */
    protected boolean isShowBack() {

        if (callback == null) {
            return false;
        }

        return !subContent && callback.isShowBack();
    }

    protected void handleBack() {
        // Re-checks visibility so a click is ignored whenever the back button should not be shown.
        if (callback == null || !isShowBack()) {
            return;
        }

        callback.onFragmentBackPressed();
    }

    @Override
    public void updateUI() {
        // Runs before super.updateUI, and subclasses can suppress it through
        // isCallCompleteContentLoading.
        if (isCallCompleteContentLoading()) {
            completeContentLoading();
        }

        super.updateUI();
    }

    protected boolean isCallCompleteContentLoading() {
        return true;
    }

    protected void completeContentLoading() {
        // Posted to the UI thread; the callback is checked when the Runnable runs, not when it is
        // posted.
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (callback == null) {
                    return;
                }

                callback.onCompleteContentLoading();
            }
        });
    }

    @Nullable
    @Override
    public IThemeColorCallback getThemeColorCallback() {
        // Returns this fragment when it has its own theme, else the host, which may be null.
        return colorTheme != null ? this : callback;
    }

    public void onFragmentResume() {
        resetFloatingSearchPos();
    }

    public void onFragmentPause() {

    }

    /**
     * Finishes first, then reports the codes; once finishing has succeeded, later calls do
     * nothing.
     */
    protected void setResultCallback(int requestCode, int resultCode) {
        if (!this.finishFragment) {
            this.finishFragment();
            if (this.resultCallback != null) {
                this.resultCallback.onFragmentResult(requestCode, resultCode);
            }
        }

    }

    protected void finishFragment() {

        // The flag is set only when a host callback exists, so without one, finishing is attempted
        // again on every call.
        if (!this.finishFragment) {
            if (this.callback != null) {
                this.callback.finishContentFragment();
                this.finishFragment = true;
            }
        }
    }

    public void showFloatingSearch() {

    }

    public void hideFloatingSearch() {

    }

    protected void showOverlay(DBProductModel product) {
        // DEFAULT-mode products never get an overlay; other modes parse their config and continue
        // below.
        if (product == null || ProductMode.getProductMode(product.mode) == ProductMode.DEFAULT) {
            return;
        }

        ProductConfig productConfig = ProductConfig.parse(mContext, catalogConfig, product.config);
        showOverlay(product, productConfig);
    }

    protected void showOverlay(@NonNull DBProductModel product, @NonNull final ProductConfig productConfig) {
        if (product == null || ProductMode.getProductMode(product.mode) == ProductMode.DEFAULT) {
            return;
        }

        // Overlays appear only on top-level content with a view, an overlay container and an
        // enabled overlay config.
        if (!subContent && view != null && flOverlay != null && productConfig != null && productConfig.overlay != null && productConfig.overlay.enable) {
            final int productId = product.id;

            // Waits for the view's measured size, because the overlay area is converted against
            // that width and height.
            ViewUtils.getViewSize(view, new ViewUtils.ViewSizeCallback() {
                @Override
                public void size(int width, int height) {
                    // Clears any earlier overlay first, so at most one overlay exists and
                    // overlayFragment starts null for the switch.
                    hideOverlay();

                    // Each type needs its first banner, image or script to be available; otherwise
                    // overlayFragment stays null and nothing is shown.
                    switch (productConfig.overlay.type) {
                        case BANNER:
                            DBImageModel banner = DatabaseClient.getProductFirstBanner(mContext, productId);
                            if (ImageUtils.isInStorage(mContext, banner, VirtuboxImageSize.ORIGINAL.size)) {
                                overlayFragment = BannerFragment.newInstance(catalogId, productId, false, GallerySource.BANNER, true, true);
                            }
                            break;
                        case IMAGE:
                            DBImageModel image = DatabaseClient.getProductFirstImage(mContext, productId);
                            if (ImageUtils.isInStorage(mContext, image, VirtuboxImageSize.ORIGINAL.size)) {
                                overlayFragment = BannerFragment.newInstance(catalogId, productId, false, GallerySource.IMAGE, true, true);
                            }
                            break;
                        case SCRIPT:
                            DBScriptModel script = DatabaseClient.getProductFirstScript(mContext, productId);
                            if (script != null) {
                                overlayFragment = ScriptFragment.newInstance(catalogId, productId, script.id, true, true);
                            }
                            break;
                    }

                    if (overlayFragment != null) {
                        ViewGroup.LayoutParams lp = flOverlay.getLayoutParams();

                        DBKioskFloatingButton.BoxArea area = productConfig.overlay.area;

                        // Converts the configured corner points into pixel positions within the
                        // measured view.
                        int x1 = DBKioskFloatingButton.convertXInScreenPoint(mContext, width, area.x1);
                        int y1 = DBKioskFloatingButton.convertYInScreenPoint(mContext, height, area.y1);

                        int x2 = DBKioskFloatingButton.convertXInScreenPoint(mContext, width, area.x2);
                        int y2 = DBKioskFloatingButton.convertYInScreenPoint(mContext, height, area.y2);

                        // An empty or inverted area adds nothing; e.g. corners (40,60) and
                        // (440,360) give a 400×300 overlay with left margin 40 and top margin 60.
                        if (x2 > x1 && y2 > y1) {
                            lp.width = x2 - x1;
                            lp.height = y2 - y1;

                            // Position can be applied only when the container's layout params
                            // support margins; size is set either way.
                            if (lp instanceof ViewGroup.MarginLayoutParams) {
                                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) lp;
                                marginLayoutParams.leftMargin = x1;
                                marginLayoutParams.topMargin = y1;
                            }

                            // Added through the child fragment manager, so the overlay lives
                            // inside this fragment's container.
                            callback.addFragment(getChildFragmentManager(), R.id.layout_overlay, overlayFragment, TAG_OVERLAY);

                            if (flOverlay != null) {
                                flOverlay.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Also called before each new overlay and from freeMemory; it hides the container even when no
     * overlay was set.
     */
    protected void hideOverlay() {
        if (overlayFragment != null) {
            callback.removeFragment(getChildFragmentManager(), overlayFragment);
        }
        overlayFragment = null;

        if (flOverlay != null) {
            flOverlay.setVisibility(View.GONE);
        }
    }

    @Override
    protected void freeMemory() {
        super.freeMemory();

        hideOverlay();
    }

    /**
     * A null page model leaves the current theme unchanged.
     */
    public void setColorTheme(BasePageModel basePageModel) {
        if (basePageModel != null) {
            setColorTheme(basePageModel.getTheme());
        }
    }

    private void setColorTheme(ColorTheme colorTheme) {
        this.colorTheme = colorTheme;
    }

    @ColorInt
    @Override
    public int getThemeBGColor() {
        // Each getter falls back on its own; e.g. a theme with a valid bg but an invalid text
        // color yields its own background and the host's text color.
        return colorTheme != null && ColorUtils.isValidColor(colorTheme.bg) ?
                ColorUtils.getBgColor(mContext, colorTheme.bg) : callback.getThemeBGColor();
    }

    @ColorInt
    @Override
    public int getThemeTextColor() {
        return colorTheme != null && ColorUtils.isValidColor(colorTheme.text) ?
                ColorUtils.getTextColor(mContext, colorTheme.text) : callback.getThemeTextColor();
    }

    @ColorInt
    @Override
    public int getScreenColor() {
        return colorTheme != null && ColorUtils.isValidColor(colorTheme.screen) ?
                ColorUtils.getScreenColor(mContext, colorTheme.screen) : callback.getScreenColor();
    }

    @Override
    public int getHeadingColor() {
        return colorTheme != null && ColorUtils.isValidColor(colorTheme.heading) ?
                ColorUtils.getHeadingColor(mContext, colorTheme.heading) : callback.getHeadingColor();
    }

    @ColorInt
    @Override
    public int getContentColor() {
        return colorTheme != null && ColorUtils.isValidColor(colorTheme.content) ?
                ColorUtils.getContentColor(mContext, colorTheme.content) : callback.getContentColor();
    }

    @ColorInt
    @Override
    public int getContentBGColor() {
        // Unlike the others, the content background also takes the theme's opacity into account.
        return colorTheme != null && ColorUtils.isValidColor(colorTheme.content_bg) ?
                ColorUtils.getContentBgColor(mContext, colorTheme.content_bg, colorTheme.content_bg_opacity) : callback.getContentBGColor();
    }

    /**
     * The base version ignores the model.
     */
    public void changeContent(ExpandableGridModel expandableGridModel) {
        // Subclasses override this to change the displayed content
    }

    protected void selectTagItem() {
        if (callback != null) {
            callback.onSelectTagItem(getTagItemWrapper());
        }
    }

    /**
     * Subclasses override this to report a specific tag item type.
     */
    public TagItemWrapper getTagItemWrapper() {
        return new TagItemWrapper(UITagItemModel.TagItemType.UNKNOWN);
    }

    /**
     * Implemented by the host activity to receive the request and result codes passed to
     * setResultCallback.
     */
    public interface ResultCallback {
        void onFragmentResult(int requestCode, int resultCode);
    }
}
