/*
 * Holds one reference group row from the local database, with its catalog, title, rank and config
 * JSON string. getConfig parses the string once with ReferenceGroupConfig.parse and keeps the
 * result in mConfig for later calls. clone copies the column fields only, so a copy parses again
 * on its first getConfig call. print logs each column tagged with catalog_id.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.ModelUtils;
import com.telmelix.android.kiosk.model.ui.ReferenceGroupConfig;

public class DBReferenceGroupModel {
    private static final String LOG_CLASS = "DBReferenceGroupModel";
    /**
     * Cache for getConfig; once set it is returned as is, even if config has since been changed.
     */
    private ReferenceGroupConfig mConfig;

    public int catalog_id;
    public int id;
    public String title = "";
    public String config = "";
    public int rank;

    public DBReferenceGroupModel clone() {
        DBReferenceGroupModel model = new DBReferenceGroupModel();
        model.id = id;
        model.catalog_id = catalog_id;
        model.title = title;
        model.config = config;
        model.rank = rank;

        return model;
    }

    public void print(String tag, String message) {
        // One ModelUtils instance, tagged with catalog_id, logs every field under its own name.
        ModelUtils modelUtils = new ModelUtils(tag, message, LOG_CLASS, catalog_id);
        modelUtils.print("id", id);
        modelUtils.print("catalog_id", catalog_id);
        modelUtils.print("title", title);
        modelUtils.print("config", config);
        modelUtils.print("rank", rank);
    }

    public ReferenceGroupConfig getConfig() {
        if (mConfig == null) {
            mConfig = ReferenceGroupConfig.parse(config);
        }
        return mConfig;
    }
}
