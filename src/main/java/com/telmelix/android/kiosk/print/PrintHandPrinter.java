/*
 * Drives an external print app through two bound services: PrintingSdk, which finds and sets up a
 * recent printer, and IntentAPI, which holds the license, printer options, job submission and job
 * progress events. A lazily created singleton starts both connections, tracks each in its own
 * State field and applies the license once IntentAPI connects; setupComplete acts only after both
 * are connected and a license result exists. A print request runs at once when setup is done, or
 * waits in printerSetupCallback until it is; when no printer is current, the most recent printer
 * is set up first and the job is sent after a fixed delay. IntentAPI progress events go to
 * printhandCallback and resolve the per-job printerResultCallback, and a main-thread watchdog
 * restarts the print app if a running job stays silent for a minute.
 */
package com.telmelix.android.kiosk.print;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.torrofen.intentapi.IPrintCallback;
import com.torrofen.intentapi.IPrinterInfo;
import com.torrofen.intentapi.ISetLicenseCallback;
import com.torrofen.intentapi.IntentAPI;
import com.torrofen.intentapi.PrintHandOption;
import com.torrofen.intentapi.PrinterOption;
import com.torrofen.intentapi.PrinterOptionValue;
import com.torrofen.intentapi.Result;
import com.torrofen.printingsdk.IServiceCallback;
import com.torrofen.printingsdk.ISetupPrinterListener;
import com.torrofen.printingsdk.Printer;
import com.torrofen.printingsdk.PrintingSdk;
import com.torrofen.printingsdk.ResultType;
import com.telmelix.android.kiosk.misc.util.FileUtils;
import com.telmelix.android.kiosk.misc.util.IOUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.misc.util.ProcessUtils;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.print.PrintData;
import com.telmelix.android.kiosk.print.config.PrintColorMode;
import com.telmelix.android.kiosk.print.config.PrintConfig;
import com.telmelix.android.kiosk.print.config.PrintDuplexMode;
import com.telmelix.android.kiosk.ui.utils.TimeUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Singleton BasePrinter for the PRINT_HAND service type; callers get it through get, which also
 * starts or re-checks both service connections on every call.
 */
public class PrintHandPrinter extends BasePrinter {

    /**
     * Used both in the root restart command and as the package granted read/write access to the
     * content URI of each non-PDF file.
     */
    public static final String PACKAGE_PRINT_HAND = "com.torrofen.printhand";
    private static final String TAG = "PrintHandPrinter";
    /**
     * Watchdog window in ms (60 s): if no startingPrintJob or preparePage event restarts it within
     * this time, runnable resets the print app.
     */
    private static final long DELAY_RESET = 60000L;
    /**
     * Wait in ms (15 s) between the recent printer's setup finishing and printContent being called
     * for a job that found no current printer.
     */
    private static final long DELAY_PRINTER_INITIALIZATION = 15000L;
    /**
     * Created lazily in get with a plain null check and no synchronization.
     */
    private static PrintHandPrinter instance;
    /**
     * Option keys used to read and set the printer's color and duplex options; each uses the same
     * string as id and name.
     */
    private final PrinterOption printerOptionColorMode = new PrinterOption("color_mode", "color_mode");
    private final PrinterOption printerOptionDuplexMode = new PrinterOption("duplexmode", "duplexmode");
    /**
     * Bound to the main looper, so the watchdog runs on the UI thread whichever thread called
     * setPrinting.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Acts only if a job is still marked running when the delay expires; clearing the flag first
     * means a later run does nothing until a new job starts.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            LogUtils.sysLog(false, TAG, "PrintHandPrinter.run isPrintRunning = " + isPrintRunning);
            if (isPrintRunning) {
                isPrintRunning = false;
                resetPrintHand();
            }
        }
    };
    private IntentAPI printIntentApi;
    private PrintingSdk printingSdk;
    /**
     * Connection state of each service; null before the first init, which the init methods treat
     * like DISCONNECTED because they only test for CONNECTED and INITIALIZING.
     */
    private State stateSdkService;
    private State stateIntentApi;
    /**
     * License outcome; null means not known yet, and both setupComplete and the config-aware print
     * wait for it to be non-null, while printContent also needs its type to be OK.
     */
    private Result resultPrinterLicense;
    /**
     * Action waiting for setup to complete; set by the config-aware print, run and cleared by
     * setupComplete, and dropped by clearCallback.
     */
    private volatile PrinterSetupCallback printerSetupCallback;
    /**
     * Result callback of the current job, built in printFile; every single-argument
     * onPrinterResultError goes here, and finishingPrintJob completes it.
     */
    private volatile IPrinterResultCallback printerResultCallback;
    /**
     * Receives the raw progress events of every job; replaced on each get call.
     */
    private IPrintHandCallback printhandCallback;
    /**
     * True while a job is in flight and drives the watchdog; volatile because callback threads and
     * the main thread both read and write it.
     */
    private volatile boolean isPrintRunning;
    private volatile boolean isCancelPrint;

    private PrintHandPrinter() {
        super(PrinterServiceType.PRINT_HAND);
    }

    /**
     * Each call first cancels any pending watchdog, so a call with true restarts the 60 s window
     * and a call with false only stops it.
     */
    private void setPrinting(boolean isPrintRunning) {
        this.isPrintRunning = isPrintRunning;
        handler.removeCallbacks(runnable);
        if (isPrintRunning) {
            // resets PrintHand if the job does not report progress in time
            handler.postDelayed(runnable, DELAY_RESET);
        }
    }

