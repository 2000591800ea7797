/*
 * Shows a rotating slideshow of the kiosk catalog's images and videos in a ViewPager and closes on
 * any user interaction. The overridden hooks load the catalog, its config, the permissions and the
 * content list, then build the pager and the touch-text banner, and finally copy the content into
 * the list the adapter shows. Each advance runs through a main-thread Handler runnable that the
 * page-change listener methods schedule or cancel. Every time a page is selected, its model's id
 * is counted per image or video. When the screen saver closes, those counts are sent as JSON in
 * the end analytics event.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsModel;
import com.telmelix.android.kiosk.integration.analytics.AnalyticsUtils;
import com.telmelix.android.kiosk.misc.config.VirtuBoxPermission;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.model.ui.CatalogConfig;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.ScreenSaverMode;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.adapter.ScreenSaverAdapter;
import com.telmelix.android.kiosk.ui.base.fragment.BaseScreenSaverFragment;
import com.telmelix.android.kiosk.ui.base.listener.ScreenSaverCloseListener;
import com.telmelix.android.kiosk.ui.base.listener.ScreenSaverPageChangeListener;
import com.telmelix.android.kiosk.ui.helper.KioskOfflineStatusHelper;
import com.telmelix.android.kiosk.ui.theme.theme2.utils.ImageViewSizeUtils;
import com.telmelix.android.kiosk.ui.transformer.BasePageTransformer;
import com.telmelix.android.kiosk.ui.transformer.VPTransformerType;
import com.telmelix.android.kiosk.ui.transformer.VPTransformerUtils;
import com.telmelix.android.kiosk.ui.utils.ScreenSaverAddContentUtil;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.FixedSpeedScroller;
import com.telmelix.android.kiosk.ui.view.FloatingWidget;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two listener interfaces expose changePage(delay), clearChangePageCallback and
 * closeScreenSaver, so other components can schedule the next slide or end the screen saver.
 */
public class ScreenSaverActivity extends BaseActivity implements ScreenSaverPageChangeListener, ScreenSaverCloseListener {
    /**
     * Loaded per catalog in loadFromStorage; whether it holds the VIDEO permission decides if
     * videos are passed into the content list.
     */
    protected ArrayList<DBTypeModel> permissions = new ArrayList<>();
    private static final String LOG_CLASS = "ScreenSaverActivity";
    private LinearLayout llMain;
    private LinearLayout llText;
    private ViewPager viewPager;
    private TextView tvTouchText;
    private ImageView ivLogo;

    private DBCatalogModel catalog;
    private int catalogId;
    private ArrayList<Object> listContent;
    /**
     * Index that changePage moves to next; configView resets it to 0 and changePage wraps it back
     * to 0 past the last page.
     */
    private int currentPos;

    private ScreenSaverAdapter adapter;
    private Handler handler;
    private Runnable runnable;
    private CatalogConfig catalogConfig;
    private KioskConfig kioskConfig;
    /**
     * Page that last received a select, or -1 when there is none; selectPage uses it to send the
     * matching unselect.
     */
    private int prevPagePos = -1;
    private VPTransformerType vpTransformerType;
    private BasePageTransformer transformer;
    /**
     * Maps an image id to how many times its page was selected; closeScreenSaver reads it with
     * mapVideoCount to build the end event.
     */
    private HashMap<Integer, Integer> mapImageCount = new HashMap<>();
    private HashMap<Integer, Integer> mapVideoCount = new HashMap<>();

