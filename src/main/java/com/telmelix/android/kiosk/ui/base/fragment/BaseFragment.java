/*
 * Fixes the order of setup steps for kiosk fragments. onAttach and onCreate capture the hosting
 * BaseActivity as the context. onCreate then reads the arguments and loads the catalog and configs
 * through loadFromStorage. onViewCreated runs findView, configView, setListener and updateUI in
 * that order, so view setup can rely on loaded data and bound views. Subclasses supply the layout
 * and override the hooks, calling super where marked.
 */
package com.telmelix.android.kiosk.ui.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.ui.CatalogConfig;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.activity.BaseActivity;

public abstract class BaseFragment extends Fragment {
    protected static final String CATALOG_ID = "catalogId";

    protected View view;
    protected int catalogId;

    protected DBCatalogModel catalog;
    protected CatalogConfig catalogConfig;
    protected KioskConfig kioskConfig;

    protected BaseActivity baseActivity;
    protected Context mContext;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates getLayout() without attaching it, since the fragment manager adds the returned
        // view itself.
        return inflater.inflate(getLayout(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(view);
        configView();
        setListener();
        updateUI();
    }

    protected abstract @LayoutRes int getLayout();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set again before loadFromStorage, which reads the catalog through mContext.
        setContext();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, readArgs is skipped and catalogId stays 0.
            readArgs(bundle);
        }

        loadFromStorage();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        setContext();
    }

    private void setContext() {
        FragmentActivity activity = getActivity();
        // Only a BaseActivity host sets the fields; with any other host, baseActivity and mContext
        // stay null.
        if (activity != null && activity instanceof BaseActivity) {
            this.baseActivity = (BaseActivity) activity;
            this.mContext = baseActivity;
        }
    }

    /**
     * load all values from bundle
     *
     * @param arguments Bundle that contains all key-value pair
     */
    protected void readArgs(Bundle arguments) {
        catalogId = arguments.getInt(CATALOG_ID);
    }

    /**
     * all findViewById is done here to return back the respective View
     *
     * @param v Fragment's view
     */
    @CallSuper
    protected void findView(View v) {
        this.view = v;
    }

    /**
     * all views are setup here.
     * Assuming all values are loaded from function loadFromStorage()
     */
    protected void configView() {
    }

    /**
     * all listener setups
     */
    protected void setListener() {
    }


    /**
     * Update UI
     * Called after the view is created for updating state of view
     */
    protected void updateUI() {
    }

    @CallSuper
    protected void loadFromStorage() {
        // If no catalog is found, catalog stays null and the config is parsed from an empty
        // string, so catalog can be null from here on.
        catalog = DatabaseClient.getCatalog(mContext, catalogId);

        String config = catalog == null ? "" : catalog.config;
        catalogConfig = CatalogConfig.parse(config);

        kioskConfig = KioskConfig.parse(mContext);
    }
}