    /**
     * Both states are set to DISCONNECTED before the restart, so the onServiceDisconnected
     * callbacks that follow see reinit as true and each service reconnects on its own, and the
     * next get starts fresh connections.
     */
    public void resetPrintHand() {
        LogUtils.sysLog(false, TAG, "resetPrintHand");
        try {
            stateSdkService = State.DISCONNECTED;
            stateIntentApi = State.DISCONNECTED;
            // Both commands are written to the su shell's input as one line; && runs the service
            // start only if the force-stop succeeded.
            String cmd = "am force-stop "
                    + PACKAGE_PRINT_HAND
                    + " && "
                    + "am startservice "
                    + PACKAGE_PRINT_HAND
                    + "/com.torrofen.printservice.PrintingService";
            // The shell output is only logged, and any exception while launching it is caught and
            // logged, so a failed reset leaves both states DISCONNECTED.
            new ProcessUtils.Builder()
                    .setCommandArr(new String[] { "su" })
                    .setOutputStreamCommand(cmd)
                    .setCallback(new ProcessUtils.SimpleOnCommandComplete() {
                        @Override
                        public void onComplete(String result) {
                            LogUtils.sysLog(false, TAG, "resetPrintHand.onComplete result = " + result);
                        }
                    })
                    .setCharset("UTF-8").build().execute();
        } catch (Exception e) {
            LogUtils.sysLog(false, TAG, "e.getMessage() = " + e.getMessage());
        }
    }

    /**
     * Creates the singleton on first use, then on every call asks checkInit to connect whichever
     * service is not connected and swaps in the new progress listener.
     */
    public static PrintHandPrinter get(Context context, KioskConfig.PrinterConfig config, IPrintHandCallback printhandCallback) {
        LogUtils.sysLog(false, TAG, "get");
        if (instance == null) {
            instance = new PrintHandPrinter();
        }
        // The application context is passed so the long-lived singleton and its service callbacks
        // never hold an activity.
        instance.checkInit(context.getApplicationContext(), config);
        instance.setPrinthandCallback(printhandCallback);
        return instance;
    }

    /**
     * Both connections start side by side and neither waits for the other; setupComplete joins
     * them, and because each init re-runs setupComplete when its service is already connected, a
     * repeated checkInit after setup runs a waiting action at once.
     */
    private void checkInit(Context context, KioskConfig.PrinterConfig config) {
        LogUtils.sysLog(false, TAG, "checkInit");
        initPrinterSdk(context);
        initPrinterIntentApi(context, config);
    }

    /**
     * A null context does nothing, a live connection only re-runs setupComplete, and INITIALIZING
     * returns so overlapping calls bind the service only once.
     */
    private void initPrinterSdk(final Context context) {
        LogUtils.sysLog(false, TAG, "initPrinterSdk");
        if (context == null) {
            return;
        }
        if (stateSdkService == State.CONNECTED && printingSdk != null) {
            setupComplete();
            return;
        }
        if (stateSdkService == State.INITIALIZING) {
            return;
        }
        stateSdkService = State.INITIALIZING;
        printingSdk = new PrintingSdk(context);
        printingSdk.startService(new IServiceCallback() {
            @Override
            public void onServiceConnected() {
                LogUtils.sysLog(false, TAG, "initPrinterSdk.onServiceConnected");
                stateSdkService = State.CONNECTED;
                setupComplete();
            }

            @Override
            public void onServiceDisconnected() {
                LogUtils.sysLog(false, TAG, "initPrinterSdk.onServiceDisconnected");
                // The SDK reconnects only when the Intent API state is DISCONNECTED at this
                // moment, as it is after resetPrintHand.
                boolean reinit = stateIntentApi == State.DISCONNECTED;
                stateSdkService = State.DISCONNECTED;
                if (reinit) {
                    initPrinterSdk(context);
                }
            }
        });
    }

    /**
     * Connected means IntentAPI reports a current printer; getCurrentPrinter yields null on any
     * failure, so this is false before IntentAPI exists.
     */
    @Override
    public boolean isPrinterConnected() {
        return getCurrentPrinter() != null;
    }

