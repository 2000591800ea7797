/*
 * A purchasable package line whose quantity is stepped up or down within private limits, and which
 * serializes to a positional JSON answer only when at least one unit is chosen.
 */
package com.telmelix.android.kiosk.forms.model;

import org.json.JSONArray;
import org.json.JSONException;

public class FormPackageItem
{
	public int	  id, quantity;

	public String title, displayTitle;

	public double price;

	private int	  minLimit, maxLimit;

	public FormPackageItem(int id, String title, double price)
	{
		this(id, title, price, 0);
	}

	public FormPackageItem(int id, String title, double price, int quantity)
	{
		this.id = id;
		this.title = title;
		this.displayTitle = title;
		this.price = price;
		this.quantity = quantity;
		this.minLimit = 0;
		this.maxLimit = Integer.MAX_VALUE;
	}

	public void decrementQuantity()
	{
		// The limits stay at 0 and Integer.MAX_VALUE as set by the constructor, so a quantity of 0
		// stays 0 here.
		if(quantity > minLimit)
			quantity--;
	}

	public void incrementQuantity()
	{
		if(quantity < maxLimit)
			quantity++;
	}

	public JSONArray getAnswerJSONArray() throws JSONException
	{
		// A quantity below 1 yields null instead of an array, so callers must handle null;
		// otherwise the positions are id, price, quantity, title.
		if(quantity < 1)
			return null;

		final JSONArray jsonArray = new JSONArray();

		jsonArray.put(id);
		jsonArray.put(price);
		jsonArray.put(quantity);
		jsonArray.put(title);

		return jsonArray;
	}
}
