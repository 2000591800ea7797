/*
 * Opens a raw byte connection to a cash changer over a network DeviceTransport and relays sendData
 * and receiveData to it. Results use the same codes as the driver facade: 1001 when already
 * connected, 1002 when not, 1101 for bad arguments and 1104 after a logged exception. The
 * connectLib overloads fill in port 9200, a timeout chosen by settingIn and connection type 1,
 * then connect the transport and open a DeviceConnection. deviceCheckEx does not use the
 * connection and probes an address with DeviceScanner until a deadline.
 */
package com.norvazo.csjposlib.cashchanger;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.norvazo.csjposlib.common.error.DeviceException;
import com.norvazo.csjposlib.display.DeviceTransport;
import com.norvazo.csjposlib.network.DeviceScanner;

public abstract class CashChangerConnectionBase {
    private static int versionCode = 210;
    private static String versionName = "2.10";
    private static int defaultPort = 9200;
    private static int minTimeout = 1000;
    /**
     * Kept from a successful open until a disconnect that returns 0.
     */
    private DeviceConnection connection;
    private int defaultTimeout = 4000;
    private int timeoutMode1 = 8000;
    private int timeoutMode3 = 8000;
    private String lastError = "";

    public int connectLib(int mode, UsbDevice device) {
        int result = 1101;
        this.lastError = "";

        try {
            if (this.connection != null) {
                return 1001;
            }

            new DeviceTransport((byte)16);
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
            this.lastError = e.toString();
            this.disconnectLib();
            result = 1104;
        }

        return result;
    }

    public int connectLib(int settingIn, String address) {
        return this.connectLib(settingIn, address, defaultPort);
    }

    /**
     * settingIn 0 picks 4000 ms; 1, 2 and 3 pick 8000 ms; anything else keeps the 8000 set here.
     * Values below 1000 are raised in the full overload.
     */
    public int connectLib(int settingIn, String address, int port) {
        int timeout = 8000;
        if (settingIn == 0) {
            timeout = this.defaultTimeout;
        } else if (settingIn == 1 || settingIn == 2) {
            timeout = this.timeoutMode1;
        } else if (settingIn == 3) {
            timeout = this.timeoutMode3;
        }

        return this.connectLib(settingIn, address, port, timeout);
    }

    public int connectLib(int settingIn, String address, int port, int timeout) {
        return this.connectLib(settingIn, address, port, timeout, 1);
    }

    public int connectLib(int settingIn, String address, int port, int timeout, int type) {
        int result = 1101;
        this.lastError = "";

        try {
            if (this.connection != null) {
                return 1001;
            }

            if (type != 1 && type != 2) {
                return 1101;
            }

            DeviceTransport transport = new DeviceTransport((byte)32);
            transport.connectionType = type;
            if (timeout < minTimeout) {
                timeout = minTimeout;
            }

            // Only settingIn 0 calls transport.connect; otherwise result stays 1101.
            if (settingIn == 0) {
                try {
                    result = transport.connect(address, port, timeout);
                } catch (DeviceException ex) {
                    // Only one detail code is singled out here: it gives 1004, and all others give
                    // 1003.
                    if (ex.getDetailCode() == '\uea61') {
                        result = 1004;
                    } else {
                        result = 1003;
                    }

                    Log.e("CSJPOSLib", ex.getMessage() + " (" + ex.getErrorCode() + "," + ex.getDetailCode() + ")");
                    this.lastError = ex.getMessage();
                }
            }

            if (result == 0) {
                // The connection is stored before open() and dropped again if open fails; open's
                // result is returned as is.
                this.connection = new DeviceConnection(transport);
                result = this.connection.open();
                if (result != 0) {
                    this.connection = null;
                }
            }
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
            this.lastError = e.toString();
            this.disconnectLib();
            result = 1104;
        }

        return result;
    }

    /**
     * outDeviceInfo[0] is set to -1 before validation, so each rejection after the array check
     * leaves -1 there. A null or empty array returns 1101 with nothing written. The address check
     * only counts dot-separated parts, so any four-part string passes.
     */
    public int deviceCheckEx(int interfaceType, String ipAddress, int timeoutMilliseconds, int deviceType, int[] outDeviceInfo) {
        if (outDeviceInfo != null && outDeviceInfo.length != 0) {
            outDeviceInfo[0] = -1;
            if (interfaceType != 0) {
                return 1101;
            } else if (ipAddress == null) {
                return 1101;
            } else if (ipAddress.split("\\.").length != 4) {
                return 1101;
            } else if (deviceType > 0 && deviceType <= 2) {
                DeviceScanner scanner = new DeviceScanner();
                long endTime = System.currentTimeMillis() + (long)timeoutMilliseconds;

                // Retry until the deadline; the first three attempts use growing per-attempt caps.
                int result = -1;
                for (int loopCount = 0; ; ++loopCount) {
                    // With 3000 ms in total, attempts get at most 200, 500 and 1000 ms. Each later
                    // attempt gets whatever remains of the deadline, about 1300 ms less elapsed
                    // time.
                    long loopTimeout = endTime - System.currentTimeMillis();
                    if (0L >= loopTimeout) {
                        break;
                    }

                    if (loopCount == 0) {
                        if (loopTimeout > 200L) {
                            loopTimeout = 200L;
                        }
                    } else if (loopCount == 1) {
                        if (loopTimeout > 500L) {
                            loopTimeout = 500L;
                        }
                    } else if (loopCount == 2) {
                        if (loopTimeout > 1000L) {
                            loopTimeout = 1000L;
                        }
                    }

                    result = scanner.query(deviceType, ipAddress, "public", (int)loopTimeout);
                    // Any result other than -1 ends the loop early.
                    if (result != -1) {
                        break;
                    }
                }

                outDeviceInfo[0] = result;
                // A zero or negative timeoutMilliseconds makes no query, leaving -1 and returning
                // 1105.
                return result < 0 ? 1105 : 0;
            } else {
                return 1101;
            }
        } else {
            return 1101;
        }
    }

    /**
     * Returns 1002 when no connection is held. The connection is cleared only when its disconnect
     * returns 0.
     */
    public int disconnectLib() {
        int result = 1002;

        try {
            if (this.connection != null) {
                result = this.connection.disconnect();
            }

            if (result == 0) {
                this.connection = null;
            }
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
            result = 1002;
        }

        return result;
    }

    public String getLastError() {
        String result = this.lastError;
        this.lastError = "";
        return result;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    /**
     * data must be non-empty; timeout is passed to the connection unchanged.
     */
    public int receiveData(int timeout, byte[][] data) {
        if (data != null && data.length != 0) {
            try {
                return this.connection != null ? this.connection.receiveData(timeout, data) : 1002;
            } catch (Exception e) {
                Log.e("CSJPOSLib", e.toString());
                return 1104;
            }
        } else {
            return 1101;
        }
    }

    public int sendData(byte[] data) {
        try {
            return this.connection != null ? this.connection.sendData(data) : 1002;
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
            return 1104;
        }
    }

    public int setContext(Context ctx) {
        return ctx == null ? 1101 : 0;
    }
}
