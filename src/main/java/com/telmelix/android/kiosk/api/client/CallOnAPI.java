/*
 * Declares a single no-argument run entry point for API call objects.
 */
package com.telmelix.android.kiosk.api.client;

public interface CallOnAPI {
    void run();
}
