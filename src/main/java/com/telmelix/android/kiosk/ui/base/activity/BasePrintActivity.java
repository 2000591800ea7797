/*
 * Gives kiosk screens printing by passing each IPrinterCallback operation to a PrintController,
 * which is obtained in loadFromStorage and so cannot be used before that call has run. The
 * activity registers for controller events in onCreate and unregisters in onDestroy. Through those
 * events it shows or hides the printer offline banner and keeps the current job name and status in
 * SettingClient. Every print operation first goes through isKioskThemeNotSupportPrintFeature, so a
 * theme without print support turns each call into a toast plus a false, null or silent return.
 * Printer status checks can also be wrapped so that a skip shows a themed alert.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.model.ui.KioskOfflineStatusConfig;
import com.telmelix.android.kiosk.model.ui.print.PrintData;
import com.telmelix.android.kiosk.print.IDownloadAndPrintCallback;
import com.telmelix.android.kiosk.print.IPrinter;
import com.telmelix.android.kiosk.print.IPrinterCallback;
import com.telmelix.android.kiosk.print.IPrinterResultCallback;
import com.telmelix.android.kiosk.print.OnPrinterReadyCallback;
import com.telmelix.android.kiosk.print.OnPrinterReadyCallbackWithAlertDialog;
import com.telmelix.android.kiosk.print.config.PrintConfig;
import com.telmelix.android.kiosk.storage.setting.SettingClient;
import com.telmelix.android.kiosk.ui.dialog.ThemeDialog;
import com.telmelix.android.kiosk.ui.helper.KioskOfflineStatusHelper;
import com.telmelix.android.kiosk.ui.utils.PrintController;

/**
 * Base activity class for integrate print printable
 */
public abstract class BasePrintActivity extends BaseIntegrationActivity implements IPrinterCallback, PrintController.Callback {
    private static final String TAG = "BasePrintActivity";
    /**
     * Null until loadFromStorage runs, so every delegating method below depends on that call
     * having happened first.
     */
    private PrintController printController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Paired with the unregister call in onDestroy.
        super.onCreate(savedInstanceState);

