/*
 * Gives catalog screens a floating search button that opens the search screen and turns its result
 * into typed callbacks. onCreate picks a dark or light theme from an intent colour before the base
 * class builds the screen. loadFromStorage fetches an optional custom icon, findView binds the
 * widget, and configView uses both to place, size and paint it from the catalog settings;
 * setListener makes a single tap call launchSearchActivity. Launching hides the widget and the
 * subclass's content entry. For RC_SEARCH, onActivityResult loads the chosen category, product or
 * facility point by id, passes it to an onSearchResult overload, and shows the hidden parts again.
 * Subclasses override the empty hooks to react.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.SearchResultSourceType;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.listener.BaseSearchInterface;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.FloatingWidget;
import com.telmelix.android.kiosk.ui.view.GifView;
import com.telmelix.android.kiosk.ui.view.LayoutGifAndImage;

public abstract class BaseSearchActivity extends BasePrintActivity implements BaseSearchInterface {
    /**
     * Intent extra holding the colour that decides between the dark and light theme.
     */
    public static final String EXTRA_THEME_SEARCH_BASE_COLOR = "theme_search_color";
    private FloatingWidget floatingWidgetSearch;
    private LayoutGifAndImage layoutSearch;
    private DBAssetImage kioskSearchIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Falls back to -1 when there is no intent or no extra, and ViewUtils.isDarkTheme decides
        // which style that value maps to.
        int bgColor = intent != null ? intent.getIntExtra(EXTRA_THEME_SEARCH_BASE_COLOR, -1) : -1;

        // setTheme has to run before super.onCreate so that the views inflated afterwards pick up
        // the chosen style.
        setTheme(ViewUtils.isDarkTheme(bgColor) ? getDarkTheme() : getLightTheme());

        super.onCreate(savedInstanceState);
    }

    /**
     * Subclasses can override this and getLightTheme to supply their own styles for the two cases.
     */
    public int getDarkTheme() {
        return R.style.CustomAppTheme_NoActionBar;
    }

    public int getLightTheme() {
        return R.style.CustomAppThemeLight_NoActionBar;
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        // May be null when the catalog has no custom search icon, and configView then draws the
        // default icon tinted with the theme colours.
        kioskSearchIcon = DatabaseClient.getKioskSearchIcon(mContext, catalogId);
    }

    @Override
    public void findView() {
        floatingWidgetSearch = findViewById(R.id.floating_widget_search);
        // Wraps the layout_search container and binds its gif view and image view by the given
        // ids, so either kind of icon can be shown.
        layoutSearch = new LayoutGifAndImage(floatingWidgetSearch.findViewById(R.id.layout_search), R.id.gif_view, R.id.floating_search);
        // Dimension resources are converted to whole pixels. The padding goes around the icon
        // image inside the widget, and the margin goes around the whole widget.
        int pad = Math.round(getResources().getDimension(R.dimen.space_8));
        int margin = Math.round(getResources().getDimension(R.dimen.space_16));

        ViewUtils.applyMargin(floatingWidgetSearch, new BoxSpace(margin));
        if (layoutSearch != null && layoutSearch.imageView != null) {
            ViewUtils.applyPadding(layoutSearch.imageView, new BoxSpace(pad));
        }
    }

    @Override
    public void configView() {
        if (floatingWidgetSearch != null && layoutSearch.layout != null) {
            if (catalog.isVisibleSearchIcon()) {
                floatingWidgetSearch.setVisibility(View.VISIBLE);

                int bgColor = getThemeBGColor();
                int iconColor = getThemeTextColor();


                ViewGroup.LayoutParams layoutParams = floatingWidgetSearch.getLayoutParams();
                if (layoutParams instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams relativeParams = ((RelativeLayout.LayoutParams) layoutParams);
                    // A value of 0 removes these two rules, which the chosen position may replace.
                    // The switch then adds the rules for that position.
                    relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                    relativeParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);

                    // Most positions combine one horizontal parent rule with one vertical parent
                    // rule. CENTER uses CENTER_IN_PARENT on its own.
                    switch (catalog.getSearchPosition()) {
                        case LEFT_TOP: {
                            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                            break;
                        }
                        case LEFT_CENTER: {
                            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                            relativeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                            break;
                        }
                        case LEFT_BOTTOM: {
                            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                            break;
                        }
                        case CENTER_TOP: {
                            relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                            break;
                        }
                        case CENTER: {
                            relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            break;
                        }
                        case CENTER_BOTTOM: {
                            relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                            break;
                        }
                        case RIGHT_TOP: {
                            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
                            break;
                        }
                        case RIGHT_CENTER: {
                            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            relativeParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                            break;
                        }
                        case RIGHT_BOTTOM: {
                            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                            relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                            break;
                        }
                    }
                }

                ViewGroup.LayoutParams imageParams = layoutSearch.layout.getLayoutParams();
                if (imageParams != null) {
                    // The height is the catalog icon size converted from dp to px, and the width
                    // is that height scaled by the medium image's ratio; a negative ratio or no
                    // icon gives a factor of 1. For example, a base size of 100 px with ratio 1.5
                    // gives 150 x 100, and no custom icon gives 100 x 100.
                    int baseSize = Math.round(ViewUtils.getDpToPx(mContext, catalog.getSearchIconSize()));
                    DBImageModel kioskSearchIconImage = kioskSearchIcon == null ? null : kioskSearchIcon.getImage();
                    float ratio = kioskSearchIconImage == null ? 1 : kioskSearchIconImage.getRatio(VirtuboxImageSize.MEDIUM.size);
                    imageParams.width = Math.round(baseSize * (ratio < 0 ? 1 : ratio));
                    imageParams.height = baseSize;
                }

                // Without a custom icon, the default background, if it is a GradientDrawable, is
                // filled with the theme background colour and outlined with a 3dp stroke in the
                // text colour. The default glyph is then tinted with the text colour.
                if (kioskSearchIcon == null) {
                    Drawable bgDrawable = layoutSearch.imageView.getBackground();
                    if (bgDrawable != null && bgDrawable instanceof GradientDrawable) {
                        GradientDrawable gradientDrawable = (GradientDrawable) bgDrawable;
                        gradientDrawable.setColor(bgColor);
                        gradientDrawable.setStroke((int) ViewUtils.getDpToPx(mContext, 3), iconColor);
                    }
                    layoutSearch.setColorFilter(iconColor);
                } else {
                    // The background is cleared so the custom icon is not drawn over the default
                    // shape. The icon is loaded at MEDIUM, the same size whose ratio set the width
                    // above, and the callback lets ImageUtils pick the image view or the gif view.
                    layoutSearch.imageView.setBackground(null);
                    ImageUtils.setGifAndImage(mContext, kioskSearchIcon.getImage(), VirtuboxImageSize.MEDIUM, new ImageUtils.SimpleGifViewCallback() {
                        @Override
                        public ImageView getImageView() {
                            return layoutSearch.imageView;
                        }

                        @Override
                        public GifView getGifView() {
                            return layoutSearch.gifView;
                        }
                    });
                }
            } else {
                floatingWidgetSearch.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void setListener() {
        if (floatingWidgetSearch != null)
            floatingWidgetSearch.setCallback(new FloatingWidget.Callback() {
                @Override
                public void onSingleTap() {
                    // An empty query opens the search screen with no text filled in.
                    launchSearchActivity("");
                }
            });
    }

    /**
     * Kept in a field so that onStart adds and onStop removes the same instance; a new listener
     * object would never match on removal.
     */
    private FragmentManager.OnBackStackChangedListener onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            BaseSearchActivity.this.onBackStackChanged();
        }
    };

    /**
     * Hook called on each back-stack change while the activity is started. It does nothing by
     * default.
     */
    protected void onBackStackChanged() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager != null) {
            // The listener is registered only between onStart and onStop, so back-stack changes
            // while stopped are not reported.
            supportFragmentManager.addOnBackStackChangedListener(onBackStackChangedListener);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager != null) {
            supportFragmentManager.removeOnBackStackChangedListener(onBackStackChangedListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // request code of the search screen
        if (requestCode == RC_SEARCH) {
            if (resultCode == RESULT_OK) {
                // A missing id extra reads as 0. The source string is mapped to
                // SearchResultSourceType, which chooses the branch below.
                int id = data.getIntExtra("id", 0);
                String query = data.getStringExtra("query");
                String queryText = data.getStringExtra("query_text");
                SearchResultSourceType sourceType = SearchResultSourceType.getSourceType(data.getStringExtra("source"));

                // The CATEGORY, PRODUCT and FACILITY_POINT cases look up the row by id and call
                // the three-argument overloads. DEFAULT passes only the query string.
                switch (sourceType) {
                    case CATEGORY: {
                        onSearchResult(DatabaseClient.getCategory(mContext, id), query, queryText);
                        break;
                    }
                    case PRODUCT: {
                        onSearchResult(DatabaseClient.getProduct(mContext, id), query, queryText);
                        break;
                    }
                    case FACILITY_POINT: {
                        onSearchResult(DatabaseClient.getFacilityPoint(mContext, id), query, queryText);
                        break;
                    }
                    case DEFAULT: {
                        onSearchResult(query);
                        break;
                    }
                }
                // After a result, the widget comes back only when the query is empty; a cancelled
                // search always shows it. The content entry is shown in both cases.
                if (TextUtils.isEmpty(query))
                    showFloatingSearch();
            } else {
                showFloatingSearch();
            }
            showContentFloatingSearch();
        }
    }

    /**
     * Hook for a subclass's own search entry: hidden when search launches and shown again after
     * RC_SEARCH returns. It does nothing by default.
     */
    protected void hideContentFloatingSearch() {

    }

    protected void showContentFloatingSearch() {

    }

    /**
     * The single-argument overloads are what the three-argument ones forward to by default, so a
     * subclass can override whichever form it needs.
     */
    protected void onSearchResult(DBCategoryModel result) {

    }

    protected void onSearchResult(DBMapFacilityPointModel result) {

    }

    protected void onSearchResult(DBProductModel result) {

    }

    protected void onSearchResult(String query) {

    }

    /**
     * By default query and queryText are dropped and only the found model is passed on.
     */
    protected void onSearchResult(DBProductModel result, String query, @Nullable String queryText) {
        onSearchResult(result);
    }

    protected void onSearchResult(DBCategoryModel result, String query, @Nullable String queryText) {
        onSearchResult(result);
    }

    protected void onSearchResult(DBMapFacilityPointModel result, String query, @Nullable String queryText) {
        onSearchResult(result);
    }

    /**
     * Left empty here; subclasses that take queries directly override it.
     */
    @Override
    public void handleQuery(String query) {

    }

    @Override
    public void showFloatingSearch() {
        // Honours the catalog setting, so an icon the catalog hides stays hidden. It also stays
        // hidden while catalog is null.
        if (catalog != null && floatingWidgetSearch != null && catalog.isVisibleSearchIcon())
            floatingWidgetSearch.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideFloatingSearch() {
        if (floatingWidgetSearch != null)
            floatingWidgetSearch.setVisibility(View.GONE);
    }

    @Override
    public void resetFloatingSearchPos() {
        // Delegates to the widget's resetPos, but only once the widget has been bound.
        if (floatingWidgetSearch != null)
            floatingWidgetSearch.resetPos();
    }

    @Override
    public void launchSearchActivity(String query) {
        // The widget and the content entry are hidden before the search screen opens.
        // onActivityResult shows them again for RC_SEARCH.
        hideFloatingSearch();
        hideContentFloatingSearch();
        IntentUtils.launchSearch(this, query);
    }
}
