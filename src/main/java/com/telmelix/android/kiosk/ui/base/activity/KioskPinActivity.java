/*
 * Asks for the admin PIN on a screen themed after a catalog. The catalog id from the intent picks
 * the catalog whose theme colors the submit button. A tap on that button checks the entered PIN
 * and, on a match, replaces this screen with the settings.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.ui.ColorTheme;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

/**
 * Admin gate reached by the hidden multi-tap: the settings open only after the kiosk PIN stored
 * from the server (kiosk_pin_value) is entered.
 */
public class KioskPinActivity extends BaseActivity {

    private static final String LOG_CLASS = "KioskPinActivity";

    private int catalogId;
    private DBCatalogModel catalog;

    private EditText etPin;
    private TextView tvSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity(LOG_CLASS, R.layout.activity_kiosk_pin);
    }

    @Override
    public void readIntent() {
        // Without a catalogId extra, the kiosk's own catalog id from the settings is used.
        catalogId = getIntent().getIntExtra("catalogId", SettingHelper.getKioskCatalogId(mContext));
    }

    @Override
    public void loadFromStorage() {
        // The result may be null when no catalog has that id, and configData then uses the default
        // theme.
        catalog = DatabaseClient.getCatalog(mContext, catalogId);
    }

    @Override
    public boolean isValidActivity() {
        // Any catalog id is accepted, found or not, because only the theme depends on it.
        return true;
    }

    @Override
    public void configData() {
        mTheme = catalog != null ? catalog.getTheme() : ColorTheme.getDefault();
        mPageTitle = LocalizeStringUtils.getString(mContext, R.string.txt_settings);
    }

    @Override
    public void findView() {
        etPin = findViewById(R.id.et_pin);
        tvSubmit = findViewById(R.id.submit_pin);
    }

    @Override
    public void configView() {
        ViewUtils.setThemeProperty(tvSubmit, LocalizeStringUtils.getString(mContext, R.string.txt_continue), getThemeBGColor(), getThemeTextColor(), null);
    }

    @Override
    public void setListener() {
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Surrounding spaces are trimmed before the check.
                checkPin(etPin.getText().toString().trim());
            }
        });
    }

    @Override
    public void updateUI() {

    }

    // opens the settings when the entered PIN is the stored kiosk PIN
    private void checkPin(String pin) {
        // The PIN must have exactly pin_max_text_length characters, all of them digits. Otherwise
        // a hint is shown and the entry is left in the field.
        if (pin.length() != getResources().getInteger(R.integer.pin_max_text_length) || !TextUtils.isDigitsOnly(pin)) {
            toast(R.string.debug_please_enter_required_digit_numeric_pin);
            return;
        }
        String kioskPin = SettingHelper.getKioskPinValue(mContext);
        // An empty stored PIN refuses every entry, so settings stay closed until a PIN has been
        // stored. A wrong PIN clears the field.
        if (TextUtils.isEmpty(kioskPin) || !kioskPin.equals(pin)) {
            etPin.setText("");
            toast(R.string.debug_invalid_pin);
            return;
        }
        hideSoftKey(etPin.getWindowToken());
        // RESULT_OK tells a caller that opened this screen for a result, as launchKioskPinActivity
        // does under RC_KIOSK_PIN, that the PIN was accepted.
        setResult(RESULT_OK);
        startActivityWithFinish(new Intent(mContext, SettingsActivity.class));
    }
}
