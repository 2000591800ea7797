/*
 * Carries one printer search onto a worker thread. run validates the interface value and
 * dispatches on searchType to PrinterSearch.searchAll, PrinterSearch.searchBluetooth, or a direct
 * listing of devices the Bluetooth adapter already knows. It stores the resulting status for
 * getResultCode. The arrays passed in are the caller's buffers and are filled in place, so they
 * and the result code may be read only after run finishes, which searchESCPOSPrinter ensures by
 * joining the thread.
 */
package com.norvazo.csjposlib.search;

import android.bluetooth.BluetoothDevice;

final class SearchRunnable implements Runnable {
    private PrinterSearch printer;


    private String[] printerAddrs;
    private PrinterInfo[] printerInfos;
    private int[] printerCount;
    private int searchType;
    private int searchInterface;
    /**
     * Stays 0 until run assigns it, so it is meaningful only after run has returned.
     */
    private int printerSearchStatus;

    /**
     * syncMode is stored as the search interface value that run validates and passes on as a port
     * setting.
     */
    SearchRunnable(PrinterSearch printer, int searchType, int syncMode, String[] printerAddrs, PrinterInfo[] printerInfos, int[] printerCount) {
        this.printer = printer;
        this.searchType = searchType;
        this.searchInterface = syncMode;
        this.printerAddrs = printerAddrs;
        this.printerInfos = printerInfos;
        this.printerCount = printerCount;
    }

    public final int getResultCode() {
        return printerSearchStatus;
    }

    @Override
    public final void run() {
        // Values outside 0 to 30 fail with 1101 before any search starts.
        if (searchInterface < 0 || searchInterface > 30) {
            printerSearchStatus = 1101;
            return;
        }

        switch (searchType) {
            // network, Wi-Fi and USB
            case 0:
                // Interface 0 is refused for the combined search; any other value reaches
                // searchAll as its port setting.
                if (searchInterface == 0) {
                    printerSearchStatus = 1101;
                }
                else {
                    this.printerSearchStatus = printer.searchAll(this.searchInterface, this.printerAddrs, this.printerInfos, this.printerCount);
                }
                break;
            // Bluetooth; interface 0 lists the devices the adapter already knows
            case 1:
            case 2:
                if (searchInterface == 0) {
                    if (this.printer.context == null) {
                        this.printerSearchStatus = 1006;
                    }
                    else {
                        int[] status = new int[1];
                        BluetoothSearcher bluetoothSearcher = new BluetoothSearcher(printer.context);

                        int counter = 0;
                        // The static findDevices fills status; 1505 and 1504 map to 1007 and 1008,
                        // the same as in searchBluetooth.
                        BluetoothDevice[] devices = BluetoothSearcher.findDevices(status);
                        if (status[0] == 1505) {
                            printerSearchStatus = 1007;
                        }
                        else if (status[0] == 1504) {
                            printerSearchStatus = 1008;
                        }
                        else {
                            // Each device is written by index into the caller's buffers with an
                            // empty model and its untrimmed name.
                            for (BluetoothDevice device : devices) {
                                this.printerAddrs[counter] = device.getAddress();

                                printerInfos[counter] = new PrinterInfo();
                                printerInfos[counter].model = "";
                                printerInfos[counter].address = device.getAddress();
                                printerInfos[counter].name = device.getName();
                                counter++;

                                switch (device.getBondState()) {
                                    case BluetoothDevice.BOND_NONE:
                                        break;
                                    case BluetoothDevice.BOND_BONDING:
                                        break;
                                    case BluetoothDevice.BOND_BONDED:
                                        break;
                                }

                                int btContentFlag = device.getBluetoothClass().describeContents();
                                int btDevClass = device.getBluetoothClass().getDeviceClass();
                                int btMajClass = device.getBluetoothClass().getMajorDeviceClass();
                                int btClass = device.getBluetoothClass().hashCode();
                            }

                            // A count of 0 gives 1106, any other count gives 0.
                            printerCount[0] = counter;
                            if (counter > 0) {
                                printerSearchStatus = 0;
                            }
                            else {
                                printerSearchStatus = 1106;
                            }
                        }
                        break;
                    }
                } else {
                    // A nonzero interface runs the polling Bluetooth search with that value as its
                    // port.
                    this.printerSearchStatus = printer.searchBluetooth(this.searchInterface, this.printerAddrs, this.printerInfos, this.printerCount);
                }


                break;
            default:
                // Any searchType other than 0, 1 or 2 fails with 1101.
                printerSearchStatus = 1101;
                break;
        }
        return;
    }
}
