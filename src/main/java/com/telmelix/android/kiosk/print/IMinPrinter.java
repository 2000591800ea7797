/*
 * Drives a USB-connected thermal receipt printer through the IminPrintUtils library, as one shared
 * instance. Output is only sent while the printer is enabled in config, the library instance
 * exists and it reports status 0. print() walks structured pages of text and image items.
 * printFile() decodes an image file, or renders each PDF page to a bitmap, and sends it through
 * printBitmap(). Both poll the volatile cancelPrint flag before each unit of work, a status
 * failure mid-job sets that flag so outer loops stop, and addCut() feeds and cuts after the last
 * item of a page, the single image or the last PDF page.
 */
package com.telmelix.android.kiosk.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.hardware.usb.UsbDevice;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.imin.printerlib.IminPrintUtils;
import com.telmelix.android.kiosk.misc.util.FileUtils;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.model.ui.ConfigAlignment;
import com.telmelix.android.kiosk.model.ui.ConfigStyle;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.print.PrintData;
import com.telmelix.android.kiosk.print.config.PrintConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class IMinPrinter extends BaseThermalPrinter {

    private static final String TAG = "IMinPrinter";
    /**
     * Shared instance built by the first get() call and cleared only by onDestroy().
     */
    private static IMinPrinter instance;
    /**
     * May be null if the library returns no instance; every use is preceded by a null check here
     * or inside hasPrinterError() or isPrinterConnected().
     */
    private final IminPrintUtils mIminPrintUtils;
    private final UsbDevice usbDevice;
    private final Context context;
    /**
     * Volatile because setCancelPrint() may be called from another thread while a print loop polls
     * the flag between items and pages.
     */
    private volatile boolean cancelPrint;
    /**
     * Message reported on cancel; when empty the loops report "Print Cancel". Each job resets it
     * to empty when it starts.
     */
    private String cancelPrintReason;

    /**
     * Initialises the library for a USB connection during construction; if the library returns no
     * instance, the printer stays unusable and later checks report errors.
     */
    private IMinPrinter(Context context, UsbDevice usbDevice, PrinterServiceType serviceType, KioskConfig.PrinterConfig printerConfig) {
        super(serviceType);
        this.context = context;
        this.usbDevice = usbDevice;

        LogUtils.sysLog(false, TAG, "IMinPrinter.init");

        mIminPrintUtils = IminPrintUtils.getInstance(context);
        if (mIminPrintUtils != null) {
            mIminPrintUtils.initPrinter(IminPrintUtils.PrintConnectType.USB);
        }
    }

    /**
     * Returns the shared instance. Arguments only matter on the first call after creation or after
     * onDestroy(); later calls get the existing object unchanged.
     */
    public static IMinPrinter get(Context context, UsbDevice usbDevice, PrinterServiceType serviceType, KioskConfig.PrinterConfig printerConfig) {
        if (instance == null) {
            instance = new IMinPrinter(context, usbDevice, serviceType, printerConfig);
        }
        return instance;
    }

    @Override
    public void getPrinterStatus(KioskConfig.PrinterConfig printerConfig, ThermalPrinterStatusCallback printerStatusCallback) {
        if (!isPrintable(printerConfig)) {
            LogUtils.sysLog(false, TAG, "IMinPrinter.getPrinterStatus.ON_PRINTER IN KIOSK");
            printerStatusCallback.onPrinterStatus("Disable Printer Config");
            return;
        }

        if (mIminPrintUtils == null) {
            LogUtils.sysLog(false, TAG, "IMinPrinter.getPrinterStatus.NO_DEVICE_FOUND");
            printerStatusCallback.onPrinterStatus("Not Connected");
            return;
        }

        if (!isPrinterConnected()) {
            LogUtils.sysLog(false, TAG, "IMinPrinter.getPrinterStatus.LIB ERROR");
            printerStatusCallback.onPrinterStatus("Not Connected");
            return;
        }

        readPrinterState(printerStatusCallback);
    }

    private void readPrinterState(ThermalPrinterStatusCallback printerStatusCallback) {
        LogUtils.sysLog(false, TAG, "IMinPrinter.readPrinterState");

        // The status is queried again after this check; 0 becomes "Printer Ready" and other codes
        // are translated by printerStatusToString().
        if (!isPrinterConnected()) {
            printerStatusCallback.onPrinterStatus("Not Connected");
            return;
        }

        LogUtils.sysLog(false, TAG, "IMinPrinter.readPrinterState printer status onsucess");
        int status = mIminPrintUtils.getPrinterStatus();
        if (status == 0) {
            printerStatusCallback.onPrinterStatus("Printer Ready");
        } else {
            String statusMessage = printerStatusToString(status);
            printerStatusCallback.onPrinterStatus(statusMessage);
        }
    }

    /**
     * Writing true makes a running print() or printFile() stop at its next check and report the
     * cancel reason; each job resets the flag to false when it starts.
     */
    @Override
    public void setCancelPrint(boolean cancelPrint) {
        this.cancelPrint = cancelPrint;
    }

    @Override
    public void print(Context context, KioskConfig.PrinterConfig printerConfig, PrintData printData, IPrinterResultCallback printerResultCallback) {
        if (!isPrintable(printerConfig)) {
            printerResultCallback.onPrintError("In KioskConfig.PrinterConfig printer is disabled.");
            return;
        }

        if (mIminPrintUtils == null) {
            printerResultCallback.onPrintError("Printer Initialize Error.");
            return;
        }

        // Status is queried here with the USB connect type; hasPrinterError() below queries again
        // without it, just before output starts.
        int printerStatus = mIminPrintUtils.getPrinterStatus(IminPrintUtils.PrintConnectType.USB);
        if (printerStatus != 0) {
            printerResultCallback.onPrintError(printerStatusToString(printerStatus));
            return;
        }

        if (printData == null) {
            printerResultCallback.onPrintError("Empty print data.");
            return;
        }

        if (printData.pages == null || printData.pages.isEmpty()) {
            printerResultCallback.onPrintError("Empty Pages.");
            return;
        }

        if (hasPrinterError(printerResultCallback)) {
            return;
        }

        // Clearing flag and reason here means a cancel requested before the job started is
        // discarded.
        setCancelPrint(false);
        cancelPrintReason = "";
        int pageCount = printData.pages.size();
        for (int p = 0; p < pageCount; p++) {

            // Checked before each page and again before each item, so a cancel takes effect
            // between items, never in the middle of one.
            if (cancelPrint) {
                String error = !TextUtils.isEmpty(cancelPrintReason) ? cancelPrintReason : "Print Cancel";
                printerResultCallback.onPrintError(error);
                return;
            }

            List<PrintData.BasePrintContent> listContent = printData.pages.get(p).listContent;
            // Pages with no content are skipped without a cut.
            if (listContent == null || listContent.isEmpty()) continue;

            int itemCount = listContent.size();
            for (int i = 0; i < itemCount; i++) {
                if (cancelPrint) {
                    String error = !TextUtils.isEmpty(cancelPrintReason) ? cancelPrintReason : "Print Cancel";
                    printerResultCallback.onPrintError(error);
                    return;
                }

                PrintData.BasePrintContent basePrintContent = listContent.get(i);
                // Types other than these three fall through the switch and print nothing.
                switch (basePrintContent.type) {
                    case IMAGE:
                    case TEXT_TO_QR: {
                        PrintData.PrintImageContent printImageContent = (PrintData.PrintImageContent) basePrintContent;
                        // Nothing prints until the bitmap is loaded; if the skipped item is the
                        // page's last, that page gets no cut either. Bitmaps go out at their own
                        // size here, without the scaling printBitmap() applies.
                        if (printImageContent.isLoaded() && printImageContent.bitmap != null) {

                            if (hasPrinterError(printerResultCallback)) {
                                setCancelPrint(true);
                                return;
                            }

                            mIminPrintUtils.printAndFeedPaper(10);
                            mIminPrintUtils.printBMPBitmap(printImageContent.bitmap);
                            mIminPrintUtils.printAndFeedPaper(20);
                            addCut(p, pageCount, i, itemCount);
                        }
                        break;
                    }
                    case TEXT: {
                        if (hasPrinterError(printerResultCallback)) {
                            setCancelPrint(true);
                            return;
                        }

                        PrintData.PrintTextContent printTextContent = (PrintData.PrintTextContent) basePrintContent;
                        mIminPrintUtils.setAlignment(getAlign(printTextContent.align));
                        mIminPrintUtils.setTextStyle(getFontStyle(printTextContent.style));
                        // Size is 24 times the scale, floored at 1: scale 2 gives 48, scale 0
                        // gives 24.
                        mIminPrintUtils.setTextSize(DEFAULT_TEXT_SIZE * Math.max(printTextContent.scale, 1));
                        mIminPrintUtils.printText(printTextContent.text);
                        // The last item on a page gets a 60-unit feed and others 10; addCut() then
                        // adds another 60 before cutting after the last one.
                        mIminPrintUtils.printAndFeedPaper(i == itemCount - 1 ? 60 : 10);
                        addCut(p, pageCount, i, itemCount);
                    }
                }
            }
        }

        printerResultCallback.onPrintComplete();
    }

    /**
     * Reports the first problem found and returns true: a missing library, or a non-zero status
     * from the no-argument query.
     */
    private boolean hasPrinterError(IPrinterResultCallback printerResultCallback) {
        if (mIminPrintUtils == null) {
            printerResultCallback.onPrintError("Printer Initialize Error.");
            return true;
        }

        int printerStatus = mIminPrintUtils.getPrinterStatus();
        if (printerStatus != 0) {
            printerResultCallback.onPrintError(printerStatusToString(printerStatus));
            return true;
        }

        return false;
    }

    /**
     * Only bold and bold italic map to 1; every other style, italic included, maps to 0.
     */
    private int getFontStyle(ConfigStyle configStyle) {
        if (configStyle == ConfigStyle.BOLD || configStyle == ConfigStyle.BOLD_ITALIC) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Maps left, center and right to library codes 0, 1 and 2; any other value centres. The value
     * must not be null, since a switch on a null enum throws NullPointerException.
     */
    private int getAlign(ConfigAlignment configAlignment) {
        switch (configAlignment) {
            case LEFT: {
                return 0;
            }
            case CENTER: {
                return 1;
            }
            case RIGHT: {
                return 2;
            }
            default: {
                return 1;
            }
        }
    }

    @Override
    public void printFile(Context context, KioskConfig.PrinterConfig printerConfig, String fileName, String mimeType, PrintConfig printConfig, IPrinterResultCallback printerResultCallback) {
        LogUtils.sysLog(false, TAG, "printFile");

        if (!isPrintable(printerConfig)) {
            if (printerResultCallback != null) {
                printerResultCallback.onPrintError("In KioskConfig.PrinterConfig printer is disabled.");
            }
            return;
        }

        IPrinterResultCallback iPrinterResultCallback = new IPrinterResultCallback() {
            @Override
            public void onPrintComplete() {
                if (printerResultCallback != null) {
                    printerResultCallback.onPrintComplete();
                }

                // Cleanup runs after completion is forwarded, and on no error path.
                FileUtils.removePublicDirData(context, fileName);
            }

            @Override
            public void onPrintError(String error) {
                if (printerResultCallback != null) {
                    printerResultCallback.onPrintError(error);
                }
            }
        };

        // Resolve the file in the public download directory.
        File file = FileUtils.createFileOnPublicDownloadDir(context, fileName);
        if (file == null || !file.exists()) {
            iPrinterResultCallback.onPrintError("File not found : " + fileName);
            return;
        }

        // Case 1: Print Image file.
        if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(mimeType) && mimeType.startsWith("image")) {
            setCancelPrint(false);
            cancelPrintReason = "";
            try (FileInputStream inputStream = new FileInputStream(file)) {
                // A null decode makes printBitmap() report "Bitmap = null", and a printer error
                // sets cancelPrint, so completion below is only reported when the bitmap was sent.
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                // Page 0 of 1, item 0 of 1, so addCut() feeds and cuts after the single image.
                printBitmap(bitmap, iPrinterResultCallback, 0, 1, 0, 1);
                if (bitmap != null && !cancelPrint) {
                    iPrinterResultCallback.onPrintComplete();
                }
            } catch (IOException e) {
                iPrinterResultCallback.onPrintError(e.getMessage());
            }
            return;
        }

        // Case 2: Print PDF file.
        if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(mimeType) && mimeType.equalsIgnoreCase("application/pdf")) {
            setCancelPrint(false);
            cancelPrintReason = "";
            ParcelFileDescriptor parcelFileDescriptor = null;
            PdfRenderer pdfRenderer = null;
            PdfRenderer.Page page = null;
            try {
                // PdfRenderer needs ParcelFileDescriptor
                parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                if (parcelFileDescriptor == null) return;
                pdfRenderer = new PdfRenderer(parcelFileDescriptor);
                int pageCount = pdfRenderer.getPageCount();
                for (int p = 0; p < pageCount; p++) {
                    if (cancelPrint) {
                        String msg = (TextUtils.isEmpty(cancelPrintReason)) ? "Print Cancel" : cancelPrintReason;
                        iPrinterResultCallback.onPrintError(msg);
                        return;
                    }

                    page = pdfRenderer.openPage(p);
                    int pageWidth = page.getWidth();
                    int pageHeight = page.getHeight();

                    LogUtils.sysLog(false, TAG, "pageWidth = " + pageWidth);
                    LogUtils.sysLog(false, TAG, "pageHeight = " + pageHeight);

                    // Each page is rendered 576 pixels wide with its height from the aspect ratio:
                    // a 612 by 792 page gives a ratio of about 0.773 and a height of round(745.4)
                    // = 745.
                    float ratio = pageWidth * 1f / (pageHeight * 1f);
                    int width = MAX_WIDTH;
                    int height = Math.round(width / ratio);
                    LogUtils.sysLog(false, TAG, "width = " + width);
                    LogUtils.sysLog(false, TAG, "height = " + height);

                    Bitmap firstPageBitmap = Bitmap.createBitmap(
                            width,
                            height,
                            Bitmap.Config.ARGB_8888
                    );
                    Rect rect = new Rect(
                            0,
                            0,
                            width,
                            height
                    );
                    // With a null transform the whole page is scaled into the rect, keeping its
                    // proportions because the height came from the page ratio.
                    page.render(firstPageBitmap, rect, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    page.close();
                    // Nulling after close lets the finally block close only a page left open by an
                    // exception.
                    page = null;

                    // The PDF page index is passed as the item index against pageCount, so
                    // addCut() only cuts after the last PDF page. printBitmap() then shrinks the
                    // 576-wide render to 512, so a height of 745 becomes 662.
                    printBitmap(firstPageBitmap, iPrinterResultCallback, 0, 1, p, pageCount);
                    // A failure inside printBitmap() has already reported its error and set the
                    // flag; without this return, the next iteration's cancel check would report a
                    // second error.
                    if (cancelPrint) return;
                }

                iPrinterResultCallback.onPrintComplete();
            } catch (Exception e) {
                iPrinterResultCallback.onPrintError(e.getMessage());
            } finally {
                // Resources close in reverse order of opening; an error closing the descriptor is
                // ignored.
                if (page != null) page.close();
                if (pdfRenderer != null) pdfRenderer.close();
                if (parcelFileDescriptor != null) {
                    try {
                        parcelFileDescriptor.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return;
        }

        // Other Mime type
        iPrinterResultCallback.onPrintError("IMinPrinter Filename = " + fileName + ", MIME = " + mimeType + " - not supported.");
    }

    /**
     * Sends one bitmap with 10- and 20-unit feeds around it. Anything wider than MAX_WIDTH − 64 =
     * 512 pixels is shrunk to that width with the same aspect ratio, so 1024 by 2048 becomes 512
     * by 1024, while narrower bitmaps print at their own size. On a status failure it reports the
     * error and sets cancelPrint so callers can tell nothing was sent.
     */
    private void printBitmap(Bitmap receiptBitmap, IPrinterResultCallback iPrinterResultCallback, int page, int pageCount, int index, int count) {
        if (receiptBitmap == null) {
            iPrinterResultCallback.onPrintError("Bitmap = null");
            return;
        }

        // Scale the bitmap down to the printable width.
        int widthOriginal = receiptBitmap.getWidth();
        int heightOriginal = receiptBitmap.getHeight();
        float widthFinal = MAX_WIDTH - 64;
        if (widthOriginal > widthFinal) {
            float heightFinal = heightOriginal * widthFinal / widthOriginal;
            Bitmap scaledBitmap = Bitmap.createBitmap(Math.round(widthFinal), Math.round(heightFinal), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(scaledBitmap);
            Rect initialRect = new Rect(0, 0, widthOriginal, heightOriginal);
            RectF finalRect = new RectF(0f, 0f, widthFinal, heightFinal);
            canvas.drawBitmap(receiptBitmap, initialRect, finalRect, null);
            receiptBitmap = scaledBitmap;
        }

        if (hasPrinterError(iPrinterResultCallback)) {
            setCancelPrint(true);
            return;
        }

        mIminPrintUtils.printAndFeedPaper(10);
        mIminPrintUtils.printBMPBitmap(receiptBitmap);
        mIminPrintUtils.printAndFeedPaper(20);
        // Leaves alignment at center, code 1, after every bitmap.
        mIminPrintUtils.setAlignment(getAlign(ConfigAlignment.CENTER));
        addCut(page, pageCount, index, count);
    }

    /**
     * Render width for PDF pages; printBitmap() scales down to 64 less than this.
     */
    private static final int MAX_WIDTH = 576;
    /**
     * Base text size, multiplied by each text item's scale.
     */
    private static final int DEFAULT_TEXT_SIZE = 24;

    @Override
    public boolean isPrintable(KioskConfig.PrinterConfig printerConfig) {
        // A missing config counts as disabled.
        return printerConfig != null && printerConfig.isPrintable();
    }

    @Override
    public boolean isPrinterConnected() {
        // Connected means the library exists and reports status 0, so any fault code, out of paper
        // included, reads as not connected.
        return mIminPrintUtils != null && mIminPrintUtils.getPrinterStatus() == 0;
    }

    @Override
    public void onDestroy() {
        if (mIminPrintUtils != null) {
            mIminPrintUtils.disConnectDevices();
        }

        instance = null;
    }

    /**
     * Cuts only after the last item, when itemIndex equals itemCount − 1. With the loop indexes
     * callers pass, p is always below pageCount, so a 60-unit feed always comes before the cut.
     */
    private void addCut(int p, int pageCount, int itemIndex, int itemCount) {
        if (mIminPrintUtils == null) return;

        if (itemIndex >= 0 && itemIndex == itemCount - 1) {
            if (p < pageCount) {
                mIminPrintUtils.printAndFeedPaper(60);
            }
            mIminPrintUtils.partialCut();
        }
    }

    /**
     * Translates status codes -1 through 7 into messages; anything else becomes "Unknown status
     * code". Callers in this class only pass non-zero codes, and readPrinterState() reports 0 as
     * "Printer Ready".
     */
    public static String printerStatusToString(int status) {
        switch (status) {
            case -1:
                return "Printer initialization failed";
            case 0:
                return "Printer is normal";
            case 1:
                return "Printer is not connected or powered";
            case 2:
                return "Printer is not compatible with the referenced library";
            case 3:
                return "Printer door is opened";
            case 4:
                return "Cutter position is not restored";
            case 5:
                return "Printer head overheat";
            case 6:
                return "Black mark error";
            case 7:
                return "Out of paper";
            default:
                return "Unknown status code";
        }
    }

}
