/*
 * Lists the demo catalogs stored in the local database and downloads them one at a time when the
 * user presses the download button. Pressing the button copies every listed catalog into a queue,
 * hides the back and download buttons, and starts the first download on the API sync thread. Each
 * step the download client reports updates that catalog's row with a message and a progress value.
 * When a catalog completes, the next one is taken from the queue. Once the queue is empty, the
 * button comes back as a Done button that closes the screen.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.client.DemoDownloadClientCallback;
import com.telmelix.android.kiosk.misc.cmd.CommandType;
import com.telmelix.android.kiosk.misc.cmd.CommandUtil;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.ui.ColorTheme;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.base.adapter.DemoDownloadAdapter;
import com.telmelix.android.kiosk.ui.theme.KioskTheme;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.CircleIconHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DownloadDemoCatalogActivity extends BaseActivity implements CommandUtil.IgnoreCommandsOnActivity, APIClientCallBack, DemoDownloadClientCallback {

    private static final String LOG_CLASS = "DownloadDemoCatalogActivity";

    // Function
    private ArrayList<DBCatalogModel> demoCatalogs;
    /**
     * Backs the adapter and is cleared and refilled in place rather than replaced, so the list
     * object given to the adapter in configView stays the one that changes.
     */
    private List<DBCatalogModel> listDemoCatalogsUI = new ArrayList<>();

    /**
     * Filled from the UI list on each download click, and emptied one catalog per call to
     * downloadDemoCatalog, which runs first from the click and then after each completion.
     */
    private Queue<DBCatalogModel> catalogsQueue = new LinkedList<>();

    // UI
    private CircleIconHelper cihBack;
    private LinearLayout llContent;
    private RecyclerView rv;
    private TextView tvErrorMsg;
    private Button bDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity(LOG_CLASS, R.layout.activity_download_demo_catalog);
        cihBack = new CircleIconHelper();
    }

    @Override
    public void readIntent() {
    }

    @Override
    public void loadFromStorage() {
        // A null or empty result leaves the UI list empty, so configView shows the error message
        // in place of the content.
        this.demoCatalogs = DatabaseClient.getDemoCatalogs(mContext);

        listDemoCatalogsUI.clear();
        if(demoCatalogs != null && !demoCatalogs.isEmpty()){
            listDemoCatalogsUI.addAll(demoCatalogs);
        }
    }

    @Override
    public boolean isValidActivity() {
        return true;
    }

    @Override
    public void configData() {
        mTheme = ColorTheme.getDefault();
        mPageTitle = "";
    }

    @Override
    public void findView() {
        cihBack.findView(findViewById(R.id.layout_back));

        llContent = findViewById(R.id.layout_content);
        rv = findViewById(R.id.recycler_view);
        bDownload = findViewById(R.id.b_download);
        tvErrorMsg = findViewById(R.id.error_msg);
    }

    @Override
    public void configView() {
        final int bgColor = getThemeBGColor();
        final int textColor = getThemeTextColor();
        ViewUtils.isDarkTheme(getScreenColor());

        //
        // Header
        //
        cihBack.configView(mContext, androidx.appcompat.R.drawable.abc_ic_ab_back_material, bgColor, textColor);

        //
        // Bottom
        //
        String buttonText = LocalizeStringUtils.getString(mContext, R.string.txt_download);
        ViewUtils.setThemeProperty(bDownload, buttonText, bgColor, textColor, null);

        //
        // List
        //
        if(rv.getAdapter() == null){
            DemoDownloadAdapter adapter = new DemoDownloadAdapter(mContext, listDemoCatalogsUI);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
            rv.setLayoutManager(layoutManager);
            rv.setAdapter(adapter);

            adapter.setOnItemClickListener(new DemoDownloadAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(DBCatalogModel demo, int position) {

                }
            });
        }

        // rv, llContent and tvErrorMsg must already be set by findView at this point.
        if(listDemoCatalogsUI.isEmpty()){
            tvErrorMsg.setVisibility(View.VISIBLE);
            llContent.setVisibility(View.GONE);
        }
        else{
            tvErrorMsg.setVisibility(View.GONE);
            llContent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void setListener() {
        cihBack.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        bDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies every listed catalog into the queue in display order, so downloads follow
                // the order the rows appear in.
                if(listDemoCatalogsUI != null && !listDemoCatalogsUI.isEmpty()){
                    for(DBCatalogModel catalog: listDemoCatalogsUI){
                        catalogsQueue.add(catalog);
                    }
                }

                // Hiding both buttons stops the user from leaving or queueing the catalogs a
                // second time while downloads are running.
                cihBack.hide();
                bDownload.setVisibility(View.GONE);
                downloadDemoCatalog();
            }
        });
    }

    /**
     * Takes the next catalog from the queue and returns true if a download was started, or false
     * if the queue was empty, which onComplete uses to detect the end of the run.
     */
    private boolean downloadDemoCatalog(){
        if(catalogsQueue.isEmpty()){
            return false;
        }

        final DBCatalogModel catalog = catalogsQueue.poll();
        if(catalog != null) {
            // The request runs on the API helper's sync thread, not the UI thread; progress comes
            // back through this activity's callbacks.
            APIThread.getInstance().runOnThread(new Runnable() {
                @Override
                public void run() {
                    APIClient.downloadDemoCatalog(mContext, catalog, KioskTheme.BASE_THEME_HORIZONTAL.getThemeCodeAsInt(), DownloadDemoCatalogActivity.this, APIThread.THREAD_TYPE.SYNC_THREAD);
                }
            }, 1, APIThread.THREAD_TYPE.SYNC_THREAD);

            return true;
        }

        return false;
    }

    @Override
    public void onFailed(final DBCatalogModel model, String err) {
    }

    /**
     * The progress values across the callbacks go 0, 10, 60, 90 and then 100 in onComplete, each
     * paired with a status message for the row.
     */
    @Override
    public void onAddedInQueue(final DBCatalogModel demo) {
        updateList(demo.id, 0, "Adding Kiosk Demo Catalog [" + demo.title + "]");
    }

    /**
     * Posts to the UI thread, so callers on any thread can use it; the adapter records the message
     * and progress for the row matching catalogId, then redraws the whole list.
     */
    private void updateList(final int catalogId, final int progress, final String msg){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RecyclerView.Adapter adapter = rv.getAdapter();
                if(adapter instanceof DemoDownloadAdapter){
                    DemoDownloadAdapter a = (DemoDownloadAdapter) adapter;
                    a.updateDownloadInfo(catalogId, msg, progress);
                    a.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onSyncStarted(DBCatalogModel demo) {
        updateList(demo.id, 10, "Sync Started [" + demo.title + "]");
    }

    @Override
    public void onCatalogUpdating(DBCatalogModel demo) {
        updateList(demo.id, 60, "Updating Catalog [" + demo.title + "]");
    }

    @Override
    public void onSyncComplete(DBCatalogModel demo) {
        updateList(demo.id, 90, "Removing Kiosk Demo Catalog [" + demo.title + "]");
    }

    @Override
    public void onComplete(final DBCatalogModel demo) {
        String permissionStr = "";

        // Joins the permission slugs with commas, so slugs a and b give "a, b"; an empty list
        // leaves the string empty.
        List<DBTypeModel> permissionsList = DatabaseClient.getPermissions(mContext, demo.id);
        for(DBTypeModel permission: permissionsList){
            if(TextUtils.isEmpty(permissionStr)){
                permissionStr = permission.slug;
            }
            else{
                permissionStr += ", " + permission.slug;
            }
        }

        updateList(demo.id, 100, " [" + demo.title + "][" + permissionStr + "]");

        // Starts the next queued catalog; only when none is left does the button come back,
        // relabelled Done, with a listener that closes the activity.
        if(!downloadDemoCatalog()){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bDownload.setVisibility(View.VISIBLE);

                    String buttonText = LocalizeStringUtils.getString(mContext, R.string.txt_done);
                    ViewUtils.setThemeProperty(bDownload, buttonText, getThemeBGColor(), getThemeTextColor(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onApiClientSuccess(String data, APIClientCallBack.TAG requestTag) {

    }

    /**
     * A fresh list each call naming the four command types this screen asks to have ignored, so
     * register and sync commands don't run during demo downloads.
     */
    @Override
    public ArrayList<CommandType> getIgnoredCommandList() {
        ArrayList<CommandType> commandTypes = new ArrayList<>();
        commandTypes.add(CommandType.REGISTER);
        commandTypes.add(CommandType.FULL_SYNC);
        commandTypes.add(CommandType.SILENT_SYNC);
        commandTypes.add(CommandType.SYNC);

        return commandTypes;
    }
}
