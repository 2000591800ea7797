/*
 * Holds one country row from the asset data: its display name, its alpha code, its calling code,
 * and an optional number that tells apart countries sharing a calling code.
 */
package com.telmelix.android.kiosk.country;

public class CountryInfo {

    private String countryName, countryIsoAlphaCode, countryIsoNumericCode, countryCodeIdentifyNumber;

    public CountryInfo(String countryName, String countryIsoAlphaCode, String countryIsoNumericCode, String countryCodeIdentifyNumber)
    {
        this.countryName = countryName;
        this.countryIsoAlphaCode = countryIsoAlphaCode;
        // The calling code is stored with a leading plus, so "44" passed in is returned as "+44";
        // lookups elsewhere compare against this form.
        this.countryIsoNumericCode = "+" + countryIsoNumericCode;
        this.countryCodeIdentifyNumber = countryCodeIdentifyNumber;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryIsoAlphaCode() {
        return countryIsoAlphaCode;
    }

    public String getCountryIsoNumericCode() {
        return countryIsoNumericCode;
    }

    public String getCountryCodeIdentifyNumber() {
        return countryCodeIdentifyNumber;
    }
}
