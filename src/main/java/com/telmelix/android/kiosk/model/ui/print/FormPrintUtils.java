/*
 * Sends a submitted form to the kiosk's printers, and each public method queues its work through
 * APIThread on the print thread. The thermal path builds print data from the form, its pages,
 * questions and answers, then prints it in one call. The paper photo path builds the same kind of
 * data, keeps only its image entries and prints them one at a time. The PDF path downloads a URL
 * taken from a server action and prints the file. The three form-level entry points first check
 * through PrintController that the matching printer exists and report progress and errors as
 * toasts.
 */
package com.telmelix.android.kiosk.model.ui.print;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.telmelix.android.kiosk.api.client.APIConstant;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.forms.answer.FormAnswer;
import com.telmelix.android.kiosk.forms.model.ServerFormActionModel;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.db.DBFormPageModel;
import com.telmelix.android.kiosk.model.db.DBFormQuestionModel;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.print.IDownloadAndPrintCallback;
import com.telmelix.android.kiosk.print.IPrinterResultCallback;
import com.telmelix.android.kiosk.print.config.PrintConfig;
import com.telmelix.android.kiosk.ui.helper.MimeTypeHelper;
import com.telmelix.android.kiosk.ui.utils.PrintController;
import com.telmelix.android.kiosk.ui.utils.ToastUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class FormPrintUtils {

    /**
     * Pause in milliseconds after each photo print, applied after success and after error alike.
     * With three images the chain waits 4 s after each one, so about 12 s of pauses pass before it
     * ends.
     */
    private static final long SLEEP_TIME = 4000;

    private FormPrintUtils() {

    }

    /**
     * If PrintData.getPrintData returns null after the "Print" toast, nothing is printed and no
     * further message is shown.
     */
    public static void printThermalReceipt(final Context mContext, final KioskConfig kioskConfig, final DBFormModel form,
                                           final ArrayList<DBFormPageModel> pages,
                                           final HashMap<Integer, ArrayList<DBFormQuestionModel>> mapQuestions,
                                           final HashMap<Integer, FormAnswer> mapQuestionAnswers) {
        APIThread.getInstance().runOnThread(new Runnable() {
            @Override
            public void run() {
                final PrintController printController = PrintController.getInstance(mContext, kioskConfig);

                // Without a thermal printer the form data is never built, and the user only sees
                // the not-found toast.
                if (printController.getPrinter(PrintData.PrinterMode.THERMAL) != null) {
                    ToastUtils.toast(mContext, "Print");

                    // Passes true here, where the paper photo path passes false.
                    PrintData printData = PrintData.getPrintData(mContext, true, form, pages, mapQuestions, mapQuestionAnswers);

                    if (printData != null) {
                        // Both completion and error end in a toast, and no retry is made.
                        printController.printData(printData, new IPrinterResultCallback() {
                            @Override
                            public void onPrintComplete() {
                                Toast.makeText(mContext, "Print Complete", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPrintError(String msg) {
                                Toast.makeText(mContext, "Printing Error = " + msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } else {
                    ToastUtils.toast(mContext, "Thermal Printer Not Found.");
                }
            }
        }, APIConstant.THREAD_WHAT_SUBMIT_FORM_PRINT, APIThread.THREAD_TYPE.PRINT_THREAD);
    }

    /**
     * Scans the print data page by page and keeps only image entries, in page order and then
     * content order, so text and other content types are left out of the paper print. Printing
     * then starts at index 0 through the chained overload.
     */
    public static void printPaperPhoto(final Context mContext, final KioskConfig kioskConfig, final DBFormModel form,
                                       final ArrayList<DBFormPageModel> pages,
                                       final HashMap<Integer, ArrayList<DBFormQuestionModel>> mapQuestions,
                                       final HashMap<Integer, FormAnswer> mapQuestionAnswers) {
        APIThread.getInstance().runOnThread(new Runnable() {
            @Override
            public void run() {
                final PrintController printController = PrintController.getInstance(mContext, kioskConfig);

                if (printController.getPrinter(PrintData.PrinterMode.PRINTHAND) != null) {
                    ToastUtils.toast(mContext, "Print");

                    PrintData printData = PrintData.getPrintData(mContext, false, form, pages, mapQuestions, mapQuestionAnswers);

                    if (printData != null) {
                        ArrayList<PrintData.PrintImageContent> listPrintImageContent = new ArrayList<>();

                        // Null or empty page lists and content lists are skipped rather than
                        // failing. If no image is found, nothing is printed after the "Print"
                        // toast.
                        if (printData.pages != null && !printData.pages.isEmpty()) {
                            for (PrintData.PrintPageModel printPageModel : printData.pages) {
                                if (printPageModel.listContent != null && !printPageModel.listContent.isEmpty()) {

                                    for (PrintData.BasePrintContent basePrintContent : printPageModel.listContent) {
                                        if (basePrintContent instanceof PrintData.PrintImageContent) {
                                            listPrintImageContent.add(((PrintData.PrintImageContent) basePrintContent));
                                        }
                                    }
                                }
                            }
                        }

                        if (!listPrintImageContent.isEmpty()) {
                            printPaperPhoto(mContext, printController, listPrintImageContent, 0);
                        }
                    }
                } else {
                    ToastUtils.toast(mContext, "Paper Printer Not Found.");
                }
            }
        }, APIConstant.THREAD_WHAT_SUBMIT_FORM_PRINT, APIThread.THREAD_TYPE.PRINT_THREAD);
    }

    /**
     * Prints one image, and once the printer reports success or error, schedules itself for index
     * + 1 after SLEEP_TIME, so images print strictly one after another with a pause between them.
     * The chain stops when the index runs past the list or the entry has no bitmap. An entry
     * without a bitmap therefore also stops every entry after it.
     */
    public static void printPaperPhoto(final Context mContext, final PrintController printController,
                                       final ArrayList<PrintData.PrintImageContent> listPrintImageContent,
                                       final int index) {
        APIThread.getInstance().runOnThread(new Runnable() {
            @Override
            public void run() {
                PrintData.PrintImageContent printImageContent = getPrintImageContent(listPrintImageContent, index);
                if (printImageContent != null && printImageContent.bitmap != null) {

                    printController.printBitmap(printImageContent.bitmap, PrintData.PrinterMode.PRINTHAND, new IPrinterResultCallback() {
                        @Override
                        public void onPrintComplete() {
                            ToastUtils.toast(mContext, "Print Complete");

                            // The wait is handed to ViewUtils.runOnBgThread instead of sleeping
                            // inside the printer callback. The recursive call then queues the next
                            // image on the print thread again.
                            ViewUtils.runOnBgThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(SLEEP_TIME);
                                        printPaperPhoto(mContext, printController, listPrintImageContent, index + 1);
                                    } catch (InterruptedException e) {

                                    }
                                }
                            });
                        }

                        @Override
                        public void onPrintError(String msg) {
                            ToastUtils.toast(mContext, "Printing Error = " + msg);

                            // The error path advances exactly like success, so a failed image is
                            // skipped rather than retried.
                            ViewUtils.runOnBgThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(SLEEP_TIME);
                                        printPaperPhoto(mContext, printController, listPrintImageContent, index + 1);
                                    } catch (InterruptedException e) {

                                    }
                                }
                            });
                        }
                    });
                }
            }
        }, APIConstant.THREAD_WHAT_SUBMIT_FORM_PRINT, APIThread.THREAD_TYPE.PRINT_THREAD);
    }

    /**
     * Returns null for a null or empty list or an index outside 0..size-1. With two images, index
     * 2 returns null, and that null is what ends the print chain.
     */
    private static PrintData.PrintImageContent getPrintImageContent(ArrayList<PrintData.PrintImageContent> listPrintImageContent,
                                                                    int index) {
        if (listPrintImageContent != null && !listPrintImageContent.isEmpty()) {
            if (index >= 0 && index < listPrintImageContent.size()) {
                return listPrintImageContent.get(index);
            }
        }
        return null;
    }

    /**
     * Requires a non-empty pdfURL under the action's attributes. A null action, null attributes or
     * an empty URL produce the "Empty Pdf Url." toast instead.
     */
    public static void printPaperPDF(final Context mContext, final KioskConfig kioskConfig,
                                     final ServerFormActionModel action) {
        APIThread.getInstance().runOnThread(new Runnable() {
            @Override
            public void run() {
                final PrintController printController = PrintController.getInstance(mContext, kioskConfig);

                if (printController.getPrinter(PrintData.PrinterMode.PRINTHAND) != null) {
                    ToastUtils.toast(mContext, "Print");

                    if (action != null && action.attributes != null && !TextUtils.isEmpty(action.attributes.pdfURL)) {
                        final String pdfUrl = action.attributes.pdfURL;
                        String contentDisposition = "";
                        // The file name is guessed from the URL and the MIME type MimeTypeHelper
                        // reports for it. The content disposition passed is empty, so the name
                        // depends only on those two inputs.
                        String mimetype = MimeTypeHelper.getInstance(mContext).getMimeType(pdfUrl);
                        boolean finishApp = true;
                        // Uses the default PRINTHAND print config rather than anything read from
                        // the kiosk config.
                        final PrintConfig config = PrintConfig.getDefaultConfig(PrintData.PrinterMode.PRINTHAND);
                        String fileName = URLUtil.guessFileName(pdfUrl, contentDisposition, mimetype);
                        // The callbacks only toast each download and print stage, and a download
                        // error is reported with the URL and message. Nothing is retried.
                        printController.downloadUrlAndPrint(fileName, pdfUrl, finishApp, config, new IDownloadAndPrintCallback() {
                            @Override
                            public void onDownloadStart() {
                                ToastUtils.toast(mContext, "Downloading ... Url = [" + pdfUrl + "]");
                            }

                            @Override
                            public void onDownloadComplete() {
                                ToastUtils.toast(mContext, "Url = [" + pdfUrl + "] downloaded.");
                            }

                            @Override
                            public void onDownloadError(String msg) {
                                ToastUtils.toast(mContext, "Url = [" + pdfUrl + "] download error = [" + msg + "]");
                            }

                            @Override
                            public void onPrintComplete() {
                                ToastUtils.toast(mContext, "Print completed.");
                            }

                            @Override
                            public void onPrintError(String msg) {
                                ToastUtils.toast(mContext, "Print Error = [" + msg + "].");
                            }
                        });
                    } else {
                        ToastUtils.toast(mContext, "Empty Pdf Url.");
                    }
                } else {
                    ToastUtils.toast(mContext, "Paper Printer Not Found.");
                }
            }
        }, APIConstant.THREAD_WHAT_SUBMIT_FORM_PRINT, APIThread.THREAD_TYPE.PRINT_THREAD);
    }
}
