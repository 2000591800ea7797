/*
 * Wraps one cash changer driver behind int result codes. Each operation forwards to the held
 * driver, returns 1002 while none is held, and logs any thrown exception and returns 1104. The
 * connectLib overloads fill in port 9200 and a timeout picked by settingIn, then connect a network
 * DeviceTransport. On success they build the driver that m_ModelCode selects, attach this object's
 * two listener adapters and call open(); disconnectLib releases the driver. Change setting and
 * device function are cached here so they can be set before connecting, and getters read driver
 * state and fall back to 0, an empty string or the cached value.
 */
package com.norvazo.csjposlib.cashchanger;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.util.Log;

import com.norvazo.csjposlib.common.error.DeviceException;
import com.norvazo.csjposlib.display.DeviceTransport;
import com.norvazo.sdk.DataListenerCashChanger;
import com.norvazo.sdk.StatusUpdateListener;

public abstract class CashChangerBase {
    /**
     * Read at connect time: 1 builds a DepositDevice and any other value a CashChangerModelTwo. It
     * also turns on the range check in setChangeSetting.
     */
    public int m_ModelCode;
    /**
     * Cached change setting, returned by getChangeSetting while no driver is held and written by
     * setChangeSetting even without one.
     */
    public int m_ChangeSetting;
    /**
     * The single live driver, null until a connect succeeds. While it is non-null, every network
     * connectLib overload returns 1001 without touching the transport.
     */
    private CashChangerDriver device;
    /**
     * Both adapters are built once around this object and attached to each driver created in
     * connectLib before open() is called.
     */
    private DataCallback dataCallback = new DataCallback(this);
    private ErrorListener statusCallback = new ErrorListener(this);
    /**
     * Stored by setDeviceFunction and passed to the driver constructor, so a value set before
     * connecting takes effect on the next connection.
     */
    private int deviceFunction;
    /**
     * Connect timeouts in milliseconds by settingIn: 0 uses 4000, 1 and 2 use timeoutMode1, 3 uses
     * timeoutMode3, and any other value uses the 8000 fixed in connectLib.
     */
    private int defaultTimeout = 4000;
    private int timeoutMode1 = 8000;
    private int timeoutMode3 = 8000;
    private static int versionCode = 210;
    private static String versionName = "2.10";
    private static int defaultPort = 9200;
    /**
     * Lower bound for the connect timeout; a request of 500 ms is raised to 1000.
     */
    private static int minTimeout = 1000;
    /**
     * Text of the most recent connect failure, emptied at the start of each connectLib and by
     * getLastError.
     */
    private String lastError = "";
    /**
     * volatile, so a listener set on one thread is seen by any other thread that reads the field,
     * without locking.
     */
    volatile DataListenerCashChanger dataEventListener;
    volatile StatusUpdateListener statusListener;

    public abstract void logDE(int type, String data);

    public abstract void logSE(int status);

    /**
     * The plain forwarders share one shape: the driver's own code is returned as is, 1002 means no
     * driver is held, and an exception is logged and mapped to 1104 without dropping the driver.
     */
    public int beginCashReturn() {
        try {
            return this.device != null ? this.device.beginCashReturn() : 1002;
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
            return 1104;
        }
    }

    public int beginDeposit() {
        try {
            return this.device != null ? this.device.beginDeposit() : 1002;
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
            return 1104;
        }
    }

    public int beginDepositOutside() {
        try {
            return this.device != null ? this.device.beginDepositOutside() : 1002;
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
            return 1104;
        }
    }

    public int changeMode(int mode) {
        try {
            return this.device != null ? this.device.changeMode(mode) : 1002;
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
            return 1104;
        }
    }

    public int childLock(int lock) {
        try {
            return this.device != null ? this.device.childLock(lock) : 1002;
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
            return 1104;
        }
    }

    /**
     * jpegData is checked before the connection, so a null or empty array gets 1101 even when no
     * driver is held, rather than 1002.
     */
    public int close(int fileID, int pos, byte[][] jpegData) {
        if (jpegData != null && jpegData.length != 0) {
            try {
                return this.device != null ? this.device.close(fileID, pos, jpegData) : 1002;
            } catch (Exception e) {
                Log.e("CSJPOSLib", e.toString());
                return 1104;
            }
        } else {
            return 1101;
        }
    }

