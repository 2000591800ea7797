/*
 * Provides four static Bitmap transforms: sharpening, grayscale with error-diffusion dithering to
 * black and white, quarter-turn rotation, and bicubic resizing. Each method copies the source
 * pixels with getPixels into an int array indexed row * width + column. It computes a new array of
 * packed ARGB ints and wraps it with Bitmap.createBitmap as ARGB_8888. No state is shared between
 * methods, so they can be called in any order.
 */
package com.zenvavia.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

@SuppressWarnings("all")
/**
 * This Class is for the Utility Function like Sharpen etc
 *
 */
public class Utility {

	/**
	 * Mode a == 2 uses a kernel whose weights sum to 4, and any other value uses a Laplacian step;
	 * both keep a flat area unchanged. Border pixels are copied as they are.
	 */
	public static Bitmap createSharpenedImage(Bitmap src, int a) {
		int w = src.getWidth();
		int h = src.getHeight();
		int wxh = w * h;
		int[] pixels = new int[wxh];
		int[] dst = new int[wxh];
		src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
		// Copy the first row and the last row to the destination and ignore convolution for them
		for (int x = 0; x < w; x++) {
			dst[x] = pixels[x];
			dst[(h - 1) * w + x] = pixels[(h - 1) * w + x];
		}
		// Copy the first column and the last column to the destination and ignore convolution for them
		for (int y = 1; y < h - 1; y++) {
			dst[y * w] = pixels[y * w];
			dst[(y * w) + w - 1] = pixels[(y * w) + w - 1];
		}
		// Every sum reads only from pixels, never from dst, so each output uses unsharpened
		// neighbours and the scan order does not matter.
		for (int y = 1; y < h - 1; y++) {
			for (int x = 1; x < w - 1; x++) {
				// Example: a centre of 100 with all eight neighbours at 80 gives 320 - 640 + 800 =
				// 480, and 480 >> 2 = 120.
				if (a == 2) {
					// 3x3 kernel (1 -2 1 / -2 8 -2 / 1 -2 1), scaled by 1/4
					int rsum = ((pixels[(y - 1) * w + x - 1] >> 16) & 0xff) - (((pixels[(y - 1) * w + x] >> 16) & 0xff) << 1)
							+ ((pixels[(y - 1) * w + x + 1] >> 16) & 0xff) - (((pixels[(y) * w + x - 1] >> 16) & 0xff) << 1) + (((pixels[(y) * w + x] >> 16) & 0xff) << 3) - (((pixels[(y) * w + x + 1] >> 16) & 0xff) << 1)
							+ ((pixels[(y + 1) * w + x - 1] >> 16) & 0xff) - (((pixels[(y + 1) * w + x] >> 16) & 0xff) << 1)
							+ ((pixels[(y + 1) * w + x + 1] >> 16) & 0xff);
					int gsum = ((pixels[(y - 1) * w + x - 1] >> 8) & 0xff) - (((pixels[(y - 1) * w + x] >> 8) & 0xff) << 1)
							+ ((pixels[(y - 1) * w + x + 1] >> 8) & 0xff) - (((pixels[(y) * w + x - 1] >> 8) & 0xff) << 1) + (((pixels[(y) * w + x] >> 8) & 0xff) << 3) - (((pixels[(y) * w + x + 1] >> 8) & 0xff) << 1)
							+ ((pixels[(y + 1) * w + x - 1] >> 8) & 0xff) - (((pixels[(y + 1) * w + x] >> 8) & 0xff) << 1)
							+ ((pixels[(y + 1) * w + x + 1] >> 8) & 0xff);
					int bsum = (pixels[(y - 1) * w + x - 1] & 0xff) - ((pixels[(y - 1) * w + x] & 0xff) << 1)
							+ (pixels[(y - 1) * w + x + 1] & 0xff) - ((pixels[(y) * w + x - 1] & 0xff) << 1) + ((pixels[(y) * w + x] & 0xff) << 3) - ((pixels[(y) * w + x + 1] & 0xff) << 1)
							+ (pixels[(y + 1) * w + x - 1] & 0xff) - ((pixels[(y + 1) * w + x] & 0xff) << 1)
							+ (pixels[(y + 1) * w + x + 1] & 0xff);
					// An arithmetic shift floors negative sums (-5 >> 2 is -2) before the clamp to
					// 0..255.
					bsum = bsum >> 2;
					if (bsum < 0) {
						bsum = 0;
					} else if (bsum > 255) {
						bsum = 255;
					}
					gsum = gsum >> 2;
					if (gsum < 0) {
						gsum = 0;
					} else if (gsum > 255) {
						gsum = 255;
					}
					rsum = rsum >> 2;
					if (rsum < 0) {
						rsum = 0;
					} else if (rsum > 255) {
						rsum = 255;
					}
					// Only the colour channels are filtered; the centre pixel's alpha is carried
					// over unchanged.
					dst[y * w + x] = (rsum << 16) | (gsum << 8) | bsum | (pixels[y * w + x] & 0xff000000);
				} else {
					// Laplacian of the neighbourhood; a fifth of it is subtracted from the pixel
					int rsum = ((pixels[(y - 1) * w + x - 1] >> 16) & 0xff) + ((pixels[(y - 1) * w + x] >> 16) & 0xff)
							+ ((pixels[(y - 1) * w + x + 1] >> 16) & 0xff) + ((pixels[(y) * w + x - 1] >> 16) & 0xff) - (((pixels[(y) * w + x] >> 16) & 0xff) << 3) + ((pixels[(y) * w + x + 1] >> 16) & 0xff)
							+ ((pixels[(y + 1) * w + x - 1] >> 16) & 0xff) + ((pixels[(y + 1) * w + x] >> 16) & 0xff)
							+ ((pixels[(y + 1) * w + x + 1] >> 16) & 0xff);
					int gsum = ((pixels[(y - 1) * w + x - 1] >> 8) & 0xff) + ((pixels[(y - 1) * w + x] >> 8) & 0xff)
							+ ((pixels[(y - 1) * w + x + 1] >> 8) & 0xff) + ((pixels[(y) * w + x - 1] >> 8) & 0xff) - (((pixels[(y) * w + x] >> 8) & 0xff) << 3) + ((pixels[(y) * w + x + 1] >> 8) & 0xff)
							+ ((pixels[(y + 1) * w + x - 1] >> 8) & 0xff) + ((pixels[(y + 1) * w + x] >> 8) & 0xff)
							+ ((pixels[(y + 1) * w + x + 1] >> 8) & 0xff);
					int bsum = (pixels[(y - 1) * w + x - 1] & 0xff) + (pixels[(y - 1) * w + x] & 0xff)
							+ (pixels[(y - 1) * w + x + 1] & 0xff) + (pixels[(y) * w + x - 1] & 0xff) - ((pixels[(y) * w + x] & 0xff) << 3) + (pixels[(y) * w + x + 1] & 0xff)
							+ (pixels[(y + 1) * w + x - 1] & 0xff) + (pixels[(y + 1) * w + x] & 0xff)
							+ (pixels[(y + 1) * w + x + 1] & 0xff);
					// This equals the centre minus a fifth of the Laplacian, truncated toward
					// zero. With centre 100 and neighbours 80 the Laplacian is -160, giving (500 +
					// 160) / 5 = 132.
					bsum = (5 * (pixels[y * w + x] & 0x000000ff) - bsum) / 5;
					if (bsum < 0) {
						bsum = 0;
					} else if (bsum > 255) {
						bsum = 255;
					}
					gsum = (5 * ((pixels[y * w + x] & 0x0000ff00) >> 8) - gsum) / 5;
					if (gsum < 0) {
						gsum = 0;
					} else if (gsum > 255) {
						gsum = 255;
					}
					rsum = (5 * ((pixels[y * w + x] & 0x00ff0000) >> 16) - rsum) / 5;
					if (rsum < 0) {
						rsum = 0;
					} else if (rsum > 255) {
						rsum = 255;
					}
					dst[y * w + x] = (rsum << 16) | (gsum << 8) | bsum | (pixels[y * w + x] & 0xff000000);
				}
			}
		}

		Bitmap img = Bitmap.createBitmap(dst, w, h, Bitmap.Config.ARGB_8888);

		return img;
	}

