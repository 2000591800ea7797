/*
 * Provides the base lifecycle for theme fragments. onCreate resolves the BaseActivity context,
 * reads the catalog id, loads the catalog and its config from the database, and then calls init.
 * onViewCreated then calls findView, configView, setListener, updateUI and processor in that
 * order. configView and updateUI run only when isValidFragment holds, which the base version ties
 * to a loaded catalog. Every step is gated by isFragmentAlive, which returns true in the base
 * version. Named background threads are tracked so that each name runs at most one thread at a
 * time, and onDestroy interrupts the tracked threads.
 */
package com.telmelix.android.kiosk.ui.theme.theme1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.misc.util.ColorUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.ui.CatalogConfig;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.activity.BaseActivity;
import com.telmelix.android.kiosk.ui.base.listener.IThemeColorCallback;
import com.telmelix.android.kiosk.ui.theme.theme1.listener.BaseCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public abstract class BaseFragment extends Fragment implements AnalyticsConstants {
    protected static final String CATALOG_ID = "catalog_id";
    protected Context mContext;
    protected BaseActivity baseActivity;
    protected BaseCallback baseCallback;
    protected DBCatalogModel catalog;
    protected int catalogId;
    protected CatalogConfig catalogConfig;
    protected View view;
    /**
     * This is a concurrent map because workers remove their own entries from background threads
     * while the main thread adds entries and iterates.
     */
    private Map<String, Thread> threadMap = new ConcurrentHashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFragmentAlive();

        // setContext also runs from onAttach and onResume. It assigns only when the activity is a
        // BaseActivity; otherwise mContext and baseActivity keep their earlier values, which are
        // null at first.
        setContext();

        Bundle bundle = getArguments();
        if (bundle != null) {
            readArguments(bundle);
        }

        // This runs even without arguments; catalogId then stays 0.
        if (isFragmentAlive()) loadFromStorage();
        // Returning here skips init.
        if (!isFragmentAlive()) return;

        init();
    }

    protected void setFragmentAlive() {
    }

    protected boolean isFragmentAlive() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setContext();

        if (context instanceof BaseCallback) {
            baseCallback = (BaseCallback) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // interrupt only signals each thread. A running task stops early only if it checks for
        // interruption. freeMemory runs whether or not there were threads.
        if (threadMap != null && !threadMap.isEmpty()) {
            for (String name : threadMap.keySet()) {
                stopThread(threadMap.get(name));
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        // Without a theme callback the screen colour reads the catalog, which may not be loaded.
        if (getThemeColorCallback() != null || catalog != null) view.setBackgroundColor(getScreenColor());

        // findView runs first because subclasses' configView and setListener use the views it
        // binds.
        if (isFragmentAlive()) findView(view);

        if (isFragmentAlive() && isValidFragment()) configView();

        if (isFragmentAlive()) setListener();

        if (isFragmentAlive() && isValidFragment()) updateUI();

        if (isFragmentAlive()) processor();
    }

    public void readArguments(Bundle bundle) {
        // A missing key yields 0.
        catalogId = bundle.getInt(CATALOG_ID);
    }

    public void loadFromStorage() {
        this.catalog = DatabaseClient.getCatalog(mContext, catalogId);
        // An empty string is parsed when no catalog was found.
        this.catalogConfig = CatalogConfig.parse(catalog == null ? "" : catalog.config);
    }

    public abstract int getLayoutResId();

    public abstract void findView(View view);

    public boolean isValidFragment() {
        return catalog != null;
    }

    public abstract void init();

    public abstract void configView();

    public void applyThemeColor() {
    }

    public void updateUI() {
    }

    public void setListener() {
    }

    public void processor() {
    }

    private void setContext() {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            this.baseActivity = (BaseActivity) activity;
            this.mContext = baseActivity;
        }
    }

    public void onUserInteraction() {
    }

    protected void freeMemory() {
    }

    /**
     * One thread per name. A call made while a live thread holds the same name is dropped, not
     * queued. For example, two back-to-back "load" calls run only the first. The worker removes
     * its own entry when it ends, even when isFragmentAlive skipped the task.
     */
    protected void runOnBgThread(final Runnable runnable, final String name) {
        Thread thread = threadMap.get(name);
        if (thread != null && thread.isAlive()) return;

        thread = ViewUtils.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                if (isFragmentAlive()) {
                    if (runnable != null) runnable.run();
                }
                threadMap.remove(name);
            }
        });

        threadMap.put(name, thread);
    }

    private void stopThread(Thread thread) {
        if (thread != null) {
            thread.interrupt();
        }
    }

    /**
     * Without a theme callback, this reads catalog.getTheme(), so the catalog must already be
     * loaded. The same holds for the two colour getters below.
     */
    public int getThemeBGColor() {
        IThemeColorCallback callback = getThemeColorCallback();

        if (callback != null) {
            return callback.getThemeBGColor();
        } else
            return ColorUtils.getBgColor(mContext, catalog.getTheme().bg);
    }

    public abstract IThemeColorCallback getThemeColorCallback();

    public int getThemeTextColor() {
        IThemeColorCallback callback = getThemeColorCallback();

        if (callback != null) {
            return callback.getThemeTextColor();
        } else
            return ColorUtils.getTextColor(mContext, catalog.getTheme().text);
    }

    public int getScreenColor() {
        IThemeColorCallback callback = getThemeColorCallback();

        if (callback != null) {
            return callback.getScreenColor();
        } else
            return ColorUtils.getScreenColor(mContext, catalog.getTheme().screen);
    }

    protected int getKioskCategoryId() {
        // This falls back to the catalog's root category when the activity is not a BaseCallback;
        // in that case the catalog must be loaded.
        return baseCallback == null ? catalog.root_category_id : baseCallback.getKioskCategoryId();
    }
}
