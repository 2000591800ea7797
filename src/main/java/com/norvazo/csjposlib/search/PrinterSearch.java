/*
 * Finds printers either over Bluetooth or over network, Wi-Fi and USB together, and returns their
 * addresses plus one PrinterInfo record per device. searchESCPOSPrinter, which search wraps,
 * starts a SearchRunnable on a new thread. That runnable calls back into searchAll or
 * searchBluetooth, which fill caller-supplied address, info and count arrays. Each searcher is
 * polled every 300 ms until it stops, and only then are its results collected. setContext must be
 * called first, since both search paths return 1006 without a context, and the infos of the last
 * finished search stay in a static cache read by getCachedPrinters.
 */
package com.norvazo.csjposlib.search;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.util.Log;

/**
 * The cache field is static, so it holds whatever the most recently finished search on any
 * instance stored.
 */
public final class PrinterSearch {

    /**
     * Null until the first search ends. After that it is either empty, when the wait was
     * interrupted, or holds the first count infos of the last search.
     */
    private static PrinterInfo[] cachedPrinters;


    /**
     * Polls a BluetoothSearcher, with searchType as its port, until it stops, then copies its
     * addresses and device names into the caller arrays. Searcher status 1505 maps to 1007 and
     * 1504 maps to 1008, in both cases with nothing filled. Any other nonzero status skips the
     * wait and goes straight to collection.
     */
    final int searchBluetooth(int searchType, String[] printerAddrs, PrinterInfo[] printerInfos, int[] printerCount) {
        if ( null == context) {
            return 1006;
        }

        BluetoothSearcher bluetoothSearcher = new BluetoothSearcher(context);
        bluetoothSearcher.port = searchType;


        int status = bluetoothSearcher.getStatus();
        if (status == 1505) {
            return 1007;
        }
        else if (status == 1504) {
            return 1008;
        }

        // Only status 0 means a search is running; any other value leaves busy false so the loop
        // below is skipped.
        boolean busy = false;
        busy = status == 0;

        while (busy) {
            try {
                // An interrupt is logged and polling simply continues, so the loop ends only when
                // isSearching turns false.
                Thread.sleep(300);
            } catch (InterruptedException ex) {
                Log.e("searchBluetoothPrinter", ex.getMessage());
            }
            if (!bluetoothSearcher.isSearching()) {
                busy = false;
            }
        }

        // Seeded with 2000; if collectAddresses leaves it unchanged, that value falls into the
        // default branch below and yields 1104.
        int[] status_array = new int[]{2000};
        String[] addresses = bluetoothSearcher.collectAddresses(status_array);
        // All-or-nothing copy. If the addresses do not fit, the caller's array is left untouched
        // while printerCount still gets the full number, for example 120 found with 100 slots
        // copies none and reports 120.
        if (printerAddrs.length >= addresses.length) {
            System.arraycopy(addresses, 0, printerAddrs, 0, addresses.length);
        }
        printerCount[0] = addresses.length;

        BluetoothDevice[] devices = bluetoothSearcher.getDevices();
        PrinterInfo[] infos = new PrinterInfo[0];
        // A null or empty device list leaves infos empty, so nothing is copied into printerInfos.
        if (devices != null && devices.length > 0) {
            infos = new PrinterInfo[devices.length];
            for (int i = 0; i < devices.length; ++i) {
                infos[i] = new PrinterInfo();
                infos[i].model = "";
                infos[i].address = devices[i].getAddress();
                // Null addresses and names are stored as empty strings, which also keeps the trim
                // below from meeting null.
                if (infos[i].address == null) {
                    infos[i].address = "";
                }
                infos[i].name = devices[i].getName();
                if (infos[i].name == null) {
                    infos[i].name = "";
                }

                infos[i].name = infos[i].name.trim();
            }
        }

        // Same all-or-nothing rule as the address copy, sized by the device list rather than the
        // address list.
        if (printerInfos.length >= infos.length) {
            System.arraycopy(infos, 0, printerInfos, 0, infos.length);
        }

        int printerSearchStatus = 0;
        // Collection status 0 becomes success, 1500 becomes 1106, and every other value becomes
        // 1104.
        switch (status_array[0]) {
            case 0:
                printerSearchStatus = 0;
                break;

            case 1500:
                printerSearchStatus = 1106;

                break;

            default:
                printerSearchStatus = 1104;
                break;
        }

        return printerSearchStatus;
    }

