/*
 * Loads the country list from the countries.dat asset once per shared instance and answers lookups
 * over it. The lookups map alpha code to calling code, calling code to alpha code, alpha code to
 * list index, and calling code plus number to country. getInstance builds the single instance on
 * its first call, and the constructor reads the file. onDestroy drops the instance, so the next
 * getInstance reads the file again. The device country is taken from the SIM, with the default
 * locale as the fallback.
 */
package com.telmelix.android.kiosk.country;

import android.content.Context;
import android.content.res.AssetManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class CountryUtil {

    /**
     * Shared instance. It keeps the context given on the first getInstance call, and later calls
     * ignore their context until onDestroy clears it.
     */
    private static CountryUtil countryDatFileReader;
    private static final String FILE_NAME = "countries.dat";
    private ArrayList<CountryInfo> list = new ArrayList<>();
    private Context mContext;

    private CountryUtil(Context context)
    {
        this.mContext = context;
        read();
    }

    public static CountryUtil getInstance(Context context)
    {
        if(countryDatFileReader == null)
            countryDatFileReader = new CountryUtil(context);

        return countryDatFileReader;
    }

    private void read()
    {
        AssetManager assetManager = mContext.getAssets();

        try (InputStream inputStream = assetManager.open(FILE_NAME);
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {

            String countryNameStr;
            while (true)
            {
                countryNameStr = bufferedReader.readLine();

                // Reading stops at the end of the file or at the first empty line
                if(TextUtils.isEmpty(countryNameStr))
                    break;

                // Line format: name,isoAlphaCode,numericCode[,identifyNumber]
                String[] arr = countryNameStr.split(",");

                // Rows with fewer than three fields are skipped; split drops trailing empty
                // fields, so "A,B,C," counts as three fields with an empty identify number.
                if(arr != null && arr.length >= 3) {

                    String identifyNumber = "";
                    if(arr.length > 3)
                        identifyNumber = arr[3];
                    CountryInfo countryInfo = new CountryInfo(arr[0], arr[1], arr[2], identifyNumber);
                    list.add(countryInfo);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects the calling code in its stored form with a plus, such as "+44"; an empty input or no
     * match returns the literal "IN".
     */
    public String getIsoCode(String isoNumericCode)
    {
        if(TextUtils.isEmpty(isoNumericCode))
            return "IN";

        for(CountryInfo i : list)
        {
            if(isoNumericCode.equalsIgnoreCase(i.getCountryIsoNumericCode()))
                return i.getCountryIsoAlphaCode();
        }

        return "IN";
    }

    public String getPhoneCountryISONumericCode()
    {
        // Maps the device country, as found by getCountryCode, to its calling code.
        return getIsoNumericCode(getCountryCode(mContext));
    }

    private String getIsoNumericCode(String isoAlphaCode)
    {
        // Alpha codes are matched ignoring case, so a lowercase code still finds an uppercase row;
        // empty input or no match returns the literal "+91".
        if(TextUtils.isEmpty(isoAlphaCode))
            return "+91";

        for(CountryInfo i : list)
        {
            if(isoAlphaCode.equalsIgnoreCase(i.getCountryIsoAlphaCode()))
                return i.getCountryIsoNumericCode();
        }

        return "+91";
    }

    public static String getCountryCode(final Context context) {

        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCodeValue = tm.getSimCountryIso();

        if (!TextUtils.isEmpty(countryCodeValue)) {
            return countryCodeValue;
        }

        // Used when the SIM reports no country; the default locale's country may also be empty,
        // which getIsoNumericCode turns into its fallback value.
        countryCodeValue = Locale.getDefault().getCountry();

        return countryCodeValue;
    }

    /**
     * Clears the shared instance so that the next getInstance call builds a new one from the file,
     * using its own context.
     */
    public static void onDestroy()
    {
        countryDatFileReader = null;
    }

    public ArrayList<CountryInfo> getList() {
        return list;
    }

    public CountryInfo getCountryInFo(String isoAlphaCode)
    {
        if(list == null || list.isEmpty())
            return null;

        // The index form returns 0 when nothing matches, so an unknown alpha code yields the first
        // country rather than null.
        int index = getCountryInFo(isoAlphaCode, list);
        if(index < 0 || index >= list.size())
            return null;

        return list.get(index);
    }

    public static int getCountryInFo(String isoAlphaCode, ArrayList<CountryInfo> list)
    {

        // 0 is returned for a match at the first row and also for empty input or no match, so
        // callers cannot tell these cases apart.
        if(TextUtils.isEmpty(isoAlphaCode))
            return 0;

        for(int i = 0, size = list.size(); i < size; i++)
        {
            CountryInfo countryInfo = list.get(i);
            if(countryInfo.getCountryIsoAlphaCode().equalsIgnoreCase(isoAlphaCode))
                return i;
        }

        return 0;
    }

    /**
     * Rows are checked in list order and the first one that fits wins. A row with an empty
     * identify number fits any number, so for code 1 and number 10, a "+1" row with an empty
     * identify number is returned if it comes before a "+1" row with "10".
     */
    public static CountryInfo getCountryInFo(int countryCode, int mobileDigitNumber, ArrayList<CountryInfo> list)
    {
        String countryCodeStr = "+" + countryCode;
        if(TextUtils.isEmpty(countryCodeStr))
            return null;

        // Countries sharing a calling code are told apart by the identify number
        for(CountryInfo i : list)
        {
            if(i.getCountryIsoNumericCode().equals(countryCodeStr))
            {
                if(TextUtils.isEmpty(i.getCountryCodeIdentifyNumber()) || i.getCountryCodeIdentifyNumber().equals(String.valueOf(mobileDigitNumber)))
                    return i;
            }
        }

        return null;
    }
}
