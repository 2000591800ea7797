/*
 * Base for the theme-six kiosk screens. It runs a fixed lifecycle sequence: onCreate reads the
 * arguments, loads the catalog, its root category, permissions and configs from the local
 * database, then calls init. onViewCreated paints the screen color and then calls findView,
 * configView, setListener, updateUI and processor in that order. Each step is gated by
 * isFragmentAlive, and configView and updateUI also need isValidFragment, which by default needs a
 * loaded catalog. Theme colors come from getThemeColorCallback when it returns non-null, and from
 * the catalog's theme otherwise.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.telmelix.android.kiosk.ui.theme.theme6.listener.BaseCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseFragment extends DialogViewFragment implements AnalyticsConstants {

    // Static Field
    protected final static String CATALOG_ID = "catalog_id";

    /**
     * Holds the same object as baseActivity, set only when the host activity is a BaseActivity;
     * until then it is null, and loadFromStorage passes that null to the database calls.
     */
    protected Context mContext;
    protected BaseActivity baseActivity;
    /**
     * Stays null unless the attached context implements BaseCallback, in which case
     * getKioskCategoryId asks it instead of using the catalog's root category.
     */
    protected BaseCallback baseCallback;
    protected DBCatalogModel catalog;
    protected CatalogConfig catalogConfig;
    protected KioskConfig kioskConfig;
    /**
     * Loaded only when the catalog was found, so it stays null for a missing catalog.
     */
    protected DBCategoryModel root_category;
    protected ArrayList<DBTypeModel> permissions;

    private boolean isHomeScreen;
    protected View view;

    /**
     * Bundle.getInt returns 0 when the key is absent, so a fragment created without arguments
     * loads catalog id 0.
     */
    protected int catalogId;

    /**
     * Maps a caller-chosen id to its background thread; it is concurrent because worker threads
     * remove their own entry while the main thread reads and adds entries.
     */
    private Map<String, Thread> threadMap = new ConcurrentHashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Mark the fragment as alive.
        setFragmentAlive();

        // Set BaseActivity using context.
        setContext();

        // Read Argument passed during the creation of fragment.
        Bundle bundle = getArguments();
        if (bundle != null) {
            readArguments(bundle);
        }

        // Load Data from storage.
        if (isFragmentAlive()) {
            // Depends on setContext having set mContext and readArguments having set catalogId,
            // which is why it comes after both.
            loadFromStorage();
        }

        // Init fragment and initialize its data.
        if (isFragmentAlive()) {
            // Runs after the storage load so subclasses can use catalog data, but before any view
            // exists.
            init();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // getActivity is available once attached; onCreate and onResume repeat this so the
        // reference follows the current host.
        setContext();

        // Use the attached context as callback if it implements it.
        if (context instanceof BaseCallback) {
            this.baseCallback = (BaseCallback) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stop running a background thread.
        if (threadMap != null && !threadMap.isEmpty()) {
            for (String uniqueId : threadMap.keySet()) {
                // Iteration over a concurrent map tolerates workers removing entries meanwhile,
                // and a null get result is ignored by stopThread.
                stopThread(threadMap.get(uniqueId));
            }

            threadMap.clear();
        }

        // Free Some Memory
        freeMemory();
    }

    @Override
    public void onResume() {
        super.onResume();
        setContext();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Keep a reference to the root view.
        this.view = view;
        // This runs before findView. When getThemeColorCallback returns null, getScreenColor reads
        // the catalog's theme, so it is skipped when no catalog was loaded.
        if (getThemeColorCallback() != null || catalog != null) {
            view.setBackgroundColor(getScreenColor());
        }

        // Find all views and assign them to references.
        if (isFragmentAlive()) {
            findView(view);
        }

        // After creating the view and build a UI.
        // configures those views. eg type font, bold etc...
        if (isFragmentAlive() && isValidFragment()) {
            // Skipped when no catalog was loaded, so subclass configView code can rely on catalog;
            // setListener and processor still run.
            configView();
        }

        // Once after after creating and configures view set a listener so that user can interact with UI.
        if (isFragmentAlive()) {
            setListener();
        }

        // After fully created UI and set listener.
        // change settings of data.
        if (isFragmentAlive() && isValidFragment()) {
            updateUI();
        }

        // Any further data processing.
        if (isFragmentAlive()) {
            processor();
        }
    }


    // --------------------- Life Cycle Method
    //  --------------------- Abstract ------------------------------------------------------------
    public abstract void findView(View view);

    public abstract int getLayoutResId();

    public abstract void configView();

    public abstract void init();

    /**
     * Last lifecycle step, a no-op unless overridden.
     */
    public void processor() {/*No Action*/}

    public void updateUI() {/*No Action*/}
    //  --------------------- Abstract ------------------------------------------------------------
    //  --------------------- Common Method -------------------------------------------------------
    public void readArguments(Bundle bundle) {
        catalogId = bundle.getInt(CATALOG_ID);
    }

    public void loadFromStorage() {
        // Checked for null below; with no catalog, root_category keeps its old value and the
        // config is parsed from an empty string rather than a field of a null object.
        this.catalog = DatabaseClient.getCatalog(mContext, catalogId);
        if (this.catalog != null) {
            this.root_category = DatabaseClient.getCategory(mContext, this.catalog.root_category_id);
        }
        // Read by catalogId whether or not the catalog itself was found.
        this.permissions = DatabaseClient.getPermissions(mContext, catalogId);
        this.catalogConfig = CatalogConfig.parse(this.catalog == null ? "" : this.catalog.config);

        kioskConfig = KioskConfig.parse(mContext);
    }

    public boolean isValidFragment() {
        return this.catalog != null;
    }

    public void setListener() {
        if (view != null) {
            // Gives the root view a click handler that does nothing, so taps land on this screen
            // instead of passing through.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {/*Consumes clicks so they don't reach views beneath*/}
            });
        }
    }

    protected boolean isFragmentAlive() {
        // Always true here, so every gated lifecycle step and background runnable runs unless a
        // subclass overrides this.
        return true;
    }

    protected void setFragmentAlive() {/*No Action*/}

    public int getAlertDialogWidth() {
        // Half the device width, rounded: a width of 1081 gives 540.5, which rounds to 541.
        return Math.round(DeviceUtils.getWidth(mContext) / 2.0F);
    }

    public int getAlertDialogHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected void freeMemory() {/*No Action*/}
    // --------------------- Common Method -------------------------------------------------------
    // -------------------------- Helper Method --------------------------------------------------
    private void setContext() {
        FragmentActivity activity = getActivity();
        // Only a BaseActivity host is stored; otherwise mContext and baseActivity keep their
        // previous values.
        if (activity != null && activity instanceof BaseActivity) {
            this.mContext = baseActivity = (BaseActivity) activity;
        }
    }

    protected void runOnBgThread(final Runnable runnable, final String uniqueIdForThread) {
        Thread mThread = threadMap.get(uniqueIdForThread);
        // A new thread starts only if the id has no entry or its thread has finished; a call while
        // one is still alive is dropped, not queued.
        if (mThread == null || !mThread.isAlive()) {
            Thread popupThread = ViewUtils.runOnBgThread(new Runnable() {
                @Override
                public void run() {
                    // Checked on the worker itself so the work is skipped if the fragment stopped
                    // being alive before the thread ran.
                    if (isFragmentAlive() && runnable != null) {
                        runnable.run();
                    }

                    // Frees the id for reuse; if this removal runs before the put below, the map
                    // keeps a finished thread, which the isAlive check above treats as free.
                    threadMap.remove(uniqueIdForThread);
                }
            });

            threadMap.put(uniqueIdForThread, popupThread);
        }
    }

    private void stopThread(Thread thread) {
        if (thread != null) {
            // Interrupt only requests a stop; a runnable that ignores interruption runs to the
            // end.
            thread.interrupt();
        }
    }
    // -------------------------- Helper Method --------------------------------------------------
    // ------------------ Color Related Method Start ---------------------------------------------
    public abstract IThemeColorCallback getThemeColorCallback();

    public int getThemeBGColor() {
        IThemeColorCallback m = getThemeColorCallback();
        if (m != null) {
            return m.getThemeBGColor();
        } else {
            // This fallback needs a loaded catalog when no color callback is provided, as do the
            // two color methods below.
            return ColorUtils.getBgColor(mContext, catalog.getTheme().bg);
        }
    }

    public int getThemeTextColor() {
        IThemeColorCallback m = getThemeColorCallback();
        if (m != null) {
            return m.getThemeTextColor();
        } else {
            return ColorUtils.getTextColor(mContext, catalog.getTheme().text);
        }
    }

    public int getScreenColor() {
        IThemeColorCallback m = getThemeColorCallback();
        if (m != null) {
            return m.getScreenColor();
        } else {
            return ColorUtils.getScreenColor(mContext, catalog.getTheme().screen);
        }
    }

    public void applyThemeColor() {
        /*To Implement in child class*/
    }
    // ---------------------------- Color Related Method End -------------------------------------
    // ------------------------------ Theme Navigation Call ----------------------------------------
    protected int getKioskCategoryId() {
        if (baseCallback == null) {
            // Without a callback, the catalog's root category is used, so catalog must be loaded.
            return catalog.root_category_id;
        } else {
            return baseCallback.getKioskCategoryId();
        }
    }

    public boolean isHomeScreen() {
        return isHomeScreen;
    }

    public void setHomeScreen(boolean homeScreen) {
        isHomeScreen = homeScreen;
    }

    public FloatingButtonPageType getFloatingButtonPageType() {
        // Pages that don't override this report UNKNOWN.
        return FloatingButtonPageType.UNKNOWN;
    }

    public void onUserInteraction() {
        /*To Implement in child class*/
    }
    // ------------------------------ Theme Navigation Call ----------------------------------------
    // ------------------------------ End -------------------------------------------------------------
}
