/*
 * Implements phone-number sign-in in two steps over the API client: verifyPhoneNumber requests an
 * SMS one-time code, and verifyOTP submits the entered code together with the reference id the
 * server returned. Both replies come back through onApiClientSuccess, which switches on the
 * request tag on the UI thread. It stores the reference id and reports progress to the single
 * PhoneAuthStateCallback saved by the latest verifyPhoneNumber call. The in-progress flag is
 * shared across these steps and exposed by isVerificationInProgress.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.call.PhoneOTPType;
import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.api.APIPhoneCodeGetModel;
import com.telmelix.android.kiosk.model.api.APIPhoneCodeVerifyModel;
import com.telmelix.android.kiosk.ui.base.listener.PhoneAuthCallback;
import com.telmelix.android.kiosk.ui.base.listener.PhoneAuthStateCallback;

public abstract class BasePhoneAuthActivity extends BaseKioskFlashBannerActivity implements PhoneAuthCallback {
    /**
     * True while a code request is pending. It is set again once a code has been sent and is
     * awaiting entry, and cleared when a reply for either request arrives or when verifyOTP
     * rejects its input.
     */
    private boolean mVerificationInProgress;
    private PhoneAuthStateCallback phoneAuthStateCallback;
    /**
     * Server reference id from the last successful code request; it is sent with the next code
     * request and is the id verifyOTP submits, not the one the caller passes.
     */
    private String referenceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void verifyPhoneNumber(String phoneNumber, PhoneAuthStateCallback phoneAuthStateCallback) {
        // Defaults the timeout to 60.
        verifyPhoneNumber(phoneNumber, 60, phoneAuthStateCallback);
    }

    @Override
    public void verifyPhoneNumber(String phoneNumber, long timeOut, PhoneAuthStateCallback phoneAuthStateCallback) {
        mVerificationInProgress = true;
        // The callback is replaced on every call, so only the latest caller hears about replies,
        // including replies to earlier requests still pending.
        this.phoneAuthStateCallback = phoneAuthStateCallback;
        if (phoneAuthStateCallback != null) {
            phoneAuthStateCallback.onInitialized();
        }
        // The reply arrives later in onApiClientSuccess tagged GET_PHONE_OTP, with this activity
        // as the listener.
        APIClient.getPhoneOTP(mContext, phoneNumber, PhoneOTPType.SMS, referenceId, BasePhoneAuthActivity.this, APIThread.THREAD_TYPE.FOREGROUND_THREAD);
    }

    @Override
    public void verifyOTP(String referenceId, String otp) {
        // The code is sent only when a reference id has been stored, the argument id is non-empty
        // and the code has exactly six characters; for example "12345" or a null code fails here
        // without any network call.
        if (!TextUtils.isEmpty(this.referenceId) && !TextUtils.isEmpty(referenceId) && !TextUtils.isEmpty(otp) && otp.length() == 6) {
            APIClient.verifyPhoneOTP(mContext, otp, this.referenceId, BasePhoneAuthActivity.this, APIThread.THREAD_TYPE.FOREGROUND_THREAD);
        } else {
            mVerificationInProgress = false;
            if (phoneAuthStateCallback != null) {
                // A null or empty code is printed as empty text, giving "OTP (  ) Verification
                // Failed".
                if (TextUtils.isEmpty(otp))
                    otp = "";
                phoneAuthStateCallback.onSignInFailed("OTP ( " + otp + " ) Verification Failed");
            }
        }
    }

    @Override
    public boolean isVerificationInProgress() {
        return mVerificationInProgress;
    }

    @Override
    public void signOut() {

    }

    @Override
    public void onApiClientSuccess(final String result, final APIClientCallBack.TAG tag) {
        super.onApiClientSuccess(result, tag);
        // Flag updates and callback methods run on the UI thread through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Either reply ends the pending request; a successful code request turns the flag
                // back on below while the user enters the code.
                if (tag == APIClientCallBack.TAG.GET_PHONE_OTP || tag == APIClientCallBack.TAG.VERIFY_PHONE_OTP)
                    mVerificationInProgress = false;
                if (phoneAuthStateCallback != null) {
                    // Default failure text, used when the call failed and when a server rejection
                    // carries no message of its own.
                    String errMsg = LocalizeStringUtils.getString(mContext, R.string.err_server_unreachable);
                    if (tag == APIClientCallBack.TAG.GET_PHONE_OTP) {
                        // A result equal to "api_client_failed" is treated as a failed call and is
                        // never parsed.
                        if ("api_client_failed".equals(result)) {
                            phoneAuthStateCallback.onSignInFailed("Error { " + errMsg + "}");
                            return;
                        }
                        APIPhoneCodeGetModel model = APIPhoneCodeGetModel.parse(result);
                        // Both the top-level status and the otp status must equal "success",
                        // ignoring case, before the reference id is taken.
                        if ("success".equalsIgnoreCase(model.status) && "success".equalsIgnoreCase(model.otp.status)) {
                            referenceId = model.otp.reference_id;
                            if (TextUtils.isEmpty(referenceId)) {
                                phoneAuthStateCallback.onSignInFailed("Error : Reference ID : { " + referenceId + "}");
                                return;
                            }
                            mVerificationInProgress = true;
                            // The caller receives the reference id to hand back to verifyOTP; the
                            // second argument is always null here.
                            phoneAuthStateCallback.onCodeSent(referenceId, null);
                            return;
                        }
                        // A non-empty server message replaces the default text.
                        if (model.otp != null && !TextUtils.isEmpty(model.otp.message))
                            errMsg = model.otp.message;
                        phoneAuthStateCallback.onSignInFailed("Error { " + errMsg + "}");

                    } else if (tag == APIClientCallBack.TAG.VERIFY_PHONE_OTP) {
                        if ("api_client_failed".equals(result)) {
                            phoneAuthStateCallback.onSignInFailed("Error { " + errMsg + "}");
                            return;
                        }
                        APIPhoneCodeVerifyModel model = APIPhoneCodeVerifyModel.parse(result);
                        // Success needs both statuses, and only onSignInSuccess is called, with no
                        // data passed on.
                        if ("success".equalsIgnoreCase(model.status) && "success".equalsIgnoreCase(model.otp.status)) {
                            phoneAuthStateCallback.onSignInSuccess();
                            return;
                        }
                        if (model.otp != null && !TextUtils.isEmpty(model.otp.message))
                            errMsg = model.otp.message;
                        phoneAuthStateCallback.onSignInFailed("Error { " + errMsg + "}");
                    }
                }
            }
        });
    }
}
