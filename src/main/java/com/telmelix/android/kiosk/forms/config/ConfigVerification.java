/*
 * Parses a verification-code question into a placeholder, min and max ints, and a
 * ConfigVerificationData of four labels. Each label falls back to a localized string when its JSON
 * value is empty. Unlike the other text configs, min and max have explicit defaults of 1 and
 * Integer.MAX_VALUE, so an absent bound leaves the range open.
 */
package com.telmelix.android.kiosk.forms.config;

import android.content.Context;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;

import org.json.JSONObject;

public class ConfigVerification {

    private static final int DEFAULT_MIN = 1;
    private static final int DEFAULT_MAX = Integer.MAX_VALUE;

    public String placeholder;
    public int min, max;

    public ConfigVerificationData verificationData;

    public static ConfigVerification parse(Context context, String config_json) {
        JSONObject configJSON = JSONReader.getJSONObject(config_json);

        ConfigVerification data = new ConfigVerification();
        data.placeholder = JSONReader.getString(configJSON, "placeholder");
        data.min = JSONReader.getInt(configJSON, "min", DEFAULT_MIN);
        // With both keys missing the range is 1 to Integer.MAX_VALUE; with only max set to 6 it
        // becomes 1 to 6.
        data.max = JSONReader.getInt(configJSON, "max", DEFAULT_MAX);

        data.verificationData = new ConfigVerificationData();
        data.verificationData.get_code_label = StringUtils.checkEmptyString(JSONReader.getString(configJSON, "get_code_label"), LocalizeStringUtils.getString(context, R.string.txt_label_get_code));
        data.verificationData.verify_code_label = StringUtils.checkEmptyString(JSONReader.getString(configJSON, "verify_code_label"), LocalizeStringUtils.getString(context, R.string.txt_label_verify_code));
        data.verificationData.resend_code_label = StringUtils.checkEmptyString(JSONReader.getString(configJSON, "resend_code_label"), LocalizeStringUtils.getString(context, R.string.txt_label_resend_code));
        // The fourth label is read from the key change_verification, which matches the field name,
        // unlike the label-suffixed keys above.
        data.verificationData.change_verification = StringUtils.checkEmptyString(JSONReader.getString(configJSON, "change_verification"), LocalizeStringUtils.getString(context, R.string.txt_label_change_verification));

        return data;
    }

}
