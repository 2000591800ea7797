/*
 * Pairs one reference group record with its list of page models, so callers can pass a group and
 * its pages together as one value.
 */
package com.telmelix.android.kiosk.model.ui;

import com.telmelix.android.kiosk.model.db.BasePageModel;
import com.telmelix.android.kiosk.model.db.DBReferenceGroupModel;

import java.util.ArrayList;

public class AdvancedReferenceGroupModel {
    public DBReferenceGroupModel group;
    public ArrayList<BasePageModel> list;

    public AdvancedReferenceGroupModel(DBReferenceGroupModel group, ArrayList<BasePageModel> list) {
        this.group = group;
        this.list = list;
    }
}
