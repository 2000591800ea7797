package BriraVel.mylibrary;

import java.util.ArrayList;

/**
 * Events of the USB printer connection: the printers found, and a printer connected.
 */
public interface Scrybe {

    void onDiscoveryComplete(ArrayList<String> arrayList);

    void onUsbConnected();
}
