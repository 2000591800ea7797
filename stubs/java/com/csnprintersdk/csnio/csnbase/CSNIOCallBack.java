/*
 * Stand-in for the CSN printer SDK (com.csnprintersdk.csnio), which is not served on Maven
 * Central: only the members the app calls. Connection events of a printer port.
 */
package com.csnprintersdk.csnio.csnbase;

public interface CSNIOCallBack {

    void OnOpen();

    void OnOpenFailed();

    void OnClose();
}
