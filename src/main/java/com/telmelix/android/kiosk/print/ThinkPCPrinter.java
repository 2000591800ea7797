/*
 * Sends receipt content to a USB thermal printer through the posprinter library. Text and images
 * from PrintData pages, and image or PDF files, are turned into lists of printer command bytes,
 * and each list goes out through the inner MyBinder as one background write. get() builds a single
 * shared instance, and its constructor starts an asynchronous USB connect whose callbacks set
 * isPrinterConnected. Every job checks the config, binder and connection before each write, and
 * only the final item of the final page reports completion. An error goes through printError,
 * which sets cancelPrint so the page and item loops stop at their next check. onDestroy closes the
 * port and clears the shared instance, so the next get() reconnects.
 */
package com.telmelix.android.kiosk.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.hardware.usb.UsbDevice;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telmelix.android.kiosk.misc.util.FileUtils;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.model.ui.ConfigAlignment;
import com.telmelix.android.kiosk.model.ui.ConfigStyle;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.print.PrintData;
import com.telmelix.android.kiosk.print.config.PrintConfig;
import com.telmelix.android.kiosk.print.sam4s.ThermalFont;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.posprinter.asynncTask.PosAsynncTask;
import net.posprinter.posprinterface.BackgroundInit;
import net.posprinter.posprinterface.IMyBinder;
import net.posprinter.posprinterface.ProcessData;
import net.posprinter.posprinterface.UiExecute;
import net.posprinter.utils.BitmapToByteData;
import net.posprinter.utils.DataForSendToPrinterPos80;
import net.posprinter.utils.PosPrinterDev;
import net.posprinter.utils.RoundQueue;

/**
 * Printer for one USB device, reached through get(). Each content item becomes its own command
 * list and its own write, so a job is a series of separate transfers rather than one buffer.
 */
public class ThinkPCPrinter extends BaseThermalPrinter {
    private static final String TAG = "ThinkPCPrinter";

    /**
     * Application context used for the USB connect and for the file helpers.
     */
    private final Context context;
    private final UsbDevice usbDevice;
    /**
     * Set by the connect callbacks in connectWithUsb and cleared by closePrinterConnection. It
     * stays false until the asynchronous connect reports success.
     */
    private boolean isPrinterConnected;
    /**
     * Shared instance returned by get(); onDestroy sets it back to null.
     */
    private static ThinkPCPrinter instance;
    /**
     * Null after closePrinterConnection, which makes isPrinterConnected() and every print path
     * report not connected.
     */
    private MyBinder binder;
    /**
     * Volatile because it is set from print callbacks as well as from the loops that read it
     * before each page, item and PDF page.
     */
    private volatile boolean cancelPrint;
    /**
     * Empty means the cancel came from setCancelPrint(true) rather than printError, so the loops
     * report "Print Cancel" themselves. A non-empty value means printError has already sent the
     * reason.
     */
    private String cancelPrintReason;

    private static final int PRINT_ERROR = -1;
    private static final int PRINT_SUCCESS = 1;
    /**
     * Bounds for getTextSizeX: the scale is clamped to 5..8 and then raised by 3.
     */
    private static final int MAX_SCALE_X = 8;
    private static final int MIN_SCALE_X = 5;
    /**
     * Bounds for getTextSizeY: the scale is clamped to 1..4 and then lowered by 1, giving 0..3.
     */
    private static final int MAX_SCALE_Y = 4;
    private static final int MIN_SCALE_Y = 1;

    /**
     * 576 pixels, used as the raster width for bitmaps and as the render width for PDF pages.
     */
    private static final int MAX_WIDTH = 72 * 8;
    /**
     * Feed amount passed with the cut command in addCut.
     */
    private static final int FEED_UNIT = 66;

    private static final String CHARSET_UTF_8 = "utf-8";

    /**
     * The printerConfig argument is not kept; printing reads the config passed to each call
     * instead.
     */
    private ThinkPCPrinter(@NonNull Context context,@Nullable UsbDevice usbDevice, @NonNull PrinterServiceType printerServiceType, @Nullable KioskConfig.PrinterConfig printerConfig) {
        super(printerServiceType);
        this.context = context;
        this.usbDevice = usbDevice;

        LogUtils.sysLog(false, TAG, "ThinkPCPrinter.init");
        binder = new MyBinder();
        // The connect is asynchronous, so a print issued right after construction can fail with
        // "Usb Connection NOT CONNECTED".
        connectWithUsb();
    }

    /**
     * Does nothing when usbDevice is null, which leaves the printer permanently not connected. The
     * device name is passed as the USB path.
     */
    private void connectWithUsb() {
        if (binder != null && usbDevice != null) {
            this.binder.connectUsbPort(this.context, usbDevice.getDeviceName(), new UiExecute() {
                public void onsucess() {
                    LogUtils.sysLog(false, TAG, "ThinkPCPrinter" + "connectUsbPort.onsucess");
                    ThinkPCPrinter.this.isPrinterConnected = true;
                }

                public void onfailed() {
                    LogUtils.sysLog(false,TAG, "ThinkPCPrinter" + "connectUsbPort.onfailed");
                    ThinkPCPrinter.this.isPrinterConnected = false;
                }
            });
        }
    }

    /**
     * Parameters are used only on the first call. Later calls return the existing instance even
     * with another device or config, until onDestroy clears it.
     */
    public static ThinkPCPrinter get(@NonNull Context context, @Nullable UsbDevice usbDevice, @NonNull PrinterServiceType printerServiceType, @Nullable KioskConfig.PrinterConfig printerConfig) {
        if (instance == null) {
            instance = new ThinkPCPrinter(context, usbDevice, printerServiceType, printerConfig);
        }

        return instance;
    }

