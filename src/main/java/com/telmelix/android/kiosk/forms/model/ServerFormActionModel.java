/*
 * Parses a server action payload, reading QR text, a PDF link and a list of image links from its
 * nested "attributes" object; instances come only from parse, because the constructor is private.
 */
package com.telmelix.android.kiosk.forms.model;

import com.telmelix.android.kiosk.api.json.JSONReader;

import java.util.ArrayList;

import org.json.JSONObject;

public class ServerFormActionModel
{
	public Attributes attributes;

	private ServerFormActionModel()
	{

	}

	public static ServerFormActionModel parse(JSONObject jsonObject)
	{
		final ServerFormActionModel model = new ServerFormActionModel();
		model.attributes = new Attributes(JSONReader.getJSONObject(jsonObject, "attributes"));
		return model;
	}

	/**
	 * Each field is read by key name from the nested object through JSONReader.
	 */
	public static class Attributes
	{
		public String	   qrString, pdfURL;

		public ArrayList<String> image_urls;

		public Attributes(JSONObject jsonObject)
		{
			qrString = JSONReader.getString(jsonObject, "qrString");
			pdfURL = JSONReader.getString(jsonObject, "pdfURL");
			image_urls = JSONReader.getStringArray(JSONReader.getJSONArray(jsonObject, "image_urls"));
		}
	}
}