    /**
     * Same order as close: the array check comes first, then the connection check.
     */
    public int closeDataRead(int pos, byte[][] data) {
        if (data != null && data.length != 0) {
            try {
                return this.device != null ? this.device.closeDataRead(pos, data) : 1002;
            } catch (Exception e) {
                Log.e("CSJPOSLib", e.toString());
                return 1104;
            }
        } else {
            return 1101;
        }
    }

    public int collect(int n, int n2) {
        try {
            return this.device != null ? this.device.collect(n, n2) : 1002;
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
            return 1104;
        }
    }

    public int collectCount(String lpszCountString) {
        try {
            return this.device != null ? this.device.collectCount(lpszCountString) : 1002;
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
            return 1104;
        }
    }

    public int connectLib(int settingIn, UsbDevice device) {
        int result = 1101;
        this.lastError = "";

        try {
            if (this.device != null) {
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

    /**
     * Uses port 9200 and lets the next overload choose the timeout.
     */
    public int connectLib(int settingIn, String address) {
        return this.connectLib(settingIn, address, defaultPort);
    }

    /**
     * For example settingIn 0 gives 4000 ms, settingIn 2 gives 8000 ms from timeoutMode1, and
     * settingIn 7 keeps the 8000 set here.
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

    /**
     * Defaults the connection type to 1.
     */
    public int connectLib(int settingIn, String address, int port, int timeout) {
        return this.connectLib(settingIn, address, port, timeout, 1);
    }

    /**
     * Steps run in a fixed order: already-connected check, type check, timeout clamp, transport
     * connect, then driver creation. Only settingIn 0 calls transport.connect, and result starts
     * at 1101 until that call reports back.
     */
    public int connectLib(int settingIn, String address, int port, int timeout, int type) {
        int result = 1101;
        this.lastError = "";

        try {
            if (this.device != null) {
                return 1001;
            }

            // Only connection types 1 and 2 are accepted; any other returns 1101 before a
            // transport is made.
            if (type != 1 && type != 2) {
                return 1101;
            }

            DeviceTransport transport = new DeviceTransport((byte)32);
            transport.connectionType = type;
            if (timeout < minTimeout) {
                timeout = minTimeout;
            }

            if (settingIn == 0) {
                try {
                    result = transport.connect(address, port, timeout);
                } catch (DeviceException ex) {
                    // Transport failures are split by detail code: one code gives 1004, another
                    // 1005, and every other code 1003. The message is kept for getLastError.
                    if (ex.getDetailCode() == '\uea61') {
                        result = 1004;
                    } else if (ex.getDetailCode() == '\uea63') {
                        result = 1005;
                    } else {
                        result = 1003;
                    }

                    Log.e("CSJPOSLib", ex.getMessage() + " (" + ex.getErrorCode() + "," + ex.getDetailCode() + ")");
                    this.lastError = ex.getMessage();
                }
            }

            // The driver is stored before open(), so disconnectLib can reach it when open returns
            // a non-zero code.
            if (result == 0) {
                if (this.m_ModelCode == 1) {
                    this.device = new DepositDevice(transport, this.deviceFunction);
                } else {
                    this.device = new CashChangerModelTwo(transport, this.deviceFunction);
                }

                // Both listeners are attached before open() runs.
                this.device.setStatusListener(this.dataCallback);
                this.device.setErrorListener(this.statusCallback);
                result = this.device.open();
                if (result != 0) {
                    this.disconnectLib();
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
     * collect must hold at least one element or 1101 is returned before the connection is checked.
     */
    public int depositDataRead(String[] collect) {
        if (collect != null && collect.length != 0) {
            try {
                return this.device != null ? this.device.depositDataRead(collect) : 1002;
            } catch (Exception e) {
                Log.e("CSJPOSLib", e.toString());
                return 1104;
            }
        } else {
            return 1101;
        }
    }

    /**
     * Starts at 1002, so the call reports 1002 when no driver is held. The driver is dropped only
     * when its disconnect returns 0; a non-zero code or an exception keeps it, and later
     * connectLib calls then return 1001.
     */
    public int disconnectLib() {
        int result = 1002;

        try {
            if (this.device != null) {
                result = this.device.disconnect();
            }

            if (result == 0) {
                this.device = null;
            }
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
            result = 1002;
        }

        return result;
    }

    public int dispenseCash(String counts) {
        try {
            return this.device != null ? this.device.dispenseCash(counts) : 1002;
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
            return 1104;
        }
    }

    public int dispenseCashOutside(String counts) {
        try {
            return this.device != null ? this.device.dispenseCashOutside(counts) : 1002;
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
            return 1104;
        }
    }

    public int dispenseChange(int amount) {
        try {
            return this.device != null ? this.device.dispenseChange(amount) : 1002;
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
            return 1104;
        }
    }

    public int dispenseChangeOutside(int amount) {
        try {
            return this.device != null ? this.device.dispenseChangeOutside(amount) : 1002;
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
            return 1104;
        }
    }

    public int endDeposit(int pos) {
        try {
            return this.device != null ? this.device.endDeposit(pos) : 1002;
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
            return 1104;
        }
    }

    public int fixDeposit() {
        try {
            return this.device != null ? this.device.fixDeposit() : 1002;
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
            return 1104;
        }
    }

    /**
     * Reads the driver's doorOpen flag; false when no driver is held or the read throws.
     */
    public boolean getCassetteWait() {
        boolean result = false;

        try {
            if (this.device != null) {
                result = this.device.doorOpen;
            }
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * A live driver's own value takes precedence over the cached m_ChangeSetting.
     */
    public int getChangeSetting() {
        return this.device != null ? this.device.getChangeSetting() : this.m_ChangeSetting;
    }

    /**
     * The state getters read public driver fields directly. This one reads totalAmount, and each
     * returns 0, or an empty string for counts, when no driver is held or the read throws.
     */
    public int getDepositAmount() {
        int result = 0;

        try {
            if (this.device != null) {
                result = this.device.totalAmount;
            }
        } catch (Exception e) {
            result = 0;
        }

        return result;
    }

    public String getDepositCounts() {
        String result = "";

        try {
            if (this.device != null) {
                result = this.device.countSummary;
            }
        } catch (Exception e) {
            result = "";
        }

        return result;
    }

    /**
     * Reports the driver's mode field.
     */
    public int getDepositStatus() {
        int result = 0;

        try {
            if (this.device != null) {
                result = this.device.mode;
            }
        } catch (Exception e) {
            result = 0;
        }

        return result;
    }

    public int getDeviceFunction() {
        return this.device != null ? this.device.getDeviceFunction() : this.deviceFunction;
    }

    /**
     * Reports the driver's int lastError field, which is separate from this class's lastError
     * text.
     */
    public int getDeviceStatus() {
        int result = 0;

        try {
            if (this.device != null) {
                result = this.device.lastError;
            }
        } catch (Exception e) {
            result = 0;
        }

        return result;
    }

    /**
     * Reports the driver's statusC field.
     */
    public int getFullStatus() {
        int result = 0;

        try {
            if (this.device != null) {
                result = this.device.statusC;
            }
        } catch (Exception e) {
            result = 0;
        }

        return result;
    }

    /**
     * Read and clear: a second call with no failure in between returns an empty string.
     */
    public String getLastError() {
        String result = this.lastError;
        this.lastError = "";
        return result;
    }

    /**
     * Reports the driver's deviceState field.
     */
    public int getPowerState() {
        int result = 0;

        try {
            if (this.device != null) {
                result = this.device.deviceState;
            }
        } catch (Exception e) {
            result = 0;
        }

        return result;
    }

    /**
     * Static version values, the same for every instance whether or not a driver is held.
     */
    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public int memoryClear(int mode) {
        try {
            return this.device != null ? this.device.memoryClear(mode) : 1002;
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
            return 1104;
        }
    }

    public int openDrawer(int num) {
        try {
            return this.device != null ? this.device.openDrawer(num) : 1002;
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
            return 1104;
        }
    }

    public int pauseDeposit() {
        try {
            return this.device != null ? this.device.pauseDeposit() : 1002;
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
            return 1104;
        }
    }

    /**
     * All three arrays must be non-null and non-empty, and the first that fails gives 1101. For
     * example, a valid counts with an empty equals returns 1101 even when connected.
     */
    public int readCashCounts(String[] counts, String[] equals, boolean[] m_Connected) {
        if (counts != null && counts.length != 0) {
            if (equals != null && equals.length != 0) {
                if (m_Connected != null && m_Connected.length != 0) {
                    try {
                        return this.device != null ? this.device.readCashCounts(counts, equals, m_Connected) : 1002;
                    } catch (Exception e) {
                        Log.e("CSJPOSLib", e.toString());
                        return 1104;
                    }
                } else {
                    return 1101;
                }
            } else {
                return 1101;
            }
        } else {
            return 1101;
        }
    }

    /**
     * mode must hold at least one element or 1101 is returned.
     */
    public int readDepositMode(int[] mode) {
        if (mode != null && mode.length != 0) {
            try {
                return this.device != null ? this.device.readDepositMode(mode) : 1002;
            } catch (Exception e) {
                Log.e("CSJPOSLib", e.toString());
                return 1104;
            }
        } else {
            return 1101;
        }
    }

    public int reset() {
        try {
            return this.device != null ? this.device.reset() : 1002;
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
            return 1104;
        }
    }

    public int restartDeposit() {
        try {
            return this.device != null ? this.device.restartDeposit() : 1002;
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
            return 1104;
        }
    }

    public int salesRegister(int count) {
        try {
            return this.device != null ? this.device.salesRegister(count) : 1002;
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
            return 1104;
        }
    }

    /**
     * Only the read array is checked here; write is passed to the driver as given.
     */
    public int sendCommand(byte[] write, byte[][] read) {
        if (read != null && read.length != 0) {
            try {
                return this.device != null ? this.device.sendCommand(write, read) : 1002;
            } catch (Exception e) {
                Log.e("CSJPOSLib", e.toString());
                return 1104;
            }
        } else {
            return 1101;
        }
    }

    /**
     * The 0 to 999999 range applies only when m_ModelCode is 1, and other models accept any int,
     * including negatives. An accepted value is cached and pushed to a live driver, and the method
     * returns 0 whether or not a driver is held.
     */
    public int setChangeSetting(int amount) {
        if (this.m_ModelCode == 1 && (amount < 0 || amount > 999999)) {
            return 1101;
        } else {
            this.m_ChangeSetting = amount;
            if (this.device != null) {
                this.device.setChangeSetting(amount);
            }

            return 0;
        }
    }

    /**
     * Only checks for null; the context is not stored.
     */
    public int setContext(Context ctx) {
        return ctx == null ? 1101 : 0;
    }

    /**
     * Replaces the listener; null is stored like any other value.
     */
    public int setDataEventCallback(DataListenerCashChanger callback) {
        this.dataEventListener = callback;
        return 0;
    }

    public int setDepositMode(int depositType) {
        try {
            return this.device != null ? this.device.setDepositMode(depositType) : 1002;
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
            return 1104;
        }
    }

    /**
     * Cached for the next connect and forwarded to a live driver, then 0 is returned.
     */
    public int setDeviceFunction(int function) {
        this.deviceFunction = function;
        if (this.device != null) {
            this.device.setDeviceFunction(function);
        }

        return 0;
    }

    public int setStatusUpdateEventCallback(StatusUpdateListener callback) {
        this.statusListener = callback;
        return 0;
    }

    public int sswSet(int battery, int bill, int coin) {
        try {
            return this.device != null ? this.device.sswSet(battery, bill, coin) : 1002;
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
            return 1104;
        }
    }

    public int supply() {
        try {
            return this.device != null ? this.device.supply() : 1002;
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
            return 1104;
        }
    }

    /**
     * money must be non-empty; mode is passed to the driver unchecked.
     */
    public int supplyCounts(int mode, String[] money) {
        if (money != null && money.length != 0) {
            try {
                return this.device != null ? this.device.supplyCounts(mode, money) : 1002;
            } catch (Exception e) {
                Log.e("CSJPOSLib", e.toString());
                return 1104;
            }
        } else {
            return 1101;
        }
    }

    /**
     * The string goes to the driver as given; its format is not checked here.
     */
    public int timeSet(String yyyyMMddHHmm00) {
        try {
            return this.device != null ? this.device.timeSet(yyyyMMddHHmm00) : 1002;
        } catch (Exception e) {
            Log.e("CSJPOSLib", e.toString());
            return 1104;
        }
    }
}
