/*
 * Checked exception whose fixed message says user login is required; it carries no cause.
 */
package com.telmelix.android.kiosk.misc.exception;

public class InvalidLoginSessionException extends Exception {


    public InvalidLoginSessionException() {
        super("Invalid Login session, Require user login.");
    }

}
