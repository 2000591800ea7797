/*
 * Static entry point that turns each kiosk API operation into a task object and runs it. Each
 * public method packs its request parameters into a Bundle, builds the matching CallOn task with
 * the context, callback and thread type, and passes it to run. Overloads chain from the fewest
 * arguments to the full form, so a default thread type is chosen only in the shorter overload. The
 * class has no fields, so nothing is shared between calls: everything a request needs travels in
 * the Bundle and the constructor arguments.
 */
package com.telmelix.android.kiosk.api.client;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.telmelix.android.kiosk.api.call.CallOnCartVerify;
import com.telmelix.android.kiosk.api.call.CallOnCommandResponse;
import com.telmelix.android.kiosk.api.call.CallOnCreateOrder;
import com.telmelix.android.kiosk.api.call.CallOnFormResponse;
import com.telmelix.android.kiosk.api.call.CallOnGetOrder;
import com.telmelix.android.kiosk.api.call.CallOnGetOrderUser;
import com.telmelix.android.kiosk.api.call.CallOnGetPackageCode;
import com.telmelix.android.kiosk.api.call.CallOnGetPaymentStatus;
import com.telmelix.android.kiosk.api.call.CallOnGetPhoneOTP;
import com.telmelix.android.kiosk.api.call.CallOnGetStockReport;
import com.telmelix.android.kiosk.api.call.CallOnGetVerificationCode;
import com.telmelix.android.kiosk.api.call.CallOnInitKiosk;
import com.telmelix.android.kiosk.api.call.CallOnKioskDemoAdd;
import com.telmelix.android.kiosk.api.call.CallOnKioskDemoDownload;
import com.telmelix.android.kiosk.api.call.CallOnKioskDemoList;
import com.telmelix.android.kiosk.api.call.CallOnKioskDemoRemove;
import com.telmelix.android.kiosk.api.call.CallOnOrderPrintStatus;
import com.telmelix.android.kiosk.api.call.CallOnPatchCatalog;
import com.telmelix.android.kiosk.api.call.CallOnPing;
import com.telmelix.android.kiosk.api.call.CallOnProxyApi;
import com.telmelix.android.kiosk.api.call.CallOnRegisterKiosk;
import com.telmelix.android.kiosk.api.call.CallOnScriptApi;
import com.telmelix.android.kiosk.api.call.CallOnScriptLog;
import com.telmelix.android.kiosk.api.call.CallOnScriptResponse;
import com.telmelix.android.kiosk.api.call.CallOnSetEnvironment;
import com.telmelix.android.kiosk.api.call.CallOnSubmitKioskUptime;
import com.telmelix.android.kiosk.api.call.CallOnSyncCatalog;
import com.telmelix.android.kiosk.api.call.CallOnVerifyPhoneOTP;
import com.telmelix.android.kiosk.api.call.CallOnVerifyVerificationCode;
import com.telmelix.android.kiosk.api.call.CallOnVersionCheck;
import com.telmelix.android.kiosk.api.call.PhoneOTPType;
import com.telmelix.android.kiosk.api.client.APIThread.THREAD_TYPE;
import com.telmelix.android.kiosk.model.db.DBCartModel;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBKioskUptimeModel;

import java.util.ArrayList;

public class APIClient {
    /**
     * A null task is skipped. Otherwise the task's run is invoked synchronously here, and the
     * thread type is handed to the task rather than acted on in this class.
     */
    private static void run(CallOnAPI task) {
        if (task != null)
            task.run();
    }

    /**
     * The shortest setEnvironment form defaults to FOREGROUND_THREAD, unlike versionCheck and
     * ping, which default to BACKGROUND_THREAD.
     */
    public static void setEnvironment(Context context, APIClientCallBack callback, APIClientCallBack.TAG tag) {
        setEnvironment(context, callback, tag, THREAD_TYPE.FOREGROUND_THREAD);
    }

    public static void setEnvironment(Context context, APIClientCallBack callback, APIClientCallBack.TAG tag, THREAD_TYPE threadType) {
        // An empty Bundle is created rather than passing null, so the task receives a parameter
        // container on this path.
        setEnvironment(context, new Bundle(), callback, tag, threadType);
    }

