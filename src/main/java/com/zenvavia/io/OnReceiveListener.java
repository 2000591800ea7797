package com.zenvavia.io;

/**
 * Receives the bytes a printer sends back.
 */
public interface OnReceiveListener {

    void OnNewData(byte[] data);
}
