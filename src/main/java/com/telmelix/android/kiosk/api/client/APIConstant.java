/*
 * Holds the constants for API traffic. They are relative endpoint paths all built on one versioned
 * kiosk prefix, a scheme-and-subdomain prefix for forming hosts, one deprecated absolute address,
 * and integer codes labelled for thread messages. The URI_ paths carry no host of their own.
 */
package com.telmelix.android.kiosk.api.client;

public class APIConstant {
    public static final String DOMAIN_PREFIX = "https://api.";
    /**
     * Every URI_ path and the deprecated address are concatenated from this prefix as compile-time
     * constants, so a change to it only reaches other classes after they are recompiled.
     */
    private static final String API_PREFIX_BASE = "/api/v2/kiosk";
    public static final String URI_APP_SESSION = API_PREFIX_BASE + "/session";
    public static final String URI_ENVIRONMENT = API_PREFIX_BASE + "/environment";
    /**
     * Unlike the rest, this is an absolute address: DOMAIN_PREFIX plus a fixed host plus
     * URI_ENVIRONMENT.
     */
    @Deprecated
    public static final String PROD_APP_ENVIRONMENT = "https://api.kiosk.example"+API_PREFIX_BASE+"/environment";

    public static final String URI_CATALOG_STATUS = API_PREFIX_BASE + "/catalog/status";
    public static final String URI_CATALOG = API_PREFIX_BASE + "/catalog/sync";
    public static final String URI_CATALOG_PATCH = API_PREFIX_BASE + "/catalog/patch";
    public static final String URI_REGISTER_KIOSK = API_PREFIX_BASE + "/register";
    public static final String URI_SUBMIT_FORM_RESPONSE = API_PREFIX_BASE + "/form/response";
    public static final String URI_SUBMIT_SCRIPT_RESPONSE = API_PREFIX_BASE + "/script/response";
    public static final String URI_SUBMIT_SCRIPT_LOG = API_PREFIX_BASE + "/script/log";
    /**
     * The trailing slash lets a name be appended directly, for example giving
     * /api/v2/kiosk/script/api/lookup.
     */
    public static final String URI_SCRIPT_API_BASE = API_PREFIX_BASE + "/script/api/";
    public static final String URI_SUBMIT_COMMAND_RESPONSE = API_PREFIX_BASE + "/command/response";
    public static final String URI_KIOSK_DEMO_ADD = API_PREFIX_BASE + "/demo/add";
    public static final String URI_KIOSK_DEMO_LIST = API_PREFIX_BASE + "/demo/list";
    public static final String URI_KIOSK_DEMO_REMOVE = API_PREFIX_BASE + "/demo/remove";

    public static final String URI_ORDER = API_PREFIX_BASE + "/order";
    public static final String URI_ORDER_USER = API_PREFIX_BASE + "/order/user";
    public static final String URI_CART_VERIFY = API_PREFIX_BASE + "/order/cart-verify";
    public static final String URI_STOCK_REPORT = API_PREFIX_BASE + "/order/stock";
    public static final String URI_PRINT_STATUS = API_PREFIX_BASE + "/order/print-status";
    public static final String URI_KIOSK_UPTIME = API_PREFIX_BASE + "/uptime";

    public static final String URI_VERIFICATION_CODE_GET = API_PREFIX_BASE + "/verification/code-get";
    public static final String URI_VERIFICATION_CODE_VERIFY = API_PREFIX_BASE + "/verification/code-verify";
    public static final String URI_GET_PHONE_OTP = API_PREFIX_BASE + "/otp/send";
    public static final String URI_VERIFY_PHONE_OTP = API_PREFIX_BASE + "/otp/verify";
    public static final String URI_GET_PACKAGE_CODE = API_PREFIX_BASE + "/order/package-code";
    public static final String URI_GET_PAYMENT_STATUS = API_PREFIX_BASE + "/order/status";

    /**
     * This short segment is not built on the kiosk prefix, unlike the URI_ constants.
     */
    public static final String SP_SCRIPT_ONLINE = "/s/";

    /**
     * The codes run from 1 to 10, each distinct, so a receiver switching on the value can tell
     * them apart.
     */
    public static final int THREAD_WHAT_API = 1;
    public static final int THREAD_WHAT_MEDIA = 2;
    public static final int THREAD_WHAT_SUBMIT_FORM = 3;
    public static final int THREAD_WHAT_DATA_SETS = 4;
    public static final int THREAD_WHAT_SUBMIT_SCRIPT= 5;
    public static final int THREAD_WHAT_SUBMIT_ORDER_PRINT_STATUS = 6;
    public static final int THREAD_WHAT_PRINT = 7;
    public static final int THREAD_WHAT_API_PROXY = 8;
    public static final int THREAD_WHAT_SUBMIT_SCRIPT_LOG = 9;
    public static final int THREAD_WHAT_SUBMIT_FORM_PRINT = 10;
}
