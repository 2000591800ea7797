/*
 * Checked exception with a fixed message and no cause; callers must catch or declare it.
 */
package com.telmelix.android.kiosk.misc.exception;

public class EmptyBaseUrlException extends Exception {


    public EmptyBaseUrlException() {
        super("Empty Base Url.");
    }

}
