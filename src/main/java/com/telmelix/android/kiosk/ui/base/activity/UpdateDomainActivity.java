/*
 * Lets the user point the kiosk at a different account domain. Update checks the entered domain,
 * asks the server for that domain's environment on a foreground thread and, if it comes back
 * valid, shows a confirmation dialog naming the environment. Confirming wipes the database and
 * storage on a background thread. Then, on the UI thread, it resets settings, stores the new
 * domain and environment, and relaunches the splash screen through onBackPressed. The failure and
 * cancel paths go through onVerificationFailed, which toasts the reason and hides the progress
 * overlay.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.json.JSONClient;
import com.telmelix.android.kiosk.misc.util.DeviceUtils;
import com.telmelix.android.kiosk.misc.util.FileUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.api.APIAppEnvironmentModel;
import com.telmelix.android.kiosk.model.db.EnvironmentModel;
import com.telmelix.android.kiosk.model.server.ServerEnvironmentModel;
import com.telmelix.android.kiosk.model.ui.ColorTheme;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.dialog.AppAlertDialogs;
import com.telmelix.android.kiosk.ui.utils.AnimUtils;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class UpdateDomainActivity extends BaseActivity {

    private static final String LOG_CLASS = "UpdateDomainActivity";

    private TextView tvDomainLabel;
    private EditText etDomain;
    private Button bUpdate;
    private RelativeLayout rlProgressBar;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<BaseActivity.TAG> list = new ArrayList<>();
        setupActivity(LOG_CLASS, R.layout.activity_update_domain, list);
    }

    @Override
    public void readIntent() {

    }

    @Override
    public void loadFromStorage() {

    }

    @Override
    public void configData() {
        // No catalog is involved on this screen, so the default colour theme is used.
        mTheme = ColorTheme.getDefault();
        mPageTitle = getString(R.string.txt_update_domain);
    }

    @Override
    public void findView() {

        tvDomainLabel = (TextView) findViewById(R.id.tv_domain_label);
        etDomain = (EditText) findViewById(R.id.et_domain);
        bUpdate = (Button) findViewById(R.id.b_update);
        rlProgressBar = (RelativeLayout)findViewById(R.id.layout_progress_bar);
        progressBar = (ProgressBar)findViewById(R.id.progress_bar);
    }

    @Override
    public void configView() {

        // The overlay starts hidden and is shown only while a verification is running.
        rlProgressBar.setVisibility(View.GONE);
        ViewUtils.setColorFilterOnDrawable(progressBar.getIndeterminateDrawable(), getThemeBGColor());
        tvDomainLabel.setText(R.string.txt_update_domain);
        etDomain.setHint(R.string.txt_enter_domain);
        // Prefilled with the current account domain, the same value the click handler compares the
        // input against.
        etDomain.setText(SettingHelper.getAccountDomain(mContext));

        ViewUtils.setThemeProperty(bUpdate, LocalizeStringUtils.getString(mContext, R.string.txt_update), getThemeBGColor(), getThemeTextColor(), null);
    }

    @Override
    public void setListener() {
        AnimUtils.clickAnim(bUpdate, AnimUtils.ClickAnimType.ZOOM_IN_ZOOM_OUT, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlProgressBar.setVisibility(View.VISIBLE);
                // Surrounding whitespace is trimmed, so input made only of spaces counts as empty.
                final String domain = etDomain.getText().toString().trim();

                if(TextUtils.isEmpty(domain)){
                    toast("Empty Domain");
                    rlProgressBar.setVisibility(View.GONE);
                    return;
                }

                // Re-entering the current domain skips the request; the null model makes
                // onVerificationSuccess report it as already verified.
                if(domain.equals(SettingHelper.getAccountDomain(mContext))){
                    onVerificationSuccess(domain, null, null);
                    return;
                }


                Bundle bundle = new Bundle();
                bundle.putString("domain", domain);
                APIClient.setEnvironment(mContext, bundle, new APIClientCallBack() {
                    @Override
                    public void onApiClientSuccess(final String result, APIClientCallBack.TAG tag) {
                        // Handling is posted with runOnUiThread because it touches views and shows
                        // toasts.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The result api_client_failed is reported as an API failure
                                // without being parsed.
                                if("api_client_failed".equals(result)){
                                    onVerificationFailed("Api Failed.");
                                    return;
                                }

                                APIAppEnvironmentModel modelApi = APIAppEnvironmentModel.parse(result);
                                // A success status is not enough: the environment must also parse
                                // and pass isInvalidEnvironment, otherwise its error message is
                                // shown.
                                if("success".equals(modelApi.status)){
                                    EnvironmentModel env = EnvironmentModel.parse(modelApi);
                                    if(env == null || env.isInvalidEnvironment()){
                                        onVerificationFailed(env == null ? "" : env.getErrorMsg());
                                    } else {
                                        // The raw result is passed on so it can be saved as the
                                        // new environment once the user confirms.
                                        onVerificationSuccess(domain, modelApi.app_environment.environment, result);
                                    }
                                } else {
                                    onVerificationFailed("Status = " + modelApi.status);
                                }
                            }
                        });
                    }
                }, APIClientCallBack.TAG.SET_ENVIRONMENT, APIThread.THREAD_TYPE.FOREGROUND_THREAD);
            }
        });
    }

    private void onVerificationSuccess(final String domain, final ServerEnvironmentModel model, final String result){
        // model is null only on the unchanged-domain shortcut.
        if(model == null){
            toast("Already Verified");
            rlProgressBar.setVisibility(View.GONE);
            return;
        }
        // The dialog is half the screen width, for example 540 px on a 1080 px screen, and is
        // titled with the environment's description and title.
        AppAlertDialogs.showAlertMessageDialog(dialogContextWrapper,
                DeviceUtils.getWidth(mContext) / 2,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                model.item_description + " ( " + model.title + " )",
                "Are you sure you want to change server.", "Ok", "Cancel", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The wipe runs on a background thread; settings are changed only after it
                        // finishes, back on the UI thread.
                        ViewUtils.runOnBgThread(new Runnable() {
                            @Override
                            public void run() {
                                DatabaseClient.cleanDatabase(mContext, true);
                                FileUtils.forceCleanStorage(mContext);

                                ViewUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toast("Verified");
                                        rlProgressBar.setVisibility(View.GONE);

                                        // Settings are cleared before the new domain and
                                        // environment are written; in the reverse order the clear
                                        // would erase them.
                                        SettingHelper.clear(mContext);

                                        SettingHelper.setAccountDomain(mContext, domain);
                                        SettingHelper.setCurrentDomain(mContext, domain);
                                        JSONClient.setEnvironment(mContext, result);

                                        // Goes through the overridden onBackPressed, which
                                        // launches the splash screen instead of simply closing
                                        // this one.
                                        onBackPressed();
                                    }
                                });
                            }
                        });
                    }
                },
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling reuses the failure path so the overlay is hidden.
                onVerificationFailed("Canceled By User.");
            }
        });
    }

    private void onVerificationFailed(String error){
        toast("Verification Failed" + (TextUtils.isEmpty(error) ? "" : (" Error = " + error)));
        rlProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void updateUI() {

    }

    @Override
    public boolean isValidActivity() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back always relaunches the splash screen, including after a successful update.
        IntentUtils.launchSplash(mContext);
    }
}
