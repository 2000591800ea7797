/*
 * Stand-in for com.google.mlkit.vision.segmentation.Segmentation from ML Kit's selfie segmentation
 * (com.google.mlkit:segmentation-selfie), which Maven Central does not serve. Only the member the
 * app calls (mlkit/SegmenterProcessor) is here.
 */
package com.google.mlkit.vision.segmentation;

import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

public final class Segmentation {

    private Segmentation() {
    }

    /** A new segmenter working with the given options; close it when done. */
    public static Segmenter getClient(SelfieSegmenterOptions options) {
        return new Segmenter(options);
    }
}
