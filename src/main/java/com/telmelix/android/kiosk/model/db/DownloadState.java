/*
 * Names each outcome of a web-asset download check, together with the lowercase string stored in
 * DBWebAssetModel.state and a flag saying whether to abort the download. Only SHA_256_NOT_MATCH
 * sets that flag.
 */
package com.telmelix.android.kiosk.model.db;

import android.text.TextUtils;

public enum DownloadState {
    DOWNLOADED("downloaded"),
    DOWNLOADING("downloading"),
    EMPTY_URL("empty_url"),
    EMPTY_CHECKSUM("empty_checksum"),
    EMPTY_FILE("empty_file"),
    SHA_256_NOT_MATCH("sha_256_not_match", true),
    DEFAULT("default");

    public final String state;
    public final boolean abortDownload;

    DownloadState(String state) {
        this(state, false);
    }

    DownloadState(String state, boolean abortDownload) {
        this.state = state;
        this.abortDownload = abortDownload;
    }

    /**
     * Matches the stored string exactly and case-sensitively. Null, empty or unknown input yields
     * DEFAULT, so "Downloaded" gives DEFAULT, not DOWNLOADED.
     */
    public static DownloadState getByState(String state) {
        DownloadState curr = DEFAULT;
        if (TextUtils.isEmpty(state)) return curr;

        for (DownloadState downloadState : DownloadState.values()) {
            if (state.equals(downloadState.state)) {
                curr = downloadState;
                break;
            }
        }
        return curr;
    }
}
