/*
 * Checked exception; its no-argument constructor always gives the same message, without a cause.
 */
package com.telmelix.android.kiosk.misc.exception;

public class InvalidJSONResponseException extends Exception {


    public InvalidJSONResponseException() {
        super("Invalid JSON in API Response.");
    }


}
