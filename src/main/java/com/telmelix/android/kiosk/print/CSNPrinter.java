/*
 * Drives a USB thermal receipt printer through the CSN SDK. One shared instance opens the USB link
 * on a background thread and tracks the connection through the SDK's open and close callbacks.
 * print walks structured page content and sends images and aligned text, feeding and half-cutting
 * after each page's last printed item. printFile decodes an image file, or renders each PDF page
 * to a bitmap, and sends it the same way. Before each send the printer's real-time status is
 * queried, and a nonzero code becomes a message through printerStatusToString. The volatile
 * cancelPrint flag is cleared when a job starts, set on any failure, and checked between pages and
 * items.
 */
package com.telmelix.android.kiosk.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.csnprintersdk.csnio.CSNPOS;
import com.csnprintersdk.csnio.CSNUSBPrinting;
import com.csnprintersdk.csnio.csnbase.CSNIOCallBack;
import com.telmelix.android.kiosk.misc.util.FileUtils;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.model.ui.ConfigAlignment;
import com.telmelix.android.kiosk.model.ui.ConfigStyle;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.print.PrintData;
import com.telmelix.android.kiosk.model.ui.print.PrintData.BasePrintContent;
import com.telmelix.android.kiosk.model.ui.print.PrintData.PrintImageContent;
import com.telmelix.android.kiosk.model.ui.print.PrintData.PrintPageModel;
import com.telmelix.android.kiosk.model.ui.print.PrintData.PrintTextContent;
import com.telmelix.android.kiosk.print.config.PrintConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Receives the SDK's open, open-failed and close notifications itself, because the constructor
 * registers it as the callback of its CSNUSBPrinting.
 */
public class CSNPrinter extends BaseThermalPrinter implements CSNIOCallBack {
    private static final String TAG = CSNPrinter.class.getSimpleName();
    /**
     * Passed as the width argument to every POS_PrintPicture and POS_TextOut call, and used as the
     * pixel width of rendered PDF pages.
     */
    private static final int MAX_WIDTH = 576;
    /**
     * Passed unchanged as the final argument of every POS_PrintPicture and POS_TextOut call.
     */
    private static final int COMPRESS_METHOD = 0;

    /**
     * Has a case in printerStatusToString that yields the connection-interrupted message;
     * hasPrinterError uses it when the port is not open.
     */
    private static final int ERROR_CONNECTION_INTERRUPTED = -11;
    /**
     * printerStatusToString has no case for this value, so it always yields "Unknown error."
     */
    private static final int ERROR_UNKNOWN = -13;

    private final Context context;

    private final CSNUSBPrinting mUsbPrinting;
    private final CSNPOS mPos;

    /**
     * Created by the first get call and reset to null by onDestroy, so the next get builds a fresh
     * printer.
     */
    private static CSNPrinter instance = null;

    /**
     * Written only by the SDK callbacks, which can follow the open started on a background thread,
     * so volatile makes the change visible to the threads that call isPrinterConnected.
     */
    private volatile boolean connected = false;

    /**
     * Volatile because setCancelPrint may be called from another thread while print or printFile
     * polls it in their loops.
     */
    private volatile boolean cancelPrint;
    /**
     * Reset to an empty string when a job starts; while empty, a cancellation is reported as
     * "Print Cancel".
     */
    private String cancelPrintReason;

    private final UsbDevice usbDevice;

    /**
     * Later calls return the first instance unchanged, so a different device or configuration
     * passed afterwards has no effect until onDestroy clears the instance.
     */
    public static CSNPrinter get(final Context context, final UsbDevice usbDevice, final PrinterServiceType printerServiceType, final KioskConfig.PrinterConfig printerConfig) {
        if (instance == null) {
            instance = new CSNPrinter(context, usbDevice, printerServiceType, printerConfig);
        }
        return instance;
    }

    /**
     * Routes CSNPOS output through the USB transport and registers the callback before the open
     * starts, so OnOpen or OnOpenFailed reaches this object.
     */
    private CSNPrinter(final Context context, final UsbDevice usbDevice, final PrinterServiceType printerServiceType, final KioskConfig.PrinterConfig printerConfig) {
        super(printerServiceType);
        this.context = context;
        this.usbDevice = usbDevice;

        LogUtils.sysLog(false, TAG, "CSNPrinter.init");

        mPos = new CSNPOS();
        mUsbPrinting = new CSNUSBPrinting();
        mPos.Set(mUsbPrinting);
        mUsbPrinting.SetCallBack(this);
        connectWithUsb();
    }

