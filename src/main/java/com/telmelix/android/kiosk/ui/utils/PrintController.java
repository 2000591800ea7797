/*
 * Keeps one process-wide registry of attached printers and routes every kind of print request to
 * one of them. A USB broadcast receiver and a scan of the current USB device list add a printer
 * object for each device that has a printer-class interface, stored in a key map and an ordered
 * list. The receiver removes the object again on detach, and a PrintHand-backed printer is added
 * whenever printing is enabled. The print entry points take a local file, a URL download, a Base64
 * payload, a WebView rendered to PDF, structured PrintData, or plain text and bitmaps. Each one
 * resolves a printer by mode, runs readiness checks and hands the work to that printer. Print
 * errors, completion and printer changes are posted to the UI thread, for the caller's callback
 * and for statically registered listeners.
 */
package com.telmelix.android.kiosk.ui.utils;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.print.PdfDocumentWriteCallback;
import android.print.PdfPrint;
import android.print.PrintDocumentAdapter;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.Toast;

import com.torrofen.intentapi.Result;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.telmelix.android.kiosk.api.client.APIBaseCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.DeviceUtils;
import com.telmelix.android.kiosk.misc.util.FileUtils;
import com.telmelix.android.kiosk.misc.util.IOUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBKioskFloatingButton;
import com.telmelix.android.kiosk.model.ui.ColorTheme;
import com.telmelix.android.kiosk.model.ui.ConfigAlignment;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.print.PrintData;
import com.telmelix.android.kiosk.print.BasePrinter;
import com.telmelix.android.kiosk.print.BaseThermalPrinter;
import com.telmelix.android.kiosk.print.BluPrintsLabelPrinter;
import com.telmelix.android.kiosk.print.CSNPrinter;
import com.telmelix.android.kiosk.print.CitizenPrinter;
import com.telmelix.android.kiosk.print.IDownloadAndPrintCallback;
import com.telmelix.android.kiosk.print.IMinPrinter;
import com.telmelix.android.kiosk.print.IPrintHandCallback;
import com.telmelix.android.kiosk.print.IPrintStatusCallback;
import com.telmelix.android.kiosk.print.IPrinter;
import com.telmelix.android.kiosk.print.IPrinterCallback;
import com.telmelix.android.kiosk.print.IPrinterResultCallback;
import com.telmelix.android.kiosk.print.OnPrinterReadyCallback;
import com.telmelix.android.kiosk.print.PrintHandPrinter;
import com.telmelix.android.kiosk.print.PrinterServiceType;
import com.telmelix.android.kiosk.print.Sam4sPrinter;
import com.telmelix.android.kiosk.print.ThermalPrinterStatusCallback;
import com.telmelix.android.kiosk.print.ThinkPCPrinter;
import com.telmelix.android.kiosk.print.config.PrintConfig;
import com.telmelix.android.kiosk.storage.setting.SettingClient;
import com.telmelix.android.kiosk.ui.base.listener.SimpleRegisterHelper;
import com.telmelix.android.kiosk.ui.helper.MimeTypeHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintController implements IPrinterCallback, IPrintHandCallback {

    private static final String TAG = "PrintController";

    /**
     * Custom action used for the PendingIntent in checkUsbDevicePermission. The same action is
     * added to the receiver's filter, so the user's answer to the USB permission dialog comes back
     * to usbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "com.telmelix.android.kiosk.USB_PERMISSION";

    private KioskConfig kioskConfig;
    /**
     * Holds the same printer objects as printers, keyed by BasePrinter.getKey. addPrinter,
     * removePrinter and clearPrinters change both collections together, and lookups by service
     * type go through this map.
     */
    private Map<String, IPrinter> mapPrinters;
    /**
     * Insertion-ordered view of the registered printers. getPrinter(AUTO) and getPrinter() return
     * its first element, so the earliest printer added wins.
     */
    private List<IPrinter> printers;

    private BroadcastReceiver usbReceiver;
    /**
     * Upper bound on rescans triggered by permission broadcasts that carry no device.
     */
    private static final int MAX_COUNT_PERMISSION_CHECK = 5;
    /**
     * Incremented on every permission broadcast. It is reset to zero when checkUsbDevicePermission
     * finds permission granted, or when resetCountPermissionCancelCheck is called. After five
     * device-less broadcasts in a row, no more rescans start.
     */
    private int countPermissionCancelCheck;

    /**
     * The single controller built by getInstance. The static onDestroy sets it back to null.
     */
    private static PrintController printController;
    /**
     * Static, so registered Callback listeners survive onDestroy and a later getInstance. They
     * receive printer add and remove events and print start and end events on the UI thread.
     */
    private static final SimpleRegisterHelper<Callback> printControllerCallback = new SimpleRegisterHelper<>();
    /**
     * Static listeners for print errors, completion, download results and status text. Every
     * reporting helper below notifies them in addition to the per-call callback.
     */
    private static final SimpleRegisterHelper<IPrintStatusCallback> registerPrintStatus = new SimpleRegisterHelper<>();
    private Context mContext;
    /**
     * Built lazily on the first getPrintStatusFloatingButton call and reused afterwards.
     */
    private DBKioskFloatingButton fbPrintStatus;
    /**
     * Shown as a toast whenever isAlreadyPrinting, or a stored print job name, shows that a job is
     * still in progress.
     */
    private static final String ALREADY_PRINTING = "Already Printing , First remove previous print than again click on print.";

    /**
     * The constructor is private and reached only through getInstance. The receiver is created and
     * registered before checkUsbDevices runs, so permission replies to requests made during the
     * first scan are not missed.
     */
    private PrintController( Context mContext, KioskConfig kioskConfig) {

        LogUtils.sysLog(false, "PrintController", "PrintController");

        this.mContext = mContext;
        this.kioskConfig = kioskConfig;

        mapPrinters = new HashMap<>();
        printers = new ArrayList<>();

        // Dispatches on the three actions registered in registerUsbReceiver. Each action reads the
        // UsbDevice from EXTRA_DEVICE, and that device may be null.
        usbReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {

                    LogUtils.sysLog(false, "usbReceiver", "BasePrintActivity.usbReceiver.ACTION_USB_DEVICE_ATTACHED");

                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    LogUtils.sysLog(false, "UsbManager.EXTRA_DEVICE", (usbDevice != null ? usbDevice.toString() : "null"));

                    // A newly attached device may need the permission dialog, so permission is
                    // requested here if it is missing.
                    addPrinter(usbDevice, true);

                } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {

                    LogUtils.sysLog(false, "usbReceiver", "BasePrintActivity.usbReceiver.ACTION_USB_DEVICE_DETACHED");

                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    LogUtils.sysLog(false, "UsbManager.EXTRA_DEVICE", (usbDevice != null ? usbDevice.toString() : "null"));

                    // Drops the printer registered for the detached device. Non-printer devices
                    // and disabled printing are filtered inside removePrinter.
                    removePrinter(usbDevice);

                } else if (ACTION_USB_PERMISSION.equals(action)) {

                    LogUtils.sysLog(false, "usbReceiver", "BasePrintActivity.usbReceiver.ACTION_USB_PERMISSION");

                    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    LogUtils.sysLog(false, "UsbManager.EXTRA_DEVICE", (usbDevice != null ? usbDevice.toString() : "null"));

                    // Counts every permission reply, whether it carries a device or not.
                    countPermissionCancelCheck++;
                    // A reply without a device cannot be matched to a printer, so the whole device
                    // list is rescanned instead. The counter stops this after the limit, because
                    // each rescan may request permission and trigger another reply.
                    if (usbDevice == null) {
                        if (countPermissionCancelCheck < MAX_COUNT_PERMISSION_CHECK) {
                            checkUsbDevices();
                        }
                    } else {
                        // The user has already answered the dialog for this device, so addPrinter
                        // is told not to ask again. If permission was denied,
                        // checkUsbDevicePermission returns false and nothing is added.
                        addPrinter(usbDevice, false);
                    }
                }
            }
        };
        registerUsbReceiver();
        checkUsbDevices();
    }

    /**
     * Returns the system's map from device name to attached UsbDevice.
     */
    public static HashMap<String, UsbDevice> getUsbDevices(Context context) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        return manager.getDeviceList();
    }

    /**
     * Listens for attach, detach and the custom permission action on the application context.
     * Registration therefore outlives any activity context passed to getInstance, and destroy must
     * unregister from the same application context.
     */
    private void registerUsbReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_USB_PERMISSION);

        // From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED. Older versions use
        // the overload without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.getApplicationContext().registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.getApplicationContext().registerReceiver(usbReceiver, filter);
        }
    }

    /**
     * Adds a printer for every attached device with a printer-class interface, requesting
     * permission where it is missing, and then makes sure the PrintHand printer is registered. It
     * is public so callers can rescan, and the receiver calls it after a permission reply without
     * a device.
     */
    public void checkUsbDevices() {

        LogUtils.sysLog(false, TAG, "checkUsbDevices");

        HashMap<String, UsbDevice> usbDeviceList = getUsbDevices(mContext);
        for (String key : usbDeviceList.keySet()) {

            UsbDevice usbDevice = usbDeviceList.get(key);
            if (isPrinterUsbDevice(usbDevice)) {
                addPrinter(usbDevice, true);
            }
        }

        addPrinterPrintHand();

    }

    /**
     * Registers one printer object for a USB device. The device must be non-null and
     * printer-class, and printing must be enabled in the config. The service type is resolved from
     * the device ids, and thermal types must already hold USB permission. An existing connected
     * printer under the same key causes an early return. Otherwise the matching printer class is
     * created and stored under the key, unless the key is already taken.
     */
    private void addPrinter(UsbDevice usbDevice, boolean askPermission) {

        LogUtils.sysLog(false, TAG, "addPrinter askPermission = " + askPermission);
        LogUtils.sysLog(false, TAG, "addPrinter usbDevice " + (usbDevice == null ? "null" : usbDevice.toString()));

        if (usbDevice == null) {
            return;
        }

        if (!isPrinterUsbDevice(usbDevice)) {
            return;
        }

        if (!printEnableInKioskConfig()) {
            return;
        }

        // Used as the preferred type unless the config's thermal printer integration names another
        // one.
        PrinterServiceType defaultPrinterServiceType = PrinterServiceType.CSN_THERMAL_PRINTER;

        if (kioskConfig != null && kioskConfig.integrations != null) {
            KioskConfig.Integration thermalPrinterIntegration;
            thermalPrinterIntegration = kioskConfig.integrations.getIntegration(KioskConfig.IntegrationType.THERMAL_PRINTER);
            if (thermalPrinterIntegration instanceof KioskConfig.ThermalPrinterIntegration) {
                defaultPrinterServiceType = ((KioskConfig.ThermalPrinterIntegration) thermalPrinterIntegration).preferred;
            }
        }

        // Maps the device's vendor and product ids to a service type, with the preferred type
        // supplied as the third argument.
        PrinterServiceType printerServiceType = PrinterServiceType.getByVendorIdAndProductId(
                usbDevice.getVendorId(),
                usbDevice.getProductId(),
                defaultPrinterServiceType);

        // Only thermal types are gated on USB permission here. When permission is missing, this
        // call ends, and the permission broadcast later calls addPrinter again with askPermission
        // false.
        if (printerServiceType.isThermal()) {
            if (!checkUsbDevicePermission(usbDevice, askPermission)) {
                return;
            }
        }

        // The key comes from the service type, not the device, so two devices of the same type
        // compete for one entry.
        String printKey = BasePrinter.getKey(printerServiceType);
        List<IPrinter> printers = getPrinters();
        Map<String, IPrinter> mapPrinters = getMapPrinters();
        IPrinter printer = mapPrinters.get(printKey);
        if (printer != null) {
            // A connected printer under this key is left alone. A disconnected one is torn down
            // through removePrinter with the device before a new object is created.
            if (isPrinterConnected(printer)) {
                LogUtils.sysLog(false, TAG, "already connected.");
                return;
            } else {
                LogUtils.sysLog(false, TAG, "printer exist but not connected.");
                removePrinter(usbDevice);
            }
        }

        // The PRINT_HAND and SAM4S_THERMAL_PRINTER branches build their printer without the
        // UsbDevice. Every other listed type receives the device.
        switch (printerServiceType) {
            case PRINT_HAND: {
                printer = PrintHandPrinter.get(mContext, kioskConfig.print, this);
                break;
            }
            case SAM4S_THERMAL_PRINTER: {
                printer = Sam4sPrinter.get(mContext, printerServiceType, kioskConfig.print);
                break;
            }
            case EPSON_PRINTER:
            case QUICK_PRINTER:
            case CSN_THERMAL_PRINTER: {
                printer = CSNPrinter.get(mContext, usbDevice, printerServiceType, kioskConfig.print);
                break;
            }
            case CITIZEN_THERMAL_PRINTER: {
                printer = CitizenPrinter.get(mContext, usbDevice, printerServiceType, kioskConfig.print);
                break;
            }
            case IMIN_THERMAL_PRINTER:
                printer = IMinPrinter.get(mContext, usbDevice, printerServiceType, kioskConfig.print);
                break;
            case THINK_PC:
            case THINK_PC2: {
                printer = ThinkPCPrinter.get(mContext, usbDevice, printerServiceType, kioskConfig.print);
                break;
            }
            case BLU_PRINTS_LABEL:
                printer = BluPrintsLabelPrinter.get(mContext, usbDevice, printerServiceType, kioskConfig.print);
                break;
        }

        // The printer is stored and listeners are told only when the key is still free, which
        // keeps the map and the list consistent.
        if (!mapPrinters.containsKey(printKey)) {
            printers.add(printer);
            mapPrinters.put(printKey, printer);
            onPrinterAdd(printer);
        }

    }

    /**
     * Returns null when printing is disabled. Otherwise it returns the registered PrintHand
     * printer, registering it first if its key is absent. The candidate is fetched before the
     * existence check and is stored only when no entry exists under the key.
     */
    private IPrinter addPrinterPrintHand() {

        LogUtils.sysLog(false, TAG, "addPrinterPrintHand");

        if (!printEnableInKioskConfig()) {
            return null;
        }

        String printerKey = BasePrinter.getKey(PrinterServiceType.PRINT_HAND);

        List<IPrinter> printers = getPrinters();
        Map<String, IPrinter> mapPrinters = getMapPrinters();
        IPrinter existPrinter = mapPrinters.get(printerKey);

        IPrinter printer = PrintHandPrinter.get(mContext, kioskConfig.print, this);

        if (existPrinter == null) {
            printers.add(printer);
            mapPrinters.put(printerKey, printer);
            onPrinterAdd(printer);
            return printer;
        } else {
            return existPrinter;
        }

    }

    /**
     * Mirrors the guards of addPrinter: the device must be non-null and printer-class, and
     * printing must be enabled. It then looks the printer up by a key derived from the device.
     */
    private void removePrinter(UsbDevice usbDevice) {

        LogUtils.sysLog(false, "removePrinter", (usbDevice == null ? "null" : usbDevice.toString()));

        if(usbDevice == null) {
            return;
        }

        if(!isPrinterUsbDevice(usbDevice)) {
            return;
        }

        if(kioskConfig == null || kioskConfig.print == null || !kioskConfig.print.isPrintable()) {
            return;
        }

        String printKey = BasePrinter.getKey(usbDevice);
        List<IPrinter> printers = getPrinters();
        Map<String, IPrinter> mapPrinters = getMapPrinters();
        if(mapPrinters.containsKey(printKey)) {
            removePrinter(mapPrinters, printers, printKey);
        }
    }

    /**
     * Tears down and unregisters one printer under the given key. The PrintHand printer is never
     * removed here, because it is not tied to a USB attach; only clearPrinters destroys it.
     */
    private void removePrinter(Map<String, IPrinter> mapPrinters, List<IPrinter> printers, String printKey) {
        IPrinter printer = mapPrinters.get(printKey);
        if(printer != null && !(printer instanceof PrintHandPrinter)) {
            // Destroys the printer before it is dropped from both collections, then tells
            // listeners on the UI thread.
            printer.onDestroy();
            mapPrinters.remove(printKey);
            printers.remove(printer);
            onPrinterRemove();
        }
    }


    /**
     * True only when a config exists, it has a print section, and that section reports itself
     * printable.
     */
    public boolean printEnableInKioskConfig() {
        return (kioskConfig != null && kioskConfig.print != null && kioskConfig.print.isPrintable());
    }

    /**
     * Returns true only when USB permission is already granted for the device, and then resets the
     * cancel counter. When permission is missing and askPermission is set, it starts the system
     * permission request and still returns false. The reply arrives later at usbReceiver as
     * ACTION_USB_PERMISSION.
     */
    private boolean checkUsbDevicePermission(UsbDevice usbDevice, boolean askPermission) {

        LogUtils.sysLog(false, TAG, "checkUsbDevicePermission");

        if (usbDevice == null) {
            return false;
        }

        UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        boolean permisson = usbManager.hasPermission(usbDevice);
        if (permisson) {
            countPermissionCancelCheck = 0;
            LogUtils.sysLog(false, TAG, "checkUsbDevicePermission hasPermission");
            return true;
        } else if (askPermission) {
            LogUtils.sysLog(false, TAG, "checkUsbDevicePermission askPermission");
            // Request code 0 and a fixed action mean every request shares one broadcast intent,
            // and the receiver reads the device from the reply's extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), PendingIntent.FLAG_IMMUTABLE);
            usbManager.requestPermission(usbDevice, pendingIntent);
        }

        return false;
    }

    public static UsbInterface getPrinterInterface(UsbDevice usbDevice) {
        return getUsbInterface(usbDevice, UsbConstants.USB_CLASS_PRINTER);
    }

    /**
     * Scans the interfaces in index order and returns the first one whose class equals
     * interfaceClass. It returns null for a null device or when no interface matches.
     */
    public static UsbInterface getUsbInterface(UsbDevice usbDevice, int interfaceClass) {

        if (usbDevice == null) {
            return null;
        }

        int interfaceCount = usbDevice.getInterfaceCount();
        for (int i = 0; i < interfaceCount; i++) {

            UsbInterface usbInterface = usbDevice.getInterface(i);
            if (usbInterface != null) {
                if (usbInterface.getInterfaceClass() == interfaceClass) {
                    return usbInterface;
                }
            }
        }
        return null;
    }

    /**
     * A device counts as a printer when any of its interfaces has the USB printer class, whatever
     * its vendor or product ids.
     */
    public static boolean isPrinterUsbDevice(UsbDevice usbDevice) {
        return (getPrinterInterface(usbDevice) != null);
    }

    /**
     * Creates the controller on the first call only. Every call overwrites the context and config,
     * so the latest caller's values are used by all later requests. The USB receiver stays
     * registered on the first caller's application context.
     */
    public static PrintController getInstance(Context context, KioskConfig kioskConfig) {
        if (printController == null) {
            printController = new PrintController(context, kioskConfig);
        }
        printController.mContext = context;
        printController.kioskConfig = kioskConfig;
        return printController;
    }

    public static void registerPrintControllerCallback(Callback callback) {
        printControllerCallback.register(callback);
    }

    public static void unRegisterPrintControllerCallback(Callback callback) {
        printControllerCallback.unRegister(callback);
    }

    public static void registerPrintStatusCallback(IPrintStatusCallback callback) {
        registerPrintStatus.register(callback);
    }

    public static void unRegisterPrintStatusCallback(IPrintStatusCallback callback) {
        registerPrintStatus.unRegister(callback);
    }

    /**
     * Resolves the printer for the mode and applies the same checks as the IPrinter overload.
     */
    @Override
    public boolean isPrintable(PrintData.PrinterMode printerMode) {
        IPrinter printer = getPrinter(printerMode);
        return isPrintable(printer);
    }

    /**
     * Re-reads the config through KioskConfig.parse rather than the cached kioskConfig field, so
     * the answer follows the stored config. It is false for a null printer, a missing context, a
     * config that cannot be parsed, or a printer that rejects the print section.
     */
    @Override
    public boolean isPrintable(IPrinter printer) {
        if (printer == null || mContext == null) {
            return false;
        }

        KioskConfig kioskConfig = KioskConfig.parse(mContext);

        if (printer == null || kioskConfig == null || !printer.isPrintable(kioskConfig.print)) {
            return false;
        }
        return true;
    }

    /**
     * For AUTO with at least one registered printer, the first one added is returned. Otherwise
     * each service type listed for the mode is tried in order, and the first type whose key is
     * registered wins. For example, a mode listing two thermal types returns whichever of them is
     * registered first in that list. AUTO with no printers falls through to the per-type lookup.
     */
    @Override
    public IPrinter getPrinter(PrintData.PrinterMode printerMode) {

        List<IPrinter> printers = getPrinters();
        Map<String, IPrinter> mapPrinters = getMapPrinters();

        if (printerMode == PrintData.PrinterMode.AUTO &&
            printers != null &&
            !printers.isEmpty()) {
            return printers.get(0);
        } else {
            List<PrinterServiceType> printerServiceTypeList = PrinterServiceType.getByMode(printerMode);
            if (printerServiceTypeList != null &&
                !printerServiceTypeList.isEmpty() &&
                mapPrinters != null &&
                !mapPrinters.isEmpty()) {
                for (PrinterServiceType printerServiceType : printerServiceTypeList) {
                    String key = BasePrinter.getKey(printerServiceType);
                    if (mapPrinters.containsKey(key)) {
                        return mapPrinters.get(key);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Lets the caller continue at once unless the mode is THERMAL and printing is enabled. A
     * missing thermal printer is skipped with "Not Connected". A BaseThermalPrinter is asked for
     * its status asynchronously.
     */
    @Override
    public void checkPrinterStatusReady(PrintData.PrinterMode printerMode, OnPrinterReadyCallback callback) {

        if (callback == null) {
            return;
        }
        if (printerMode != PrintData.PrinterMode.THERMAL || !kioskConfig.print.isPrintable()) {
            callback.onContinue();
            return;
        }

        final IPrinter printer = getPrinter(printerMode);

        if (printer == null) {
            callback.onSkip("Not Connected");
            return;
        }

        if(printer instanceof BaseThermalPrinter) {
            ((BaseThermalPrinter) printer).getPrinterStatus(
                    kioskConfig.print,
                    new ThermalPrinterStatusCallback() {
                        @Override
                        public void onPrinterStatus(String status) {
                            // Only the exact status text "Printer Ready" lets the flow continue.
                            // Any other text is passed to onSkip, and a null or empty status
                            // becomes "Unknown".
                            if("Printer Ready".equals(status)) {
                                callback.onContinue();
                            } else {
                                status = TextUtils.isEmpty(status) ? "Unknown" : status;
                                callback.onSkip(status);
                            }
                        }
                    }
            );
        }
    }

    @Override
    public boolean isPrinterConnected(PrintData.PrinterMode printerMode) {
        IPrinter printer = getPrinter(printerMode);
        return isPrinterConnected(printer);
    }

    /**
     * False for a null printer, otherwise the printer's own connection state.
     */
    @Override
    public boolean isPrinterConnected(IPrinter printer) {
        return (printer != null && printer.isPrinterConnected());
    }

    /**
     * Negates isPrinterNotReadyToPrint, which also reports the reason through the callback and to
     * status listeners when the printer is not ready.
     */
    @Override
    public boolean isPrinterReadyToPrint(PrintData.PrinterMode printerMode, IDownloadAndPrintCallback callback) {
        return !isPrinterNotReadyToPrint(printerMode, callback);
    }

    /**
     * Public entry for printing a file already on disk. Input validation and the start
     * notification are on, and the readiness check is off.
     */
    @Override
    public void printFile(String fileName, String mimeType, PrintConfig printConfig, IDownloadAndPrintCallback callback) {
        printFile(fileName, mimeType, false, printConfig, callback);
    }

    /**
     * Passes validateSystem on as the readiness-check flag of the full overload, with validation
     * and the start notification switched on.
     */
    private void printFile(String fileName, String mimeType, boolean validateSystem, PrintConfig printConfig, IDownloadAndPrintCallback callback) {
        printFile(fileName, mimeType, printConfig, callback, true, validateSystem, true);
    }

    /**
     * Shared final step of every file-based print path. validate gates the file name, MIME type
     * and optional readiness checks. callonPrintStart gates the already-printing check and the
     * start notification. The download, Base64 and WebView paths pass false for it because they
     * have already done both.
     */
    private void printFile(final String fileName, final String mimeType, final PrintConfig printConfig, IDownloadAndPrintCallback iDownloadAndPrintCallback, boolean validate, boolean checkIsPrinterReadyToPrint, final boolean callonPrintStart) {

        PrintData.PrinterMode printerMode = printConfig.printer_mode;

        LogUtils.sysLog(false, TAG, "printFile fileName = " + fileName +
                ", mimeType = " + mimeType +
                ", printerMode = " + printerMode +
                ", callback = " + iDownloadAndPrintCallback +
                ", validateSystem = " + validate +
                ", checkIsPrinterReadyToPrint = " + checkIsPrinterReadyToPrint +
                ", callOnPrintStart = " + callonPrintStart);

        if (validate) {
            if (TextUtils.isEmpty(fileName)) {
                onPrintError(iDownloadAndPrintCallback, "Empty File Name.");
                return;
            }

            if (TextUtils.isEmpty(mimeType)) {
                onPrintError(iDownloadAndPrintCallback, "This Url is not supported MimeType:[" + mimeType + "]");
                return;
            }

            if (checkIsPrinterReadyToPrint && isPrinterNotReadyToPrint(printerMode, iDownloadAndPrintCallback)) {
                return;
            }
        }

        final IPrinter printer = getPrinter(printerMode);

        if (printer == null) {
            onPrintError(iDownloadAndPrintCallback, "No Printer Found.");
            return;
        }

        // The stored config is parsed again, so the printer is checked and driven with the current
        // print section.
        KioskConfig kioskConfig = KioskConfig.parse(mContext);
        if (!printer.isPrintable(kioskConfig.print)) {
            onPrintError(iDownloadAndPrintCallback, "Kiosk integration printer is off or license is empty.");
            return;
        }

        // Clears any cancel flag set by removePrintJob on an earlier job before the new job
        // starts.
        printer.setCancelPrint(false);

        final IDownloadAndPrintCallback finalCallback = iDownloadAndPrintCallback;
        if (callonPrintStart) {

            if(isAlreadyPrinting(printer)) {
                toast(ALREADY_PRINTING);
                return;
            }

            onPrintStart(fileName, "Printing ...");
        }

        LogUtils.sysLog(false, TAG, "printFile.printer.printFile");
        // The printer reports back through this callback. Both outcomes go through the
        // controller's reporting helpers and then onPrintEnd, so listeners see the job close.
        // Errors returned before this point do not send onPrintEnd.
        printer.printFile(mContext, kioskConfig.print, fileName, mimeType, printConfig, new IPrinterResultCallback() {
            @Override
            public void onPrintComplete() {

                LogUtils.sysLog(false, TAG, "printFile.onPrintComplete");

                PrintController.this.onPrintComplete(finalCallback);
                onPrintEnd();
            }

            @Override
            public void onPrintError(String message) {

                LogUtils.sysLog(false, TAG, "printFile.onPrintError");

                PrintController.this.onPrintError(finalCallback, message);
                onPrintEnd();
            }
        });
    }

    /**
     * True when the PrintHand printer reports a running job, or when a print job name is stored in
     * settings. A null or non-PrintHand printer depends on the stored name alone.
     */
    private boolean isAlreadyPrinting(IPrinter printer) {

        boolean isPrinterRunning = false;

        if(printer instanceof PrintHandPrinter) {
            isPrinterRunning = ((PrintHandPrinter) printer).isPrintRunning();
        }

        String printJobName = SettingClient.getPrintJobName(mContext);
        return isPrinterRunning || !TextUtils.isEmpty(printJobName);
    }

    /**
     * Validates the name, URL and URL-derived MIME type, optionally checks readiness, refuses to
     * start while another job runs, and then reports download start. The file is downloaded on the
     * API thread, saved into the public download directory, and printed through printFile with
     * validation and the start notification switched off.
     */
    @Override
    public void downloadUrlAndPrint(final String fileName, final String url, final boolean checkIsPrinterReadyToPrint, final PrintConfig printConfig, final IDownloadAndPrintCallback callback) {

        PrintData.PrinterMode printerMode = printConfig.printer_mode;

        LogUtils.sysLog(false, TAG, "fileName = " + fileName + ", url = " + url + ", checkIsPrinterReadyToPrint = " + checkIsPrinterReadyToPrint + ", printerMode = " + printerMode + ", callback = " + callback);

        if (TextUtils.isEmpty(fileName)) {
            onPrintError(callback, "Empty File Name.");
            return;
        }

        if (TextUtils.isEmpty(url)) {
            onPrintError(callback, "Empty Url.");
            return;
        }

        final String mimeType = MimeTypeHelper.getInstance(mContext).getMimeType(url);
        if (TextUtils.isEmpty(mimeType)) {
            onPrintError(callback, "This Url is not supported MimeType:[" + mimeType + "]");
            return;
        }

        final IPrinter printer = getPrinter(printerMode);

        if (checkIsPrinterReadyToPrint) {
            if (isPrinterNotReadyToPrint(printer, callback)) {
                return;
            }
        }

        // This check runs before any notification, so a refused request sends neither
        // onDownloadStart nor onPrintStart.
        if(isAlreadyPrinting(printer)) {
            toast(ALREADY_PRINTING);
            return;
        }

        if (callback != null) {
            callback.onDownloadStart();
        }

        onPrintStart(fileName, "Downloading ...");

        APIThread.getInstance().runReadRequestOnThread(mContext, new APIBaseCallBack() {
            @Override
            public void onApiSuccess(byte[] responseBytes, APIBaseCallBack.TAG tag) {
                // Only responses tagged FILE_DOWNLOAD are handled. Any other tag on this callback
                // is ignored.
                if (tag == APIBaseCallBack.TAG.FILE_DOWNLOAD) {

                    File downloadFile = FileUtils.createFileOnPublicDownloadDir(mContext, fileName);
                    if (downloadFile == null) {
                        PrintController.this.onPrintError(callback, "File Not Created.");
                        return;
                    }

                    // Saving and printing run on a background thread, not in the API callback.
                    ViewUtils.runOnBgThread(new Runnable() {
                        @Override
                        public void run() {
                            onPrintDownloadComplete(callback);

                            // Failures while decrypting or saving are reported as a print error,
                            // and printing does not start.
                            try {
                                MimeTypeHelper mimeTypeHelper = MimeTypeHelper.getInstance(mContext);
                                String mimeType = mimeTypeHelper.getMimeType(url);
                                // A password-protected PDF is written out decrypted; other content
                                // is written as received.
                                pdfDecryptAndSaveFile(mimeType, printConfig.password, responseBytes, downloadFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                                PrintController.this.onPrintError(callback, "File Not Saved:[" + e.getMessage() + "]");
                                return;
                            }catch (Exception e) {
                                e.printStackTrace();
                                PrintController.this.onPrintError(callback, "File Not Saved:[" + e.getMessage() + "]");
                                return;
                            }

                            // Uses the MIME type computed before the download; the one inside the
                            // try block only steers the decrypt step. With validate false, the
                            // checkIsPrinterReadyToPrint argument has no effect here.
                            printFile(fileName, mimeType, printConfig, callback, false, checkIsPrinterReadyToPrint, false);
                        }
                    });
                }
            }

            @Override
            public void onApiFail(Exception e, APIBaseCallBack.TAG tag) {
                // A failed download is reported through the download-error path only. Unlike
                // onPrintError, this does not switch threads or clear the stored PrintHand job
                // state.
                onPrintDownloadError(callback, e.getMessage());
            }

            @Override
            public void apiStatusCallback(APIBaseCallBack.STATUS status, APIBaseCallBack.TAG tag) {

            }

        }, APIBaseCallBack.TAG.FILE_DOWNLOAD, Uri.parse(url).toString(), true, APIThread.THREAD_TYPE.FOREGROUND_THREAD);
    }

    /**
     * Writes the bytes unchanged unless a password is given and the MIME type is PDF. In that case
     * PDFBox opens the document with the password, marks encryption for removal when present, and
     * saves an unencrypted copy. A wrong password or corrupt data makes load throw, and the
     * exception reaches the caller. A save failure is rethrown after the document is closed.
     */
    private static void pdfDecryptAndSaveFile(String mimeType, String password, byte[] responseBytes, File downloadFile) throws IOException {

        if(TextUtils.isEmpty(password) || !"application/pdf".equalsIgnoreCase(mimeType)) {
            IOUtils.writeStream(new FileOutputStream(downloadFile), responseBytes);
            return;
        }

        PDDocument pdfBoxDocument = PDDocument.load(responseBytes, password);
        if (pdfBoxDocument.isEncrypted()) {
            pdfBoxDocument.setAllSecurityToBeRemoved(true);
        }

        // A failure while saving is passed to the caller. The document is closed either way.
        try {
            // Save the decrypted data to a new file
            pdfBoxDocument.save(downloadFile);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Close the document
            if (pdfBoxDocument != null) {
                try {
                    pdfBoxDocument.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same flow as downloadUrlAndPrint, but the content is a Base64 string decoded on an API
     * worker thread instead of a network download. The MIME type used for validation and printing
     * comes from the file name. The decrypt decision uses the MIME type of printConfig.ext.
     */
    @Override
    public void saveBase64AndPrint(final String fileName, final String base64, boolean checkIsPrinterReadyToPrint, final PrintConfig printConfig, final IDownloadAndPrintCallback callback) {

        PrintData.PrinterMode printerMode = printConfig.printer_mode;

        LogUtils.sysLog(false, TAG, "saveBase64AndPrint");

        if (TextUtils.isEmpty(fileName)) {
            onPrintError(callback, "Empty File Name.");
            return;
        }

        if (TextUtils.isEmpty(base64)) {
            onPrintError(callback, "Empty Base64.");
            return;
        }

        final String mimeType = MimeTypeHelper.getInstance(mContext).getMimeType(fileName);
        if (TextUtils.isEmpty(mimeType)) {
            onPrintError(callback, "This Url is not supported MimeType:[" + mimeType + "]");
            return;
        }

        final IPrinter printer = getPrinter(printerMode);

        if (checkIsPrinterReadyToPrint) {
            if (isPrinterNotReadyToPrint(printer, callback)) {
                return;
            }
        }

        if(isAlreadyPrinting(printer)) {
            toast(ALREADY_PRINTING);
            return;
        }

        if (callback != null) {
            callback.onDownloadStart();
        }

        onPrintStart(fileName, "Downloading ...");

        APIThread.getInstance().runOnThread(new Runnable() {
            @Override
            public void run() {

                String error = null;

                // Creating the file may fail and return null. That case is reported together with
                // any decode or save error below.
                File downloadFile = FileUtils.createFileOnPublicDownloadDir(mContext, fileName);

                try {
                    // Base64.decode throws IllegalArgumentException on malformed input. The catch
                    // turns it into the stored error text, or "Invalid Base64." when the exception
                    // has no message.
                    byte[] attachmentBytes = Base64.decode(base64, Base64.DEFAULT);
                    MimeTypeHelper mimeTypeHelper = MimeTypeHelper.getInstance(mContext);
                    String mimeType = mimeTypeHelper.getMimeTypeFromExtension(printConfig.ext, "");
                    pdfDecryptAndSaveFile(mimeType, printConfig.password, attachmentBytes, downloadFile);
                } catch (Exception e) {
                    error = TextUtils.isEmpty(e.getMessage()) ? "Invalid Base64." : e.getMessage();
                }

                final String finalError = error;

                // The stored error text is reported when no file could be created or when
                // decoding or saving failed. Otherwise printing continues.
                if (downloadFile == null || finalError != null) {
                    onPrintDownloadError(callback, TextUtils.isEmpty(finalError) ? "Invalid Base64." : finalError);
                    return;
                }

                // Printing is handed to a background thread. mimeType here is the outer value
                // derived from the file name.
                ViewUtils.runOnBgThread(new Runnable() {
                    @Override
                    public void run() {

                        onPrintDownloadComplete(callback);
                        printFile(fileName, mimeType, printConfig, callback, false, checkIsPrinterReadyToPrint, false);
                    }
                });
            }
        }, 7, APIThread.THREAD_TYPE.FOREGROUND_THREAD);
    }

    /**
     * Renders the WebView to a PDF in the public download directory and then prints it as
     * application/pdf; the mimeType parameter is not used. Only the stored job name is checked as
     * the busy signal here. onPrintStart is sent before conversion, so printFile is later called
     * with the start notification off but with validation on.
     */
    @Override
    public void convertWebViewToPDFAndPrint(WebView webView, final String fileName, String mimeType, final PrintConfig printConfig, final IDownloadAndPrintCallback callback) {

        if(webView == null) {
            onPrintError(callback, "Empty WebView");
            return;
        }

        String printJobName = SettingClient.getPrintJobName(mContext);
        if(!TextUtils.isEmpty(printJobName)) {
            toast(ALREADY_PRINTING);
            return;
        }

        onPrintStart(fileName, "Converting into pdf ...");

        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter();

        PdfPrint pdfPrint = new PdfPrint();
        pdfPrint.print(new PdfDocumentWriteCallback() {

            @Override
            public void onWriteComplete() {
                // Validation runs again but the readiness check does not, so only the name and the
                // fixed MIME type are checked before printing.
                printFile(fileName, "application/pdf", printConfig, callback, true, false, false);
            }

            @Override
            public void onWriteCancelled() {
                onPrintError(callback, "Pdf Write Canceled");
            }

            @Override
            public void onWriteFailed(CharSequence error) {
                onPrintError(callback, "Pdf Write Failed:[" + error + "]");
            }

        }, printAdapter, FileUtils.createFileOnPublicDownloadDir(mContext, fileName));
    }

    /**
     * Prints structured pages on the printer selected by printData.mode. Null data, empty pages,
     * and a null or NA mode are rejected before any printer lookup. The readiness check and
     * printability checks follow. Results go to resultCallback and status listeners, but no
     * onPrintStart or onPrintEnd is sent.
     */
    @Override
    public void printData(final PrintData printData, final IPrinterResultCallback resultCallback) {

        if (printData == null || printData.pages == null || printData.pages.isEmpty() || printData.mode == null || printData.mode == PrintData.PrinterMode.NA) {
            onPrintError(resultCallback, "Incorrect Printer Data.");
            return;
        }

        final IPrinter printer = getPrinter(printData.mode);
        if (printer == null) {
            onPrintError(resultCallback, printData.mode.name() + " printer not connected.");
            return;
        }

        if (isPrinterNotReadyToPrint(printData.mode, resultCallback)) {
            return;
        }

        if (!isPrintable(printData.mode)) {
            onPrintError(resultCallback, "KioskConfig.PrinterConfig printer is disabled.");
            return;
        }

        if (printData.pages == null || printData.pages.isEmpty()) {
            onPrintError(resultCallback, "Empty pages.");
            return;
        }

        final IPrinterResultCallback iPrinterResultCallback = new IPrinterResultCallback() {
            @Override
            public void onPrintComplete() {
                PrintController.this.onPrintComplete(resultCallback);
            }

            @Override
            public void onPrintError(String message) {
                PrintController.this.onPrintError(resultCallback, message);
            }
        };

        // With convertTextToImage set, text that contains non-English characters is rendered into
        // bitmaps first. If conversion fails, the original pages are printed unchanged.
        if (printData.convertTextToImage) {

            convertPages(printData.pages, new CompletePagesCallback() {
                @Override
                public void onComplete(List<PrintData.PrintPageModel> pages) {
                    // The converted list replaces the pages on the caller's PrintData object.
                    printData.pages = pages;
                    printer.print(mContext, KioskConfig.parse(mContext).print, printData, iPrinterResultCallback);
                }

                @Override
                public void onError(String message) {
                    // if error occurs than use basic text printer
                    printer.print(mContext, KioskConfig.parse(mContext).print, printData, iPrinterResultCallback);
                }
            });
        } else {
            printer.print(mContext, KioskConfig.parse(mContext).print, printData, iPrinterResultCallback);
        }
    }

    /**
     * Returns the live list, not a copy, so changes made by callers alter the registry.
     */
    public List<IPrinter> getPrinters() {
        return printers;
    }

    /**
     * Returns the live map, which must stay in step with getPrinters().
     */
    public Map<String, IPrinter> getMapPrinters() {
        return mapPrinters;
    }

    /**
     * Falls back to registering the PrintHand printer when nothing is registered. It may still
     * return null when printing is disabled.
     */
    public IPrinter getPrinter() {
        if (printers != null && !printers.isEmpty()) {
            return printers.get(0);
        }
        return addPrinterPrintHand();
    }

    /**
     * Toasts are posted to the UI thread, so this method can be called from the worker threads
     * used by the download paths.
     */
    private void toast(final String text) {
        if (mContext == null) {
            return;
        }
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Destroys every registered printer, including the PrintHand one that removePrinter skips, and
     * then empties both collections.
     */
    protected void clearPrinters() {

        if (printers != null && !printers.isEmpty()) {
            for(IPrinter printer : printers) {
                if(printer == null) {
                    continue;
                }
                printer.onDestroy();
            }
            printers.clear();
        }

        if (mapPrinters != null) {
            mapPrinters.clear();
        }
    }

    /**
     * Unregisters from the application context because that is where registerUsbReceiver
     * registered the receiver.
     */
    private void destroy () {

        clearPrinters();

        if (mContext != null && usbReceiver != null) {
            mContext.getApplicationContext().unregisterReceiver(usbReceiver);
        }
        usbReceiver = null;
    }

    /**
     * Tears down the current controller and drops the singleton. The next getInstance builds a new
     * one, registers a new receiver and rescans USB devices.
     */
    public static void onDestroy() {
        if(printController != null) {
            printController.destroy();
        }
        printController = null;
    }

    /**
     * Prints only the bitmap, and the result is shown as a toast.
     */
    public void printBitmap(Bitmap bitmap, PrintData.PrinterMode printerMode) {
        printText(bitmap, null, printerMode);
    }

    public void printBitmap(Bitmap bitmap, PrintData.PrinterMode printerMode, IPrinterResultCallback iPrinterResultCallback) {
        printText(bitmap, null, printerMode, iPrinterResultCallback);
    }

    /**
     * The default callback turns the outcome into a toast, for callers that pass no callback.
     */
    public void printText(final Bitmap bitmap, final String text, PrintData.PrinterMode printerMode) {
        printText(bitmap, text, printerMode, new IPrinterResultCallback() {
            @Override
            public void onPrintComplete() {
                toast("Print Complete");
            }

            @Override
            public void onPrintError(String error) {
                toast("Print Error :[" + error + "]");
            }
        });
    }

    /**
     * Prints text, a bitmap or both on the printer for the mode, with AUTO used when the mode is
     * null. Printing must be enabled in the cached config, a printer must exist and accept the
     * print section, and some content must be present. There is no already-printing check and no
     * start or end notification.
     */
    public void printText(final Bitmap bitmap, final String text, PrintData.PrinterMode printerMode, final IPrinterResultCallback resultCallback) {

        if (kioskConfig == null || kioskConfig.print == null || !kioskConfig.print.isPrintable()) {
            onPrintError(resultCallback, "BasePrintActivity.printText.PRINT DISABLE");
            return;
        }

        IPrinter printer = getPrinter(printerMode == null ? PrintData.PrinterMode.AUTO : printerMode);
        if (printer == null) {
            onPrintError(resultCallback, "BasePrintActivity.printText.PRINT DISABLE");
            return;
        }

        if (!printer.isPrintable(kioskConfig.print)) {
            onPrintError(resultCallback, "BasePrintActivity.printText.PRINT DISABLE.SAM4SPRINTER");
            return;
        }

        if (bitmap == null && TextUtils.isEmpty(text)) {
            onPrintError(resultCallback, "BasePrintActivity.printText.PRINT Empty Content.");
            return;
        }

        final IPrinterResultCallback callback = new IPrinterResultCallback() {
            @Override
            public void onPrintComplete() {
                PrintController.this.onPrintComplete(resultCallback);
            }

            @Override
            public void onPrintError(String error) {
                PrintController.this.onPrintError(resultCallback, error);
            }
        };

        // PrintHand prints files, so the bitmap is first written as a JPEG into the public
        // download directory. The name is built from the current time and a random UUID, so
        // repeated calls do not collide. The file is then printed with the default PRINTHAND
        // config.
        if (bitmap != null && printer instanceof PrintHandPrinter) {
            PrintHandPrinter printHandPrinter = (PrintHandPrinter) printer;
            try {
                String fileName = "IMAGE_" + TimeUtils.getCurrentTimeAsText(TimeUtils.Pattern.PATTERN_9) + "_rid_" + StringUtils.randomUUID() + ".jpg";
                File rootDir = FileUtils.getPublicDownloadDir(mContext);
                final File file = new File(rootDir, fileName);
                file.createNewFile();
                IOUtils.writeIntoFile(file, ImageUtils.getBitmapToBytes(bitmap));
                printHandPrinter.printFile(mContext, kioskConfig.print, fileName, "image/jpg", PrintConfig.getDefaultConfig(PrintData.PrinterMode.PRINTHAND), callback);
            } catch (Exception e) {
                onPrintError(resultCallback, e.getMessage());
                return;
            }
        } else {
            // Every other printer gets a single page whose content list holds the text first and
            // then the bitmap, each only when present.
            PrintData printData = PrintData.parse(null);
            printData.pages = new ArrayList<>(1);
            PrintData.PrintPageModel model = PrintData.PrintPageModel.parse(null);
            model.listContent = new ArrayList<>();
            if (!TextUtils.isEmpty(text)) {
                PrintData.PrintTextContent printTextContent = new PrintData.PrintTextContent(null);
                printTextContent.text = text;
                model.listContent.add(printTextContent);
            }
            if(bitmap != null) {
                model.listContent.add(new PrintData.PrintBitmapContent(bitmap));
            }
            printData.pages.add(model);
            printer.print(mContext, kioskConfig.print, printData, callback);
        }
    }

    /**
     * Runs on the UI thread. When a PrintHand printer is registered, its running flag, stored job
     * name and stored status are cleared, whichever printer failed. This frees isAlreadyPrinting
     * for the next job. The caller's callback is then told, followed by the status listeners. A
     * null callback is allowed.
     */
    protected void onPrintError(final IPrinterResultCallback callback, final String message) {

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                IPrinter printHandPrinter = getPrinter(PrintData.PrinterMode.PRINTHAND);
                if (printHandPrinter instanceof PrintHandPrinter) {
                    ((PrintHandPrinter) printHandPrinter).setPrintRunning(false);

                    SettingClient.setPrintJobName(mContext, "");
                    SettingClient.setPrintStatus(mContext, "");
                }

                LogUtils.sysLog(false, TAG, "onPrintError reason -" + message);

                if (callback != null) {
                    callback.onPrintError(message);
                }

                registerPrintStatus.notifyCallback(new SimpleRegisterHelper.NotifyCallback() {
                    @Override
                    public void notifyCallback(Object o) {
                        if (o instanceof IPrintStatusCallback) {
                            ((IPrintStatusCallback) o).onPrintError(message);
                        }
                    }
                });
            }
        });
    }


    /**
     * Posts completion to the caller and to the status listeners on the UI thread. Unlike
     * onPrintError, it does not clear the stored job name or the PrintHand running flag.
     */
    private void onPrintComplete(final IPrinterResultCallback callback) {

        LogUtils.sysLog(false, TAG, "onPrintComplete");

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                LogUtils.sysLog(false, TAG, "onPrintComplete.runOnUiThread");

                if (callback != null) {
                    callback.onPrintComplete();
                }

                registerPrintStatus.notifyCallback(new SimpleRegisterHelper.NotifyCallback() {
                    @Override
                    public void notifyCallback(Object o) {
                        if (o instanceof IPrintStatusCallback) {
                            ((IPrintStatusCallback) o).onPrintComplete();
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the calling thread, which is a worker thread in the download and Base64 paths, so
     * listeners must handle being called off the UI thread.
     */
    private void onPrintDownloadError(final IDownloadAndPrintCallback callback, final String message) {

        if (callback != null) {
            callback.onDownloadError(message);
        }
        registerPrintStatus.notifyCallback(new SimpleRegisterHelper.NotifyCallback() {
            @Override
            public void notifyCallback(Object o) {
                if (o instanceof IPrintStatusCallback) {
                    ((IPrintStatusCallback) o).onDownloadError(message);
                }
            }
        });
    }

    /**
     * Also runs on the calling thread. In both download paths it is called from the background
     * thread just before printing starts.
     */
    private void onPrintDownloadComplete(final IDownloadAndPrintCallback callback) {
        if (callback != null) {
            callback.onDownloadComplete();
        }
        registerPrintStatus.notifyCallback(new SimpleRegisterHelper.NotifyCallback() {
            @Override
            public void notifyCallback(Object o) {
                if (o instanceof IPrintStatusCallback) {
                    ((IPrintStatusCallback) o).onDownloadComplete();
                }
            }
        });
    }

    /**
     * Tells Callback listeners on the UI thread about a printer stored by addPrinter or
     * addPrinterPrintHand.
     */
    private void onPrinterAdd(IPrinter printer) {

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                printControllerCallback.notifyCallback(new SimpleRegisterHelper.NotifyCallback() {
                    @Override
                    public void notifyCallback(Object o) {
                        if(o instanceof Callback) {
                            ((Callback) o).onPrinterAdd(printer);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sent after removePrinter has torn a printer down. No printer is passed because it is already
     * destroyed.
     */
    private void onPrinterRemove() {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                printControllerCallback.notifyCallback(new SimpleRegisterHelper.NotifyCallback() {
                    @Override
                    public void notifyCallback(Object o) {
                        if(o instanceof Callback) {
                            ((Callback) o).onPrinterRemove();
                        }
                    }
                });
            }
        });
    }

    /**
     * Carries the file name and a status text such as "Downloading ..." or "Printing ..." to
     * Callback listeners on the UI thread.
     */
    private void onPrintStart(String fileName, String statusMessage) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                printControllerCallback.notifyCallback(new SimpleRegisterHelper.NotifyCallback() {
                    @Override
                    public void notifyCallback(Object o) {
                        if(o instanceof Callback) {
                            ((Callback) o).onPrintStart(fileName, statusMessage);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sent after a printFile job finishes either way, and by removePrintJob.
     */
    private void onPrintEnd() {

        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                printControllerCallback.notifyCallback(new SimpleRegisterHelper.NotifyCallback() {
                    @Override
                    public void notifyCallback(Object o) {
                        if(o instanceof Callback) {
                            ((Callback) o).onPrintEnd();
                        }
                    }
                });
            }
        });
    }

    /**
     * Clears the stored job name and status and tells listeners the job ended, before the printer
     * is asked to remove the named job. The printer is chosen by AppConstants.PRINTER_MODE, not by
     * the mode the job used. Its cancel flag stays set until printFile clears it for the next job.
     */
    public boolean removePrintJob(String printName) {

        SettingClient.setPrintJobName(mContext, "");
        SettingClient.setPrintStatus(mContext, "");
        onPrintEnd();

        IPrinter printer = getPrinter(AppConstants.PRINTER_MODE);
        if (printer != null) {
            setCancelPrint(printer, true);
            return printer.removePrintJob(printName);
        }
        return false;
    }

    /**
     * Returns true when the printer for the mode must not be used, after reporting the reason
     * through the callback.
     */
    public boolean isPrinterNotReadyToPrint(PrintData.PrinterMode printerMode, IPrinterResultCallback callback) {
        IPrinter printer = getPrinter(printerMode);
        return isPrinterNotReadyToPrint(printer, callback);
    }

    /**
     * A missing printer is never ready. PRINT_HAND needs its helper app installed and some USB
     * printer-class device attached. The two thermal types listed need a live connection. Every
     * other type passes here, and each failure also reaches showErrorPrinterNotConnected.
     */
    public boolean isPrinterNotReadyToPrint(IPrinter printer, IPrinterResultCallback callback) {

        if(printer == null) {
            onPrintError(callback, "Printer not found");
            return true;
        }

        switch (printer.getPrinterServiceType()) {
            case PRINT_HAND:
                if (DeviceUtils.getPackageInfo(mContext, "com.torrofen.printhand") == null) {
                    onPrintError(callback, "Printer App Not Found");
                    showErrorPrinterNotConnected("Printer App Not Found");
                    return true;
                }

                if (!isPrinterConnectedWithUsb()) {
                    onPrintError(callback, "Printer Not Connected with USB.");
                    showErrorPrinterNotConnected("Printer Not Connected with USB.");
                    return true;
                }
                break;
            case CITIZEN_THERMAL_PRINTER:
            case SAM4S_THERMAL_PRINTER:
                if (!printer.isPrinterConnected()) {
                    onPrintError(callback, "Printer Not Connected");
                    showErrorPrinterNotConnected("Printer Not Connected");
                    return true;
                }
                break;
        }

        return false;
    }


    /**
     * Empty here. It is called with the same message after each readiness failure in
     * isPrinterNotReadyToPrint.
     */
    protected void showErrorPrinterNotConnected(final String message) {

    }

    /**
     * True when any attached USB device has a printer-class interface. This is the same test as
     * isPrinterUsbDevice, applied across the whole device list, and it does not require
     * permission.
     */
    private boolean isPrinterConnectedWithUsb() {

        UsbManager manager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> usbDeviceList = manager.getDeviceList();
        if (usbDeviceList != null && !usbDeviceList.isEmpty()) {
            for (String key : usbDeviceList.keySet()) {

                UsbDevice usbDevice = usbDeviceList.get(key);
                if(usbDevice == null) {
                    continue;
                }

                int interfaceCount = usbDevice.getInterfaceCount();
                for (int i = 0; i < interfaceCount; i++) {
                    UsbInterface usbInterface = usbDevice.getInterface(i);
                    if (usbInterface != null) {
                        if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * IPrintHandCallback hooks that this controller leaves empty.
     */
    @Override
    public void start() {

    }

    @Override
    public void finish(Result result, int reason) {

    }

    /**
     * Always answers no, so the PrintHand job is never cancelled through this hook.
     */
    @Override
    public boolean needCancel() {
        return false;
    }

    @Override
    public void preparePage(int pageNumber) {

    }

    /**
     * The PrintHand job has begun, so "Printing ..." is stored and shown to status listeners.
     */
    @Override
    public void startingPrintJob() {
        updatePrintStatus("Printing ...");
    }

    @Override
    public void sendingPage(final int pageNumber, final int total) {
        // pageNumber is zero-based and shown one-based, and total is shown with a percent sign.
        // For example, pageNumber 0 and total 40 give "Sending Page 1 ( 40% )".
        updatePrintStatus("Sending Page " + (pageNumber + 1) + " ( " + total + "% )");
    }

    @Override
    public void finishingPrintJob() {
    }


    /**
     * Null-safe wrapper used by removePrintJob. printFile resets the flag to false when the next
     * job starts.
     */
    public void setCancelPrint(IPrinter printer, boolean cancel) {
        if (printer != null) {
            printer.setCancelPrint(cancel);
        }
    }

    /**
     * Re-enables rescans after permission replies without a device once the limit has been
     * reached.
     */
    public void resetCountPermissionCancelCheck() {
        countPermissionCancelCheck = 0;
    }

    /**
     * Builds the floating button config JSON only on the first call and caches it. Later calls
     * only refresh enabled_at and catalog_id, so the theme colours come from the catalog passed
     * the first time.
     */
    public DBKioskFloatingButton getPrintStatusFloatingButton(DBCatalogModel catalog) {
        if(fbPrintStatus == null) {
            fbPrintStatus = new DBKioskFloatingButton();
            JSONObject config = new JSONObject();

            try {
                // On a fresh JSONObject, accumulate stores each key as a plain value, the same as
                // put.
                config.accumulate("draggable", true);
                config.accumulate("auto_visibility", true);
                config.accumulate("type", DBKioskFloatingButton.Type.PRINT_STATUS.name);
                config.accumulate("orientation", DBKioskFloatingButton.Orientation.BOTH);

                config.accumulate("cx", 850);
                config.accumulate("cy", 250);
                config.accumulate("width", 64);
                config.accumulate("height", 64);
                config.accumulate("radius", 32);

                {
                    JSONObject box = new JSONObject();
                    box.accumulate("x1", 250);
                    box.accumulate("y1", 400);
                    box.accumulate("x2", 750);
                    box.accumulate("y2", 600);
                    box.accumulate("draggable", true);
                    box.accumulate("cancelable", false);
                    box.accumulate("closeable", true);

                    config.accumulate("box", box);
                }

                // Theme colours override the AppConstants defaults only when they are non-empty.
                // The same pair is used for both the active and inactive states.
                ColorTheme colorTheme = catalog.getTheme();
                String bgString = AppConstants.FB_PS_BG_COLOR;
                String textString = AppConstants.FB_PS_COLOR;
                if(colorTheme != null && !TextUtils.isEmpty(colorTheme.bg)) {
                    bgString = colorTheme.bg;
                }
                if(colorTheme != null && !TextUtils.isEmpty(colorTheme.text)) {
                    textString = colorTheme.text;
                }

                {
                    JSONObject active = new JSONObject();
                    active.accumulate("bg", bgString);
                    active.accumulate("color", textString);
                    active.accumulate("padding", 8);

                    config.accumulate("active", active);
                }

                {
                    JSONObject inactive = new JSONObject();
                    inactive.accumulate("bg", bgString);
                    inactive.accumulate("color", textString);
                    inactive.accumulate("padding", 8);

                    config.accumulate("inactive", inactive);

                }

                {
                    JSONObject schedule = new JSONObject();
                    schedule.accumulate("enable", false);

                    config.accumulate("visibility", schedule);
                }

                config.accumulate("text", new JSONObject());

            } catch (JSONException e) {

            }
            fbPrintStatus.config = config.toString();
        }
        fbPrintStatus.enabled_at = TimeUtils.getCurrentTimeAsText();
        fbPrintStatus.catalog_id = catalog.id;
        return fbPrintStatus;
    }

    /**
     * Stores the status in settings before notifying listeners on the UI thread, so a later read
     * of the setting matches what listeners saw.
     */
    private void updatePrintStatus(final String status) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SettingClient.setPrintStatus(mContext, status);
                registerPrintStatus.notifyCallback(new SimpleRegisterHelper.NotifyCallback() {
                    @Override
                    public void notifyCallback(Object o) {
                        if (o instanceof IPrintStatusCallback) {
                            ((IPrintStatusCallback) o).updateStatus(status);
                        }
                    }
                });
            }
        });
    }

    /**
     * Converts pages one at a time on a single background thread and collects the results in page
     * order. Each page is converted synchronously, and its onComplete starts the next one, so the
     * chain runs strictly in sequence. The first error stops the chain and goes to
     * callback.onError, so partial results are discarded.
     */
    private static void convertPages(List<PrintData.PrintPageModel> pages, CompletePagesCallback callback) {

        if(pages == null || pages.isEmpty()) {
            callback.onError("Empty Pages.");
            return;
        }

        final List<PrintData.PrintPageModel> newPages = new ArrayList<>();

        ViewUtils.runOnBgThread(new Runnable() {

            private int pageIndex;
            // Captured once when the task is created, so the loop bound is fixed for the whole
            // conversion.
            private int pageCount = pages.size();

            @Override
            public void run() {

                convertPageTextIntoImage(pages, pageIndex, new CompletePageCallback() {
                    @Override
                    public void onComplete(PrintData.PrintPageModel page) {
                        newPages.add(page);

                        pageIndex++;
                        if (pageIndex < pageCount) {
                            convertPageTextIntoImage(pages, pageIndex, this);
                        } else {
                            callback.onComplete(newPages);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        callback.onError(message);
                    }
                });
            }
        });
    }

    /**
     * Builds a new page in which each text block containing non-English characters is replaced by
     * a bitmap of that text. Other content and English-only text are copied unchanged, and null
     * entries are dropped. A page with no content is returned as is.
     */
    private static void convertPageTextIntoImage(List<PrintData.PrintPageModel> pages, int pageIndex, CompletePageCallback callback) {

        if(pages == null || pages.isEmpty()) {
            callback.onError("Empty Pages.");
            return;
        }

        if(pageIndex < 0 || pageIndex > pages.size()) {
            callback.onError("Incorrect Page Index.");
            return;
        }

        PrintData.PrintPageModel page = pages.get(pageIndex);
        if(page == null) {
            callback.onError("Page = " + page + ".");
            return;
        }

        List<PrintData.BasePrintContent> contents = page.listContent;
        if(contents == null || contents.isEmpty()) {
            callback.onComplete(page);
            return;
        }

        final PrintData.PrintPageModel newPage = PrintData.PrintPageModel.parse(null);
        newPage.listContent = new ArrayList<>(contents.size());

        for(PrintData.BasePrintContent content : contents) {

            if(content == null) {
                continue;
            }

            if(!(content instanceof PrintData.PrintTextContent)) {
                newPage.listContent.add(content);
                continue;
            }

            PrintData.PrintTextContent textContent = (PrintData.PrintTextContent) content;

            if(!StringUtils.isContainsNonEnglish(textContent.text)) {
                newPage.listContent.add(content);
                continue;
            }

            String text = textContent.text;
            // The font size scales linearly with scaleX. For example, scaleX 2 gives 52 px text.
            int pixel = textContent.scaleX * 26;

            // Create a Bitmap with white background
            Bitmap bitmap = Bitmap.createBitmap(576, 1080, Bitmap.Config.ARGB_8888);

            // Initialize Canvas with the Bitmap
            Canvas canvas = new Canvas(bitmap);

            // Set up TextPaint object
            TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.BLACK); // Set text color
            textPaint.setTextSize(pixel); // Set text size

            canvas.drawColor(Color.WHITE);

            // Every style uses the monospace family, and REGULAR, NORMAL and NONE all map to the
            // normal weight.
            switch (textContent.style) {
                case REGULAR: {
                    textPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
                    break;
                }
                case BOLD: {
                    textPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
                    break;
                }
                case ITALIC: {
                    textPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.ITALIC));
                    break;
                }
                case BOLD_ITALIC: {
                    textPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD_ITALIC));

                    break;
                }
                case NORMAL:
                    textPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));
                    break;
                case NONE:
                    textPaint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL));

                    break;
            }

            // CENTER alignment is centred. Every other alignment value is laid out left-aligned,
            // with no extra line spacing.
            StaticLayout staticLayout = new StaticLayout(text,
                    textPaint,
                    canvas.getWidth(),
                    textContent.align == ConfigAlignment.CENTER ? Layout.Alignment.ALIGN_CENTER : Layout.Alignment.ALIGN_NORMAL,
                    1.0f,
                    0.0f,
                    false);


            canvas.save();
            // Drawing starts 4 px in from the left and top edges, inside save and restore so the
            // translation does not leak.
            canvas.translate(4, 4);
            staticLayout.draw(canvas);
            int height = staticLayout.getHeight();
            canvas.restore();

            // The 576 x 1080 canvas bitmap is cropped to the height of the laid-out text, at most
            // the canvas height, and the full bitmap is recycled once the crop exists.
            if (bitmap != null) {

                // Create a new Bitmap with the desired width and height
                Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, 576, Math.min(height, bitmap.getHeight()));
                bitmap.recycle();

                newPage.listContent.add(new PrintData.PrintBitmapContent(resizedBitmap, 100));
            }
        }

        callback.onComplete(newPage);
    }

    /**
     * Listener for printer registry changes and job start and end events. Registered statically
     * through registerPrintControllerCallback and always called on the UI thread.
     */
    public interface Callback {
        void onPrinterAdd(IPrinter printer);
        void onPrinterRemove();
        void onPrintStart(String fileName, String status);
        void onPrintEnd();
    }

    /**
     * Result of converting a whole page list in convertPages.
     */
    private interface CompletePagesCallback {
        void onComplete(List<PrintData.PrintPageModel> pages);
        void onError(String message);
    }

    /**
     * Result of converting a single page in convertPageTextIntoImage.
     */
    private interface CompletePageCallback {
        void onComplete(PrintData.PrintPageModel page);
        void onError(String message);
    }

}