    /**
     * The disconnect is queued as a background task, and binder.onDestroy then closes the device
     * directly. Nulling the binder afterwards makes isPrinterConnected() return false whatever the
     * flag holds.
     */
    private void closePrinterConnection() {
        LogUtils.sysLog(false, TAG, "ThinkPCPrinter.closePrinterConnection" + " binder = " + binder);
        if (binder != null) {
            binder.disconnectCurrentPort(new UiExecute() {
                public void onsucess() {
                    LogUtils.sysLog(false, TAG, "ThinkPCPrinter.closePrinterConnection.onsucess");
                }

                public void onfailed() {
                    LogUtils.sysLog(false, TAG, "ThinkPCPrinter.closePrinterConnection.onfailed");
                }
            });

            binder.onDestroy();
        }

        binder = null;
        isPrinterConnected = false;
    }

    @Override
    public void setCancelPrint(boolean cancelPrint) {
        this.cancelPrint = cancelPrint;
    }

    @Override
    public boolean isPrintable(@Nullable KioskConfig.PrinterConfig config) {
        return config != null && config.isPrintable();
    }

    /**
     * The binder check comes first, so a flag left true before closePrinterConnection cannot
     * report a connection.
     */
    @Override
    public boolean isPrinterConnected() {
        if (binder == null) {
            return false;
        } else {
            return isPrinterConnected;
        }
    }

    /**
     * Walks the pages and their items in order and hands each item to the private print path,
     * which writes in the background. Errors found before a write, such as a disconnected printer,
     * set cancelPrint at once and stop the loop. Write failures arrive later through callbacks.
     */
    @Override
    public void print(Context context, @Nullable KioskConfig.PrinterConfig printerConfig, PrintData data, IPrinterResultCallback resultCallback) {
        if (!isPrintable(printerConfig)) {
            resultCallback.onPrintError("In KioskConfig.PrinterConfig printer is disabled.");
            return;
        }

        if (data == null) {
            resultCallback.onPrintError("Empty print data.");
            return;
        }

        if (data.pages == null || data.pages.isEmpty()) {
            resultCallback.onPrintError("Empty Pages.");
            return;
        }

        // Clears the cancel state left by an earlier job so it does not stop this one at the first
        // check.
        setCancelPrint(false);
        cancelPrintReason = "";

        int pages = data.pages.size();

        for (int pageI = 0; pageI < pages; pageI++) {
            if (cancelPrint) {
                // When printError set the reason, it has already reported the error, so only the
                // bare cancel is reported here.
                if (TextUtils.isEmpty(cancelPrintReason)) resultCallback.onPrintError("Print Cancel");
                return;
            }

            PrintData.PrintPageModel page = data.pages.get(pageI);
            List<PrintData.BasePrintContent> contents = page.listContent;

            // An empty page sends nothing, except on the last page. There, a lone cut is sent as
            // item 0 of 1, so addCut adds it and the write completion reports the job done.
            if (contents == null || contents.isEmpty()) {
                if (pageI == pages - 1) {
                    List<byte[]> cutCommand = new ArrayList<>();
                    addCut(cutCommand, pageI, pages, 0, 1);
                    print(printerConfig, () -> cutCommand, pageI, pages, 0, 1, resultCallback);
                }
                continue;
            }

            int contentLen = contents.size();

            for (int contentI = 0; contentI < contentLen; contentI++) {
                if (cancelPrint) {
                    if (TextUtils.isEmpty(cancelPrintReason)) resultCallback.onPrintError("Print Cancel");
                    return;
                }

                PrintData.BasePrintContent content = contents.get(contentI);

                // Content types other than the ones listed send nothing. If such an item is the
                // page's last, no cut is sent either.
                switch (content.type) {
                    case TEXT:
                        List<byte[]> command = new ArrayList<>();

                        PrintData.PrintTextContent textContent = (PrintData.PrintTextContent) content;

                        // A missing charset or the value "na" falls back to UTF-8 for encoding the
                        // text.
                        String charSet = textContent.codePage.charset;
                        if (TextUtils.isEmpty(charSet) || "na".equalsIgnoreCase(charSet)) {
                            charSet = CHARSET_UTF_8;
                        }

                        // The alignment, font, bold and size commands come before the text bytes,
                        // so they apply to this item's text.
                        command.add(DataForSendToPrinterPos80.selectAlignment(
                                this.getAlignment(textContent.align)
                        ));

                        command.add(DataForSendToPrinterPos80.selectFont(
                                this.getFont(textContent.font))
                        );

                        command.add(DataForSendToPrinterPos80.selectOrCancelBoldModel(
                                textContent.style == ConfigStyle.BOLD ? 1 : 0)
                        );

                        // The size comes only from scaleY. For example, scaleY 2 gives 1, scaleY 0
                        // is clamped to 0, and scaleY 9 to 3.
                        command.add(DataForSendToPrinterPos80.selectCharacterSize(
                                this.getTextSizeY(textContent.scaleY))
                        );

                        // Encodes with the chosen charset through the two-argument strTobytes.
                        command.add(strTobytes(textContent.text, charSet));

                        // Positive line spacing is divided by 3 with integer division. For
                        // example, 10 gives a feed of 3, while 1 or 2 give 0, so no extra feed is
                        // added.
                        int lineSpace = textContent.linespace;
                        if (lineSpace > 0) {
                            lineSpace = lineSpace / 3;
                        }

                        if (lineSpace > 0) {
                            command.add(DataForSendToPrinterPos80.printAndFeed(lineSpace));
                        }

                        // Ends the item with a line feed so the text is printed before the next
                        // item's commands.
                        command.add(DataForSendToPrinterPos80.printAndFeedLine());

                        // Appends the feed and cut only when this is the page's last item.
                        addCut(command, pageI, pages, contentI, contentLen);

                        // The lambda hands the prepared list to the binder, which calls
                        // processDataBeforeSend on its background task.
                        print(printerConfig,
                                () -> command,
                                pageI, pages,
                                contentI, contentLen, resultCallback);
                        break;

                    // These three types share the bitmap path.
                    case TEXT_TO_QR:
                    case IMAGE:
                    case PRINT_LOGO:
                        PrintData.PrintImageContent imageContent = (PrintData.PrintImageContent) content;

                        // Images that are not loaded or have no bitmap are skipped. If such an
                        // item is the page's last, only the cut is sent, which on the last page
                        // also reports completion.
                        if (imageContent.isLoaded() && imageContent.bitmap != null) {
                            printBitmap(printerConfig, imageContent.bitmap, resultCallback,
                                    pageI, pages,
                                    contentI, contentLen);
                        } else if (contentI == contentLen - 1) {
                            List<byte[]> cutCommand = new ArrayList<>();
                            addCut(cutCommand, pageI, pages, contentI, contentLen);
                            print(printerConfig, () -> cutCommand, pageI, pages, contentI, contentLen, resultCallback);
                        }

                        break;
                }
            }
        }
    }

