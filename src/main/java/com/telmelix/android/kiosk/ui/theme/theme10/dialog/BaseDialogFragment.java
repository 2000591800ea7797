/*
 * Base for the full-screen translucent theme10 dialogs. onCreate reads the catalog id from the
 * arguments and then calls loadFromStorage to fetch the catalog. onViewCreated dims the background
 * and, only when isValidFragment passes, calls findView, configView, setListener and updateUI in
 * that order. Subclasses extend the readArguments, loadFromStorage and isValidFragment hooks to
 * fetch their own data. The colour getters read from the loaded catalog's theme.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ColorUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;

abstract class BaseDialogFragment extends DialogFragment {

    protected static final String CATALOG_ID = "catalogId";

    protected Context mContext;
    protected int catalogId;

    protected DBCatalogModel catalog;

    protected View view;

    public BaseDialogFragment() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so mContext is already set when loadFromStorage queries
        // the database.
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(
                DialogFragment.STYLE_NORMAL,
                android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        // With no arguments, catalogId stays 0 and the load still runs, usually leaving catalog
        // null and the fragment invalid.
        if (getArguments() != null) {
            readArguments(getArguments());
        }
        loadFromStorage();
    }

    protected void readArguments(@NonNull Bundle bundle) {
        // A missing key gives 0.
        this.catalogId = bundle.getInt(CATALOG_ID, 0);
    }

    protected void loadFromStorage() {
        catalog = DatabaseClient.getCatalog(mContext, catalogId);
    }

    protected boolean isValidFragment() {
        return catalog != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.view = view;
        view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.vp_dialog_black_transparent));

        // When the fragment is invalid, only the dimmed root is shown, and no dismiss-on-tap
        // listener is attached.
        if (isValidFragment()) {
            findView(view);
            configView();
            setListener();
            updateUI();
        }
    }

    protected abstract int getLayoutResId();

    protected void findView(View view) {
    }

    protected void configView() {
    }

    /**
     * By default, tapping anywhere on the root view closes the dialog; subclasses that call super
     * keep this behaviour.
     */
    protected void setListener() {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    protected void updateUI() {
    }

    /**
     * The three colour getters dereference catalog, so they may only be called after
     * isValidFragment has passed.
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
}
