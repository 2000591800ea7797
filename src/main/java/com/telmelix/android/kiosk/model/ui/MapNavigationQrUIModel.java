/*
 * Parses the map navigation QR settings: an on/off flag, a URL, a width and height, four paddings
 * and a position tree. Position splits into horizontal and vertical Orientation objects, and each
 * of those holds map and nav Points with cx and cy offsets. Every nested parse creates its object
 * even when its JSON part is absent, so nothing below position is null.
 */
package com.telmelix.android.kiosk.model.ui;

import com.telmelix.android.kiosk.api.json.JSONReader;
import com.telmelix.android.kiosk.misc.config.AppConstants;

import org.json.JSONObject;

public class MapNavigationQrUIModel {
  public boolean enable;
  public String url;
  public int width;
  public int height;
  public int padding_left;
  public int padding_right;
  public int padding_top;
  public int padding_bottom;


  public Position position;

  public static MapNavigationQrUIModel parse(JSONObject jsonObject){
    MapNavigationQrUIModel item = new MapNavigationQrUIModel();

    // Only the string "on", in any letter case, enables it; any other text such as "true", or a
    // missing key, leaves it false.
    item.enable = "on".equalsIgnoreCase(JSONReader.getString(jsonObject, "enable"));
    item.url = JSONReader.getString(jsonObject, "url");
    // Width, height and each padding fall back to the NAV_QR_ constants passed as defaults.
    item.width = JSONReader.getInt(jsonObject, "width", AppConstants.NAV_QR_WIDTH);
    item.height = JSONReader.getInt(jsonObject, "height", AppConstants.NAV_QR_HEIGHT);

    JSONObject padding = JSONReader.getJSONObject(jsonObject, "padding");
    item.padding_left = JSONReader.getInt(padding, "left", AppConstants.NAV_QR_PADDING);
    item.padding_right = JSONReader.getInt(padding, "right", AppConstants.NAV_QR_PADDING);
    item.padding_top = JSONReader.getInt(padding, "top", AppConstants.NAV_QR_PADDING);
    item.padding_bottom = JSONReader.getInt(padding, "bottom", AppConstants.NAV_QR_PADDING);


    item.position = Position.parse(JSONReader.getJSONObject(jsonObject, "position"));
    return item;
  }

  public static class Position{
    public Orientation horizontal;
    public Orientation vertical;

    public static Position parse(JSONObject jsonObject){
      Position item = new Position();
      item.horizontal = Orientation.parse(JSONReader.getJSONObject(jsonObject, "horizontal"));
      item.vertical = Orientation.parse(JSONReader.getJSONObject(jsonObject, "vertical"));

      return item;
    }
  }

  public static class Orientation{
    public Point map;
    public Point nav;

    public static Orientation parse(JSONObject jsonObject){
      Orientation item = new Orientation();
      item.map = Point.parse(JSONReader.getJSONObject(jsonObject, "map"));
      item.nav = Point.parse(JSONReader.getJSONObject(jsonObject, "nav"));
      return item;
    }
  }

  public static class Point{
    public int cx;
    public int cy;

    public static Point parse(JSONObject jsonObject){
      Point item = new Point();
      // Both offsets default to 0.
      item.cx = JSONReader.getInt(jsonObject, "cx", 0);
      item.cy = JSONReader.getInt(jsonObject, "cy", 0);

      return item;
    }

  }
}
