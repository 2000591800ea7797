/*
 * Maps a header size name to its constant, falling back to DEFAULT when the name is empty or
 * unknown.
 */
package com.telmelix.android.kiosk.forms.model;

import android.text.TextUtils;

public enum HeaderSize
{
	DEFAULT("Default"), L("L"), XL("XL"), XXL("XXL"), XXXL("XXXL");

	private String name;

	HeaderSize(String name)
	{
		this.name = name;
	}

	public static HeaderSize getByName(String name)
	{
		if(TextUtils.isEmpty(name))
			return DEFAULT;

		final HeaderSize[] values = HeaderSize.values();

		if(values == null || values.length < 1)
			return DEFAULT;

		// The match is exact and case-sensitive, so "xl" does not match XL and returns DEFAULT.
		for(final HeaderSize headerSize : values)
			if(headerSize.name.equals(name))
				return headerSize;

		return DEFAULT;
	}
}
