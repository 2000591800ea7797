/*
 * Gives every theme fragment the same lifecycle template. onCreate resolves the hosting activity,
 * reads arguments and loads the catalog. onViewCreated then runs findView, configView,
 * setListener, updateUI and processor in that order, but only when isValidFragment passes. The
 * class also keeps named background threads, so a name whose thread is still running is not
 * started again, and on destroy it interrupts them all before freeMemory runs.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseFragment extends Fragment implements AnalyticsConstants {
  protected static final String CATALOG_ID = "catalog_id";

  protected int catalogId;
  protected DBCatalogModel catalog;
  protected CatalogConfig catalogConfig;
  protected View view;
  protected BaseActivity baseActivity;
  protected Context mContext;

  /**
   * Shared between the UI thread and worker threads, which remove their own entry when done, hence
   * a concurrent map.
   */
  @NonNull
  private Map<String, Thread> threadMap = new ConcurrentHashMap<>();

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The context is set before arguments and storage are read, since loadFromStorage queries the
    // database with it.
    setContext();

    Bundle arguments = getArguments();
    if (arguments != null) {
      readArguments(arguments);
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
    // Interrupting only sets each thread's flag; a runnable has to check the flag to stop early.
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

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(getLayoutResId(), container, false);
  }

  @MainThread
  @CallSuper
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    this.view = view;
    // Applied only when a catalog is present, because the screen colour reads it.
    if (catalog != null) {
      view.setBackgroundColor(getScreenColor());
    }
    if (isValidFragment()) {
      findView(view);
      configView();
      setListener();
      updateUI();
      processor();
    }
  }

  @CallSuper
  public void readArguments(@NonNull Bundle arguments) {
    this.catalogId = arguments.getInt(CATALOG_ID);
  }

  @CallSuper
  public void loadFromStorage() {
    this.catalog = DatabaseClient.getCatalog(mContext, catalogId);
    // A missing catalog still yields a config, parsed from an empty string.
    this.catalogConfig = CatalogConfig.parse(catalog == null ? "" : catalog.config);
  }

  public void processor() {

  }

  public void updateUI() {

  }

  public void setListener() {

  }

  protected void freeMemory() {

  }

  public boolean isValidFragment() {
    // Subclasses extend this with their own checks; a false result leaves findView and the later
    // steps uncalled, so their fields stay unset.
    return catalog != null;
  }

  public abstract void findView(@NonNull View view);

  public abstract void configView();

  public void onUserInteraction() {

  }

  @LayoutRes
  public abstract int getLayoutResId();

  private void setContext() {
    FragmentActivity activity = getActivity();
    if (activity != null) {
      if (activity instanceof BaseActivity) {
        // mContext and baseActivity are set only when the host is a BaseActivity; otherwise they
        // keep their earlier value, which is null until the first success.
        this.mContext = this.baseActivity = (BaseActivity) activity;
      }
    }
  }

  protected void runOnBgThread(@Nullable Runnable runnable, @NonNull String name) {
    // A second request for a name whose thread is still alive is ignored, not queued.
    Thread thread = threadMap.get(name);
    if (thread != null && thread.isAlive()) {
      return;
    }
    thread = ViewUtils.runOnBgThread(new Runnable() {
      public void run() {
        if (runnable != null) {
          runnable.run();
        }
        // The entry is removed when the work finishes, so the same name can start again.
        threadMap.remove(name);
      }
    });
    threadMap.put(name, thread);
  }

  private void stopThread(@Nullable Thread thread) {
    if (thread != null) {
      thread.interrupt();
    }
  }

  /**
   * The three colour getters dereference catalog, so they need a non-null catalog.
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

  protected int getKioskCategoryId() {
    // The kiosk's category is the catalog's root category.
    return catalog.root_category_id;
  }
}
