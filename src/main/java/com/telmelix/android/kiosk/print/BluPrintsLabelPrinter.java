/*
 * Drives a USB label printer through a vendor library. A single shared instance connects using
 * BLU_PRINTS_LABEL's vendor and product ids, then prints either structured print data or a
 * downloaded image or PDF file. Text items become generated label command text, while image and QR
 * items, decoded images and rendered PDF pages are sent as bitmaps. Before each bitmap or text
 * batch is sent, a status check reconnects and must return PS_READY; otherwise an error is
 * reported and the cancel flag is set, which stops later items and suppresses the completion
 * callback. Instances come only from get, no connection is tried until an Activity has been
 * supplied, and onDestroy clears the shared instance.
 */
package com.telmelix.android.kiosk.print;

import BriraVel.mylibrary.BriraVel_2;
import BriraVel.mylibrary.Scrybe;
import BriraVel.mylibrary.UsbConnectivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.hardware.usb.UsbDevice;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.telmelix.android.kiosk.misc.util.FileUtils;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.print.PrintData;
import com.telmelix.android.kiosk.print.config.PrintConfig;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BluPrintsLabelPrinter extends BaseThermalPrinter implements Scrybe {

    /**
     * Position and content of one text line, copied straight into a TEXT command by printText.
     */
    public static class TextData {
        public int xCoordinate;
        public int yCoordinate;
        public String text;

        public TextData(int xCoordinate, int yCoordinate, String text) {
            this.xCoordinate = xCoordinate;
            this.yCoordinate = yCoordinate;
            this.text = text;
        }
    }

    private static final String TAG = "BluPrintsLabelPrinter";
    /**
     * Created on the first connect attempt, with this object passed as its Scrybe listener.
     */
    private UsbConnectivity usbConnectivity;
    /**
     * Printer handle taken from usbConnectivity; every send goes through it, and each status check
     * replaces it.
     */
    private BriraVel_2 briraVel;
    /**
     * Volatile so that writes from onUsbConnected, connect attempts and status checks are visible
     * to other threads.
     */
    private volatile boolean connected;
    /**
     * Shared instance, created by get and cleared by onDestroy.
     */
    private static BluPrintsLabelPrinter instance;
    /**
     * Checked before every page and item; set by setCancelPrint and by failed sends, and cleared
     * when each job starts.
     */
    private volatile boolean cancelPrint;
    /**
     * Reported in place of "Print Cancel" when non-empty; each job resets it to empty.
     */
    private String cancelPrintReason;

    private final UsbDevice usbDevice;

    // Constant
    private static final int COORDINATE_X = 0;
    private static final int COORDINATE_Y = 0;
    private static final int NUMBER_OF_COPIES = 1;
    private static final String UNIT = "mm";
    /**
     * Label size in the UNIT above, 75 mm by 50 mm, matching the SIZE line that printText writes.
     */
    private static final int LABEL_WIDTH = 75;
    private static final int LABEL_HEIGHT = 50;
    private static final int SCALING = 1;
    private static final int SIZE = 75;
    /**
     * Set by get whenever it receives an Activity; connectWithUsb does nothing while this is null.
     */
    private Activity activity;

    /**
     * Only the device is stored; context and config are not kept, and get connects right after
     * construction.
     */
    private BluPrintsLabelPrinter(Context context, UsbDevice device, PrinterServiceType printerServiceType, KioskConfig.PrinterConfig config) {
        super(printerServiceType);

        this.usbDevice = device;

        LogUtils.sysLog(false, TAG, "BluPrintsLabelPrinter.init");
    }

    /**
     * Connects only when an Activity is known and something is missing: no connection, no
     * connectivity object or no printer handle. The ids always come from BLU_PRINTS_LABEL, not
     * from the stored device, and a handle already held is kept.
     */
    private void connectWithUsb() {
        LogUtils.sysLog(false, TAG, "BluPrintsLabelPrinter.connectWithUsb");
        if (activity != null && (!connected || usbConnectivity == null || briraVel == null)) {
            if (usbConnectivity == null) {
                usbConnectivity = new UsbConnectivity(this, activity);
            }

            connected = usbConnectivity.connectToPrinter(PrinterServiceType.BLU_PRINTS_LABEL.getVendorId(), PrinterServiceType.BLU_PRINTS_LABEL.getProductId());
            LogUtils.sysLog(false, TAG, "BluPrintsLabelPrinter.connectWithUsb connected = " + connected);
            // On a failed connect briraVel keeps its previous value, possibly null, which
            // getPrinterStatus reports as PS_NOT_CONNECTED.
            if (connected && briraVel == null) {
                briraVel = usbConnectivity.getUsbPrinter();
            }
            LogUtils.sysLog(false, TAG, "BluPrintsLabelPrinter.connectWithUsb briraVel = " + briraVel);
        }
    }

    /**
     * Every call, including those after the first, records a given Activity and retries the
     * connection. Only the first call's device and type are used, because later calls do not
     * construct a new instance.
     */
    public static BluPrintsLabelPrinter get(Context context, UsbDevice usbDevice, PrinterServiceType printerServiceType, KioskConfig.PrinterConfig config) {
        if (instance == null) {
            instance = new BluPrintsLabelPrinter(context, usbDevice, printerServiceType, config);
        }

        if (context instanceof Activity) {
            instance.activity = (Activity) context;
        }

        instance.connectWithUsb();
        return instance;
    }

    @Override
    public void getPrinterStatus(KioskConfig.PrinterConfig config, ThermalPrinterStatusCallback thermalPrinterStatusCallback) {
        if (isPrintable(config) == false) {
            LogUtils.sysLog(false, TAG, "BluPrintsLabelPrinter.getPrinterStatus.ON_PRINTER IN KIOSK");
            thermalPrinterStatusCallback.onPrinterStatus(PS_DISABLE_PRINTER_CONFIG);
        } else if (usbConnectivity == null || briraVel == null) {
            LogUtils.sysLog(false, TAG, "BluPrintsLabelPrinter.getPrinterStatus.NO_DEVICE_FOUND");
            thermalPrinterStatusCallback.onPrinterStatus(PS_NOT_CONNECTED);
        } else if (isPrinterConnected() == false) {
            LogUtils.sysLog(false, TAG, "BluPrintsLabelPrinter.getPrinterStatus.LIB ERROR");
            thermalPrinterStatusCallback.onPrinterStatus(PS_NOT_CONNECTED);
        } else {
            // This reconnects and may replace briraVel and connected as a side effect.
            String status = printerStatusToString();
            thermalPrinterStatusCallback.onPrinterStatus(status);
        }
    }

    @Override
    public void setCancelPrint(boolean b) {
        cancelPrint = b;
    }

    @Override
    public void print(Context context, KioskConfig.PrinterConfig config, PrintData printData, IPrinterResultCallback iPrinterResultCallback) {
        if (isPrintable(config) == false) {
            iPrinterResultCallback.onPrintError("In KioskConfig.PrinterConfig printer is disabled.");
            return;
        }

        if (printData == null) {
            iPrinterResultCallback.onPrintError("Empty print data.");
            return;
        }

        if (printData.pages == null || printData.pages.isEmpty()) {
            iPrinterResultCallback.onPrintError("Empty Pages.");
            return;
        }

        // hasPrinterError has already sent its own error.
        if (hasPrinterError(iPrinterResultCallback)) {
            return;
        }

        // Clears an earlier job's cancellation and reason so they cannot stop this job.
        setCancelPrint(false);
        cancelPrintReason = "";

        int pageCount = printData.pages.size();
        for (int currentPageIndex = 0; currentPageIndex < pageCount; currentPageIndex++) {

            // A cancel set from outside through setCancelPrint, or by a failed send, ends the job
            // here with the stored reason, or "Print Cancel" when none is set.
            if (cancelPrint) {
                iPrinterResultCallback.onPrintError(TextUtils.isEmpty(cancelPrintReason) ? "Print Cancel" : cancelPrintReason);
                return;
            }

            List<PrintData.BasePrintContent> listContent = printData.pages.get(currentPageIndex).listContent;
            // Pages with no content are skipped without an error.
            if (listContent == null || listContent.isEmpty()) {
                continue;
            }

            int itemCount = listContent.size();
            for (int currentItemIndex = 0; currentItemIndex < itemCount; currentItemIndex++) {

                if (cancelPrint) {
                    iPrinterResultCallback.onPrintError(TextUtils.isEmpty(cancelPrintReason) ? "Print Cancel" : cancelPrintReason);
                    return;
                }

                PrintData.BasePrintContent baseContent = listContent.get(currentItemIndex);
                // A new list for each item, so each text item is sent as its own command batch.
                ArrayList<TextData> newTextData = new ArrayList<>();

                switch (baseContent.type) {
                    case TEXT:
                        // A TEXT item that is not a PrintTextContent adds no lines and is skipped.
                        if (baseContent instanceof PrintData.PrintTextContent) {
                            String fullText = ((PrintData.PrintTextContent) baseContent).text;
                            if (!TextUtils.isEmpty(fullText)) {
                                // Every non-blank line prints. Text without "\n" gives one
                                // element and prints as one line. Blank lines are dropped, so
                                // y stays contiguous. For example, "A\n\nB" gives A at (10,50) and
                                // B at (10,100).
                                String[] lines = fullText.split("\n");
                                if (lines != null && lines.length > 0) {
                                    for (String line : lines) {
                                        if (!TextUtils.isEmpty(line) && !TextUtils.isEmpty(line.trim())) {
                                            // Lines are trimmed before printing, so leading spaces
                                            // never shift the x position of 10.
                                            newTextData.add(new TextData(10, (newTextData.size() + 1) * 50, line.trim()));
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case TEXT_TO_QR:
                    case IMAGE:
                        // The cast is unchecked, so TEXT_TO_QR and IMAGE items must be
                        // PrintImageContent; unloaded items or items with a null bitmap are
                        // skipped.
                        PrintData.PrintImageContent printImageContent = (PrintData.PrintImageContent) baseContent;
                        if (printImageContent.isLoaded() && printImageContent.bitmap != null) {
                            // The status is checked here and again inside printBitmap, so each
                            // image reconnects twice.
                            if (hasPrinterError(iPrinterResultCallback)) {
                                setCancelPrint(true);
                                return;
                            }

                            printBitmap(printImageContent.bitmap, iPrinterResultCallback, currentPageIndex, pageCount, currentItemIndex, itemCount);
                        }
                        break;
                    default:
                        break;
                }

                // Text is sent only when at least one non-blank line was collected.
                if (newTextData.isEmpty() == false) {
                    if (hasPrinterError(iPrinterResultCallback)) {
                        setCancelPrint(true);
                        return;
                    }

                    printText(iPrinterResultCallback, newTextData);
                }
            }
        }
        // Fires once after all pages have been sent, unless a print failed.
        if (!cancelPrint) {
            iPrinterResultCallback.onPrintComplete();
        }
    }

    /**
     * Runs a full reconnect through printerStatusToString and treats any status other than
     * PS_READY, compared ignoring case, as an error. For example, a failed connect reports
     * "Printer Error : PRINTER_NOT_FOUND". Callers set cancelPrint themselves.
     */
    private boolean hasPrinterError(IPrinterResultCallback iPrinterResultCallback) {
        String status = printerStatusToString();
        if (PS_READY.equalsIgnoreCase(status)) {
            return false;
        }

        iPrinterResultCallback.onPrintError("Printer Error : " + status);

        return true;
    }

    @Override
    public void printFile(Context context, KioskConfig.PrinterConfig config, String fileName, String mimeType, PrintConfig printConfig, IPrinterResultCallback iPrinterResultCallback) {
        LogUtils.sysLog(false, TAG, "printFile");
        ViewUtils.runOnUiThread(() -> {

            if (isPrintable(config) == false) {
                iPrinterResultCallback.onPrintError("In KioskConfig.PrinterConfig printer is disabled.");
                return;
            }

            // The downloaded file is removed only on completion, and on error it is kept.
            IPrinterResultCallback callback = new IPrinterResultCallback() {
                @Override
                public void onPrintComplete() {
                    // The caller's callback is checked for null here, unlike in print.
                    if (iPrinterResultCallback != null) {
                        iPrinterResultCallback.onPrintComplete();
                    }

                    FileUtils.removePublicDirData(context, fileName);
                }

                @Override
                public void onPrintError(String message) {
                    if (iPrinterResultCallback != null) {
                        iPrinterResultCallback.onPrintError(message);
                    }
                }
            };

            File file = FileUtils.createFileOnPublicDownloadDir(context, fileName);

            // A null or absent file fails with "File not found" before the MIME type is checked.
            if (file != null && file.exists()) {
                // Any MIME type starting with "image", such as image/png, is accepted, and
                // decoding is left to BitmapFactory.
                if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(mimeType) && mimeType.startsWith("image")) {
                    setCancelPrint(false);
                    cancelPrintReason = "";
                    Bitmap bitmap;
                    try (FileInputStream inputStream = new FileInputStream(file)) {
                        // decodeStream returns null for data it cannot decode; printBitmap then
                        // reports "Bitmap = null" and cancels, which suppresses completion.
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    } catch (IOException e) {
                        callback.onPrintError(e.getMessage());
                        return;
                    }

                    printBitmap(bitmap, callback, 0, 1, 0, 1);
                    // Completion, and with it removal of the file by the wrapper, happens only if
                    // printBitmap did not cancel.
                    if (!cancelPrint) {
                        callback.onPrintComplete();
                    }
                } else if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(mimeType) && mimeType.equalsIgnoreCase("application/pdf")) {

                    setCancelPrint(false);
                    cancelPrintReason = "";
                    ParcelFileDescriptor parcelFileDescriptor = null;
                    PdfRenderer renderer = null;
                    PdfRenderer.Page page = null;
                    try {
                        int width;
                        int height;
                        // Read-only descriptor, closed in finally together with the renderer and
                        // any open page.
                        parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                        if (parcelFileDescriptor != null) {
                            renderer = new PdfRenderer(parcelFileDescriptor);
                            int pageCount = renderer.getPageCount();
                            for (int i = 0; i < pageCount; i++) {
                                // Checked before each page, so an outside cancel or a failed
                                // earlier page stops rendering.
                                if (cancelPrint) {
                                    callback.onPrintError(TextUtils.isEmpty(cancelPrintReason) ? "Print Cancel" : cancelPrintReason);
                                    return;
                                }
                                page = renderer.openPage(i);
                                width = page.getWidth();
                                height = page.getHeight();
                                LogUtils.sysLog(false, TAG, "pageWidth = " + width);
                                LogUtils.sysLog(false, TAG, "pageHeight = " + height);

                                // Uses the same factor as the matrix below, so the bitmap fits the
                                // scaled page; for example, a 200 by 100 page becomes 563 by 281
                                // after truncation.
                                int w = (int) (width * 2.8194444f);
                                int h = (int) (height * 2.8194444f);
                                LogUtils.sysLog(false, TAG, "width = " + w);
                                LogUtils.sysLog(false, TAG, "height = " + h);
                                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bitmap);
                                // A new ARGB_8888 bitmap starts transparent, so the white fill
                                // gives the page a solid background.
                                canvas.drawColor(Color.WHITE);

                                Matrix matrix = new Matrix();
                                matrix.setScale(2.8194444f, 2.8194444f);

                                // A null clip renders into the whole bitmap, and the matrix
                                // applies the scale.
                                page.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);

                                // The renderer allows only one open page at a time, so each page
                                // is closed before the next is opened; setting it to null keeps
                                // finally from closing it again.
                                page.close();
                                page = null;

                                printBitmap(bitmap, callback, 0, 1, i, pageCount);
                            }
                            // Completion fires after all pages only when nothing cancelled; an
                            // early return leaves all cleanup to finally.
                            if (!cancelPrint) {
                                callback.onPrintComplete();
                            }
                            // Nulled after closing so finally does not close it a second time.
                            renderer.close();
                            renderer = null;
                        }
                    } catch (Exception e) {
                        // Any failure while opening or rendering is reported with the exception's
                        // message, which may be null.
                        callback.onPrintError(e.getMessage());
                    } finally {
                        if (page != null) {
                            page.close();
                        }
                        if (renderer != null) {
                            renderer.close();
                        }
                        if (parcelFileDescriptor != null) {
                            try {
                                parcelFileDescriptor.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }

                } else {
                    callback.onPrintError("BluPrintsLabelPrinter Filename = " + fileName + ", MIME = " + mimeType + " - not supported.");
                }
            } else {
                callback.onPrintError("File not found : " + fileName);
            }
        });

    }

    /**
     * Sends one bitmap as a single label using the fixed geometry constants. It reports its own
     * errors and sets cancelPrint, and leaves onPrintComplete to the caller.
     */
    private void printBitmap(Bitmap bitmap, IPrinterResultCallback iPrinterResultCallback, int currentPageIndex, int pageCount, int currentItemIndex, int itemCount) {
        if (bitmap == null) {
            iPrinterResultCallback.onPrintError("Bitmap = null");
            setCancelPrint(true);
            return;
        }

        if (hasPrinterError(iPrinterResultCallback)) {
            setCancelPrint(true);
            return;
        }

        try {
            // briraVel is non-null here, because printerStatusToString returns PS_READY only after
            // obtaining a handle.
            briraVel.printLabel(bitmap, LABEL_WIDTH, LABEL_HEIGHT, COORDINATE_X, COORDINATE_Y, UNIT, NUMBER_OF_COPIES, SCALING, SIZE);
        } catch (Exception e) {
            iPrinterResultCallback.onPrintError("Print Error : " + e.getMessage());
            setCancelPrint(true);
        }

    }

    @Override
    public boolean isPrintable(KioskConfig.PrinterConfig printerConfig) {
        return printerConfig != null && printerConfig.isPrintable();
    }

    @Override
    public boolean isPrinterConnected() {
        return connected;
    }

    @Override
    public void onDestroy() {
        if (usbConnectivity != null && briraVel != null) {
            try {
                usbConnectivity.disConnectPrinter();
            } catch (IOException e) {
            }
        }
        usbConnectivity = null;
        briraVel = null;
        instance = null;
    }

    /**
     * Each call reconnects without vendor/product ids and replaces connected and briraVel. It
     * returns PS_READY only when both steps succeed.
     */
    private String printerStatusToString() {
        // The connectivity object exists only after get has received an Activity, so without one
        // no reconnect is tried.
        if (usbConnectivity == null) {
            return "USB_NOT_INITIALIZED";
        }

        // Overwrites connected, so a failed check also makes isPrinterConnected return false.
        connected = usbConnectivity.connectToPrinter();

        if (connected == false) {
            return "PRINTER_NOT_FOUND";
        }

        briraVel = usbConnectivity.getUsbPrinter();

        if (briraVel == null) {
            return "PRINTER_CONNECTION_FAILED";
        }

        return PS_READY;
    }

    /**
     * Builds one command batch (label setup, CLS, one TEXT line per entry, then PRINT 1,1) and
     * sends it as ASCII bytes. For TextData(10, 50, "Hi") the line is TEXT 10,50,"3",0,20,45,"Hi".
     * Double quotes inside the text are replaced with an escape sequence before the text is
     * quoted.
     */
    private void printText(IPrinterResultCallback iPrinterResultCallback, ArrayList<TextData> listTextData) {
        StringBuilder strPrintCode = new StringBuilder();
        strPrintCode.append("SIZE 75mm, 50mm\n");
        strPrintCode.append("DIRECTION 0,0\n");
        strPrintCode.append("REFERENCE 0,0\n");
        strPrintCode.append("OFFSET 0 mm\n");
        strPrintCode.append("SET REWIND OFF\n");
        strPrintCode.append("SET PEEL OFF\n");
        strPrintCode.append("SET CUTTER OFF\n");
        strPrintCode.append("SET PARTIAL_CUTTER OFF\n");
        strPrintCode.append("SET TEAR ON\n");
        strPrintCode.append("CLS\n");
        for (TextData textData : listTextData) {
            strPrintCode.append("TEXT ")
                    .append(textData.xCoordinate)
                    .append(",").append(textData.yCoordinate)
                    .append(",")
                    .append("\"3\",0,20,45,\"")
                    .append(textData.text.replace("\"", "\\[\"]"))
                    .append("\"\n");
        }
        strPrintCode.append("PRINT 1,1\n");
        try {
            // Characters outside ASCII are replaced during encoding rather than causing a failure,
            // and send errors are caught below.
            byte[] bytes = strPrintCode.toString().getBytes("ASCII");
            briraVel.printBytes(bytes);
        } catch (Exception e) {
            iPrinterResultCallback.onPrintError("Print Error : " + e.getMessage());
            setCancelPrint(true);
        }
    }

    @Override
    public void onDiscoveryComplete(ArrayList<String> arrayList) {
        // Discovery results are only logged; connecting uses the fixed vendor and product ids.
        LogUtils.sysLog(false, TAG, "BluPrintsLabelPrinter.onDiscoveryComplete arrayList = " + arrayList);
    }

    @Override
    public void onUsbConnected() {
        // Marks the printer connected and fetches a handle only when none is held; this relies on
        // usbConnectivity being set.
        LogUtils.sysLog(false, TAG, "BluPrintsLabelPrinter.onUsbConnected");
        connected = true;
        if (briraVel == null) {
            briraVel = usbConnectivity.getUsbPrinter();
        }
    }
}
