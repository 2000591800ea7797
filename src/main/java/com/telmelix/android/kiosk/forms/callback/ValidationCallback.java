/*
 * Single-method predicate deciding whether one form answer passes validation.
 */
package com.telmelix.android.kiosk.forms.callback;

import com.telmelix.android.kiosk.forms.answer.FormAnswer;

public interface ValidationCallback {
    boolean isValid(FormAnswer answer);
}