    /**
     * Scales, slices and rasterises one bitmap into a single command list, then sends it through
     * the common print path. The page and item indices decide the cut and the completion report
     * just as for text.
     */
    private void printBitmap(@Nullable KioskConfig.PrinterConfig printerConfig, Bitmap bitmap, IPrinterResultCallback resultCallback,
                             int pageI, int pages,
                             int contentI, int contentLen) {
        if (bitmap == null) {
            resultCallback.onPrintError("Bitmap = null");
            return;
        }

        // resize
        Bitmap resized_bitmap = bitmap;
        int bitmap_width= bitmap.getWidth();
        int bitmap_height= bitmap.getHeight();

        // Images wider than 512 pixels are redrawn at 512 wide with the aspect kept. For example,
        // 1024x300 becomes 512x150. Narrower images are used as they are.
        if (bitmap_width > 64 * 8) {
            float resized_height = bitmap_height * (64 * 8f) / bitmap_width;
            Bitmap backgroundImage = Bitmap.createBitmap(Math.round(64*8f), Math.round(resized_height), Bitmap.Config.ARGB_8888);
            Canvas cv=new Canvas( backgroundImage);
            Rect rect = new Rect(0,0,bitmap_width,bitmap_height);
            RectF rectf = new RectF(0,0,64*8f,resized_height);
            cv.drawBitmap(bitmap, rect, rectf,null);
            resized_bitmap = backgroundImage;
        }

        List<byte[]> command = new ArrayList<>();

        // The printer is initialised at the start of every bitmap item, which also resets any text
        // settings from earlier items.
        command.add(DataForSendToPrinterPos80.initializePrinter());

        // Images taller than 200 rows are sent as 200-row strips. For example, 450 rows become
        // strips of 200, 200 and 50, each a separate raster command in the same list.
        if(resized_bitmap.getHeight() > 200) {
            List<Bitmap> bitmap_list = this.cutBitmap( 200,resized_bitmap);
            if (bitmap_list != null && !bitmap_list.isEmpty()) {
                for(int i = 0; i < bitmap_list.size(); i++){
                    // Each strip is thresholded to black and white and centred within the
                    // 576-pixel width.
                    command.add(DataForSendToPrinterPos80.printRasterBmp(0, bitmap_list.get(i), BitmapToByteData.BmpType.Threshold, BitmapToByteData.AlignType.Center, MAX_WIDTH));
                }
            }
        }else{
            command.add(DataForSendToPrinterPos80.printRasterBmp(0, resized_bitmap, BitmapToByteData.BmpType.Threshold, BitmapToByteData.AlignType.Center, MAX_WIDTH));
        }

        command.add(DataForSendToPrinterPos80.printAndFeedLine());

        addCut(command, pageI, pages, contentI, contentLen);

        print(printerConfig,
                () -> command,
                pageI, pages,
                contentI, contentLen, resultCallback);
    }

    /**
     * Adds a feed and a cut only to the last item of a page, identified by contentI == contentLen
     * - 1. A null list or a negative index adds nothing.
     */
    private void addCut(List<byte[]> command, int pageI, int pages, int contentI, int contentLen) {
        if (command == null) {
            return;
        }

        if (contentI < 0 || contentI != (contentLen - 1)) {
            return;
        }

        // add CUT to last content.
        if (pageI < pages) {
            // feed before the cut.
            command.add(DataForSendToPrinterPos80.printAndFeed(20));
        }
        // Cut command sent with FEED_UNIT as its feed and 1 as its mode.
        command.add(DataForSendToPrinterPos80.selectCutPagerModerAndCutPager(FEED_UNIT, 1));
    }

