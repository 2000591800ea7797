/*
 * Reports each phone-auth stage: initialization, code sent, success or failure.
 */
package com.telmelix.android.kiosk.ui.base.listener;

public interface PhoneAuthStateCallback {

    void onCodeSent(String id, String otp);

    void onInitialized();

    void onSignInSuccess();

    void onSignInFailed(String message);
}
