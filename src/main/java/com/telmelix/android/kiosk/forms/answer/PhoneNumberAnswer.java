/*
 * Holds a phone answer as a country plus a local number. Verification state is keyed by the joined
 * full number, so changing either part reads a different entry.
 */
package com.telmelix.android.kiosk.forms.answer;

import android.text.TextUtils;

import com.telmelix.android.kiosk.contact.ContactUtil;
import com.telmelix.android.kiosk.country.CountryInfo;
import com.telmelix.android.kiosk.model.ui.print.PrintData;

import java.util.List;

public class PhoneNumberAnswer extends VerifiedAnswer<Boolean>
{
    public CountryInfo countryInfo;
    public String number;


    /**
     * Does nothing while the full number is empty, because the base class ignores empty keys.
     */
    public void setVerified (boolean isVerified)
    {
        super.setVerified(getPhoneNumber(), isVerified);
    }

    public boolean isVerified ()
    {
        // A number that was never verified maps to null, which is reported as false.
        Boolean val = super.isVerified(getPhoneNumber());
        return val != null && val;
    }

    @Override
    public boolean invalidAnswer ()
    {
        // Invalid only when the answer is not flagged valid, the number is not empty and
        // ContactUtil rejects it. An empty number is never invalid.
        if (!isValid)
        {
            String phoneNumber = getPhoneNumber();
            if (!TextUtils.isEmpty(phoneNumber))
            {
                return !ContactUtil.isValidNumber(phoneNumber);
            }
        }

        return false;
    }

    @Override
    public void addPrintContent (List<PrintData.BasePrintContent> printContents)
    {
        PrintData.addPrintTextContent(printContents, getPhoneNumber());
    }

    public String getPhoneNumber ()
    {
        // Either part missing makes the whole number empty.
        if (countryInfo == null || TextUtils.isEmpty(number))
        {
            return "";
        }

        // The country code and the number are joined with no separator.
        return countryInfo.getCountryIsoNumericCode() + number;
    }
}
