/*
 * Base class for the theme's fragments: it fixes the order in which subclasses load data and bind
 * views, and it tracks named background threads. onCreate reads the arguments and loads the
 * catalog. onViewCreated then, only for a valid fragment, calls findView, configView, setListener,
 * updateUI and processor in that order. Threads started through runOnBgThread are kept by name and
 * interrupted in onDestroy before freeMemory runs.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.fragment;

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
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseFragment extends Fragment implements AnalyticsConstants {
    protected static final String CATALOG_ID = "catalog_id";

    protected Context mContext;
    protected BaseActivity baseActivity;
    protected int catalogId;

    protected DBCatalogModel catalog;
    protected CatalogConfig catalogConfig;

    protected View view;

    /**
     * A concurrent map is used because background threads remove their own entries while the main
     * thread adds entries and iterates over them.
     */
    private Map<String, Thread> threadMap = new ConcurrentHashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is set before loading because loadFromStorage passes mContext to the
        // database.
        setContext();

        Bundle args = getArguments();
        if (args != null) {
            readArguments(args);
        }

        loadFromStorage();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        setContext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (threadMap != null && !threadMap.isEmpty()) {
            Set<String> keySet = threadMap.keySet();
            for (String key:
                 keySet) {
                // interrupt only asks each thread to stop; a runnable that ignores interruption
                // still runs to its end.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;

        // Applied only when a catalog is present, because the screen colour reads it.
        if (catalog != null) {
            this.view.setBackgroundColor(getScreenColor());
        }

        // findView comes first because configView, setListener and updateUI use the views it
        // finds.
        if (isValidFragment()) {
            findView(view);
            configView();
            setListener();
            updateUI();
            processor();
        }
    }

    public abstract int getLayoutResId();

    public void onUserInteraction() {

    }

    public void readArguments(Bundle arg) {
        catalogId = arg.getInt(CATALOG_ID);
    }

    public void loadFromStorage() {
        catalog = DatabaseClient.getCatalog(mContext, catalogId);
        // Without a catalog, the config is parsed from an empty string.
        catalogConfig = CatalogConfig.parse(catalog == null? "" : catalog.config);
    }

    public boolean isValidFragment() {
        // Subclasses add their own data checks to this. A false result leaves the view unbound.
        return catalog != null;
    }

    public abstract void findView(View v);

    public void setListener() {

    }

    public abstract void configView();

    public void processor() {

    }

    public void updateUI() {

    }

    private void setContext() {
        FragmentActivity context = getActivity();
        // Only a BaseActivity host is stored, and any other host leaves mContext and baseActivity
        // as they were. This runs in onAttach, onCreate and onResume.
        if (context != null && context instanceof BaseActivity) {
            this.mContext = this.baseActivity = (BaseActivity) context;
        }
    }

    protected void runOnBgThread(Runnable runnable, String name) {
        Thread mainThread = this.threadMap.get(name);
        // A second call with the same name is ignored while that thread is alive, but an entry
        // whose thread has ended gets replaced. This also covers a thread that finished before its
        // entry was put, whose removal ran first.
        if (mainThread != null && mainThread.isAlive()) {
            return;
        }

        Thread bgThread = ViewUtils.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                if (runnable != null) {
                    runnable.run();
                }

                // Each thread removes its own entry after the runnable returns, so the name can be
                // used again.
                threadMap.remove(name);
            }
        });

        threadMap.put(name, bgThread);
    }

    private void stopThread(Thread thread) {
        if (thread != null) {
            thread.interrupt();
        }
    }

    protected void freeMemory()  {};

    /**
     * The three colour getters read the catalog's theme, so they need a loaded catalog.
     */
    public int getThemeBGColor() {
        return ColorUtils.getBgColor(mContext, catalog.getTheme().bg);
    }
    public int getThemeTextColor() {
        return ColorUtils.getTextColor(mContext, catalog.getTheme().text);
    }
    public int getScreenColor() {
        return ColorUtils.getScreenColor(mContext, catalog.getTheme().screen);
    }

    /**
     * The catalog's root category is the one BannerFragment treats as the kiosk category. This
     * also needs a loaded catalog.
     */
    protected int getKioskCategoryId() {
        return catalog.root_category_id;
    }
}