    /**
     * Prints a file from the public download directory. Images and PDFs are supported, chosen by
     * MIME type; anything else is reported as not supported.
     */
    @Override
    public void printFile(Context context, @Nullable KioskConfig.PrinterConfig config, String filename, String mimeType, PrintConfig printConfig, IPrinterResultCallback resultCallback) {
        LogUtils.sysLog(false, TAG, "printFile");
        // Wraps the caller's callback so the file is removed from the public directory only after
        // a completed print. On error the file is kept.
        IPrinterResultCallback fileResultCallback = new IPrinterResultCallback() {
            @Override
            public void onPrintComplete() {
                if (resultCallback != null) {
                    resultCallback.onPrintComplete();
                }

                FileUtils.removePublicDirData(context, filename);
            }

            @Override
            public void onPrintError(String errorReason) {
                if (resultCallback != null) {
                    resultCallback.onPrintError(errorReason);
                }
            }
        };

        if (!isPrintable(config)) {
            fileResultCallback.onPrintError("In KioskConfig.PrinterConfig printer is disabled.");
            return;
        }

        // The file is located through FileUtils by name, and a missing file is reported before any
        // MIME check.
        File file = FileUtils.createFileOnPublicDownloadDir(context, filename);
        if (file == null || !file.exists()) {
            fileResultCallback.onPrintError("File not found : " + filename);
            return;
        }

        if (!TextUtils.isEmpty(filename) && !TextUtils.isEmpty(mimeType) && mimeType.startsWith("image")) {
            setCancelPrint(false);
            cancelPrintReason = "";
            // The stream is closed by try-with-resources after decoding. An undecodable file
            // yields a null bitmap from BitmapFactory, which printBitmap reports as "Bitmap =
            // null".
            try (FileInputStream stream = new FileInputStream(file)) {
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                // Sent as item 0 of 1 on page 0 of 1, so the cut is added and completion is
                // reported after the single write.
                printBitmap(config, bitmap, fileResultCallback,
                        0, 1,
                        0, 1);

            } catch (IOException e) {
                // log file not found
                fileResultCallback.onPrintError(e.getMessage());
            }

        } else if (!TextUtils.isEmpty(filename) && !TextUtils.isEmpty(mimeType) && mimeType.equalsIgnoreCase("application/pdf")) {
            setCancelPrint(false);
            cancelPrintReason = "";
            try {
                ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);

                if (fileDescriptor != null) {
                    PdfRenderer renderer;
                    try {
                        // If the renderer cannot be built, the descriptor is closed here and the
                        // exception is rethrown to the outer catch.
                        renderer = new PdfRenderer(fileDescriptor);
                    } catch (Exception e) {
                        fileDescriptor.close();
                        throw e;
                    }
                    PdfRenderer.Page page = null;
                    try {

                    final int pages = renderer.getPageCount();
                    for (int i = 0; i < pages; i++) {

                        // Checked before each PDF page, so an error reported synchronously for one
                        // page stops the rest.
                        if (cancelPrint) {
                            if (TextUtils.isEmpty(cancelPrintReason)) fileResultCallback.onPrintError("Print Cancel");
                            return;
                        }

                        page = renderer.openPage(i);
                        int pageWidth = page.getWidth();
                        int pageHeight = page.getHeight();

                        LogUtils.sysLog(false, TAG, "pageWidth = " + pageWidth);
                        LogUtils.sysLog(false, TAG, "pageHeight = " + pageHeight);

                        int widthPx = MAX_WIDTH;
                        // The height keeps the page's aspect at a 576-pixel width. For example, a
                        // 612x792 page gives 576 / (612 / 792) = 745.4, rounded to 745.
                        int heightPx = Math.round((widthPx * 1.0f / (pageWidth * 1.0f / (pageHeight * 1.0f))));

                        LogUtils.sysLog(false, TAG, "width = " + widthPx);
                        LogUtils.sysLog(false, TAG, "height = " + heightPx);

                        Bitmap bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
                        // The bitmap is filled white first because rendering draws only the page
                        // content onto it.
                        bitmap.eraseColor(Color.WHITE);
                        page.render(bitmap, new Rect(0, 0, widthPx, heightPx), null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                        // The page is closed before the next openPage because PdfRenderer allows
                        // one open page at a time. Clearing the reference keeps the finally block
                        // from closing it twice.
                        page.close();
                        page = null;

                        // PDF pages are sent as items of one logical page, with index i of pages.
                        // The cut and the completion report therefore follow only the last PDF
                        // page.
                        printBitmap(config, bitmap, fileResultCallback,
                                0, 1,
                                i, pages);
                    }

                    } finally {
                        // Closes a page left open by an exception during rendering, then the
                        // renderer.
                        if (page != null) page.close();
                        renderer.close();
                    }
                }

            } catch (Exception e) {
                // Any failure while opening or rendering, including the rethrown constructor
                // error, is reported with its message.
                fileResultCallback.onPrintError(e.getMessage());
            }

        } else {
            fileResultCallback.onPrintError("ThinkPCPrinter" + " Filename = " + filename + ", MIME = " + mimeType + " - not supported.");
        }
    }

    /**
     * LEFT maps to 0 and RIGHT to 2. Every other alignment, including centre, maps to 1.
     */
    private int getAlignment(@NonNull ConfigAlignment align) {
        switch (align) {
            case LEFT:
                return 0;

            case RIGHT:
                return 2;

            default:
                return 1;
        }
    }

    /**
     * FONT_B maps to 1, and any other font to 0.
     */
    private int getFont(@NonNull ThermalFont font) {
        return font == ThermalFont.FONT_B ? 1 : 0;
    }

