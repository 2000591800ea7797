/*
 * Fixes the order of setup steps for theme fragments. onCreate reads the arguments, loads the
 * catalog, permissions and config from the database, then calls init. onViewCreated then runs
 * findView, configView, setListener, updateUI and processor. configView and updateUI run only when
 * isValidFragment holds, which by default needs a loaded catalog. It also tracks the host activity
 * as the context, runs named background threads without duplicates, and resolves theme colors from
 * a callback or from the catalog theme.
 */
package com.telmelix.android.kiosk.ui.theme.theme4.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.misc.util.ColorUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.ui.CatalogConfig;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.activity.BaseActivity;
import com.telmelix.android.kiosk.ui.base.fragment.DialogViewFragment;
import com.telmelix.android.kiosk.ui.base.listener.IThemeColorCallback;
import com.telmelix.android.kiosk.ui.theme.theme4.listener.BaseCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseFragment extends DialogViewFragment implements AnalyticsConstants {


    protected static final String CATALOG_ID = "catalog_id";

    protected BaseCallback baseCallback;
    protected BaseActivity baseActivity;
    protected Context mContext;

    protected View view;
    protected int catalogId;

    protected DBCatalogModel catalog;
    protected ArrayList<DBTypeModel> permissions;
    protected CatalogConfig catalogConfig;

    /**
     * Holds running background threads keyed by name. The map is concurrent because worker threads
     * remove their own entries.
     */
    private Map<String, Thread> threadMap = new ConcurrentHashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFragmentAlive();
        // The context must be set before loadFromStorage, which passes mContext to the database
        // client.
        setContext();

        Bundle extras = getArguments();
        if (extras != null)
            readArguments(extras);

        // isFragmentAlive returns true here, so every step runs; a subclass can override it to
        // stop the sequence between steps.
        if (isFragmentAlive())
            loadFromStorage();

        if (isFragmentAlive())
            init();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set again here and in onResume, so baseActivity and mContext follow the current host
        // activity.
        setContext();

        // If the host does not implement BaseCallback, baseCallback stays null and
        // getKioskCategoryId falls back to the catalog root.
        if (context instanceof BaseCallback) {
            baseCallback = (BaseCallback) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Interrupts each tracked thread. An interrupt only signals the thread, so a runnable that
        // ignores it keeps running.
        if (threadMap != null && !threadMap.isEmpty()) {
            for (String key : threadMap.keySet()) {
                stopThread(threadMap.get(key));
            }
            threadMap.clear();
        }

        // freeMemory runs last, after background threads have been signalled to stop.
        freeMemory();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;

        if (isFragmentAlive())
            findView(view);

        // Example: with a null catalog, findView, setListener and processor still run, but
        // configView and updateUI are skipped.
        if (isFragmentAlive() && isValidFragment())
            configView();

        if (isFragmentAlive())
            setListener();

        if (isFragmentAlive() && isValidFragment())
            updateUI();

        if (isFragmentAlive())
            processor();
    }


    protected void setFragmentAlive() {
    }

    protected boolean isFragmentAlive() {
        return true;
    }

    public abstract int getLayoutResId();

    public void readArguments(Bundle bundle) {
        catalogId = bundle.getInt(CATALOG_ID);
    }

    public void loadFromStorage() {
        catalog = DatabaseClient.getCatalog(mContext, catalogId);
        permissions = DatabaseClient.getPermissions(mContext, catalogId);
        // A missing catalog is parsed as an empty config string instead of null.
        catalogConfig = CatalogConfig.parse(catalog != null ? catalog.config : "");
    }

    public abstract void init();

    public abstract void findView(View view);


    public abstract void configView();

    public void setListener() {

    }

    public void updateUI() {

    }

    public void processor() {

    }


    protected void freeMemory() {

    }

    public boolean isValidFragment() {
        return catalog != null;
    }

    @Override
    public void onResume() {
        super.onResume();
        setContext();
    }

    private void setContext() {
        FragmentActivity activity = getActivity();

        if (activity != null && activity instanceof BaseActivity) {
            baseActivity = (BaseActivity) activity;
            mContext = baseActivity;
        }
    }

    /**
     * A second call with the same name is ignored while the earlier thread is alive. The thread
     * removes its own entry when done, so the name can then be reused.
     */
    protected void runOnBgThread(final Runnable runnable, final String name) {
        Thread thread = threadMap.get(name);
        if (thread != null && thread.isAlive()) {
            return;
        }
        Thread nThread = ViewUtils.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                // Aliveness is checked once when the thread starts, not while the runnable runs.
                if (isFragmentAlive() && runnable != null) {
                    runnable.run();
                }
                threadMap.remove(name);
            }
        });
        threadMap.put(name, nThread);
    }

    private void stopThread(Thread thread) {
        if (thread != null) {
            thread.interrupt();
        }
    }

    public abstract IThemeColorCallback getThemeColorCallback();

    public int getThemeBGColor() {
        IThemeColorCallback callback = getThemeColorCallback();
        if (callback != null) {
            return callback.getThemeBGColor();
        } else {
            // Without a callback, these colors are read from the catalog theme, so the catalog
            // must already be loaded.
            return ColorUtils.getBgColor(mContext, catalog.getTheme().bg);
        }
    }

    public int getThemeTextColor() {
        IThemeColorCallback callback = getThemeColorCallback();
        if (callback != null) {
            return callback.getThemeTextColor();
        } else {
            return ColorUtils.getTextColor(mContext, catalog.getTheme().text);
        }
    }

    public int getScreenColor() {
        IThemeColorCallback callback = getThemeColorCallback();
        if (callback != null) {
            return callback.getScreenColor();
        } else {
            return ColorUtils.getScreenColor(mContext, catalog.getTheme().screen);
        }
    }

    public void onUserInteraction() {

    }

    public void applyThemeColor() {

    }

    /**
     * Uses the host's kiosk category id when a callback exists; otherwise uses the catalog root
     * category, which requires a loaded catalog.
     */
    protected int getKioskCategoryId() {
        if (baseCallback == null) {
            return catalog.root_category_id;
        } else {
            return baseCallback.getKioskCategoryId();
        }
    }
}
