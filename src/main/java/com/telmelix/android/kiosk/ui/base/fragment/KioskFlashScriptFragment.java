/*
 * Shows a script stored in the local database, with a ScriptHelper doing the view binding,
 * configuration and lifecycle work. The helper is created in initAfterLoadFromStorage, so that
 * step must run before findView and configView, which call it without a null check. The resume,
 * pause and destroy callbacks forward to the helper only while it exists, and onDestroy drops it
 * afterwards.
 */
package com.telmelix.android.kiosk.ui.base.fragment;

import android.os.Bundle;
import android.view.View;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.helper.ScriptHelper;

public class KioskFlashScriptFragment extends BaseKioskFlashFragment {

    private static final String SCRIPT_ID = "scriptId";

    public static KioskFlashScriptFragment newInstance(int catalogId, int scriptId) {
        Bundle args = new Bundle();
        args.putInt("catalogId", catalogId);
        args.putInt(SCRIPT_ID, scriptId);
        KioskFlashScriptFragment fragment = new KioskFlashScriptFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private int scriptId;
    private DBScriptModel script;
    private ScriptHelper scriptHelper;

    @Override
    protected void readArgs(Bundle args) {
        super.readArgs(args);
        scriptId = args.getInt(SCRIPT_ID);
    }

    @Override
    protected void loadFromStorage() {
        super.loadFromStorage();
        script = DatabaseClient.getScript(mContext, scriptId);

    }

    @Override
    protected void initAfterLoadFromStorage() {
        scriptHelper = new ScriptHelper();
    }

    @Override
    protected int getLayout() {
        return R.layout.theme2_kiosk_flash_script;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        // The helper binds to the layout_web container inside the root view.
        scriptHelper.findView(view.findViewById(R.id.layout_web));
    }

    @Override
    protected void configView() {
        super.configView();
        // The loaded script, the catalog id and the theme background color are handed to the
        // helper.
        scriptHelper.configView(mContext, catalogId, 0, getThemeBGColor(), script);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (scriptHelper != null) {
            scriptHelper.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (scriptHelper != null) {
            scriptHelper.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (scriptHelper != null) {
            scriptHelper.onDestroy(mContext);
        }

        // Clearing the helper after destroy makes any later onResume or onPause call a no-op.
        scriptHelper = null;
    }
}
