package com.torrofen.printingsdk;

/**
 * Events of the link to the printing service.
 */
public interface IServiceCallback {

    void onServiceConnected();

    void onServiceDisconnected();
}
