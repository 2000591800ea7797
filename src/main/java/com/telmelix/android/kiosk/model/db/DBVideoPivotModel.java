/*
 * Links a video to an owner within a catalog by their ids and can log those four ids through
 * ModelUtils.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.ModelUtils;

public class DBVideoPivotModel {
    private static final String LOG_CLASS = "DBVideoPivotModel";

    public int id;
    public int catalog_id;
    public int owner_id;
    public int video_id;

    /**
     * Logs each id under its field name, with catalog_id also passed to ModelUtils as context.
     */
    public void print(String tag, String method) {
        ModelUtils m = new ModelUtils(tag, method, LOG_CLASS, catalog_id);
        m.print("id", id);
        m.print("catalog_id", catalog_id);
        m.print("owner_id", owner_id);
        m.print("video_id", video_id);
    }
}
