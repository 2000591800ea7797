package com.telmelix.android.kiosk.contact;

import com.telmelix.android.kiosk.country.CountryInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactUtilTest {

    @Test
    public void anEmailNeedsANameAnAtAndADomain() {
        assertTrue(ContactUtil.isEmailValid("ann.lee@shop.example.com"));
        assertFalse(ContactUtil.isEmailValid("ann.lee@"));
        assertFalse(ContactUtil.isEmailValid("ann.lee shop.example.com"));
        assertFalse(ContactUtil.isEmailValid(""));
        assertFalse(ContactUtil.isEmailValid(null));
    }

    @Test
    public void aPhoneNumberIsCheckedAgainstItsCountrysPlan() {
        // as the phone question and the OTP helper join them: the country's "+code", then the digits
        String india = new CountryInfo("India", "IN", "91", "").getCountryIsoNumericCode();
        String uk = new CountryInfo("United Kingdom", "GB", "44", "").getCountryIsoNumericCode();
        assertTrue(ContactUtil.isValidNumber(india + "9876543210"));
        assertTrue(ContactUtil.isValidNumber(uk + "7911123456"));
        // the same digits do not make a number under another country's plan
        assertFalse(ContactUtil.isValidNumber(uk + "9876543210"));
        assertFalse(ContactUtil.isValidNumber(india + "98765"));
        // without its country code a number cannot be checked
        assertFalse(ContactUtil.isValidNumber("9876543210"));
        assertFalse(ContactUtil.isValidNumber("+91abc"));
        assertFalse(ContactUtil.isValidNumber(""));
    }
}
