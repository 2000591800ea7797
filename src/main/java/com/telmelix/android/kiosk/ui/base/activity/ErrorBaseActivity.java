/*
 * Shared base for the error screens: it loads the saved kiosk catalog, reads the app version, and
 * fills a header with online or offline status and a multi-line diagnostics block. Subclasses
 * supply the log tag, set the message and button label after calling super.configView, and decide
 * what happens in onRetryClick. The retry listener is fixed here: a click hides the content, shows
 * a spinner for one second, then restores the content and calls the subclass.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.DeviceUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.misc.util.WifiUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.ui.ColorTheme;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.utils.TimeUtils;

public abstract class ErrorBaseActivity extends BaseActivity {

    /**
     * Read from settings in loadFromStorage; catalog stays null when no stored catalog matches,
     * and several subclasses treat that as an invalid screen.
     */
    protected int catalogId;
    protected DBCatalogModel catalog;

    /**
     * Defaults shown in the diagnostics when the package lookup in configData fails.
     */
    private String versionName = "unknown";
    private int versionCode = -1;

    protected LinearLayout llContent;
    protected ImageView ivLogo;
    private TextView tvKioskInfoTop;
    private TextView tvKioskInfoBottom;
    protected TextView tvErrorMsg;

    protected Button bRetry;
    protected ProgressBar pb;

    /**
     * Bound to the main looper, so the delayed retry runnable touches views on the UI thread.
     */
    private Handler handler;

    protected abstract String getLogClass();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActivity(getLogClass(), R.layout.activity_error, TAG.NO_BACK_BUTTON);

        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void readIntent() {

    }

    @Override
    public void loadFromStorage() {
        catalogId = SettingHelper.getKioskCatalogId(mContext);
        catalog = DatabaseClient.getCatalog(mContext, catalogId);
    }

    @Override
    public boolean isValidActivity() {
        return true;
    }

    @Override
    public void configData() {
        mTheme = ColorTheme.getDefault();

        // If the package lookup throws, versionName and versionCode keep their "unknown" and -1
        // defaults.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (Exception e) {

        }
    }

    @Override
    public void findView() {
        llContent = findViewById(R.id.layout_content);

        tvKioskInfoTop = findViewById(R.id.tv_kiosk_info_top);
        tvKioskInfoBottom = findViewById(R.id.tv_kiosk_info_bottom);

        ivLogo = findViewById(R.id.logo);
        tvErrorMsg = findViewById(R.id.error_msg);

        bRetry = findViewById(R.id.b_retry);

        pb = findViewById(R.id.progress_bar);
    }

    @Override
    public void configView() {
        setKioskInfoTop();
        setKioskInfoBottom();

        // Tints the spinner with the theme background colour so it matches the retry button.
        setColorFilterOnDrawable(pb.getIndeterminateDrawable(), getThemeBGColor());
    }

    @Override
    public void updateUI() {

    }

    /**
     * Final so every subclass gets the same one-second spinner before onRetryClick, whose argument
     * is the clicked button.
     */
    @Override
    public final void setListener() {
        bRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                llContent.setVisibility(View.GONE);
                pb.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pb.setVisibility(View.GONE);
                        llContent.setVisibility(View.VISIBLE);

                        onRetryClick(v);
                    }
                }, 1000);
            }
        });
    }

    protected abstract void onRetryClick(View v);

    private void setKioskInfoTop(){
        String status;
        if(WifiUtils.isInternetAccess(mContext)){
            status = LocalizeStringUtils.getString(mContext, R.string.txt_online);
        }
        else{
            status = LocalizeStringUtils.getString(mContext, R.string.txt_offline);
        }

        tvKioskInfoTop.setText(status);
    }

    /**
     * Builds one newline-separated block; lines for account, build, MAC addresses, IP, offline
     * boot count and environment appear only when their data is present.
     */
    private void setKioskInfoBottom(){
        String accountStr = LocalizeStringUtils.getString(mContext, R.string.txt_account);
        String versionStr = LocalizeStringUtils.getString(mContext, R.string.txt_version);
        String buildStr = LocalizeStringUtils.getString(mContext, R.string.txt_build);
        String gitCommit = getResources().getString(R.string.git_commit);
        String buildDateStr = getResources().getString(R.string.build_date);

        String macAddressLANStr = LocalizeStringUtils.getString(mContext, R.string.txt_mac_address_lan);
        String macAddressWifiStr = LocalizeStringUtils.getString(mContext, R.string.txt_mac_address_wifi);
        String ipAddressV4Str = getResources().getString(R.string.txt_ip_address_v4);

        String kioskIdStr = getResources().getString(R.string.txt_kiosk_id);
        String displayStr = getResources().getString(R.string.txt_display);
        String timeStr = getResources().getString(R.string.txt_time);

        String info = kioskIdStr + ": " + SettingHelper.getKioskId(mContext);

        if(catalog != null){
            info += "\n" + accountStr + ": " + catalog.title + " (" + SettingHelper.getKioskCatalogId(mContext) + ")";
        }

        info += "\n" + versionStr + ": " + versionName + " (" + versionCode + ")";

        // The build date is added only together with a commit; with no commit neither appears.
        if(!StringUtils.isEmptyString(gitCommit)){
            info += "\n" + buildStr + ": " + gitCommit;
            if(!StringUtils.isEmptyString(buildDateStr)){
                info += " (" + buildDateStr + ")";
            }
        }

        // Gives a line such as "Display: 1920 x 1080 (320 @ 2.0)": pixel width and height, then
        // density dpi and density factor.
        info += "\n" + displayStr + ": " + DeviceUtils.getWidth(mContext) + " x " + DeviceUtils.getHeight(mContext) + " (" + DeviceUtils.getDensityDpi(mContext) + " @ " + DeviceUtils.getDensity(mContext) + ")";
        info += "\n" + timeStr + ": " + TimeUtils.getMillisAsText(System.currentTimeMillis(), TimeUtils.Pattern.PATTERN_7);

        String macAddressLan = DeviceUtils.getMACAddress(DeviceUtils.MacType.LAN);
        if(!TextUtils.isEmpty(macAddressLan)){
            info += "\n" + macAddressLANStr + ": " + macAddressLan;
        }

        String macAddressWifi = DeviceUtils.getMACAddress(DeviceUtils.MacType.WIFI);
        if(!TextUtils.isEmpty(macAddressWifi)){
            info += "\n" + macAddressWifiStr + ": " + macAddressWifi;
        }

        String ipAddressV4 = DeviceUtils.getIPAddress(true);
        if(!TextUtils.isEmpty(ipAddressV4)){
            info += "\n" + ipAddressV4Str + ": " + ipAddressV4;
        }

        // The offline boot counter shows only once an API token is stored, as current count over
        // the catalog's maximum, e.g. "3 / 10".
        if(!TextUtils.isEmpty(SettingHelper.getApiToken(mContext))){
            info += "\n" + this.getResources().getString(R.string.txt_offline_boot) + ": " + SettingHelper.getBootCount(mContext) + " / " + SettingHelper.getMaxBootCount(catalog);
        }

        String kioskTitle = SettingHelper.getEnvTitle(mContext);
        String description = SettingHelper.getEnvDescription(mContext);
        // Shown if either the title or the description is set, so one of them may print empty
        // inside the line.
        if(!TextUtils.isEmpty(kioskTitle) || !TextUtils.isEmpty(description)) {
            info += "\n" + description + " (" + kioskTitle + ")";
        }

        tvKioskInfoBottom.setText(info);
    }
}
