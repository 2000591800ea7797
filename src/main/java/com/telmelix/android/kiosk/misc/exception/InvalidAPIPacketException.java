/*
 * Checked exception whose only constructor sets a fixed message and no cause.
 */
package com.telmelix.android.kiosk.misc.exception;

public class InvalidAPIPacketException extends Exception {


    public InvalidAPIPacketException() {
        super("Invalid API Packet.");
    }

}
