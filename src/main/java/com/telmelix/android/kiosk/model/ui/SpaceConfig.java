/*
 * Holds the left, right, top and bottom spacing of a section, each read from the JSON object by
 * JSONReader.getInt with a default supplied by the caller.
 */
package com.telmelix.android.kiosk.model.ui;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONObject;

public class SpaceConfig {

	public int bottom;
	public int top;
	public int right;
	public int left;

	private SpaceConfig () {

	}

	/**
	 * Defaults are passed in the order left, right, top, bottom, which is not the order the fields
	 * are declared in.
	 */
	public static SpaceConfig parse (JSONObject jSection, int defLeft, int defRight, int defTop, int defBottom) {
		SpaceConfig spaceConfig = new SpaceConfig();

		spaceConfig.left = JSONReader.getInt(jSection, "left", defLeft);
		spaceConfig.right = JSONReader.getInt(jSection, "right", defRight);
		spaceConfig.top = JSONReader.getInt(jSection, "top", defTop);
		spaceConfig.bottom = JSONReader.getInt(jSection, "bottom", defBottom);
		return spaceConfig;
	}
}
