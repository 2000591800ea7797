/*
 * Receives results from the APIClient calls as the response text together with the TAG naming
 * which request produced it, so one listener can serve several requests by switching on the tag.
 */
package com.telmelix.android.kiosk.api.client;

public interface APIClientCallBack {
    /**
     * This enum is separate from APIBaseCallBack.TAG: SET_ENVIRONMENT and SYNC_CATALOG have no
     * value of the same name there.
     */
    enum TAG {
        SET_ENVIRONMENT,
        VERSION_CHECK,
        PING,
        SYNC_CATALOG,
        PATCH_CATALOG,
        REGISTER_KIOSK,
        CATALOG_FORM_RESPONSE,
        SCRIPT_RESPONSE,
        SCRIPT_LOG,
        COMMAND_RESPONSE,
        KIOSK_DEMO_ADD,
        KIOSK_DEMO_LIST,
        KIOSK_DEMO_REMOVE,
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
        GET_PACKAGE_CODE,
        ORDER_PACKAGES,
        GET_PAYMENT_STATUS,
        SCRIPT_API,
        API_PROXY,
        NONE,
    }

    void onApiClientSuccess(String data, TAG tag);
}
