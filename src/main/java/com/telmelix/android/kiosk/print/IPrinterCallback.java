package com.telmelix.android.kiosk.print;

import android.webkit.WebView;

import com.telmelix.android.kiosk.model.ui.print.PrintData;
import com.telmelix.android.kiosk.print.config.PrintConfig;

/**
 * Interface for Printer Callback.
 */
public interface IPrinterCallback {

    /**
     * Returns the printer that handles the given printer mode.
     */
    IPrinter getPrinter(PrintData.PrinterMode printerMode);

    void printData(PrintData printData, IPrinterResultCallback printerResultCallback);

    /**
     * The document arrives base64-encoded together with its MIME type.
     */
    void printFile(String base64, String mimeType, PrintConfig printConfig, IDownloadAndPrintCallback printerResultCallback);

    /**
     * @param fileUrl for the direct download file url.
     * @param fileName for save new file.
     * @param removeAfterPrint after print completed.
     * @param printConfig print configuration.
     * @param printerResultCallback callback.
     */
    void downloadUrlAndPrint(String fileUrl, String fileName, boolean removeAfterPrint, PrintConfig printConfig, IDownloadAndPrintCallback printerResultCallback);

    /**
     * @param base64 content of document.
     * @param fileName for save new file.
     * @param removeAfterPrint after print completed.
     * @param printConfig print configuration.
     * @param printerResultCallback callback.
     */
    void saveBase64AndPrint(String base64, String fileName, boolean removeAfterPrint, PrintConfig printConfig, IDownloadAndPrintCallback printerResultCallback);

    /**
     * Convert webview to PDF and print it.
     */
    void convertWebViewToPDFAndPrint(WebView webView, String url, String mimeType, PrintConfig printConfig, IDownloadAndPrintCallback downloadAndPrintCallback);

    /**
     * Overloads by mode or by printer instance, so callers holding either one can check
     * printability.
     */
    boolean isPrintable(PrintData.PrinterMode printerMode);

    boolean isPrintable(IPrinter printer);

    boolean isPrinterConnected(PrintData.PrinterMode printerMode);

    boolean isPrinterConnected(IPrinter printer);

    /**
     * Reports the outcome through onContinue or onSkip instead of a return value.
     */
    void checkPrinterStatusReady(PrintData.PrinterMode printerMode, OnPrinterReadyCallback onPrinterReadyCallback);

    /**
     * Returns the readiness as a boolean and also receives a callback for reporting.
     */
    boolean isPrinterReadyToPrint(PrintData.PrinterMode printerMode, IDownloadAndPrintCallback downloadAndPrintCallback);
}
