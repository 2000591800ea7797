/*
 * Common contract for printers: service type, printing structured data or a saved file, enablement
 * and connection checks, job removal, cancel and teardown.
 */
package com.telmelix.android.kiosk.print;

import android.content.Context;

import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.print.PrintData;
import com.telmelix.android.kiosk.print.config.PrintConfig;

/**
 * Template interface of all printer implementation.
 */
public interface IPrinter {

    PrinterServiceType getPrinterServiceType();

    void print(Context context, KioskConfig.PrinterConfig printerConfig, PrintData printData, IPrinterResultCallback printerResultCallback);

    void printFile(Context context, KioskConfig.PrinterConfig printerConfig, String fileName, String mimeType, PrintConfig printConfig, IPrinterResultCallback printerResultCallback);

    boolean isPrintable(KioskConfig.PrinterConfig printerConfig);

    boolean isPrinterConnected();

    boolean removePrintJob(String jobId);

    void onDestroy();

    /**
     * Raising the flag asks a print in progress to stop; IMinPrinter checks it between pages and
     * items.
     */
    void setCancelPrint(boolean cancelPrint);
}
