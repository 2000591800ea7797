/*
 * Defines the raw callback contract for kiosk API requests: a status hook, a success handler that
 * receives the response bytes, and a failure handler that receives an exception, each keyed by a
 * TAG naming the request.
 */
package com.telmelix.android.kiosk.api.client;

public interface APIBaseCallBack {
    enum STATUS {STARTED, DOWNLOADED, FAILED, NONE}
    enum TAG {
        GET_ENVIRONMENT,
        VERSION_CHECK,
        PING,
        DOWNLOAD_CATALOG,
        SUBMIT_FORM,
        CLOUD_FILE_STATUS,
        PATCH_CATALOG,
        REGISTER_KIOSK,
        CATALOG_FORM_RESPONSE,
        SCRIPT_RESPONSE,
        SCRIPT_LOG,
        COMMAND_RESPONSE,
        KIOSK_DEMO_ADD,
        KIOSK_DEMO_LIST,
        KIOSK_DEMO_REMOVE,
        KIOSK_DEMO_DOWNLOAD,
        ORDER,
        GET_ORDER,
        GET_STOCK_REPORT,
        CART_VERIFY,
        GET_ORDER_USER,
        ORDER_PRINT_STATUS,
        SUBMIT_KIOSK_UPTIME,
        VERIFICATION_CODE_GET,
        VERIFICATION_CODE_VERIFY,
        GET_PHONE_OTP,
        VERIFY_PHONE_OTP,
        FILE_DOWNLOAD,
        GET_PACKAGE_CODE,
        ORDER_PACKAGES,
        GET_PAYMENT_STATUS,
        SCRIPT_API,
        API_PROXY,
        NONE
    }

    /**
     * Reports progress for the request named by tag, such as STARTED, DOWNLOADED or FAILED, before
     * or alongside the success and failure handlers.
     */
    void apiStatusCallback(STATUS status, TAG tag);
    void onApiSuccess(byte[] response, TAG tag);
    void onApiFail(Exception e, TAG tag);
}
