/*
 * Plain holder for a verification result: its flag, reference id, masked secret and profile
 * key-value pairs.
 */
package com.telmelix.android.kiosk.forms.model;

import com.telmelix.android.kiosk.model.KeyValueModel;

import java.util.ArrayList;

public class VerifiedData
{
	public boolean	 isVerified;

	public String	 referenceId, secretMasked;

	public ArrayList<KeyValueModel> profiles;
}