    /**
     * Open runs on a new thread and this method returns at once, so connected stays false, and
     * getPrinterStatus reports "Not Connected", until OnOpen fires.
     */
    private void connectWithUsb() {
        final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mUsbPrinting.Open(usbManager, usbDevice, CSNPrinter.this.context);
            }
        }).start();
    }

    @Override
    public void getPrinterStatus(KioskConfig.PrinterConfig printerConfig, ThermalPrinterStatusCallback callback) {
        if (!isPrintable(printerConfig)) {
            LogUtils.sysLog(false, TAG, "CSNPrinter.getPrinterStatus.ON_PRINTER IN KIOSK");
            callback.onPrinterStatus("Disable Printer Config");
            return;
        }

        if (mPos == null || mUsbPrinting == null) {
            LogUtils.sysLog(false, TAG, "CSNPrinter.getPrinterStatus.NO_DEVICE_FOUND");
            callback.onPrinterStatus("Not Connected");
            return;
        }

        if (!isPrinterConnected()) {
            LogUtils.sysLog(false, TAG, "CSNPrinter.getPrinterStatus.LIB ERROR");
            callback.onPrinterStatus("Not Connected");
            return;
        }

        readPrinterState(callback);
    }

    /**
     * Reports "Printer Ready" only when checkPrinterStatus returns 0. Otherwise it reports the
     * mapped text, for example -5 becomes "Printer is out of paper."
     */
    private void readPrinterState(ThermalPrinterStatusCallback callback) {
        LogUtils.sysLog(false, TAG, "CSNPrinter.readPrinterState");
        if (!isPrinterConnected()) {
            callback.onPrinterStatus("Not Connected");
            return;
        }

        // One-byte buffer that checkPrinterStatus fills and reuses for both of its queries.
        byte[] status = new byte[1];
        int result = checkPrinterStatus(mPos, status);
        if (result != 0) {
            callback.onPrinterStatus(printerStatusToString(result));
            return;
        }

        LogUtils.sysLog(false, TAG, "CSNPrinter.readPrinterState printer status onsucess");
        callback.onPrinterStatus("Printer Ready");
    }

    @Override
    public void setCancelPrint(boolean cancelPrint) {
        this.cancelPrint = cancelPrint;
    }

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

        // The status is checked before the cancel flag is cleared, so a printer that is already
        // failing is reported without starting a job.
        if (hasPrinterError(resultCallback)) {
            return;
        }

        // Clearing here discards any cancel request made before the job began, since only a
        // request made during the loops stops it.
        setCancelPrint(false);
        cancelPrintReason = "";

        int sizeOfPages = printData.pages.size();
        for (int pageIndex = 0; pageIndex < sizeOfPages; pageIndex++) {
            // Checked before each page, so a cancellation set elsewhere takes effect at the next
            // page boundary.
            if (cancelPrint) {
                resultCallback.onPrintError(TextUtils.isEmpty(cancelPrintReason) ? "Print Cancel" : cancelPrintReason);
                return;
            }

            List<PrintPageModel> pages = printData.pages;
            PrintPageModel pageModel = pages.get(pageIndex);
            List<BasePrintContent> pageContent = pageModel.listContent;

            // Empty pages get no reset, no content and no cut.
            if (pageContent == null || pageContent.isEmpty()) {
                continue;
            }

            // Issued once at the start of each non-empty page, before any of its content.
            mPos.POS_Reset();

            int sizeOfContent = pageContent.size();
            for (int index = 0; index < sizeOfContent; index++) {
                if (cancelPrint) {
                    resultCallback.onPrintError(TextUtils.isEmpty(cancelPrintReason) ? "Print Cancel" : cancelPrintReason);
                    return;
                }

                BasePrintContent basePrintContent = pageContent.get(index);

                // Content types other than IMAGE, TEXT_TO_QR and TEXT match no case and are
                // skipped silently.
                switch (basePrintContent.type) {
                    case IMAGE:
                    case TEXT_TO_QR:
                        // QR content goes through the same path as images, so its content object
                        // must be a PrintImageContent carrying an already generated bitmap.
                        PrintImageContent printImageContent = (PrintImageContent) basePrintContent;
                        // An unloaded item or one with a null bitmap is skipped without an error.
                        // If it is the page's last item, that page gets no cut.
                        if (printImageContent.isLoaded() && printImageContent.bitmap != null) {
                            // The status is queried before every item, so a fault in the middle of
                            // a page stops the job with that page partly printed.
                            if (hasPrinterError(resultCallback)) {
                                setCancelPrint(true);
                                return;
                            }

                            if (!mPos.POS_PrintPicture(printImageContent.bitmap, MAX_WIDTH, 1, COMPRESS_METHOD)) {
                                resultCallback.onPrintError("Print Error : " + printerStatusToString(ERROR_UNKNOWN));
                                setCancelPrint(true);
                                return;
                            }

                            // Cuts only when this item is the last one of its page.
                            addCut(pageIndex, sizeOfPages, index, sizeOfContent);
                        }
                        break;
                    case TEXT:
                        if (hasPrinterError(resultCallback)) {
                            setCancelPrint(true);
                            return;
                        }

                        PrintTextContent printTextContent = (PrintTextContent) basePrintContent;
                        // A line feed is sent before each text item, ahead of the alignment
                        // command.
                        mPos.POS_FeedLine();
                        // LEFT maps to 0 and RIGHT to 2; every other alignment maps to 1 through
                        // getAlign.
                        mPos.POS_S_Align(getAlign(printTextContent.align));

                        // The content's scale values are reduced by one before they are passed, so
                        // scaleX 2 is sent as 1, and the style is converted by getFontStyle.
                        String text = printTextContent.text;
                        // Empty text is skipped without being treated as a print failure
                        boolean isPrinted = TextUtils.isEmpty(text) || mPos.POS_TextOut(text, 1, MAX_WIDTH,
                                printTextContent.scaleX - 1, printTextContent.scaleY - 1, COMPRESS_METHOD, getFontStyle(printTextContent.style));

                        if (!isPrinted) {
                            resultCallback.onPrintError("Print Error : " + printerStatusToString(ERROR_UNKNOWN));
                            setCancelPrint(true);
                            return;
                        }

                        addCut(pageIndex, sizeOfPages, index, sizeOfContent);

                        break;
                }
            }
        }
        // Fires once after all pages have been sent.
        resultCallback.onPrintComplete();
    }

    /**
     * Reports the error itself, so callers only set the cancel flag and return. A closed port
     * yields the -11 message; otherwise any nonzero code from checkPrinterStatus is reported.
     */
    private boolean hasPrinterError(final IPrinterResultCallback resultCallback) {
        if (!mPos.GetIO().IsOpened()) {
            resultCallback.onPrintError("Printer Error : " + printerStatusToString(ERROR_CONNECTION_INTERRUPTED));
            return true;
        }

        byte[] status = new byte[1];
        int result = checkPrinterStatus(mPos, status);
        if (result != 0) {
            resultCallback.onPrintError("Printer Error : " + printerStatusToString(result));
            return true;
        }

        return false;
    }

    /**
     * BOLD and BOLD_ITALIC both yield 8. Every other style, ITALIC included, yields 0.
     */
    private int getFontStyle(ConfigStyle configStyle) {
        int style = 0;

        switch (configStyle) {
            case BOLD:
            case BOLD_ITALIC:
                style = 8;
        }
        return style;
    }

    /**
     * Defaults to 1 for any alignment other than LEFT (0) or RIGHT (2).
     */
    private int getAlign(ConfigAlignment configAlignment) {

        int align = 1;
        switch (configAlignment) {
            case LEFT:
                align = 0;
                break;
            case RIGHT:
                align = 2;
                break;
        }
        return align;
    }

    @Override
    public void printFile(final Context context, final KioskConfig.PrinterConfig printerConfig, final String fileName, final String mimeType, final PrintConfig printConfig, final IPrinterResultCallback resultCallback) {
        LogUtils.sysLog(false, TAG, "printFile");
        if (!isPrintable(printerConfig)) {
            if (resultCallback != null) {
                resultCallback.onPrintError("In KioskConfig.PrinterConfig printer is disabled.");
            }
            return;
        }

        final IPrinterResultCallback printerResultCallback = new IPrinterResultCallback() {
            @Override
            public void onPrintComplete() {
                if (resultCallback != null) {
                    resultCallback.onPrintComplete();
                }
                FileUtils.removePublicDirData(context, fileName);
            }

            @Override
            public void onPrintError(String message) {
                if (resultCallback != null) {
                    resultCallback.onPrintError(message);
                }
            }
        };
        // The file is located in the public download directory under fileName, and work continues
        // only if it already exists.
        File file = FileUtils.createFileOnPublicDownloadDir(context, fileName);

        if (file != null && file.exists()) {
            // Any MIME type starting with "image" takes the bitmap path; "application/pdf" takes
            // the renderer path; anything else is rejected.
            if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(mimeType) && mimeType.startsWith("image")) {
                setCancelPrint(false);
                cancelPrintReason = "";
                try (InputStream inputStream = new FileInputStream(file)) {
                    Bitmap finalBitmap = BitmapFactory.decodeStream(inputStream);
                    // Sent as item 0 of 1 on page 0 of 1, so addCut treats it as a page's last
                    // item and cuts. If decoding returns null, printBitmap reports "Bitmap =
                    // null".
                    printBitmap(finalBitmap, printerResultCallback, 0, 1, 0, 1);
                    // printBitmap reports its own errors and sets cancelPrint, so completion is
                    // sent only when it did not fail.
                    if (!cancelPrint) {
                        printerResultCallback.onPrintComplete();
                    }
                } catch (IOException e) {
                    printerResultCallback.onPrintError(e.getMessage());
                }
            } else if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(mimeType) && mimeType.equalsIgnoreCase("application/pdf")) {
                setCancelPrint(false);
                cancelPrintReason = "";
                ParcelFileDescriptor fileDescriptor = null;
                PdfRenderer pdfRenderer = null;
                PdfRenderer.Page page = null;
                try {
                    fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

                    if (fileDescriptor != null) {
                        pdfRenderer = new PdfRenderer(fileDescriptor);
                        int pageCount = pdfRenderer.getPageCount();

                        for (int i = 0; i < pageCount; i++) {
                            // Checked before each PDF page, so a cancellation stops at the next
                            // page boundary and the finally block still releases the renderer.
                            if (cancelPrint) {
                                printerResultCallback.onPrintError(TextUtils.isEmpty(cancelPrintReason) ? "Print Cancel" : cancelPrintReason);
                                return;
                            }

                            page = pdfRenderer.openPage(i);

                            int pageWidth = page.getWidth();
                            int pageHeight = page.getHeight();
                            LogUtils.sysLog(false, TAG, "pageWidth = " + pageWidth);
                            LogUtils.sysLog(false, TAG, "pageHeight = " + pageHeight);

                            // Aspect ratio as width over height. A 612 by 792 point page gives
                            // about 0.7727, so height = round(576 / 0.7727) = 745 pixels.
                            float widthRatio = (pageWidth * 1.0f / pageHeight * 1.0f);

                            int width = MAX_WIDTH;
                            int height = Math.round(width / widthRatio );// for any paper size
                            LogUtils.sysLog(false, TAG, "width = " + width);
                            LogUtils.sysLog(false, TAG, "height = " + height);

                            Bitmap pdfBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            // The whole page is scaled into the full bitmap area given by the
                            // destination rectangle.
                            page.render(pdfBitmap, new Rect(0, 0, width, height), null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                            // The page is closed before the next openPage, because PdfRenderer
                            // allows only one open page at a time. Nulling it stops the finally
                            // block from closing it again.
                            page.close();
                            page = null;
                            // Passed as index i of pageCount, so addCut cuts only after the last
                            // PDF page (i == pageCount - 1), and earlier pages feed straight on.
                            printBitmap(pdfBitmap, printerResultCallback, 0, 1, i, pageCount);
                        }
                        if (!cancelPrint) {
                            printerResultCallback.onPrintComplete();
                        }
                        // Closed here on success and nulled, so the finally block skips it.
                        pdfRenderer.close();
                        pdfRenderer = null;
                    }
                } catch (Exception e) {
                    // Also catches failures from opening or parsing the PDF, reporting the
                    // exception message.
                    printerResultCallback.onPrintError(e.getMessage());
                } finally {
                    // Releases whatever is still open after a return or an exception, in reverse
                    // order of opening.
                    if (page != null) {
                        page.close();
                    }
                    if (pdfRenderer != null) {
                        pdfRenderer.close();
                    }
                    if (fileDescriptor != null) {
                        try {
                            fileDescriptor.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            } else {
                printerResultCallback.onPrintError("CSNPrinter Filename = " + fileName + ", MIME = " + mimeType + " - not supported.");
            }
        } else {
            printerResultCallback.onPrintError("File not found : " + fileName);
        }
    }

    /**
     * Scales down any bitmap wider than 512 pixels to 512, keeping its aspect ratio, then checks
     * status, prints and may cut. Every failure reports once and sets cancelPrint so callers can
     * tell it failed.
     */
    private void printBitmap(Bitmap bitmap, IPrinterResultCallback resultCallback, int pageIndex, int sizeOfPages, int index, int sizeOfContent) {
        if (bitmap == null) {
            resultCallback.onPrintError("Bitmap = null");
            setCancelPrint(true);
            return;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float maxWidth = 512.0f;
        if (width > maxWidth) {
            // Height keeps the aspect ratio. For example, 1024 by 600 becomes 512 by 300.
            float newHeight = height * maxWidth / width;
            Bitmap rOutBmp = Bitmap.createBitmap(Math.round(maxWidth), Math.round(newHeight), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(rOutBmp);
            // Draws the whole source into the smaller bitmap; no paint is given.
            canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), new RectF(0, 0, maxWidth, newHeight), null);

            bitmap = rOutBmp;
        }

        if (hasPrinterError(resultCallback)) {
            setCancelPrint(true);
            return;
        }

        // The downscaled bitmap is sent with the same width argument as every other picture.
        if (!mPos.POS_PrintPicture(bitmap, MAX_WIDTH, 1, COMPRESS_METHOD)) {
            resultCallback.onPrintError("Print Error : " + printerStatusToString(ERROR_UNKNOWN));
            setCancelPrint(true);
            return;
        }

        addCut(pageIndex, sizeOfPages, index, sizeOfContent);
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
        if (mUsbPrinting != null) {
            mUsbPrinting.Close();
        }
        instance = null;
    }

    @Override
    public void OnOpen() {
        LogUtils.sysLog(false, TAG, "CSNPrinter.OnOpen");
        // Set from the SDK callback once Open succeeds.
        connected = true;
    }

    @Override
    public void OnOpenFailed() {
        LogUtils.sysLog(false, TAG, "CSNPrinter.OnOpenFailed");
        connected = false;
    }

    @Override
    public void OnClose() {
        LogUtils.sysLog(false, TAG, "CSNPrinter.OnClose");
        connected = false;
    }

    /**
     * Acts only on a page's last item. For 3 items, only index 2 qualifies. Every caller here
     * passes pageIndex below sizeOfPages, so six line feeds always come before the half cut.
     */
    private void addCut(final int pageIndex, final int sizeOfPages, final int index, final int sizeOfContent) {
        if (index >= 0 && index == sizeOfContent - 1) {
            if (pageIndex < sizeOfPages) {
                mPos.POS_FeedLine();
                mPos.POS_FeedLine();
                mPos.POS_FeedLine();
                mPos.POS_FeedLine();
                mPos.POS_FeedLine();
                mPos.POS_FeedLine();
            }

            mPos.POS_HalfCutPaper();
        }
    }


    /**
     * The asset is copied into the cache directory once, and an existing cached copy is reused as
     * is. The requested page is rendered at 300 DPI on a white background.
     */
    public static Bitmap convertPdfAssetToBitmap(Context context, String assetName, int pageIndex) throws IOException {
        // Salin file PDF dari aset ke penyimpanan internal
        File pdfFile = new File(context.getCacheDir(), assetName);
        if (!pdfFile.exists()) {
            try (InputStream inputStream = context.getAssets().open(assetName);
                 FileOutputStream outputStream = new FileOutputStream(pdfFile)) {
                // The stream is copied in 4096-byte chunks until read returns -1.
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            }
        }

        // Buka file PDF menggunakan PdfRenderer
        ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
        PdfRenderer pdfRenderer = new PdfRenderer(fileDescriptor);
        // An out-of-range pageIndex makes openPage throw.
        PdfRenderer.Page page = pdfRenderer.openPage(pageIndex);

        // Hitung ukuran bitmap berdasarkan skala DPI
        float dpi = 300.0f; // DPI resolusi
        // PDF pages are measured at 72 points per inch, so the scale is about 4.17. A 612 by 792
        // point page gives roughly 2550 by 3300 pixels, truncated by the int casts.
        float scale = dpi / 72.0f; // Skala dari PDF DPI ke DPI yang diinginkan

        int bitmapWidth = (int) (page.getWidth() * scale);
        int bitmapHeight = (int) (page.getHeight() * scale);

        // Buat bitmap dengan ukuran yang disesuaikan
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Filled white first so any area the page leaves unpainted comes out white instead of
        // transparent.
        canvas.drawColor(android.graphics.Color.WHITE); // Isi bitmap dengan warna putih

        // Gambar halaman PDF pada bitmap dengan skala yang sesuai
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // With no destination rectangle, the matrix alone maps page points to bitmap pixels.
        page.render(bitmap, null, matrix, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
        page.close();
        pdfRenderer.close();
        fileDescriptor.close();

        return bitmap;
    }

    /**
     * Check status of the printer
     */
    private static int checkPrinterStatus(CSNPOS mPos, byte[] status) {
        // Two queries run in sequence on the same byte. In the first, bit value 8 gives -2 and 64
        // gives -3. Only if neither is set does the second run, where 4 gives -6 and 32 gives -5.
        // A failed query gives -8. Earlier checks win: 0x48 in the first reply yields -2.
        int result = 0;
        if (mPos.POS_RTQueryStatus(status, 3, 1000, 2)) {
            if ((status[0] & 8) == 8) {
                result = -2;
            } else if ((status[0] & 64) == 64) {
                result = -3;
            } else {
                if (mPos.POS_RTQueryStatus(status, 2, 1000, 2)) {
                    if ((status[0] & 4) == 4) {
                        result = -6;
                    } else if ((status[0] & 32) == 32) {
                        result = -5;
                    } else {
                        result = 0;
                    }
                } else {
                    result = -8;
                }
            }
        } else {
            result = -8;
        }

        return result;
    }

    /**
     * Printer status description
     */
    public static String printerStatusToString(int nErrorCode) {
        // Code 0 yields a single space, and any unlisted code, such as -13, yields "Unknown
        // error."
        String strPrinterInfo = "";

        switch (nErrorCode) {
            case 1:
                strPrinterInfo = "Paper is nearly out, please replace the paper roll.";
                break;
            case 2:
                strPrinterInfo = "Paper is nearly out and there is an uncollected receipt at the paper exit, please replace the paper roll and remove the receipt promptly.";
                break;
            case 3:
                strPrinterInfo = "There is an uncollected receipt at the paper exit, please remove it promptly.";
                break;
            case 0:
                strPrinterInfo = " ";
                break;
            case -1:
                strPrinterInfo = "No receipt printed, please check for paper jam.";
                break;
            case -2:
                strPrinterInfo = "Cutter error, please manually resolve it.";
                break;
            case -3:
                strPrinterInfo = "Print head overheated, please wait for the printer to cool down.";
                break;
            case -4:
                strPrinterInfo = "Printer is offline.";
                break;
            case -5:
                strPrinterInfo = "Printer is out of paper.";
                break;
            case -6:
                strPrinterInfo = "Printer cover is open.";
                break;
            case -7:
                strPrinterInfo = "Real-time status query failed.";
                break;
            case -8:
                strPrinterInfo = "Status query failed, please check if the communication port is connected properly.";
                break;
            case -9:
                strPrinterInfo = "Out of paper during printing, please check the integrity of the receipt.";
                break;
            case -10:
                strPrinterInfo = "Printer cover opened during printing, please reprint.";
                break;
            case -11:
                strPrinterInfo = "Connection interrupted, please confirm if the printer is connected.";
                break;
            case -12:
                strPrinterInfo = "Please remove the printed receipt before printing again!";
                break;
            default:
                strPrinterInfo = "Unknown error.";
        }

        return strPrinterInfo;
    }
}
