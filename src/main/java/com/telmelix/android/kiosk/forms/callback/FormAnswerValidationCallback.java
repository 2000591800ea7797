/*
 * Two-outcome listener for an answer validation, with no payload on either branch.
 */
package com.telmelix.android.kiosk.forms.callback;

public interface FormAnswerValidationCallback {
    void onSuccess();
    void onError();
}
