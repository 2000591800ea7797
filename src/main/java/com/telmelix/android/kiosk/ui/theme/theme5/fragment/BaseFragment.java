package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.misc.util.ColorUtils;
import com.telmelix.android.kiosk.misc.util.DeviceUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.db.FloatingButtonPageType;
import com.telmelix.android.kiosk.model.ui.CatalogConfig;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.activity.BaseActivity;
import com.telmelix.android.kiosk.ui.base.fragment.DialogViewFragment;
import com.telmelix.android.kiosk.ui.base.listener.IThemeColorCallback;
import com.telmelix.android.kiosk.ui.theme.theme5.listener.BaseCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseFragment extends DialogViewFragment implements AnalyticsConstants {

    /**
     * Base Fragment class hold the selected catalog information and common all fragment method
     * to initial and update the fragment details one by one.
     * <p>
     * Each fragment should inherit the catalog base fragment class to access the methods and info.
     */

    protected static final String CATALOG_ID = "catalog_id";

    protected int catalogId;
    protected DBCatalogModel catalog;
    protected DBCategoryModel root_category;
    protected CatalogConfig catalogConfig;
    protected KioskConfig kioskConfig;
    protected ArrayList<DBTypeModel> permissions;
    protected BaseActivity baseActivity;
    protected Context mContext;
    private boolean isHomeScreen;
    protected BaseCallback baseCallback;
    protected View view;
    private Map<String, Thread> threadMap = new ConcurrentHashMap<>();


    /**
     * Order matters. The context must be set before loadFromStorage uses mContext, and
     * readArguments must run before it so catalogId is known.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFragmentAlive();
        setContext();

        Bundle args = getArguments();
        if (args != null) {
            readArguments(args);
        }

        // Each step rechecks isFragmentAlive so an override can stop the sequence partway through.
        if (isFragmentAlive()) {
            loadFromStorage();
        }

        if (isFragmentAlive()) {
            init();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setContext();
        // baseCallback stays null unless the host implements BaseCallback. getKioskCategoryId then
        // uses the catalog root.
        if (context instanceof BaseCallback) {
            baseCallback = (BaseCallback) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // interrupt only requests a stop; a running task may still finish. freeMemory runs after
        // the threads have been signalled.
        if (threadMap != null && !threadMap.isEmpty()) {
            for (String key : threadMap.keySet()) {
                stopThread(threadMap.get(key));
            }
            threadMap.clear();
        }
        freeMemory();
    }

    @Override
    public void onResume() {
        super.onResume();
        setContext();
    }

    /**
     * Inflate the Layout for Fragment View
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    protected void setFragmentAlive() {
    }

    protected boolean isFragmentAlive() {
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        view = v;
        // Sets the screen color before subclasses configure the view. Without a callback it needs
        // the catalog.
        if (getThemeColorCallback() != null || catalog != null)
            view.setBackgroundColor(getScreenColor());
        // findView and setListener run even when the fragment is invalid. configView and updateUI
        // run only when it is valid.
        if (isFragmentAlive()) {
            findView(view);
        }
        if (isFragmentAlive() && isValidFragment()) {
            configView();
        }
        if (isFragmentAlive()) {
            setListener();
        }
        if (isFragmentAlive() && isValidFragment()) {
            updateUI();
        }
        if (isFragmentAlive()) {
            processor();
        }
    }

    /**
     * @return Fragment Layout Resource id for each extended child fragment
     */
    public abstract int getLayoutResId();

    /**
     * @param args Argument bundle received from previous fragment
     *             Read the catalog id from argument and assign the value to variable
     */
    public void readArguments(Bundle args) {
        catalogId = args.getInt(CATALOG_ID);
    }

    /**
     * Load the catalog information based on catalog ID
     * Load the permission list to list
     */
    public void loadFromStorage() {
        catalog = DatabaseClient.getCatalog(mContext, catalogId);
        if (catalog != null) {
            root_category = DatabaseClient.getCategory(mContext, catalog.root_category_id);
        }

        permissions = DatabaseClient.getPermissions(mContext, catalogId);

        // An empty config string is parsed when the catalog is missing.
        catalogConfig = CatalogConfig.parse(catalog == null ? "" : catalog.config);
        kioskConfig = KioskConfig.parse(mContext);
    }

    /**
     * @return Return whether the fragment inputs are valid (Fragment view and catalog)
     */
    public boolean isValidFragment() {
        return catalog != null;
    }

    /**
     * @param root - Root view of the fragment
     *             Find the view by id and cast the view variable.
     */
    public abstract void findView(View root);

    /**
     * Initial set up and binding of the views with some settings.
     */
    public abstract void configView();

    public void setListener() {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    public void onUserInteraction() {
    }

    /**
     * Init code for extended fragments.
     * Called once in onCreate() after loadFromStorage()
     */
    public abstract void init();

    /**
     * Update UI method used for extended fragments.
     * Called once after setListener()
     */
    public void updateUI() {

    }

    /**
     * Method used for extended fragments.
     */
    public void processor() {

    }

    /**
     * @return Alert dialog fragment default width
     */
    public int getAlertDialogWidth() {
        // Two thirds of the device width, for example 1920 becomes 1280.
        return Math.round(DeviceUtils.getWidth(mContext) / 1.5f);
    }

    /**
     * @return Alert dialog fragment default height
     */
    public int getAlertDialogHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Set the fragment mContext variable from the Activity which is extending the base activity class
     */
    private void setContext() {
        FragmentActivity activity = getActivity();
        // If the host is not a BaseActivity, any previously set context is kept.
        if (activity != null && activity instanceof BaseActivity) {
            baseActivity = (BaseActivity) activity;
            mContext = baseActivity;
        }
    }

    protected void freeMemory() {
    }

    /**
     * At most one live thread per name. A second call while one is running is dropped, not queued.
     * The thread removes its own entry when done.
     */
    protected void runOnBgThread(final Runnable runnable, final String name) {
        Thread t = threadMap.get(name);
        if (t != null && t.isAlive())
            return;

        t = ViewUtils.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                if (isFragmentAlive() && runnable != null)
                    runnable.run();
                threadMap.remove(name);
            }
        });
        threadMap.put(name, t);
    }

    private void stopThread(Thread t) {
        if (t == null)
            return;

        t.interrupt();
    }

    protected int getKioskCategoryId() {
        // Needs a non-null catalog when there is no callback.
        return baseCallback == null ? catalog.root_category_id : baseCallback.getKioskCategoryId();
    }

    public boolean isHomeScreen() {
        return isHomeScreen;
    }

    public void setHomeScreen(boolean homeScreen) {
        isHomeScreen = homeScreen;
    }

    public FloatingButtonPageType getFloatingButtonPageType() {
        return FloatingButtonPageType.UNKNOWN;
    }

    public abstract IThemeColorCallback getThemeColorCallback();

    /**
     * A theme callback takes precedence over the catalog theme. Without a callback, catalog must
     * be non-null.
     */
    public int getThemeBGColor() {
        IThemeColorCallback themeColorCallback = getThemeColorCallback();
        if (themeColorCallback != null) {
            return themeColorCallback.getThemeBGColor();
        }
        return ColorUtils.getBgColor(mContext, catalog.getTheme().bg);
    }

    public int getThemeTextColor() {
        IThemeColorCallback themeColorCallback = getThemeColorCallback();
        if (themeColorCallback != null) {
            return themeColorCallback.getThemeTextColor();
        }
        return ColorUtils.getTextColor(mContext, catalog.getTheme().text);
    }

    public int getScreenColor() {
        IThemeColorCallback themeColorCallback = getThemeColorCallback();
        if (themeColorCallback != null) {
            return themeColorCallback.getScreenColor();
        }
        return ColorUtils.getScreenColor(mContext, catalog.getTheme().screen);
    }

    public void applyThemeColor() {

    }
}