    public static void setEnvironment(Context context, Bundle bundle, APIClientCallBack callback, APIClientCallBack.TAG tag, THREAD_TYPE threadType) {
        run(new CallOnSetEnvironment(context, callback, tag, bundle, threadType));
    }

    /**
     * Takes no TAG, and no overload supplies a default thread type, so callers must pick one. The
     * domain string is the only parameter and is stored under the "domain" key.
     */
    public static void initDomain(Context context, String domain, APIClientCallBack callback, THREAD_TYPE threadType) {
        Bundle bundle = new Bundle();
        bundle.putString("domain", domain);

        run(new CallOnInitKiosk(context, callback, bundle, threadType));
    }

    /**
     * Defaults to BACKGROUND_THREAD and sends an empty Bundle.
     */
    public static void versionCheck(Context context, APIClientCallBack callback, APIClientCallBack.TAG tag) {
        versionCheck(context, callback, tag, THREAD_TYPE.BACKGROUND_THREAD);
    }

    public static void versionCheck(Context context, APIClientCallBack callback, APIClientCallBack.TAG tag, THREAD_TYPE threadType) {
        run(new CallOnVersionCheck(context, callback, tag, new Bundle(), threadType));
    }

    /**
     * Ping takes no tag and no parameters; this overload defaults to BACKGROUND_THREAD.
     */
    public static void ping(Context context, APIClientCallBack callback) {
        ping(context, callback, THREAD_TYPE.BACKGROUND_THREAD);
    }

    public static void ping(Context context, APIClientCallBack callback, THREAD_TYPE threadType) {
        run(new CallOnPing(context, callback, new Bundle(), threadType));
    }

    /**
     * Defaults to SYNC_THREAD. The caller's bundle goes through unchanged alongside catalogId, so
     * any keys it already holds reach the task.
     */
    public static void syncCatalog(Context context, APIClientCallBack callback, APIClientCallBack.TAG tag, int catalogId, Bundle bundle) {
        syncCatalog(context, callback, tag, catalogId, bundle, THREAD_TYPE.SYNC_THREAD);
    }

    public static void syncCatalog(Context context, APIClientCallBack callback, APIClientCallBack.TAG tag, int catalogId, Bundle bundle, THREAD_TYPE threadType) {
        // Unlike every other builder here, this one obtains the task from
        // CallOnSyncCatalog.getInstance instead of a constructor; run's null check covers a
        // factory result of null.
        run(CallOnSyncCatalog.getInstance(context, callback, tag, catalogId, bundle, threadType));
    }

    /**
     * The tag is fixed to PATCH_CATALOG, so callers cannot choose one. catalogId and the caller's
     * bundle reach the task as separate arguments.
     */
    public static void downloadCatalogPatch(Context context, APIClientCallBack callback, int catalogId, Bundle bundle, THREAD_TYPE threadType) {
        run(new CallOnPatchCatalog(context, callback, APIClientCallBack.TAG.PATCH_CATALOG, catalogId, bundle, threadType));
    }

    /**
     * Defaults to SYNC_THREAD; the tag is always REGISTER_KIOSK and the request carries an empty
     * Bundle.
     */
    public static void registerKiosk(Context context, APIClientCallBack callback) {
        registerKiosk(context, callback, THREAD_TYPE.SYNC_THREAD);
    }

    public static void registerKiosk(Context context, APIClientCallBack callback, THREAD_TYPE threadType) {
        run(new CallOnRegisterKiosk(context, callback, APIClientCallBack.TAG.REGISTER_KIOSK, new Bundle(), threadType));
    }

    /**
     * The form, script response and script log submitters forward the caller's bundle without
     * adding keys, so the caller supplies every request field; none of them takes a TAG.
     */
    public static void submitFormResponse(Context context, APIClientCallBack callback, Bundle bundle, THREAD_TYPE threadType) {
        run(new CallOnFormResponse(context, callback, bundle, threadType));
    }

    public static void submitScriptResponse(Context context, APIClientCallBack callback, Bundle bundle, THREAD_TYPE threadType) {
        run(new CallOnScriptResponse(context, callback, bundle, threadType));
    }

