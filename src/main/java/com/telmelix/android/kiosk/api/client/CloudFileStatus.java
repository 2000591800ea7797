/*
 * Maps server status strings to a fixed set of cloud-file states.
 */
package com.telmelix.android.kiosk.api.client;

public enum CloudFileStatus {
    REQUESTED("requested"),
    PROCESSING("processing"),
    READY("ready"),
    FAILED("failed"),
    REMOVED("removed"),
    NONE("none");

    public String status;

    CloudFileStatus(String status) {
        this.status = status;
    }

    /**
     * Compares with equals, so matching is exact and case-sensitive: "ready" gives READY, while
     * "Ready", null or any unknown text gives NONE.
     */
    public static CloudFileStatus getCloudFileStatus(String status) {
        CloudFileStatus[] arrayStatus = CloudFileStatus.values();
        if (arrayStatus != null) {
            for (CloudFileStatus cloudFileStatus : arrayStatus) {
                if (cloudFileStatus.status.equals(status)) {
                    return cloudFileStatus;
                }
            }
        }
        return NONE;
    }
}
