/*
 * Base for catalog screens. It loads the kiosk catalog, theme, currency, configs, permissions and
 * kiosk category from storage, and the activity is valid only when both the catalog and that
 * category exist. An hourly timer re-registers the kiosk through the API. On success with a token
 * it syncs the catalog, and without a token it goes to the splash screen. A "ready" sync result
 * reruns checkError, calls the subclass hook and recounts downloads. The timer state is static and
 * shared by every instance, so one handler loop serves them all and runs the task of the most
 * recently started or resumed activity. The screen also overlays a floating demo widget for demo
 * accounts or demo kiosks.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.misc.util.DownloadCountUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBCurrencyModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.ui.CatalogConfig;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.dialog.DemoDialog;
import com.telmelix.android.kiosk.ui.helper.KioskOfflineStatusHelper;
import com.telmelix.android.kiosk.ui.theme.KioskTheme;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;
import com.telmelix.android.kiosk.ui.view.FloatingWidget;
import com.telmelix.android.kiosk.ui.view.ScaleFactorSizeLayout;

import java.util.ArrayList;

public abstract class AutoSyncCatalogActivity extends IdleBaseActivity implements APIClientCallBack {
    /**
     * 60 × 60 × 1000 = 3,600,000 ms between sync attempts.
     */
    private static final long AUTO_SYNC_DELAY = 60 * 60 * 1000L;  // 1 hour

    protected int catalogId;
    protected DBCatalogModel catalog;
    protected ArrayList<DBTypeModel> permissions = new ArrayList<>();
    protected KioskTheme kioskTheme;
    protected DBCurrencyModel currency;
    protected CatalogConfig catalogConfig;
    protected KioskConfig kioskConfig;
    protected int kioskCategoryId;
    protected DBCategoryModel kioskCategory;

    /**
     * Passed to both API calls, so each result comes back to onApiClientSuccess here.
     */
    private APIClientCallBack apiClientCallback = this;

    private View demoContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The catalog id comes from settings, not the intent, so each subclass shows the kiosk's
        // configured catalog.
        this.catalogId = SettingHelper.getKioskCatalogId(this);
        initAutoSync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resumed activity takes the task back, e.g. after a later one was destroyed.
        AutoSyncUtils.startAutoSync(autoSyncTask);
    }

    @Override
    protected void onDestroy() {
        // Clears the shared target only if it is still this activity's task, so destroying an
        // older activity does not stop a newer one's sync.
        AutoSyncUtils.clearAutoSync(autoSyncTask);
        super.onDestroy();
    }

    private Runnable autoSyncTask;

    private void initAutoSync() {
        // Each new or resumed activity replaces the static task, so only the latest one's sync
        // runs.
        autoSyncTask = new Runnable() {
            @Override
            public void run() {
                autoSyncCatalog();
            }
        };
        AutoSyncUtils.startAutoSync(autoSyncTask);
    }

    /**
     * Static fields, so this timer state is shared by every AutoSyncCatalogActivity in the
     * process.
     */
    private static class AutoSyncUtils {
        /**
         * Set once and never reset here, so the handler loop is posted a single time and later
         * calls only swap the target task.
         */
        private static boolean isAlreadyRunning;
        private static Handler autoSyncHandler;
        private static Runnable autoSyncRunnable;

        private static Runnable runnable;

        static void clearAutoSync(Runnable runnable) {
            if (runnable != null && AutoSyncUtils.runnable == runnable) {
                AutoSyncUtils.runnable = null;
            }
        }

        static void startAutoSync(Runnable runnable) {
            // Set before the early return, so every call retargets the running loop even when no
            // new post is made.
            AutoSyncUtils.runnable = runnable;

            if (isAlreadyRunning) {
                return;
            }
            isAlreadyRunning = true;

            if (autoSyncHandler == null) {
                autoSyncHandler = new Handler(Looper.getMainLooper());
            }

            if (autoSyncRunnable == null) {
                autoSyncRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // With no target, such as after clearAutoSync, the tick does nothing but
                        // the loop still reschedules itself.
                        if (AutoSyncUtils.runnable != null) {
                            AutoSyncUtils.runnable.run();
                        }

                        // Reposts itself, so the target first runs one hour after the first
                        // startAutoSync and then every hour.
                        autoSyncHandler.postDelayed(AutoSyncUtils.autoSyncRunnable, AUTO_SYNC_DELAY);
                    }
                };
            }
            autoSyncHandler.postDelayed(autoSyncRunnable, AUTO_SYNC_DELAY);
        }
    }

    private void autoSyncCatalog() {
        // Registration comes first, and its result arrives in onApiClientSuccess with the
        // REGISTER_KIOSK tag, which then decides whether to sync.
        APIClient.registerKiosk(this, apiClientCallback);
    }

    private void syncCatalog() {
        // Without a loaded catalog there is no title or timestamp to send, so no sync request is
        // made.
        if (catalog == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("title", catalog.title);
        bundle.putString("updated_at", catalog.updated_at);
        // The sync result comes back with the SYNC_CATALOG tag.
        APIClient.syncCatalog(mContext, apiClientCallback, APIClientCallBack.TAG.SYNC_CATALOG, catalogId, bundle);
    }

    @Override
    public void onApiClientSuccess(String result, APIClientCallBack.TAG tag) {
        if (tag == APIClientCallBack.TAG.REGISTER_KIOSK) {
            if ("api_client_success".equalsIgnoreCase(result)) {
                // Reading settings and launching a screen are done on the main thread. The
                // SYNC_CATALOG branch below runs on whichever thread delivered the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String token = SettingHelper.getApiToken(mContext);

                        // An empty token after registration sends the kiosk back to the splash
                        // screen instead of syncing.
                        if (TextUtils.isEmpty(token)) {
                            IntentUtils.launchSplash(mContext);
                        } else {
                            syncCatalog();
                        }
                    }
                });
            }
        } else if (tag == APIClientCallBack.TAG.SYNC_CATALOG) {
            // Only a "ready" result, in any case, finishes the sync. Any other result is ignored
            // until the next hourly tick.
            if (!TextUtils.isEmpty(result) &&
                    "ready".equalsIgnoreCase(result)) {
                onSyncCatalog();
                DownloadCountUtils.calculateDownloadCount(mContext, catalog, null);
            }
        }
    }

    /**
     * Final, so subclasses cannot skip checkError. They react through onCompleteAutoSyncCatalog
     * instead.
     */
    public final void onSyncCatalog() {
        checkError(this.catalog, this.permissions);
        onCompleteAutoSyncCatalog();
    }

    public abstract void onCompleteAutoSyncCatalog();

    @Override
    public void loadFromStorage() {
        this.kioskTheme = SettingHelper.getKioskTheme(mContext);
        this.catalog = DatabaseClient.getCatalog(mContext, this.catalogId);
        this.currency = DatabaseClient.getCurrency(mContext, this.catalogId);
        // A missing catalog is parsed as empty config text, so catalogConfig is built even when
        // the activity turns out to be invalid.
        this.catalogConfig = CatalogConfig.parse(catalog == null ? "" : catalog.config);
        this.kioskConfig = KioskConfig.parse(mContext);
        this.permissions = DatabaseClient.getPermissions(mContext, catalogId);

        // The kiosk category is looked up only with a catalog. Otherwise it stays null and
        // isValidActivity returns false.
        if (this.catalog != null) {
            kioskCategoryId = getKioskCategoryId(catalog, permissions);
            kioskCategory = DatabaseClient.getCategory(mContext, kioskCategoryId);
        }
    }

    @Override
    public boolean isValidActivity() {
        return this.catalog != null && this.kioskCategory != null;
    }

    @Override
    public void configData() {
        this.mTheme = this.catalog.getTheme();
        // Safe to dereference here only because isValidActivity demanded a non-null catalog and
        // kioskCategory.
        this.mPageTitle = kioskCategory.getTitle(catalog);
    }

    @Override
    public void processor() {
        super.processor();
        checkError(catalog, this.permissions);
        addButtonKioskDemoRemove();
        // Uses the catalogConfig parsed in loadFromStorage.
        KioskOfflineStatusHelper.showKioskOfflineStatus(this, this.catalogConfig.offline_status);
    }

    public boolean isHideNavigationBarVisibility() {
        // The navigation bar is hidden only when a config exists and its visibility flag is false.
        return this.catalogConfig != null && !this.catalogConfig.navigation_bar_visibility;
    }

    /**
     * A demo account's removable widget takes precedence and returns early. The plain kiosk-demo
     * widget is added only otherwise.
     */
    private void addButtonKioskDemoRemove() {

        if (this.catalog != null && this.catalog.is_account_for_demo) {

            // Drops any overlay added earlier, so repeated calls do not stack widgets.
            removeDemoContentView();

            demoContentView = LayoutInflater.from(this.mContext).inflate(R.layout.layout_demo_kiosk_remove, null, false);
            final FloatingWidget floatingWidget = demoContentView.findViewById(R.id.floating_widget);
            // On a signage theme with the DOT_LED integration on, the widget loses its
            // bottom-right rules and the demo layout is pinned top-left.
            if (this.kioskTheme != null && this.kioskTheme.isSignage() &&
                    this.kioskConfig != null && this.kioskConfig.integrations != null &&
                    this.kioskConfig.integrations.isEnable(KioskConfig.IntegrationType.DOT_LED)) {
                ViewGroup.LayoutParams layoutParamsFW = floatingWidget.getLayoutParams();
                if (layoutParamsFW instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams rlpFW = (RelativeLayout.LayoutParams) layoutParamsFW;
                    rlpFW.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    rlpFW.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }

                ScaleFactorSizeLayout layoutScaleFactorSize = demoContentView.findViewById(R.id.layout_scale_factor_size);
                ViewGroup.LayoutParams layoutParamsDemoAlloted = layoutScaleFactorSize.getLayoutParams();
                if (layoutParamsDemoAlloted instanceof RelativeLayout.LayoutParams) {
                    RelativeLayout.LayoutParams rlpDA = (RelativeLayout.LayoutParams) layoutParamsDemoAlloted;
                    rlpDA.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    rlpDA.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                }
            }

            floatingWidget.setVisibility(View.VISIBLE);
            ImageView ivIcon = demoContentView.findViewById(R.id.demo);
            ivIcon.setColorFilter(getThemeBGColor());

            floatingWidget.setCallback(new FloatingWidget.Callback() {
                @Override
                public void onSingleTap() {
                    // The widget hides while the dialog is open and reappears only through close.
                    // The remove and hide callbacks leave it hidden.
                    floatingWidget.setVisibility(View.GONE);
                    DemoDialog.show(dialogContextWrapper, getThemeBGColor(), getThemeTextColor(), new DemoDialog.Callback() {
                        @Override
                        public void remove() {

                        }

                        @Override
                        public void hide() {

                        }

                        @Override
                        public void close() {
                            floatingWidget.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });

            LinearLayout.LayoutParams lpParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addContentView(demoContentView, lpParams);
            return;
        }


        if (SettingHelper.isKioskDemo(mContext)) {


            removeDemoContentView();

            demoContentView = LayoutInflater.from(this.mContext).inflate(R.layout.layout_demo_kiosk, null, false);
            final FloatingWidget floatingWidget = demoContentView.findViewById(R.id.floating_widget);
            ImageView ivIcon = demoContentView.findViewById(R.id.demo);
            ivIcon.setColorFilter(getThemeBGColor());

            floatingWidget.setCallback(new FloatingWidget.Callback() {
                @Override
                public void onSingleTap() {
                    //nothing to do
                }
            });

            LinearLayout.LayoutParams lpParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addContentView(demoContentView, lpParams);
        }
    }

    /**
     * Detaches the previous overlay from whatever parent addContentView gave it.
     */
    private void removeDemoContentView() {
        if (this.demoContentView != null) {
            ViewParent viewParent = this.demoContentView.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(this.demoContentView);
            }
        }
    }

    //home or root
    protected DBCategoryModel getKioskHomeContentCategory() {
        // Without a catalog there is no root category to fall back to.
        if (this.catalog == null) {
            return null;
        }

        DBCategoryModel category = null;

        //Home
        int kioskHomeCategoryId = SettingHelper.getKioskHomeCategoryId(mContext);
        // A stored home id of 0 or less counts as unset, so the catalog's root category is used
        // instead.
        if (kioskHomeCategoryId > 0) {
            category = DatabaseClient.getCategory(mContext, kioskHomeCategoryId);
        }

        //Home is null, then use root_category_id
        if (category == null) {
            category = DatabaseClient.getCategory(mContext, this.catalog.root_category_id);
        }
        return category;
    }
}