    /**
     * Clamps to 1..4, then subtracts 1. For example, 3 gives 2 and 7 gives 3.
     */
    private int getTextSizeY(int textSizeVal){
        int textSize = 0;
        if(textSizeVal < MIN_SCALE_Y){
            textSize = MIN_SCALE_Y;
        }else if(textSizeVal > MAX_SCALE_Y){
            textSize = MAX_SCALE_Y;
        }else{
            textSize = textSizeVal;
        }
        textSize = textSize - 1;
        return textSize;
    }

    /**
     * Clamps to 5..8, then adds 3. For example, 6 gives 9 and 2 gives 8.
     */
    private int getTextSizeX(int textSizeVal){
        int textSize = 0;
        if(textSizeVal < MIN_SCALE_X){
            textSize = MIN_SCALE_X;
        }else if(textSizeVal > MAX_SCALE_X){
            textSize = MAX_SCALE_X;
        }else{
            textSize = textSizeVal;
        }
        textSize = textSize + 3;

        return textSize;
    }

    /**
     * This is the common send path for one content item. It checks config, binder and connection,
     * then writes on a background task. Completion is reported only when the write for the last
     * page's item with index contentLen - 1 succeeds, so earlier items report nothing on success.
     */
    private void print(@Nullable KioskConfig.PrinterConfig printerConfig, ProcessData processData,
                       int pageI, int pages,
                       int contentI, int contentLen,
                       IPrinterResultCallback resultCallback) {
        if (!isPrintable(printerConfig)) {
            LogUtils.sysLog(false,TAG, "ThinkPCPrinter.print" + ".ON_PRINTER IN KIOSK");
            printError(resultCallback, "Not Printable", pageI, pages, contentI, contentLen);
            return;
        }

        if (binder == null) {
            // no device found
            LogUtils.sysLog(false,TAG, "ThinkPCPrinter.print" + ".NO_DEVICE_FOUND");
            printError(resultCallback, "Usb Connection NULL", pageI, pages, contentI, contentLen);
            return;
        }

        if (!isPrinterConnected()) {
            // lib not initialized
            LogUtils.sysLog(false,TAG, "ThinkPCPrinter.print" + ".LIB ERROR");
            printError(resultCallback, "Usb Connection NOT CONNECTED", pageI, pages, contentI, contentLen);
            return;
        }

        // readPrinterState calls back synchronously, so the checks and the write request below run
        // in this same call.
        readPrinterState(new ThermalPrinterStatusCallback() {
            @Override
            public void onPrinterStatus(String status) {
                // The binder and the connection are checked again inside the callback before the
                // write is queued.
                if (binder == null) {
                    printError(resultCallback, "Print error", pageI, pages, contentI, contentLen);
                    return;
                }

                if (!isPrinterConnected) {
                    // printing issue
                    printError(resultCallback, "Print error", pageI, pages, contentI, contentLen);
                    return;
                }

                if ("Printer Ready".equals(status)) {
                    // print data
                    binder.writeDataByYouself(new UiExecute() {
                        public void onsucess() {
                            // Only the last page's item with index contentLen - 1 reports completion.
                            if (pageI == pages - 1 && contentI == contentLen - 1) {
                                printSuccess(resultCallback);
                            }
                        }
                        public void onfailed() {
                            // printing issue
                            printError(resultCallback, "Print error", pageI, pages, contentI, contentLen);
                        }
                    }, processData);
                } else {
                    // printing issue
                    printError(resultCallback, "Printer status : " + status, pageI, pages, contentI, contentLen);
                }
            }
        });
    }

    /**
     * Splits a bitmap into strips of the given height and full width, with the last strip holding
     * the remainder. The height must be positive. For example, 450 rows at 200 give 3 strips, the
     * last 50 rows; 400 rows divide evenly into 2.
     */
    private List<Bitmap> cutBitmap(int height,Bitmap bitmap ){
        int width = bitmap.getWidth();
        int bitmap_height = bitmap.getHeight();
        int cut_bitmap_count;
        int mod = bitmap_height%height;
        boolean divide = false;
        List<Bitmap>_bitmaps;
        if(mod == 0){
            divide = true;
            cut_bitmap_count = bitmap_height/height;
        }else{
            cut_bitmap_count = (bitmap_height/height) + 1;
        }

        _bitmaps = new ArrayList<Bitmap>();
        for(int i = 0; i < cut_bitmap_count; i++){
            Bitmap _bitmap;
            if(divide){
                // Each strip is created from a region of the source bitmap.
                _bitmap = Bitmap.createBitmap(bitmap,0, i*height, width, height);
            }else{
                if(i == cut_bitmap_count -1){
                    _bitmap = Bitmap.createBitmap(bitmap,0, i*height, width, bitmap_height -i*height);
                }else{
                    _bitmap = Bitmap.createBitmap(bitmap,0, i*height, width, height);
                }

            }
            _bitmaps.add(_bitmap);
        }
        return _bitmaps;
    }

    /**
     * A null callback is ignored.
     */
    private void printSuccess(IPrinterResultCallback resultCallback) {
        if (resultCallback != null) {
            resultCallback.onPrintComplete();
        }
    }

