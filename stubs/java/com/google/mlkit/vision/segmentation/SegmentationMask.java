/*
 * Stand-in for com.google.mlkit.vision.segmentation.SegmentationMask from ML Kit's selfie
 * segmentation (com.google.mlkit:segmentation-selfie), which Maven Central does not serve. Only
 * the members the app calls (mlkit/SegmenterProcessor, mlkit/SegmenterUtils) are here.
 */
package com.google.mlkit.vision.segmentation;

import java.nio.ByteBuffer;

public class SegmentationMask {

    private final ByteBuffer buffer;
    private final int width;
    private final int height;

    SegmentationMask(ByteBuffer buffer, int width, int height) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
    }

    /**
     * width x height floats, row by row from the top left, each the confidence (0..1) that the
     * pixel belongs to the foreground subject. The position starts at 0.
     */
    public ByteBuffer getBuffer() {
        return buffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
