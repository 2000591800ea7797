/*
 * JSIAndroid is the bridge object a WebView page calls into: each execute call names a command and
 * a JSON payload, is moved onto the UI thread, and is then either handled here or passed to a
 * HandleCallback. Commands handled here are toasts, reload, the screensaver timer, printing,
 * printer info, cart actions, kiosk info requests and opening app screens. WebHandleCallback takes
 * only event-listener commands, while ScriptHandleCallback also handles script responses, script
 * logs, API calls and a per-catalog key-value store. Replies travel back through sendToServer,
 * which wraps data, status and error into one JSON object, and callJSMethod, which evaluates
 * onKioskResponse(key, json[, tag]) in the same WebView. BaseHandleCallback keeps the event
 * callbacks it registered with the application so that a reload or onDestroy can unregister them.
 */
package com.telmelix.android.kiosk.ui.base.listener;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.torrofen.intentapi.IPrinterInfo;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.VirtuKiosk;
import com.telmelix.android.kiosk.api.client.APIClient;
import com.telmelix.android.kiosk.api.client.APIClientCallBack;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.task.PendingTask;
import com.telmelix.android.kiosk.misc.util.DeviceUtils;
import com.telmelix.android.kiosk.misc.util.FileUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.LogUtils;
import com.telmelix.android.kiosk.misc.util.ScriptUtils;
import com.telmelix.android.kiosk.misc.util.WifiUtils;
import com.telmelix.android.kiosk.model.db.DBCartModel;
import com.telmelix.android.kiosk.model.db.DBCatalogLanguageModel;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBKioskFloatingButton;
import com.telmelix.android.kiosk.model.db.DBScriptLogModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.model.db.DBScriptStorageItemModel;
import com.telmelix.android.kiosk.model.js.KioskResponseCommandType;
import com.telmelix.android.kiosk.model.ui.CatalogConfig;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.model.ui.print.FormPrintUtils;
import com.telmelix.android.kiosk.model.ui.print.PrintData;
import com.telmelix.android.kiosk.print.IDownloadAndPrintCallback;
import com.telmelix.android.kiosk.print.IPrinter;
import com.telmelix.android.kiosk.print.IPrinterResultCallback;
import com.telmelix.android.kiosk.print.PrintHandPrinter;
import com.telmelix.android.kiosk.print.PrinterServiceType;
import com.telmelix.android.kiosk.print.config.PrintConfig;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.helper.MimeTypeHelper;
import com.telmelix.android.kiosk.ui.helper.SmartScaleConnectHelper;
import com.telmelix.android.kiosk.ui.helper.WebViewHelper;
import com.telmelix.android.kiosk.ui.utils.OrderUtils;
import com.telmelix.android.kiosk.ui.utils.PrintController;
import com.telmelix.android.kiosk.ui.utils.TimeUtils;
import com.telmelix.android.kiosk.ui.utils.ToastUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSIAndroid {
    /**
     * Log tag used only when toast writes its message through LogUtils.
     */
    private static final String TAG = "JSIAndroid";
    private final Context context;
    /**
     * May be null: RELOAD, callJSMethod and BaseHandleCallback.clearFocus skip their work when it
     * is. It is the view that every reply script is evaluated in.
     */
    private final WebView webView;
    /**
     * Receives every command this class does not handle itself. Its concrete type also changes
     * built-in behavior: RELOAD clears event registrations only for a BaseHandleCallback, and
     * OPEN_CART adds script extras only for a ScriptHandleCallback.
     */
    private final HandleCallback handleCallback;
    /**
     * Set only in the constructor and only when the context implements
     * KioskFloatingButtonCallback. While it is null, cart commands and OPEN are refused with a
     * toast, SCREENSAVER does nothing, KIOSK_INFO reports 60000L as the screensaver time, and the
     * focus changes for TEXT_INPUT listeners are skipped.
     */
    private KioskFloatingButtonCallback kioskFloatingButtonCallback;

    public JSIAndroid(Context context, WebView webView, HandleCallback handleCallback) {
        this.context = context;
        this.webView = webView;
        this.handleCallback = handleCallback;
        // The host screen itself supplies the floating-button features, so a context that does not
        // implement the interface leaves the field null for the bridge's whole life.
        if (context instanceof KioskFloatingButtonCallback) {
            kioskFloatingButtonCallback = (KioskFloatingButtonCallback) context;
        }
    }

    /**
     * Overload for pages that pass no tag; the empty string makes callJSMethod use the
     * two-argument form of onKioskResponse.
     */
    @JavascriptInterface
    public void execute(String command, String payload) {
        execute(command, payload, "");
    }

    @JavascriptInterface
    public void execute(String command, String payload, String executeTag) {
        // Everything below runs later on the UI thread, so execute returns to the page at once,
        // with command, payload and executeTag captured by the runnable. Any outcome reaches the
        // page only through a later onKioskResponse call.
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The switch handles the built-in commands. Any JSICommand value it does not list
                // falls to default and is handed to handleCallback together with the raw command
                // string.
                JSICommand jsiCommand = JSICommand.getByCommand(command);
                switch (jsiCommand) {
                    // Shows the payload text as a toast; the page gets no reply.
                    case TOAST: {
                        toast(payload);
                    }
                    break;
                    // Event callbacks registered for the current page are unregistered first, and
                    // any TEXT_INPUT focus blocking is lifted. The reloaded page starts with no
                    // knowledge of those callbacks, yet they would otherwise stay registered with
                    // the application and keep sending onKioskResponse calls into it.
                    case RELOAD: {
                        if (handleCallback instanceof BaseHandleCallback) {
                            ((BaseHandleCallback) handleCallback).clearRegisterEvents(context);
                        }
                        if (webView != null) {
                            webView.reload();
                        }
                    }
                    break;
                    case SCREENSAVER: {
                        // Only reset_timer acts here. A payload without it, or with it false,
                        // leaves the timer alone, and so does a host without the floating-button
                        // callback.
                        ScreensaverConfig screensaverConfig = ScreensaverConfig.parse(payload);
                        if (kioskFloatingButtonCallback != null && screensaverConfig.reset_timer) {
                            kioskFloatingButtonCallback.resetScreenSaverTimer();
                        }
                    }
                    break;
                    case PRINT: {
                        // printConfig.mode picks the source of what is printed: TEXT and JSON go
                        // through printPages, while BASE64 and URL go through PrintController,
                        // which saves or downloads a file first. Results reach the page through
                        // sendPrintStatus, which also passes the outcome to OrderUtils when
                        // order_id is above zero.
                        PrintConfig printConfig = PrintConfig.parse(payload);
                        switch (printConfig.mode) {

                            // A plain text job is wrapped into a one-page PrintData holding a
                            // single text block. printer_mode is forced to THERMAL whatever the
                            // payload asked for, so printPages looks up the thermal printer.
                            case TEXT: {
                                // The page list and content list are created explicitly before
                                // anything is added, so the result does not depend on what
                                // parse(null) leaves in those fields.
                                PrintData printData = PrintData.parse(null);
                                printData.pages = new ArrayList<>();
                                PrintData.PrintPageModel printPageModel = PrintData.PrintPageModel.parse(null);
                                printPageModel.listContent = new ArrayList<>();
                                PrintData.PrintTextContent printTextContent = new PrintData.PrintTextContent(null);
                                printTextContent.text = printConfig.text;
                                printPageModel.listContent.add(printTextContent);

                                printData.pages.add(printPageModel);
                                printConfig.printer_mode = PrintData.PrinterMode.THERMAL;
                                printConfig.printData = printData;

                                printPages(printConfig, jsiCommand, executeTag);
                            }

                            break;
                            case JSON: {
                                // Here printData and printer_mode come straight from the parsed
                                // payload; a payload without pages gets an "Empty Print Pages"
                                // error reply from printPages.
                                printPages(printConfig, jsiCommand, executeTag);
                            }
                            break;
                            // The extension is needed to build the saved file's name; for example
                            // ext "pdf" gives FileUtils.getFileName(".pdf", ""). An empty ext only
                            // shows a toast, and the break leaves the mode switch, so the page
                            // receives no reply for this call.
                            case BASE64: {
                                if (TextUtils.isEmpty(printConfig.ext)) {
                                    toast("Empty ext.");
                                    break;
                                }
                                String fileName = FileUtils.getFileName("." + printConfig.ext, "");
                                // printConfig.url is passed to saveBase64AndPrint next to the
                                // generated file name. The start and complete callbacks only show
                                // progress toasts. Only download error, print completion and print
                                // error produce a reply, each through sendPrintStatus with the
                                // original command and executeTag.
                                PrintController
                                        .getInstance(context, KioskConfig.parse(context))
                                        .saveBase64AndPrint(fileName, printConfig.url, true, printConfig,
                                                new IDownloadAndPrintCallback() {
                                                    @Override
                                                    public void onDownloadStart() {
                                                        toast("Downloading ... File  = [" + fileName + "]");
                                                    }

                                                    @Override
                                                    public void onDownloadComplete() {
                                                        toast("File = [" + fileName + "] downloaded.");
                                                    }

                                                    @Override
                                                    public void onDownloadError(String message) {
                                                        toast("File = [" + fileName + "] download error = [" + message + "]");
                                                        sendPrintStatus(printConfig, jsiCommand, executeTag, "error", message);
                                                    }

                                                    @Override
                                                    public void onPrintComplete() {

                                                        toast("Print completed.");
                                                        // The success reply has status "success", an empty
                                                        // response object and an empty error.
                                                        sendPrintStatus(printConfig, jsiCommand, executeTag, "success", "");

                                                    }

                                                    @Override
                                                    public void onPrintError(String message) {
                                                        toast("Print Error = [" + message + "].");
                                                        sendPrintStatus(printConfig, jsiCommand, executeTag, "error", message);
                                                    }
                                                }
                                        );
                            }
                            break;
                            // URLUtil.guessFileName guesses the file name from the URL and from
                            // the MIME type MimeTypeHelper reports for it, and the result goes
                            // with the mode string through FileUtils.getFileName. The download and
                            // print callbacks mirror the BASE64 case but name the URL in their
                            // toasts.
                            case URL: {

                                String fileName = FileUtils.getFileName(
                                        URLUtil.guessFileName(printConfig.url, "",
                                                MimeTypeHelper.getInstance(context).getMimeType(printConfig.url)),
                                        printConfig.mode.mode);
                                PrintController
                                        .getInstance(context, KioskConfig.parse(context))
                                        .downloadUrlAndPrint(fileName, printConfig.url, true, printConfig,
                                                new IDownloadAndPrintCallback() {
                                                    @Override
                                                    public void onDownloadStart() {
                                                        toast("Downloading ... Url = [" + printConfig.url + "]");
                                                    }

                                                    @Override
                                                    public void onDownloadComplete() {
                                                        toast("Url = [" + printConfig.url + "] downloaded.");
                                                    }

                                                    @Override
                                                    public void onDownloadError(String message) {
                                                        toast("Url = [" + printConfig.url + "] download error = [" + message + "]");
                                                        sendPrintStatus(printConfig, jsiCommand, executeTag, "error", message);
                                                    }

                                                    @Override
                                                    public void onPrintComplete() {
                                                        toast("Print completed.");
                                                        sendPrintStatus(printConfig, jsiCommand, executeTag, "success", "");
                                                    }

                                                    @Override
                                                    public void onPrintError(String message) {
                                                        toast("Print Error = [" + message + "].");
                                                        sendPrintStatus(printConfig, jsiCommand, executeTag, "error", message);
                                                    }
                                                }
                                        );

                            }
                            break;
                        }
                    }
                    break;
                    // Answers with a JSON snapshot of the printer selected by printer_mode:
                    // whether it is connected and thermal, its vendor and product ids, name,
                    // description, and whether a job is running. It adds the kiosk print settings
                    // and, for a PrintHandPrinter, the installed version of the package checked
                    // below.
                    case PRINT_INFO: {
                        PrintConfig printConfig = PrintConfig.parse(payload);
                        JSONObject info = null;

                        String errorMessage = "";
                        KioskConfig kioskConfig = KioskConfig.parse(context);
                        // The config parsed here is reused for the kiosk_print_info block, so the
                        // printer and the settings come from the same snapshot.
                        IPrinter iPrinter = PrintController.getInstance(context, kioskConfig)
                                .getPrinter(printConfig.printer_mode);
                        // Without a printer for that mode, info stays null and the reply is an
                        // error saying "Printer Not found".
                        if (iPrinter == null) {
                            errorMessage = "Printer Not found";
                        } else {
                            try {
                                info = new JSONObject();

                                // The kiosk_print_info block is included only when the kiosk
                                // config has a print section. It carries the enable flag and the
                                // license values exactly as the config returns them.
                                if (kioskConfig != null && kioskConfig.print != null) {
                                    JSONObject jKioskPrintInfo = new JSONObject();
                                    jKioskPrintInfo.accumulate("enable", kioskConfig.print.isPrintable());
                                    jKioskPrintInfo.accumulate("license", kioskConfig.print.getLicense());
                                    jKioskPrintInfo.accumulate("license_password", kioskConfig.print.getLicensePassword());
                                    info.accumulate("kiosk_print_info", jKioskPrintInfo);
                                }

                                PrinterServiceType printerServiceType = iPrinter.getPrinterServiceType();

                                info.accumulate("is_connected", iPrinter.isPrinterConnected());
                                info.accumulate("is_thermal", printerServiceType.isThermal());
                                info.accumulate("vendor_id", printerServiceType.getVendorId());
                                info.accumulate("product_id", printerServiceType.getProductId());

                                // The default name joins the service type's printer name and name
                                // as "PrinterName ( Name )". For a PrintHandPrinter with a current
                                // printer, that printer's own name and description replace it, and
                                // is_printing reflects its running job. Other printers report an
                                // empty description and is_printing false.
                                String printerName = printerServiceType.getPrinterName() + " ( " + printerServiceType.getName() + " )";
                                String printerDescription = "";
                                boolean isPrinting = false;
                                if (iPrinter instanceof PrintHandPrinter) {
                                    PrintHandPrinter printHandPrinter = (PrintHandPrinter) iPrinter;
                                    IPrinterInfo printerInfo = printHandPrinter.getCurrentPrinter();
                                    if (printerInfo != null) {
                                        printerName = printerInfo.getName();
                                        printerDescription = printerInfo.getDescription();
                                    }

                                    isPrinting = printHandPrinter.isPrintRunning();

                                    // The version name and code are read for a fixed package name
                                    // and sent as printhand_app_version with the fields name and
                                    // code.
                                    String androidVersionName = DeviceUtils.getVersionName(context, "com.torrofen.printhand");
                                    int androidVersionCode = DeviceUtils.getVersionCode(context, "com.torrofen.printhand");

                                    JSONObject jsonObjectVersion = new JSONObject();
                                    jsonObjectVersion.accumulate("name", androidVersionName);
                                    jsonObjectVersion.accumulate("code", androidVersionCode);

                                    info.accumulate("printhand_app_version", jsonObjectVersion);
                                }
                                info.accumulate("printer_name", printerName);
                                info.accumulate("printer_description", printerDescription);
                                info.accumulate("is_printing", isPrinting);

                            } catch (Exception e) {
                                // Any exception while building discards the partial object, so the
                                // page receives either the whole snapshot or none, with the
                                // exception's message as the error.
                                errorMessage = e.getMessage();
                                info = null;
                            }
                        }

                        // This fallback keeps the reply an error. sendToServer derives the status
                        // from the error text, so null info with an empty message would otherwise
                        // be reported as status "success" with error "Unknown". An exception whose
                        // getMessage() is null lands here.
                        if (info == null) {
                            if (TextUtils.isEmpty(errorMessage)) {
                                errorMessage = LocalizeStringUtils.getString(context, R.string.err_something_went_wrong);
                            }
                        }

                        sendToServer(JSIAndroid.this, context, jsiCommand, executeTag, info, errorMessage);
                    }
                    break;
                    // CartConfig.parse accepts either a package_items array or a single item given
                    // at the top level of the payload. manageCart returns the resulting cart
                    // lines, which sendCartItems sends back; an empty or null list is answered as
                    // an "Empty Cart" error.
                    case MANAGE_CART: {
                        CartConfig cartConfig = CartConfig.parse(payload);
                        if (kioskFloatingButtonCallback == null) {
                            toast("This theme not support cart-management features.");
                            break;
                        }
                        List<DBCartModel> dbCartModels = kioskFloatingButtonCallback.manageCart(cartConfig.product_id, cartConfig.package_items);
                        sendCartItems(jsiCommand, executeTag, dbCartModels);
                    }
                    break;
                    // The payload's product_id is passed to readCart, and the reply has the same
                    // shape as for MANAGE_CART.
                    case READ_CART: {
                        CartConfig cartConfig = CartConfig.parse(payload);
                        if (kioskFloatingButtonCallback == null) {
                            toast("This theme not support cart-management features.");
                            break;
                        }
                        List<DBCartModel> dbCartModels = kioskFloatingButtonCallback.readCart(cartConfig.product_id);
                        sendCartItems(jsiCommand, executeTag, dbCartModels);
                    }
                    break;
                    case OPEN_CART: {
                        CartConfig cartConfig = CartConfig.parse(payload);
                        if (kioskFloatingButtonCallback == null) {
                            toast("This theme not support cart-management features.");
                            break;
                        }
                        // product_id always goes into the bundle. The remaining keys are added
                        // only when hide_preview is true and the handler is a
                        // ScriptHandleCallback, so for a WebHandleCallback hide_preview leaves the
                        // bundle unchanged. No reply is sent for OPEN_CART.
                        Bundle bundle = new Bundle();
                        bundle.putInt("product_id", cartConfig.product_id);
                        if (cartConfig.hide_preview) {
                            if (handleCallback instanceof ScriptHandleCallback) {
                                ScriptHandleCallback scriptHandleCallback = (ScriptHandleCallback) handleCallback;
                                // Extra keys passed along when the cart preview is hidden.
                                bundle.putParcelableArrayList("items", cartConfig.package_items);
                                bundle.putBoolean("hide_preview", cartConfig.hide_preview);
                                bundle.putString("user_info", cartConfig.user_info);
                                bundle.putString("request_id", cartConfig.request_id);
                                // productId and script are private to ScriptHandleCallback but
                                // readable here because both classes are nested in JSIAndroid.
                                // action_script_id is left out when the handler has no script.
                                bundle.putInt("action_product_id", scriptHandleCallback.productId);
                                if (scriptHandleCallback.script != null) {
                                    bundle.putInt("action_script_id", scriptHandleCallback.script.id);
                                }
                            }
                        }
                        kioskFloatingButtonCallback.showCart(bundle, false);
                    }
                    break;
                    // Clears the cart without replying to the page; the payload is ignored.
                    case CLEAR_CART: {
                        if (kioskFloatingButtonCallback == null) {
                            toast("This theme not support cart-management features.");
                            break;
                        }
                        kioskFloatingButtonCallback.clearCart();
                    }
                    break;
                    // The payload has the shape {"command": ..., "data": {"request_id": ...,
                    // "payload": {...}}}. Every reply in this block uses the inner command string
                    // as the onKioskResponse key, not the outer command. Error replies from
                    // getErrorJson echo request_id and the whole data object so the page can match
                    // them to its request.
                    case KIOSK_RESPONSE: {
                        JSONObject jObjResponse = JSONReader.getJSONObject(payload);
                        String strCommand = JSONReader.getString(jObjResponse, "command");
                        JSONObject jObjResponseData = JSONReader.getJSONObject(jObjResponse, "data");
                        int request_id = JSONReader.getInt(jObjResponseData, "request_id");
                        JSONObject jPayload = JSONReader.getJSONObject(jObjResponseData, "payload");
                        // The inner command picks the sub-request; a string that maps to none of
                        // the listed types falls to default and gets a "not supported" error.
                        KioskResponseCommandType responseCommandType = KioskResponseCommandType.getByCommand(strCommand);
                        switch (responseCommandType) {

                            case GET_INFO: {
                                getCredentialsKioskResponse(request_id, jObjResponseData, strCommand, executeTag);
                            }
                            break;
                            case KIOSK_INFO: {
                                // Builds the kiosk summary: id, title and code from settings;
                                // catalog fields only when the configured catalog row exists;
                                // language_title from the selected catalog language row, or "";
                                // the screensaver time; the theme code name; and the stored
                                // kiosk_attributes object, empty when absent. Any exception turns
                                // into an error reply carrying request_id.
                                ViewUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            JSONObject jsonObjectKioskConfig = JSONReader.getJSONObject(SettingHelper.getKioskConfig(context));
                                            JSONObject jsonObjectKioskAttr = JSONReader.getJSONObject(jsonObjectKioskConfig
                                                    , "kiosk_attributes", new JSONObject());

                                            JSONObject resp = new JSONObject();
                                            resp.accumulate("status", "success");
                                            resp.accumulate("request_id", request_id);
                                            resp.accumulate("kiosk_id", SettingHelper.getKioskId(context));
                                            resp.accumulate("kiosk_title", SettingHelper.getKioskTitle(context));
                                            resp.accumulate("kiosk_code", SettingHelper.getKioskCode(context));
                                            DBCatalogModel dbCatalogModel = DatabaseClient.getCatalog(context, SettingHelper.getKioskCatalogId(context));
                                            if (dbCatalogModel != null) {
                                                resp.accumulate("catalog_id", dbCatalogModel.id);
                                                resp.accumulate("catalog_title", TextUtils.isEmpty(dbCatalogModel.title) ? "" : dbCatalogModel.title);
                                                // A catalog row whose country_code is empty reports
                                                // catalog_country_code "IN", and one with an empty
                                                // language_code reports catalog_language_code "en".
                                                resp.accumulate("catalog_country_code", TextUtils.isEmpty(dbCatalogModel.country_code) ? "IN" : dbCatalogModel.country_code);
                                                resp.accumulate("catalog_language_code", TextUtils.isEmpty(dbCatalogModel.language_code) ? "en" : dbCatalogModel.language_code);

                                                DBCatalogLanguageModel dbCatalogLanguageModel = DatabaseClient.getCatalogLanguage(context, SettingHelper.getCatalogLanguageId(context), dbCatalogModel.id);
                                                resp.accumulate("language_title", (dbCatalogLanguageModel == null || TextUtils.isEmpty(dbCatalogLanguageModel.title)) ? "" : dbCatalogLanguageModel.title);
                                            }
                                            // 60000L is sent when the host has no floating-button
                                            // callback to ask.
                                            resp.accumulate("screensaver_time_millis", kioskFloatingButtonCallback == null ? 60000L : kioskFloatingButtonCallback.getScreenSaverTimeInMillis());
                                            resp.accumulate("kiosk_theme", SettingHelper.getKioskTheme(context).getThemeCodeName());
                                            resp.accumulate("kiosk_attributes", jsonObjectKioskAttr);
                                            callJSMethod(strCommand, resp.toString(), executeTag);
                                        } catch (Exception e) {
                                            callJSMethod(strCommand, getErrorJson(request_id, e.getMessage(), jObjResponseData), executeTag);
                                        }
                                    }
                                });
                            }
                            break;
                            case SMART_SCALE: {

                                // When the integration is disabled the page gets an immediate
                                // error. Otherwise SmartScaleConnectHelper.call is given this
                                // bridge, request_id and the payload object as text.
                                if (SmartScaleConnectHelper.isDisableSmartScale(context)) {
                                    callJSMethod(strCommand, getErrorJson(request_id, "Integration is disable.", jObjResponseData), executeTag);
                                } else {
                                    ViewUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // A missing payload object makes jPayload.toString()
                                                // throw. Like any other exception thrown
                                                // synchronously by the call, it becomes an error
                                                // reply with request_id.
                                                SmartScaleConnectHelper.call(context, JSIAndroid.this, request_id, jPayload.toString());
                                            } catch (Exception e) {
                                                callJSMethod(strCommand, getErrorJson(request_id, e.getMessage(), jObjResponseData), executeTag);
                                            }
                                        }
                                    });
                                }
                            }
                            break;
                            // An unknown sub-command gets an error naming the inner command, e.g.
                            // "Command : foo not supported.".
                            default: {
                                String msg = "Command : " + strCommand + " not supported.";
                                callJSMethod(strCommand, getErrorJson(request_id, msg, jObjResponseData), executeTag);
                            }
                            break;
                        }
                    }
                    break;
                    // Checks run in order: a floating-button host must exist, then the payload
                    // must be non-empty, then it must parse. Each failure shows a toast and sends
                    // no reply. The action then selects the screen to open, reading ids through
                    // OpenConfig.getId, and no branch replies to the page.
                    case OPEN: {
                        if (kioskFloatingButtonCallback == null) {
                            toast("This theme not support floating buttons.");
                            break;
                        }

                        if (TextUtils.isEmpty(payload)) {
                            toast("Empty data : [" + payload + "]");
                            break;
                        }

                        OpenConfig openConfig = OpenConfig.parse(payload);
                        if (openConfig == null) {
                            toast("Incorrect data : [" + payload + "]");
                            break;
                        }
                        switch (openConfig.action) {
                            case PRODUCT: {
                                // getId("product", "id") prefers ids.product and falls back to the
                                // top-level id. For example {"id":5} opens product 5, while
                                // {"ids":{"product":7}, "id":5} opens 7. The second argument is
                                // the negation of clear_backstack.
                                kioskFloatingButtonCallback.openProduct(openConfig.getId("product", "id"), !openConfig.clear_backstack);
                            }
                            break;
                            case PRODUCT_MAP_MINI_INFO: {
                                // The single-key getId does not fall back to the top-level id, so
                                // a payload without ids.product passes -1.
                                kioskFloatingButtonCallback.openProductMiniInfo(openConfig.getId("product"));
                            }
                            break;
                            case PRODUCT_TAKE_ME_THERE: {
                                kioskFloatingButtonCallback.openProductTakeMeThere(openConfig.getId("product"));
                            }
                            break;
                            case CATEGORY: {
                                kioskFloatingButtonCallback.openCategory(openConfig.getId("category", "id"), !openConfig.clear_backstack);
                            }
                            break;
                            case HOME: {
                                kioskFloatingButtonCallback.openHome();
                            }
                            break;
                            case BACK: {
                                kioskFloatingButtonCallback.onFragmentBackPressed();
                            }
                            break;
                            case SEARCH: {
                                kioskFloatingButtonCallback.openSearch();
                            }
                            break;
                            case MAP: {
                                kioskFloatingButtonCallback.openMap(openConfig.getId("map"));
                            }
                            break;
                            case MAP_FACILITY: {
                                // Both ids come from the ids object, and either one that is
                                // missing is passed as -1.
                                kioskFloatingButtonCallback.openMapFacility(openConfig.getId("map")
                                        , openConfig.getId("map_facility"));
                            }
                            break;
                            case CART: {
                                kioskFloatingButtonCallback.openCart();
                            }
                            break;
                            case SCRIPT: {
                                // Loads the stored script's code into this same WebView, replacing
                                // the current page. An id of 0 or below, including the -1 for a
                                // missing id, or an id with no stored script does nothing.
                                int id = openConfig.getId("script", "id");
                                if (id > 0) {
                                    DBScriptModel scriptModel = null;
                                    scriptModel = DatabaseClient.getScript(context, id);
                                    if (scriptModel != null) {
                                        WebViewHelper.loadHtml(context, webView, scriptModel.code);
                                    }
                                }
                            }
                            break;
                            case RFID_SCANNER: {
                                // The cart is opened with a bundle whose only entry, keyed by the
                                // RFID scanner integration name, is true.
                                Bundle bundle = new Bundle();
                                bundle.putBoolean(KioskConfig.IntegrationType.RFID_SCANNER.name, true);
                                kioskFloatingButtonCallback.openCart(bundle);
                            }
                            break;
                            case SCREENSAVER: {
                                kioskFloatingButtonCallback.openScreensaver();
                            }
                            break;
                            // Action names that DBKioskFloatingButton.Type.getByName cannot map
                            // become NA and only produce this toast.
                            case NA: {
                                toast("Undefined action");
                            }
                        }
                    }
                    break;
                    // The raw command string is forwarded with the enum so the handler can name it
                    // in its "not supported" toast.
                    default: {
                        if (handleCallback != null) {
                            handleCallback.onHandle(JSIAndroid.this, context, jsiCommand, command, payload, executeTag);
                        }
                    }
                    break;
                }
            }
        });
    }

    /**
     * Reads one entry from the configured catalog's CatalogConfig.credentials and replies with it
     * under info, together with kiosk id, title, code, catalog id and title, theme and
     * kiosk_attributes. The key "credentials", in any case, returns the whole credentials object;
     * any other key returns that entry's value. An empty key replies "Empty Key."; a missing
     * config, unparsable credentials or a missing key reply "Key : <key> not exist.".
     */
    private void getCredentialsKioskResponse(int request_id, JSONObject jObjResponseData, String strCommand, String executeTag) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String key = JSONReader.getString(jObjResponseData, "key");

                    if (TextUtils.isEmpty(key)) {
                        callJSMethod(strCommand, getErrorJson(request_id, "Empty Key.", jObjResponseData), executeTag);
                        return;
                    }

                    JSONObject jsonObjectKioskConfig = JSONReader.getJSONObject(SettingHelper.getKioskConfig(context));
                    JSONObject jsonObjectKioskAttr = JSONReader.getJSONObject(jsonObjectKioskConfig
                            , "kiosk_attributes", new JSONObject());

                    JSONObject resp = new JSONObject();
                    resp.accumulate("status", "success");
                    resp.accumulate("request_id", request_id);
                    resp.accumulate("kiosk_id", SettingHelper.getKioskId(context));
                    resp.accumulate("kiosk_title", SettingHelper.getKioskTitle(context));
                    resp.accumulate("kiosk_code", SettingHelper.getKioskCode(context));

                    DBCatalogModel dbCatalogModel = DatabaseClient.getCatalog(context, SettingHelper.getKioskCatalogId(context));
                    // Without a catalog row the reply is still a success, with catalog_id 0,
                    // catalog_title "" and no info field at all, because the credential lookup
                    // runs only in the else branch.
                    if (dbCatalogModel == null) {
                        resp.accumulate("catalog_id", 0);
                        resp.accumulate("catalog_title", "");
                    } else {
                        resp.accumulate("catalog_id", dbCatalogModel.id);
                        resp.accumulate("catalog_title", dbCatalogModel.title);

                        CatalogConfig catalogConfig = dbCatalogModel.getConfig();
                        if (catalogConfig == null) {
                            callJSMethod(strCommand, getErrorJson(request_id, "Key : " + key + " not exist.", jObjResponseData), executeTag);
                            return;
                        } else {
                            //catalogConfig != null
                            JSONObject jObjCredentials = JSONReader.getJSONObject(catalogConfig.credentials);
                            if (jObjCredentials == null) {
                                callJSMethod(strCommand, getErrorJson(request_id, "Key : " + key + " not exist.", jObjResponseData), executeTag);
                                return;
                            } else {
                                //jObjCredentials != null
                                if ("credentials".equalsIgnoreCase(key)) {
                                    resp.accumulate("info", jObjCredentials);
                                } else {
                                    if (jObjCredentials.has(key)) {
                                        Object value = jObjCredentials.opt(key);
                                        resp.accumulate("info", value == null ? "" : value);
                                    } else {
                                        callJSMethod(strCommand, getErrorJson(request_id, "Key : " + key + " not exist.", jObjResponseData), executeTag);
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    resp.accumulate("kiosk_theme", SettingHelper.getKioskTheme(context).getThemeCodeName());
                    resp.accumulate("kiosk_attributes", jsonObjectKioskAttr);
                    // Reached only after info, or the no-catalog defaults, has been set; the reply
                    // key is the inner command string.
                    callJSMethod(strCommand, resp.toString(), executeTag);
                } catch (Exception e) {
                    callJSMethod(strCommand, getErrorJson(request_id, e.getMessage(), jObjResponseData), executeTag);
                }
            }
        });
    }

    /**
     * Each cart line becomes an object holding its catalog, language, package and product ids,
     * base_product_id, quantity, price and note, and the list is sent as {"data": [...]}. An empty
     * or null list sends no data and the message "Empty Cart", so sendToServer marks the reply as
     * an error.
     */
    private void sendCartItems(JSICommand command, String executeTag, List<DBCartModel> dbCartModels) {
        JSONObject jObj = null;
        String message = "";
        try {
            if (dbCartModels == null || dbCartModels.isEmpty()) {
                message = "Empty Cart";
            } else {
                jObj = new JSONObject();
                JSONArray data = new JSONArray();

                for (DBCartModel dbCartModel : dbCartModels) {
                    JSONObject jObjItem = new JSONObject();

                    jObjItem.accumulate("catalog_id", dbCartModel.catalog_id);
                    jObjItem.accumulate("catalog_language_id", dbCartModel.catalog_language_id);
                    jObjItem.accumulate("package_id", dbCartModel.package_id);
                    jObjItem.accumulate("product_id", dbCartModel.product_id);
                    jObjItem.accumulate("base_product_id", dbCartModel.base_product_id);
                    jObjItem.accumulate("quantity", dbCartModel.quantity);
                    jObjItem.accumulate("price", dbCartModel.price);
                    jObjItem.accumulate("note", dbCartModel.note);

                    data.put(jObjItem);
                }

                jObj.accumulate("data", data);
            }
        } catch (Exception e) {
            // If an item throws while being built, jObj already exists but has no data array yet.
            // The reply is then an error carrying an object without data and the exception
            // message.
            message = e.getMessage();
        }
        sendToServer(JSIAndroid.this, context, command, executeTag, jObj, message);
    }

    /**
     * The third parameter is the page's executeTag, passed unchanged to every status reply. When
     * pages are present, the printer lookup and printing happen inside the runnable given to
     * PrintData.loadDataInBackground, using the printer mode captured before loading starts.
     */
    private void printPages(PrintConfig printConfig, JSICommand jsiCommand, String functionName) {
        PrintData.PrinterMode printerMode = printConfig.printer_mode;
        PrintData printData = printConfig.printData;
        if (printData == null || printData.pages == null || printData.pages.isEmpty()) {
            String errorMessage = "Empty Print Pages";
            sendPrintStatus(printConfig,
                    jsiCommand, functionName, "error", errorMessage);
        } else {
            PrintData.loadDataInBackground(context, printData, new Runnable() {
                @Override
                public void run() {
                    PrintController printController = PrintController.getInstance(context, KioskConfig.parse(context));
                    IPrinter iPrinter = printController.getPrinter(printerMode);
                    // A PrintHandPrinter receives only image blocks, collected across all pages in
                    // page order and printed through FormPrintUtils.printPaperPhoto starting at
                    // index 0. Text blocks are not part of this path.
                    if (iPrinter instanceof PrintHandPrinter) {
                        PrintHandPrinter printHandPrinter = (PrintHandPrinter) iPrinter;
                        if (printData != null) {
                            ArrayList<PrintData.PrintImageContent> listPhotos = new ArrayList<>();
                            if (printData.pages != null && !printData.pages.isEmpty()
                            ) {
                                for (PrintData.PrintPageModel page : printData.pages) {
                                    if (page != null && page.listContent != null &&
                                            !page.listContent.isEmpty()) {
                                        for (PrintData.BasePrintContent block : page.listContent) {
                                            if (block instanceof PrintData.PrintImageContent) {
                                                PrintData.PrintImageContent printImageContent = (PrintData.PrintImageContent) block;
                                                // An image block counts only when its bitmap is set
                                                // and isLoaded() is true, so images that did not
                                                // load are dropped; if none remain, nothing is
                                                // printed.
                                                if (printImageContent.bitmap != null && printImageContent.isLoaded()) {
                                                    listPhotos.add(printImageContent);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            if (!listPhotos.isEmpty()) {
                                FormPrintUtils.printPaperPhoto(context, printController, listPhotos, 0);
                            }
                        }
                    } else if (iPrinter != null && iPrinter.getPrinterServiceType().isThermal()) {
                        // Any other printer must report a thermal service type to receive the
                        // whole PrintData, and its callback replies with success or with the error
                        // message.
                        printController.printData(printData, new IPrinterResultCallback() {
                            @Override
                            public void onPrintComplete() {
                                toast("Print completed.");
                                sendPrintStatus(printConfig, jsiCommand, functionName, "success", "");
                            }

                            @Override
                            public void onPrintError(String message) {
                                toast("Print Error = [" + message + "].");
                                sendPrintStatus(printConfig, jsiCommand, functionName, "error", message);
                            }
                        });
                    } else {
                        // No printer for the mode, or one that is neither a PrintHandPrinter nor
                        // thermal, gets the "Printer Not found" reply.
                        sendPrintStatus(printConfig, jsiCommand, functionName, "error", "Printer Not found");
                    }
                }
            });
        }
    }

    /**
     * Replies to the page with the given status and an empty response object. When order_id is
     * above zero it then reports the outcome through OrderUtils, along with the printer for that
     * mode. The order message is "Print Successfully" for status success in any case, the error
     * text for other statuses, or "Print error" when that text is empty; status "error" with error
     * "" reports "Print error".
     */
    private void sendPrintStatus(PrintConfig printConfig,
                                 JSICommand jsiCommand, String executeTag,
                                 String status, String error) {
        // The explicit status stops sendToServer from deriving one. Because data is a non-null
        // empty object, an empty error stays "" rather than becoming "Unknown".
        sendToServer(JSIAndroid.this, context, jsiCommand, executeTag,
                status, new JSONObject(), error);

        if (printConfig != null && printConfig.order_id > 0) {
            String msg = "error";
            if ("success".equalsIgnoreCase(status)) {
                msg = "Print Successfully";
            } else {
                if (TextUtils.isEmpty(error)) {
                    msg = "Print error";
                } else {
                    msg = error;
                }
            }
            OrderUtils.sendPrintStatus(context,
                    SettingHelper.getKioskCatalogId(context), printConfig.order_id,
                    status, msg,
                    PrintController.getInstance(context, KioskConfig.parse(context)).getPrinter(printConfig.printer_mode));

        }
    }

    /**
     * Shape of every error reply on the KIOSK_RESPONSE paths: {"status":"error", "request_id":n,
     * "error":message, "data":request data}. An empty or null message becomes "Unknown" and null
     * data becomes {}. A JSON failure is ignored, and whatever was built so far is returned.
     */
    private String getErrorJson(int request_id, String message, JSONObject responseData) {
        JSONObject resp = new JSONObject();
        try {
            resp.accumulate("status", "error");
            resp.accumulate("request_id", request_id);
            resp.accumulate("error", TextUtils.isEmpty(message) ? "Unknown" : message);
            resp.accumulate("data", responseData == null ? new JSONObject() : responseData);
        } catch (Exception e) {
            //ignore
        }
        return resp.toString();
    }

    /**
     * Convenience overload that passes a null status, so the status is derived from the error
     * text.
     */
    public static void sendToServer(JSIAndroid jSIAndroid, Context context, JSICommand command,
                                    String executeTag, JSONObject data, String error) {
        sendToServer(jSIAndroid, context, command, executeTag, null, data, error);
    }

    /**
     * Builds {"status", "response", "error"} and hands it to callJSMethod. With no explicit
     * status, a non-empty error gives "error" and an empty one "success"; response is data, or {}
     * when data is null. An empty error becomes "Unknown" when data is null and "" otherwise.
     * Traces: (data, "") gives success with error ""; (null, "No Internet Access.") gives error;
     * (null, "") gives status "success" with error "Unknown".
     */
    public static void sendToServer(JSIAndroid jSIAndroid, Context context, JSICommand command,
                                    String executeTag, String status, JSONObject data, String error) {

        // A null bridge, context or command drops the reply without any notice to the page.
        if (jSIAndroid == null || context == null || command == null) {
            return;
        }

        JSONObject jObjResult = new JSONObject();
        try {
            if (TextUtils.isEmpty(status)) {
                jObjResult.accumulate("status", TextUtils.isEmpty(error) ? "success" : "error");
            } else {
                jObjResult.accumulate("status", status);
            }
            jObjResult.accumulate("response", data == null ? new JSONObject() : data);
            if (TextUtils.isEmpty(error)) {
                error = data == null ? "Unknown" : "";
            }
            jObjResult.accumulate("error", error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply key is the enum's command string, not the raw text the page passed to execute.
        jSIAndroid.callJSMethod(command.command, jObjResult.toString(), executeTag);
    }

    /**
     * Without a tag the generated call is onKioskResponse('key' , 'value'); with one, a third
     * argument carries it. For example key "print" and value {"error":"it's"} produce
     * onKioskResponse('print' , '{"error":"it\'s"}');. The page must define onKioskResponse for
     * replies to arrive.
     */
    public void callJSMethod(String key, String value, String executeTag) {
        callJSMethod(
                TextUtils.isEmpty(executeTag)
                        ? "onKioskResponse('" + escapeJsString(key) + "' , '" + escapeJsString(value) + "');"
                        : "onKioskResponse('" + escapeJsString(key) + "' , '" + escapeJsString(value) + "' , '" + escapeJsString(executeTag) + "');"
        );
    }

    // Escapes a value so it stays inside a single-quoted JavaScript string literal.
    private static String escapeJsString(String value) {
        // A null value stays null, and the string concatenation in callJSMethod then inserts the
        // four letters null between the quotes.
        if (value == null) {
            return null;
        }
        // Backslashes must be doubled first. If quotes were escaped first, the backslash added
        // before each quote would itself be doubled, leaving a bare quote that ends the literal.
        // For example a'b becomes a\'b, and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * Evaluates any script in the page on the UI thread. The null result callback discards the
     * script's return value, and a null webView makes the call a no-op.
     */
    public void callJSMethod(String function) {
        ViewUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView == null) {
                    return;
                }
                webView.evaluateJavascript(function, null);
            }
        });
    }

    private void toast(String message) {
        toast(message, false);
    }

    /**
     * The message is logged through LogUtils.sysLog with the given flag and TAG before the toast
     * is shown; the one-argument form passes false.
     */
    private void toast(String message, boolean sysLog) {
        LogUtils.sysLog(sysLog, TAG, "toast = " + message);
        ToastUtils.toast(context, message);
    }

    /**
     * Receives the commands JSIAndroid does not handle itself. onHandle runs on the UI thread
     * because execute posts before dispatching, and onDestroy is where a handler releases what it
     * registered.
     */
    public interface HandleCallback {

        void onHandle(JSIAndroid jsiAndroid, Context context, JSICommand command,
                      String commandCode,
                      String payload, String executeTag);

        void onDestroy(Context context);
    }

    /**
     * Keeps at most one event callback per EventListenerType and registers it with the application
     * object when that object is a VirtuKiosk. Registering, unregistering and clearing all go
     * through the map, so clearRegisterEvents can undo everything registered since the last clear.
     */
    public abstract static class BaseHandleCallback implements HandleCallback {

        /**
         * The last bridge seen by handleCommandEventListener. The focus helpers read it, so until
         * the first event command they do nothing.
         */
        private JSIAndroid jsiAndroid;
        /**
         * A second registration for the same event reuses the stored callback. That callback was
         * built with the first call's data, command and executeTag, so later registrations keep
         * replying under the first executeTag.
         */
        private final Map<VirtuKiosk.EventListenerType, VirtuKiosk.EventResultCallback> mapCallbacks = new HashMap<>();

        protected void handleCommandEventListener(JSIAndroid jsiAndroid, Context context, JSICommand command,
                                                  String commandCode,
                                                  String payload, String executeTag) {
            this.jsiAndroid = jsiAndroid;
            // A missing or unrecognized event name maps to NA and returns without replying or
            // registering anything.
            EventConfig eventConfig = EventConfig.parse(payload);
            if (eventConfig.event == null ||
                    eventConfig.event == VirtuKiosk.EventListenerType.NA) {
                return;
            }

            VirtuKiosk.EventResultCallback callback
                    = mapCallbacks.get(eventConfig.event);

            // data is itself a JSON text, and its unregister flag decides between removing and
            // adding.
            JSONObject jData = JSONReader.getJSONObject(eventConfig.data);

            boolean unRegister = JSONReader.getBoolean(jData, "unregister");

            if (unRegister) {
                if (callback != null) {
                    mapCallbacks.remove(eventConfig.event);
                }
            } else {
                if (callback == null) {
                    // Each event result is sent with the EVENT_LISTENER command and the executeTag
                    // of the registering call. onResponse passes the data with a null error,
                    // giving status success; onError passes null data with the message, giving
                    // status error.
                    callback = new VirtuKiosk.BaseEventResultCallback(eventConfig.data) {
                        @Override
                        public void onResponse(JSONObject jData) {
                            sendToServer(jsiAndroid, context, command, executeTag, jData, null);
                        }

                        @Override
                        public void onError(String message) {
                            sendToServer(jsiAndroid, context, command, executeTag, null, message);
                        }
                    };
                    mapCallbacks.put(eventConfig.event, callback);
                }
            }

            // Registration happens only when the application object is a VirtuKiosk; otherwise the
            // map still changes but nothing is registered.
            Context applicationContext = context.getApplicationContext();
            if (applicationContext instanceof VirtuKiosk) {
                VirtuKiosk virtuKiosk = (VirtuKiosk) applicationContext;
                if (unRegister) {
                    // Unregistering a TEXT_INPUT listener gives the host's views back
                    // FOCUS_AFTER_DESCENDANTS.
                    if (eventConfig.event == VirtuKiosk.EventListenerType.TEXT_INPUT) {
                        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    }
                    virtuKiosk.unRegisterEventListener(eventConfig.event, callback);
                } else {
                    // While a TEXT_INPUT listener is active, the web view's focus is cleared and
                    // then descendant focus is blocked. Clearing comes first so that no page field
                    // keeps focus once blocking starts.
                    if (eventConfig.event == VirtuKiosk.EventListenerType.TEXT_INPUT) {
                        clearFocus();
                        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    }
                    virtuKiosk.registerEventListener(eventConfig.event, eventConfig.data, callback);
                }
            }

        }

        /**
         * Does nothing until a bridge is known, or when the host lacks the floating-button
         * callback.
         */
        private void setDescendantFocusability(int focusability) {
            if (jsiAndroid != null && jsiAndroid.kioskFloatingButtonCallback != null) {
                jsiAndroid.kioskFloatingButtonCallback.setDescendantFocusability(focusability);
            }
        }

        private void clearFocus() {
            if (jsiAndroid != null && jsiAndroid.webView != null) {
                jsiAndroid.webView.clearFocus();
            }
        }

        /**
         * Unregisters every stored callback, restoring focusability when a TEXT_INPUT listener was
         * among them, and then empties the map. The map is emptied even when context is null or
         * the application is not a VirtuKiosk.
         */
        public void clearRegisterEvents(Context context) {
            if (context != null) {
                Context applicationContext = context.getApplicationContext();
                if (applicationContext instanceof VirtuKiosk) {
                    VirtuKiosk virtuKiosk = (VirtuKiosk) applicationContext;

                    for (VirtuKiosk.EventListenerType key : mapCallbacks.keySet()) {
                        virtuKiosk.unRegisterEventListener(key, mapCallbacks.get(key));
                        if (key == VirtuKiosk.EventListenerType.TEXT_INPUT) {
                            setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        }
                    }
                }
            }
            mapCallbacks.clear();
        }

        @Override
        public void onDestroy(Context context) {
            // Destruction releases the same registrations that a reload does.
            clearRegisterEvents(context);
        }
    }

    /**
     * A handler whose only supported command is EVENT_LISTENER. Every other forwarded command just
     * shows a "not supported in resource" toast, and the page gets no reply.
     */
    public static class WebHandleCallback extends BaseHandleCallback {

        @Override
        public void onHandle(JSIAndroid jsiAndroid, Context context, JSICommand command,
                             String commandCode,
                             String payload,
                             String executeTag
        ) {
            switch (command) {
                case EVENT_LISTENER: {
                    handleCommandEventListener(jsiAndroid, context, command, commandCode, payload, executeTag);
                }
                break;
                default: {
                    ToastUtils.toast(context, "Command : " + commandCode + " not supported in resource.");
                }
            }
        }
    }

    /**
     * Handler for a page running a stored script, bound to the product id and script it was
     * created with. Storage commands are scoped by the kiosk's catalog id, and script logs by
     * catalog, script id, session and group. API calls carry script.id in their bundle.
     */
    public static class ScriptHandleCallback extends BaseHandleCallback {
        private final int productId;
        /**
         * Also read by OPEN_CART in JSIAndroid for action_script_id; most commands here read
         * script.id.
         */
        private final DBScriptModel script;

        public ScriptHandleCallback(int productId, DBScriptModel script) {
            this.productId = productId;
            this.script = script;
        }

        @Override
        public void onHandle(JSIAndroid jsiAndroid, Context context, JSICommand command,
                             String commandCode,
                             String payload,
                             String executeTag) {
            // Only the STORE_* branches fill these. Each copies them into final locals before
            // posting the reply, since the runnable can only capture effectively final variables.
            JSONObject jFinalResult = null;
            String finalError = "";
            // Read once per call and used by SCRIPT_LOG and the storage commands.
            int catalogId = SettingHelper.getKioskCatalogId(context);
            switch (command) {
                case SCRIPT_RESPONSE: {
                    // The payload goes to ScriptUtils unchanged, and no reply is sent to the page.
                    ScriptUtils.submitScriptResponse(context, productId, script, payload);
                }
                break;
                // Needs a session for this script plus non-empty group, key and value; otherwise a
                // toast lists the four values. Neither outcome replies to the page.
                case SCRIPT_RESPONSE_INTERIM: {
                    JSONObject jPayload = JSONReader.getJSONObject(payload);
                    String group = JSONReader.getString(jPayload, "group");
                    String key = JSONReader.getString(jPayload, "key");
                    String value = JSONReader.getString(jPayload, "value");
                    String session = ScriptUtils.getSession(context, script.id);
                    if (TextUtils.isEmpty(session)
                            || TextUtils.isEmpty(group)
                            || TextUtils.isEmpty(key)
                            || TextUtils.isEmpty(value)
                    ) {
                        ToastUtils.toast(context, "Invalid Call : { session = "
                                + session + ", group = " + group + ", key = "
                                + key + ", value = " + value + " }");
                    } else {
                        ScriptUtils.submitScriptResponseInterim(context, productId, script, group, key, value);
                    }
                }
                break;
                case SCRIPT_RESPONSE_LIVE: {
                    // Without internet access the page gets an immediate "No Internet Access."
                    // error, and nothing is submitted.
                    if (!WifiUtils.isInternetAccess(context)) {
                        sendToServer(jsiAndroid, context, command, executeTag, null, "No Internet Access.");
                        break;
                    }
                    // The callback's response string has three outcomes. An empty string or the
                    // "api_client_failed" marker gives "Api Failed."; text that does not parse as
                    // a JSON object gives "Empty/Invalid Response."; otherwise the reply carries
                    // status, status_code, error, error_code and message where present, plus the
                    // response's data object.
                    ScriptUtils.submitScriptResponseLive(context, productId, script, payload,
                            new APIClientCallBack() {
                                @Override
                                public void onApiClientSuccess(String response, APIClientCallBack.TAG tag) {
                                    ViewUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (TextUtils.isEmpty(response) || "api_client_failed".equalsIgnoreCase(response)) {
                                                sendToServer(jsiAndroid, context, command, executeTag, null, "Api Failed.");
                                            } else {

                                                JSONObject jResponse = JSONReader.getJSONObject(response);

                                                if (jResponse == null) {
                                                    sendToServer(jsiAndroid, context, command, executeTag, null, "Empty/Invalid Response.");
                                                } else {
                                                    JSONObject jResult = new JSONObject();
                                                    try {
                                                        String[] keys = {"status", "status_code", "error", "error_code", "message"};
                                                        for (String key : keys) {
                                                            copyJsonValue(jResponse, key, jResult);
                                                        }
                                                        // Only the response's data object is nested here,
                                                        // unlike callScriptApi, which nests the whole
                                                        // response.
                                                        jResult.put("data", JSONReader.getJSONObject(jResponse, "data"));
                                                    } catch (JSONException e) {
                                                        //ignore
                                                    }
                                                    // The empty error makes the bridge status "success";
                                                    // the API's own status and error travel inside the
                                                    // response object.
                                                    sendToServer(jsiAndroid, context, command, executeTag, jResult, "");
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                }
                break;
                case SCRIPT_LOG: {
                    // Logs are written only for a script with id 1 or above; the payload carries
                    // group, key and value.
                    if (script != null && script.id >= 1) {
                        insertOrUpdateScriptLog(context, catalogId, payload);
                    }
                }
                break;
                case RESET_SCRIPT_LOG_SESSION: {
                    // Clears the script log session through ScriptUtils; no reply is sent.
                    ScriptUtils.resetSession(context);
                }
                break;
                // The bundle carries script_id and the payload's path, and callScriptApi adds the
                // payload's data object as text when present.
                case SCRIPT_API: {
                    JSONObject requestJson = JSONReader.getJSONObject(payload);
                    String path = JSONReader.getString(requestJson, "path");
                    Bundle bundle = new Bundle();
                    bundle.putInt("script_id", script.id);
                    bundle.putString("path", path);
                    callScriptApi(context, jsiAndroid, command, executeTag, bundle, requestJson);
                }
                break;
                // Like SCRIPT_API but without a path; callProxyApi encodes the reply body instead
                // of parsing it.
                case API_PROXY: {
                    JSONObject requestJson = JSONReader.getJSONObject(payload);
                    Bundle bundle = new Bundle();
                    bundle.putInt("script_id", script.id);
                    callProxyApi(context, jsiAndroid, command, executeTag, bundle, requestJson);
                }
                break;
                // The row is looked up by catalog id and key only, while STORE_UPDATE also passes
                // script.id. The value comes back as a JSON object when it parses as one, and
                // otherwise as its raw text or ""; stored {"a":1} returns an object and stored abc
                // returns "abc".
                case STORE_GET: {
                    JSONObject jPayload = JSONReader.getJSONObject(payload);
                    String key = JSONReader.getString(jPayload, "key");
                    DBScriptStorageItemModel dbScriptStorageItemModel = DatabaseClient.getScriptStorageItem(context
                            , catalogId, key);
                    if (dbScriptStorageItemModel == null) {
                        finalError = "key = " + key + " not found.";
                    } else {
                        jFinalResult = new JSONObject();
                        try {
                            jFinalResult.accumulate("script_id", dbScriptStorageItemModel.script_id);
                            jFinalResult.accumulate("key", dbScriptStorageItemModel.key);
                            String value = dbScriptStorageItemModel.value;
                            JSONObject jValue = JSONReader.getJSONObject(value);
                            if (jValue == null) {
                                jFinalResult.accumulate("value", TextUtils.isEmpty(value) ? "" : value);
                            } else {
                                jFinalResult.accumulate("value", jValue);
                            }
                        } catch (JSONException e) {
                            //ignore
                        }
                    }
                    JSONObject finalResult = jFinalResult;
                    String finalErrorMessage = finalError;
                    // The reply is posted to the UI thread, like the asynchronous API replies.
                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendToServer(jsiAndroid, context, command, executeTag, finalResult, finalErrorMessage);
                        }
                    });
                }
                break;
                case STORE_UPDATE: {
                    JSONObject jPayload = JSONReader.getJSONObject(payload);
                    String key = JSONReader.getString(jPayload, "key");
                    String value = JSONReader.getString(jPayload, "value");
                    // A result below 1 counts as failure and is answered "key = <key> not
                    // updated."; otherwise the reply is {"status":"success"}.
                    long l = DatabaseClient.insertScriptStorageItem(context
                            , catalogId, script.id, key, value);
                    if (l < 1) {
                        finalError = "key = " + key + " not updated.";
                    } else {
                        jFinalResult = new JSONObject();
                        try {
                            jFinalResult.put("status", "success");
                        } catch (JSONException e) {
                            //ignore
                        }
                    }

                    JSONObject finalResult = jFinalResult;
                    String finalErrorMessage = finalError;
                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendToServer(jsiAndroid, context, command, executeTag, finalResult, finalErrorMessage);
                        }
                    });
                }
                break;
                case STORE_DELETE: {
                    JSONObject jPayload = JSONReader.getJSONObject(payload);
                    String key = JSONReader.getString(jPayload, "key");
                    // The number of removed rows decides the reply, so deleting a key that does
                    // not exist yields "key = <key> not deleted.".
                    int l = DatabaseClient.removeScriptStorageItem(context
                            , catalogId, key);
                    if (l < 1) {
                        finalError = "key = " + key + " not deleted.";
                    } else {
                        jFinalResult = new JSONObject();
                        try {
                            jFinalResult.put("status", "success");
                        } catch (JSONException e) {
                            //ignore
                        }
                    }

                    JSONObject finalResult = jFinalResult;
                    String finalErrorMessage = finalError;
                    ViewUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            sendToServer(jsiAndroid, context, command, executeTag, finalResult, finalErrorMessage);
                        }
                    });
                }
                break;
                // Scripts share the same event registration path as web pages, including the map
                // of callbacks kept by BaseHandleCallback.
                case EVENT_LISTENER: {
                    handleCommandEventListener(jsiAndroid, context, command, commandCode, payload, executeTag);
                }
                break;
                // Any other forwarded command just shows a "not supported in script" toast, and
                // the page gets no reply.
                default: {
                    ToastUtils.toast(context, "Command : " + commandCode + " not supported in script.");
                }
            }
        }

        /**
         * Keeps one log row per catalog, script, session and group. A first entry stores
         * created_at, submitted_at, session, group_tag, product_id and log (a JSON text holding
         * {key: value}) with status RECEIVED. Later entries keep the old created_at, refresh
         * submitted_at, merge the new key into the old log and mark the row UPDATED. Every valid
         * call ends by submitting all pending script logs.
         */
        private void insertOrUpdateScriptLog(Context context, int catalogId, String payload) {
            JSONObject jPayload = JSONReader.getJSONObject(payload);
            String group = JSONReader.getString(jPayload, "group");
            String key = JSONReader.getString(jPayload, "key");
            String value = JSONReader.getString(jPayload, "value");
            int scriptId = script.id;
            String session = ScriptUtils.getSession(context, scriptId);
            // Invalid input only shows a toast listing session, group, key and value; nothing is
            // stored or submitted.
            if (TextUtils.isEmpty(session)
                    || TextUtils.isEmpty(group)
                    || TextUtils.isEmpty(key)
                    || TextUtils.isEmpty(value)
            ) {
                ToastUtils.toast(context, "Invalid Call : { session = "
                        + session + ", group = " + group + ", key = "
                        + key + ", value = " + value + " }");
            } else {
                DBScriptLogModel dbScriptLogModel = DatabaseClient.getScriptLog(context, catalogId, scriptId, session, group);
                if (dbScriptLogModel == null) {
                    JSONObject jobj = null;
                    try {
                        jobj = new JSONObject();
                        JSONObject jLog = new JSONObject();
                        jLog.put(key, value);
                        jobj.accumulate("created_at", TimeUtils.getDeviceTimeInGMT());
                        jobj.accumulate("submitted_at", TimeUtils.getDeviceTimeInGMT());
                        jobj.accumulate("session", session);
                        jobj.accumulate("group_tag", group);
                        jobj.accumulate("log", jLog.toString());
                        jobj.accumulate("product_id", productId);
                    } catch (JSONException e) {
                        // On a JSON failure nothing is inserted, but pending logs are still
                        // submitted below.
                        jobj = null;
                    }

                    if (jobj != null) {
                        DBScriptLogModel dbScriptLogModelNew = new DBScriptLogModel();
                        dbScriptLogModelNew.catalog_id = catalogId;
                        dbScriptLogModelNew.script_id = scriptId;
                        dbScriptLogModelNew.session = session;
                        dbScriptLogModelNew.group = group;
                        dbScriptLogModelNew.status = PendingTask.STATUS.RECEIVED.status;
                        dbScriptLogModelNew.response = jobj.toString();
                        DatabaseClient.insertScriptLog(context, dbScriptLogModelNew);
                    }
                } else {
                    JSONObject jobj = new JSONObject();
                    try {
                        JSONObject jResponseOld = JSONReader.getJSONObject(dbScriptLogModel.response);
                        // An old response that is not a JSON object gets a fresh created_at
                        // instead of the stored one.
                        if (jResponseOld == null) {
                            jobj.accumulate("created_at", TimeUtils.getDeviceTimeInGMT());
                        } else {
                            jobj.accumulate("created_at", JSONReader.getString(jResponseOld, "created_at"));
                        }

                        jobj.accumulate("session", session);
                        jobj.accumulate("group_tag", group);
                        jobj.accumulate("product_id", productId);
                        jobj.accumulate("submitted_at", TimeUtils.getDeviceTimeInGMT());

                        JSONObject jLog = new JSONObject();
                        jLog.put(key, value);

                        JSONObject jLogExtra = JSONReader.getJSONObject(JSONReader.getString(jResponseOld, "log"));
                        if (jLogExtra != null) {
                            Iterator<String> iterator = jLogExtra.keys();
                            while (iterator.hasNext()) {
                                String newKey = iterator.next();
                                // The new key wins and old keys are kept. For example, old log
                                // {"a":"1","b":"2"} with key a and value 3 becomes
                                // {"a":"3","b":"2"}.
                                if (!jLog.has(newKey)) {
                                    jLog.put(newKey, jLogExtra.get(newKey));
                                }
                            }
                        }

                        jobj.accumulate("log", jLog.toString());

                    } catch (JSONException e) {
                        jobj = null;
                    }
                    if (jobj != null) {
                        dbScriptLogModel.status = PendingTask.STATUS.UPDATED.status;
                        dbScriptLogModel.response = jobj.toString();
                        DatabaseClient.updateScriptLog(context, dbScriptLogModel);
                    }
                }
                // Runs after every valid call, whether the row was inserted, updated, or left
                // unchanged by a JSON failure.
                ScriptUtils.submitAllPendingScriptLogs(context);
            }
        }

        /**
         * Calls the script API with the bundle built in onHandle, adding the request's data object
         * as text. Failures are answered as in SCRIPT_RESPONSE_LIVE, but on success the whole
         * parsed response is nested as data.
         */
        private void callScriptApi(Context context, JSIAndroid jsiAndroid,
                                   JSICommand command,
                                   String executeTag,
                                   Bundle bundle,
                                   JSONObject requestJson) {

            JSONObject data = JSONReader.getJSONObject(requestJson, "data");
            if (data != null) {
                bundle.putString("data", data.toString());
            }

            APIClient.callScriptApi(context,
                    new APIClientCallBack() {
                        @Override
                        public void onApiClientSuccess(String response, APIClientCallBack.TAG tag) {
                            ViewUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (TextUtils.isEmpty(response) || "api_client_failed".equalsIgnoreCase(response)) {
                                        sendToServer(jsiAndroid, context, command, executeTag, null, "Api Failed.");
                                    } else {

                                        JSONObject jResponse = JSONReader.getJSONObject(response);

                                        if (jResponse == null) {
                                            sendToServer(jsiAndroid, context, command, executeTag, null, "Empty/Invalid Response.");
                                        } else {
                                            JSONObject jResult = new JSONObject();
                                            try {
                                                String[] keys = {"status", "status_code", "error", "error_code", "message"};
                                                for (String key : keys) {
                                                    copyJsonValue(jResponse, key, jResult);
                                                }
                                                // Because the whole response is nested, the copied
                                                // status fields appear both at the top level and
                                                // inside data.
                                                jResult.put("data", jResponse);
                                            } catch (JSONException e) {
                                                //ignore
                                            }
                                            sendToServer(jsiAndroid, context, command, executeTag, jResult, "");
                                        }
                                    }
                                }
                            });
                        }
                    }, bundle, APIThread.THREAD_TYPE.FOREGROUND_THREAD);
        }

        /**
         * Calls the proxy API and returns the raw body without parsing it. The text becomes bytes
         * in the platform default charset, is Base64-encoded with DEFAULT flags, and is then
         * URL-encoded as UTF-8, so the page has to URL-decode and then Base64-decode the data
         * field.
         */
        private void callProxyApi(Context context, JSIAndroid jsiAndroid,
                                  JSICommand command,
                                  String executeTag,
                                  Bundle bundle,
                                  JSONObject requestJson) {

            JSONObject data = JSONReader.getJSONObject(requestJson, "data");
            if (data != null) {
                bundle.putString("data", data.toString());
            }

            APIClient.callProxyApi(context,
                    new APIClientCallBack() {
                        @Override
                        public void onApiClientSuccess(String response, APIClientCallBack.TAG tag) {
                            ViewUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // The failure marker and an empty body lead to the same "Api
                                    // Failed." reply.
                                    if ("api_client_failed".equalsIgnoreCase(response)) {
                                        sendToServer(jsiAndroid, context, command, executeTag, null, "Api Failed.");
                                    } else if (TextUtils.isEmpty(response)) {
                                        sendToServer(jsiAndroid, context, command, executeTag, null, "Api Failed.");
                                    } else {
                                        try {
                                            // Base64.DEFAULT inserts line breaks and a trailing
                                            // newline, which URLEncoder turns into %0A. For
                                            // example the body hi becomes aGk= plus a newline, and
                                            // then aGk%3D%0A.
                                            String data = Base64.encodeToString(response.getBytes(), Base64.DEFAULT);
                                            data = URLEncoder.encode(data, "UTF-8");
                                            JSONObject jObjDataResponse = new JSONObject();
                                            jObjDataResponse.accumulate("data", data);
                                            sendToServer(jsiAndroid, context, command, executeTag, jObjDataResponse, "");
                                        } catch (Exception e) {
                                            // Any encoding exception becomes the error "Api Failed
                                            // { message }".
                                            sendToServer(jsiAndroid, context, command, executeTag, null, "Api Failed { " + e.getMessage() + " }");
                                        }
                                    }
                                }
                            });
                        }
                    }, bundle, APIThread.THREAD_TYPE.FOREGROUND_THREAD);
        }

        /**
         * Copies a key only when it is present, reading it through JSONReader.getString, so the
         * result holds just the fields the response actually had. On a fresh result object
         * accumulate behaves like put, because each key is added once.
         */
        private static void copyJsonValue(JSONObject jsonObjectInput, String key
                , JSONObject jsonObjectOutput
        ) throws JSONException {

            if (jsonObjectInput.has(key)) {
                jsonObjectOutput.accumulate(key, JSONReader.getString(jsonObjectInput, key));
            }
        }

        @Override
        public void onDestroy(Context context) {
            // Besides releasing the event registrations, the script log session is reset through
            // ScriptUtils.
            super.onDestroy(context);
            ScriptUtils.resetSession(context);
        }
    }

    /**
     * Parsed form of the cart payloads used by MANAGE_CART, READ_CART and OPEN_CART.
     */
    private static class CartConfig {

        public ArrayList<PackageItem> package_items;
        public int product_id;
        public boolean hide_preview;
        public String user_info;
        public String request_id;

        public static CartConfig parse(String payload) {

            JSONObject data = JSONReader.getJSONObject(payload);
            CartConfig cartConfig = new CartConfig();
            // A package_items array gives one PackageItem per element, and the list stays null if
            // getJSONArray returns null. Without package_items the payload itself is read as a
            // single item; {"product_id":3,"quantity":2} yields one item for product 3 with
            // quantity 2.
            if (data.has("package_items")) {
                JSONArray package_items = JSONReader.getJSONArray(data, "package_items");
                if (package_items != null) {
                    int length = package_items.length();
                    cartConfig.package_items = new ArrayList<>(length);
                    for (int i = 0; i < length; i++) {
                        PackageItem packageItem = PackageItem.parse(JSONReader.getJSONObject(package_items, i));
                        cartConfig.package_items.add(packageItem);
                    }
                }
            } else {
                cartConfig.package_items = new ArrayList<>();
                cartConfig.package_items.add(PackageItem.parse(data));
            }

            // product_id is read from the top level whichever item form was used; READ_CART and
            // OPEN_CART rely on it.
            cartConfig.product_id = JSONReader.getInt(data, "product_id");
            cartConfig.hide_preview = JSONReader.getBoolean(data, "hide_preview");
            // user_info is kept as JSON text, "{}" when absent, so it can go into the Bundle as a
            // string.
            cartConfig.user_info = JSONReader.getJSONObject(data, "user_info", new JSONObject()).toString();
            cartConfig.request_id = JSONReader.getString(data, "request_id");
            return cartConfig;
        }
    }

    /**
     * Parcelable so OPEN_CART can put the list into a Bundle. The Parcel constructor must read the
     * fields in the order writeToParcel writes them: package_id, product_id, quantity, note.
     */
    public static class PackageItem implements Parcelable {

        public PackageItem() {
        }

        protected PackageItem(Parcel in) {
            package_id = in.readInt();
            product_id = in.readInt();
            quantity = in.readInt();
            note = in.readString();
        }

        public static final Creator<PackageItem> CREATOR = new Creator<PackageItem>() {
            @Override
            public PackageItem createFromParcel(Parcel in) {
                return new PackageItem(in);
            }

            @Override
            public PackageItem[] newArray(int size) {
                return new PackageItem[size];
            }
        };

        public int package_id;
        public int product_id;
        public int quantity;
        public String note;

        public static PackageItem parse(JSONObject data) {
            PackageItem packageItem = new PackageItem();
            packageItem.package_id = JSONReader.getInt(data, "package_id");
            packageItem.product_id = JSONReader.getInt(data, "product_id");
            // quantity falls back to 1 and note to "" when the JSON lacks them; package_id and
            // product_id take the plain getInt result.
            packageItem.quantity = JSONReader.getInt(data, "quantity", 1);
            packageItem.note = JSONReader.getString(data, "note", "");
            return packageItem;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(package_id);
            dest.writeInt(product_id);
            dest.writeInt(quantity);
            dest.writeString(note);
        }
    }


    /**
     * Parsed OPEN payload: the action, clear_backstack, and a map of named ids.
     */
    private static class OpenConfig {
        private DBKioskFloatingButton.Type action;
        private boolean clear_backstack;
        private Map<String, Integer> mapIds;

        public static OpenConfig parse(String payload) {

            OpenConfig js = new OpenConfig();
            JSONObject data = JSONReader.getJSONObject(payload);
            js.action = DBKioskFloatingButton.Type.getByName(JSONReader.getString(data,
                    "action"),
                    DBKioskFloatingButton.Type.NA);
            js.clear_backstack = JSONReader.getBoolean(data,
                    "clear_backstack");

            js.mapIds = new HashMap<>();

            // The top-level id is stored under "id" before the ids object is read, so an "id"
            // entry inside ids replaces it.
            int id = JSONReader.getInt(data, "id");

            js.mapIds.put("id", id);

            JSONObject jObjIds = JSONReader.getJSONObject(data, "ids");
            if (jObjIds != null) {
                Iterator<String> iterator = jObjIds.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    js.mapIds.put(key, JSONReader.getInt(jObjIds, key));
                }
            }

            return js;
        }

        public int getId(String key) {
            return getId(key, null);
        }

        /**
         * Looks up key first, then key2 when given. With mapIds {"id":5, "product":7},
         * getId("product", "id") is 7 and getId("map") is -1. Because "id" is always in the map, a
         * call with key2 "id" falls back to the top-level id rather than to -1.
         */
        public int getId(String key, String key2) {
            if (mapIds.containsKey(key)) {
                return mapIds.get(key);
            } else if (!TextUtils.isEmpty(key2) && mapIds.containsKey(key2)) {
                return mapIds.get(key2);
            }
            // -1 marks a missing id; the SCRIPT action checks id > 0 before using it.
            return -1;
        }
    }

    /**
     * Parsed SCREENSAVER payload; execute reads only reset_timer.
     */
    private static class ScreensaverConfig {
        private boolean hide;
        private boolean reset_timer;

        public static ScreensaverConfig parse(String payload) {

            JSONObject data = JSONReader.getJSONObject(payload);
            ScreensaverConfig js = new ScreensaverConfig();
            js.hide = JSONReader.getBoolean(data,
                    "hide");

            js.reset_timer = JSONReader.getBoolean(data,
                    "reset_timer");
            return js;
        }
    }

    /**
     * Parsed EVENT_LISTENER payload. event is the listener type, NA when missing or unknown. data
     * is the raw text, kept as a string for the callback and registerEventListener, and parsed
     * again for the unregister flag.
     */
    private static class EventConfig {
        public VirtuKiosk.EventListenerType event;
        public String data;

        public static EventConfig parse(String payload) {

            EventConfig js = new EventConfig();
            JSONObject data = JSONReader.getJSONObject(payload);
            js.event = VirtuKiosk.EventListenerType.getByType(JSONReader.getString(data,
                    "event"),
                    VirtuKiosk.EventListenerType.NA);

            js.data = JSONReader.getString(data,
                    "data");
            return js;
        }
    }
}
