/*
 * Mutable holder for four verification button labels, filled by ConfigPhoneNumber and
 * ConfigVerification.
 */
package com.telmelix.android.kiosk.forms.config;

public class ConfigVerificationData {

   public String get_code_label, verify_code_label, resend_code_label, change_verification;

}
