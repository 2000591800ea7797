/*
 * Resolves a payment mode from its label, ignoring case, and returns a caller-given default (FIX
 * when omitted) for empty or unmatched input.
 */
package com.telmelix.android.kiosk.forms.model;

import android.text.TextUtils;

public enum PaymentMode
{
	FIX("Fix"), ANY_ONE("Anyone"), MULTIPLE("Multiple"), PACKAGE("Package");

	public String mode;

	PaymentMode(String mode)
	{
		this.mode = mode;
	}

	public static PaymentMode getByMode(String mode)
	{
		return getByMode(mode, FIX);
	}

	public static PaymentMode getByMode(String mode, PaymentMode defMode)
	{
		// For example, "anyone" matches the label "Anyone" of ANY_ONE.
		if(!TextUtils.isEmpty(mode))
			for(final PaymentMode paymentMode : PaymentMode.values())
				if(mode.equalsIgnoreCase(paymentMode.mode))
					return paymentMode;

		return defMode;
	}
}