    /**
     * Needs both services connected, or it reports an error to the current job callback and never
     * calls printerSetupCallback. With a printer already current it finishes at once; otherwise it
     * asks the SDK to load recent printers and moves on to setupRecentPrinter only on OK.
     */
    private void initRecentPrinters(final PrinterSetupCallback printerSetupCallback) {
        LogUtils.sysLog(false, TAG, "initRecentPrinters");
        if (printingSdk == null || printIntentApi == null || stateSdkService != State.CONNECTED || stateIntentApi != State.CONNECTED) {
            onPrinterResultError("Init Recent Printer Error.");
            return;
        }

        try {
            IPrinterInfo currentPrinter = getCurrentPrinter();
            if (currentPrinter != null) {
                onPrinterSetupFinish(printerSetupCallback);
                return;
            }

            printingSdk.initRecentPrinters(new ISetupPrinterListener.Stub() {

                @Override
                public void start() {
                    LogUtils.sysLog(false, TAG, "initRecentPrinters.start");
                }

                @Override
                public void libraryPackInstallationProcess(int arg0) {
                    LogUtils.sysLog(false, TAG, "initRecentPrinters.libraryPackInstallationProcess - " + arg0);
                }

                @Override
                public void finish(com.torrofen.printingsdk.Result result) {
                    LogUtils.sysLog(false, TAG, "initRecentPrinters.finish - " + result.getType().name());
                    ResultType resultType = result.getType();
                    switch (resultType) {
                        case OK:
                            setupRecentPrinter(printerSetupCallback);
                            break;
                        // Errors at this stage reach the job through the printerResultCallback
                        // field, not through the setup callback passed in.
                        case ERROR_PRINTER_OFF_NETWORK_UNREACHABLE:
                            onPrinterResultError("Printer is off or USB cable not connected or USB Device permission not allowed");
                            break;
                        default:
                            onPrinterResultError("initRecentPrinters.finish.result.getType." + resultType.name());
                            break;
                    }
                }

            });

        } catch (RemoteException e) {
            e.printStackTrace();
            onPrinterResultError(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            onPrinterResultError(e.getMessage());
        }
    }

    /**
     * Sets up the first entry of the recent-printers list; an empty list is reported as an error
     * and stops here. On OK the setup callback runs, which for a print request is the delayed
     * printContent.
     */
    private void setupRecentPrinter(final PrinterSetupCallback printerSetupCallback) {
        LogUtils.sysLog(false, TAG, "setupRecentPrinter printingSdk = " + printingSdk);
        try {
            List<Printer> listRushPrinters = printingSdk.getRecentPrintersList();
            if (listRushPrinters.isEmpty()) {
                LogUtils.sysLog(false, TAG, "setupRecentPrinter - No recent printers");
                onPrinterResultError("No recent printers");
                return;
            }
            LogUtils.sysLog(false, TAG, "setupRecentPrinter.printingSdk.setup");
            printingSdk.setup(listRushPrinters.get(0), true, new ISetupPrinterListener.Stub() {

                @Override
                public void start() {
                    LogUtils.sysLog(false, TAG, "setupRecentPrinter.start");
                }

                @Override
                public void libraryPackInstallationProcess(int arg0) {
                    LogUtils.sysLog(false, TAG, "setupRecentPrinter.libraryPackInstallationProcess arg0 = " + arg0);
                }

                @Override
                public void finish(com.torrofen.printingsdk.Result result) {
                    LogUtils.sysLog(false, TAG, "setupRecentPrinter.result - " + result);
                    ResultType resultType = result.getType();
                    switch (resultType) {
                        case OK:
                            onPrinterSetupFinish(printerSetupCallback);
                            break;
                        case ERROR_PRINTER_OFF_NETWORK_UNREACHABLE:
                            onPrinterResultError("Printer is off or USB cable not connected or USB Device permission not allowed");
                            break;
                        default:
                            onPrinterResultError("setup.finish.result.getType." + resultType.name());
                            break;
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            onPrinterResultError("setupRecentPrinter -" + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            onPrinterResultError("setupRecentPrinter -" + e.getMessage());
        }
    }

    /**
     * Returns null instead of throwing when the IntentAPI call fails, including when
     * printIntentApi has not been created yet, since the resulting NullPointerException is caught
     * too.
     */
    public IPrinterInfo getCurrentPrinter() {
        try {
            return printIntentApi.getCurrentPrinter();
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same guards as initPrinterSdk. On connect it applies the license, then registers one print
     * listener that forwards every job event to printhandCallback and resolves the current job
     * callback.
     */
    private void initPrinterIntentApi(final Context context, final KioskConfig.PrinterConfig printerConfig) {
        LogUtils.sysLog(false, TAG, "initPrinterIntentApi");
        if (context == null) {
            return;
        }
        if (stateIntentApi == State.CONNECTED && printIntentApi != null) {
            setupComplete();
            return;
        }
        if (stateIntentApi == State.INITIALIZING) {
            return;
        }
        stateIntentApi = State.INITIALIZING;
        printIntentApi = new IntentAPI(context);

        try {
            printIntentApi.runService(new com.torrofen.intentapi.IServiceCallback.Stub() {

                @Override
                public String onPasswordRequired() {
                    // Supplies the license password from the config, or a fixed literal when no
                    // config was given.
                    return printerConfig == null ? "password" : printerConfig.getLicensePassword();
                }

                @Override
                public boolean onRenderLibraryCheck(boolean installed, boolean required) {
                    // Returns true for every combination of installed and required.
                    return true;
                }

                @Override
                public void onLibraryDownload(int progress) {
                }

                @Override
                public void onError(Result result) {
                    // Service errors go to whichever job callback is current, and are only logged
                    // when none is.
                    onPrinterResultError("Error : result = " + result);
                }

                @Override
                public void onFileOpen(int count, int total) {
                }

                @Override
                public void onServiceConnected() {
                    LogUtils.sysLog(false, TAG, "initPrinterApi.onServiceConnected");
                    stateIntentApi = State.CONNECTED;
                    // The license is requested before the print listener is registered; its result
                    // arrives through setupComplete, possibly later.
                    setPrintLicense(printerConfig);
                    try {
                        printIntentApi.setPrintCallback(new IPrintCallback.Stub() {

                            @Override
                            public void startingPrintJob() {
                                LogUtils.sysLog(false, TAG, "setPrintCallback.startingPrintJob");
                                if (printhandCallback != null) {
                                    printhandCallback.startingPrintJob();
                                }
                                // Starts the watchdog as soon as the print app reports the job, so
                                // a job that never reaches a page is still reset after 60 s.
                                setPrinting(true);
                            }

                            @Override
                            public void start() {
                                LogUtils.sysLog(false, TAG, "setPrintCallback.start");
                                if (printhandCallback != null) {
                                    printhandCallback.start();
                                }
                            }

                            @Override
                            public void sendingPage(int pageNum, int progress) {
                                LogUtils.sysLog(false, TAG, "setPrintCallback.sendingPage pageNum = " + pageNum + ", progress = " + progress);
                                if (printhandCallback != null) {
                                    printhandCallback.sendingPage(pageNum, progress);
                                }
                            }

                            @Override
                            public void preparePage(int pageNum) {
                                // Each prepared page restarts the watchdog window, so a long job
                                // survives as long as every page starts within 60 s of the last.
                                setPrinting(true);
                                LogUtils.sysLog(false, TAG, "setPrintCallback.preparePage pageNum = " + pageNum);
                                if (printhandCallback != null) {
                                    printhandCallback.preparePage(pageNum);
                                }
                            }

                            @Override
                            public boolean needCancel() {
                                LogUtils.sysLog(false, TAG, "needCancel isCancelPrint = " + isCancelPrint);
                                return false;
                            }

                            @Override
                            public void finishingPrintJob() {
                                LogUtils.sysLog(false, TAG, "setPrintCallback.finishingPrintJob downloadAndPrintCallback = " + printerResultCallback);
                                // Stops the watchdog before notifying; the printFile wrapper's
                                // onPrintComplete clears printerResultCallback and deletes the job
                                // file.
                                setPrinting(false);
                                if (printhandCallback != null) {
                                    printhandCallback.finishingPrintJob();
                                }

                                if (printerResultCallback != null) {
                                    printerResultCallback.onPrintComplete();
                                }
                            }

                            @Override
                            public void finish(Result result, int pagesPrinted) {
                                LogUtils.sysLog(false, TAG, "setPrintCallback.finish result = " + result + ", pagesPrinted = " + pagesPrinted);
                                if (printhandCallback != null) {
                                    printhandCallback.finish(result, pagesPrinted);
                                }
                                // Success is reported only through finishingPrintJob; here only a
                                // null or non-OK result becomes an error, and if finishingPrintJob
                                // already ran, the wrapper has cleared printerResultCallback, so
                                // the error is only logged.
                                if (result == null) {
                                    onPrinterResultError("Printing Error.");
                                } else {
                                    com.torrofen.intentapi.ResultType resultType = result.getType();
                                    if (resultType != com.torrofen.intentapi.ResultType.OK) {
                                        onPrinterResultError("Print Error : " + resultType);
                                    }
                                }

                            }
                        });
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onServiceDisconnected() {
                    LogUtils.sysLog(false, TAG, "initPrinterApi.onServiceDisconnected");
                    // reinit is read before the state is overwritten, so the API reconnects only
                    // if it was already DISCONNECTED, for example after resetPrintHand.
                    boolean reinit = stateIntentApi == State.DISCONNECTED;
                    stateIntentApi = State.DISCONNECTED;
                    // The current job is failed before clearCallback drops it; in the other order
                    // the error would have no callback to reach.
                    onPrinterResultError("Print Error, Please Try Later.");
                    clearCallback();
                    // Dropping the license result makes setupComplete and print wait for a fresh
                    // license on the next connection.
                    resultPrinterLicense = null;
                    if (reinit) {
                        // Reconnects with a config read again through KioskConfig.parse rather
                        // than the config captured at the first init.
                        initPrinterIntentApi(context, KioskConfig.parse(context).print);
                    }
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
            onPrinterResultError(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            onPrinterResultError(e.getMessage());
        }
    }

    /**
     * Without API, config, printable flag or license text it stores LICENSE_ERROR, a non-null
     * result, so setupComplete can still go ahead while printContent refuses jobs. A premium check
     * that passes counts as OK at once; otherwise the asynchronous setLicense result is stored and
     * setupComplete runs again.
     */
    private void setPrintLicense(KioskConfig.PrinterConfig printerConfig) {
        LogUtils.sysLog(false, TAG, "setLicense");
        String printerLicense = null;
        // The assignment inside the condition runs only if the earlier checks pass, so with no
        // config printerLicense stays null and the message carries no value.
        if (printIntentApi == null || printerConfig == null || !printerConfig.isPrintable() || TextUtils.isEmpty(printerLicense = printerConfig.getLicense())) {
            resultPrinterLicense = Result.LICENSE_ERROR;
            onPrinterResultError("Error Invalid License" + (TextUtils.isEmpty(printerLicense) ? "" : " = " + printerLicense));
            return;
        }
        // Only the length of the license is logged.
        LogUtils.sysLog(false, TAG, "setLicense license length = " + printerLicense.length());
        if (printIntentApi.checkPremium()) {
            LogUtils.sysLog(false, TAG, "setLicense checkPremium");
            resultPrinterLicense = Result.OK;
            setupComplete();
            return;
        }
        LogUtils.sysLog(false, TAG, "setLicense.setLicense");
        printIntentApi.setLicense(printerLicense, new ISetLicenseCallback.Stub() {

            @Override
            public void start() {
                LogUtils.sysLog(false, TAG, "setLicense.start");
            }

            @Override
            public void serverCheck() {
                LogUtils.sysLog(false, TAG, "setLicense.serverCheck");
            }

            @Override
            public void finish(Result resultPrinterLicense) {
                LogUtils.sysLog(false, TAG, "setLicense.finish result = " + resultPrinterLicense);
                PrintHandPrinter.this.resultPrinterLicense = resultPrinterLicense;
                setupComplete();
            }
        });
    }

    /**
     * Acts only when both services are connected and a license result exists. Example: SDK
     * connects first and fails the gate, IntentAPI connects and fails it on the null license, then
     * the license finish passes it and the waiting print runs. With nothing waiting it sets up the
     * recent printer ahead of time, with errors only logged or sent to the job callback.
     */
    private void setupComplete() {
        if (stateSdkService == State.CONNECTED && stateIntentApi == State.CONNECTED
                && resultPrinterLicense != null) {
            if (printerSetupCallback == null) {
                initRecentPrinters(null);
            } else {
                onPrinterSetupFinish(printerSetupCallback);
                // Cleared only after onFinish returns; the print it starts does not set this field
                // again, so the action runs once.
                printerSetupCallback = null;
            }
        }
    }

    public void setPrinthandCallback(IPrintHandCallback printhandCallback) {
        this.printhandCallback = printhandCallback;
    }

    /**
     * Sends at once when setup is complete; otherwise parks the job in printerSetupCallback,
     * replacing any job already parked, and calls checkInit. If both services are connected but
     * the license is still pending, checkInit's setupComplete fails its gate and the job waits for
     * the license finish.
     */
    private void print(final Context context, KioskConfig.PrinterConfig printerConfig, final String fileName, final String mimeType,
                       final File file, final PrintConfig printConfig, final IPrinterResultCallback printerResultCallback) {
        LogUtils.sysLog(false, TAG, "print");
        if (stateSdkService == State.CONNECTED && stateIntentApi == State.CONNECTED && resultPrinterLicense != null) {
            print(context, fileName, mimeType, file, printConfig, printerResultCallback);
            return;
        }
        printerSetupCallback = new PrinterSetupCallback() {
            @Override
            public void onFinish() {
                print(context, fileName, mimeType, file, printConfig, printerResultCallback);
            }
        };
        checkInit(context, printerConfig);
    }

    /**
     * With a current printer it prints now; otherwise it sets up the recent printer and sends the
     * job DELAY_PRINTER_INITIALIZATION later. If that setup fails, the error goes to
     * printerResultCallback and the job is never sent.
     */
    private void print(final Context context, final String fileName, final String mimeType,
                       final File file, final PrintConfig printConfig, final IPrinterResultCallback printerResultCallback) {
        boolean printerConnected = isPrinterConnected();
        LogUtils.sysLog(false, TAG, "print printerConnected = " + printerConnected);
        if (printerConnected) {
            printContent(context, fileName, mimeType, file, printConfig, printerResultCallback);
        } else {
            initRecentPrinters(new PrinterSetupCallback() {
                @Override
                public void onFinish() {
                    LogUtils.sysLog(false, TAG, "print.PrinterSetupCallback.onFinish");
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            printContent(context, fileName, mimeType, file, printConfig, printerResultCallback);
                        }
                    }, DELAY_PRINTER_INITIALIZATION);
                }
            });
        }
    }

    /**
     * Needs the API and an OK license, then marks the job running, applies the requested color and
     * duplex options to the current printer, and sends a PDF as a page job or any other type as a
     * content URI. Any exception stops the watchdog and goes to the given callback.
     */
    private void printContent(Context context, String fileName, String mimeType, File file, PrintConfig printConfig, IPrinterResultCallback printerResultCallback) {
        LogUtils.sysLog(false, TAG, "printContent fileName = " + fileName + ", mimeType = " + mimeType + ", file = " + file);
        if (printIntentApi == null) {
            onPrinterResultError(printerResultCallback, "PrintHand Intent Api not initialized");
            return;
        }
        if (resultPrinterLicense == null || resultPrinterLicense.getType() != com.torrofen.intentapi.ResultType.OK) {
            onPrinterResultError(printerResultCallback, "LICENSE ERROR");
            return;
        }
        try {
            setPrinting(true);
            // PDF detection relies only on the MIME suffix: "application/pdf" counts as PDF,
            // "image/jpeg" does not.
            boolean isPdf = !TextUtils.isEmpty(mimeType) && mimeType.endsWith("pdf");
            PrintColorMode printColorMode = printConfig == null ? PrintColorMode.NA : printConfig.color_mode;
            PrintDuplexMode duplexMode = printConfig == null ? PrintDuplexMode.NA : printConfig.duplex_mode;

            IPrinterInfo currentPrinter = printIntentApi.getCurrentPrinter();
            if (currentPrinter != null) {
                // Color options: for COLOR it keeps values whose lowercased id contains "color" or
                // "rgb", for GRAY_SCALE those containing "gray", keyed by the original id with the
                // name as value; the chosen value is set whenever one is found.
                if (printColorMode != PrintColorMode.NA) {
                    PrinterOptionValue defaultColorValue = currentPrinter.getOptionValue(printerOptionColorMode);
                    Map<String, String> mapPrintColorMode = new HashMap<>();
                    List<PrinterOptionValue> printerOptionValues
                            = currentPrinter.getOptionValueList(printerOptionColorMode);
                    if (printerOptionValues != null && !printerOptionValues.isEmpty()) {
                        for (PrinterOptionValue printerOptionValue : printerOptionValues) {
                            String id = printerOptionValue.getId().toLowerCase();
                            switch (printColorMode) {
                                case COLOR:
                                    if (id.contains("color") || id.contains("rgb")) {
                                        mapPrintColorMode.put(printerOptionValue.getId(), printerOptionValue.getName());
                                    }
                                    break;
                                case GRAY_SCALE:
                                    if (id.contains("gray")) {
                                        mapPrintColorMode.put(printerOptionValue.getId(), printerOptionValue.getName());
                                    }
                                    break;
                            }
                        }
                    }
                    PrinterOptionValue value = getColorModeValue(printColorMode, mapPrintColorMode, defaultColorValue);
                    if (value != null) {
                        currentPrinter.setOption(printerOptionColorMode, value);
                    }
                }

                // Duplex options are keyed by lowercased id; the chosen value is set only when the
                // printer reports a current value and the ids differ ignoring case, and the value
                // is then read back to log what the printer accepted.
                if (duplexMode != PrintDuplexMode.NA) {
                    PrinterOptionValue defaultDuplexValue = currentPrinter.getOptionValue(printerOptionDuplexMode);
                    Map<String, PrinterOptionValue> mapPrintDuplexMode = new HashMap<>();
                    List<PrinterOptionValue> printerOptionValues
                            = currentPrinter.getOptionValueList(printerOptionDuplexMode);
                    if (printerOptionValues != null && !printerOptionValues.isEmpty()) {
                        for (PrinterOptionValue printerOptionValue : printerOptionValues) {
                            mapPrintDuplexMode.put(printerOptionValue.getId().toLowerCase(), printerOptionValue);
                        }
                    }
                    PrinterOptionValue value = getDuplexModeValue(duplexMode, mapPrintDuplexMode, defaultDuplexValue);
                    if (value != null && defaultDuplexValue != null) {
                        LogUtils.sysLog(false, TAG, "printContent defaultValue id = " + defaultDuplexValue.getId() + ", name = " + defaultDuplexValue.getName());
                        LogUtils.sysLog(false, TAG, "printContent value id = " + value.getId() + ", name = " + value.getName());
                        if (!value.getId().equalsIgnoreCase(defaultDuplexValue.getId())) {
                            currentPrinter.setOption(printerOptionDuplexMode, value);
                            defaultDuplexValue = currentPrinter.getOptionValue(printerOptionDuplexMode);
                            LogUtils.sysLog(false, TAG, "printContent currentValue id = " + defaultDuplexValue.getId() + ", name = " + defaultDuplexValue.getName());
                        }
                    }
                }
            }
            if (isPdf) {
                // Builds the page job from the file and the requested range; a range that yields
                // fewer than one page stops the watchdog and fails the job before anything is
                // sent.
                PrintHandPrintJob printJob = new PrintHandPrintJob(currentPrinter, file, printConfig == null ? null : printConfig.range);
                if (printJob.getTotalPages() < 1) {
                    setPrinting(false);
                    onPrinterResultError(printerResultCallback, "Invalid Page Selection");
                    return;
                }
                // Copies are clamped to at least one: copies 0 gives 1, and no config also gives
                // 1.
                printIntentApi.print(fileName, printJob, printConfig == null ? 1 : Math.max(1, printConfig.copies));
            } else {
                // Copies and range apply only to PDF jobs; this path sends just the name, type and
                // URI, after granting the print app read and write access to the file's URI.
                Uri uri = ImageUtils.getUriFromFile(context, file);
                context.grantUriPermission(PACKAGE_PRINT_HAND, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                printIntentApi.print(fileName, mimeType, uri);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            setPrinting(false);
            onPrinterResultError(printerResultCallback, e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            setPrinting(false);
            onPrinterResultError(printerResultCallback, e.getMessage());
        }
    }

    private void readImageOptions(IPrinterInfo printerInfo) throws RemoteException {
        List<PrintHandOption> options = printIntentApi.getImagesOptions();
        if (options != null && !options.isEmpty()) {
            for (PrintHandOption printHandOption : options) {
                System.out.println("printHandOption.getId() = " + printHandOption.getId());
                System.out.println("printHandOption.getName() = " + printHandOption.getName());
                System.out.println("printHandOption.getValue() = " + printHandOption.getValue());
                System.out.println("printHandOption.getValuesList() = " + printHandOption.getValuesList());
            }
        }
    }

    private void readFileOptions(IPrinterInfo printerInfo) throws RemoteException {
        List<PrintHandOption> options = printIntentApi.getFilesOptions();
        if (options != null && !options.isEmpty()) {
            for (PrintHandOption printHandOption : options) {
                System.out.println("printHandOption.getId() = " + printHandOption.getId());
                System.out.println("printHandOption.getName() = " + printHandOption.getName());
                System.out.println("printHandOption.getValue() = " + printHandOption.getValue());
                System.out.println("printHandOption.getValuesList() = " + printHandOption.getValuesList());
            }
        }
    }

    private static void readPrinterOptions(IPrinterInfo printerInfo) throws RemoteException {
        List<PrinterOption> options = printerInfo.getOptions();
        if (options != null && !options.isEmpty()) {
            for (PrinterOption printerOption : options) {
                System.out.println("printerOption.getId() = " + printerOption.getId());
                System.out.println("printerOption.getName() = " + printerOption.getName());

                PrinterOptionValue optionValue = printerInfo.getOptionValue(printerOption);
                if (optionValue != null) {
                    System.out.println("optionValue.getId() = " + optionValue.getId());
                    System.out.println("optionValue.getName() = " + optionValue.getName());
                }
                List<PrinterOptionValue> printerOptionValues = printerInfo.getOptionValueList(printerOption);
                if (printerOptionValues != null && !printerOptionValues.isEmpty()) {
                    for (PrinterOptionValue pov : printerOptionValues) {
                        System.out.println("pov.getId() = " + pov.getId());
                        System.out.println("pov.getName() = " + pov.getName());
                    }
                }
            }
        }
    }

    /**
     * Tries fixed ids in order and returns the first found with a non-empty name, e.g. COLOR tries
     * "RGB" then "Color", and GRAY_SCALE tries "Gray", "KGray", "CMYGray". Lookup is
     * case-sensitive on the printer's original ids; if none match, any key with a non-empty name
     * is used, in HashMap order. The result reuses the id as its name. Example: a printer offering
     * "KGray" and "Gray" for GRAY_SCALE gets ("Gray","Gray"). An empty map returns the printer's
     * current value.
     */
    private PrinterOptionValue getColorModeValue(PrintColorMode colorMode, Map<String, String> mapColorMode, PrinterOptionValue defaultValue) {
        ArrayList<String> listMode = new ArrayList<>();
        switch (colorMode) {
            case COLOR:
                listMode.add("RGB");
                listMode.add("Color");
                break;
            case GRAY_SCALE:
                listMode.add("Gray");
                listMode.add("KGray");
                listMode.add("CMYGray");
                break;
        }

        if (mapColorMode != null && !mapColorMode.isEmpty()) {
            for (String mode : listMode) {
                if (!TextUtils.isEmpty(mapColorMode.get(mode))) {
                    return new PrinterOptionValue(mode, mode);
                }
            }
            Set<String> set = mapColorMode.keySet();
            for (String key : set) {
                if (!TextUtils.isEmpty(mapColorMode.get(key))) {
                    return new PrinterOptionValue(key, key);
                }
            }
        }
        return defaultValue;
    }

    /**
     * Lowercases the mode's value to match the lowercased ids, so a mode value "X" matches a
     * printer id "x"; a null mode, an empty map or no match all return the printer's current
     * value.
     */
    private PrinterOptionValue getDuplexModeValue(PrintDuplexMode duplexMode, Map<String, PrinterOptionValue> mapDuplexMode, PrinterOptionValue defaultValue) {
        if (duplexMode == null || mapDuplexMode == null || mapDuplexMode.isEmpty()) {
            return defaultValue;
        }
        PrinterOptionValue value = mapDuplexMode.get(duplexMode.getValue().toLowerCase());
        if (value != null) {
            return value;
        }
        return defaultValue;
    }

    /**
     * Sends to the current job callback field, which is null between jobs.
     */
    private void onPrinterResultError(String error) {
        onPrinterResultError(printerResultCallback, error);
    }

    /**
     * With a null callback the error is only logged.
     */
    private void onPrinterResultError(IPrinterResultCallback printerResultCallback, String error) {
        LogUtils.sysLog(false, TAG, "onPrinterResultError printerResultCallback = " + printerResultCallback + ", error = " + error);
        if (printerResultCallback != null) {
            printerResultCallback.onPrintError(error);
        }
    }

    private void onPrinterSetupFinish(PrinterSetupCallback printerSetupCallback) {
        LogUtils.sysLog(false, TAG, "onPrinterSetupFinish printerSetupCallback = " + printerSetupCallback);
        if (printerSetupCallback != null) {
            printerSetupCallback.onFinish();
        }
    }

    /**
     * Continuation run once printer setup is done.
     */
    public interface PrinterSetupCallback {
        void onFinish();
    }

    @Override
    public void setCancelPrint(boolean cancelPrint) {
        isCancelPrint = cancelPrint;
    }

    /**
     * Text-only test print: collects the TEXT contents of all pages, draws them onto a white
     * bitmap, writes it as a JPEG in the public Download folder on a background thread, then hands
     * it to printFile. A request with no text entries fails at once.
     */
    @Override
    public void print(Context context, KioskConfig.PrinterConfig printerConfig, PrintData printData, IPrinterResultCallback resultCallback) {
        LogUtils.sysLog(false, TAG, "print");

        if (printData == null || printData.pages == null || printData.pages.isEmpty()) {
            resultCallback.onPrintError("Empty Print Data");
            return;
        }

        List<String> contents = new ArrayList<>();
        for (PrintData.PrintPageModel printPageModel : printData.pages) {
            if (printPageModel == null || printPageModel.listContent == null || printPageModel.listContent.isEmpty()) {
                continue;
            }
            for (PrintData.BasePrintContent printContent : printPageModel.listContent) {
                if (printContent != null
                        && printContent.type == PrintData.PrintType.TEXT
                        && printContent instanceof PrintData.PrintTextContent) {
                    PrintData.PrintTextContent textContent = (PrintData.PrintTextContent) printContent;
                    contents.add(textContent.text);
                }
            }
        }

        if (contents.isEmpty()) {
            if (resultCallback != null) {
                resultCallback.onPrintError("this method support only text config. no text data in pages.");
            }
            return;
        }

        // The timestamp and random UUID keep each test file name unique, so the file deleted after
        // the job is the one made for it.
        final String fileName = "sample-print-test_"
                + TimeUtils.getCurrentTimeAsText(TimeUtils.Pattern.PATTERN_9)
                + "_rid_"
                + StringUtils.randomUUID() + ".jpg";

        final int width = 800;
        // Height follows the 1:1.41 paper ratio: 800 * 1.41 = 1128 px.
        final int height = Math.round(width * 1.41f);

        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(4);
        // A 4 px black frame inset 50 px on each side, from (50,50) to (750,1078).
        canvas.drawRect(50, 50, width - 50, height - 50, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(32);

        float m = 50 + 50;
        for (String content : contents) {
            canvas.drawText(content, 50 + 50, m, paint);
            m += 30;
        }

        // The file is made and its URI granted on the calling thread; the bytes are written later
        // on the background thread.
        final File file = FileUtils.createFileOnPublicDownloadDir(context, fileName);
        final Uri uri = ImageUtils.getUriFromFile(context, file);
        context.grantUriPermission(context.getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        ViewUtils.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    byte[] data = bytes.toByteArray();
                    // The bitmap is recycled as soon as its bytes are copied, so nothing may draw
                    // on it after this point.
                    bitmap.recycle();

                    IOUtils.writeStream(new FileOutputStream(file), data);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A write failure is reported on the UI thread and the job is not sent.
                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (resultCallback != null) {
                                resultCallback.onPrintError(e.getMessage());
                            }
                        }
                    });
                    return;
                }

                // The "jpg" extension maps through MimeTypeMap to an image MIME type, which does
                // not end in "pdf", so printContent takes the URI path.
                final String mimeType = "jpg";
                final String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(mimeType);
                LogUtils.sysLog(false, TAG, "mimeType = " + mime);
                // Uses the default PRINTHAND config; printFile finds the same file again by its
                // name.
                printFile(context, printerConfig, fileName, mime, PrintConfig.getDefaultConfig(PrintData.PrinterMode.PRINTHAND), resultCallback);
            }
        });

    }

    @Override
    public void printFile(final Context context, final KioskConfig.PrinterConfig printerConfig, final String fileName, final String mimeType, final PrintConfig printConfig, final IPrinterResultCallback callback) {
        LogUtils.sysLog(false, TAG, "printFile context = " + context + ", printerConfig = " + printerConfig + ", fileName = " + fileName + ", mimeType = " + mimeType + ", callback = " + callback);
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                clearCallback();
                printerResultCallback = new IPrinterResultCallback() {
                    @Override
                    public void onPrintComplete() {
                        LogUtils.sysLog(false, TAG, "printFile.onPrintComplete");
                        printerResultCallback = null;
                        if (callback != null) {
                            callback.onPrintComplete();
                        }
                        FileUtils.removePublicDirData(context, fileName);
                    }

                    @Override
                    public void onPrintError(String error) {
                        LogUtils.sysLog(false, TAG, "printFile.onPrintError error = " + error);
                        printerResultCallback = null;
                        if (callback != null) {
                            callback.onPrintError(error);
                        }
                        FileUtils.removePublicDirData(context, fileName);
                    }
                };
                if (isPrintable(printerConfig)) {
                    // Gets the File for the name in the public Download folder, the folder the
                    // text print wrote to.
                    File file = FileUtils.createFileOnPublicDownloadDir(context, fileName);
                    print(context, printerConfig, fileName, mimeType, file, printConfig, printerResultCallback);
                } else {
                    // Goes straight to the caller's callback, not the wrapper, so the public file
                    // is not deleted on this path.
                    onPrinterResultError(callback, "Kiosk integration printer is off or license is empty.");
                }
            }
        });
    }

    /**
     * Called before each new job and when IntentAPI disconnects.
     */
    private void clearCallback() {
        printerResultCallback = null;
        printerSetupCallback = null;
    }

    @Override
    public boolean isPrintable(KioskConfig.PrinterConfig printerConfig) {
        return printerConfig != null && printerConfig.isPrintable() && !TextUtils.isEmpty(printerConfig.getLicense());
    }

    @Override
    public void onDestroy() {
        LogUtils.sysLog(false, TAG, "onDestroy");
    }

    public boolean isPrintRunning() {
        return isPrintRunning;
    }

    /**
     * Sets the flag without touching the watchdog, unlike setPrinting: a pending reset stays
     * scheduled and, if the flag is still true when it fires, still restarts the app.
     */
    public void setPrintRunning(boolean isPrintRunning) {
        this.isPrintRunning = isPrintRunning;
    }

    /**
     * Removing a job is not supported here; it returns false for every id.
     */
    @Override
    public boolean removePrintJob(String printJobId) {
        return false;
    }

    /**
     * INITIALIZING stops a second bind while one is pending; DISCONNECTED, like the initial null,
     * lets the next init start a new connection.
     */
    private enum State {
        INITIALIZING,
        CONNECTED,
        DISCONNECTED
    }
}