	/**
	 * Converts to luma, applies the brightness curve, dithers each pixel to 1 (black) or 0
	 * (white), then scales up 2x. The result is width * 2 by height * 2, opaque black and white
	 * only.
	 */
	public static Bitmap convertArgbToGrayscale(Bitmap bmpOriginal, int width, int height, int brightness) {
		int wxh = width * height;
		int[] inPixels = new int[wxh];
		try {
			// getPixels uses the bitmap's own size while the array holds width * height. If the
			// bitmap does not match, an exception can be thrown here and caught below.
			bmpOriginal.getPixels(inPixels, 0, bmpOriginal.getWidth(), 0, 0, bmpOriginal.getWidth(), bmpOriginal.getHeight());
			int redColor = 0;
			float fgray = 0;
			for (int row = 0; row < height; row++) {
				for (int col = 0; col < width; col++) {
					redColor = inPixels[(row * width) + col];
					// Luma uses the weights 0.299, 0.587 and 0.114 on the red, green and blue
					// channels.
					fgray = (0.299f * Color.red(redColor)) + (0.587f * Color.green(redColor)) + (0.114f * Color.blue(redColor));
					// A brightness of 0 doubles the gray and 128 leaves it unchanged. Above 128
					// the gray is scaled up and then shifted down: at 192, gray 100 becomes 150 -
					// 128 = 22, while 255 stays near 254.
					if (brightness <= 128) {
						fgray *= (1 + ((128 - brightness) / 128.0f));
					} else {
						fgray *= ((float) brightness / 128.0f);
						fgray -= (2 * (brightness - 128));
					}
					fgray = (fgray < 0) ? 0 : fgray;
					fgray = (fgray > 255) ? 255 : fgray;
					inPixels[(row * width) + col] = (int) fgray;
				}
			}
			// Error diffusion dithering; each pixel becomes 1 (black) or 0 (white)
			int gascale = 0;
			int error = 0;
			for (int rows = 0; rows < height; rows++) {
				for (int cols = 0; cols < width; cols++) {
					gascale = inPixels[(rows * width) + cols];
					// Gray above 127 becomes white and its error is gray - 255, which is at most
					// 0. Otherwise the pixel becomes black and its error is the gray value, which
					// is at least 0.
					if (gascale > 127) {
						inPixels[(rows * width) + cols] = 0;
						gascale = gascale - 255;
						gascale = (gascale > 0) ? 0 : gascale;
					} else {
						inPixels[(rows * width) + cols] = 1;
						gascale = (gascale < 0) ? 0 : gascale;
					}
					error = gascale;
					// The right-side guards keep the error from wrapping into the start of the
					// next row.
					if (cols < (width - 1)) {
						// The ten weights (5, 3 / 2, 4, 5, 4, 2 / 2, 3, 2) sum to 32. Each share
						// is computed as (error * k + 16) >> 5, dividing by 32 with rounding.
						// Error 60 gives (300 + 16) >> 5 = 9 to the right neighbour; error -55
						// gives -259 >> 5 = -9.
						inPixels[(rows * width) + cols + 1] += ((error * 5) + (0x10)) >> 5;
						if (cols < (width - 2)) {
							inPixels[(rows * width) + cols + 2] += ((error * 3) + (0x10)) >> 5;
						}
					}
					if (rows < (height - 1)) {
						// Without these guards, the offsets -1 and -2 at the left edge would land
						// on pixels of the current row that were already set to 0 or 1.
						if (cols != 0) {
							if (cols > 1) {
								inPixels[(rows * width) + cols + ((width) * 1) - 2] += ((error * 2) + (0x10)) >> 5;
							}
							inPixels[(rows * width) + cols + ((width) * 1) - 1] += ((error * 4) + (0x10)) >> 5;
						}
						inPixels[(rows * width) + cols + ((width) * 1) + 0] += ((error * 5) + (0x10)) >> 5;
						if (cols < (width - 1)) {
							inPixels[(rows * width) + cols + ((width) * 1) + 1] += ((error * 4) + (0x10)) >> 5;
							if (cols < (width - 2)) {
								inPixels[(rows * width) + cols + ((width) * 1) + 2] += ((error * 2) + (0x10)) >> 5;
							}
						}
						if (rows < (height - 2)) {
							if (cols != 0) {
								inPixels[(rows * width) + cols + ((width) * 2) - 1] += ((error * 2) + (0x10)) >> 5;
							}
							inPixels[(rows * width) + cols + ((width) * 2) + 0] += ((error * 3) + (0x10)) >> 5;
							if (cols < (width - 1)) {
								inPixels[(rows * width) + cols + ((width) * 2) + 1] += ((error * 2) + (0x10)) >> 5;
							}
						}
					}
				}
			}

		} catch (Exception e) {
			// After an exception the output is still built from whatever inPixels holds. Any entry
			// other than 1, including untouched zeros, comes out white.
			System.out.println("convertArgbToGrayscale exception : " + e.getLocalizedMessage());
		}
		// Each dithered pixel becomes a 2x2 block in the output
		int[] doubledPixels = new int[wxh * 4];
		// Source pixel (r, c) fills output rows 2r and 2r + 1 at columns 2c and 2c + 1. The output
		// row stride is 2 * width, so row 2r starts at index r * 4 * width.
		for (int rows = 0; rows < height; rows++) {
			for (int cols = 0; cols < width; cols++) {
				if (inPixels[(rows * width) + cols] == 1) {
					doubledPixels[(rows * 4 * (width)) + ((cols * 2))] = 0xff000000;
					doubledPixels[(rows * 4 * (width)) + ((cols * 2)) + 1] = 0xff000000;
					doubledPixels[((rows * 2 + 1) * 2 * (width)) + ((cols * 2))] = 0xff000000;
					doubledPixels[((rows * 2 + 1) * 2 * (width)) + ((cols * 2)) + 1] = 0xff000000;
				} else {
					doubledPixels[(rows * 4 * (width)) + ((cols * 2))] = 0xffffffff;
					doubledPixels[(rows * 4 * (width)) + ((cols * 2)) + 1] = 0xffffffff;
					doubledPixels[((rows * 2 + 1) * 2 * (width)) + ((cols * 2))] = 0xffffffff;
					doubledPixels[((rows * 2 + 1) * 2 * (width)) + ((cols * 2)) + 1] = 0xffffffff;
				}
			}
		}

		return Bitmap.createBitmap(doubledPixels, width * 2, height * 2, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Mode 6 turns the image 90 degrees clockwise, 3 turns it 180 degrees, and 8 turns it 90
	 * degrees counter-clockwise. Any other mode returns src itself, not a copy.
	 */
	public static Bitmap rotate(Bitmap src, int mode) {
		int w = src.getWidth();
		int h = src.getHeight();
		int wxh = w * h;
		int[] dst = new int[wxh];
		int[] rotatedPixels = new int[wxh];
		int temp;
		int wRotate, hRotate, row_fact, col_fact, i;

		// 6: 90 degrees clockwise, 3: 180 degrees, 8: 90 degrees counter-clockwise
		if (mode == 6) {
			// For mode 6 the destination index is x * h + (h - 1 - y). With w = 3 and h = 2,
			// source (0, 0) goes to dst[1], the top-right pixel of the 2-wide output.
			i = h - 1;
			wRotate = w;
			hRotate = h;
			row_fact = h;
			col_fact = -1;
		} else if (mode == 3) {
			i = wxh - 1;
			wRotate = h;
			hRotate = w;
			row_fact = -1;
			col_fact = -w;
		} else if (mode == 8) {
			// For mode 8 the destination index is (w - 1 - x) * h + y. For mode 3 it is wxh - 1 -
			// y * w - x.
			i = (w - 1) * h;
			wRotate = w;
			hRotate = h;
			row_fact = -h;
			col_fact = 1;
		} else {
			return src;
		}

		try {
			src.getPixels(rotatedPixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
			for (int y = 0; y < h; y++) {
				// i is restored to its starting base after each source row, so the row offset y *
				// col_fact is added to the base and does not build up.
				temp = i;
				i = i + (y * col_fact);
				for (int x = 0; x < w; x++) {
					dst[i] = rotatedPixels[y * w + x];
					i += row_fact;
				}
				i = temp;
			}
			// The arguments passed are hRotate as width and wRotate as height. For both quarter
			// turns this gives an output of h wide and w tall; for mode 3 it keeps w by h.
			return Bitmap.createBitmap(dst, hRotate, wRotate, Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the unrotated src is returned, so callers cannot tell an error from an
			// unsupported mode.
			return src;
		}
	}

	/**
	 * Each output pixel is found with cubic interpolation over a 4x4 source neighbourhood: first
	 * down each column, then across the four column results. Source alpha is dropped.
	 */
	public static Bitmap createBicubicResized(Bitmap src, int newWidth, int newHeight) {
		int w = src.getWidth();
		int h = src.getHeight();
		float fy;
		float fyfyfy;
		float fyfy;

		float fx;
		float fxfxfx;
		float fxfx;

		int Cr, Cg, Cb;
		float fx_diff = (float) w / newWidth;
		float fy_diff = (float) h / newHeight;


		int wxh = w * h;
		int[] inPixels = new int[wxh];
		int[] dst = new int[newWidth * newHeight];


		src.getPixels(inPixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());

		for (int i = 0; i < newHeight; i++) {
			for (int j = 0; j < newWidth; j++) {
				// Integer division gives the source cell and fx gives the fraction within it. With
				// w = 100, newWidth = 150 and j = 1, x = 0 and fx is about 0.667.
				int x = j * w / newWidth;
				int y = i * h / newHeight;
				int red[] = new int[16];
				int green[] = new int[16];
				int blue[] = new int[16];
				int rgb[] = new int[12];
				int rgb_temp[];
				fx = (j * fx_diff) - x;
				fxfx = fx * fx;
				fxfxfx = fxfx * fx;

				fy = (i * fy_diff) - y;
				fyfy = fy * fy;
				fyfyfy = fyfy * fy;

				// Neighbouring sample coordinates, clamped to the image
				int xm1, xp1, xp2;
				// Clamping repeats the edge pixels for neighbours outside the image, so the 4x4
				// reads never go out of bounds.
				if ((x - 1) < 0) xm1 = 0;
				else xm1 = x - 1;

				if ((x + 1) >= w) xp1 = w - 1;
				else xp1 = x + 1;

				if ((x + 2) >= w) xp2 = w - 1;
				else xp2 = x + 2;

				int ym1, yp1, yp2;
				if ((y - 1) < 0) ym1 = 0;
				else ym1 = y - 1;

				if ((y + 1) >= h) yp1 = h - 1;
				else yp1 = y + 1;

				if ((y + 2) >= h) yp2 = h - 1;
				else yp2 = y + 2;

				// 4x4 neighbourhood, index = row * 4 + column (rows y-1..y+2, columns x-1..x+2)
				int[] sampleCols = {xm1, x, xp1, xp2};
				int[] sampleRows = {ym1, y, yp1, yp2};
				for (int r = 0; r < 4; r++) {
					for (int c = 0; c < 4; c++) {
						int pixel = inPixels[sampleRows[r] * w + sampleCols[c]];
						blue[r * 4 + c] = pixel & 0xff;
						green[r * 4 + c] = (pixel >> 8) & 0xff;
						red[r * 4 + c] = (pixel >> 16) & 0xff;
					}
				}

				// Vertical interpolation of each of the four columns, per channel
				for (int k = 0; k < 3; k++) {
					if (k == 0) rgb_temp = red;
					else if (k == 1) rgb_temp = green;
					else rgb_temp = blue;

					// With p-1, p0, p1 and p2 taken from rows y-1 to y+2, the cubic returns p0 at
					// fy = 0 and p1 at fy = 1. With fy = 0.5 and samples 0, 0, 100, 100, it gives
					// (300 + 75 - 25) / 6, which is about 58. The intermediate results are
					// truncated but not clamped.
					rgb[(k * 4) + 0] = (int) (rgb_temp[4] + ((6 * rgb_temp[8] - 3 * rgb_temp[4] - 2 * rgb_temp[0] - rgb_temp[12]) * fy
							+ 3 * (rgb_temp[8] - 2 * rgb_temp[4] + rgb_temp[0]) * fyfy
							+ (3 * (rgb_temp[4] - rgb_temp[8]) - rgb_temp[0] + rgb_temp[12]) * fyfyfy) / 6.0f);

					rgb[(k * 4) + 1] = (int) (rgb_temp[5] + ((6 * rgb_temp[9] - 3 * rgb_temp[5] - 2 * rgb_temp[1] - rgb_temp[13]) * fy
							+ 3 * (rgb_temp[9] - 2 * rgb_temp[5] + rgb_temp[1]) * fyfy
							+ (3 * (rgb_temp[5] - rgb_temp[9]) - rgb_temp[1] + rgb_temp[13]) * fyfyfy) / 6.0f);
					rgb[(k * 4) + 2] = (int) (rgb_temp[6] + ((6 * rgb_temp[10] - 3 * rgb_temp[6] - 2 * rgb_temp[2] - rgb_temp[14]) * fy
							+ 3 * (rgb_temp[10] - 2 * rgb_temp[6] + rgb_temp[2]) * fyfy
							+ (3 * (rgb_temp[6] - rgb_temp[10]) - rgb_temp[2] + rgb_temp[14]) * fyfyfy) / 6.0f);
					rgb[(k * 4) + 3] = (int) (rgb_temp[7] + ((6 * rgb_temp[11] - 3 * rgb_temp[7] - 2 * rgb_temp[3] - rgb_temp[15]) * fy
							+ 3 * (rgb_temp[11] - 2 * rgb_temp[7] + rgb_temp[3]) * fyfy
							+ (3 * (rgb_temp[7] - rgb_temp[11]) - rgb_temp[3] + rgb_temp[15]) * fyfyfy) / 6.0f);
				}
				// Horizontal interpolation of the column results
				Cr = (int) (rgb[1] + ((6 * rgb[2] - 3 * rgb[1] - 2 * rgb[0] - rgb[3]) * fx
						+ 3 * (rgb[2] - 2 * rgb[1] + rgb[0]) * fxfx
						+ (3 * (rgb[1] - rgb[2]) - rgb[0] + rgb[3]) * fxfxfx) / 6.0f);
				// Only the final channel values are clamped, because the cubic can overshoot past
				// 0 or 255 near sharp edges.
				if (Cr > 255) Cr = 255;
				if (Cr < 0) Cr = 0;
				dst[i * newWidth + j] = Cr;
				Cg = (int) (rgb[5] + ((6 * rgb[6] - 3 * rgb[5] - 2 * rgb[4] - rgb[7]) * fx
						+ 3 * (rgb[6] - 2 * rgb[5] + rgb[4]) * fxfx
						+ (3 * (rgb[5] - rgb[6]) - rgb[4] + rgb[7]) * fxfxfx) / 6.0f);
				if (Cg > 255) Cg = 255;
				if (Cg < 0) Cg = 0;
				// Red is shifted left by 8 and green added, then the same is done for blue, which
				// yields 0xRRGGBB.
				dst[i * newWidth + j] = (dst[i * newWidth + j] << 8) + Cg;
				Cb = (int) (rgb[9] + ((6 * rgb[10] - 3 * rgb[9] - 2 * rgb[8] - rgb[11]) * fx
						+ 3 * (rgb[10] - 2 * rgb[9] + rgb[8]) * fxfx
						+ (3 * (rgb[9] - rgb[10]) - rgb[8] + rgb[11]) * fxfxfx) / 6.0f);
				if (Cb > 255) Cb = 255;
				if (Cb < 0) Cb = 0;
				dst[i * newWidth + j] = (dst[i * newWidth + j] << 8) + Cb;
				// Setting all alpha bits makes every resized pixel fully opaque.
				dst[i * newWidth + j] = dst[i * newWidth + j] | 0xff000000;

			}
		}

		Bitmap img = Bitmap.createBitmap(dst, newWidth, newHeight, Bitmap.Config.ARGB_8888);
		return img;
	}

}