        /*
         * Register for Print Controller callbacks
         */
        PrintController.registerPrintControllerCallback(this);
    }

    /**
     * This is the only place in this class where printController is assigned; it is built from the
     * context and kioskConfig after the base load has run.
     */
    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        /*
         * Initialized of Print Controller
         */
        printController = PrintController.getInstance(mContext, kioskConfig);
    }

    protected void checkUsbDevices() {
        // The permission-cancel count is reset before each scan, so every call starts its USB
        // check from a cleared count.
        printController.resetCountPermissionCancelCheck();
        printController.checkUsbDevices();
    }

    protected boolean printEnableInKioskConfig() {
        // False when the config or its print section is missing; otherwise the print section
        // decides.
        return !(kioskConfig == null || kioskConfig.print == null) && kioskConfig.print.isPrintable();
    }

    /**
     * Despite the name, this has a side effect: each time it returns true it also shows a toast.
     * So every gated call below toasts when the theme is absent or lacks print support, even a
     * plain status query.
     */
    public boolean isKioskThemeNotSupportPrintFeature() {
        if (kioskTheme != null && kioskTheme.isPrintSupported()) {
            return false;
        }
        toast("Print feature not supported in this theme.");
        return true;
    }

    @Override
    public void processor() {
        super.processor();
        // Shows the printer offline banner from catalogConfig.printer_status at start, until
        // onPrinterAdd hides it.
        KioskOfflineStatusHelper.showKioskOfflineStatus(this, catalogConfig.printer_status);
    }

    @Override
    public void onPrinterAdd(IPrinter printer) {
        LogUtils.sysLog(false, TAG, "onPrinterAdd(" + printer.getPrinterServiceType().name + ")");
        // Hides the PRINTER offline banner when the controller reports a printer; onPrinterRemove
        // shows it again.
        KioskOfflineStatusHelper.hideKioskOfflineStatus(KioskOfflineStatusConfig.Type.PRINTER);
    }

    @Override
    public void onPrinterRemove() {
        LogUtils.sysLog(false, TAG, "onPrinterRemove");
        KioskOfflineStatusHelper.showKioskOfflineStatus(this, catalogConfig.printer_status);
    }

    @Override
    public void onPrintStart(String jobName, String printStatus) {
        LogUtils.sysLog(false, TAG, "onPrintStart(" + jobName + ")");
        // The job name is overwritten on every start, but a status is stored only when none is
        // saved. Within one run the first status therefore persists until onPrintEnd clears both.
        SettingClient.setPrintJobName(mContext, jobName);
        if (TextUtils.isEmpty(SettingClient.getPrintStatus(mContext))) {
            SettingClient.setPrintStatus(mContext, printStatus);
        }
    }

    @Override
    public void onPrintEnd() {
        LogUtils.sysLog(false, TAG, "onPrintEnd");
        // Both values are reset to empty, which lets the next onPrintStart store its status again.
        SettingClient.setPrintJobName(mContext, "");
        SettingClient.setPrintStatus(mContext, "");
    }

    /**
     * Checks whether printing is available for the given printer mode.
     *
     * @return true if printing is available, false otherwise.
     */
    @Override
    public boolean isPrintable(PrintData.PrinterMode printerMode) {
        if (isKioskThemeNotSupportPrintFeature()) {
            return false;
        }
        return printController.isPrintable(printerMode);
    }

    @Override
    public boolean isPrintable(IPrinter printer) {
        if (isKioskThemeNotSupportPrintFeature()) {
            return false;
        }
        return printController.isPrintable(printer);
    }

    @Override
    public IPrinter getPrinter(PrintData.PrinterMode printerMode) {
        if (isKioskThemeNotSupportPrintFeature()) {
            return null;
        }
        // printerMode is not passed on; the controller's current printer is returned.
        return printController.getPrinter();
    }


    @Override
    public void checkPrinterStatusReady(PrintData.PrinterMode printerMode, OnPrinterReadyCallback onPrinterReadyCallback) {
        // Returns without calling the callback, so the caller gets neither onContinue nor onSkip.
        if (isKioskThemeNotSupportPrintFeature()) {
            return;
        }
        // A null callback makes this a no-op.
        if (onPrinterReadyCallback != null) {
            if (onPrinterReadyCallback instanceof OnPrinterReadyCallbackWithAlertDialog) {
                final OnPrinterReadyCallbackWithAlertDialog dialogCallback = (OnPrinterReadyCallbackWithAlertDialog) onPrinterReadyCallback;

                // The dialog-aware callback is wrapped so that a skip can become an alert;
                // onContinue passes straight through.
                printController.checkPrinterStatusReady(printerMode, new OnPrinterReadyCallback() {
                    @Override
                    public void onContinue() {
                        dialogCallback.onContinue();
                    }

                    @Override
                    public void onSkip(String printerStatus) {
                        // When showAlert is true the caller's onSkip is never called; the outcome
                        // is left to the dialog's positive and negative button handlers.
                        if (dialogCallback.showAlert()) {                                                           //Alert for Printer status Alert

                            int bgColor = getThemeBGColor();
                            int textColor = getThemeTextColor();

                            LocalizeStringUtils.StringParamData data = new LocalizeStringUtils.StringParamData();
                            data.add(LocalizeStringUtils.StringParam.PRINTER_STATUS, printerStatus);

                            // The printer status reported by the controller is substituted into
                            // the localized message through the PRINTER_STATUS parameter.
                            final String message = LocalizeStringUtils.getString(mContext, R.string.msg_printer_status, data);

                            // Each button is shown only when its text is non-empty, and the
                            // negative button swaps background and text colours relative to the
                            // positive one.
                            ThemeDialog.show(dialogContextWrapper, LocalizeStringUtils.getString(mContext, R.string.txt_printer_status), true, message, true,
                                    dialogCallback.getPositiveBtnText(), bgColor, textColor, !TextUtils.isEmpty(dialogCallback.getPositiveBtnText()),
                                    dialogCallback.getNegativeBtnText(), textColor, bgColor, !TextUtils.isEmpty(dialogCallback.getNegativeBtnText()),
                                    view -> dialogCallback.onPositiveBtnClick(), view -> dialogCallback.onNegativeBtnClick(),
                                    null, null, true);
                        } else {
                            dialogCallback.onSkip(printerStatus);
                        }
                    }
                });
            } else {
                /*
                 * Check printer is ready for print the content or not?
                 */
                printController.checkPrinterStatusReady(printerMode, onPrinterReadyCallback);
            }
        }
    }

    @Override
    public boolean isPrinterConnected(PrintData.PrinterMode printerMode) {
        if (isKioskThemeNotSupportPrintFeature()) {
            return false;
        }
        return printController.isPrinterConnected(printerMode);
    }

    @Override
    public boolean isPrinterConnected(IPrinter printer) {
        if (isKioskThemeNotSupportPrintFeature()) {
            return false;
        }
        return printController.isPrinterConnected(printer);
    }

    @Override
    public boolean isPrinterReadyToPrint(PrintData.PrinterMode printerMode, IDownloadAndPrintCallback callback) {
        if (isKioskThemeNotSupportPrintFeature()) {
            return false;
        }
        // Inverts the controller's not-ready check and passes the callback through unchanged.
        return !(printController.isPrinterNotReadyToPrint(printerMode, callback));
    }

    @Override
    public void printFile(String filePath, String originalFileName, PrintConfig printConfig, IDownloadAndPrintCallback callback) {
        if (isKioskThemeNotSupportPrintFeature()) {
            return;
        }

        // Like the other print entry points below, a theme without print support returns here
        // without calling the callback.
        printController.printFile(filePath, originalFileName, printConfig, callback);
    }

    @Override
    public void downloadUrlAndPrint(String downloadUrl, String fileName, boolean deleteFileAfterPrint, PrintConfig printConfig, IDownloadAndPrintCallback callback) {
        if (isKioskThemeNotSupportPrintFeature()) {
            return;
        }
        printController.downloadUrlAndPrint(downloadUrl, fileName, deleteFileAfterPrint, printConfig, callback);
    }

    @Override
    public void saveBase64AndPrint(String base64, String fileName, boolean deleteFileAfterPrint, PrintConfig printConfig, IDownloadAndPrintCallback callback) {
        if (isKioskThemeNotSupportPrintFeature()) {
            return;
        }
        printController.saveBase64AndPrint(base64, fileName, deleteFileAfterPrint, printConfig, callback);
    }

    @Override
    public void convertWebViewToPDFAndPrint(WebView mWebView, String originalFileName, String saveFileName, PrintConfig printConfig, IDownloadAndPrintCallback callback) {
        if (isKioskThemeNotSupportPrintFeature()) {
            return;
        }
        printController.convertWebViewToPDFAndPrint(mWebView, originalFileName, saveFileName, printConfig, callback);
    }

    @Override
    public void printData(PrintData data, IPrinterResultCallback callback) {
        if (isKioskThemeNotSupportPrintFeature()) {
            return;
        }
        printController.printData(data, callback);
    }

    @Override
    protected void onDestroy() {
        // Ends the registration made in onCreate so the controller no longer calls back into this
        // destroyed activity.
        super.onDestroy();
        /**
         * UnRegister PrintController Callback
         */
        PrintController.unRegisterPrintControllerCallback(this);
    }
}
