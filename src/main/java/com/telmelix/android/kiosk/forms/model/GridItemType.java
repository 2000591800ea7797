/*
 * Kinds of cell that a grid item can be.
 */
package com.telmelix.android.kiosk.forms.model;

public enum GridItemType
{
	RADIO, CHECKBOX, TEXT, STICKER;
}
