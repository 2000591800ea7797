/*
 * Builds the kiosk screen around an activity's own layout. When setContentView runs, the content
 * may first be wrapped with edge banners read from the local database. Overlay layers are then
 * stacked on the window's content frame for floating buttons, a popup box, a tappable top strip,
 * an optional touch-coordinate layer and a hidden multi-tap corner that opens the PIN screen.
 * Banners claim screen edges in list order, and a shared Margin records each claimed edge so that
 * later banners and the content fill what is left. Each floating button gets a callback, filed by
 * button type in a map. Clicks, page changes and cart updates walk that map to make buttons
 * active, inactive, shown or hidden, while navigation actions default to a toast until a subclass
 * overrides them.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.ContentFrameLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.config.VirtuBoxPermission;
import com.telmelix.android.kiosk.misc.util.ColorUtils;
import com.telmelix.android.kiosk.misc.util.DeviceUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.ScaleFactorUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.misc.util.WifiUtils;
import com.telmelix.android.kiosk.model.db.BasePageModel;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCartModel;
import com.telmelix.android.kiosk.model.db.DBCatalogLanguageModel;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBCurrencyModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBKioskFlashBannerModel;
import com.telmelix.android.kiosk.model.db.DBKioskFloatingButton;
import com.telmelix.android.kiosk.model.db.DBMapFacilityModel;
import com.telmelix.android.kiosk.model.db.DBPackageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.db.FloatingButtonCondition;
import com.telmelix.android.kiosk.model.db.FloatingButtonPageType;
import com.telmelix.android.kiosk.model.ui.CatalogConfig;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.ProductMode;
import com.telmelix.android.kiosk.storage.setting.SettingClient;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.adapter.KioskFlashBannerItemAdapter;
import com.telmelix.android.kiosk.ui.base.fragment.KioskFlashBannerFragment;
import com.telmelix.android.kiosk.ui.base.fragment.KioskFlashBannerSlideFragment;
import com.telmelix.android.kiosk.ui.base.fragment.KioskFlashCategoryFragment;
import com.telmelix.android.kiosk.ui.base.fragment.KioskFlashProductFragment;
import com.telmelix.android.kiosk.ui.base.fragment.KioskFlashScriptFragment;
import com.telmelix.android.kiosk.ui.base.fragment.KioskFlashWebFragment;
import com.telmelix.android.kiosk.ui.base.listener.FloatingButtonCallback;
import com.telmelix.android.kiosk.ui.base.listener.JSIAndroid;
import com.telmelix.android.kiosk.ui.base.listener.KioskFloatingButtonCallback;
import com.telmelix.android.kiosk.ui.base.listener.MultitapDetector;
import com.telmelix.android.kiosk.ui.base.listener.MultitapListener;
import com.telmelix.android.kiosk.ui.base.listener.SimpleFloatingButtonCallback;
import com.telmelix.android.kiosk.ui.base.listener.SimpleRegisterHelper;
import com.telmelix.android.kiosk.ui.dialog.AppAlertDialogs;
import com.telmelix.android.kiosk.ui.theme.KioskTheme;
import com.telmelix.android.kiosk.ui.utils.AnimUtils;
import com.telmelix.android.kiosk.ui.utils.ColorToastUtils;
import com.telmelix.android.kiosk.ui.utils.FontCache;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;
import com.telmelix.android.kiosk.ui.utils.PrintController;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.ClipViewGroup;
import com.telmelix.android.kiosk.ui.view.FloatingWidget;
import com.telmelix.android.kiosk.ui.view.GifView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Base activity for kiosk screens that implements the floating-button callback contract. It turns
 * the button configuration into views and turns taps into the open* navigation methods that
 * subclasses override.
 */
public abstract class BaseKioskFlashBannerActivity extends BaseSearchActivity implements KioskFloatingButtonCallback {
    /**
     * Protected flag written only through enableCheckPrevFragment, so subclasses can read it.
     */
    protected boolean checkPrevFragment;
    /**
     * Root layout that holds the banners and the wrapped content. It stays null when no banner
     * path was taken. A cancelable box forwards touches to it before trying main_layout.
     */
    protected RelativeLayout rlFlashBanner;
    /**
     * Full-screen strip in the overlay layer. It stays GONE until setContentTop shows it with a
     * color and a click listener.
     */
    private RelativeLayout rlContentTop;
    /**
     * Full-screen layer that hosts at most one popup box. It is only created when the theme
     * supports floating buttons, and while it is null addFloatingButtonBox returns at once.
     */
    protected RelativeLayout rlBox;
    /**
     * Box currently shown. addFloatingButtonBox compares against it by reference to avoid
     * re-adding the same box, and removeAllFloatingButtonBox reads its close animation.
     * onCloseFloatingButtonBox resets it to null.
     */
    private DBKioskFloatingButton.Box box;
    /**
     * Last layout id passed to setContentView, kept so that configActivity(true) can rebuild the
     * same screen.
     */
    private int layoutResID;

    /**
     * Listeners told when a box opens or closes. The registry is created lazily on the first
     * registration.
     */
    private SimpleRegisterHelper<FloatingButtonBoxCallback> registerFloatingButtonBox;
    /**
     * Creates the registry once; later calls keep the existing instance and the listeners already
     * in it.
     */
    private void initRegisterFloatingButtonBox() {
        if (registerFloatingButtonBox == null)
            registerFloatingButtonBox = new SimpleRegisterHelper<>();
    }
    /**
     * Ensures the registry exists before adding, so listeners may be registered before any box is
     * shown.
     */
    public void registerFloatingButtonBoxCallback(FloatingButtonBoxCallback callback) {
        initRegisterFloatingButtonBox();
        registerFloatingButtonBox.register(callback);
    }
    /**
     * Does nothing when no listener was ever registered, because the registry is then still null.
     */
    public void unRegisterFloatingButtonBoxCallback(@Nullable FloatingButtonBoxCallback callback) {
        if (registerFloatingButtonBox != null)
            registerFloatingButtonBox.unRegister(callback);
    }

    /**
     * Default image size for floating-button logos taken from a catalog or page logo;
     * page-specific floating-button logos are loaded without a size instead.
     */
    private static final VirtuboxImageSize FLOATING_BUTTON_LOGO_SIZE = VirtuboxImageSize.MEDIUM;

    /**
     * Toast text used by every navigation action this base class leaves to subclasses.
     */
    private static final String MSG_NOT_IMPLEMENTED = "Not implemented in this Theme.";

    /**
     * Replays the recorded layout only when asked and when an id above 0 was stored, then runs the
     * parent configuration. The content and overlays therefore exist before the parent setup runs.
     */
    protected void configActivity(boolean callSetContentViewResId) {
        if (callSetContentViewResId && layoutResID > 0) {
            setContentView(layoutResID);
        }
        super.configActivity();
    }

    /**
     * Chooses between a plain layout and one wrapped in flash banners, then adds the overlay
     * layers. Banners are used only if the activity allows them, the catalog has the flash-banner
     * permission, the catalog row exists and at least one banner is stored. Any failing test falls
     * back to the plain layout.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Stored before anything else so that configActivity can replay this id even when a later
        // early return skips the overlays.
        this.layoutResID = layoutResID;
        // The permission list comes from the database for the activity's catalog id on each call.
        ArrayList<DBTypeModel> permissions = DatabaseClient.getPermissions(mContext, catalogId);
        if (isActivitySupportFlashBanner() && hasPermissions(permissions, VirtuBoxPermission.KIOSK_FLASH_BANNER)) {
            DBCatalogModel catalog = DatabaseClient.getCatalog(mContext, catalogId);
            if (catalog != null) {
                ArrayList<DBKioskFlashBannerModel> flashBanners =
                        DatabaseClient.getKioskFlashBanners(mContext, catalogId);
                // A null or empty banner list is treated like a missing permission: the layout is
                // set unchanged.
                if (flashBanners == null || flashBanners.isEmpty()) {
                    super.setContentView(layoutResID);
                } else {
                    // Sets a built View rather than the id. The View overload of setContentView is
                    // not overridden here, so this does not re-enter this method.
                    addKioskFlashBanners(flashBanners, layoutResID);
                }
            } else {
                super.setContentView(layoutResID);
            }
        } else {
            super.setContentView(layoutResID);
        }

        // Without a window or decor view the content is already set, but no overlay, floating
        // button or hidden tap area is added.
        Window window = getWindow();
        if (window == null) return;
        View decorView = window.getDecorView();
        if (decorView == null) return;

        // The overlays are attached to the AppCompat content frame, so other kinds of content
        // frame get none of them.
        View view = decorView.findViewById(android.R.id.content);
        if ((null == view) || !(view instanceof ContentFrameLayout)) {
            return;
        }
        ContentFrameLayout contentFrameLayout = (ContentFrameLayout) view;
        // Full-size transparent layer above the content. It holds the floating buttons, the top
        // strip and the hidden tap button, in that stacking order.
        RelativeLayout view2 = new RelativeLayout(mContext);
        contentFrameLayout.addView(view2, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The box layer is added after the button layer, so an open box is drawn above the
        // floating buttons.
        KioskTheme kioskTheme = SettingHelper.getKioskTheme(mContext);
        if (kioskTheme.isKioskSupportFloatingButtons()) {
            rlBox = new RelativeLayout(mContext);
            FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            contentFrameLayout.addView(rlBox, boxParams);
        }
        // Buttons go into the layer created above, not into the box layer, so closing a box never
        // removes them.
        if (kioskTheme.isKioskSupportFloatingButtons()) {
            addKioskFloatingButtons(view2);
        }

        // Created on every call and hidden at once. setContentTop can only show it after this
        // point.
        rlContentTop = new RelativeLayout(mContext);
        setHideContentTop();
        addView(view2, rlContentTop, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Debug layer added after the other layers, so it covers the screen and takes every touch.
        boolean showTouchPoints = SettingHelper.isEnabledShowTouchPoints(mContext);
        if (showTouchPoints) {
            // Show Touch Points layer.
            RelativeLayout rlLayer = new RelativeLayout(mContext);
            rlLayer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.vp_black_transparent));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            contentFrameLayout.addView(rlLayer, lp);

            rlLayer.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // DOWN is consumed so that the matching UP reaches this listener. Other
                    // actions return false.
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:

                            break;
                        case MotionEvent.ACTION_UP:
                            // Coordinates are relative to the full-size layer, which matches the
                            // screen when the content frame fills the display.
                            float x = event.getX();
                            float y = event.getY();

                            // Get Screen Width and Height.
                            int width = DeviceUtils.getWidth(mContext);
                            int height = DeviceUtils.getHeight(mContext);

                            // get X Value.
                            int xValue = (int) x;
                            String strX = "X : " + xValue + " ( " +
                                    String.format("%.1f", (x * 100) / width) + " % )";

                            // get Y Value.
                            int yValue = (int) y;
                            String strY = "Y : " + yValue + " ( " +
                                    String.format("%.1f", (y * 100) / height) + " % )";

                            String msg = strX + "\n" + strY;
                            ColorToastUtils.showColorToast(mContext,
                                    ContextCompat.getColor(mContext, R.color.vp_blue_with_alpha),
                                    Color.WHITE, msg,
                                    Toast.LENGTH_SHORT);
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
            });
            // Exit control for the touch-point mode. It reuses the floating-button layout as a red
            // circular button with a white clear icon, placed in the top-right corner above the
            // debug layer.
            View view3 = LayoutInflater.from(mContext).inflate(R.layout.layout_kiosk_floating_button, view2, false);
            final FloatingWidget floatingWidget = view3.findViewById(R.id.floating_widget);
            floatingWidget.setIgnoreMargin(true);
            floatingWidget.postInvalidate();
            int btnSize = (int) ViewUtils.getDpToPx(mContext, 48);
            int margin = (int) ViewUtils.getDpToPx(mContext, 8);
            int padding = (int) ViewUtils.getDpToPx(mContext, 8);
            // Half the button size, so the rounded shape is a full circle. At a density of 2, 48
            // dp is 96 px, which gives a radius of 48.
            final int radius = Math.round(btnSize / 2f);
            final View content = floatingWidget.findViewById(R.id.content_floating_buttons);
            // mutate gives this view its own copy of the drawable, so tinting it leaves other
            // users of the same resource unchanged.
            content.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_floating_buttons).mutate());
            final ClipViewGroup clipViewGroup = content.findViewById(R.id.clip_view);
            // The clip group gets a separate mutated copy with the same radius, so child content
            // is cut to the circle.
            clipViewGroup.setClipProperties(true, ContextCompat.getDrawable(mContext, R.drawable.shape_floating_buttons).mutate(), radius);
            ViewUtils.setThemeColor(content, Color.RED, Color.TRANSPARENT, radius, true, 1);
            ViewUtils.setThemeColor(clipViewGroup, Color.RED, Color.TRANSPARENT, radius, true, 1);
            View viewImageAndGif = view3.findViewById(R.id.layout_img_gif);
            ImageView imgClear = viewImageAndGif.findViewById(R.id.image_view);
            imgClear.setPadding(padding, padding, padding, padding);
            GifView gifView = viewImageAndGif.findViewById(R.id.gif_view);
            gifView.setVisibility(View.GONE);
            imgClear.setVisibility(View.VISIBLE);
            imgClear.setImageResource(androidx.appcompat.R.drawable.abc_ic_clear_material);
            imgClear.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(btnSize, btnSize);
            flp.setMargins(margin, margin, margin, margin);
            flp.gravity = Gravity.TOP | Gravity.RIGHT;
            floatingWidget.setCallback(new FloatingWidget.Callback() {
                @Override
                public void onSingleTap() {
                    // Stores false under this key and relaunches the catalog, so the rebuilt
                    // screen starts without the debug layer.
                    SettingHelper.putBoolean(mContext, "enabled_show_touch_points", false);
                    IntentUtils.launchCatalog(mContext);
                }
            });
            contentFrameLayout.addView(view3, flp);
        }

        // Added last to the button layer, so the hidden tap area sits above the floating buttons
        // and the top strip.
        addHiddenFiveTapButton(view2);
    }

    /**
     * Hides the strip and drops its listener. Before setContentView has created the strip this
     * does nothing.
     */
    public void setHideContentTop() {
        if (rlContentTop != null) {
            rlContentTop.setVisibility(View.GONE);
            rlContentTop.setOnClickListener(null);
        }
    }

