/*
 * Starts phone-number verification, optionally with a timeout in seconds, and reports progress to
 * a PhoneAuthStateCallback. A code is then checked against its verification id.
 */
package com.telmelix.android.kiosk.ui.base.listener;

public interface PhoneAuthCallback {

    void verifyPhoneNumber(String number, PhoneAuthStateCallback phoneAuthStateCallback);

    void verifyOTP(String verificationId, String code);

    void signOut();

    void verifyPhoneNumber(String number, long timeoutInSec, PhoneAuthStateCallback phoneAuthStateCallback);

    boolean isVerificationInProgress();
}
