/*
 * Registration screen shown while no catalog has been started. It lists device and build details,
 * shows the kiosk code, and offers Start and Demo buttons. When the stored account domain and
 * current domain are both set and differ, the details are hidden and APIClient.initDomain runs
 * first. The result comes back on the UI thread and either calls configView again or shows an
 * error for the failing step. When domain editing is allowed, a hidden tap target in the
 * bottom-right corner opens UpdateDomainActivity.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.misc.util.DeviceUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.ScaleFactorUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.misc.util.WifiUtils;
import com.telmelix.android.kiosk.model.ui.ColorTheme;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.ui.base.listener.MultitapDetector;
import com.telmelix.android.kiosk.ui.base.listener.MultitapListener;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;
import com.telmelix.android.kiosk.ui.utils.TimeUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

public class RegisterActivity extends BaseActivity {
    private static final String LOG_CLASS = "RegisterActivity";

    private ScrollView sv;

    private TextView tvKioskInfo;
    private TextView tvKioskCodeLabel;
    private TextView tvKioskCode;

    private Button bKioskStartBtn, bKioskStartDemoBtn;

    private RelativeLayout layoutError;
    private ProgressBar progressBar;
    private TextView tvError;

    private String versionName = "unknown";
    private int versionCode = -1;

    private RelativeLayout rlHiddenSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActivity(LOG_CLASS, R.layout.activity_register, TAG.NO_ACTION_BAR);
        // Runs on every creation, so the four catalog image and video counters start from 0 before
        // any catalog is opened from here.
        resetPreviousCatalogData();
    }

    /**
     * Writes 0 to the all and offline counters for images and videos.
     */
    private void resetPreviousCatalogData() {
        SettingHelper.putInt(mContext, "catalog_image_all", 0);
        SettingHelper.putInt(mContext, "catalog_image_offline", 0);
        SettingHelper.putInt(mContext, "catalog_video_all", 0);
        SettingHelper.putInt(mContext, "catalog_video_offline", 0);
    }

    /* Initialisation */
    @Override
    public void configData() {
        // This screen uses the default colour theme instead of a catalog theme.
        mTheme = ColorTheme.getDefault();

        // When the package lookup fails, the fields keep "unknown" and -1, and the info text shows
        // "unknown (-1)".
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
            versionCode = pInfo.versionCode;
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public void findView() {
        sv = findViewById(R.id.scroll_view);
        tvKioskInfo = findViewById(R.id.tv_kiosk_info);
        tvKioskCodeLabel = findViewById(R.id.tv_kiosk_code_label);
        tvKioskCode = findViewById(R.id.tv_kiosk_code);

        bKioskStartBtn = findViewById(R.id.b_kiosk_start);
        bKioskStartDemoBtn = findViewById(R.id.b_kiosk_start_demo);

        layoutError = findViewById(R.id.layout_error);
        progressBar = findViewById(R.id.progress_bar);
        tvError = findViewById(R.id.error_msg);

        rlHiddenSettings = findViewById(R.id.rl_hidden_settings);
    }

    @Override
    public void configView() {
        // check if domain is reset, then init domain first then configView
        String accountDomain = SettingHelper.getAccountDomain(mContext);
        String currentDomain = SettingHelper.getCurrentDomain(mContext);
        // The details are shown when either domain is empty or both are equal. Only two set and
        // different domains trigger initialisation. For example, an empty current domain skips
        // initDomain.
        if (TextUtils.isEmpty(accountDomain) || TextUtils.isEmpty(currentDomain) || accountDomain.equals(currentDomain)) {
            layoutError.setVisibility(View.GONE);
            sv.setVisibility(View.VISIBLE);

            setKioskInfo();
            tvKioskCodeLabel.setText(LocalizeStringUtils.getString(mContext, R.string.txt_kiosk_code, LocalizeStringUtils.TextType.ALL_CAPS));
            tvKioskCode.setText(SettingHelper.getKioskCode(mContext).toUpperCase());

            ViewUtils.setThemeProperty(bKioskStartBtn, LocalizeStringUtils.getString(mContext, R.string.txt_start), getThemeBGColor(), getThemeTextColor(), null);
            ViewUtils.setThemeProperty(bKioskStartDemoBtn, LocalizeStringUtils.getString(mContext, R.string.txt_demo), getThemeTextColor(), getThemeBGColor(), null);

            if (SettingHelper.isDomainEditable(mContext)) {
                rlHiddenSettings.setVisibility(View.VISIBLE);
                addHiddenFiveTapButton();
            } else {
                rlHiddenSettings.setVisibility(View.GONE);
            }
        } else {
            // Swaps the details for a progress spinner tinted with the theme colour while
            // initDomain runs.
            sv.setVisibility(View.GONE);
            layoutError.setVisibility(View.VISIBLE);

            tvError.setVisibility(View.GONE);
            ViewUtils.setColorFilterOnDrawable(progressBar.getIndeterminateDrawable(), getThemeBGColor());
            progressBar.setVisibility(View.VISIBLE);

            APIClient.initDomain(mContext, accountDomain, new APIClientCallBack() {
                @Override
                public void onApiClientSuccess(String result, TAG tag) {
                    // The callback may arrive off the main thread, so all view changes are posted
                    // to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if ("api_client_success".equals(result)) {
                                // configView re-reads both domains, so the screen switches to the
                                // details view only once they match or one is empty, and otherwise
                                // starts initDomain again.
                                configView();
                            } else {
                                progressBar.setVisibility(View.GONE);
                                tvError.setVisibility(View.VISIBLE);

                                String msg = LocalizeStringUtils.getString(mContext, R.string.err_something_went_wrong);
                                // The tag names the step that failed. Any tag not listed keeps the
                                // localised generic message.
                                switch (tag) {
                                    case SET_ENVIRONMENT:
                                        msg = "Environment not initialised";
                                        break;
                                    case VERSION_CHECK:
                                        msg = "Session not generated";
                                        break;
                                    case REGISTER_KIOSK:
                                        msg = "Registration Failed.";
                                        break;
                                }

                                tvError.setText(msg);
                            }
                        }
                    });
                }
            }, APIThread.THREAD_TYPE.FOREGROUND_THREAD);
        }
    }

    /**
     * Called on each configView that allows domain editing. removeAllViews keeps repeated calls
     * from stacking several tap targets.
     */
    private void addHiddenFiveTapButton() {
        rlHiddenSettings.removeAllViews();

        View masterView = LayoutInflater.from(mContext).inflate(R.layout.layout_v_hidden_settings, rlHiddenSettings, false);
        // Square side of the tap target, scaled for the device by ScaleFactorUtils.
        int size = Math.round(ScaleFactorUtils.getSize(mContext, 1, 48));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlHiddenSettings.addView(masterView, params);

        // hidden properties settings click listener
        masterView.setOnTouchListener(new MultitapDetector(SETTINGS_TAP_COUNT, new MultitapListener() {
            @Override
            public void onMultiTap() {
                startActivity(new Intent(mContext, UpdateDomainActivity.class));
            }
        }));
    }

    /**
     * Builds one multi-line text, starting with online or offline, then kiosk id, version name
     * with code in brackets, build, display, time, addresses, FCM state and environment. A line
     * with an empty value is left out; for example, an empty Wi-Fi MAC drops that line.
     */
    private void setKioskInfo() {
        String version = LocalizeStringUtils.getString(mContext, R.string.txt_version);
        String build = LocalizeStringUtils.getString(mContext, R.string.txt_build);
        String gitCommit = getResources().getString(R.string.git_commit);
        String buildDate = getResources().getString(R.string.build_date);

        String macAddress = LocalizeStringUtils.getString(mContext, R.string.txt_mac_address_lan);
        String macAddressWifi = LocalizeStringUtils.getString(mContext, R.string.txt_mac_address_wifi);

        String ipAddress = getResources().getString(R.string.txt_ip_address_v4);
        String id = getResources().getString(R.string.txt_kiosk_id);
        String display = getResources().getString(R.string.txt_display);
        String currentTime = getResources().getString(R.string.txt_time);
        String fcm = getResources().getString(R.string.txt_fcm);
        String txtEnabled = getResources().getString(R.string.txt_enabled);
        String txtDisabled = getResources().getString(R.string.txt_disabled);

        String connectivityType = LocalizeStringUtils.getString(mContext, WifiUtils.isInternetAccess(mContext) ? R.string.txt_online : R.string.txt_offline);

        connectivityType += "\n" + id + ": " + SettingHelper.getKioskId(mContext);
        connectivityType += "\n" + version + ": " + versionName + " (" + versionCode + ")";

        // The build line appears only with a git commit. The date is added in brackets only when
        // both values exist.
        if (!StringUtils.isEmptyString(gitCommit)) {
            connectivityType += "\n" + build + ": " + gitCommit;
            if (!StringUtils.isEmptyString(buildDate)) {
                connectivityType += " (" + buildDate + ")";
            }
        }

        // Shows the display as width x height, followed by the density dpi and the scale factor in
        // brackets, for example 1920 x 1080 (320 @ 2.0).
        connectivityType += "\n" + display + ": " + DeviceUtils.getWidth(mContext) + " x " + DeviceUtils.getHeight(mContext) + " (" + DeviceUtils.getDensityDpi(mContext) + " @ " + DeviceUtils.getDensity(mContext) + ")";
        connectivityType += "\n" + currentTime + ": " + TimeUtils.getMillisAsText(System.currentTimeMillis(), TimeUtils.Pattern.PATTERN_7);

        String macAddr = DeviceUtils.getMACAddress(DeviceUtils.MacType.LAN);
        if (!TextUtils.isEmpty(macAddr)) {
            connectivityType += "\n" + macAddress + ": " + macAddr;
        }

        macAddr = DeviceUtils.getMACAddress(DeviceUtils.MacType.WIFI);
        if (!TextUtils.isEmpty(macAddr)) {
            connectivityType += "\n" + macAddressWifi + ": " + macAddr;
        }

        // The variable is reused for the IPv4 address.
        macAddr = DeviceUtils.getIPAddress(true);
        if (!TextUtils.isEmpty(macAddr)) {
            connectivityType += "\n" + ipAddress + ": " + macAddr;
        }

        // FCM shows as enabled whenever a token is stored, and as disabled when none is.
        connectivityType += "\n " + fcm + " (" + (TextUtils.isEmpty(SettingHelper.getFCMToken(mContext)) ? txtDisabled : txtEnabled) + ")";

        String title = SettingHelper.getEnvTitle(mContext);
        String description = SettingHelper.getEnvDescription(mContext);
        // The environment line is added when at least one of title and description is set. A
        // missing part then shows as empty text inside the line.
        if (!(TextUtils.isEmpty(title) && TextUtils.isEmpty(description))) {
            connectivityType += "\n" + description + " (" + title + ")";
        }
        tvKioskInfo.setText(connectivityType);
    }

    @Override
    public void readIntent() {
    }

    @Override
    public void loadFromStorage() {
    }

    @Override
    public boolean isValidActivity() {
        return true;
    }

    @Override
    public void updateUI() {
    }

    @Override
    public void setListener() {
        bKioskStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start hands over to the splash flow through IntentUtils.
                IntentUtils.launchSplash(mContext);
            }
        });

        bKioskStartDemoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DemoDetailsActivity.class);
                startActivity(intent);
            }
        });
    }
}
