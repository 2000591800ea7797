/*
 * Builds the mixed list of entries shown for one point on one map, which the list dialog base
 * reads through getList. Each load clears the list and refills it in a fixed order: an optional
 * "you are here" pin for the kiosk's own point, then matching facility points, then matching
 * products, so the pin, when present, comes first.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.dialog;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.KioskPinModel;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;

import java.util.ArrayList;
import java.util.HashMap;

public class MapPointListDialog extends BaseListDialog {
  private static final String MAP_ID = "mapId";
  private static final String POINT_ID = "pointId";

  private int mapId;
  private int pointId;
  private DBAssetImage kioskMapPin;

  /**
   * Holds KioskPinModel, DBMapFacilityPointModel and DBProductModel entries together, hence the
   * Object element type; it is reused and cleared on every load.
   */
  private ArrayList<Object> list = new ArrayList<>();

  @NonNull
  public static MapPointListDialog newInstance(int catalogId,
                                               int mapId,
                                               int pointId) {
    Bundle args = new Bundle();
    args.putInt("catalogId", catalogId);
    args.putInt(MAP_ID, mapId);
    args.putInt(POINT_ID, pointId);
    MapPointListDialog fragment = new MapPointListDialog();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  protected void readArguments(@NonNull Bundle arguments) {
    super.readArguments(arguments);
    mapId = arguments.getInt(MAP_ID);
    pointId = arguments.getInt(POINT_ID);
  }

  @Override
  protected void loadFromStorage() {
    super.loadFromStorage();
    kioskMapPin = DatabaseClient.getKioskMapPinIcon(mContext, catalogId);

    list.clear();

    // The pin is added only when the requested point is the kiosk's configured point and a map
    // exists for it. For example, with a kiosk point of 12, pointId 12 puts the pin first, while
    // pointId 7 adds no pin. The fetched map serves only as an existence check.
    int kioskMapPointId = SettingHelper.getKioskMapPointId(mContext);
    if (kioskMapPointId == pointId) {
      DBMapModel map = DatabaseClient.getMapByPointId(mContext, kioskMapPointId);
      if (map != null) {
        list.add(new KioskPinModel(kioskMapPointId, LocalizeStringUtils.getString(mContext, R.string.txt_you_are_here), R.drawable.icon_pin, kioskMapPin));
      }
    }

    // Facility points arrive grouped in a HashMap, so the order of the groups follows HashMap
    // iteration, which is not defined; null groups, empty groups and null entries are skipped.
    HashMap<Integer, ArrayList<DBMapFacilityPointModel>> facilityPoints = DatabaseClient.getMapFacilityPoints(mContext, catalogId, mapId);
    if (facilityPoints != null && !facilityPoints.isEmpty()) {
      for (Integer key : facilityPoints.keySet()) {
        ArrayList<DBMapFacilityPointModel> list1 = facilityPoints.get(key);
        if (list1 != null && !list1.isEmpty()) {
          for (DBMapFacilityPointModel model : list1) {
            if (model == null) {
              continue;
            }
            if (model.map_point_id == pointId) {
              list.add(model);
            }
          }
        }
      }
    }

    // Products are filtered the same way, keeping only those placed on this exact point.
    ArrayList<DBProductModel> productList = DatabaseClient.getAllProducts(mContext, catalogId, mapId);
    if (productList != null && !productList.isEmpty()) {
      for (DBProductModel model : productList) {
        if (model == null) {
          continue;
        }
        if (model.map_point_id == pointId) {
          list.add(model);
        }
      }
    }
  }

  @Override
  protected ArrayList<Object> getList() {
    return list;
  }
}
