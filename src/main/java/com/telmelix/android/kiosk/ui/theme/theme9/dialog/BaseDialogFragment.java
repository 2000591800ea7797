/*
 * Base for theme9 full-screen dialogs that load a catalog by id and then build their UI through
 * overridable hooks. onCreate reads the arguments and loads from storage, which relies on the
 * Context saved in onAttach. onViewCreated tints the root view, and only when isValidFragment
 * passes it calls findView, configView, setListener and updateUI in that order. Subclasses extend
 * readArguments, loadFromStorage and isValidFragment to load and require their own data, and they
 * supply the layout.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.dialog;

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
    protected Context mContext;

    protected static final String CATALOG_ID = "catalogId";
    protected View view;
    protected int catalogId;
    protected DBCatalogModel catalog;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent full-screen style with no title bar lets the dim background set in
        // onViewCreated cover the whole screen.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        Bundle bundle = getArguments();
        if(bundle != null)
            readArguments(bundle);
        loadFromStorage();
    }

    protected void readArguments(Bundle bundle){
        // A missing catalogId reads as 0, and so does one when there are no arguments at all; the
        // catalog lookup then decides validity.
        catalogId = bundle.getInt(CATALOG_ID, 0);
    }

    protected void loadFromStorage(){
        catalog = DatabaseClient.getCatalog(mContext, catalogId);
    }

    /**
     * Subclasses add their own required data with &&. When this is false the view is still shown,
     * but none of the setup hooks run.
     */
    protected boolean isValidFragment() {
        return catalog != null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int resId = getLayoutResId();
        return inflater.inflate(resId, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        this.view.setBackgroundColor(ContextCompat.getColor(mContext, R.color.vp_dialog_black_transparent));
        if (isValidFragment()) {
            findView(view);
            configView();
            setListener();
            updateUI();
        }
    }

    protected void findView(View view) {

    }

    protected void configView() {

    }

    protected void updateUI(){

    }

    /**
     * By default, a tap anywhere on the root view that no child consumes closes the dialog.
     */
    protected void setListener(){
        this.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * These three getters read catalog.getTheme(), so they work only once the catalog has loaded;
     * the shown code calls them from configView, which runs after the validity check.
     */
    public int getThemeBGColor(){
        return ColorUtils.getBgColor(mContext, catalog.getTheme().bg);
    }

    public int getThemeTextColor(){
        return ColorUtils.getTextColor(mContext, catalog.getTheme().text);
    }

    public int getScreenColor(){
        return ColorUtils.getScreenColor(mContext, catalog.getTheme().screen);
    }

    protected abstract int getLayoutResId();
}
