/*
 * Base for the theme2 fragments, fixing the order of their lifecycle steps. onCreate reads the
 * arguments, loads from storage and then calls init. onViewCreated runs findView, configView,
 * setListener, updateUI and processor, each gated by isFragmentAlive, and configView and updateUI
 * also by isValidFragment. It keeps the hosting BaseActivity as context, along with the catalog,
 * permissions and config loaded for catalogId. Background work runs through runOnBgThread, keyed
 * by tag, and those threads are interrupted on destroy before freeMemory runs. Theme colors come
 * from a subclass-supplied callback, or else from the catalog theme.
 */
package com.telmelix.android.kiosk.ui.theme.theme2.fragment;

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
import com.telmelix.android.kiosk.ui.theme.theme2.listener.BaseCallback;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseFragment extends DialogViewFragment implements AnalyticsConstants {
    protected static final String CATALOG_ID = "catalog_id";

    protected ArrayList<DBTypeModel> permissions;
    protected BaseActivity baseActivity;
    protected Context mContext;
    protected View view;
    protected DBCatalogModel catalog;
    protected CatalogConfig catalogConfig;
    protected int catalogId;
    protected BaseCallback baseCallback;

    /**
     * Maps each tag to the last thread started for it. A new start for the same tag replaces the
     * entry.
     */
    private Map<String, Thread> map = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before anything else, so ContentFragment can mark its host alive before the alive
        // checks below.
        setFragmentAlive();
        // The context is refreshed in onAttach, onCreate and onResume, but only when the activity
        // is a BaseActivity. Otherwise baseActivity and mContext keep their previous values.
        setContext();
        Bundle args = getArguments();
        if(args != null) {
            readArguments(args);
        }

        // Aliveness is checked before each step separately, so if it turns false between steps,
        // the remaining steps are skipped.
        if(isFragmentAlive()) {
            loadFromStorage();
        }

        if(isFragmentAlive()) {
            init();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setContext();
        if(context instanceof BaseCallback) {
            baseCallback = (BaseCallback)context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Interrupting only signals the threads; a runnable that ignores interruption keeps
        // running.
        if(map != null && !map.isEmpty()) {
            for (String key : map.keySet()) {
                stopThread(map.get(key));
            }
            map.clear();
        }

        // Subclass cleanup runs after the background threads have been signalled.
        freeMemory();
    }

    @Override
    public void onResume() {
        super.onResume();
        setContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(getLayoutResId(), container, false);
    }

    public abstract int getLayoutResId();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        if(isFragmentAlive()) {
            findView(view);
        }

        // configView and updateUI need a valid fragment (by default, a loaded catalog), while
        // findView, setListener and processor run even when it is invalid.
        if(isFragmentAlive() && isValidFragment()) {
            configView();
        }

        if(isFragmentAlive()) {
            setListener();
        }

        if(isFragmentAlive() && isValidFragment()) {
            updateUI();
        }

        if(isFragmentAlive()) {
            processor();
        }
    }

    public void readArguments(Bundle args) {
        catalogId = args.getInt(CATALOG_ID);
    }

    public void loadFromStorage() {
        catalog = DatabaseClient.getCatalog(mContext, catalogId);
        permissions = DatabaseClient.getPermissions(mContext, catalogId);
        // A missing catalog still yields a config, parsed from an empty string.
        catalogConfig = CatalogConfig.parse(catalog == null ? "" : catalog.config);
    }

    public boolean isValidFragment() {
        return catalog != null;
    }

    protected void setFragmentAlive() {

    }

    /**
     * Always alive by default; ContentFragment overrides this to ask its host.
     */
    protected boolean isFragmentAlive() {
        return true;
    }

    private void setContext() {
        FragmentActivity a = getActivity();
        if(a != null && a instanceof BaseActivity) {
            baseActivity = (BaseActivity)a;
            this.mContext = baseActivity;
        }
    }

    /**
     * Runs the runnable on a background thread, unless a thread for the same tag is still alive.
     */
    protected void runOnBgThread(final Runnable runnable, final String tag) {
        // A request is dropped, not queued, while the previous thread for the same tag is alive.
        // Two quick calls with the same tag start only one thread.
        Thread thread1 = map.get(tag);
        if(thread1 != null && thread1.isAlive()) {
            return;
        }

        Thread thread = ViewUtils.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                // Aliveness is checked when the thread runs, not when the work is requested.
                if(isFragmentAlive()) {
                    if(runnable != null) {
                        runnable.run();
                    }
                }
            }
        });
        map.put(tag, thread);
    }

    private void stopThread(Thread thread) {
        if(thread != null) {
            thread.interrupt();
        }
    }

    protected void freeMemory() {

    }

    public abstract void findView(View view);

    public abstract void configView();

    public abstract IThemeColorCallback getThemeColorCallback();

    public int getThemeBGColor() {
        IThemeColorCallback callback = getThemeColorCallback();
        // Without a callback, these color getters read the catalog theme, so catalog must already
        // be loaded.
        return callback != null ? callback.getThemeBGColor() : ColorUtils.getBgColor(mContext, catalog.getTheme().bg);
    }

    public int getThemeTextColor() {
        IThemeColorCallback callback = getThemeColorCallback();
        return callback != null ? callback.getThemeTextColor() : ColorUtils.getTextColor(mContext, catalog.getTheme().text);
    }

    public int getScreenColor() {
        IThemeColorCallback callback = getThemeColorCallback();
        return callback != null ? callback.getScreenColor() : ColorUtils.getScreenColor(mContext, catalog.getTheme().screen);
    }

    public void setListener() {

    }

    public void updateUI() {

    }

    public void onUserInteraction() {

    }

    public void processor() {

    }

    protected int getKioskCategoryId() {
        // Falls back to the catalog's root category when the host activity is not a BaseCallback,
        // which again needs a loaded catalog.
        return baseCallback == null ? catalog.root_category_id : baseCallback.getKioskCategoryId();
    }

    public abstract void init();

    public void applyThemeColor() {

    }
}
