/*
 * Keeps only the parts of a bitmap that the selfie segmenter's mask marks above a confidence
 * threshold. init must run first: it builds one stream-mode and one single-image processor held in
 * static fields, and onDestroy stops both. processImage picks a processor, turns the returned
 * confidence mask into a white-on-transparent bitmap, and draws the source bitmap over it with
 * SRC_ATOP; the result or an error goes to Callback.
 */
package com.telmelix.android.kiosk.mlkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.telmelix.android.kiosk.misc.util.DeviceUtils;

import java.nio.ByteBuffer;

public class SegmenterUtils {


	private static SegmenterProcessor streamModeProcessor, singleImageModeProcessor;
	private static final Paint PAINT = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	private SegmenterUtils() {
	}

	public static void init(Context context) {
		init(context, true, false);
	}

	public static void init(Context context, boolean rawSizeMaskForStreamMode, boolean rawSizeMaskForSingleMode) {
		// On a Genymotion emulator no processors are made, so every later processImage reports the
		// SegmenterProcessor NULL error.
		if (DeviceUtils.isGenymotion(context)) return;
		streamModeProcessor = new SegmenterProcessor(true, rawSizeMaskForStreamMode);
		singleImageModeProcessor = new SegmenterProcessor(false, rawSizeMaskForSingleMode);
	}

	public static void onDestroy() {
		stopProcessor(streamModeProcessor);
		stopProcessor(singleImageModeProcessor);
	}

	private static void stopProcessor(SegmenterProcessor processor) {
		if (processor == null) return;
		processor.stop();
	}

	/**
	 * inputImage is what the segmenter sees; bmpImage supplies the pixels of the result, drawn at
	 * the origin without scaling.
	 */
	public static void processImage(InputImage inputImage, final Bitmap bmpImage, boolean isStreamMode, final Callback callback) {
		final SegmenterProcessor processor = isStreamMode ? streamModeProcessor : singleImageModeProcessor;
		if (processor == null) {
			if(callback != null) callback.onError(new RuntimeException("SegmenterProcessor NULL"));
			return;
		}
		processor.processImage(inputImage, new OnSuccessListener<SegmentationMask>() {
			@Override
			public void onSuccess(SegmentationMask segmentationMask) {
				if(segmentationMask == null){
					if(callback != null) callback.onError(new RuntimeException("segmentationMask = null"));
				} else {
					final int bmpImageWidth = bmpImage.getWidth();
					final int bmpImageHeight = bmpImage.getHeight();
					ByteBuffer mask = segmentationMask.getBuffer();
					int maskWidth = segmentationMask.getWidth();
					int maskHeight = segmentationMask.getHeight();
					if(mask == null){
						if(callback != null) callback.onError(new RuntimeException("mask = null"));
					} else {
						int[] colors = maskColorsFromByteBuffer(mask, maskWidth, maskHeight);
						Bitmap maskToBitmap = Bitmap.createBitmap(colors, maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
						if(maskToBitmap == null){
							if(callback != null) callback.onError(new RuntimeException());
						} else {
							// With a raw-size mask the mask has its own resolution, so it is
							// stretched onto a canvas of bmpImage's size; otherwise the mask
							// bitmap is copied as mutable and bmpImage is drawn onto it unscaled.
							boolean disableRawSizeMask = !processor.isEnableRawSizeMask();
							Bitmap bitmap;
							if(disableRawSizeMask){
								bitmap = maskToBitmap.copy(Bitmap.Config.ARGB_8888, true);
							} else {
								bitmap = Bitmap.createBitmap(bmpImageWidth, bmpImageHeight, Bitmap.Config.ARGB_8888);
							}
							Canvas canvas = new Canvas(bitmap);
							if(!disableRawSizeMask){
								canvas.drawBitmap(maskToBitmap, new Rect(0, 0, maskWidth, maskHeight), new RectF(0, 0, bmpImageWidth, bmpImageHeight), null);
							}
							// PAINT is shared, so its transfer mode is saved and restored around
							// this SRC_ATOP draw, which keeps the destination's alpha and so
							// leaves pixels outside the mask transparent.
							Xfermode xfermode = PAINT.getXfermode();
							PAINT.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
							canvas.drawBitmap(bmpImage, 0, 0, PAINT);
							PAINT.setXfermode(xfermode);
							if(disableRawSizeMask){
								// Only this branch made a copy, so the intermediate mask bitmap is
								// no longer needed.
								maskToBitmap.recycle();
							}
							if(callback != null) callback.onSuccess(bitmap);
						}
					}
				}
			}
		}, new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				if(callback != null) callback.onError(e);
			}
		});
	}

	/**
	 * Reads one float per pixel from the buffer's current position, row by row, so the buffer must
	 * hold width × height floats. Example: 0.95 passes the test while exactly 0.90 does not, since
	 * the comparison is strict.
	 */
	private static int[] maskColorsFromByteBuffer(ByteBuffer byteBuffer, int maskWidth, int maskHeight) {
		float max = 0.90f;
		int size = maskWidth * maskHeight;
		int[] colors = new int[size];
		for (int i = 0; i < size; i++) {
			float backgroundConfidence = byteBuffer.getFloat();
			// Pixels above the threshold become opaque white, the rest stay transparent
			if (backgroundConfidence > max) {
				colors[i] = Color.WHITE;
			}
		}
		return colors;
	}

	public interface Callback {

		void onSuccess(Bitmap bitmap);

		void onError(Exception e);
	}
}
