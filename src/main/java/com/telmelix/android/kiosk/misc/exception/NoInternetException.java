/*
 * Checked exception with one fixed message; callers must catch or declare it.
 */
package com.telmelix.android.kiosk.misc.exception;

public class NoInternetException extends Exception {

    public NoInternetException() {
        super("Internet Unavailable");
    }

}