    /**
     * Sets cancelPrint so the remaining items of the current job are skipped; the reason is
     * reported only here. contentI and currentPage are zero-based: the third of five items on the
     * only page reads "(2/5)(0/1)".
     */
    private void printError(IPrinterResultCallback resultCallback, String errorMessage,
                            int currentPage, int pages, int contentI, int contentLen) {
        setCancelPrint(true);

        String status = "";
        // A part is left out when its count is 0. With no counts at all, the message is sent
        // unchanged.
        if (contentLen > 0) {
            status += "(" + contentI + "/" + contentLen + ")";
        }
        if (pages > 0) {
            status += "(" + currentPage + "/" + pages + ")";
        }

        if (!TextUtils.isEmpty(status)) {
            errorMessage += " print status = { " + status + " }";
        }

        // Storing the reason tells the loops that this error has already been reported, so they
        // stop without a second "Print Cancel".
        this.cancelPrintReason = errorMessage;

        if (resultCallback != null) {
            resultCallback.onPrintError(errorMessage);
        }
    }

    /**
     * Reports status strings only: "Disable Printer Config", "Not Connected", or the result of
     * readPrinterState.
     */
    @Override
    public void getPrinterStatus(@Nullable KioskConfig.PrinterConfig printerConfig, @NonNull ThermalPrinterStatusCallback statusCallback) {
        if (!isPrintable(printerConfig)) {
            LogUtils.sysLog(false,TAG, "ThinkPCPrinter.getPrinterStatus" + ".ON_PRINTER IN KIOSK");
            statusCallback.onPrinterStatus("Disable Printer Config");
            return;
        }

        if (binder == null) {
            // no device found
            LogUtils.sysLog(false,TAG, "ThinkPCPrinter.getPrinterStatus" + ".NO_DEVICE_FOUND");
            statusCallback.onPrinterStatus("Not Connected");
            return;
        }

        if (!isPrinterConnected()) {
            // lib not initialized
            LogUtils.sysLog(false,TAG, "ThinkPCPrinter.getPrinterStatus" + ".LIB ERROR");
            statusCallback.onPrinterStatus("Not Connected");
            return;
        }

        readPrinterState(statusCallback);
    }

    /**
     * The status is derived from isPrinterConnected() alone, and no data is read from the printer.
     * "Printer Ready" is the value the print path requires before writing.
     */
    private void readPrinterState(@NonNull ThermalPrinterStatusCallback statusCallback) {
        LogUtils.sysLog(false,TAG, "ThinkPCPrinter.readPrinterState");
        if (!isPrinterConnected()) {
            statusCallback.onPrinterStatus("Not Connected");
        } else {
            LogUtils.sysLog(false,TAG, "ThinkPCPrinter.readPrinterState printer status" + " onsucess");
            statusCallback.onPrinterStatus("Printer Ready");
        }
    }

    /**
     * Clearing the instance makes the next get() build a new printer and start a new USB connect.
     */
    @Override
    public void onDestroy() {
        LogUtils.sysLog(false,TAG, "ThinkPCPrinter.onDestroy()");
        closePrinterConnection();
        instance = null;
    }