    public static void submitScriptLog(Context context, APIClientCallBack callback, Bundle bundle, THREAD_TYPE threadType) {
        run(new CallOnScriptLog(context, callback, bundle, threadType));
    }

    /**
     * Defaults to COMMAND_THREAD, the only builder here that uses that thread type.
     */
    public static void submitCommandResponse(Context context, APIClientCallBack callback, Bundle bundle) {
        submitCommandResponse(context, callback, bundle, THREAD_TYPE.COMMAND_THREAD);
    }

    public static void submitCommandResponse(Context context, APIClientCallBack callback, Bundle bundle, THREAD_TYPE threadType) {
        run(new CallOnCommandResponse(context, callback, bundle, threadType));
    }

    /**
     * Both ids are stored as ints under "catalog_id" and "kiosk_theme_id".
     */
    public static void addKioskDemo(Context context, APIClientCallBack callback, int catalogId, int kioskThemeId, THREAD_TYPE threadType) {
        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", catalogId);
        bundle.putInt("kiosk_theme_id", kioskThemeId);

        run(new CallOnKioskDemoAdd(context, callback, bundle, threadType));
    }

    /**
     * Listing and removing demos need no parameters, so each gets a fresh empty Bundle.
     */
    public static void getKioskDemoList(Context context, APIClientCallBack callback, THREAD_TYPE threadType) {
        run(new CallOnKioskDemoList(context, callback, new Bundle(), threadType));
    }

    public static void removeDemoKiosk(Context context, APIClientCallBack callback, THREAD_TYPE threadType) {
        run(new CallOnKioskDemoRemove(context, callback, new Bundle(), threadType));
    }

    /**
     * Unlike the other builders, this takes a DemoDownloadClientCallback instead of an
     * APIClientCallBack, and hands the catalog model and theme id to the task directly rather than
     * through a Bundle.
     */
    public static void downloadDemoCatalog(Context context, DBCatalogModel catalogModel, int kioskThemeId,
                                           DemoDownloadClientCallback callback, THREAD_TYPE threadType) {
        run(new CallOnKioskDemoDownload(context, callback, catalogModel, kioskThemeId, threadType));
    }
    /**
     * catalogModel must not be null because its order_business_note is read. The user fields are
     * stored as given, nulls included, under "name", "phone", "email" and "address", and items
     * goes in as a parcelable list under "items".
     */
    public static void createOrder(Context context, DBCatalogModel catalogModel, APIClientCallBack callback, String user_name,
                                  String user_phone, String user_email, String user_address,
                                  ArrayList<DBCartModel> items, THREAD_TYPE threadType) {
        Bundle bundle = new Bundle();

        bundle.putParcelableArrayList("items", items);
        bundle.putString("name", user_name);
        bundle.putString("phone", user_phone);
        bundle.putString("email", user_email);
        bundle.putString("address", user_address);
        bundle.putString("business_note", catalogModel.order_business_note);

        // Delegates to the Bundle overload, which callers can also use directly with a bundle they
        // assemble themselves.
        createOrder(context, callback, bundle, threadType);
    }
    public static void createOrder(Context context, APIClientCallBack callback, Bundle bundle, THREAD_TYPE threadType) {
        run(new CallOnCreateOrder(context, callback, bundle, threadType));
    }

    /**
     * The order id is stored as an int under "order_id".
     */
    public static void getOrder(Context context, int orderId, APIClientCallBack callback, THREAD_TYPE threadType) {
        Bundle bundle = new Bundle();
        bundle.putInt("order_id", orderId);

        run(new CallOnGetOrder(context, callback, bundle, threadType));
    }

    /**
     * The stock report takes no parameters, so an empty Bundle is sent.
     */
    public static void getStockReport(Context context, APIClientCallBack callback, THREAD_TYPE threadType) {
        Bundle bundle = new Bundle();

        run(new CallOnGetStockReport(context, callback, bundle, threadType));
    }

    public static void cartVerify(Context context, APIClientCallBack callback, ArrayList<DBCartModel> items, THREAD_TYPE threadType) {
        Bundle bundle = new Bundle();

        // A null list leaves the "items" key out entirely instead of storing null, so the task
        // sees a bundle without that key.
        if (items != null)
            bundle.putParcelableArrayList("items", items);

        run(new CallOnCartVerify(context, callback, bundle, threadType));
    }