    /**
     * Runs the network, Wi-Fi and USB searchers side by side and waits for all of them to stop. It
     * then joins their results in a fixed order: network, then Wi-Fi, then USB. It returns 1104 at
     * once when Wi-Fi is off and no USB device is present.
     */
    final int searchAll(int searchType, String[] printerAddrs, PrinterInfo[] printerInfos, int[] printerCount) {
        if ( null == context) {
            return 1006;
        }

        boolean wifi_on = ((WifiManager)context.getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
        boolean usb_exists = UsbSearcher.getUsbDevices().length > 0;
        if ((!wifi_on) && (!usb_exists)) {
            return 1104;
        }

        WifiManager wifi = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The lock is acquired only when the app holds the multicast permission, so the search
        // still runs without it. The isHeld check below then avoids releasing a lock that was
        // never taken.
        WifiManager.MulticastLock lock = wifi.createMulticastLock("lock");
        if (context.getPackageManager().checkPermission("android.permission.CHANGE_WIFI_MULTICAST_STATE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            lock.acquire();
        }

        NetworkSearcher networkSearcher = new NetworkSearcher();
        WifiSearcher wifiSearcher = new WifiSearcher(context);
        UsbSearcher usbSearcher = new UsbSearcher();


        networkSearcher.setPort(searchType);
        wifiSearcher.setPort(searchType);
        usbSearcher.setPort(searchType);

        // Only searchers whose status is 0 are waited on. The others are still stopped and
        // collected afterwards.
        int networkStatus = networkSearcher.getStatus();
        int wifiStatus = wifiSearcher.getStatus();
        int usbStatus = usbSearcher.getStatus();

        boolean networkBusy = false;
        boolean wifiBusy = false;
        boolean usbBusy = false;
        networkBusy = networkStatus == 0;
        wifiBusy = wifiStatus == 0;
        usbBusy = usbStatus == 0;

        // Loops while any flag is set and clears each flag once its searcher stops searching. The
        // interrupt is swallowed, so an interrupted thread keeps polling.
        while (networkBusy | wifiBusy | usbBusy) {
            try {
                Thread.sleep(300);
            }
            catch (InterruptedException e) {}
            if ((networkBusy) && (!networkSearcher.isSearching())) {
                networkBusy = false;
            }
            if ((wifiBusy) && (!wifiSearcher.isSearching())) {
                wifiBusy = false;
            }
            if ((usbBusy) && (!usbSearcher.isSearching())) {
                usbBusy = false;
            }
        }

        // All three searchers are stopped and the lock is released before any results are read.
        networkSearcher.stop();
        wifiSearcher.stop();
        usbSearcher.stop();

        if (lock.isHeld()) {
            lock.release();
        }

        // Each source gets its own status slot, seeded with 2000 like in searchBluetooth, for the
        // combined rule at the end.
        int[] statusNet = new int[] {2000};
        int[] statusWiFi = new int[] {2000};
        int[] statusUSB = new int[] {2000};
        String[] networkAddresses = networkSearcher.collectAddresses(statusNet);
        String[] wifiAddresses = wifiSearcher.collectAddresses(statusWiFi);
        String[] serialAddresses = usbSearcher.collectAddresses(statusUSB);

        // Offsets put Wi-Fi after network and USB after both. For example, 3 network, 2 Wi-Fi and
        // 1 USB address fill slots 0-2, 3-4 and 5. Nothing is copied unless all six fit.
        if (printerAddrs.length >= networkAddresses.length + wifiAddresses.length + serialAddresses.length) {
            System.arraycopy(networkAddresses, 0, printerAddrs, 0, networkAddresses.length);
            System.arraycopy(wifiAddresses, 0, printerAddrs, networkAddresses.length, wifiAddresses.length);
            System.arraycopy(serialAddresses, 0, printerAddrs, networkAddresses.length + wifiAddresses.length, serialAddresses.length);
        }
        // The total is reported even when the copy above was skipped.
        printerCount[0] = networkAddresses.length + wifiAddresses.length + serialAddresses.length;

        NetworkDeviceInfo[] networkDevices = networkSearcher.getNetworkDevices();
        WifiDeviceInfo[] wifiDevices = wifiSearcher.getWifiDevices();
        SerialDeviceInfo[] serialDevices = usbSearcher.getSerialDevices();

        // Network devices are converted inline with interfaceType 0, while Wi-Fi and USB use the
        // helpers below with types 1 and 2.
        PrinterInfo[] networkPrinterInfos = new PrinterInfo[0];
        if ((networkDevices != null) && (networkDevices.length > 0)) {
            networkPrinterInfos = new PrinterInfo[networkDevices.length];
            for (int i = 0; i < networkDevices.length; ++i) {
                networkPrinterInfos[i] = new PrinterInfo();
                networkPrinterInfos[i].model = networkDevices[i].model;
                networkPrinterInfos[i].address = networkDevices[i].address;
                networkPrinterInfos[i].name = networkDevices[i].name;
                networkPrinterInfos[i].id = networkDevices[i].id;
                networkPrinterInfos[i].extra = networkDevices[i].extra;

                networkPrinterInfos[i].interfaceType = 0;
                // The trimmed name replaces the raw name copied a few lines above.
                networkPrinterInfos[i].name = networkDevices[i].name.trim();
            }
        }

        PrinterInfo[] wifiPrinterInfos = convertWifiInfos(wifiDevices);
        PrinterInfo[] serialPrinterInfos = convertSerialInfos(serialDevices);

        //	PrinterInfo[] 타입의 배열을 응용어플리케이션으로 복사한다.
        if (printerInfos.length >= networkPrinterInfos.length + wifiPrinterInfos.length + serialPrinterInfos.length) {
            System.arraycopy(networkPrinterInfos, 0, printerInfos, 0, networkPrinterInfos.length);
            System.arraycopy(wifiPrinterInfos, 0, printerInfos, networkPrinterInfos.length, wifiPrinterInfos.length);
            System.arraycopy(serialPrinterInfos, 0, printerInfos, networkPrinterInfos.length + wifiPrinterInfos.length, serialPrinterInfos.length);
        }

        // Precedence: any source reporting 0 wins, 1106 needs all three at 1500, and every other
        // mix, such as 1500, 1500 and 2000, gives 1104.
        if ((statusNet[0] == 0) || (statusWiFi[0] == 0) || (statusUSB[0] == 0)) {
            return 0;
        }
        if ((statusNet[0] == 1500) && (statusWiFi[0] == 1500) && (statusUSB[0] == 1500)) {
            return 1106;
        }
        return 1104;
    }

    /**
     * Wraps each USB serial record in a PrinterInfo tagged interfaceType 2, with a trimmed name.
     * Null or empty input returns an empty array rather than null.
     */
    private static PrinterInfo[] convertSerialInfos(SerialDeviceInfo[] data) {
        PrinterInfo[] printerInfoArray = new PrinterInfo[0];

        if ((data != null) && (data.length > 0)) {
            printerInfoArray = new PrinterInfo[data.length];
            for (int i = 0; i < data.length; ++i) {
                printerInfoArray[i] = new PrinterInfo();
                printerInfoArray[i].model = data[i].model;
                printerInfoArray[i].address = data[i].address;
                printerInfoArray[i].name = data[i].name;
                printerInfoArray[i].id = data[i].id;
                printerInfoArray[i].extra = data[i].extra;

                printerInfoArray[i].interfaceType = 2;
                printerInfoArray[i].name = data[i].name.trim();
            }
        }
        return printerInfoArray;
    }

    /**
     * Wi-Fi counterpart of convertSerialInfos, tagging each record with interfaceType 1.
     */
    private static PrinterInfo[] convertWifiInfos(WifiDeviceInfo[] data) {
        PrinterInfo[] printerInfoArray = new PrinterInfo[0];

        if ((data != null) && (data.length > 0)) {
            printerInfoArray = new PrinterInfo[data.length];
            for (int i = 0; i < data.length; ++i) {
                printerInfoArray[i] = new PrinterInfo();
                printerInfoArray[i].model = data[i].model;
                printerInfoArray[i].address = data[i].address;
                printerInfoArray[i].name = data[i].name;
                printerInfoArray[i].id = data[i].id;
                printerInfoArray[i].extra = data[i].extra;

                printerInfoArray[i].interfaceType = 1;
                printerInfoArray[i].name = data[i].name.trim();
            }
        }
        return printerInfoArray;
    }


    /**
     * Returns an empty array before any search. Afterwards it returns the cached array itself, so
     * every caller shares the same instance.
     */
    public static PrinterInfo[] getCachedPrinters() {
        PrinterInfo[] result = new PrinterInfo[0];
        if (cachedPrinters != null) {
            result = cachedPrinters;
        }
        return result;
    }

    /**
     * Package-private so SearchRunnable can read it when listing known Bluetooth devices. It is
     * null until setContext is called.
     */
    Context context;

    /**
     * Always returns 0. The stored context is used by every later search.
     */
    public final int setContext(Context context) {
        this.context = context;
        return 0;
    }

    /**
     * Runs the same search but discards the status code into a throwaway one-slot array.
     */
    public final synchronized String[] search(int searchType, int searchInterface) {
        return searchESCPOSPrinter(searchType, searchInterface, new int[1]);
    }

    /**
     * Runs the search on a new thread and blocks until it ends. Because the method is
     * synchronized, calls on the same instance run one at a time. When more printers are found
     * than the 100-slot buffers hold, nothing was copied and an empty result is returned.
     */
    public final synchronized String[] searchESCPOSPrinter(int searchType, int searchInterface, int[] printerSearchStatus) {
        String[] printerAddrs = new String[100];
        PrinterInfo[] printerInfos = new PrinterInfo[100];
        int[] printerCount = new int[1];

        SearchRunnable sr = new SearchRunnable(this, searchType, searchInterface, printerAddrs, printerInfos, printerCount);
        Thread thread = new Thread(sr);

        thread.start();
        try {
            // join blocks until run returns, so the buffers and the result code are fully written
            // before they are read here.
            thread.join();
            printerSearchStatus[0] = sr.getResultCode();
        } catch (InterruptedException ex) {
            // If the wait is interrupted, the status is 1104 and an empty result is returned.
            printerSearchStatus[0] = 1104;
            Thread.currentThread().interrupt();
            cachedPrinters = new PrinterInfo[0];
            return new String[0];
        }
        // The count is used only if it fits in the buffer, for example 7 found copies slots 0-6,
        // and 120 found becomes 0.
        int count = printerCount[0] <= printerAddrs.length ? printerCount[0] : 0;
        String[] result = new String[count];

        System.arraycopy(printerAddrs, 0, result, 0, count);

        // The cache takes the same first count infos and replaces any earlier result.
        cachedPrinters = new PrinterInfo[count];

        System.arraycopy(printerInfos, 0, cachedPrinters, 0, count);
        return result;
    }

}
