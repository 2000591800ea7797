/*
 * Drives one USB thermal receipt printer through the SDK's ESCPOSPrinter object, turning
 * structured PrintData pages, image files and PDF files into buffered print commands. A single
 * shared instance is created by get(), connects in its constructor and disconnects in onDestroy().
 * Each job buffers text and bitmaps item by item, then printAndCutPaper() feeds, cuts and calls
 * the private print(), which checks config, connection and status before sending the buffer and
 * reporting to the callback. The cancelPrint flag and cancelPrintReason are shared between the job
 * loops and the error path: a failed send sets both, and the loops stop at their next check.
 */
package com.telmelix.android.kiosk.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.hardware.usb.UsbDevice;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.norvazo.sdk.ESCPOSPrinter;
import com.telmelix.android.kiosk.misc.util.FileUtils;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.model.ui.ConfigAlignment;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.print.PrintData;
import com.telmelix.android.kiosk.print.config.PrintConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class CitizenPrinter extends BaseThermalPrinter {

    /**
     * SDK handle, set in the constructor and nulled by closePrinterConnection(); print() and the
     * status checks treat null as no device.
     */
    private ESCPOSPrinter posPrinter;
    private static final String TAG = "CitizenPrinter";
    /**
     * Shared instance returned by get(); cleared in onDestroy() so the next get() builds and
     * connects a new one.
     */
    private static CitizenPrinter instance;
    /**
     * Units fed after each text or image item; the last page of a job gets three times this, 60
     * units, before the cut.
     */
    private static final int FEED_UNIT = 20;
    /**
     * Pixel width used for rendered PDF pages and full-width images, and the base for percentage
     * image widths.
     */
    private static final int MAX_WIDTH = 512;
    private static final int PRINT_SUCCESS = 1;
    private static final int PRINT_ERROR = -1;
    /**
     * Bounds that getTextSize() clamps both text scales into, so each fits the 4-bit field it is
     * packed into.
     */
    private static final int MAX_SCALE_X = 8;
    private static final int MIN_SCALE_X = 1;
    private static final int MAX_SCALE_Y = 8;
    private static final int MIN_SCALE_Y = 1;
    /**
     * Volatile so a value set through setCancelPrint() on another thread is seen by the running
     * page and item loops.
     */
    private volatile boolean cancelPrint;
    /**
     * Holds the message of a failed send so the loops can tell the error was already reported;
     * reset to "" at the start of each job.
     */
    private String cancelPrintReason;

    /**
     * Lazily creates the instance; later calls return it unchanged and ignore their arguments
     * until onDestroy() clears it.
     */
    public static CitizenPrinter get(Context context, UsbDevice usbDevice, PrinterServiceType serviceType, KioskConfig.PrinterConfig printerConfig) {
        if (instance == null) {
            instance = new CitizenPrinter(context, usbDevice, serviceType, printerConfig);
        }
        return instance;
    }

    /**
     * A failed connect is only logged; the object is still created and later isPrinterConnected()
     * checks decide whether printing proceeds.
     */
    private CitizenPrinter(Context context, UsbDevice usbDevice, PrinterServiceType serviceType, KioskConfig.PrinterConfig printerConfig) {
        super(serviceType);
        LogUtils.sysLog(false, TAG, "CitizenPrinter." + "init");
        posPrinter = new ESCPOSPrinter();
        posPrinter.setContext(context);
        // 3 = USB interface, 0 = success
        if (posPrinter.connect(3, usbDevice) == 0) {
            LogUtils.sysLog(false, TAG, "CitizenPrinter." + "connect." + "SUCCESS");
        } else {
            LogUtils.sysLog(false, TAG, "CitizenPrinter." + "connect." + "FAILED");
        }
    }

    /**
     * Nulling the field afterwards makes print() and getPrinterStatus() report no device instead
     * of using a disconnected handle.
     */
    private void closePrinterConnection() {
        if (posPrinter != null) {
            posPrinter.disconnect();
        }
        posPrinter = null;
    }

    @Override
    public void setCancelPrint(boolean cancelPrint) {
        this.cancelPrint = cancelPrint;
    }

    @Override
    public boolean isPrintable(KioskConfig.PrinterConfig printerConfig) {
        // A null config counts as not printable.
        return printerConfig != null && printerConfig.isPrintable();
    }

    @Override
    public boolean isPrinterConnected() {
        // Connected means the SDK's printerCheck() returns 0.
        if (posPrinter == null) return false;
        int result = posPrinter.printerCheck();
        return result == 0;
    }

    @Override
    public void print(Context context, KioskConfig.PrinterConfig printerConfig, PrintData printData, IPrinterResultCallback callback) {
        if (!isPrintable(printerConfig)) {
            callback.onPrintError("In KioskConfig.PrinterConfig printer is disabled.");
            return;
        }
        if (printData == null) {
            callback.onPrintError("Empty print data.");
            return;
        }
        if (printData.pages == null || printData.pages.isEmpty()) {
            callback.onPrintError("Empty Pages.");
            return;
        }
        // Reset before the loop so a cancel or error left over from an earlier job does not stop
        // this one.
        setCancelPrint(false);
        cancelPrintReason = "";
        int maxPages = printData.pages.size();
        for (int i = 0; i < maxPages; i++) {
            if (cancelPrint) {
                // A non-empty reason means the failing send already reported its error through the
                // wrapper in printAndCutPaper().
                if (TextUtils.isEmpty(cancelPrintReason)) callback.onPrintError("Print Cancel");
                return;
            }
            List<PrintData.BasePrintContent> listContentOnPage = printData.pages.get(i).listContent;
            if (listContentOnPage == null || listContentOnPage.isEmpty()) {
                // An empty last page still flushes, feeds and cuts so the job ends and completion
                // is reported; empty earlier pages print nothing.
                if (i == maxPages - 1) {
                    printAndCutPaper(printerConfig, callback, true, true);
                }
                continue;
            }
            int maxContentOnPage = listContentOnPage.size();
            final boolean lastPage = i == maxPages - 1;
            for (int j = 0; j < maxContentOnPage; j++) {
                // Checked before every item so a failed flush or external cancel stops the job
                // mid-page.
                if (cancelPrint) {
                    callback.onPrintError(!TextUtils.isEmpty(cancelPrintReason) ? cancelPrintReason : "Print Cancel");
                    return;
                }
                // Issued before every item; the matching transactionPrint(12) in print() sends the
                // buffer and its result decides success.
                posPrinter.transactionPrint(11);
                PrintData.BasePrintContent basePrintContent = listContentOnPage.get(j);
                switch (basePrintContent.type) {
                    case TEXT:
                        PrintData.PrintTextContent printTextContent = (PrintData.PrintTextContent) basePrintContent;
                        String charsetName = printTextContent.codePage.charset;
                        // An empty or "na" code-page charset falls back to UTF-8.
                        if (TextUtils.isEmpty(charsetName) || "na".equalsIgnoreCase(charsetName)) {
                            charsetName = "UTF-8";// By default.
                        }
                        posPrinter.setEncoding(charsetName);
                        int lineSpace = printTextContent.linespace;
                        // Line spacing is divided by 3 before feeding: 10 gives 3 units, while 1
                        // or 2 gives 0, which the next check skips.
                        if (lineSpace > 0) {
                            lineSpace = lineSpace / 3;
                        }
                        if (lineSpace > 0) {
                            posPrinter.setMapMode(1);
                            posPrinter.unitFeed(lineSpace);
                        }
                        // Alignment, attribute bits and packed size byte come from the helpers
                        // below.
                        posPrinter.printText(printTextContent.text,
                                getAlignment(printTextContent.align),
                                getAttribute(printTextContent),
                                getTextSize(printTextContent.scaleX, printTextContent.scaleY));
                        posPrinter.setMapMode(1);
                        posPrinter.unitFeed(FEED_UNIT);
                        break;
                    case IMAGE:
                    case TEXT_TO_QR:
                    case PRINT_LOGO:
                        PrintData.PrintImageContent printImageContent = (PrintData.PrintImageContent) basePrintContent;
                        // Unloaded images or those without a bitmap are skipped silently, with no
                        // error and no feed.
                        if (printImageContent.isLoaded() && printImageContent.bitmap != null) {
                            posPrinter.printBitmap(printImageContent.bitmap,
                                    Math.round(MAX_WIDTH * printImageContent.width / 100f),
                                    getAlignment(printImageContent.align));
                            posPrinter.setMapMode(1);
                            posPrinter.unitFeed(FEED_UNIT);
                        }
                        break;
                    default:
                        break;
                }
            }
            // Every non-empty page is cut; only the last page gets the extra feed and forwards
            // completion.
            printAndCutPaper(printerConfig, callback, lastPage, true);
        }
    }

    /**
     * Adds the final feed and cut to the buffer, then sends it through print() with a wrapper that
     * filters results for multi-page jobs.
     */
    private void printAndCutPaper(KioskConfig.PrinterConfig printerConfig, final IPrinterResultCallback resultCallback, final boolean lastPage, boolean cutPaper) {
        if (lastPage) {
            posPrinter.unitFeed(FEED_UNIT * 3);
        }
        if (cutPaper) {
            posPrinter.cutPaper(-4);
        }
        print(printerConfig, new IPrinterResultCallback() {
            @Override
            public void onPrintComplete() {
                // Success on earlier pages is swallowed, so the caller hears at most one
                // completion, after the last page.
                if (lastPage) {
                    resultCallback.onPrintComplete();
                }
            }

            @Override
            public void onPrintError(String errorMessage) {
                // Raising the flag and storing the message makes the calling loop stop at its next
                // check without reporting again.
                setCancelPrint(true);
                cancelPrintReason = errorMessage;
                resultCallback.onPrintError(errorMessage);
            }
        });
    }

    @Override
    public void printFile(final Context context, KioskConfig.PrinterConfig printerConfig, final String filename, String mime, PrintConfig printConfig, final IPrinterResultCallback resultCallback) {
        LogUtils.sysLog(false, TAG, "printFile");
        // Wrapper deletes the file only after a successful print; on error the file is kept.
        IPrinterResultCallback callback = new IPrinterResultCallback() {
            @Override
            public void onPrintComplete() {
                if (resultCallback != null) {
                    resultCallback.onPrintComplete();
                }
                FileUtils.removePublicDirData(context, filename);
            }

            @Override
            public void onPrintError(String errorMessage) {
                if (resultCallback != null) {
                    resultCallback.onPrintError(errorMessage);
                }
            }
        };
        if (!isPrintable(printerConfig)) {
            callback.onPrintError("In KioskConfig.PrinterConfig printer is disabled.");
            return;
        }
        File file = FileUtils.createFileOnPublicDownloadDir(context, filename);
        if (file == null || !file.exists()) {
            callback.onPrintError("File not found : " + filename);
            return;
        }
        // Any MIME type starting with "image" is decoded and printed as one full-width, centered,
        // last page.
        if (!TextUtils.isEmpty(filename) && !TextUtils.isEmpty(mime) && mime.startsWith("image")) {
            setCancelPrint(false);
            cancelPrintReason = "";
            try (FileInputStream inputStream = new FileInputStream(file)) {
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                posPrinter.printBitmap(bitmap, MAX_WIDTH, getAlignment(ConfigAlignment.CENTER));
                posPrinter.setMapMode(1);
                posPrinter.unitFeed(FEED_UNIT);
                // Treated as the last page, so it gets the extra feed, the cut and the completion
                // callback.
                printAndCutPaper(printerConfig, callback, true, true);
            } catch (IOException e) {
                callback.onPrintError(e.getMessage());
            }
        } else if (!TextUtils.isEmpty(filename)
                && !TextUtils.isEmpty(mime)
                && mime.equalsIgnoreCase("application/pdf")) {
            setCancelPrint(false);
            cancelPrintReason = "";
            PdfRenderer renderer = null;
            PdfRenderer.Page page = null;
            try {
                ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                if (fd == null) {
                    return;
                }
                // If the renderer cannot be built the descriptor is closed here; once built, the
                // renderer owns it and closes it in close().
                try {
                    renderer = new PdfRenderer(fd);
                } catch (Exception e) {
                    fd.close();
                    throw e;
                }
                int pageCount = renderer.getPageCount();
                int pageWidth;
                int pageHeight;
                for (int i = 0; i < pageCount; i++) {
                    // Checked between PDF pages; the renderer is closed here because the return
                    // skips the close after the loop.
                    if (cancelPrint) {
                        if (TextUtils.isEmpty(cancelPrintReason)) callback.onPrintError("Print Cancel");
                        renderer.close();
                        return;
                    }
                    page = renderer.openPage(i);
                    pageWidth = page.getWidth();
                    pageHeight = page.getHeight();
                    LogUtils.sysLog(false, TAG, "pageWidth = " + pageWidth);
                    LogUtils.sysLog(false, TAG, "pageHeight = " + pageHeight);
                    // Height keeps the page's proportions at 512 wide: a 612 x 792 page gives
                    // ratio 0.7727 and height round(512 / 0.7727) = 663.
                    float aspectRatio = (pageWidth * 1.0f) / (pageHeight * 1.0f);
                    int width = MAX_WIDTH;
                    int height = Math.round(width / aspectRatio);
                    LogUtils.sysLog(false, TAG, "width = " + width);
                    LogUtils.sysLog(false, TAG, "height = " + height);
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    page.render(bitmap, new Rect(0, 0, width, height), null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    // PdfRenderer allows one open page at a time, so each page is closed before
                    // the next openPage(); nulling it keeps the catch from closing it twice.
                    page.close();
                    page = null;
                    posPrinter.printBitmap(bitmap, MAX_WIDTH, getAlignment(ConfigAlignment.CENTER));
                    posPrinter.setMapMode(1);
                    posPrinter.unitFeed(FEED_UNIT);
                    boolean lastPage = i == pageCount - 1;
                    // Earlier pages are flushed without cut or extra feed, so the whole document
                    // comes out as one strip cut after the last page.
                    printAndCutPaper(printerConfig, callback, lastPage, lastPage);
                }
                renderer.close();
            } catch (Exception e) {
                // Closes whatever was still open when rendering or printing threw, then reports
                // the exception message.
                if (page != null) {
                    page.close();
                }
                if (renderer != null) {
                    renderer.close();
                }
                callback.onPrintError(e.getMessage());
            }
        } else {
            callback.onPrintError("CitizenPrinter Filename = " + filename + ", MIME = " + mime + " - not supported.");
        }
    }

    /**
     * ORs one font bit and the style bits together: FONT_B with BOLD gives 1 | 8 = 9, BOLD_ITALIC
     * alone gives 8 | 256 = 264.
     */
    private int getAttribute(PrintData.PrintTextContent textContent) {
        int attribute = 0;
        switch (textContent.font) {
            case FONT_B:
                attribute |= 1;
                break;
            case FONT_C:
                attribute |= 2;
                break;
            default:
                break;
        }
        switch (textContent.style) {
            case BOLD:
                attribute |= 8;
                break;
            case ITALIC:
                attribute |= 256;
                break;
            case BOLD_ITALIC:
                attribute |= 8;
                attribute |= 256;
                break;
            default:
                break;
        }
        return attribute;
    }

    /**
     * Maps alignment to SDK values 0, 1 and 2; any value other than LEFT or RIGHT is centered.
     */
    private int getAlignment(ConfigAlignment alignment) {
        switch (alignment) {
            case LEFT:
                return 0;
            case RIGHT:
                return 2;
            case CENTER:
            default:
                return 1;
        }
    }

    /**
     * Checks config, handle, connection and status in that order, stopping at the first failure,
     * then sends the buffered job and reports the result.
     */
    private int print(KioskConfig.PrinterConfig printerConfig, IPrinterResultCallback callback) {
        if (!isPrintable(printerConfig)) {
            LogUtils.sysLog(false, TAG, "CitizenPrinter." + "print." + "ON_PRINTER IN KIOSK");
            printError(callback, "Not Printable");
            return PRINT_ERROR;
        }
        if (posPrinter == null) {
            LogUtils.sysLog(false, TAG, "CitizenPrinter." + "print." + "NO_DEVICE_FOUND");
            printError(callback, "Usb Connection NULL");
            return PRINT_ERROR;
        }
        if (!isPrinterConnected()) {
            LogUtils.sysLog(false, TAG, "CitizenPrinter." + "print." + "LIB ERROR");
            printError(callback, "Usb Connection NOT CONNECTED");
            return PRINT_ERROR;
        }

        // Check printer status
        int statusCode = posPrinter.status();
        // Any non-zero status aborts before sending and reports its text from
        // getPrinterStatus(int).
        if (statusCode != 0) {
            String printerStatus = getPrinterStatus(statusCode);
            LogUtils.sysLog(false, "Sam4sPrinter", "Sam4sPrinter.print printer status = " + printerStatus);
            printError(callback, "status = " + printerStatus);
            return PRINT_ERROR;
        }
        int printResult = posPrinter.transactionPrint(12);
        LogUtils.sysLog(false, TAG, "result = " + printResult);
        // Only a 0 result from the send counts as success.
        if (printResult == 0) {
            printSuccess(callback);
        } else {
            printError(callback, "Print error");
        }
        // The SDK output buffer is cleared after every send, whether it succeeded or failed.
        posPrinter.clearOutput();
        return PRINT_SUCCESS;
    }

    /**
     * Matches single status codes only; a combined value such as 16 | 32 = 48 falls to "Unknown".
     */
    private String getPrinterStatus(int statusCode) {
        String status;
        switch (statusCode) {
            case 0:
                status = "Printer Ready";
                break;
            case 16:
                status = "Cover Open";
                break;
            case 32:
                status = "No Paper";
                break;
            case 4:
                status = "Paper near empty";
                break;
            case 8:
                status = "Battery low";
                break;
            case 2:
                status = "Drawer level h";
                break;
            case 1:
                status = "Paper on presenter";
                break;
            case 128:
                status = "Printer off";
                break;
            case 64:
                status = "MSR read";
                break;
            default:
                status = "Unknown";
        }
        return status;
    }

    /**
     * Null callbacks are ignored by this helper and by printError().
     */
    private void printSuccess(IPrinterResultCallback callback) {
        if (callback != null) {
            callback.onPrintComplete();
        }
    }

    private void printError(IPrinterResultCallback callback, String message) {
        if (callback != null) {
            callback.onPrintError(message);
        }
    }

    @Override
    public void getPrinterStatus(KioskConfig.PrinterConfig printerConfig, ThermalPrinterStatusCallback statusCallback) {
        // Check printable
        if (!isPrintable(printerConfig)) {
            LogUtils.sysLog(false, TAG, "CitizenPrinter." + "getPrinterStatus." + "ON_PRINTER IN KIOSK");
            statusCallback.onPrinterStatus("Disable Printer Config");
            return;
        }
        // Check device not found.
        if (posPrinter == null) {
            LogUtils.sysLog(false, TAG, "CitizenPrinter." + "getPrinterStatus." + "NO_DEVICE_FOUND");
            statusCallback.onPrinterStatus("Not Connected");
            return;
        }
        // Check device not connected.
        if (!isPrinterConnected()) {
            LogUtils.sysLog(false, TAG, "CitizenPrinter." + "getPrinterStatus." + "LIB ERROR");
            statusCallback.onPrinterStatus("Not Connected");
            return;
        }
        int statusCode = posPrinter.status();
        String printerStatus = getPrinterStatus(statusCode);
        LogUtils.sysLog(false, "Sam4sPrinter", "Sam4sPrinter.getPrinterStatus printer status = " + printerStatus);
        statusCallback.onPrinterStatus(printerStatus);
    }

    @Override
    public void onDestroy() {
        LogUtils.sysLog(false, TAG, "CitizenPrinter." + "onDestroy()");
        closePrinterConnection();
        instance = null;
    }

    /**
     * Clamps both scales to 1..8 and packs them as width minus one in the high nibble, height
     * minus one in the low nibble: scaleX 2 and scaleY 3 give 0x12 = 18, scaleX 0 is raised to 1.
     */
    private int getTextSize(int scaleX, int scaleY) {
        if (scaleX < MIN_SCALE_X) {
            scaleX = MIN_SCALE_X;
        } else if (scaleX > MAX_SCALE_X) {
            scaleX = MAX_SCALE_X;
        }
        if (scaleY < MIN_SCALE_Y) {
            scaleY = MIN_SCALE_Y;
        } else if (scaleY > MAX_SCALE_Y) {
            scaleY = MAX_SCALE_Y;
        }
        return ((scaleX - 1) * 0x10) | (scaleY - 1);
    }

}
