/*
 * Reads a phone question's placeholder and its otp and notify flags, then fills a
 * ConfigVerificationData with four button labels. These labels come from OTP-named keys:
 * get_otp_label, verify_otp_label, resend_otp_label and change_phone_label. Each one falls back to
 * a localized string when empty, so the shared holder carries phone-specific text here.
 */
package com.telmelix.android.kiosk.forms.config;

import android.content.Context;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;

import org.json.JSONObject;

public class ConfigPhoneNumber {

    public String placeholder;
    public boolean otp;
    public boolean notify;
    public ConfigVerificationData verificationData;

    public static ConfigPhoneNumber parse(Context context, String config_json) {
        JSONObject configJSON = JSONReader.getJSONObject(config_json);

        ConfigPhoneNumber data = new ConfigPhoneNumber();
        data.placeholder = JSONReader.getString(configJSON, "placeholder");
        data.otp = JSONReader.getBoolean(configJSON, "otp");
        data.notify = JSONReader.getBoolean(configJSON, "notify");

        // ConfigVerification fills this same holder from differently named keys, so both parsers
        // return their labels in one shape.
        data.verificationData = new ConfigVerificationData();
        data.verificationData.get_code_label = StringUtils.checkEmptyString(JSONReader.getString(configJSON, "get_otp_label"), LocalizeStringUtils.getString(context, R.string.txt_label_get_otp));
        data.verificationData.verify_code_label = StringUtils.checkEmptyString(JSONReader.getString(configJSON, "verify_otp_label"), LocalizeStringUtils.getString(context, R.string.txt_label_verify_otp));
        data.verificationData.resend_code_label = StringUtils.checkEmptyString(JSONReader.getString(configJSON, "resend_otp_label"), LocalizeStringUtils.getString(context, R.string.txt_label_resend_otp));
        data.verificationData.change_verification = StringUtils.checkEmptyString(JSONReader.getString(configJSON, "change_phone_label"), LocalizeStringUtils.getString(context, R.string.txt_label_change_phone));

        return data;
    }

}
