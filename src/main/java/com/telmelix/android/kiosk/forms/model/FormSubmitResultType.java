/*
 * Possible outcomes of submitting a form, from invalid data to success.
 */
package com.telmelix.android.kiosk.forms.model;

public enum FormSubmitResultType
{
	INVALID_DATA, JSON_ERROR, INVALID_FIELD, ERROR, SUCCESS;
}
