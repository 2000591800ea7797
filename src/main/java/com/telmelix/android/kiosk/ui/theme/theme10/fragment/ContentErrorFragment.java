/*
 * Shows an error message for a catalog with a Reload control and drives recovery from it. Reload
 * first checks connectivity, then swaps the message layout for a progress bar and calls
 * APIClient.registerKiosk. onApiClientSuccess then either syncs the catalog (when an API token is
 * stored) or calls the host's launchSplashActivity. A ready sync calls IntentUtils.launchCatalog,
 * while a failed register or sync puts the message back and shows a toast. configView must run
 * after findView, since it uses the views findView looks up.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.fragment;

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

public class ContentErrorFragment extends ContentFragment implements APIClientCallBack, AppConstants {
    /**
     * Bundle key shared by newInstance and readArguments; the catalog id goes under the literal
     * "catalog_id" key instead.
     */
    private static final String ERROR_MESSAGE = "error_message";

    private LinearLayout llContent;
    private TextView tvError, tvRefresh;
    private ProgressBar pb;

    private String error;

    public static ContentErrorFragment newInstance(int catalogId, String errorMsg) {

        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        args.putString(ERROR_MESSAGE, errorMsg);

        ContentErrorFragment fragment = new ContentErrorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        // Null when the argument was absent; configView then falls back to the localized generic
        // error text.
        error = bundle.getString(ERROR_MESSAGE);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme10_fragment_content_error;
    }

    @Override
    public void findView(View v) {
        super.findView(v);
        llContent = v.findViewById(R.id.layout_content);
        tvError = v.findViewById(R.id.error_msg);
        tvRefresh = v.findViewById(R.id.refresh);
        pb = v.findViewById(R.id.progress_bar);
    }

    @Override
    public void configView() {
        super.configView();

        // Starts in the idle state: message layout visible, progress bar hidden.
        llContent.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(error)) {
            tvError.setText(LocalizeStringUtils.getString(mContext, R.string.err_something_went_wrong));
        } else {
            tvError.setText(error);
        }
        pb.setVisibility(View.GONE);

        baseActivity.setColorFilterOnDrawable(pb.getIndeterminateDrawable(), getThemeBGColor());
        ViewUtils.setThemeProperty(tvRefresh
                , LocalizeStringUtils.getString(mContext, R.string.txt_reload)
                , getThemeBGColor()
                , getThemeTextColor()
                , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An offline tap only shows a toast, so no request is made and the message
                        // stays on screen.
                        if (WifiUtils.isInternetAccess(mContext)) {
                            pb.setVisibility(View.VISIBLE);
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
        Bundle args = new Bundle();
        // The sync request always carries updated_at, taken from the inherited catalog when one is
        // loaded.
        args.putString("updated_at", catalog == null ? "" : catalog.updated_at);
        // The catalog id comes from SettingHelper, not from the catalog_id argument this fragment
        // was created with.
        APIClient.syncCatalog(mContext, this
                , APIClientCallBack.TAG.SYNC_CATALOG
                , SettingHelper.getKioskCatalogId(mContext)
                , args);
    }

    @Override
    public void onApiClientSuccess(String message, final APIClientCallBack.TAG tag) {
        // Handling is posted through ViewUtils.runOnUiThread because every branch changes views.
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tag == APIClientCallBack.TAG.REGISTER_KIOSK) {
                    if ("api_client_success".equals(message)) {

                        // With an API token stored, the catalog sync follows and the progress bar
                        // stays visible until that call reports back.
                        if (!TextUtils.isEmpty(SettingHelper.getApiToken(mContext))) {
                            syncCatalog();
                        } else {
                            // Without a host callback nothing further happens here and the
                            // progress bar remains shown.
                            if (callback != null) {
                                callback.launchSplashActivity();
                            }
                        }

                    } else if ("api_client_failed".equals(message)) {
                        pb.setVisibility(View.GONE);
                        llContent.setVisibility(View.VISIBLE);

                        baseActivity.toast(R.string.err_something_went_wrong);
                    }
                } else if (tag == APIClientCallBack.TAG.SYNC_CATALOG) {
                    // On a ready sync the message layout stays hidden while the catalog is
                    // launched; messages other than the ones checked, under either tag, leave the
                    // screen unchanged.
                    if ("ready".equals(message)) {
                        pb.setVisibility(View.GONE);

                        IntentUtils.launchCatalog(mContext);
                    } else if ("failed".equals(message)) {
                        pb.setVisibility(View.GONE);
                        llContent.setVisibility(View.VISIBLE);

                        baseActivity.toast(R.string.err_something_went_wrong);
                    }
                }
            }
        });
    }

}
