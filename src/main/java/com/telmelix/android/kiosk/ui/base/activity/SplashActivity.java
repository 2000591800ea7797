/*
 * Runs the kiosk start-up sequence as a chain of stages: runtime permissions, app environment, app
 * version, kiosk registration, catalog sync, and finally launching the catalog. Each stage either
 * finishes at once and calls the next, or sends an APIClient request whose reply arrives in
 * onApiClientSuccess. That method reloads the stored catalog and routes on the request tag to the
 * matching response handler. Several paths can reach the same later stage, so those stages are
 * guarded by one-shot boolean flags and run at most once per activity instance. A stage that
 * cannot continue hands off to an error, update or registration screen.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.integration.fcm.MyFirebaseMessagingService;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.CatalogUtils;
import com.telmelix.android.kiosk.misc.util.DeviceUtils;
import com.telmelix.android.kiosk.misc.util.DownloadCountUtils;
import com.telmelix.android.kiosk.misc.util.FileUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.PermissionUtils;
import com.telmelix.android.kiosk.misc.util.ScriptUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.misc.util.WifiUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.db.EnvironmentModel;
import com.telmelix.android.kiosk.model.ui.ScaleConfig;
import com.telmelix.android.kiosk.storage.setting.SPHelper;
import com.telmelix.android.kiosk.storage.setting.SettingClient;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.dialog.StatusProgressDialog;
import com.telmelix.android.kiosk.ui.helper.MimeTypeHelper;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;

import java.util.ArrayList;

public class SplashActivity extends BaseActivity implements APIClientCallBack, AppConstants {

    private static final String LOG_CLASS = "SplashActivity";
    private APIClientCallBack apiClientCallBack = this;

    private ImageView ivLogo;
    private TextView tvPoweredBy;

    private DBCatalogModel catalog;
    private ArrayList<DBTypeModel> permissions;
    private DBCategoryModel root_category;

    /**
     * isEnvironmentCheck is set in onCreate and cleared by configData after the first
     * checkEnvironment, so later configData calls do not restart the chain; only onActivityResult
     * re-runs it.
     */
    private boolean isEnvironmentCheck, isShowCatalogDownladStatus;
    /**
     * Marks the outstanding SET_ENVIRONMENT request as the silent refresh, so its reply updates
     * settings without re-entering the start-up chain.
     */
    private boolean isBackgroundEnvRequest;
    /**
     * Tag of the request that last opened the progress dialog; hideProgressDialog compares replies
     * against it.
     */
    private APIClientCallBack.TAG tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity(LOG_CLASS, R.layout.activity_splash, BaseActivity.TAG.NO_ACTION_BAR);

        PackageInfo packageInfo = DeviceUtils.getPackageInfo(mContext, getPackageName());

        if(packageInfo != null){
            // the app has been updated since its first install
            if(packageInfo.firstInstallTime < packageInfo.lastUpdateTime) {
                PermissionUtils.allowAllOptionalPermission(mContext);
            }
        }

        isEnvironmentCheck = true;

        FileUtils.cleanDirectory(mContext);

        // clear old settings values
        SPHelper.putStringSet(mContext, "catalogsReqInfo", null);
        SettingHelper.setDebugMapTime(mContext, 0L);

        MyFirebaseMessagingService.saveFcmToken(mContext);

        MimeTypeHelper.getInstance(mContext);

        // The catalog language id comes from the launching intent, defaulting to 0 when the extra
        // is absent, and is stored before the localized strings are initialised.
        SettingHelper.setCatalogLanguageId(mContext, getIntent().getIntExtra("catalog_language_id", 0));
        LocalizeStringUtils.initCatalogLanguageStrings(mContext);

        ScaleConfig.computeDefaultValues(mContext);

        ScriptUtils.reset(mContext);
    }

    // reads the kiosk catalog id and title from settings
    @Override
    public void readIntent() {
        enterpriseCatalogId = SettingHelper.getKioskCatalogId(mContext);
        enterpriseCatalogTitle = SettingHelper.getKioskTitle(mContext);
    }


    // loads the catalog, its permissions and root category from the database
    @Override
    public void loadFromStorage() {
        catalog = DatabaseClient.getCatalog(mContext, enterpriseCatalogId);
        permissions = DatabaseClient.getPermissions(mContext, enterpriseCatalogId);
        // The root category is only looked up when a catalog row exists; otherwise root_category
        // keeps whatever it held before.
        if(catalog != null){
            root_category = DatabaseClient.getCategory(mContext, catalog.root_category_id);
        }

        // Runs even when catalog is null, as on a start before insertCatalog has stored a row.
        DownloadCountUtils.calculateDownloadCount(mContext, catalog, null);
    }

    // sets the theme of the page and calls check environment if necessary
    @Override
    public void configData() {
        if(catalog != null){
            mTheme = catalog.getTheme();
        }
        if(isEnvironmentCheck){
            checkEnvironment();
            isEnvironmentCheck = false;
        }
    }

    @Override
    public void findView() {
        ivLogo = (ImageView) findViewById(R.id.logo);
        tvPoweredBy = (TextView) findViewById(R.id.powered_by);
    }

    // sets logo width to half the screen width
    @Override
    public void configView() {
        // For example, a 1080-pixel-wide screen gives a 540-pixel logo.
        ivLogo.getLayoutParams().width = DeviceUtils.getWidth(mContext) / 2;
        tvPoweredBy.setText(LocalizeStringUtils.getString(mContext, R.string.msg_powered_by));
    }

    @Override
    public void setListener() {

    }

    @Override
    public void updateUI() {

    }

    @Override
    public boolean isValidActivity() {
        return true;
    }

    //handles API client call back - checking environment and app version, registering kiosk, syncing catalog
    @Override
    public void onApiClientSuccess(final String result, APIClientCallBack.TAG tag) {
        // The dialog is hidden only if this reply's tag is the one that opened it, so a late reply
        // from an earlier stage leaves the current stage's dialog up.
        hideProgressDialog(tag);
        // Reloads catalog, permissions and root category first, because the handlers below read
        // these fields after the request may have changed the stored data.
        loadFromStorage();

        if(tag == APIClientCallBack.TAG.SET_ENVIRONMENT ){
            // Any environment reply re-arms get_env, which lets a later checkEnvironment start a
            // background refresh.
            SettingHelper.putBoolean(mContext, "get_env", true);
            // A background refresh must not re-enter the chain, which has already moved past this
            // stage.
            if(!isBackgroundEnvRequest){
                checkEnvironmentResponse();
            }
            isBackgroundEnvRequest = false;
        } else if(tag == APIClientCallBack.TAG.VERSION_CHECK){
            checkAppVersionResponse(result);
        } else if(tag == APIClientCallBack.TAG.REGISTER_KIOSK){
            registerKioskResponse(result);
        } else if(tag == APIClientCallBack.TAG.SYNC_CATALOG && !isStageOpenEnterpriseCatalogArrived){
            downloadEnterpriseCatalogResponse(result);
        }
    }

    public void launchApp() {
        // Stops when checkError reports a problem with the loaded catalog or its permissions.
        if(checkError(catalog, permissions)){
            return;
        }
        IntentUtils.launchCatalog(mContext);
    }

    private boolean isPermissionGranted(){
        // Runtime permissions exist only from API 23. REQUEST_PERMISSION_ACTIVITY is matched in
        // onActivityResult, which re-runs checkEnvironment.
        if(!PermissionUtils.isAllPermissionGranted(mContext) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            startActivityForResult(new Intent(mContext, PermissionActivity.class), REQUEST_PERMISSION_ACTIVITY);
            return false;
        } else {
            return true;
        }
    }

    // checks the stored environment, fetching it from the server when it is missing or invalid
    private void checkEnvironment(){
        // When PermissionActivity is opened, the chain pauses here until onActivityResult calls
        // this method again.
        if(!isPermissionGranted()){
            return;
        }

        // Cleared when a foreground environment request is sent, so the background refresh below
        // cannot send a second request alongside it.
        boolean isUpdateEnv = true;

        EnvironmentModel environmentModel = EnvironmentModel.parse(mContext);
        // A missing or invalid environment is fetched and the chain continues in
        // checkEnvironmentResponse; without internet the start-up cannot proceed.
        if(environmentModel == null || environmentModel.isInvalidEnvironment()) {
            if(WifiUtils.isInternetAccess(mContext)){
                showProgressDialog(R.string.msg_getting_app_env, APIClientCallBack.TAG.SET_ENVIRONMENT);

                SettingHelper.putBoolean(mContext, "get_env", false);
                APIClient.setEnvironment(mContext, apiClientCallBack, APIClientCallBack.TAG.SET_ENVIRONMENT);
                isUpdateEnv = false;
            } else {
                startActivityWithFinishAffinity(new Intent(mContext, ErrorServerUnreachableActivity.class));
            }

        } else {
            checkAppVersion();
        }

        // refresh the environment in the background when no request is already running
        if(SettingHelper.getBoolean(mContext, "get_env", false)) {
            // Needs a completed earlier fetch (get_env true), SettingClient saying a refresh is
            // due, and no foreground fetch sent above; get_env is cleared before sending so a
            // repeated call does not send twice.
            if(SettingClient.isUpdateEnvironment(mContext) && isUpdateEnv){
                SettingHelper.putBoolean(mContext, "get_env", false);
                isBackgroundEnvRequest = true;
                APIClient.setEnvironment(mContext, apiClientCallBack, APIClientCallBack.TAG.SET_ENVIRONMENT);
            }
        }
    }

    // check for errors in the updated environment
    private void checkEnvironmentResponse(){
        // Re-parses the stored environment after the fetch; if it is still missing or invalid the
        // start-up stops at the error screen.
        EnvironmentModel environmentModel = EnvironmentModel.parse(mContext);
        if(environmentModel == null || environmentModel.isInvalidEnvironment()) {
            startActivityWithFinishAffinity(new Intent(mContext, ErrorServerUnreachableActivity.class));
        } else {
            checkAppVersion();
        }
    }

    // check for an app update
    private void checkAppVersion(){
        String versionCheckTime = SettingHelper.getVersionCheckTime(mContext);

        // With a version check time already stored, the request runs without a dialog and the
        // chain moves on to checkLoginSession at once; with none stored, the dialog shows and the
        // chain waits for checkAppVersionResponse.
        if(SettingClient.shouldCheckAppVersion(mContext)){
            if(StringUtils.isEmptyString(versionCheckTime)){
                showProgressDialog(R.string.msg_checking_app_version, APIClientCallBack.TAG.VERSION_CHECK);
            }
            APIClient.versionCheck(mContext, apiClientCallBack, APIClientCallBack.TAG.VERSION_CHECK);
        } else {
            // No check is due and none was ever stored, so there is no version result to rely on
            // and start-up stops.
            if(StringUtils.isEmptyString(versionCheckTime)){
                startActivityWithFinishAffinity(new Intent(mContext, ErrorServerUnreachableActivity.class));
            }
        }

        if(!StringUtils.isEmptyString(versionCheckTime)){
            checkLoginSession();
        }
    }

    private void checkAppVersionResponse(final String result){
        String versionCheckTime = SettingHelper.getVersionCheckTime(mContext);

        // A success reply while shouldCheckAppVersion still holds leads to the update screen;
        // otherwise the chain continues to the login stage.
        if(result.equalsIgnoreCase("success")){
            if(SettingClient.shouldCheckAppVersion(mContext)){
                startActivityWithFinishAffinity(new Intent(mContext, ErrorAppUpdateActivity.class));
            } else {
                checkLoginSession();
            }
        } else {
            // On failure with a stored check time, checkLoginSession already ran from
            // checkAppVersion, so nothing more is done here.
            if(StringUtils.isEmptyString(versionCheckTime)) {
                startActivityWithFinishAffinity(new Intent(mContext, ErrorServerUnreachableActivity.class));
            }
        }
    }


    private void registerKioskResponse(final String result){
        // The reply body is not examined; checkKiosk decides from SettingClient.isValidApiToken.
        checkKiosk();
    }

    private boolean isAlreadyCheckKiosk;
    // check for registered kiosk
    private void checkKiosk(){

        // One-shot guard: checkKiosk is reached both directly from checkLoginSession and from the
        // REGISTER_KIOSK reply.
        if(isAlreadyCheckKiosk){
            return;
        }
        isAlreadyCheckKiosk = true;

        int catalog_id;

        if(SettingClient.isValidApiToken(mContext)){

            // With a valid token the kiosk catalog id and title are re-read from settings and
            // storage is reloaded, so insertCatalog and the sync see current values.
            catalog_id = SettingHelper.getKioskCatalogId(mContext);

            enterpriseCatalogId = catalog_id;
            enterpriseCatalogTitle = SettingHelper.getKioskTitle(mContext);
            loadFromStorage();

            insertCatalog();
            downloadEnterpriseCatalog();

        } else {
            String kioskCode = SettingHelper.getKioskCode(mContext);
            // A kiosk code that is non-empty and not the literal text null leads to registration;
            // anything else ends at the error screen.
            if(!TextUtils.isEmpty(kioskCode) && !kioskCode.equalsIgnoreCase("null")){
                startActivityWithFinishAffinity(new Intent(mContext, RegisterActivity.class));
            } else {
                startActivityWithFinishAffinity(new Intent(mContext, ErrorServerUnreachableActivity.class));
            }
        }
    }

    private boolean isStageLoginArrived = false;
    // start checking login session in background
    private void checkLoginSession(){
        // Reached from both checkAppVersion and checkAppVersionResponse; the flag keeps it to one
        // run.
        if(isStageLoginArrived){
            return;
        }
        isStageLoginArrived = true;

        boolean isReturnFromMethod = false;

        // With internet, registerKiosk is always sent. Without a valid token the chain waits for
        // its REGISTER_KIOSK reply; with one, or without internet, checkKiosk runs right away and
        // the later reply finds it already done.
        if(WifiUtils.isInternetAccess(mContext)) {

            if(!SettingClient.isValidApiToken(mContext)){
                showProgressDialog(R.string.msg_getting_kiosk_info, APIClientCallBack.TAG.REGISTER_KIOSK);
                isReturnFromMethod = true;
            }

            APIClient.registerKiosk(this, apiClientCallBack);
        }

        if(isReturnFromMethod){
            return;
        }

        checkKiosk();
    }

    private boolean isStageDownloadEnterpriseArrived = false;

    // inserts a new catalog entry when none is stored
    private void insertCatalog(){
        // A missing catalog row is treated as a fresh start: the database, other catalog
        // directories and catalog-specific settings are wiped, then a row with status new and an
        // empty updated_at is inserted under enterpriseCatalogId.
        if(catalog == null){
            DatabaseClient.cleanDatabase(mContext);
            FileUtils.clearKioskOtherCatalogDirectory(mContext);
            SettingClient.clearCatalogSpecificData(mContext);

            DBCatalogModel model = new DBCatalogModel();
            model.id = enterpriseCatalogId;
            model.catalog_id = enterpriseCatalogId;
            model.catalog_status = "new";
            model.updated_at = "";

            DatabaseClient.insertCatalog(mContext, model);
        }
    }

    private void downloadEnterpriseCatalog(){
        if(isStageDownloadEnterpriseArrived){
            return;
        }
        isStageDownloadEnterpriseArrived = true;

        // Without a root category there is nothing to show, so the dialog waits for the sync
        // reply; with one, the stored catalog opens at once while the sync carries on.
        if (root_category == null) {
            showProgressDialog(R.string.msg_loading, APIClientCallBack.TAG.SYNC_CATALOG);
            syncEnterpriseCatalog(apiClientCallBack);
        } else {
            syncEnterpriseCatalog(apiClientCallBack);
            openEnterpriseCatalog();
        }

    }

    private void downloadEnterpriseCatalogResponse(String result){

        // Any result other than failed or ready is treated as an intermediate status: the dialog
        // text is updated and the handler waits for the next reply.
        if(!result.equals("failed") && !result.equals("ready")) {
            showProgressDialog(CatalogUtils.getStatusMessage(mContext, catalog), APIClientCallBack.TAG.SYNC_CATALOG);
            return;
        }

        checkReadyEnterpriseCatalog();
    }

    // open the catalog, or show the error screen if its root category is missing
    private void checkReadyEnterpriseCatalog(){
        // root_category was just reloaded by onApiClientSuccess; if it is still missing after the
        // sync, the catalog cannot be shown.
        if(root_category == null){
            startActivityWithFinish(new Intent(mContext, ErrorServerUnreachableActivity.class));
            return;
        }

        openEnterpriseCatalog();
    }

    // syncs current catalog using previously stored catalog model
    private void syncEnterpriseCatalog(APIClientCallBack callBack){
        if(callBack == apiClientCallBack && !isShowCatalogDownladStatus){
            isShowCatalogDownladStatus = true;

        }
        // The stored updated_at is passed to the sync, or an empty string when no catalog row
        // exists.
        String save_updated_at = catalog != null ? catalog.updated_at : "";
        CatalogUtils.syncCatalog(mContext, callBack, APIClientCallBack.TAG.SYNC_CATALOG, enterpriseCatalogId, enterpriseCatalogTitle, save_updated_at);
    }


    private boolean isStageOpenEnterpriseCatalogArrived = false;
    private int enterpriseCatalogId = 0;
    private String enterpriseCatalogTitle = "";

    // launch the app for the catalog
    private void openEnterpriseCatalog(){
        // Reached from both downloadEnterpriseCatalog and checkReadyEnterpriseCatalog; the flag
        // also makes onApiClientSuccess ignore later SYNC_CATALOG replies.
        if(isStageOpenEnterpriseCatalogArrived){
            return;
        }
        isStageOpenEnterpriseCatalogArrived = true;

        launchApp();
    }

    public void showProgressDialog(int message, APIClientCallBack.TAG tag) {
        showProgressDialog(LocalizeStringUtils.getString(mContext, message), tag);
    }

    public void showProgressDialog(String message, APIClientCallBack.TAG tag) {
        // Recording the tag lets hideProgressDialog close the dialog only for the matching reply.
        this.tag = tag;
        StatusProgressDialog.show(dialogContextWrapper, message);
    }

    private void hideProgressDialog(APIClientCallBack.TAG tag) {
        if (this.tag == tag) {
            StatusProgressDialog.hide(dialogContextWrapper);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from PermissionActivity restarts the chain whatever the result code;
        // isPermissionGranted reopens that activity if permissions are still missing.
        if(requestCode == REQUEST_PERMISSION_ACTIVITY){
            checkEnvironment();
        }
    }
}
