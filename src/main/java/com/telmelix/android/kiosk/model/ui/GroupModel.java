/*
 * Holds a single heading string for a group.
 */
package com.telmelix.android.kiosk.model.ui;

public class GroupModel {

    public String heading;

    public GroupModel(String heading) {
        this.heading = heading;
    }
}
