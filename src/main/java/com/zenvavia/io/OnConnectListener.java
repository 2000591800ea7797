package com.zenvavia.io;

/**
 * Connection events of a printer link.
 */
public interface OnConnectListener {

    void OnPrnConnect(boolean connected);

    void OnPrnClose();

    void OnPrnError();
}
