/*
 * Groups the submit listener with an abstract base whose cache question already returns true, so
 * subclasses of SimpleCallback only need to implement onSubmit.
 */
package com.telmelix.android.kiosk.forms.callback;

import com.telmelix.android.kiosk.forms.answer.FormAnswer;
import com.telmelix.android.kiosk.forms.model.FormSubmitResultType;
import com.telmelix.android.kiosk.model.api.APIFormResponseModel;

import java.util.HashMap;

public class FormSubmitCallback {

    public interface Callback {
        void onSubmit(FormSubmitResultType type, HashMap<Integer, FormAnswer> answersMap, APIFormResponseModel response, String optionalMessage);
        boolean isCacheFormResponse();
    }

    /**
     * Subclasses inherit isCacheFormResponse returning true and override it only to return false.
     */
    public static abstract class SimpleCallback implements Callback {
        @Override
        public boolean isCacheFormResponse() {
            return true;
        }
    }
}
