/*
 * Maps a touch action string to one of three constants by comparing it case-insensitively with
 * each constant's code. It falls back to MINI_INFO, or to a given default, when the string is
 * null, empty or unknown.
 */
package com.telmelix.android.kiosk.model.ui;

import android.text.TextUtils;

public enum MapPointTouchActionType {
  TAKE_ME_THERE("take_me_there"),
  INFO("info"),
  MINI_INFO("mini_info");

  MapPointTouchActionType(String type) {
    this.type = type;
  }

  public static MapPointTouchActionType getByType(String type) {
    return getByType(type, MINI_INFO);
  }

  public static MapPointTouchActionType getByType(String type, MapPointTouchActionType defaultPointType) {
    if (!TextUtils.isEmpty(type)) {
      for (MapPointTouchActionType ptype : MapPointTouchActionType.values()) {
        if (ptype != null && ptype.type.equalsIgnoreCase(type)) return ptype;
      }
    }

    return defaultPointType;
  }

  private String type;
}
