/*
 * Drives a USB thermal printer through the Sam4sBuilder command library, printing either
 * structured PrintData pages or the pages of a PDF file rendered to bitmaps. One shared instance
 * scans USB when created and opens a connection to the first port found; onDestroy closes it and
 * clears the instance so the next get scans again. Each text or image item, or each PDF page,
 * becomes its own builder, which the private print method checks against config, connection and
 * printer status before sending. That method reports through the callback before it returns, and
 * the job loop and printFile rely on this to count completions and to stop after an error.
 */
package com.telmelix.android.kiosk.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.zenvavia.printer.Sam4sBuilder;
import com.zenvavia.usb.driver.UsbPrinterDriver;
import com.zenvavia.usb.driver.UsbPrinterPort;
import com.zenvavia.usb.driver.UsbPrinterProber;
import com.telmelix.android.kiosk.misc.util.FileUtils;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.model.ui.ConfigAlignment;
import com.telmelix.android.kiosk.model.ui.ConfigStyle;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.print.PrintData;
import com.telmelix.android.kiosk.print.config.PrintConfig;
import com.telmelix.android.kiosk.print.sam4s.CodePage;
import com.telmelix.android.kiosk.print.sam4s.connection.USBConnection;
import com.telmelix.android.kiosk.print.sam4s.printerinfo.USBPrinterInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Sam4sPrinter extends BaseThermalPrinter {
    private static final String TAG = "Sam4sPrinter";
    /**
     * Shared instance; set by the first get and cleared only by onDestroy.
     */
    private static Sam4sPrinter instance;
    /**
     * Ports found by the last USB scan; only the first is ever connected.
     */
    private ArrayList<USBPrinterInfo> listUsbPrinterInfo;
    /**
     * Null when no port was found or after closePrinterConnection; kept even when opening failed,
     * so callers also check isConnected.
     */
    private USBConnection usbConnection;

    /**
     * Return codes of the private print(PrinterConfig, Sam4sBuilder, ...); the PDF loop stops on
     * PRINT_ERROR.
     */
    private static final int PRINT_ERROR = -1;
    private static final int PRINT_SUCCESS = 1;
    /**
     * Volatile so a cancel set from another thread is seen by the page loop in print; reset to
     * false at the start of every job.
     */
    private volatile boolean cancelPrint;
    /**
     * Empty for a cancel from outside; holds the error message after a failed send, which tells
     * the loop not to add "Print Cancel" on top of it.
     */
    private String cancelPrintReason;

    /**
     * Clamp range for the width and height multipliers passed to addTextSize.
     */
    private static final int MIN_SCALE_X = 1;
    private static final int MAX_SCALE_X = 8;

    private static final int MIN_SCALE_Y = 1;
    private static final int MAX_SCALE_Y = 8;

    /**
     * Later calls return the first instance unchanged and ignore their arguments until onDestroy
     * clears it, so a different service type needs onDestroy first.
     */
    public static Sam4sPrinter get(Context context,
                                   PrinterServiceType printerServiceType,
                                   KioskConfig.PrinterConfig printerConfig) {
        if (instance == null) instance = new Sam4sPrinter(context, printerServiceType, printerConfig);
        return instance;
    }

    /**
     * The USB scan runs here only, so a printer attached later is found only by a new instance.
     */
    private Sam4sPrinter(Context context, PrinterServiceType printerServiceType, KioskConfig.PrinterConfig printerConfig) {
        super(printerServiceType);

        LogUtils.sysLog(false, TAG, TAG + ".init");

        listUsbPrinterInfo = new ArrayList<>();
        refreshListUsbPrinterInfo(context);
    }

    /**
     * Replaces the port list with every port of every driver the default prober finds, then
     * reconnects; requireNonNull throws if the USB service is unavailable.
     */
    private void refreshListUsbPrinterInfo(Context context) {
        LogUtils.sysLog(false, TAG, TAG + ".refreshListUsbPrinterInfo");

        listUsbPrinterInfo.clear();
        UsbManager manager = (UsbManager) Objects.requireNonNull(context.getSystemService(Context.USB_SERVICE));
        List<UsbPrinterDriver> availableDrivers = UsbPrinterProber.getDefaultProber().findAllDrivers(manager);
        List<UsbPrinterPort> ports = new ArrayList<>();
        for (UsbPrinterDriver driver : availableDrivers) {
            List<UsbPrinterPort> p = driver.getPorts();
            ports.addAll(p);
        }

        if (!ports.isEmpty()) {
            for (UsbPrinterPort port : ports) {
                listUsbPrinterInfo.add(new USBPrinterInfo(port));
            }
        }

        initUsbConnection(context);
    }

    private void initUsbConnection(Context context) {
        LogUtils.sysLog(false, TAG, TAG + ".initUsbConnection");
        // Any earlier connection is closed first so only one stays open.
        closePrinterConnection();

        if (listUsbPrinterInfo.isEmpty()) {
            LogUtils.sysLog(false, TAG, TAG + ".initUsbConnection-EMPTY");
            return;
        }

        // Only the first port is used even when several printers are attached.
        USBPrinterInfo usbPrinterInfo = listUsbPrinterInfo.get(0);

        if (usbPrinterInfo != null && usbPrinterInfo.getPort() != null) {
            usbConnection = new USBConnection(context);
            usbConnection.setUsbPort(usbPrinterInfo.getPort());
            // A failed open is only logged; the connection object is kept and later calls go by
            // its isConnected result.
            if (usbConnection.openPrinter()) {
                LogUtils.sysLog(false, TAG, TAG + ".initUsbConnection.OPEN_SUCCESS");
            } else {
                LogUtils.sysLog(false, TAG, TAG + ".initUsbConnection.OPEN_FAILED");
            }
        } else {
            LogUtils.sysLog(false, TAG, TAG + ".initUsbConnection.usbPrinterInfo.getPort");
        }
    }

    private void closePrinterConnection() {
        if (usbConnection != null) {
            usbConnection.closePrinter();
        }
        usbConnection = null;
    }

    @Override
    public void setCancelPrint(boolean cancelPrint) {
        this.cancelPrint = cancelPrint;
    }

    @Override
    public boolean isPrintable(KioskConfig.PrinterConfig printerConfig) {
        // Same as printerConfig != null && printerConfig.isPrintable(); a null config counts as
        // disabled.
        return !(printerConfig == null || !printerConfig.isPrintable());
    }

    @Override
    public boolean isPrinterConnected() {
        if (usbConnection == null) return false;
        return usbConnection.isConnected();
    }

    /**
     * Rejects a disabled config, null data or an empty page list before sending anything, then
     * sends each item of each page as its own builder, in order.
     */
    @Override
    public void print(Context context, KioskConfig.PrinterConfig printerConfig, PrintData printData, IPrinterResultCallback resultCallback) {
        if (!isPrintable(printerConfig)) {
            resultCallback.onPrintError("In KioskConfig.PrinterConfig printer is disabled.");
            return;
        }

        if (printData == null) {
            resultCallback.onPrintError("Empty print data.");
            return;
        }

        if (printData.pages == null || printData.pages.isEmpty()) {
            resultCallback.onPrintError("Empty Pages.");
            return;
        }

        setCancelPrint(false);
        cancelPrintReason = "";
        // An array because the anonymous callback below can only capture effectively final locals,
        // yet must record that it forwarded completion.
        final boolean[] completed = {false};

        int pageSize = printData.pages.size();
        for (int i = 0; i < pageSize; i++) {
            // Checked before every page and every item; a cancel from outside or from the error
            // callback below stops the job. A cancel from outside reports "Print Cancel"; the error
            // callback has already reported its own message.
            if (cancelPrint) {
                if (TextUtils.isEmpty(cancelPrintReason)) resultCallback.onPrintError("Print Cancel");
                return;
            }

            List<PrintData.BasePrintContent> listContent = printData.pages.get(i).listContent;
            // Empty pages are skipped. Completion is reported when the last item of the last page
            // is sent, or after the loop when that item or page had nothing to send.
            if (listContent == null || listContent.isEmpty()) continue;

            try {
                int contentSize = listContent.size();
                // Example: with 3 pages only page index 2 is the last page; with 4 items on it,
                // item index 3 alone gets three feed lines and may forward completion.
                boolean isLastPage = i == (pageSize - 1);
                for (int j = 0; j < contentSize; j++) {
                    if (cancelPrint) {
                        if (TextUtils.isEmpty(cancelPrintReason)) resultCallback.onPrintError("Print Cancel");
                        return;
                    }

                    PrintData.BasePrintContent content = listContent.get(j);
                    boolean isLastContent = j == (contentSize -1);

                    // Stays null for other content types or when the builder method returns null
                    // (empty text, unloaded image), so that item is skipped without any callback.
                    Sam4sBuilder builder = null;
                    switch (content.type) {
                        case TEXT:
                            // The cut flag is isLastContent alone, so every page, not only the
                            // last, ends with a cut.
                            builder = getSam4sBuilder((PrintData.PrintTextContent) content, getFeedLine(isLastPage && isLastContent), isLastContent);
                            break;

                        // QR text, images and logos are all handled as PrintImageContent and
                        // printed from their bitmap.
                        case TEXT_TO_QR:
                        case IMAGE:
                        case PRINT_LOGO:
                            builder = getSam4sBuilder((PrintData.PrintImageContent) content, getFeedLine(isLastPage && isLastContent), isLastContent);
                            break;

                        default: break;
                    }

                    if (builder != null) {
                        boolean finalIsLastPage = isLastPage;
                        boolean finalIsLastContent = isLastContent;
                        // print reports before returning, so an error here has set cancelPrint by
                        // the next check; inner completions are forwarded only for the job's final
                        // item.
                        print(printerConfig, builder, new IPrinterResultCallback() {
                            @Override
                            public void onPrintComplete() {
                                if (finalIsLastPage && finalIsLastContent) {
                                    completed[0] = true;
                                    resultCallback.onPrintComplete();
                                }
                            }

                            @Override
                            public void onPrintError(String message) {
                                setCancelPrint(true);
                                cancelPrintReason = message;
                                resultCallback.onPrintError(message);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Builder failures are reported through resultCallback and end the job.
                resultCallback.onPrintError(e.getMessage());
                return;
            }
        }

        // Not reached after a return inside the loop; an error on the final item still ends here,
        // and the cancelPrint check keeps it from also reporting completion.
        if (!cancelPrint && !completed[0]) resultCallback.onPrintComplete();
    }

    /**
     * Prints a PDF from the public download directory, one builder per page; the file is removed
     * only after every page completed and is kept on error.
     */
    @Override
    public void printFile(Context context, KioskConfig.PrinterConfig printerConfig, String filename, String pos, PrintConfig printConfig, IPrinterResultCallback callback) {
        LogUtils.sysLog(false, TAG, "printFile");

        File file = FileUtils.createFileOnPublicDownloadDir(context, filename);
        if (file == null) {
            if (callback != null) callback.onPrintError("File Not Found");
            return;
        }

        try {
            ParcelFileDescriptor parcelFileDescriptor =
                    ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

            if (parcelFileDescriptor != null) {
                PdfRenderer pdfRenderer;
                // If the renderer can't be built, the descriptor is closed here because no
                // renderer exists yet to close it, and the error goes on to the outer catch.
                try {
                    pdfRenderer = new PdfRenderer(parcelFileDescriptor);
                } catch (Exception e) {
                    parcelFileDescriptor.close();
                    throw e;
                }
                // Read before print, which closes the renderer when it finishes.
                int pageCount = pdfRenderer.getPageCount();
                int[] printedPages = {0};
                print(printerConfig,
                        pdfRenderer,
                        new IPrinterResultCallback() {
                            @Override
                            public void onPrintComplete() {
                                // Runs for each page that is sent; the callback and file removal
                                // run only after the last page.
                                if (++printedPages[0] < pageCount) return;
                                if (callback != null) callback.onPrintComplete();
                                FileUtils.removePublicDirData(context, filename);
                            }

                            @Override
                            public void onPrintError(String message) {
                                if (callback != null) callback.onPrintError(message);
                            }
                        }
                );
            }
        } catch (Exception e) {
            // Open failures, renderer failures and runtime errors from the page loop all end up
            // here and reach the callback as an error.
            e.printStackTrace();
            if (callback != null) callback.onPrintError(e.getMessage());
        }
    }

    /**
     * Three feed lines after the final item of a job, one after every other item.
     */
    private static int getFeedLine(boolean isLastContent) {
        return isLastContent ? 3 : 1;
    }

    /**
     * Uses the current service type's printer name, falling back to the SAM4S name when that is
     * empty.
     */
    private Sam4sBuilder newSam4sBuilder() {
        String printerName = printerServiceType.getPrinterName();
        return new Sam4sBuilder(TextUtils.isEmpty(printerName) ?
                PrinterServiceType.SAM4S_THERMAL_PRINTER.getPrinterName() :
                printerName);
    }

    /**
     * Returns null for null or empty text. Commands go in a fixed order: language, font, a 30-unit
     * feed, line spacing, optional code page, alignment, bold, size, the text, trailing feed lines
     * and, for a page's last item, a feed cut.
     */
    private Sam4sBuilder getSam4sBuilder(PrintData.PrintTextContent textContent, int newLineToAdd, boolean isLast) throws Exception {
        if (textContent == null || TextUtils.isEmpty(textContent.text)) return null;

        Sam4sBuilder sam4sBuilder = newSam4sBuilder();

        sam4sBuilder.addTextLang(textContent.langCode.value);
        sam4sBuilder.addTextFont(textContent.font.value);
        sam4sBuilder.addFeedUnit(30);
        sam4sBuilder.addTextLineSpace(textContent.linespace);

        CodePage codePage = textContent.codePage;
        // The code page is set only when one is chosen and its code is positive.
        if (codePage != CodePage.NA && codePage.code > 0) {
            sam4sBuilder.addTextCodepage(codePage.code);
        }

        align(textContent.align, sam4sBuilder);
        // Only BOLD and BOLD_ITALIC turn bold on; ITALIC alone prints at normal weight.
        sam4sBuilder.addTextBold(textContent.style == ConfigStyle.BOLD || textContent.style == ConfigStyle.BOLD_ITALIC);

        int scaleX = textContent.scaleX;
        int scaleY = textContent.scaleY;

        // Each scale is clamped to 1..8, e.g. scaleX 0 becomes 1 and scaleY 12 becomes 8.
        if (scaleX < MIN_SCALE_X) scaleX = MIN_SCALE_X;
        else if (scaleX > MAX_SCALE_X) scaleX = MAX_SCALE_X;

        if (scaleY < MIN_SCALE_Y) scaleY = MIN_SCALE_Y;
        else if (scaleY > MAX_SCALE_Y) scaleY = MAX_SCALE_Y;

        sam4sBuilder.addTextSize(scaleX, scaleY);

        // The text is encoded with the code page's charset when a code page and charset are both
        // set; otherwise the one-argument addText is used.
        if (codePage == CodePage.NA || TextUtils.isEmpty(textContent.codePage.charset)) {
            sam4sBuilder.addText(textContent.text);
        } else {
            sam4sBuilder.addText(textContent.text, textContent.codePage.charset);
        }

        sam4sBuilder.addFeedLine(newLineToAdd);

        if (isLast) {
            sam4sBuilder.addCut(Sam4sBuilder.CUT_FEED);
        }

        return sam4sBuilder;
    }

    // 0 = left, 1 = center, 2 = right; anything other than left or right is centered
    private static void align(ConfigAlignment align, Sam4sBuilder sam4sBuilder) throws Exception {
        switch (align) {
            case LEFT: sam4sBuilder.addTextAlign(Sam4sBuilder.ALIGN_LEFT); break;

            case RIGHT: sam4sBuilder.addTextAlign(Sam4sBuilder.ALIGN_RIGHT); break;

            default: sam4sBuilder.addTextAlign(Sam4sBuilder.ALIGN_CENTER); break;
        }
    }

    /**
     * Returns null when the image isn't loaded or has no bitmap. width is a percentage of
     * IMAGE_WIDTH_MAX: 50 gives half that maximum rounded to a whole number, 100 the full width.
     */
    private Sam4sBuilder getSam4sBuilder(PrintData.PrintImageContent printImageContent, int newLineToAdd, boolean isLast) throws Exception {
        if (!printImageContent.isLoaded()) return null;
        Bitmap bitmap = printImageContent.bitmap;
        if (bitmap == null) return null;

        Sam4sBuilder sam4sBuilder = newSam4sBuilder();
        align(printImageContent.align, sam4sBuilder);
        int val =Math.round(1.0F * sam4sBuilder.IMAGE_WIDTH_MAX * printImageContent.width/100.0f);
        addImageInBuilder(bitmap, sam4sBuilder, val, true);
        sam4sBuilder.addFeedLine(newLineToAdd);

        if (isLast) {
            sam4sBuilder.addCut(Sam4sBuilder.CUT_FEED);
        }

        return sam4sBuilder;
    }

    /**
     * Never enlarges: the target width is capped at the bitmap's width and the height keeps the
     * aspect ratio. Example: a 400x4000 bitmap with width 512 gives 400x4000, then the height cap
     * turns it into 231x2312. The image is sharpened, resized, optionally contrast-adjusted,
     * converted to grayscale pixels and rebuilt as an ARGB bitmap before addImage; any failure is
     * rethrown unchecked.
     */
    private void addImageInBuilder(Bitmap bitmap, Sam4sBuilder sam4sBuilder, int width,  boolean contrast){
        try {
            int ww, hh;
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            if(w<width)
                width=w;
            ww = width;
            hh = (int) ((double) width / w * h);
            // Height is capped at the printer's maximum image height
            if(hh>2312){
                ww=ww*2312/hh;
                hh=2312;
            }
            bitmap = sam4sBuilder.createSharpenedImage(bitmap, 1);
            bitmap = sam4sBuilder.createBicubicResized(bitmap, ww, hh);
            if (contrast)
            {
                // Applied only when contrast is true, which both call sites pass.
                sam4sBuilder.SetDitherBrightness(-250);
                bitmap = sam4sBuilder.AdjustContrast(bitmap, 150);
            }
            int[] argb = sam4sBuilder.convertArgbToGrayscale(bitmap, bitmap.getWidth(),bitmap.getHeight());
            bitmap = Bitmap.createBitmap(argb, bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            sam4sBuilder.addImage(bitmap, bitmap.getWidth(), bitmap.getHeight());
        }  catch (Exception e) {
            throw new RuntimeException(e);
        }

    }


    /**
     * Renders each PDF page to a bitmap of the page's own size, fits it to at most IMAGE_WIDTH_MAX
     * wide and sends it as one builder, adding a cut after the last page. Each page reports
     * through the callback, the loop stops at the first failed send, and the renderer is closed in
     * every case, empty or failing ones included.
     */
    public void print(KioskConfig.PrinterConfig printerConfig, PdfRenderer pdfRenderer, IPrinterResultCallback printerResultCallback) {
        if (pdfRenderer == null || pdfRenderer.getPageCount() < 1) {
            if (pdfRenderer != null) pdfRenderer.close();
            printError(printerResultCallback, "PDF RENDERER NULL OR EMPTY");
            return;
        }

        int pageCount = pdfRenderer.getPageCount();
        PdfRenderer.Page page = null;
        Sam4sBuilder sam4sBuilder;
        float ratio = 0.70695555F;
        LogUtils.sysLog(false, TAG ,"ratio = " + ratio);
        try {
            for (int i = 0; i < pageCount; i++) {
                // Each page is closed before the next openPage, since a PdfRenderer allows only
                // one open page at a time; nulling it keeps the finally block from closing it
                // twice.
                page = pdfRenderer.openPage(i);
                int width = 512;
                // 512 / 0.70695555 rounds to 724.
                int height = Math.round(width / ratio);
                // The bitmap takes the page's own size, and the page is drawn over the whole bitmap.
                Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);

                page.render(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                page = null;

                sam4sBuilder = newSam4sBuilder();
                try {
                    // A runtime error here leaves the loop while the finally still closes the
                    // renderer; printFile's catch reports it.
                    addImageInBuilder(bitmap, sam4sBuilder, sam4sBuilder.IMAGE_WIDTH_MAX, true);
                    sam4sBuilder.addFeedLine(1);
                    if (i == (pageCount-1)) {
                        sam4sBuilder.addCut(Sam4sBuilder.CUT_FEED);
                    }
                }  catch (Exception e) {
                    throw new RuntimeException(e);
                }
                if (print(printerConfig, sam4sBuilder, printerResultCallback) == PRINT_ERROR) {
                    break;
                }
            }
        } finally {
            if (page != null) page.close();
            pdfRenderer.close();
        }
    }

    /**
     * Checks run in a fixed order, and the first failure reports its message and returns
     * PRINT_ERROR: missing builder, disabled config, no connection, not connected, then any status
     * other than "Printer Ready" compared case-insensitively. The callback is always called before
     * this method returns.
     */
    private int print(KioskConfig.PrinterConfig printerConfig, Sam4sBuilder sam4sBuilder, IPrinterResultCallback printerResultCallback) {
        if (sam4sBuilder == null) {
            LogUtils.sysLog(false, TAG, TAG + ".print.ERROR_IN_BUILDER");
            printError(printerResultCallback, "Empty Sam4sBuilder");
            return PRINT_ERROR;
        }

        if (!isPrintable(printerConfig)) {
            LogUtils.sysLog(false, TAG, TAG + ".print.ON_PRINTER IN KIOSK");
            printError(printerResultCallback, "Not Printable");
            return PRINT_ERROR;
        }

        if (usbConnection == null) {
            LogUtils.sysLog(false, TAG, TAG + ".print.NO_DEVICE_FOUND");
            printError(printerResultCallback, "Usb Connection NULL");
            return PRINT_ERROR;
        }

        if (!usbConnection.isConnected()) {
            LogUtils.sysLog(false, TAG, TAG + ".print.LIB ERROR");
            printError(printerResultCallback, "Usb Connection NOT CONNECTED");
            return PRINT_ERROR;
        }

        String printerStatus = usbConnection.getPrinterStatus();
        boolean isPrinterReady = "Printer Ready".equalsIgnoreCase(printerStatus);
        if (!isPrinterReady) {
            LogUtils.sysLog(false, TAG, TAG + ".print printer status = " + printerStatus);
            printError(printerResultCallback, "status = " + printerStatus);
            return PRINT_ERROR;
        }

        int sentBytes = usbConnection.sendData(sam4sBuilder);
        LogUtils.sysLog(false, TAG, "sendData count = " + sentBytes);
        // Any positive byte count is success; zero or negative is an error carrying the count.
        if (sentBytes > 0) {
            printSuccess(printerResultCallback);
        } else {
            printError(printerResultCallback, "sendData count = " + sentBytes);
        }

        // Cleared after both outcomes so the builder holds no commands once sent.
        sam4sBuilder.clearCommandBuffer();
        return sentBytes > 0 ? PRINT_SUCCESS : PRINT_ERROR;
    }

    /**
     * Does nothing for a null callback.
     */
    private void printSuccess(IPrinterResultCallback printerResultCallback) {
        if (printerResultCallback != null) {
            printerResultCallback.onPrintComplete();
        }
    }

    private void printError(IPrinterResultCallback printerResultCallback, String errorMessage) {
        if (printerResultCallback != null) {
            printerResultCallback.onPrintError(errorMessage);
        }
    }

    /**
     * Reports a fixed text for a disabled config or a missing or closed connection, otherwise the
     * connection's raw status, which print requires to be "Printer Ready"; the callback must not
     * be null.
     */
    @Override
    public void getPrinterStatus(KioskConfig.PrinterConfig printerConfig, ThermalPrinterStatusCallback thermalPrinterStatusCallback) {
        if (!isPrintable(printerConfig)) {
            LogUtils.sysLog(false, TAG + ".getPrinterStatus", TAG + ".print.ON_PRINTER IN KIOSK");
            thermalPrinterStatusCallback.onPrinterStatus("Disable Printer Config");
            return;
        }

        if (usbConnection == null) {
            LogUtils.sysLog(false, TAG + ".getPrinterStatus", TAG + ".print.NO_DEVICE_FOUND");
            thermalPrinterStatusCallback.onPrinterStatus("Not Connected");
            return;
        }

        if (!usbConnection.isConnected()) {
            LogUtils.sysLog(false, TAG + ".getPrinterStatus", TAG + ".print.LIB ERROR");
            thermalPrinterStatusCallback.onPrinterStatus("Not Connected");
            return;
        }

        thermalPrinterStatusCallback.onPrinterStatus(usbConnection.getPrinterStatus());
    }

    /**
     * Closing the connection and clearing the instance makes the next get create a new printer and
     * scan USB again.
     */
    @Override
    public void onDestroy() {
        LogUtils.sysLog(false, TAG, TAG + ".onDestroy()");
        closePrinterConnection();
        instance = null;
    }
}