    /**
     * The phone string is the only lookup parameter and is stored under "phone".
     */
    public static void getOrderUser(Context context, String phone, APIClientCallBack callback, THREAD_TYPE threadType) {
        Bundle bundle = new Bundle();
        bundle.putString("phone", phone);

        run(new CallOnGetOrderUser(context, callback, bundle, threadType));
    }

    /**
     * Every print status field comes from the caller's bundle.
     */
    public static void submitOrderPrintStatus(Context context, Bundle bundle, APIClientCallBack callback, THREAD_TYPE threadType) {
        run(new CallOnOrderPrintStatus(context, callback, bundle, threadType));
    }

    /**
     * The uptime records travel as a parcelable list under "list".
     */
    public static void submitKioskUptime(Context context, ArrayList<DBKioskUptimeModel> list, APIClientCallBack callback, THREAD_TYPE threadType) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("list", list);

        run(new CallOnSubmitKioskUptime(context, callback, bundle, threadType));
    }

    /**
     * The secret and the form question version id are sent together under "secret" and
     * "form_question_version_id".
     */
    public static void getVerificationCode(Context context, String secret, int form_question_version_id,
                                           APIClientCallBack callback, THREAD_TYPE threadType) {
        Bundle bundle = new Bundle();
        bundle.putString("secret", secret);
        bundle.putInt("form_question_version_id", form_question_version_id);

        run(new CallOnGetVerificationCode(context, callback, bundle, threadType));
    }

    /**
     * The code and its reference id are stored under "code" and "reference_id".
     */
    public static void verifyVerificationCode(Context context, String code, String reference_id,
                                              APIClientCallBack callback, THREAD_TYPE threadType) {
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        bundle.putString("reference_id", reference_id);

        run(new CallOnVerifyVerificationCode(context, callback, bundle, threadType));
    }

    /**
     * The phone number goes under "to" and otpType.getName() under "type", so otpType must not be
     * null. A null or empty order_id becomes "", so "reference_id" always holds a non-null string.
     */
    public static void getPhoneOTP(Context context, String phone, PhoneOTPType otpType, String order_id,
                                                        APIClientCallBack callback, THREAD_TYPE threadType) {
        Bundle bundle = new Bundle();
        bundle.putString("to", phone);
        bundle.putString("type", otpType.getName());
        bundle.putString("reference_id", TextUtils.isEmpty(order_id) ? "" : order_id);

        run(new CallOnGetPhoneOTP(context, callback, bundle, threadType));
    }

    /**
     * Here the phone number, not an order id, is stored under "reference_id", the same key that
     * getPhoneOTP fills from order_id. The code goes under "code".
     */
    public static void verifyPhoneOTP(Context context, String code, String phone,
                                      APIClientCallBack callback, THREAD_TYPE threadType) {
        Bundle bundle = new Bundle();
        bundle.putString("code", code);
        bundle.putString("reference_id", phone);

        run(new CallOnVerifyPhoneOTP(context, callback, bundle, threadType));
    }

    public static void getPackageCode(Context context, Bundle bundle, APIClientCallBack callback, THREAD_TYPE threadType) {
        run(new CallOnGetPackageCode(context, callback, bundle, threadType));
    }

    /**
     * Both order_id and the caller's retry value go into the bundle as ints; no bound on retry is
     * checked here.
     */
    public static void getPaymentStatus(Context context, int orderId, int retry, APIClientCallBack callback, THREAD_TYPE threadType) {
        Bundle bundle = new Bundle();
        bundle.putInt("order_id", orderId);
        bundle.putInt("retry", retry);

        run(new CallOnGetPaymentStatus(context, callback, bundle, threadType));
    }

    /**
     * The script and proxy calls forward the caller's bundle unchanged and add nothing here.
     */
    public static void callScriptApi(Context context, APIClientCallBack callback, Bundle bundle, THREAD_TYPE threadType) {
        run(new CallOnScriptApi(context, callback, bundle, threadType));
    }

    public static void callProxyApi(Context context, APIClientCallBack callback, Bundle bundle, THREAD_TYPE threadType) {
        run(new CallOnProxyApi(context, callback, bundle, threadType));
    }
}