    /**
     * The strip is MATCH_PARENT inside the overlay layer, so once it is visible it covers the
     * whole screen with the given color and receives the taps.
     */
    protected void setContentTop(int statusBarColor, View.OnClickListener onClickListener) {
        if (rlContentTop == null) return;
        rlContentTop.setVisibility(View.VISIBLE);
        rlContentTop.setBackgroundColor(statusBarColor);
        rlContentTop.setOnClickListener(onClickListener);
    }

    /**
     * Builds the wrapped layout and hands it to the View overload of setContentView.
     */
    private void addKioskFlashBanners(ArrayList<DBKioskFlashBannerModel> kioskFlashBanners, int contentResId) {
        setContentView(getContentWithFlashBanner(kioskFlashBanners, contentResId));
    }

    /**
     * Clears the adapter cache, then loads the banner types and banner images once for all
     * banners. Each banner that is enabled for the current orientation is placed on its edge. The
     * inflated content goes in last, inset by the margins that the banners have claimed.
     */
    private View getContentWithFlashBanner(ArrayList<DBKioskFlashBannerModel> kioskFlashBanners, int layoutResId) {
        KioskFlashBannerItemAdapter.clearListAdapters();
        HashMap<Integer, DBTypeModel> mapFlashBannerTypes =
                DatabaseClient.getKioskFlashBannerTypes(mContext, catalogId);
        rlFlashBanner = new RelativeLayout(mContext);
        Margin margin = new Margin();
        ArrayList<DBAssetImage> flashBannerImages =
                DatabaseClient.getKioskFlashBannerImages(mContext, catalogId);
        // List order matters: each banner reads the margins left by earlier ones, so a top banner
        // placed before a left banner pushes the left banner down.
        for (DBKioskFlashBannerModel kioskFlashBanner : kioskFlashBanners) {
            if (kioskFlashBanner == null) continue;
            boolean isSupportedVertical = SettingHelper
                    .isThemeVerticalSupported(mContext);
            // && binds tighter than ||. A banner passes when the theme is vertical and the banner
            // allows vertical, or when the theme is horizontal and the banner allows horizontal.
            if (isSupportedVertical && kioskFlashBanner.isVerticalEnable()
                    || !isSupportedVertical && kioskFlashBanner.isHorizontalEnable()) {
                // The lookup can return null for an unknown type id; addBanner then returns
                // without placing anything.
                DBTypeModel kioskFlashBannerType = mapFlashBannerTypes.get(kioskFlashBanner.kiosk_flash_banner_type_id);
                addBanner(rlFlashBanner, flashBannerImages, kioskFlashBanner, kioskFlashBannerType, margin);
            }
        }
        // Inflated with the banner root as parent so the root's layout params apply, but not
        // attached. addView attaches it with the accumulated margin.
        View contentLayout = LayoutInflater.from(mContext).inflate(layoutResId, rlFlashBanner, false);
        // For example, a left banner at 25% of a 1920-wide screen leaves leftMargin 480, so the
        // content starts 480 px from the left.
        addView(rlFlashBanner, contentLayout, margin);
        return rlFlashBanner;
    }

    /**
     * Integer percentage with the multiplication done first: 1080 * 25 / 100 = 270. The result
     * truncates, so small sizes can reach 0, and addBanner then skips the banner.
     */
    private int getPercentage(int size, int percent) {
        return size * percent / 100;
    }

    /**
     * Banner content modes, keyed by the slug of the banner's type record.
     */
    public enum Mode {
        SCRIPT("script"),
        CATEGORY("category"),
        PRODUCT("product"),
        BANNER_TO_CATEGORY("banner.to.category"),
        BANNER_TO_PRODUCT("banner.to.product"),
        WEB("web"),
        BANNER("banner"),
        BANNER_SLIDE("banner.slide"),
        KIOSK_ROOT_CATEGORY("kiosk.root.category"),
        SCREENSAVER_PRODUCT("screensaver.product"),
        NA("na"),
        ;
        /**
         * Slug text matched by getByMode. It is also passed to fragments as part of the Mode
         * constant.
         */
        public String mode;

        Mode(String mode) {
            this.mode = mode;
        }

        /**
         * Exact, case-sensitive match on the slug. A null or empty slug, or one that matches no
         * constant, gives NA, which addBanner skips.
         */
        public static Mode getByMode(String mode) {
            if (TextUtils.isEmpty(mode)) return Mode.NA;
            Mode[] modes = Mode.values();
            if (modes != null && modes.length > 0) {
                for (Mode e : modes) {
                    if (e.mode.equals(mode)) return e;
                }
            }
            return Mode.NA;
        }
    }

    /**
     * Screen edge a banner attaches to, parsed from the banner's location text.
     */
    enum Direction {
        LEFT("left"),
        RIGHT("right"),
        TOP("top"),
        BOTTOM("bottom"),
        NA("na"),
        ;

        /**
         * Location text; it also forms the per-edge fragment tag "TAG_" plus this value.
         */
        private String position;

        Direction(String position) {
            this.position = position;
        }

        /**
         * Case-sensitive match. An empty or unknown location gives NA, and addBanner rejects that
         * banner.
         */
        static Direction getByPosition(String position) {
            if (TextUtils.isEmpty(position)) return Direction.NA;
            Direction[] directions = Direction.values();
            if (directions != null && directions.length > 0) {
                for (Direction direction : directions) {
                    if (direction.position.equals(position)) return direction;
                }
            }
            return Direction.NA;
        }
    }

