/*
 * Keeps verification results keyed by the current secret field. The no-argument methods all read
 * the entry for that field, so the secret must be set before they return data.
 */
package com.telmelix.android.kiosk.forms.answer;

import android.text.TextUtils;

import com.telmelix.android.kiosk.forms.model.VerifiedData;
import com.telmelix.android.kiosk.model.KeyValueModel;
import com.telmelix.android.kiosk.model.ui.print.PrintData;

import java.util.ArrayList;
import java.util.List;

public class VerificationAnswer extends VerifiedAnswer<VerifiedData>
{
    public String secret;


    public void setVerified (VerifiedData verifiedData)
    {
        super.setVerified(secret, verifiedData);
    }

    public VerifiedData getVerified ()
    {
        return super.getVerified(secret);
    }

    public boolean isVerifiedSecret (String secret)
    {
        // Changes the stored secret as a side effect, so later getVerified() and getProfiles()
        // calls use the new one.
        this.secret = secret;
        return isVerifiedSecret();
    }

    public boolean isVerifiedSecret ()
    {
        VerifiedData verifiedData = super.isVerified(secret);
        if (verifiedData == null) return false;

        // Counts as verified only when the flag is set and both the masked secret and the
        // reference id are non-empty.
        return verifiedData.isVerified && !TextUtils.isEmpty(verifiedData.secretMasked)
                && !TextUtils.isEmpty(verifiedData.referenceId);
    }

    public ArrayList<KeyValueModel> getProfiles ()
    {
        // Returns null when no result is stored for the current secret.
        VerifiedData data = getVerified(secret);
        if (data == null) return null;

        return data.profiles;
    }

    /**
     * Widens the base method to public without changing what it does.
     */
    @Override
    public VerifiedData getVerified (String key)
    {
        return super.getVerified(key);
    }

    @Override
    public boolean invalidAnswer ()
    {
        // Invalid only when a secret was entered and not flagged valid.
        return !TextUtils.isEmpty(secret) && !isValid;
    }

    @Override
    public void addPrintContent (List<PrintData.BasePrintContent> printContents)
    {

    }
}
