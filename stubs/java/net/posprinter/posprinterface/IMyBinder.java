/*
 * Stand-in for the Xprinter POS printer SDK (net.posprinter), which is not served on Maven
 * Central: only the members the app calls. The printer connection service interface.
 */
package net.posprinter.posprinterface;

import android.content.Context;

import net.posprinter.utils.RoundQueue;

public interface IMyBinder {

    void connectNetPort(String ethernetIP, int ethernetPort, UiExecute callback);

    void connectBtPort(String bluetoothID, UiExecute callback);

    void connectUsbPort(Context context, String usbPathName, UiExecute callback);

    void disconnectCurrentPort(UiExecute callback);

    void write(byte[] data, UiExecute callback);

    void writeDataByYouself(UiExecute callback, ProcessData processData);

    void acceptdatafromprinter(UiExecute callback);

    RoundQueue<byte[]> readBuffer();

    void clearBuffer();

    void checkLinkedState(UiExecute callback);
}
