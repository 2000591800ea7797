/*
 * Builds a submitted-form response record from a server JSON object. Each key is copied into the
 * same-named field through JSONReader, and the nested custom_info object is handed to
 * PaymentCustomInfo.parse. Instances come only from parse, because the constructor is private.
 * Each read stands on its own, so the order of the assignments in parse does not matter.
 */
package com.telmelix.android.kiosk.forms.model;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.model.server.PaymentCustomInfo;

import org.json.JSONObject;

public class ServerFormResponseModel
{
	/**
	 * Timestamps, coordinates and identifiers such as device_id and user_id are kept as the
	 * strings read, not converted.
	 */
	public String	   mode, txn_id, device_id, user_id, latitude, longitude, submitted_at, response_status, response_hash, created_at, hash_key;

	public int		   id, form_id, form_version_id, source_type_id, product_id, category_id, kiosk_id, catalog_id;

	public PaymentCustomInfo custom_info;

	private ServerFormResponseModel()
	{

	}

	public static ServerFormResponseModel parse(JSONObject jsonObject)
	{
		final ServerFormResponseModel model = new ServerFormResponseModel();
		model.submitted_at = JSONReader.getString(jsonObject, "submitted_at");
		model.form_version_id = JSONReader.getInt(jsonObject, "form_version_id");
		model.source_type_id = JSONReader.getInt(jsonObject, "source_type_id");
		model.product_id = JSONReader.getInt(jsonObject, "product_id");
		model.category_id = JSONReader.getInt(jsonObject, "category_id");
		model.kiosk_id = JSONReader.getInt(jsonObject, "kiosk_id");
		model.device_id = JSONReader.getString(jsonObject, "device_id");
		model.user_id = JSONReader.getString(jsonObject, "user_id");
		model.mode = JSONReader.getString(jsonObject, "mode");
		model.latitude = JSONReader.getString(jsonObject, "latitude");
		model.longitude = JSONReader.getString(jsonObject, "longitude");
		model.response_hash = JSONReader.getString(jsonObject, "response_hash");
		model.response_status = JSONReader.getString(jsonObject, "response_status");
		model.hash_key = JSONReader.getString(jsonObject, "hash_key");
		model.form_id = JSONReader.getInt(jsonObject, "form_id");
		model.catalog_id = JSONReader.getInt(jsonObject, "catalog_id");
		model.created_at = JSONReader.getString(jsonObject, "created_at");
		model.id = JSONReader.getInt(jsonObject, "id");
		// custom_info is the only nested object, and its parsing is left entirely to
		// PaymentCustomInfo.
		model.custom_info = PaymentCustomInfo.parse(JSONReader.getJSONObject(jsonObject, "custom_info"));
		model.txn_id = JSONReader.getString(jsonObject, "txn_id");
		return model;
	}
}