    /**
     * The adapter is given this exact list, so updateList refills it in place and then calls
     * notifyDataSetChanged instead of creating a new adapter.
     */
    private ArrayList<Object> listUI = new ArrayList<>();
    private View demoContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The vertical layout is used only when the vertical theme setting is on; configView
        // checks the same setting again to size the layout weights.
        setupActivity(
                LOG_CLASS,
                !SettingHelper.isThemeVerticalSupported(this) ? R.layout.activity_screen_saver : R.layout.activity_screen_saver_vertical,
                BaseActivity.TAG.NO_ACTION_BAR);
        initScreenSaver();
    }

    private void initScreenSaver() {
        catalogId = SettingHelper.getKioskCatalogId(mContext);
        // Bound to the main looper so the runnable always changes pages on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        runnable = new Runnable() {
            @Override
            public void run() {
                changePage();
            }
        };

        AnalyticsModel analyticsModel = new AnalyticsModel(AnalyticsConstants.EVENT.SCREEN_SAVER_START, AnalyticsConstants.TRIGGER.SYSTEM);
        AnalyticsUtils.logEventScreenSaverStart(mContext, analyticsModel);
    }

    @Override
    public void readIntent() {

    }

    @Override
    public void loadFromStorage() {
        catalog = DatabaseClient.getCatalog(mContext, catalogId);
        // With no catalog, an empty string is parsed; if parsing yields null, the next line falls
        // back to no slide transition.
        catalogConfig = CatalogConfig.parse(catalog == null ? "" : catalog.config);

        vpTransformerType = catalogConfig == null ? VPTransformerType.NONE : catalogConfig.slide_transition;
        kioskConfig = KioskConfig.parse(mContext);
        permissions = DatabaseClient.getPermissions(mContext, catalogId);
        // Returning here leaves listContent null, which isValidActivity then treats as invalid.
        if (catalog == null)
            return;
        int categoryID = getKioskCategoryId(catalog, permissions);
        DBCategoryModel category = DatabaseClient.getCategory(mContext, categoryID);
        // The permission check passes true only when the catalog grants the VIDEO permission.
        listContent = ScreenSaverAddContentUtil.getListContent(mContext, catalog, kioskConfig, category, hasPermissions(permissions, VirtuBoxPermission.VIDEO), true, false);

    }

    @Override
    public boolean isValidActivity() {
        // Fails when the catalog is missing or the content list is null or empty; the end event is
        // still logged, with empty info strings and zero counts.
        boolean isValid = catalog != null && listContent != null && !listContent.isEmpty();
        if (!isValid) {
            AnalyticsModel analyticsScreenSaverEndModel = new AnalyticsModel(
                    AnalyticsConstants.EVENT.SCREEN_SAVER_END,
                    AnalyticsConstants.TRIGGER.SYSTEM);
            AnalyticsUtils.logEventScreenSaverEnd(mContext, analyticsScreenSaverEndModel, "", "", 0, 0);
        }
        return isValid;
    }

    @Override
    public void configData() {
        mTheme = catalog.getTheme();
    }

    @Override
    public void findView() {
        llMain = (LinearLayout) findViewById(R.id.activity_main);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        llText = (LinearLayout) findViewById(R.id.layout_text);
        tvTouchText = (TextView) llText.findViewById(R.id.tv_touch_text);
        ivLogo = (ImageView) llText.findViewById(R.id.logo);
    }

    @Override
    public void configView() {
        int bgColor = getScreenColor();

        boolean isVerticalTheme = SettingHelper.isThemeVerticalSupported(this);
        // Picks a text colour that contrasts with the screen colour: white on a dark background,
        // black on a light one.
        int textColor = ViewUtils.isDarkTheme(bgColor) ? Color.WHITE : Color.BLACK;

        // The weight sum is 16 in the vertical theme and 1 otherwise; when the banner is hidden,
        // its own weight is removed from the sum so the pager fills the freed space.
        float weight = isVerticalTheme ? 16f : 1f;
        int padding = (int) ViewUtils.getDpToPx(mContext, 15);

        currentPos = 0;
        // The adapter is created only when the pager has none, so running configView again keeps
        // the existing adapter and its fragments.
        if (viewPager.getAdapter() == null) {
            adapter = new ScreenSaverAdapter(
                    getSupportFragmentManager(),
                    listUI,
                    kioskConfig.screensaver.image_scale,
                    kioskConfig.screensaver.video_scale,
                    -1,
                    SettingHelper.getKioskSlideInterval(mContext));
            viewPager.setAdapter(adapter);
        }

        if (catalogConfig.screensaver_mode == ScreenSaverMode.DEFAULT) {
            llText.setVisibility(View.VISIBLE);
            // Uses the catalog's own screen-saver text when present, then the localized message,
            // then the plain string resource.
            tvTouchText.setText(StringUtils.getStringWithFallbacks(mContext,
                    catalog.kiosk_screensaver_text, LocalizeStringUtils.getString(mContext, R.string.msg_screensaver), R.string.msg_screensaver));
            tvTouchText.setTextColor(textColor);
            if (catalog.hasLogo()) {
                ivLogo.setVisibility(View.VISIBLE);
                DBImageModel logo = catalog.logo();
                // The logo is requested only after the view size is known, so the image is loaded
                // at the measured target width and height.
                ImageViewSizeUtils.getViewSize(
                        ivLogo,
                        ImageViewSizeUtils.ImageViewType.SPLASH_LOGO_ICON,
                        new ImageViewSizeUtils.Callback() {
                            @Override
                            public void onComplete(ImageViewSizeUtils.ViewSize viewSize) {
                                ImageUtils.setImage(mContext, ivLogo, logo,
                                        VirtuboxImageSize.MEDIUM, null, viewSize.targetWidth, viewSize.targetHeight);
                            }
                        });
            } else {
                ivLogo.setVisibility(View.GONE);
            }
        } else {
            llText.setVisibility(View.GONE);
            // For example, if the banner's weight were 4 in the vertical theme, the sum would drop
            // from 16 to 12, and the padding is also removed.
            weight = weight - ((LinearLayout.LayoutParams) llText.getLayoutParams()).weight;
            padding = 0;
        }

        llMain.setPadding(padding, padding, padding, padding);
        llMain.setWeightSum(weight);
    }

    @Override
    public void setListener() {
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    };

    private void selectPage(int position) {
        // This keeps pages in step: the page just left gets onPageUnSelected before the new page
        // gets onPageSelected. Going forward from 1 to 2 sets prevPagePos to 1. On the first call
        // (prevPagePos -1, position 0) it stays -1, so only the select is sent.
        if (prevPagePos >= position) {
            prevPagePos = prevPagePos + 1;
            // When wrapping from the last page to 0 with 2 pages, prevPagePos 0 becomes 1, so page
            // 1 is unselected. Past the last page it falls back to -1 and no unselect is sent.
            if (prevPagePos >= adapter.getCount())
                prevPagePos = position - 1;
        } else
            prevPagePos = position - 1;

        if (adapter != null && prevPagePos >= 0 && prevPagePos < adapter.getCount())
            onPageSelected(prevPagePos, false);
        onPageSelected(position, true);
    }

    /**
     * Only pages backed by a BaseScreenSaverFragment react. A selected page is notified and
     * counted; an unselected one is only notified.
     */
    private void onPageSelected(int position, boolean isSelected) {
        if (position < 0 || position >= adapter.getCount())
            return;
        Fragment f = adapter.getCurrentFragment(position);
        if (f == null || !(f instanceof BaseScreenSaverFragment))
            return;

        BaseScreenSaverFragment ssf = (BaseScreenSaverFragment) f;
        if (isSelected) {
            ssf.onPageSelected();
            // Add stats count
            Parcelable parcelable = ssf.getModel();
            // Pages without a model are shown but not counted; the model's type decides whether
            // the image map or the video map is updated.
            if (parcelable == null)
                return;
            if (parcelable instanceof DBImageModel)
                updateCount(((DBImageModel) parcelable).id, mapImageCount);
            else if (parcelable instanceof DBVideoModel)
                updateCount(((DBVideoModel) parcelable).id, mapVideoCount);
        } else
            ssf.onPageUnSelected();
    }

    /**
     * Increments the count for the id, starting at 1: selecting image 7 twice leaves 7 mapped to
     * 2.
     */
    private void updateCount(int id, HashMap<Integer, Integer> map) {
        Integer count = map.get(id);
        if (count == null)
            map.put(id, 1);
        else
            map.put(id, count + 1);
    }

    @Override
    public void updateUI() {
        updateList();
    }

    /**
     * Rebuilds listUI from listContent; an empty or null content list leaves the pager with no
     * pages.
     */
    private void updateList() {
        listUI.clear();
        if (listContent != null && !listContent.isEmpty())
            listUI.addAll(listContent);
        adapter.notifyDataSetChanged();
        // A transition and its matching scroll speed are set only with more than three pages and a
        // transition other than NONE; the speed is the transformer's animation time, or the
        // default speed when no transformer is returned.
        if (listUI.size() > 3 && VPTransformerType.NONE != vpTransformerType) {
            transformer = VPTransformerUtils.setTransformer(viewPager, vpTransformerType);
            FixedSpeedScroller.setScroller(viewPager, transformer == null ? VIEW_PAGER_DEFAULT_ANIMATION_SPEED : transformer.getAnimationTime());
        }
        // ViewPager does not report the initial item as selected, so after layout the current page
        // is passed through the listener to start its select and count.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                pageChangeListener.onPageSelected(viewPager.getCurrentItem());
            }
        });
    }

    @Override
    public void changePage(long delay) {
        // Any pending advance is cancelled first, so at most one delayed page change is queued at
        // a time.
        clearChangePageCallback();
        handler.postDelayed(runnable, delay);
    }

    @Override
    public void clearChangePageCallback() {
        handler.removeCallbacks(runnable);
    }

    @Override
    public void changePage() {
        // Only advances while the activity is visible and the pager has at least two pages; with
        // one page the slide stays put.
        if (isActivityVisible() && viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() >= 2) {
            currentPos++;
            // With 3 pages, currentPos 2 becomes 3, which is not below the count, so it wraps to
            // 0.
            if (currentPos >= viewPager.getAdapter().getCount())
                currentPos = 0;
            setCurrentPage(currentPos);
        }
    }

    private void setCurrentPage(int page) {
        if (page < 0 || page >= viewPager.getAdapter().getCount())
            return;

        // Going back to page 0 is a jump, not a scroll. The transformer is removed, the item is
        // set without smooth scrolling, and the transformer is then put back so the wrap shows no
        // transition.
        if (page == 0) {
            if (transformer != null)
                VPTransformerUtils.setPageTransformer(viewPager, null);
            viewPager.setCurrentItem(currentPos, false);
            if (transformer != null)
                VPTransformerUtils.setPageTransformer(viewPager, transformer);
        } else {
            // Every other page is reached by scrolling one step right, which uses the current
            // transformer and scroller speed.
            viewPager.arrowScroll(View.FOCUS_RIGHT);
        }
    }

    @Override
    public void closeScreenSaver() {
        // Turns the image and video counts into JSON strings and totals, which are passed in the
        // end event before finishing with RESULT_OK.
        Info imageInfo = getInfo(mapImageCount);
        Info videoInfo = getInfo(mapVideoCount);

        AnalyticsModel analyticsScreenSaverEndModel = new AnalyticsModel(
                AnalyticsConstants.EVENT.SCREEN_SAVER_END,
                AnalyticsConstants.TRIGGER.SYSTEM);
        AnalyticsUtils.logEventScreenSaverEnd(mContext,
                analyticsScreenSaverEndModel,
                imageInfo.info,
                videoInfo.info,
                imageInfo.totalCount,
                videoInfo.totalCount);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * For a map of {5→2, 9→1}, the result is a JSON array of {"id":5,"count":2} and
     * {"id":9,"count":1} in HashMap iteration order, with totalCount 3. A null or empty map
     * returns an empty info string and 0.
     */
    private Info getInfo(HashMap<Integer, Integer> map) {
        Info data = new Info();

        if (map != null && !map.isEmpty()) {
            JSONArray jsonArray = new JSONArray();
            for (Integer id : map.keySet()) {
                Integer count = map.get(id);
                JSONObject obj = new JSONObject();
                try {
                    obj.accumulate("id", id);
                    obj.accumulate("count", count);
                    jsonArray.put(obj);
                } catch (JSONException e) {
                }
                // The count is added to the total even when building its JSON object threw, so the
                // total can include ids missing from the array.
                if (count != null)
                    data.totalCount += count;
            }

            if (jsonArray.length() > 0) {
                data.info = jsonArray.toString();
            }
        }

        return data;
    }

    /**
     * Defaults of 0 and an empty string are what the end event receives when nothing was counted.
     */
    private static class Info {
        int totalCount;
        String info = "";
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        closeScreenSaver();
    }

    @Override
    public void processor() {
        super.processor();
        addButtonKioskDemoRemove();
        // After the base processing, a demo overlay may be added and the offline status indicator
        // is shown according to the catalog config.
        KioskOfflineStatusHelper.showKioskOfflineStatus(this, catalogConfig.offline_status);
    }

    /**
     * A catalog marked as a demo account gets the remove-demo overlay and returns; otherwise the
     * kiosk-demo setting adds the plain demo overlay. At most one overlay is therefore added per
     * call, and tapping either one closes the screen saver.
     */
    private void addButtonKioskDemoRemove() {
        if (catalog != null && catalog.is_account_for_demo) {
            // Any overlay from an earlier call is detached first, so repeated calls replace it
            // rather than stacking copies.
            removeDemoContentView();

            demoContentView = LayoutInflater.from(mContext).inflate(R.layout.layout_demo_kiosk_remove, null, false);
            FloatingWidget floatingWidget = (FloatingWidget) demoContentView.findViewById(R.id.floating_widget);
            floatingWidget.setDisableFloating(true);
            floatingWidget.setVisibility(View.VISIBLE);

            ImageView iv = (ImageView) demoContentView.findViewById(R.id.demo);
            // The demo icon is tinted with the theme background colour.
            iv.setColorFilter(getThemeBGColor());

            floatingWidget.setCallback(new FloatingWidget.Callback() {
                @Override
                public void onSingleTap() {
                    closeScreenSaver();
                }
            });

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            addContentView(demoContentView, layoutParams);
            return;
        }

        if (SettingHelper.isKioskDemo(mContext)) {
            removeDemoContentView();

            demoContentView = LayoutInflater.from(mContext).inflate(R.layout.layout_demo_kiosk, null, false);
            FloatingWidget floatingWidget = (FloatingWidget) demoContentView.findViewById(R.id.floating_widget);
            // Unlike the remove-demo variant, this widget's visibility is not set here, so it
            // keeps whatever visibility the layout defines.
            floatingWidget.setDisableFloating(true);

            ImageView iv = (ImageView) demoContentView.findViewById(R.id.demo);
            iv.setColorFilter(getThemeBGColor());

            floatingWidget.setCallback(new FloatingWidget.Callback() {
                @Override
                public void onSingleTap() {
                    closeScreenSaver();
                }
            });

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            addContentView(demoContentView, layoutParams);
        }
    }

    /**
     * Detaches the current overlay from its parent, if it has one; a null or unattached view is
     * left alone.
     */
    private void removeDemoContentView() {
        if (demoContentView == null)
            return;

        ViewParent parent = demoContentView.getParent();
        if (parent instanceof ViewGroup)
            ((ViewGroup) parent).removeView(demoContentView);
    }
}