    /**
     * Makes a black-and-white copy in two passes. The first pass averages the red channel over all
     * pixels. The second sets each pixel white when its red is at least that average, otherwise
     * black. For example, with an average of 120, red 130 becomes white and red 100 black.
     */
    public Bitmap convertGreyImg(Bitmap img) {
        int width = img.getWidth();         //獲取位圖的寬
        int height = img.getHeight();       //獲取位圖的高

        int[] pixels = new int[width * height]; //通過位圖的大小創建像素點數組

        img.getPixels(pixels, 0, width, 0, 0, width, height);
        double sumValue = 0;
        double count = 0;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int grey = pixels[width * i + j];

                int red = ((grey & 0x00FF0000) >> 16);
                sumValue += red;
                count ++;
            }
        }
        // The average is truncated to an int before comparing.
        int vag = (int)(sumValue/count);

        // threshold each pixel's red channel against the average into opaque black or white
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int grey = pixels[width * i + j];

                int red = ((grey & 0x00FF0000) >> 16);
                int value;
                if(red >= vag){
                    value = 255;
                }else{
                    value = 0;
                }
                grey = 0xFF000000 | value << 16 | value << 8 | value;
                pixels[width * i + j] = grey;
            }
        }
        // The result is an RGB_565 bitmap of the same size as the input.
        Bitmap newImg = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        newImg.setPixels(pixels, 0, width, 0, 0, width, height);
        return newImg;
    }

    /**
     * Returns the input unchanged when it is no wider than w. With pad false, it scales to width w
     * keeping the aspect; for example, 800x600 with w 400 gives 400x300, with the height from
     * integer division. With pad true, it keeps the leftmost w columns at full height.
     */
    public static Bitmap resizeImage(Bitmap bitmap, int w, boolean pad) {
        Bitmap yourSelectedImage = bitmap;
        int width = yourSelectedImage.getWidth();
        int height = yourSelectedImage.getHeight();
        Matrix matrix = new Matrix();
        if (width <= w) {
            return bitmap;
        }
        if (!pad) {
            int newHeight = (height * w/width);
            // 設置想要的大小
            int newWidth = w;
            // 計算縮放比例
            float scaleWidth = ((float) newWidth) / width;
            float scaleHeight = ((float) newHeight) / height;
            // 取得想要縮放的matrix參數
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap newbmp = Bitmap.createBitmap(yourSelectedImage, 0, 0, width,
                    height, matrix, true);
            return newbmp;
        } else {
            return Bitmap.createBitmap(yourSelectedImage, 0, 0, w, height);
        }
    }

    /**
     * Returns the string encoded as GBK after a UTF-8 round trip, or null if a charset is
     * unsupported.
     */
    private static byte[] strTobytes(String str) {
        byte[] bytes = null;
        try {
            bytes = str.getBytes(CHARSET_UTF_8);
            bytes = new String(bytes, CHARSET_UTF_8).getBytes("gbk");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return bytes;
    }

    /**
     * Returns a new array with bt1 followed by bt2. Both arrays must be non-null.
     */
    private static byte[] byteMerger(byte[] bt1, byte[] bt2){
        byte[] bt3 = new byte[bt1.length+bt2.length];
        System.arraycopy(bt1, 0, bt3, 0, bt1.length);
        System.arraycopy(bt2, 0, bt3, bt1.length, bt2.length);
        return bt3;
    }

    /**
     * The round trip through charSet turns characters it cannot encode into replacement
     * characters. The final bytes are encoded in charSet.
     * Returns null if charSet is not supported.
     */
    private static byte[] strTobytes(String str, String charSet) {
        byte[] bytes = null;
        try {
            bytes = str.getBytes(charSet);
            bytes = new String(bytes, charSet).getBytes(charSet);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        return bytes;
    }

    /**
     * Implements the library's IMyBinder over one PosPrinterDev port shared by all its methods.
     * Each operation runs its port work in a PosAsynncTask built from the caller's UiExecute
     * callback.
     */
    private static class MyBinder implements IMyBinder {
        private static final String TAG = "ThinkPCPrinter" + ".MyBinder";

        /**
         * Set by whichever connect method ran last, and it stays set even when the open fails.
         */
        private PosPrinterDev xPrinterDev;
        /**
         * Result of the most recent port call, read after each open, close, write or read.
         */
        private PosPrinterDev.ReturnMessage mMsg;
        /**
         * Set on a successful open or write. Cleared by a failed write, a successful close, or the
         * end of the read loop. It is separate from the outer isPrinterConnected.
         */
        private boolean isConnected = false;
        /**
         * Holds 4-byte chunks read from the printer, with room for 500 entries.
         */
        private RoundQueue<byte[]> que;

        public MyBinder(){

            LogUtils.sysLog(false,TAG,"ThinkPCPrinter" + ".MyBinder.ThinkPCBinder");
            que=getinstaceRoundQueue();

        }

        /**
         * Creates the queue on first use and returns the same one afterwards.
         */
        private RoundQueue<byte[]> getinstaceRoundQueue(){

            if (que == null) {
                que = new RoundQueue<byte[]>(500);
            }
            return que;
        }


        /**
         * Opens an Ethernet port at the given address and port. Success means the open returned
         * OpenPortSuccess.
         */
        @Override
        public void connectNetPort(final String ethernetIP, final int ethernetPort, final UiExecute callback) {

            LogUtils.sysLog(false,TAG,"ThinkPCPrinter" + ".MyBinder.MyBinder.connectNetPort");

            PosAsynncTask asynncTaskConnectNetport=new PosAsynncTask(callback, new BackgroundInit()
            {

                @Override
                public boolean doinbackground() {

                    xPrinterDev = new PosPrinterDev(PosPrinterDev.PortType.Ethernet, ethernetIP, ethernetPort);

                    mMsg = xPrinterDev.Open();

                    if (mMsg.GetErrorCode().equals(PosPrinterDev.ErrorCode.OpenPortSuccess)) {


                        isConnected = true;
                        return true;

                    } else {



                        return false;
                    }

                }


            });

            asynncTaskConnectNetport.execute();

        }

        /**
         * Opens a Bluetooth port for the given id, with the same success rule as the other
         * connects.
         */
        @Override
        public void connectBtPort(final String bluetoothID, final UiExecute callback) {

            LogUtils.sysLog(false,TAG,"ThinkPCPrinter" + ".MyBinder.MyBinder.connectBtPort");

            PosAsynncTask asynncTaskConnectBtport=new PosAsynncTask(callback, new BackgroundInit()
            {

                @Override
                public boolean doinbackground() {

                    xPrinterDev = new PosPrinterDev(PosPrinterDev.PortType.Bluetooth, bluetoothID);

                    mMsg = xPrinterDev.Open();

                    if (mMsg.GetErrorCode().equals(PosPrinterDev.ErrorCode.OpenPortSuccess)) {


                        isConnected = true;
                        return true;

                    } else {



                        return false;
                    }

                }


            });

            asynncTaskConnectBtport.execute();

        }

        /**
         * Used by connectWithUsb. Opens the USB port for the given device path, and isConnected is
         * set only on OpenPortSuccess.
         */
        @Override
        public void connectUsbPort(final Context context, final String usbPathName, final UiExecute callback) {

            LogUtils.sysLog(false,TAG,"ThinkPCPrinter" + ".MyBinder.MyBinder.connectUsbPort");

            PosAsynncTask asynncTaskXX=new PosAsynncTask(callback, new BackgroundInit()
            {

                @Override
                public boolean doinbackground() {

                    xPrinterDev = new PosPrinterDev(PosPrinterDev.PortType.USB,context, usbPathName);

                    mMsg = xPrinterDev.Open();

                    if (mMsg.GetErrorCode().equals(PosPrinterDev.ErrorCode.OpenPortSuccess)) {


                        isConnected = true;
                        return true;

                    } else {

                        return false;
                    }

                }


            });

            asynncTaskXX.execute();

        }


        /**
         * Reports failure when no device was ever created. A successful close also empties the
         * read queue.
         */
        @Override
        public void disconnectCurrentPort(final UiExecute callback) {
            LogUtils.sysLog(false,TAG,"ThinkPCPrinter" + ".MyBinder.MyBinder.disconnectCurrentPort");
            PosAsynncTask asynncTaskxx = new PosAsynncTask(callback, new BackgroundInit() {
                @Override
                public boolean doinbackground() {
                    LogUtils.sysLog(false,TAG,"ThinkPCPrinter" + ".MyBinder.disconnectCurrentPort.doinbackground");
                    if (xPrinterDev == null) {
                        return false;
                    }
                    mMsg = xPrinterDev.Close();
                    if (mMsg.GetErrorCode().equals(PosPrinterDev.ErrorCode.ClosePortSuccess)) {
                        isConnected = false;
                        if (que != null) {

                            que.clear();
                        }
                        return true;
                    } else {

                        return false;
                    }
                }
            });
            asynncTaskxx.execute();

        }

        /**
         * Writes one byte array. Null data fails without touching the port, and the result of the
         * write updates isConnected.
         */
        @Override
        public void write(final byte[] data, final UiExecute callback) {
            LogUtils.sysLog(false,TAG,"ThinkPCPrinter" + ".MyBinder.MyBinder.write");
            PosAsynncTask asynncTaskDOXX=new PosAsynncTask(callback, new BackgroundInit()
            {
                @Override
                public boolean doinbackground() {
                    if (data != null) {

                        mMsg=xPrinterDev.Write(data);

                        if (mMsg.GetErrorCode().equals(PosPrinterDev.ErrorCode.WriteDataSuccess)) {


                            isConnected = true;

                            return true;

                        } else {

                            isConnected = false;
                             return false;
                        }

                    } else {

                        return false;
                    }

                }
            });

            asynncTaskDOXX.execute();

        }


        /**
         * Builds the command list on the background task through processData, then writes its
         * entries in order, stopping at the first failed write. The result comes from the last
         * write attempted, and a null list fails without writing.
         */
        @Override

        public void writeDataByYouself(final UiExecute callback, final ProcessData processData) {
            LogUtils.sysLog(false,TAG,"ThinkPCPrinter" + ".MyBinder.MyBinder.writeDataByYouself");
            PosAsynncTask asynncTaskDOX=new PosAsynncTask(callback, new BackgroundInit()
            {
                @Override
                public boolean doinbackground() {

                    List<byte[]> list=processData.processDataBeforeSend();
                    
                    if (list != null) {
                        
                        for (int i = 0; i < list.size(); i++) {
                        mMsg=xPrinterDev.Write(list.get(i));
                        if (!mMsg.GetErrorCode().equals(PosPrinterDev.ErrorCode.WriteDataSuccess)) {
                            break;
                        }
                        }
                        if (mMsg.GetErrorCode().equals(PosPrinterDev.ErrorCode.WriteDataSuccess)) {


                        isConnected = true;

                        return true;

                        } else {

                        isConnected = false;

                        return false;
                        }

                    } else {

                        return false;
                    }

                }
            });

            asynncTaskDOX.execute();

        }
        /**
         * Empties the queue, then reads 4-byte chunks while reads succeed, sleeping 500 ms between
         * reads. It ends by marking the port disconnected and returning false.
         */
        @Override
        public void acceptdatafromprinter(final UiExecute CallBack)
        {
            LogUtils.sysLog(false,TAG,"ThinkPCPrinter" + ".MyBinder.MyBinder.acceptdatafromprinter");
            PosAsynncTask asynncTaskDo = new PosAsynncTask(CallBack, new BackgroundInit() {

                @Override
                public boolean doinbackground() {

                    que=getinstaceRoundQueue();

                    byte[] redata=new byte[4];


                    que.clear();



                    Log.i("TAG",xPrinterDev.Read(redata).GetErrorCode().toString());

                    while (xPrinterDev.Read(redata).GetErrorCode().equals(PosPrinterDev.ErrorCode.ReadDataSuccess))
                    {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();

                            return false;
                        }
                        // The buffer is reused for every read, so a copy is queued.
                        que.addLast(redata.clone());
                    }
                    isConnected = false;
                    return false;
                }
            });

            // Runs on the thread pool so this long loop can run alongside the other tasks.
            asynncTaskDo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * Returns the live queue filled by acceptdatafromprinter, not a copy.
         */
        @Override
        public RoundQueue<byte[]> readBuffer() {
            LogUtils.sysLog(false,TAG,"ThinkPCPrinter" + ".MyBinder.MyBinder.readBuffer");

            return que;
        }

        @Override
        public void clearBuffer() {
            LogUtils.sysLog(false,TAG,"ThinkPCPrinter" + ".MyBinder.MyBinder.clearBuffer");

            que.clear();
        }

        /**
         * Repeats the port-open query for as long as the port reports open, then returns false. It
         * runs on the thread pool.
         */
        @Override
        public void checkLinkedState(UiExecute callback){
            LogUtils.sysLog(false,TAG,"ThinkPCPrinter" + ".MyBinder.MyBinder.checkLinkedState");
            PosAsynncTask checkconnect = new PosAsynncTask(callback, new BackgroundInit() {
                @Override
                public boolean doinbackground() {
                    while (isConnected) {
                        isConnected = xPrinterDev.GetPortInfo().PortIsOpen();
                    }
                    return false;
                }
            });
            checkconnect.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


        }
        /**
         * Closes the device directly on the calling thread. Unlike disconnectCurrentPort, it does
         * not clear isConnected or the queue.
         */
        public void onDestroy() {
            LogUtils.sysLog(false,TAG,"ThinkPCPrinter" + ".MyBinder.onDestroy");
            if (xPrinterDev != null) {
                xPrinterDev.Close();
            }
        }

    }
}
