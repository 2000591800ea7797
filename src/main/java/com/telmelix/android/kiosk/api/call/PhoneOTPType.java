/*
 * Lists the channels a phone OTP can be sent through, each paired with the lowercase string
 * returned by getName.
 */
package com.telmelix.android.kiosk.api.call;

public enum PhoneOTPType {
    SMS("sms"),
    EMAIL("email"),
    WHATSAPP("whatsapp");

    private final String name;

    PhoneOTPType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
