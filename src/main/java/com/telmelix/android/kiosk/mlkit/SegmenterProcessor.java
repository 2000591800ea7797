/*
 * Owns one ML Kit selfie segmenter whose detector mode and raw-size-mask option are fixed at
 * construction and exposed by the two getters. processImage hands an image to the segmenter and
 * attaches the caller's listeners to the resulting task; stop closes the segmenter and clears it.
 */
package com.telmelix.android.kiosk.mlkit;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.Segmentation;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

public class SegmenterProcessor {

	private Segmenter segmenter;
	private boolean isStreamMode;
	private boolean enableRawSizeMask;

	public SegmenterProcessor(boolean isStreamMode, boolean enableRawSizeMask) {
		this.isStreamMode = isStreamMode;
		this.enableRawSizeMask = enableRawSizeMask;
		SelfieSegmenterOptions.Builder builder = new SelfieSegmenterOptions.Builder();
		builder.setDetectorMode(isStreamMode ? SelfieSegmenterOptions.STREAM_MODE : SelfieSegmenterOptions.SINGLE_IMAGE_MODE);
		if (enableRawSizeMask) {
			builder.enableRawSizeMask();
		}
		SelfieSegmenterOptions options = builder.build();
		segmenter = Segmentation.getClient(options);
	}

	public void processImage(InputImage inputImage, OnSuccessListener<SegmentationMask> onSuccessListener, OnFailureListener onFailureListener) {
		// A null image or a stopped processor returns at once, and neither listener is ever
		// called.
		if (inputImage == null || segmenter == null) {
			return;
		}
		segmenter.process(inputImage)
				.addOnSuccessListener(onSuccessListener)
				.addOnFailureListener(onFailureListener);
	}

	public void stop() {
		if (segmenter == null) {
			return;
		}
		segmenter.close();
		// Clearing the field makes a second stop a no-op and turns later processImage calls into
		// silent returns.
		segmenter = null;
	}

	public boolean isStreamMode() {
		return isStreamMode;
	}

	public boolean isEnableRawSizeMask() {
		return enableRawSizeMask;
	}
}