    /**
     * Places one banner on its edge. It checks type, mode, edge and enabled state, resolves the
     * content the mode needs, and sizes the banner as a percentage of the screen. It then updates
     * the shared margin and adds the matching fragment to a container inflated for that edge. Each
     * early return leaves both the layout and the margin unchanged.
     */
    private void addBanner(RelativeLayout rlParent, ArrayList<DBAssetImage> flashBannerImages,
                           DBKioskFlashBannerModel kioskFlashBanner,
                           DBTypeModel kioskFlashBannerType, Margin margin) {
        if (kioskFlashBannerType == null)
            return;
        Mode flashBannerMode = Mode.getByMode(kioskFlashBannerType.slug);
        if (flashBannerMode == Mode.NA)
            return;
        Direction flashBannerDirection = Direction.getByPosition(kioskFlashBanner.location);
        if (flashBannerDirection == Direction.NA)
            return;
        // An empty enabled_at marks the banner as disabled.
        if (TextUtils.isEmpty(kioskFlashBanner.enabled_at))
            return;
        DBScriptModel script = null;
        DBCategoryModel category = null;
        DBProductModel product = null;
        // Images for the slide and banner fragments. Each mode fills this list in its own way
        // before the fragments are created.
        ArrayList<DBImageModel> flashBannerProductImages = new ArrayList<>();

        // hasContentForMode starts true so that any mode without a check passes. Every mode that
        // reaches the switch sets it.
        boolean hasModeImages = false;
        boolean hasContentForMode = true;
        switch (flashBannerMode) {
            // Shows the banners of the kiosk's configured root category. A missing category, or
            // one with no banners, drops the banner.
            case KIOSK_ROOT_CATEGORY:
                int categoryId = SettingHelper.getKioskCategoryId(mContext);
                category = DatabaseClient.getCategory(mContext, categoryId);
                if (category != null) {
                    ArrayList<DBImageModel> categoryBanners = DatabaseClient
                            .getCategoryBanners(mContext, category.id);
                    flashBannerProductImages.clear();
                    if (categoryBanners != null && !categoryBanners.isEmpty()) {
                        flashBannerProductImages.addAll(categoryBanners);
                    }
                }
                hasContentForMode = category != null && !flashBannerProductImages.isEmpty();
                break;
            // Uses the configured screensaver product, with its banners first and then its images.
            // The banner is dropped if the product is missing or both lists are empty.
            case SCREENSAVER_PRODUCT: {
                int screenSaverProductId = SettingHelper.getKioskScreensaverProductId(mContext);
                product = DatabaseClient.getProduct(mContext, screenSaverProductId);
                if (product != null) {
                    flashBannerProductImages.clear();
                    ArrayList<DBImageModel> productBanners = DatabaseClient
                            .getProductBanners(mContext, product.id);
                    if (productBanners != null && !productBanners.isEmpty()) {
                        flashBannerProductImages.addAll(productBanners);
                    }
                    ArrayList<DBImageModel> productImages = DatabaseClient
                            .getProductImages(mContext, product.id);
                    if (productImages != null && !productImages.isEmpty()) {
                        flashBannerProductImages.addAll(productImages);
                    }
                }
                hasContentForMode = product != null && !flashBannerProductImages.isEmpty();
                break;
            }
            // The four image modes share the catalog's flash-banner image pool. Only images whose
            // JSON data has a "position" equal to this banner's location are kept, and images
            // whose data does not parse are skipped.
            case BANNER:
            case BANNER_SLIDE:
            case BANNER_TO_PRODUCT:
            case BANNER_TO_CATEGORY:
                if (flashBannerImages != null && !flashBannerImages.isEmpty()) {
                    for (DBAssetImage flashBannerImage : flashBannerImages) {
                        JSONObject dataObj = JSONReader.getJSONObject(flashBannerImage.data);
                        if (dataObj == null) continue;
                        String position = JSONReader.getString(dataObj, "position");
                        // location is non-empty here, because an empty location already produced
                        // Direction.NA and returned.
                        if (kioskFlashBanner.location.equals(position)) {
                            flashBannerProductImages.add(flashBannerImage.getImage());
                        }
                    }
                    hasModeImages = !flashBannerProductImages.isEmpty();
                }
                hasContentForMode = hasModeImages;
                break;
            // Only a missing product drops the banner. Images are gathered only for gallery
            // products, and other product modes choose their fragment further down.
            case PRODUCT: {
                product = DatabaseClient.getProduct(mContext, kioskFlashBanner.product_id);
                int productId;
                if (product != null) {
                    productId = product.id;
                    if (ProductMode.GALLERY == ProductMode.getProductMode(product.mode)) {
                        ArrayList<DBImageModel> productBanners = DatabaseClient
                                .getProductBanners(mContext, productId);
                        if (productBanners != null && !productBanners.isEmpty()) {
                            flashBannerProductImages.addAll(productBanners);
                        }
                        ArrayList<DBImageModel> productImages = DatabaseClient
                                .getProductImages(mContext, productId);
                        if (productImages != null && !productImages.isEmpty()) {
                            flashBannerProductImages.addAll(productImages);
                        }
                    }
                }
                hasContentForMode = product != null;
                break;
            }
            case SCRIPT:
                script = DatabaseClient.getScript(mContext, kioskFlashBanner.script_id);
                hasContentForMode = script != null;
                break;
            case CATEGORY:
                category = DatabaseClient.getCategory(mContext, kioskFlashBanner.category_id);
                hasContentForMode = category != null;
                break;
            // Checked once, when the layout is built. If there is no internet access at that
            // moment the web banner is left out and its edge goes to the content.
            case WEB:
                hasContentForMode = WifiUtils.isInternetAccess(mContext);
                break;
        }
        if (!hasContentForMode) return;

        // Side banners take a percentage of the screen width and the full height; top and bottom
        // banners take a percentage of the height and the full width. Example: LEFT at 25 on
        // 1920x1080 gives 480x1080.
        int screenWidth = DeviceUtils.getWidth(mContext);
        int screenHeight = DeviceUtils.getHeight(mContext);
        int bannerWidth = 0;
        int bannerHeight = 0;
        switch (flashBannerDirection) {
            case LEFT:
            case RIGHT:
                bannerWidth = getPercentage(screenWidth, kioskFlashBanner.size);
                bannerHeight = screenHeight;
                break;
            case TOP:
            case BOTTOM:
                bannerWidth = screenWidth;
                bannerHeight = getPercentage(screenHeight, kioskFlashBanner.size);
                break;
        }
        // A size of 0 or below gives a dimension under 1 pixel, and the banner is skipped before
        // any margin changes.
        if (bannerWidth < 1 || bannerHeight < 1) return;
        RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
        flp.leftMargin = 0;
        flp.rightMargin = 0;
        flp.topMargin = 0;
        flp.bottomMargin = 0;

        View view = null;
        int flashBannerLayoutId = 0;
        // One tag per edge, for example "TAG_left", so two banners on the same edge use the same
        // fragment tag.
        String tag = "TAG_" + flashBannerDirection.position;
        switch (flashBannerDirection) {
            // A left banner starts below earlier top banners and ends above earlier bottom
            // banners. Its width is assigned to leftMargin, replacing any earlier value rather
            // than adding to it.
            case LEFT:
                flp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                flp.topMargin = margin.topMargin;
                flp.bottomMargin = margin.bottomMargin;
                margin.leftMargin = bannerWidth;
                view = LayoutInflater.from(mContext)
                        .inflate(R.layout.layout_kiosk_flash_left, rlParent, false);
                flashBannerLayoutId = R.id.container_kiosk_flash_left;
                break;
            // Mirrors LEFT: it keeps the earlier vertical insets and assigns its width to
            // rightMargin.
            case RIGHT:
                flp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                flp.topMargin = margin.topMargin;
                flp.bottomMargin = margin.bottomMargin;
                margin.rightMargin = bannerWidth;
                view = LayoutInflater.from(mContext)
                        .inflate(R.layout.layout_kiosk_flash_right, rlParent, false);
                flashBannerLayoutId = R.id.container_kiosk_flash_right;
                break;
            // A top banner is inset by the side margins already claimed and assigns its height to
            // topMargin.
            case TOP:
                flp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                flp.leftMargin = margin.leftMargin;
                flp.rightMargin = margin.rightMargin;
                margin.topMargin = bannerHeight;
                view = LayoutInflater.from(mContext)
                        .inflate(R.layout.layout_kiosk_flash_top, rlParent, false);
                flashBannerLayoutId = R.id.container_kiosk_flash_top;
                break;
            // Mirrors TOP: it keeps the side insets and assigns its height to bottomMargin.
            case BOTTOM:
                flp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                flp.leftMargin = margin.leftMargin;
                flp.rightMargin = margin.rightMargin;
                margin.bottomMargin = bannerHeight;
                view = LayoutInflater.from(mContext)
                        .inflate(R.layout.layout_kiosk_flash_bottom, rlParent, false);
                flashBannerLayoutId = R.id.container_kiosk_flash_bottom;
                break;
        }
        // The edge container is added to the parent before any fragment is placed into its id.
        rlParent.addView(view, flp);
        // Picks the fragment for the mode. The slide fragment serves the root-category,
        // screensaver and slide modes, and the banner fragment serves the static and link modes.
        switch (flashBannerMode) {
            case KIOSK_ROOT_CATEGORY:
                // 0 goes in the id slot that the link modes fill with a product or category id.
                addFragment(flashBannerLayoutId,
                        KioskFlashBannerSlideFragment.newInstance(catalogId,
                                flashBannerProductImages, 0, flashBannerMode), tag);
                break;
            case SCREENSAVER_PRODUCT:
                addFragment(flashBannerLayoutId,
                        KioskFlashBannerSlideFragment.newInstance(catalogId,
                                flashBannerProductImages, 0, flashBannerMode), tag);
                break;
            case BANNER_SLIDE:
                addFragment(flashBannerLayoutId,
                        KioskFlashBannerSlideFragment.newInstance(catalogId,
                                flashBannerProductImages, 0, flashBannerMode), tag);
                break;
            case BANNER:
                addFragment(flashBannerLayoutId,
                        KioskFlashBannerFragment.newInstance(catalogId,
                                flashBannerProductImages, 0, flashBannerMode), tag);
                break;
            case BANNER_TO_PRODUCT:
                addFragment(flashBannerLayoutId,
                        KioskFlashBannerFragment.newInstance(catalogId,
                                flashBannerProductImages, kioskFlashBanner.product_id, flashBannerMode), tag);
                break;
            case BANNER_TO_CATEGORY:
                addFragment(flashBannerLayoutId,
                        KioskFlashBannerFragment.newInstance(catalogId,
                                flashBannerProductImages, kioskFlashBanner.category_id, flashBannerMode), tag);
                break;
            // false and -1 separate a plain URL from the resource case below, which passes true
            // and the resource id.
            case WEB:
                addFragment(flashBannerLayoutId,
                        KioskFlashWebFragment.newInstance(catalogId,
                                kioskFlashBanner.url, false, -1), tag);
                break;
            // Tries, in order: a gallery product with images gives the banner fragment, a script
            // product with a first script gives the script fragment, and a resource product with a
            // first resource gives the web fragment. Each of these returns at once, so the product
            // fragment below is the fallback.
            case PRODUCT: {
                if (product != null) {
                    final int productId = product.id;
                    ProductMode productMode = ProductMode.getProductMode(product.mode);
                    switch (productMode) {
                        case GALLERY:
                            if (!flashBannerProductImages.isEmpty()) {
                                addFragment(flashBannerLayoutId,
                                        KioskFlashBannerFragment.newInstance(catalogId,
                                                flashBannerProductImages, kioskFlashBanner.product_id, flashBannerMode), tag);
                                return;
                            }
                            break;
                        case SCRIPT:
                            DBScriptModel productScript = DatabaseClient
                                    .getProductFirstScript(mContext, productId);
                            if (productScript != null) {
                                addFragment(flashBannerLayoutId,
                                        KioskFlashScriptFragment.newInstance(catalogId, productScript.id), tag);
                                return;
                            }
                            break;
                        case RESOURCE:
                            DBResourceModel resourceModel = DatabaseClient
                                    .getFirstResource(mContext, productId);
                            if (resourceModel != null) {
                                // The resource URL is built from the inherited kiosk configuration
                                // as it stands when the banner is built.
                                String resourceName = resourceModel.getDynamicUrl(kioskConfig);
                                addFragment(flashBannerLayoutId,
                                        KioskFlashWebFragment.newInstance(catalogId,
                                                resourceName, true, resourceModel.id), tag);
                                return;
                            }
                            break;
                        default:
                            break;
                    }
                }
                // No gallery, script or resource content: show the product itself.
                boolean fillParent = flashBannerDirection == Direction.LEFT
                        || flashBannerDirection == Direction.RIGHT;
                addFragment(flashBannerLayoutId,
                        KioskFlashProductFragment.newInstance(catalogId,
                                kioskFlashBanner.product_id, fillParent), tag);
                break;
            }
            case SCRIPT:
                addFragment(flashBannerLayoutId,
                        KioskFlashScriptFragment.newInstance(catalogId, kioskFlashBanner.script_id), tag);
                break;
            case CATEGORY:
                // Side banners ask the category fragment to fill their full height; top and bottom
                // banners pass false.
                boolean fillParent = flashBannerDirection == Direction.LEFT
                        || flashBannerDirection == Direction.RIGHT;
                addFragment(flashBannerLayoutId,
                        KioskFlashCategoryFragment.newInstance(catalogId, kioskFlashBanner.category_id, fillParent), tag);
                break;
        }
    }

    /**
     * Rebuilds the floating buttons. The callback map is cleared first so that a second
     * setContentView does not leave callbacks for views that are gone. A missing catalog means no
     * buttons at all. The print-status button from PrintController is tried after the stored
     * buttons, and a null result is ignored by addKioskFloatingButton.
     */
    private void addKioskFloatingButtons(RelativeLayout rlContent) {
        mapFloatingButtonCallbacks.clear();
        DBCatalogModel catalog = DatabaseClient.getCatalog(mContext, catalogId);
        if (catalog == null) return;
        // The parsed config is passed down for the click animation and the dynamic cart text.
        CatalogConfig catalogConfig = CatalogConfig.parse(catalog.config);
        ArrayList<DBKioskFloatingButton> buttons = DatabaseClient.getKioskFloatingButtons(mContext, catalogId);
        if (buttons != null && !buttons.isEmpty()) {
            for (DBKioskFloatingButton kioskFloatingButton : buttons) {
                addKioskFloatingButton(rlContent, catalog, catalogConfig, kioskFloatingButton);
            }
        }
        DBKioskFloatingButton printStatusFloatingButton = PrintController.getInstance(
                mContext, KioskConfig.parse(mContext)).getPrintStatusFloatingButton(catalog);
        addKioskFloatingButton(rlContent, catalog, catalogConfig, printStatusFloatingButton);
    }

