/*
 * Shows a content error with a reload button and, when reload is tapped, tries to recover by
 * re-registering the kiosk and then syncing its catalog. The message given to newInstance is
 * stored in the arguments bundle, read back in readArguments and shown in configView. When that
 * message is null or empty, configView shows a localized generic error instead. A tap first checks
 * internet access. If online, the progress bar replaces the content and registerKiosk starts the
 * API call, and a successful REGISTER_KIOSK result with a stored API token leads on to
 * syncCatalog. onApiClientSuccess handles both tags: a "ready" sync launches the catalog, and a
 * failure of either call restores the content and shows a toast.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.WifiUtils;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

/**
 * Handle various content error state.
 */

public class ContentErrorFragment extends ContentFragment implements APIClientCallBack, AppConstants {

    /**
     * Bundle key shared by newInstance and readArguments, so the message written in one is found
     * by the other.
     */
    private static final String ERROR_MESSAGE = "error_message";

    private LinearLayout llContent;
    private TextView tvError;
    private TextView tvRefresh;
    private ProgressBar pb;
    private String error;

    /**
     * The error text may be null. A null or empty value later shows the generic error message.
     */
    public static ContentErrorFragment newInstance(int catalogId, String error) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putString(ERROR_MESSAGE, error);
        ContentErrorFragment fragment = new ContentErrorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void readArguments(Bundle args) {
        super.readArguments(args);
        error = args.getString(ERROR_MESSAGE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme9_fragment_content_error;
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        llContent = view.findViewById(R.id.layout_content);
        tvError = view.findViewById(R.id.error_msg);
        tvRefresh = view.findViewById(R.id.refresh);
        pb = view.findViewById(R.id.progress_bar);
    }

    @Override
    public void configView() {
        super.configView();
        llContent.setVisibility(View.VISIBLE);

        if (TextUtils.isEmpty(error)) {
            tvError.setText(LocalizeStringUtils.getString(mContext, R.string.err_something_went_wrong));
        } else {
            tvError.setText(error);
        }

        pb.setVisibility(View.GONE);
        // The spinner is tinted here while it is still hidden, so it already has the theme color
        // when a reload shows it.
        baseActivity.setColorFilterOnDrawable(pb.getIndeterminateDrawable(), getThemeBGColor());
        ViewUtils.setThemeProperty(tvRefresh, LocalizeStringUtils.getString(mContext, R.string.txt_reload), getThemeBGColor(), getThemeTextColor(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An offline tap only shows a toast, and the content stays visible so the user can
                // try again.
                if (WifiUtils.isInternetAccess(mContext)) {
                    pb.setVisibility(View.VISIBLE);
                    // Hiding the content while the request runs takes the reload button off screen
                    // until a failure result brings it back.
                    llContent.setVisibility(View.GONE);
                    registerKiosk();
                } else {
                    baseActivity.toast(R.string.err_offline);
                }
            }
        });
    }

    private void registerKiosk() {
        APIClient.registerKiosk(mContext, this);
    }

    private void syncCatalog() {
        Bundle bundle = new Bundle();
        // A null catalog sends an empty "updated_at". The catalog id comes from the stored kiosk
        // setting, not from the fragment arguments.
        bundle.putString("updated_at", catalog == null ? "" : catalog.updated_at);
        APIClient.syncCatalog(mContext, this, APIClientCallBack.TAG.SYNC_CATALOG, SettingHelper.getKioskCatalogId(mContext), bundle);
    }

    @Override
    public void onApiClientSuccess(final String result, final APIClientCallBack.TAG tag) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tag == APIClientCallBack.TAG.REGISTER_KIOSK) {
                    if ("api_client_success".equals(result)) {
                        // With an empty stored API token the sync is skipped and the splash
                        // activity is launched instead. With no callback attached nothing further
                        // happens, and the progress bar stays visible.
                        if (!TextUtils.isEmpty(SettingHelper.getApiToken(mContext))) {
                            syncCatalog();
                        } else if (callback != null) {
                            callback.launchSplashActivity();
                        }
                    } else if ("api_client_failed".equals(result)) {
                        pb.setVisibility(View.GONE);
                        llContent.setVisibility(View.VISIBLE);
                        baseActivity.toast(R.string.err_something_went_wrong);
                    }
                } else if (tag == TAG.SYNC_CATALOG) {
                    // For either tag, a result string other than the two matched ones changes
                    // nothing: the progress bar stays showing and the content stays hidden.
                    if ("ready".equals(result)) {
                        pb.setVisibility(View.GONE);
                        IntentUtils.launchCatalog(mContext);
                    } else if ("failed".equals(result)) {
                        pb.setVisibility(View.GONE);
                        llContent.setVisibility(View.VISIBLE);
                        baseActivity.toast(R.string.err_something_went_wrong);
                    }
                }
            }
        });
    }
}
