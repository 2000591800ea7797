/*
 * Asks for every permission that PermissionUtils lists and closes with RESULT_OK once all of them
 * are held. On Continue, a chain first walks the "custom" entries: each one not yet agreed gets an
 * in-app dialog, and the answer is stored in SPHelper. After the chain, the platform permissions
 * are requested, or the app settings screen opens for one that can no longer be asked for. Both
 * routes return with REQUEST_PERMISSIONS, and permissionCheck then decides whether to finish or
 * show a toast.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.DeviceUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.PermissionUtils;
import com.telmelix.android.kiosk.misc.util.PermissionUtils.PermissionData;
import com.telmelix.android.kiosk.storage.setting.SPHelper;
import com.telmelix.android.kiosk.ui.base.adapter.PermissionAdapter;
import com.telmelix.android.kiosk.ui.dialog.PermissionDialog;
import com.telmelix.android.kiosk.ui.utils.IntentUtils;

import java.util.ArrayList;

public class PermissionActivity extends BaseActivity {
    private static final String LOG_CLASS = "PermissionActivity";

    /**
     * Filled from PermissionUtils in loadFromStorage, shown by the adapter, and walked in list
     * order by every permission pass.
     */
    private final ArrayList<PermissionData> permissionUI = new ArrayList<>();

    private PermissionAdapter adapter;

    private ListView lv;

    private LinearLayout llFooterView;
    private Button bContinue;

    /**
     * Cursor into permissionUI for the custom-dialog chain. Each Continue tap resets it to 0.
     */
    private int permissionCheckIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupActivity(LOG_CLASS, R.layout.activity_permission, TAG.NO_BACK_BUTTON);
    }

    /* Initialisation */
    @Override
    public void loadFromStorage() {
        // Clearing first keeps a repeat load from adding the list twice.
        permissionUI.clear();
        permissionUI.addAll(PermissionUtils.getAllPermissions());
    }

    @Override
    public boolean isValidActivity() {
        return true;
    }

    @Override
    public void configData() {
        mPageTitle = LocalizeStringUtils.getString(mContext, R.string.txt_permissions);
    }

    @Override
    public void findView() {
        lv = findViewById(R.id.list_view);
        llFooterView = findViewById(R.id.footer);

        bContinue = findViewById(R.id.continue_button);
    }

    @Override
    public void readIntent() {
    }

    @Override
    public void configView() {
        // The adapter is built once. Later calls only tell it to redraw from the same list
        // instance.
        if (adapter == null) {
            adapter = new PermissionAdapter(mContext, permissionUI);
            lv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetInvalidated();
        }

        bContinue.setBackgroundColor(getThemeBGColor());
        bContinue.setText(LocalizeStringUtils.getString(mContext, R.string.txt_continue));
        bContinue.setTextColor(getThemeTextColor());
    }

    @Override
    public void updateUI() {
    }

    @Override
    public void setListener() {
        bContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tap restarts the chain from the first entry. Entries already agreed are
                // skipped, so the user sees dialogs only for custom permissions still stored as
                // not granted.
                permissionCheckIndex = 0;
                requestCustomPermissions();
            }
        });
    }

    /**
     * Recursive walk over permissionUI. Each call takes one entry and advances the index before
     * doing anything. The chain continues either at once (not custom, or already granted) or from
     * a dialog button, and the final call, when the index reaches the size, hands over to
     * requestPermissions. With three entries, four calls reach the end when no dialog is needed.
     */
    private void requestCustomPermissions() {
        // End of the list; for an empty list this hands over on the first call.
        if (permissionCheckIndex >= permissionUI.size()) {
            requestPermissions();
            return;
        }

        PermissionData permissionData = permissionUI.get(permissionCheckIndex);
        permissionCheckIndex++;

        if (permissionData != null && permissionData.custom) {
            boolean isGranted = SPHelper.getBoolean(mContext, permissionData.permission, false);
            if (isGranted) {
                requestCustomPermissions();
                return;
            }

            // The dialog width is the screen width divided by 1.5 and rounded, for example 1080 px
            // gives 720 px, and the height wraps its content.
            PermissionDialog.show(dialogContextWrapper,
                    PermissionUtils.getPermissionText(permissionData.permission, true),
                    PermissionUtils.getPermissionText(permissionData.permission, false),
                    R.string.txt_agree,
                    R.string.txt_close,
                    v -> {
                        // Agree stores true and Close stores false. Both continue the chain, so a
                        // refused custom permission shows up only later, in permissionCheck.
                        SPHelper.putBoolean(mContext, permissionData.permission, true);
                        requestCustomPermissions();
                    }, v -> {
                        SPHelper.putBoolean(mContext, permissionData.permission, false);
                        requestCustomPermissions();
                    }, getThemeBGColor(),
                    getThemeTextColor(),
                    Math.round(DeviceUtils.getWidth(mContext) / 1.5f),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            requestCustomPermissions();
        }
    }

    /**
     * Custom entries were already settled by the dialog chain, so only platform permissions are
     * looked at here.
     */
    private void requestPermissions() {
        for (PermissionData permissionData : permissionUI) {
            if (permissionData.custom) {
                continue;
            }

            String permission = permissionData.permission;
            // The flag defaults to true when never stored, so the first pass always asks through
            // the system dialog. permissionCheck sets it to false, so a later pass can recognise a
            // permanently denied permission: not granted, and the system no longer shows a
            // rationale.
            boolean isNeverAskAgain = SPHelper.getBoolean(this, permission + "_never_ask", true);
            boolean shouldShowRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
            if (!isNeverAskAgain && !shouldShowRequestPermission
                    && !PermissionUtils.isPermissionGranted(mContext, permission)) {
                // Opens app settings and stops. The result returns through onActivityResult with
                // the same REQUEST_PERMISSIONS code.
                IntentUtils.openAppSettings(this, REQUEST_PERMISSIONS);
                return;
            }
        }

        // REQUEST_PERMISSIONS is shared with the settings route, so both end in permissionCheck.
        ActivityCompat.requestPermissions(this, PermissionUtils.getAllPermissionArray(), REQUEST_PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            permissionCheck();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PERMISSIONS) {
            permissionCheck();
        }
    }

    /**
     * Returns at the first entry not granted, with a toast, so the activity stays open and
     * Continue can be tapped again. Platform entries after that first failure keep their
     * "_never_ask" flag unchanged.
     */
    private void permissionCheck() {
        for (PermissionData permissionData : permissionUI) {
            String permission = permissionData.permission;
            if (permissionData.custom) {
                boolean isGranted = SPHelper.getBoolean(mContext, permission, false);
                if (!isGranted) {
                    toast(R.string.msg_permission_required);
                    return;
                }
            } else {
                // Marks that this permission has gone through one request, which lets
                // requestPermissions send it to app settings next time it is refused without
                // rationale.
                SPHelper.putBoolean(this, permission + "_never_ask", false);

                if (!PermissionUtils.isPermissionGranted(mContext, permission)) {
                    toast(R.string.msg_permission_required);
                    return;
                }
            }
        }

        // Reached only when every custom flag is true and every platform permission is granted.
        setResult(RESULT_OK);
        finish();
    }
}
