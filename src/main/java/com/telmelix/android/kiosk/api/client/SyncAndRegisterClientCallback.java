/*
 * Marker interface that adds nothing to APIClientCallBack.
 */
package com.telmelix.android.kiosk.api.client;

public interface SyncAndRegisterClientCallback extends APIClientCallBack {

}
