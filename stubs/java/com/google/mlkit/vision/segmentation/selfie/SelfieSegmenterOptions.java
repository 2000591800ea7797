/*
 * Stand-in for com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions from ML Kit's
 * selfie segmentation (com.google.mlkit:segmentation-selfie), which Maven Central does not serve.
 * Only the members the app calls (mlkit/SegmenterProcessor) are here.
 */
package com.google.mlkit.vision.segmentation.selfie;

public class SelfieSegmenterOptions {

    /** Frames of a live stream: each mask is smoothed with the previous one. */
    public static final int STREAM_MODE = 1;
    /** Unrelated single images: each mask stands on its own. */
    public static final int SINGLE_IMAGE_MODE = 2;

    private final int detectorMode;
    private final boolean rawSizeMask;

    private SelfieSegmenterOptions(int detectorMode, boolean rawSizeMask) {
        this.detectorMode = detectorMode;
        this.rawSizeMask = rawSizeMask;
    }

    public int getDetectorMode() {
        return detectorMode;
    }

    /**
     * With a raw size mask the mask keeps the segmenter's working size; without it, the mask has
     * the size of the (upright) input image.
     */
    public boolean isRawSizeMaskEnabled() {
        return rawSizeMask;
    }

    public static class Builder {

        private int detectorMode = STREAM_MODE;
        private boolean rawSizeMask;

        public Builder setDetectorMode(int detectorMode) {
            this.detectorMode = detectorMode;
            return this;
        }

        public Builder enableRawSizeMask() {
            this.rawSizeMask = true;
            return this;
        }

        public SelfieSegmenterOptions build() {
            return new SelfieSegmenterOptions(detectorMode, rawSizeMask);
        }
    }
}