    /**
     * Builds one floating button from its config. Disabled buttons, buttons without a config and
     * buttons for the other orientation are skipped. The type decides the icon, whether taps do
     * anything and which permission is needed. The view is then styled, positioned from the config
     * center and size, and given a callback that drives its active state, visibility and text.
     */
    private void addKioskFloatingButton(RelativeLayout rlContent, DBCatalogModel catalog,
                                        CatalogConfig catalogConfig, DBKioskFloatingButton kioskFloatingButton) {
        if (kioskFloatingButton == null) return;
        if (TextUtils.isEmpty(kioskFloatingButton.enabled_at)) return;
        final DBKioskFloatingButton.Config config = kioskFloatingButton.getConfigModel();
        if (config == null) return;
        final boolean isSupportedVertical = SettingHelper.isThemeVerticalSupported(mContext);
        boolean isSupportOrientFloatingButton;
        // VERTICAL and HORIZONTAL buttons appear only in the matching theme orientation, BOTH
        // always appears, and NA never does.
        switch (config.orientation) {
            case VERTICAL:
                isSupportOrientFloatingButton = isSupportedVertical;
                break;
            case HORIZONTAL:
                isSupportOrientFloatingButton = !isSupportedVertical;
                break;
            case BOTH:
                isSupportOrientFloatingButton = true;
                break;
            case NA:
            default:
                isSupportOrientFloatingButton = false;
                break;
        }
        if (!isSupportOrientFloatingButton) return;

        // Only LANGUAGE can start active; every other type starts inactive.
        boolean active = false;
        ArrayList<DBTypeModel> permissions = DatabaseClient.getPermissions(mContext, catalogId);
        boolean hasPermissions = true;
        // Initial label from the config; DYNAMIC_CART replaces it with the cart summary when
        // permitted.
        String text = config.text.getText();

        // A button-specific logo overrides whatever the type would choose and is drawn without a
        // size hint.
        DBImageModel imageModelClearLogo = kioskFloatingButton.hasLogo() ? kioskFloatingButton.getLogo() : null;
        boolean isClearLogo = imageModelClearLogo != null;

        DBImageModel imageModel = null;
        // -1 means no built-in icon. If no image is found either, the default drawable is shown.
        int resId = -1;
        boolean clickable = false;
        VirtuboxImageSize size = FLOATING_BUTTON_LOGO_SIZE;
        switch (config.type) {
            case HOME:
                imageModel = getImageModelFromAsset(DatabaseClient.getKioskHomeIcon(mContext, catalogId));
                resId = R.drawable.icon_home;
                clickable = true;
                break;
            case SCREENSAVER:
                if (catalog.hasLogo()) {
                    imageModel = catalog.logo();
                }
                clickable = true;
                break;
            case SEARCH:
                imageModel = getImageModelFromAsset(DatabaseClient.getKioskSearchIcon(mContext, catalogId));
                resId = R.drawable.icon_search;
                clickable = true;
                break;
            // Category logo precedence comes from getFloatingButtonLogo: the page's
            // floating-button logo, then its logo, then the catalog logo. The size follows the
            // chosen image.
            case CATEGORY:
            case CATEGORY_IN_BOX:
                DBCategoryModel category = DatabaseClient.getCategory(mContext, kioskFloatingButton.category_id);
                DBImageModel.Wrapper wrapper = getFloatingButtonLogo(catalog, category);
                if (wrapper != null) {
                    imageModel = wrapper.image;
                    size = VirtuboxImageSize.getBySize(wrapper.size, null);
                }
                clickable = true;
                break;
            // The map-based product types need the MAP permission. The shared product code below
            // never resets hasPermissions, so that result is kept, while plain PRODUCT and
            // PRODUCT_IN_BOX keep true.
            case PRODUCT_MAP_MINI_INFO:
            case PRODUCT_TAKE_ME_THERE:
                hasPermissions = hasPermissions(permissions, VirtuBoxPermission.MAP);
                // fall through to load the product logo
            case PRODUCT:
            case PRODUCT_IN_BOX:
                DBProductModel product = kioskFloatingButton.getProduct(mContext);
                // wrapper was declared in the CATEGORY case. A switch shares one scope, so it can
                // be assigned here even when that case did not run; product is reused the same way
                // under LOGO.
                wrapper = getFloatingButtonLogo(catalog, product);
                if (wrapper != null) {
                    imageModel = wrapper.image;
                    size = VirtuboxImageSize.getBySize(wrapper.size, null);
                }
                clickable = true;
                break;
            // LOGO keeps clickable false, so its widget gets no tap callback and only shows the
            // image.
            case LOGO:
                product = kioskFloatingButton.getProduct(mContext);
                wrapper = getFloatingButtonLogo(catalog, product);
                if (wrapper != null) {
                    imageModel = wrapper.image;
                    size = VirtuboxImageSize.getBySize(wrapper.size, null);
                }
                break;
            case MAP:
                imageModel = getImageModelFromAsset(DatabaseClient.getMapHomeIcon(mContext, catalogId));
                if (imageModel == null && catalog.hasLogo()) {
                    imageModel = catalog.logo();
                }
                clickable = true;
                hasPermissions = hasPermissions(permissions, VirtuBoxPermission.MAP);
                break;
            // A facility logo is drawn at its own size (size null). Without one, the map home icon
            // is used, then the catalog logo.
            case MAP_FACILITY:
                DBMapFacilityModel facility = DatabaseClient
                        .getFacility(mContext, kioskFloatingButton.map_facility_id);
                if (facility != null && facility.hasLogo()) {
                    imageModel = facility.getLogo();
                    size = null;
                } else {
                    imageModel = getImageModelFromAsset(DatabaseClient.getMapHomeIcon(mContext, catalogId));
                    if (imageModel == null && catalog.hasLogo()) {
                        imageModel = catalog.logo();
                    }
                }
                clickable = true;
                hasPermissions = hasPermissions(permissions, VirtuBoxPermission.MAP);
                break;
            // The button needs both order permission and at least one package. Its first label is
            // the cart summary, read from the database because no cart list is passed in.
            case DYNAMIC_CART:
                imageModel =
                        getImageModelFromAsset(DatabaseClient.getKioskCartIcon(mContext, catalogId));
                if (imageModel == null && catalog.hasLogo()) {
                    imageModel = catalog.logo();
                }
                clickable = true;
                hasPermissions = hasPermissions(permissions, VirtuBoxPermission.KIOSK_ORDER)
                        && DatabaseClient.catalogHasPackages(mContext, catalogId);
                if (hasPermissions) {
                    text = getDynamicCartText(catalogConfig, null, null);
                }
                break;
            case CART:
            case RFID_SCANNER:
                imageModel =
                        getImageModelFromAsset(DatabaseClient.getKioskCartIcon(mContext, catalogId));
                if (imageModel == null && catalog.hasLogo()) {
                    imageModel = catalog.logo();
                }
                clickable = true;
                hasPermissions = hasPermissions(permissions, VirtuBoxPermission.KIOSK_ORDER)
                        && DatabaseClient.catalogHasPackages(mContext, catalogId);
                break;
            // Uses only the built-in printer icon. Because no image model is set, the active and
            // inactive colors tint it.
            case PRINT_STATUS:
                resId = R.drawable.printer;
                clickable = true;
                break;
            // Active when this button's language id equals the stored catalog language id, so the
            // current language is highlighted.
            case LANGUAGE:
                int kioskCatalogLanguageId = SettingHelper.getCatalogLanguageId(mContext);
                active = kioskFloatingButton.catalog_language_id == kioskCatalogLanguageId;
                clickable = true;
                break;
            case NA:
            default:
                imageModel = null;
                clickable = true;
                break;
        }

        // Without the needed permission the button gets no view and no callback, so later
        // notifications never reach it.
        if (hasPermissions) {
            final View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_kiosk_floating_button, rlContent, false);
            final FloatingWidget widget = view.findViewById(R.id.floating_widget);
            widget.setIgnoreMargin(true);
            // Only draggable buttons may be moved by the user.
            widget.setDisableFloating(!config.draggable);
            widget.postInvalidate();

            final View contentFloatingButtons = widget.findViewById(R.id.content_floating_buttons);
            // Separate mutated drawables, because setFloatingButtonBg recolors each button's
            // background on every state change.
            contentFloatingButtons.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_floating_buttons).mutate());
            final ClipViewGroup clipViewGroup = contentFloatingButtons.findViewById(R.id.clip_view);
            clipViewGroup.setClipProperties(true, ContextCompat.getDrawable(mContext, R.drawable.shape_floating_buttons).mutate(), config.radius);

            View viewImageAndGif = view.findViewById(R.id.layout_img_gif);
            final ImageView imageView = viewImageAndGif.findViewById(R.id.image_view);
            final GifView gifView = viewImageAndGif.findViewById(R.id.gif_view);

            final TextView tvText = view.findViewById(R.id.text_view);
            // A positive size turns off autosizing and fixes the size and line count. Zero or less
            // lets the text shrink uniformly to fit.
            if (config.text.size > 0) {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(tvText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
                ScaleFactorUtils.setTextSize(mContext, tvText, config.text.size);
                tvText.setMaxLines(config.text.lines);
            } else {
                TextViewCompat.setAutoSizeTextTypeWithDefaults(tvText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            }
            // The cast relies on the inflated layout giving the text view margin-capable params.
            ViewGroup.MarginLayoutParams tvText_lp = (ViewGroup.MarginLayoutParams) tvText.getLayoutParams();
            tvText_lp.leftMargin = config.text.margin.left;
            tvText_lp.topMargin = config.text.margin.top;
            tvText_lp.rightMargin = config.text.margin.right;
            tvText_lp.bottomMargin = config.text.margin.bottom;
            // The background is only set for a valid color, otherwise the layout's own background
            // stays.
            if (ColorUtils.isValidColor(config.text.bg)) {
                tvText.setBackgroundColor(ColorUtils.getContentBgColor(mContext, config.text.bg, 100));
            }
            tvText.setTextColor(ColorUtils.getContentColor(mContext, config.text.color));
            int gravity;
            // LEFT and RIGHT map to their gravity; any other alignment centers the text.
            switch (config.text.halign) {
                case LEFT:
                    gravity = Gravity.LEFT;
                    break;
                case RIGHT:
                    gravity = Gravity.RIGHT;
                    break;
                default:
                    gravity = Gravity.CENTER_HORIZONTAL;
                    break;
            }
            // default comes first but still only catches styles other than BOLD, ITALIC and
            // BOLD_ITALIC, which all use the regular font.
            switch (config.text.style) {
                default:
                    tvText.setTypeface(
                            FontCache.getTypeface(mContext, FontCache.FontType.ROBOTO_REGULAR.name), Typeface.NORMAL);
                    break;
                case BOLD:
                    tvText.setTypeface(
                            FontCache.getTypeface(mContext, FontCache.FontType.ROBOTO_BOLD.name), Typeface.BOLD);
                    break;
                case ITALIC:
                    tvText.setTypeface(
                            FontCache.getTypeface(mContext, FontCache.FontType.ROBOTO_ITALIC.name), Typeface.ITALIC);
                    break;
                case BOLD_ITALIC:
                    tvText.setTypeface(
                            FontCache.getTypeface(mContext, FontCache.FontType.ROBOTO_BOLDITALIC.name), Typeface.BOLD_ITALIC);
                    break;
            }
            // Keeps the current extra spacing and sets the multiplier from the config, so a
            // line_space of 1.5 gives one and a half line heights.
            tvText.setLineSpacing(tvText.getLineSpacingExtra(), config.text.line_space);
            // Centered text is centered on both axes; left or right text is centered vertically
            // only.
            if (gravity == Gravity.CENTER_HORIZONTAL) {
                tvText.setGravity(Gravity.CENTER);
            } else {
                tvText.setGravity(Gravity.CENTER_VERTICAL | gravity);
            }

            // Without any image, the built-in icon or the default drawable is shown. Any tint is
            // cleared here and reapplied by onActive or onInactive when addColorFilter is true.
            if (imageModel == null && imageModelClearLogo == null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.clearColorFilter();
                if (resId == -1) {
                    imageView.setImageResource(R.drawable.vp_default);
                } else {
                    imageView.setImageResource(resId);
                }
            } else {
                // ImageUtils decides between the image and the GIF view through the callback. The
                // clear logo gets a null size and other images get the resolved size.
                ImageUtils.setGifAndImage(mContext,
                        isClearLogo ? imageModelClearLogo : imageModel,
                        isClearLogo ? null : size, new ImageUtils.SimpleGifViewCallback() {
                            @Override
                            public ImageView getImageView() {
                                return imageView;
                            }

                            @Override
                            public GifView getGifView() {
                                return gifView;
                            }
                        });
            }

            int screenWidth = DeviceUtils.getWidth(mContext);
            int screenHeight = DeviceUtils.getHeight(mContext);
            // Config width and height are in dp, converted to pixels and scaled by the per-axis
            // factors. The half-sizes then place the button around its configured center.
            final int width = Math.round(ViewUtils.getDpToPx(mContext, config.width) * ScaleFactorUtils.getScaleFactorX(mContext));
            final int height = Math.round(ViewUtils.getDpToPx(mContext, config.height) * ScaleFactorUtils.getScaleFactorY(mContext));
            int halfWidth = Math.round(width / 2f);
            int halfHeight = Math.round(height / 2f);
            int centerX = DBKioskFloatingButton.convertXInScreenPoint(mContext, config.cx);
            int centerY = DBKioskFloatingButton.convertYInScreenPoint(mContext, config.cy);
            Rect rect = new Rect();
            // The rectangle is moved, not shrunk, to stay on screen. Example: width 200 with a
            // center at 50 gives left -50, which becomes 0..200. On a 1920-wide screen a center at
            // 1900 gives right 2000, which becomes 1720..1920.
            rect.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
            if (rect.left < 0) {
                rect.left = 0;
                rect.right = width;
            } else if (rect.right > screenWidth) {
                rect.right = screenWidth;
                rect.left = screenWidth - width;
            }
            if (rect.top < 0) {
                rect.top = 0;
                rect.bottom = height;
            } else if (rect.bottom > screenHeight) {
                rect.bottom = screenHeight;
                rect.top = screenHeight - height;
            }

            // Only the left and top margins carry the position, measured from the layer's top-left
            // corner.
            Margin margin = new Margin();
            margin.leftMargin = rect.left;
            margin.topMargin = rect.top;
            margin.rightMargin = 0;
            margin.bottomMargin = 0;
            addView(rlContent, view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, margin);
            // The params are edited in place after addView so the view gets the exact pixel size
            // instead of wrap_content.
            final ViewGroup.LayoutParams lp2 = view.getLayoutParams();
            if (lp2 != null) {
                lp2.width = width;
                lp2.height = height;
            }

            // Only built-in icons are tinted, and only when no image or clear logo replaces them.
            // The default drawable path has resId -1 and is not tinted.
            final boolean addColorFilter = !isClearLogo && imageModel == null && resId > 0;
            // One callback per button view. It captures the view, its background, its text view
            // and its config, and it is the only handle later code has on this button.
            final FloatingButtonCallback floatingButtonCallback = new SimpleFloatingButtonCallback(kioskFloatingButton) {
                @Override
                public void onActive() {
                    super.onActive();
                    // Applies the active background, border and padding, and for built-in icons
                    // the active tint, with white as the fallback color.
                    setFloatingButtonBg(config.active, contentFloatingButtons, clipViewGroup, config);
                    if (addColorFilter) {
                        imageView.setColorFilter(ColorUtils.getColor(mContext, config.active.color, android.R.color.white));
                    }
                }

                @Override
                public void onInactive() {
                    super.onInactive();
                    // The same as onActive, using the inactive style.
                    setFloatingButtonBg(config.inactive, contentFloatingButtons, clipViewGroup, config);
                    if (addColorFilter) {
                        imageView.setColorFilter(ColorUtils.getColor(mContext, config.inactive.color, android.R.color.white));
                    }
                }

                // A PRINT_STATUS button becomes visible only while a print job name is stored.
                // Otherwise show leaves the view as it is.
                @Override
                public void show() {
                    super.show();
                    boolean isVisible = true;
                    switch (config.type) {
                        case PRINT_STATUS:
                            isVisible = !TextUtils.isEmpty(SettingClient.getPrintJobName(mContext));
                            break;
                        default:
                            break;
                    }
                    if (isVisible) {
                        view.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void hide() {
                    super.hide();
                    view.setVisibility(View.GONE);
                }

                // When visibility rules are enabled, the button is shown if the conditions for
                // this page type or the GLOBAL conditions match, and hidden otherwise. With rules
                // disabled, visibility is not touched here.
                @Override
                public void onPage(FloatingButtonPageType pageType, boolean isHomeScreen) {
                    super.onPage(pageType, isHomeScreen);
                    DBKioskFloatingButton.FloatingButtonVisibility buttonVisibility = floatingButton.getConfigModel().visibility;
                    if (buttonVisibility != null && buttonVisibility.enable) {
                        List<FloatingButtonCondition> conditions = buttonVisibility.mapPageCondition.get(pageType);
                        List<FloatingButtonCondition> globalconditions = buttonVisibility.mapPageCondition.get(FloatingButtonPageType.GLOBAL);
                        if (!checkFloatingButtonVisibility(isHomeScreen, conditions)
                                && !checkFloatingButtonVisibility(isHomeScreen, globalconditions)) {
                            hide();
                        } else {
                            show();
                        }
                    }
                }

                @Override
                public void setText(String text) {
                    ViewUtils.setText(tvText, text);
                }
            };

            // The initial state is applied before registration, so the background and tint are
            // already set when the button first appears.
            if (active) {
                floatingButtonCallback.onActive();
            } else {
                floatingButtonCallback.onInactive();
            }
            floatingButtonCallback.setText(text);
            // Filed by type, so notifications and removeFloatingButton can reach every button of
            // that type.
            registerFloatingButtonCallback(config.type, floatingButtonCallback);

            if (clickable) {
                widget.setCallback(new FloatingWidget.Callback() {
                    @Override
                    public void onSingleTap() {
                        // The action is handed to AnimUtils as the listener. An empty animation
                        // name is used when the catalog config is null.
                        AnimUtils.applyAnimation(contentFloatingButtons, catalogConfig == null ? "" : catalogConfig.floating_button_click_animation, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The tapped button becomes active and the others in its group
                                // inactive. Any open box is then closed with its animation before
                                // the navigation starts.
                                notifyFloatingButtonCallbacks(floatingButtonCallback);
                                removeAllFloatingButtonBox();
                                switch (config.type) {
                                    case HOME:
                                        openHome();
                                        break;
                                    case SCREENSAVER:
                                        openScreensaver();
                                        break;
                                    case CATEGORY:
                                        openCategory(kioskFloatingButton.category_id);
                                        break;
                                    case SEARCH:
                                        openSearch();
                                        break;
                                    case PRODUCT:
                                        int productId = kioskFloatingButton.getProductId(mContext);
                                        openProduct(productId);
                                        break;
                                    case MAP:
                                        int mapId = kioskFloatingButton.map_id;
                                        openMap(mapId);
                                        break;
                                    case CART:
                                    case DYNAMIC_CART:
                                        openCart();
                                        break;
                                    case MAP_FACILITY:
                                        mapId = kioskFloatingButton.map_id;
                                        int facilityId = kioskFloatingButton.map_facility_id;
                                        openMapFacility(mapId, facilityId);
                                        break;
                                    // The scanner opens the cart with a flag in the bundle, keyed
                                    // by the integration name.
                                    case RFID_SCANNER:
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean(KioskConfig.IntegrationType.RFID_SCANNER.name, true);
                                        openCart(bundle);
                                        break;
                                    case PRODUCT_MAP_MINI_INFO:
                                        productId = kioskFloatingButton.getProductId(mContext);
                                        openProductMiniInfo(productId);
                                        break;
                                    case CATEGORY_IN_BOX:
                                        openCategoryInBox(kioskFloatingButton);
                                        break;
                                    case PRODUCT_IN_BOX:
                                        openProductInBox(kioskFloatingButton);
                                        break;
                                    case PRODUCT_TAKE_ME_THERE:
                                        productId = kioskFloatingButton.getProductId(mContext);
                                        openProductTakeMeThere(productId);
                                        break;
                                    case PRINT_STATUS:
                                        openPrintingStatusInBox(kioskFloatingButton);
                                        break;
                                    case LANGUAGE:
                                        onClickKioskLanguage(kioskFloatingButton);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                    }
                });
            }
            // Initial visibility: a print button shows only with a job pending; other buttons show
            // unless visibility rules are enabled, in which case they wait for onPage.
            view.setVisibility(isVisibleFloatingButton(kioskFloatingButton) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Styles the outer view with the state's fill, border color and stroke. The clip group is made
     * transparent with the same radius and stroke so that children are cut to the same outline.
     * Uniform padding is applied last.
     */
    private void setFloatingButtonBg(DBKioskFloatingButton.FloatingButtonBg floatingButtonBg, View view, ClipViewGroup clip, DBKioskFloatingButton.Config config) {
        ViewUtils.setThemeColor(view,
                ColorUtils.getColor(mContext, floatingButtonBg.bg, android.R.color.transparent),
                ColorUtils.getColor(mContext, floatingButtonBg.color, android.R.color.transparent),
                config.radius, true, floatingButtonBg.stroke);
        ViewUtils.setThemeColor(clip,
                ContextCompat.getColor(mContext, android.R.color.transparent),
                ContextCompat.getColor(mContext, android.R.color.transparent),
                config.radius, true, floatingButtonBg.stroke);
        view.setPadding(floatingButtonBg.padding, floatingButtonBg.padding, floatingButtonBg.padding, floatingButtonBg.padding);
        view.postInvalidate();
    }

    /**
     * Null counts as visible. Buttons with enabled visibility rules start hidden until a page
     * notification decides.
     */
    protected boolean isVisibleFloatingButton(DBKioskFloatingButton kioskFloatingButton) {
        if (kioskFloatingButton == null) return true;
        switch (kioskFloatingButton.getConfigModel().type) {
            case PRINT_STATUS:
                final String printJobName = SettingClient.getPrintJobName(mContext);
                return !TextUtils.isEmpty(printJobName);
            default:
                DBKioskFloatingButton.FloatingButtonVisibility floatingButtonvisibility = kioskFloatingButton.getConfigModel().visibility;
                return floatingButtonvisibility == null || !floatingButtonvisibility.enable;
        }
    }

    /**
     * Closes the open box without animation when its tag matches the type name, ignoring case. It
     * then hides every registered button of that type.
     */
    public void removeFloatingButton(DBKioskFloatingButton.Type type) {
        if (rlBox != null && rlBox.getChildCount() > 0) {
            View boxView = rlBox.getChildAt(0);
            if (boxView != null) {
                Object tag = boxView.getTag();
                if (tag instanceof String) {
                    String tagType = (String) tag;
                    if (tagType.equalsIgnoreCase(type.name)) {
                        removeAllFloatingButtonBox(false);
                    }
                }
            }
        }

        ArrayList<FloatingButtonCallback> mFloatingButtonCallbacks = getFloatingButtonCallbacks(type);
        if (mFloatingButtonCallbacks != null && !mFloatingButtonCallbacks.isEmpty()) {
            for (FloatingButtonCallback callback : mFloatingButtonCallbacks) {
                if (callback instanceof SimpleFloatingButtonCallback) {
                    ((SimpleFloatingButtonCallback) callback).hide();
                }
            }
        }
    }

    /**
     * Closes the box and plays its close animation if the box has one.
     */
    public void removeAllFloatingButtonBox() {
        removeAllFloatingButtonBox(true);
    }

    /**
     * Finds the box view by id inside the box layer; with no layer or no box, nothing happens.
     * With an animation, cleanup waits for the animation to end; otherwise it runs at once.
     */
    public void removeAllFloatingButtonBox(boolean checkBoxAnim) {
        if (rlBox != null) {
            final View view = rlBox.findViewById(R.id.tag_floating_button_box);
            if (view != null) {
                if (checkBoxAnim && box != null && box.animation_close != DBKioskFloatingButton.BoxAnim.NONE) {
                    Animation animation = AnimationUtils.loadAnimation(mContext, box.animation_close.animCloseResId);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            onCloseFloatingButtonBox();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    view.startAnimation(animation);
                } else {
                    onCloseFloatingButtonBox();
                }
            }
        }
    }

    /**
     * Removes the box fragment, then reads the box type from the first child's tag before the
     * views are cleared. It hides the layer, drops the outside-touch handler and resets box.
     * Listeners get onClose with the type, or NA when no string tag was found.
     */
    private synchronized void onCloseFloatingButtonBox() {
        DBKioskFloatingButton.Type type = DBKioskFloatingButton.Type.NA;
        String webViewFragTag = getString(R.string.tag_frag_floating_button_box);
        removeFragment(webViewFragTag);
        if (rlBox != null) {
            if (rlBox.getChildCount() > 0) {
                View boxView = rlBox.getChildAt(0);
                if (boxView != null) {
                    Object tag = boxView.getTag();
                    if (tag instanceof String) {
                        type = DBKioskFloatingButton.Type.getByName((String) tag);
                    }
                }
            }
            rlBox.removeAllViews();
            rlBox.setOnTouchListener(null);
            rlBox.setVisibility(View.GONE);
        }
        box = null;

        final DBKioskFloatingButton.Type finalType = type;
        if (registerFloatingButtonBox != null) {
            registerFloatingButtonBox.notifyCallback(new SimpleRegisterHelper.NotifyCallback() {
                @Override
                public void notifyCallback(Object o) {
                    if (o instanceof FloatingButtonBoxCallback) {
                        ((FloatingButtonBoxCallback) o).onClose(finalType);
                    }
                }
            });
        }
    }

    /**
     * Box coordinates are clamped to 0..1000 before convertXInScreenPoint and
     * convertYInScreenPoint map them to screen pixels.
     */
    public static int getValueInRange(int currentValue) {
        return getValueInRange(currentValue, 0, 1000);
    }

    /**
     * Inclusive clamp: with 0..1000, -5 becomes 0, 1200 becomes 1000 and 500 stays 500.
     */
    public static int getValueInRange(int currentValue, int minValue, int maxValue) {
        if (currentValue < minValue) {
            return minValue;
        } else if (currentValue > maxValue) {
            return maxValue;
        }
        return currentValue;
    }

    /**
     * Lets callers react when a popup box opens or closes. Both methods receive the box type
     * parsed from its tag text.
     */
    public interface FloatingButtonBoxCallback {
        void onClose(DBKioskFloatingButton.Type type);
        void onShow(DBKioskFloatingButton.Type type);
    }

    /**
     * Opens a box without adding a new listener.
     */
    protected void addFloatingButtonBox(DBKioskFloatingButton.Box box, String type) {
        addFloatingButtonBox(box, type, null);
    }

    /**
     * Shows one popup box in the box layer. Coordinates are clamped to 0..1000, and each side must
     * span at least 10 units. The box can be draggable, closeable and cancelable by an outside
     * tap, and it can animate on open. The box object is modified in place by the clamping.
     */
    protected void addFloatingButtonBox(DBKioskFloatingButton.Box box, String type, FloatingButtonBoxCallback floatingButtonBoxCallback) {
        if (rlBox == null) return;
        // Comparison by reference: passing the same box object again keeps the open box, while an
        // equal but different object replaces it.
        if (this.box != null && this.box == box) return;
        // The old box is removed before validation, so a box that is too small still closes the
        // one that was open.
        removeAllFloatingButtonBox(false);
        box.x1 = getValueInRange(box.x1);
        box.y1 = getValueInRange(box.y1);
        box.x2 = getValueInRange(box.x2);
        box.y2 = getValueInRange(box.y2);
        // Example: x1 100 and x2 105 give a width of 5 units, so the box is rejected with a toast.
        if (box.x2 - box.x1 < 10 || box.y2 - box.y1 < 10) {
            toast(R.string.err_box_size_small);
            return;
        }

        this.box = box;

        registerFloatingButtonBoxCallback(floatingButtonBoxCallback);

        // Opposite corners are converted separately; their differences give the box size in
        // pixels.
        int cx1 = DBKioskFloatingButton.convertXInScreenPoint(mContext, box.x1);
        int cy1 = DBKioskFloatingButton.convertYInScreenPoint(mContext, box.y1);
        int cx2 = DBKioskFloatingButton.convertXInScreenPoint(mContext, box.x2);
        int cy2 = DBKioskFloatingButton.convertYInScreenPoint(mContext, box.y2);
        int box_width = cx2 - cx1;
        int box_height = cy2 - cy1;

        // Inflated without a parent, so the root's layout params are ignored. The params are given
        // when the view is added.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_floating_button_box, null, false);
        final View boxView = view.findViewById(R.id.tag_floating_button_box);
        final View mainLayout = findViewById(R.id.main_layout);
        // The box layer covers the screen, so touches outside the box land here. Each one is
        // forwarded to the banner root, or else to main_layout, so the screen beneath still
        // reacts, and the box closes on UP.
        if (box.cancelable) {
            rlBox.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View listenerView, MotionEvent motionEvent) {
                    if (rlFlashBanner != null) {
                        rlFlashBanner.dispatchTouchEvent(motionEvent);
                    } else if (mainLayout != null) {
                        mainLayout.dispatchTouchEvent(motionEvent);
                    }
                    // DOWN is consumed so the UP arrives. Other actions return false after being
                    // forwarded.
                    switch (motionEvent.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_UP:
                            removeAllFloatingButtonBox();
                            break;
                        default:
                            return false;
                    }
                    return true;
                }
            });
        }
        // Corner buttons are centered on the box edges, so the box is inset by half a button. The
        // origin is moved up-left by that much when there is room. Example: a radius of 24 with
        // cx1 10 leaves cx1 at 10.
        int floatingButtonSize = Math.round(ViewUtils.getDpToPx(mContext, box.button_size));
        int floatingButtonRadius = floatingButtonSize / 2;
        boolean addPadding = box.draggable || box.closeable;
        if (addPadding && cx1 >= floatingButtonRadius) {
            cx1 = cx1 - floatingButtonRadius;
        }
        if (addPadding && cy1 >= floatingButtonRadius) {
            cy1 = cy1 - floatingButtonRadius;
        }
        final ViewGroup boxLayout;
        // Draggable boxes live inside a FloatingWidget. The box view sits inset by the button
        // radius on all sides, with a move handle at the configured corner.
        if (box.draggable) {
            final FloatingWidget floatingWidget =  new FloatingWidget(mContext);
            boxLayout = floatingWidget;
            floatingWidget.setIgnoreMargin(true);
            floatingWidget.setDisableFloating(false);
            floatingWidget.postInvalidate();

            ViewGroup.MarginLayoutParams flp = new ViewGroup.MarginLayoutParams(box_width, box_height);
            flp.leftMargin = floatingButtonRadius;
            flp.topMargin = floatingButtonRadius;
            flp.rightMargin = floatingButtonRadius;
            flp.bottomMargin = floatingButtonRadius;
            floatingWidget.addView(view, flp);

            ImageView iconMove = addBoxCornerIcon(boxLayout, box_width, box_height,
                    R.drawable.round_rect, R.drawable.icon_move,
                    floatingButtonSize, floatingButtonSize,
                    4, box.drag, null);
            // Touches on the move handle are passed to the widget, so dragging the handle moves
            // the whole box.
            iconMove.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return floatingWidget.onTouchEvent(motionEvent);
                }
            });
            ViewGroup.MarginLayoutParams flp2 = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            flp2.leftMargin = cx1;
            flp2.topMargin = cy1;
            // The type text stored here is what removeFloatingButton and onCloseFloatingButtonBox
            // read back.
            floatingWidget.setTag(type);
            rlBox.addView(floatingWidget, flp2);
            floatingWidget.setCallback(new FloatingWidget.Callback() {
                @Override
                public void onSingleTap() {}
            });
        } else {
            // Fixed boxes use a plain frame, inset by the radius only when corner buttons need
            // room.
            boxLayout = new FrameLayout(mContext);
            ViewGroup.MarginLayoutParams flp = new ViewGroup.MarginLayoutParams(box_width, box_height);
            if (addPadding) {
                flp.leftMargin = floatingButtonRadius;
                flp.topMargin = floatingButtonRadius;
                flp.rightMargin = floatingButtonRadius;
                flp.bottomMargin = floatingButtonRadius;
            }
            boxLayout.addView(view, flp);

            ViewGroup.MarginLayoutParams flp2 = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            flp2.leftMargin = cx1;
            flp2.topMargin = cy1;
            boxLayout.setTag(type);
            rlBox.addView(boxLayout, flp2);
            // An empty click listener makes the frame clickable, so taps on the box are used up by
            // it and do not reach the box layer's close-on-outside handler.
            boxLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }
        // The close icon uses 0 padding and closes the box with its close animation.
        if (box.closeable) {
            addBoxCornerIcon(boxLayout, box_width, box_height,
                    R.drawable.round_rect, androidx.appcompat.R.drawable.abc_ic_clear_material,
                    floatingButtonSize, floatingButtonSize, 0, box.close, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removeAllFloatingButtonBox();
                }
            });
        }
        rlBox.setVisibility(View.VISIBLE);

        // The registry is non-null here because registerFloatingButtonBoxCallback created it
        // earlier in this method.
        final DBKioskFloatingButton.Type finalType = DBKioskFloatingButton.Type.getByName(type);
        registerFloatingButtonBox.notifyCallback(new SimpleRegisterHelper.NotifyCallback() {
            @Override
            public void notifyCallback(Object o) {
                if (o instanceof FloatingButtonBoxCallback) {
                    ((FloatingButtonBoxCallback) o).onShow(finalType);
                }
            }
        });

        // The open animation runs on the inner box view, the same view that the close animation
        // targets.
        if (box.animation_open != DBKioskFloatingButton.BoxAnim.NONE) {
            Animation animation = AnimationUtils.loadAnimation(mContext, box.animation_open.animOpenResId);
            boxView.startAnimation(animation);
        }
    }

    /**
     * Adds a tinted icon on a tinted rounded background and places its top-left at a point on the
     * box. Because the box is inset by half the icon size, the icon ends up centered on that
     * point. Example: box width 400 with a 48-px icon and RIGHT_TOP gives leftMargin 400, so the
     * icon spans 400..448, centered on the box's right edge at 424. The gravity parameter is used
     * as padding.
     */
    private ImageView addBoxCornerIcon(ViewGroup boxLayout, int boxWidth, int boxHeight,
                                       int backgroundResId, int iconResId, int iconWidth, int iconHeight,
                                       int gravity, DBKioskFloatingButton.BoxButton boxButton,
                                       @Nullable View.OnClickListener onClickListener) {
        int bgColor = ColorUtils.getContentBgColor(mContext, boxButton.bg, boxButton.bg_alpha);
        int color = ColorUtils.getContentColor(mContext, boxButton.color);
        ImageView imageView = new ImageView(mContext);
        // -1 means no background drawable; only the tinted icon is shown.
        if (backgroundResId != -1) {
            Drawable drawable = ContextCompat.getDrawable(mContext, backgroundResId).mutate();
            if (drawable instanceof GradientDrawable) {
                GradientDrawable shape = (GradientDrawable) drawable;
                shape.setCornerRadius(boxButton.radius);
            }
            ViewUtils.setColorFilterOnDrawable(drawable, bgColor);
            drawable.mutate();
            imageView.setPadding(gravity, gravity, gravity, gravity);
            imageView.setBackground(drawable);
        }
        imageView.setImageResource(iconResId);
        imageView.setColorFilter(color);
        ViewGroup.MarginLayoutParams flp = new ViewGroup.MarginLayoutParams(iconWidth, iconHeight);
        switch (boxButton.align) {
            case LEFT_TOP:
                flp.leftMargin = 0;
                flp.topMargin = 0;
                break;
            case CENTER_TOP:
                flp.leftMargin = boxWidth / 2;
                flp.topMargin = 0;
                break;
            case RIGHT_TOP:
                flp.leftMargin = boxWidth;
                flp.topMargin = 0;
                break;
            case LEFT_CENTER:
                flp.leftMargin = 0;
                flp.topMargin = boxHeight / 2;
                break;
            case CENTER_CENTER:
                flp.leftMargin = boxWidth / 2;
                flp.topMargin = boxHeight / 2;
                break;
            case RIGHT_CENTER:
                flp.leftMargin = boxWidth;
                flp.topMargin = boxHeight / 2;
                break;
            case LEFT_BOTTOM:
                flp.leftMargin = 0;
                flp.topMargin = boxHeight;
                break;
            case CENTER_BOTTOM:
                flp.leftMargin = boxWidth / 2;
                flp.topMargin = boxHeight;
                break;
            case RIGHT_BOTTOM:
                flp.leftMargin = boxWidth;
                flp.topMargin = boxHeight;
                break;
        }
        boxLayout.addView(imageView, flp);
        if (onClickListener != null) {
            imageView.setOnClickListener(onClickListener);
        }
        return imageView;
    }

    /**
     * Ignores null callbacks and callbacks that are already registered under this type.
     */
    private void registerFloatingButtonCallback(DBKioskFloatingButton.Type type, FloatingButtonCallback callback) {
        if (callback != null && !containsFloatingButton(type, callback))
            addFloatingButtonCallback(type, callback);
    }

    /**
     * The lookup creates an empty list for a new type, so the contains check never sees null.
     */
    private boolean containsFloatingButton(DBKioskFloatingButton.Type type, FloatingButtonCallback mFloatingButtonCallback) {
        ArrayList<FloatingButtonCallback> mFloatingButtonCallbacks = getFloatingButtonCallbacks(type);
        return mFloatingButtonCallbacks.contains(mFloatingButtonCallback);
    }

    private boolean addFloatingButtonCallback(DBKioskFloatingButton.Type type, FloatingButtonCallback mFloatingButtonCallback) {
        ArrayList<FloatingButtonCallback> mFloatingButtonCallbacks = getFloatingButtonCallbacks(type);
        return mFloatingButtonCallbacks.add(mFloatingButtonCallback);
    }

    /**
     * Callbacks per button type. It is cleared and refilled by addKioskFloatingButtons, and every
     * notify method walks it.
     */
    private HashMap<DBKioskFloatingButton.Type, ArrayList<FloatingButtonCallback>> mapFloatingButtonCallbacks = new HashMap<>();

    /**
     * Creates and stores an empty list for an unknown type, so callers can always add to or
     * iterate the result.
     */
    protected ArrayList<FloatingButtonCallback> getFloatingButtonCallbacks(DBKioskFloatingButton.Type type) {
        ArrayList<FloatingButtonCallback> floatingButtonCallbacks = mapFloatingButtonCallbacks.get(type);
        if (floatingButtonCallbacks == null) {
            floatingButtonCallbacks = new ArrayList<>();
            mapFloatingButtonCallbacks.put(type, floatingButtonCallbacks);
        }
        return floatingButtonCallbacks;
    }

    /**
     * Makes the given callback active and every other callback with the same group id inactive;
     * callbacks in other groups are left alone.
     */
    protected void notifyFloatingButtonCallbacks(final FloatingButtonCallback floatingButtonCallback) {
        notifyFloatingButtonCallbacks(new NotifyCallback() {
            @Override
            public void notifyCallback(FloatingButtonCallback callback) {
                if (callback == floatingButtonCallback) {
                    callback.onActive();
                    return;
                }
                if (callback.getGroupId() == floatingButtonCallback.getGroupId()) {
                    callback.onInactive();
                }
            }
        });
    }

    /**
     * Single-type form of the array version below.
     */
    protected void notifyFloatingButtonCallbacks(final DBKioskFloatingButton.Type type, final int id) {
        notifyFloatingButtonCallbacks(new DBKioskFloatingButton.Type[] {type}, id);
    }

    /**
     * Activates the buttons that match a requested type and id. Callbacks without a button become
     * inactive. A same-group button with a different type or id hits continue, so it only avoids
     * inactivation if another array entry clears isInactive. Example: [CATEGORY] with id 7
     * activates the CATEGORY button for category 7, deactivates the one for category 3, and leaves
     * buttons in other groups unchanged.
     */
    protected void notifyFloatingButtonCallbacks(final DBKioskFloatingButton.Type[] arrCallFromType, final int id) {
        notifyFloatingButtonCallbacks(new NotifyCallback() {
            @Override
            public void notifyCallback(FloatingButtonCallback callback) {
                if (!(callback instanceof SimpleFloatingButtonCallback)
                        || ((SimpleFloatingButtonCallback) callback).floatingButton == null) {
                    callback.onInactive();
                    return;
                }

                SimpleFloatingButtonCallback simpleFloatingButtonCallback = (SimpleFloatingButtonCallback) callback;
                DBKioskFloatingButton floatingButton = simpleFloatingButtonCallback.floatingButton;
                boolean isInactive = true;
                if (arrCallFromType != null && arrCallFromType.length > 0) {
                    for (DBKioskFloatingButton.Type type : arrCallFromType) {
                        if (type.groupId == simpleFloatingButtonCallback.floatingButton.getConfigModel().type.groupId) {
                            if (type != floatingButton.getConfigModel().type) continue;
                            if (type == floatingButton.getConfigModel().type &&
                                    (type == DBKioskFloatingButton.Type.PRODUCT || type == DBKioskFloatingButton.Type.PRODUCT_IN_BOX) &&
                                    id != floatingButton.getProductId(mContext)) continue;
                            if (type == floatingButton.getConfigModel().type &&
                                    type == DBKioskFloatingButton.Type.PRODUCT_MAP_MINI_INFO &&
                                    id != floatingButton.getProductId(mContext)) continue;
                            if (type == floatingButton.getConfigModel().type &&
                                    type == DBKioskFloatingButton.Type.PRODUCT_TAKE_ME_THERE &&
                                    id != floatingButton.getProductId(mContext)) continue;
                            if (type == floatingButton.getConfigModel().type &&
                                    (type == DBKioskFloatingButton.Type.CATEGORY || type == DBKioskFloatingButton.Type.CATEGORY_IN_BOX) &&
                                    id != floatingButton.category_id) continue;
                            // For MAP the id check applies only when either id is above 0, so an
                            // unnumbered map button matches a request with id 0.
                            if (type == floatingButton.getConfigModel().type &&
                                    type == DBKioskFloatingButton.Type.MAP &&
                                    (id > 0 || floatingButton.map_id > 0) && id != floatingButton.map_id) continue;
                            if (type == floatingButton.getConfigModel().type &&
                                    type == DBKioskFloatingButton.Type.MAP_FACILITY &&
                                    (id > 0 || floatingButton.map_facility_id > 0) && id != floatingButton.map_facility_id) continue;
                            // Already-active buttons are not re-notified.
                            if (!simpleFloatingButtonCallback.isActive()) {
                                simpleFloatingButtonCallback.onActive();
                            }
                        }
                        // Buttons of another group are left unchanged.
                        isInactive = false;
                    }
                }

                if (isInactive) {
                    callback.onInactive();
                }
            }
        });
    }

    /**
     * Passes the page type and home flag to every callback. Each one applies its own visibility
     * rules in onPage.
     */
    protected void notifyFloatingButtonOnPage(final FloatingButtonPageType page, final boolean isHomeScreen) {
        notifyFloatingButtonCallbacks(new NotifyCallback() {
            @Override
            public void notifyCallback(FloatingButtonCallback callback) {
                callback.onPage(page, isHomeScreen);
            }
        });
    }

    /**
     * Visits every registered callback once per type list. An empty map, null callbacks or a null
     * visitor are skipped.
     */
    protected void notifyFloatingButtonCallbacks(NotifyCallback notifyCallback) {
        if (mapFloatingButtonCallbacks == null || mapFloatingButtonCallbacks.isEmpty())
           return;
        for (DBKioskFloatingButton.Type type : mapFloatingButtonCallbacks.keySet()) {
            ArrayList<FloatingButtonCallback> callbacks = getFloatingButtonCallbacks(type);
            if (callbacks == null || callbacks.isEmpty()) continue;
            for (FloatingButtonCallback callback : callbacks) {
                if (callback == null || notifyCallback == null) continue;
                notifyCallback.notifyCallback(callback);
            }
        }
    }

    /**
     * Reads the carts once and sets the cart summary on every DYNAMIC_CART callback, using the
     * activity's catalog config and currency.
     */
    private void updateDynamicCartFloatingButtonVisibility() {
        ArrayList<FloatingButtonCallback> callbacks =
                getFloatingButtonCallbacks(DBKioskFloatingButton.Type.DYNAMIC_CART);
        ArrayList<DBCartModel> carts = DatabaseClient.getCarts(mContext, catalogId);
        for (FloatingButtonCallback callback : callbacks) {
            String text = getDynamicCartText(catalogConfig, carts, currency);
            callback.setText(text);
        }
    }

    /**
     * Re-runs onPage with the page type and home flag kept on each callback, so visibility rules
     * follow cart changes. It also refreshes the dynamic cart labels from a single cart read.
     */
    protected void updateFloatingButtonVisibility() {
        if (mapFloatingButtonCallbacks == null || mapFloatingButtonCallbacks.isEmpty())
            return;
        ArrayList<DBCartModel> carts = DatabaseClient.getCarts(mContext, catalogId);
        for (DBKioskFloatingButton.Type type : mapFloatingButtonCallbacks.keySet()) {
            ArrayList<FloatingButtonCallback> callbacks = mapFloatingButtonCallbacks.get(type);
            for (FloatingButtonCallback callback : callbacks) {
                if (callback instanceof SimpleFloatingButtonCallback) {
                    SimpleFloatingButtonCallback simpleFloatingButtonCallback = (SimpleFloatingButtonCallback) callback;
                    simpleFloatingButtonCallback.onPage(simpleFloatingButtonCallback.pageType, simpleFloatingButtonCallback.isHomeScreen);
                    if (simpleFloatingButtonCallback.floatingButton.getConfigModel().type == DBKioskFloatingButton.Type.DYNAMIC_CART) {
                        String text = getDynamicCartText(catalogConfig, carts, currency);
                        callback.setText(text);
                    }
                }
            }
        }
    }

    /**
     * Null carts or currency are loaded from the database. The total adds quantity times price and
     * the item count adds quantities. Example: 2 at 3.50 plus 1 at 5 gives "3 <items> | <amount of
     * 12.0>", followed by the open text on the next line. An empty cart gives the configured empty
     * text. catalogConfig must not be null.
     */
    protected String getDynamicCartText(CatalogConfig catalogConfig, @Nullable ArrayList<DBCartModel> carts, @Nullable DBCurrencyModel currency) {
        if (carts == null) carts = DatabaseClient.getCarts(mContext, catalogId);
        if (carts != null && !carts.isEmpty()) {
            if (currency == null) {
                currency = DatabaseClient.getCurrency(mContext, catalogId);
            }
            double totalAmount = 0;
            int totalItems = 0;
            for (DBCartModel cart : carts) {
                totalAmount += (cart.quantity * cart.price);
                totalItems += cart.quantity;
            }
            String amount = StringUtils.getAmount(currency, totalAmount);
            String text = totalItems + " " + LocalizeStringUtils.getString(mContext, R.string.txt_items) + " | " + amount;
            text += "\n" + catalogConfig.order.dynamic_cart_button.getOpenText(mContext);
            return text;
        } else {
            String emptyCartText = catalogConfig.order.dynamic_cart_button.getEmptyText(mContext);
            return emptyCartText;
        }
    }

    /**
     * Returns true on the first condition that holds. ALL_MODE decides at once, true only when its
     * value is "show" in any case, so later conditions are not read. NA entries are skipped, and a
     * null or empty list gives false.
     */
    private boolean checkFloatingButtonVisibility(boolean isHomeScreen, List<FloatingButtonCondition> conditions) {
        if (conditions == null || conditions.isEmpty()) return false;
        for (FloatingButtonCondition condition : conditions) {
            switch (condition.condition) {
                case NA:
                    break;
                case HOME_SHOW:
                    if (isHomeScreen)
                        return true;
                    break;
                case HOME_HIDE:
                    if (!isHomeScreen)
                        return true;
                    break;
                case CART_EMPTY_SHOW:
                    // The cart is queried on each check, so the result follows the current
                    // contents of the database.
                    if (DatabaseClient.isEmptyCart(mContext, catalogId, 0))
                        return true;
                    break;
                case CART_EMPTY_HIDE:
                    if (!DatabaseClient.isEmptyCart(mContext, catalogId, 0))
                        return true;
                    break;
                case ALL_MODE:
                    return "show".equalsIgnoreCase(condition.value);
            }
        }
        return false;
    }

    /**
     * Catalog logo at the default floating-button size, or null when there is no catalog or no
     * logo.
     */
    private static DBImageModel.Wrapper getFloatingButtonLogo(DBCatalogModel catalog) {
        if (catalog == null || !catalog.hasLogo()) return null;
        return new DBImageModel.Wrapper(catalog.logo(), FLOATING_BUTTON_LOGO_SIZE.size);
    }

    /**
     * Logo precedence: the page's floating-button logo at its own size, then the page logo at the
     * default size, then the catalog logo. A null page goes straight to the catalog logo.
     */
    private DBImageModel.Wrapper getFloatingButtonLogo(DBCatalogModel catalog, BasePageModel page) {
        if (page == null) {
            return getFloatingButtonLogo(catalog);
        } else if (page.hasFloatingButtonLogo()) {
            return new DBImageModel.Wrapper(page.getFloatingButtonLogo(), null);
        } else if (page.hasLogo()) {
            return new DBImageModel.Wrapper(page.logo(), FLOATING_BUTTON_LOGO_SIZE.size);
        } else {
            return getFloatingButtonLogo(catalog);
        }
    }

    /**
     * Null when the asset is missing or carries no image.
     */
    private DBImageModel getImageModelFromAsset(DBAssetImage kioskHomeIcon) {
        if (kioskHomeIcon == null || !kioskHomeIcon.hasImage()) return null;
        return kioskHomeIcon.getImage();
    }

    /**
     * Hook for subclasses; returning false keeps setContentView from adding flash banners.
     */
    protected boolean isActivitySupportFlashBanner() {
        return true;
    }

    /**
     * Adds the hidden tap area that opens the PIN screen after SETTINGS_TAP_COUNT taps. It sits
     * top-left on signage themes with the DOT_LED integration enabled and bottom-right everywhere
     * else. As a side effect it reloads the inherited kioskConfig and kioskTheme fields.
     */
    private void addHiddenFiveTapButton(RelativeLayout view) {
        final View v = LayoutInflater.from(mContext).inflate(R.layout.layout_v_hidden_settings, view, false);
        int size = Math.round(ScaleFactorUtils.getSize(mContext, 1, 48f));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
        kioskConfig = KioskConfig.parse(mContext);
        kioskTheme = SettingHelper.getKioskTheme(mContext);
        if (kioskTheme != null && kioskTheme.isSignage()
                && kioskConfig != null && kioskConfig.integrations != null
                && kioskConfig.integrations.isEnable(KioskConfig.IntegrationType.DOT_LED)) {
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } else {
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        addView(view, v, lp);
        v.setOnTouchListener(new MultitapDetector(SETTINGS_TAP_COUNT, new MultitapListener() {
            @Override
            public void onMultiTap() {
                IntentUtils.launchKioskPinActivity(mContext, catalogId);
            }
        }));
    }

    /**
     * Logo taps do nothing by default.
     */
    @Override
    public void onClickLogo(FloatingButtonCallback floatingButtonCallback) {
    }

    /**
     * Defaults to the fade animation.
     */
    @Override
    public void openProduct(int productId) {
        openProduct(productId, true);
    }

    @Override
    public void openProduct(int productId, boolean fadeProductAnim) {
        toast(MSG_NOT_IMPLEMENTED);
    }

    @Override
    public void openProductInBox(DBKioskFloatingButton kioskFloatingButton) {
        toast(MSG_NOT_IMPLEMENTED);
    }

    @Override
    public void openProductMiniInfo(int productId) {
        toast(MSG_NOT_IMPLEMENTED);
    }

    @Override
    public void openProductTakeMeThere(int productId) {
        toast(MSG_NOT_IMPLEMENTED);
    }

    @Override
    public void openCategory(int categoryId) {
        openCategory(categoryId, true);
    }

    @Override
    public void openCategory(int categoryId, boolean popupToHome) {
        toast(MSG_NOT_IMPLEMENTED);
    }

    @Override
    public void openCategoryInBox(DBKioskFloatingButton kioskFloatingButton) {
        toast(MSG_NOT_IMPLEMENTED);
    }

    /**
     * An id below 1 means the default language. Tapping it relaunches the splash with 0 only when
     * another language is active. An unknown or disabled language falls back the same way.
     * Otherwise the splash is launched only on a change: with language 3 active, a button for 5
     * launches 5 and a button for 3 does nothing.
     */
    @Override
    public void onClickKioskLanguage(DBKioskFloatingButton kioskFloatingButton) {
        int catalog_language_id = kioskFloatingButton.catalog_language_id;
        int catalogLanguageId = SettingHelper.getCatalogLanguageId(mContext);
        if (catalog_language_id < 1) {
            if (catalogLanguageId != 0) {
                IntentUtils.launchSplash(mContext, 0);
            }
        } else {
            DBCatalogLanguageModel selectedLang = DatabaseClient
                    .getCatalogLanguage(mContext, catalog_language_id, catalogId);
            if (selectedLang == null || TextUtils.isEmpty(selectedLang.enabled_at)) {
                if (catalogLanguageId != 0) {
                    IntentUtils.launchSplash(mContext, 0);
                }
                return;
            }
            if (catalog_language_id != catalogLanguageId) {
                IntentUtils.launchSplash(mContext, catalog_language_id);
            }
        }
    }

    @Override
    public void openHome() {
        toast(MSG_NOT_IMPLEMENTED);
    }

    @Override
    public void onFragmentBackPressed() {
        toast(MSG_NOT_IMPLEMENTED);
    }

    /**
     * Opens search with an empty query.
     */
    @Override
    public void openSearch() {
        IntentUtils.launchSearch(this, "");
    }

    /**
     * The id is ignored and the no-argument form is called.
     */
    @Override
    public void openMap(int id) {
        openMap();
    }

    @Deprecated
    public void openMap() {
        toast(MSG_NOT_IMPLEMENTED);
    }

    @Override
    public void openMapFacility(int mapId, int facilityId) {
        toast(MSG_NOT_IMPLEMENTED);
    }

    /**
     * Ignored by default.
     */
    @Override
    public void setDescendantFocusability(int descendantFocusability) {

    }

    /**
     * Applies each package item to the cart. Unknown packages or products show an alert and are
     * skipped. A new item must fall within the package's derived minimum and maximum, or it is
     * alerted and skipped. An existing item below the minimum is removed, one above the maximum is
     * alerted and left as it is, and any other value updates its quantity and note. Example with
     * limits 1..10: a new item at 0 is rejected, an existing one at 0 is removed, and an existing
     * one at 12 is unchanged.
     */
    @Override
    public List<DBCartModel> manageCart(int catalogId, List<JSIAndroid.PackageItem> packageItems) {
        for (JSIAndroid.PackageItem packageItem : packageItems) {
            final int package_id = packageItem.package_id;
            int quantity = packageItem.quantity;
            String note = packageItem.note;

            final DBPackageModel packageModel = DatabaseClient.getPackage(mContext, package_id);
            if (null == packageModel) {
                AppAlertDialogs.showAlertMessageDialog(dialogContextWrapper, "",
                        "Invalid Package Id = " + package_id + " .",
                        LocalizeStringUtils.getString(mContext, R.string.txt_ok), "", null, null);
                continue;
            }
            DBProductModel productModel = DatabaseClient.getProduct(mContext, packageModel.product_id);
            if (null == productModel) {
                AppAlertDialogs.showAlertMessageDialog(dialogContextWrapper, "",
                        "Product not found for Package Id = " + package_id + " and Product Id = " + packageModel.product_id + " .",
                        LocalizeStringUtils.getString(mContext, R.string.txt_ok), "", null, null);
                continue;
            }

            // Carts are matched by package within this activity's catalog, not the catalogId
            // argument.
            DBCartModel cartModel = DatabaseClient.getCart(mContext, this.catalogId, package_id);
            if (cartModel == null) {    // no cartModel -> insert cartModel
                if (quantity < packageModel.derived_min_quantity) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final LocalizeStringUtils.StringParamData data =
                                    new LocalizeStringUtils.StringParamData();
                            data.add(LocalizeStringUtils.StringParam.PACKAGE_QUANTITY_MIN,
                                    String.valueOf(packageModel.derived_min_quantity));
                            String msg = LocalizeStringUtils.getString(mContext, R.string.msg_cart_quantity_min, data);
                            AppAlertDialogs.showAlertMessageDialog(dialogContextWrapper, "", msg,
                                    LocalizeStringUtils.getString(mContext, R.string.txt_ok), "", null, null);
                        }
                    });
                    continue;
                }
                if (quantity > packageModel.derived_max_quantity) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final LocalizeStringUtils.StringParamData data =
                                    new LocalizeStringUtils.StringParamData();
                            data.add(LocalizeStringUtils.StringParam.PACKAGE_QUANTITY_MAX,
                                    String.valueOf(packageModel.derived_max_quantity));
                            String msg = LocalizeStringUtils.getString(mContext, R.string.msg_cart_quantity_max, data);
                            AppAlertDialogs.showAlertMessageDialog(dialogContextWrapper, "", msg,
                                    LocalizeStringUtils.getString(mContext, R.string.txt_ok), "", null, null);
                        }
                    });
                    continue;
                }
                cartModel = new DBCartModel(mContext, productModel, packageModel, quantity, note);
                DatabaseClient.insertCart(mContext, cartModel);
            } else {    // if the cartModel exists
                if (quantity < packageModel.derived_min_quantity) {
                    // delete the item
                    DatabaseClient.removeCart(mContext, this.catalogId, package_id,
                            DatabaseClient.RemoveCartIdType.PACKAGE);
                } else {
                    if (quantity > packageModel.derived_max_quantity) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final LocalizeStringUtils.StringParamData data =
                                        new LocalizeStringUtils.StringParamData();
                                data.add(LocalizeStringUtils.StringParam.PACKAGE_QUANTITY_MAX,
                                        String.valueOf(packageModel.derived_max_quantity));
                                String msg = LocalizeStringUtils.getString(mContext, R.string.msg_cart_quantity_max, data);
                                AppAlertDialogs.showAlertMessageDialog(dialogContextWrapper, "", msg,
                                        LocalizeStringUtils.getString(mContext, R.string.txt_ok), "", null, null);
                            }
                        });
                        continue;
                    }
                    cartModel.quantity = quantity;  // update quantity and note
                    cartModel.note = note;
                    DatabaseClient.updateCart(mContext, cartModel);
                }
            }
        }
        // The catalogId argument only filters what readCart returns.
        return this.readCart(catalogId); // and return all the carts items as a list
    }

    /**
     * An id below 1 returns every cart of this activity's catalog; otherwise the carts are
     * filtered by both catalog ids.
     */
    @Override
    public List<DBCartModel> readCart(int catalogId) {
        if (catalogId < 1) {
            return DatabaseClient.getCarts(mContext, this.catalogId);
        }
        return DatabaseClient.getCarts(mContext, this.catalogId, catalogId);
    }

    @Override
    public void clearCart() {
        // Clears the cart of this activity's catalog.
        DatabaseClient.clearCart(mContext, catalogId);
    }

    /**
     * Delegates with an empty bundle and popupToHome true.
     */
    @Override
    public void openCart() {
        openCart(new Bundle());
    }

    @Override
    public void openCart(Bundle data) {
        openCart(data, true);
    }

    @Override
    public void openCart(Bundle data, boolean popupToHome) {
        toast(MSG_NOT_IMPLEMENTED);
    }

    /**
     * Shows the screensaver at once.
     */
    @Override
    public void openScreensaver() {
        showScreenSaver();
    }

    @Override
    public void openPrintingStatusInBox(DBKioskFloatingButton kioskFloatingButton) {
        toast(MSG_NOT_IMPLEMENTED);
    }

    /**
     * Ignored by default.
     */
    @Override
    public void showCart(int invoiceId) {
    }

    /**
     * Ignored by default.
     */
    @Override
    public void showCart(Bundle bundle, boolean includePath) {
    }

    public void enableCheckPrevFragment(boolean enable) {
        checkPrevFragment = enable;
    }

    /**
     * Visitor that notifyFloatingButtonCallbacks calls once for each registered callback.
     */
    public interface NotifyCallback {
        void notifyCallback(FloatingButtonCallback callback);
    }
}
