/*
 * Tracks the progress of a single download as a state code, percentage, error and timestamp,
 * stored as JSON so it can live in an asset's ".info" file. parse builds a new instance from JSON
 * text, and the update overloads overwrite an existing one. infoAsJson writes the four values back
 * under the same keys that parse reads.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadInfoModel {
    /**
     * Codes stored in download_state; DBWebAssetModel.updateState only checks for DOWNLOADING.
     */
    public static final int DOWNLOADING = 1;
    public static final int DOWNLOADED = 2;
    public static final int DOWNLOADING_FAILED = 3;

    public int download_state;
    public int percentage;
    public String error;
    public long last_updated;

    public static DownloadInfoModel parse(String content) {
        JSONObject o = JSONReader.getJSONObject(content);

        DownloadInfoModel infoModel = new DownloadInfoModel();
        infoModel.download_state = JSONReader.getInt(o, "download_state");
        infoModel.percentage = JSONReader.getInt(o, "percentage");
        infoModel.error = JSONReader.getString(o, "error");
        infoModel.last_updated = JSONReader.getLong(o, "last_updated");
        return infoModel;
    }

    /**
     * A null target is ignored. Otherwise the parsed content overwrites its state, percentage,
     * error and last_updated.
     */
    public static void update(DownloadInfoModel downloadInfoModel, String content) {
        if (downloadInfoModel == null) return;

        DownloadInfoModel infoModel = DownloadInfoModel.parse(content);
        downloadInfoModel.update(infoModel.download_state, infoModel.percentage, infoModel.error, infoModel.last_updated);
    }

    /**
     * Stamps the update with the current wall-clock time in milliseconds.
     */
    public void update(int download_state, int percentage, String error) {
        update(download_state, percentage, error, System.currentTimeMillis());
    }

    public void update(int download_state, int percentage, String error, long last_updated) {
        this.download_state = download_state;
        // A negative percentage keeps the previous value, so update(DOWNLOADING, -1, null) changes
        // the state, error and time but leaves a percentage of 40 at 40.
        if (percentage >= 0) this.percentage = percentage;
        this.error = error;
        this.last_updated = last_updated;
    }

    public String infoAsJson() {
        JSONObject o = new JSONObject();

        // If accumulate throws, the stack trace is printed and the JSON built so far is still
        // returned.
        try {
            o.accumulate("download_state", download_state);
            o.accumulate("percentage", percentage);
            o.accumulate("error", error);
            o.accumulate("last_updated", last_updated);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return o.toString();
    }
}
