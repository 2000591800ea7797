/*
 * Scales an Android bitmap to a printable width, reduces it to pure black and white, and packs it
 * into GS v 0 raster-image command bytes as used by ESC/POS receipt printers. A constructor
 * resizes the source and allocates the shared pixels buffer. A dither method, called directly or
 * through PrepareImage, must run next: it copies the source into a new print bitmap, converts each
 * pixel to gray shifted by percent - 128, and stores Color.BLACK or Color.WHITE in pixels. The two
 * byte getters then read that buffer, setting one bit for each black pixel, either as one block or
 * in 24-row bands.
 */
package BriraVel.mylibrary;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PrintRasterImage {
	/**
	 * Work buffer shared by the dither methods, which fill it with Color.BLACK or Color.WHITE, and
	 * the byte getters, which read it; it holds only zeros until a dither has run.
	 */
	private int pixels[];
	private Bitmap bm_source = null;
	private Bitmap bm_print = null;
	private int bm_width = 0;
	private int bm_height = 0;

	public enum Dither {
		FLOYD_STEINBERG, MATRIX_2X2, MATRIX_4X4, THRESHOLD, Dither_Jarvis_Judice_Ninke
	}

	/**
	 * Narrow images (w < 760) are scaled up: imgSize 0, 1 or 2 sets the width to 384, 576 or 760,
	 * while the height uses the separate factor 465, 640 or 930 divided by w. For example, w=300,
	 * h=200 and imgSize 0 give 384 by floor(200*1.55) = 310. Whenever a resize happens, raw is
	 * recycled and must not be used afterwards.
	 */
	public PrintRasterImage(Bitmap raw, int imgSize) {
		bm_source = raw;
		int w = raw.getWidth();
		int h = raw.getHeight();

		if (w < 760) {
			float scale = 0;
			int sw = 384;
			if (imgSize == 0)
			{
				scale = (float)465 / w;
				sw = 384;
			}
			else if(imgSize == 1)
			{
				scale = (float)640 / w;
				sw = 576;
			}
			else if(imgSize == 2)
			{
				scale = (float)930 / w;
				sw = 760;
			}
			int sh = (int) Math.floor(h * scale);

			bm_source = getResizedBitmap(raw, sw, sh);
		} else {
			// w / 8 is integer division, so this tests whether w is a multiple of 8. For example,
			// w=1001 rounds down to 1000, and imgSize 0 then caps it at 384.
			if (Math.floor(w / 8) != (w / 8.0)) {
				int sw = (int) Math.floor(w / 8) * 8;

				if (imgSize == 0)
				{
					if (sw > 384){
						sw = 384;
					}
				}

				float scale = (float) sw / w;
				int sh = (int) Math.floor(h * scale);

				bm_source = getResizedBitmap(raw, sw, sh);
			}else{

				if(w > 384 && imgSize == 0)
				{
					int sw = 384;
					float scale = (float)sw / w;
					int sh = (int) Math.floor(h * scale);

					bm_source = getResizedBitmap(raw, sw, sh);
				}
			}
		}
		bm_width = bm_source.getWidth();
		bm_height = bm_source.getHeight();
		pixels = new int[bm_width * bm_height];
	}

	/**
	 * Caps the width at 576 and otherwise rounds it down to a multiple of 8, scaling the height by
	 * the same factor. For example, w=300, h=90 gives 296 by floor(90*296/300) = 88.
	 */
	public PrintRasterImage(Bitmap raw) {
		bm_source = raw;
		int w = raw.getWidth();
		int h = raw.getHeight();

		if (w > 576) {
			int sw = 576;

			float scale = (float)sw / w;
			int sh = (int) Math.floor(h * scale);

			bm_source = getResizedBitmap(raw, sw, sh);
		} else {
			if (Math.floor(w / 8) != (w / 8.0)) {
				int sw = (int) Math.floor(w / 8) * 8;
				float scale = (float)sw / w;
				int sh = (int) Math.floor(h * scale);
				bm_source = getResizedBitmap(raw, sw, sh);
			}
		}
		bm_width = bm_source.getWidth();
		bm_height = bm_source.getHeight();
		pixels = new int[w * h];
	}

	/**
	 * Scales by separate x and y factors, so the aspect ratio is whatever the caller's sizes
	 * imply. The input bitmap is recycled, so only the returned one stays usable.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
				matrix, false);
		bm.recycle();
		return resizedBitmap;
	}
	public Bitmap getPrintImage() {
		return bm_print;
	}

	public Bitmap getSourceImage() {
		return bm_source;
	}

	/**
	 * Builds a single GS v 0 command for the whole image. For a 384 by 500 image the header holds
	 * 48 bytes per row (low 48, high 0) and 500 rows (low 244, high 1). The 48*500 data bytes
	 * follow it, eight pixels per byte with the leftmost pixel in the high bit.
	 */
	public byte[] getPrintImageData() {
		ByteArrayOutputStream bO = new ByteArrayOutputStream();

		byte width1 = (byte) ((bm_width / 8) / 256);
		byte width2 = (byte) ((bm_width / 8) % 256);
		byte height1 = (byte) (bm_height / 256);
		byte height2 = (byte) (bm_height % 256);

		byte[] escData = { 0x1d, 0x76, 0x30, 0x00, width2, width1, height2,
				height1 };

		try {
			bO.write(escData);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		for (int y = 0; y < bm_height; y++) {
			// Only whole bytes are sent, so any pixels past the last multiple of 8 in a row are
			// dropped.
			for (int x = 0; x < bm_width / 8; x++) {
				int bits = 0;
				for (int b = 0; b < 8; b++) {
					bits = bits << 1;
					if (pixels[(x * 8) + b + (bm_width * y)] == Color.BLACK) {
						bits = bits | 1;
					}
				}
				bO.write((byte) bits);
			}
			for (int i=0; i<20000; i++) {

			}
		}

		return bO.toByteArray();
	}

	/**
	 * Emits one GS v 0 command per band, each with a fixed height of 24 rows (0x18). Rows past the
	 * last full band are not sent: a height of 50 gives 2 bands covering 48 rows.
	 */
	public byte[] getImagePacketData() {
		int mWidth = bm_source.getWidth();
		int mHeight = bm_source.getHeight();
		int mLineRmain = (mHeight % 24);
		int mLineCount = 0;
		if (mLineRmain != 0) {
			mLineCount = (mHeight / 24);
		} else {
			mLineCount = (mHeight / 24);
		}

		ByteArrayOutputStream bO = new ByteArrayOutputStream();

		for (int nMasterLoop = 0; nMasterLoop < mLineCount; nMasterLoop++) {

			byte width1 = (byte) ((bm_width / 8) / 256);
			byte width2 = (byte) ((bm_width / 8) % 256);

			byte[] escData = { 0x1d, 0x76, 0x30, 0x00, width2, width1, 0x18,
					0x00 };

			try {
				bO.write(escData);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			for (int nLoop = 0; nLoop < 24; nLoop++) {
				for (int x = 0; x < mWidth / 8; x++) {
					int bits = 0;
					int point = 0;
					for (int b = 0; b < 8; b++) {
						// The band offset uses mWidth while the row offset uses bm_width; these
						// are equal because both come from bm_source.
						point = pixels[(x * 8) + b + (bm_width * nLoop)
								+ (nMasterLoop * 24 * mWidth)];
						bits = bits << 1;
						if (point == Color.BLACK) {
							bits = bits | 1;
						}
					}
					bO.write((byte) bits);
				}
			}
		}

		return bO.toByteArray();
	}

	public int getWidth() {
		return bm_width;
	}

	public int getHeight() {
		return bm_height;
	}

	/**
	 * Chooses the dither by name. Its percent sets brightness: 128 leaves the gray unchanged, and
	 * higher values push more pixels to white.
	 */
	public void PrepareImage(PrintLabelImage.Dither method, int percent) {

		switch (method) {
		case MATRIX_2X2:
			Dither_Matrix_2x2(percent);
			break;
		case MATRIX_4X4:
			Dither_Matrix_4x4(percent);
			break;
		case THRESHOLD:
			Dither_Threshold(percent);
			break;
		case FLOYD_STEINBERG:
			Dither_Floyd_Steinberg(percent);
			break;
		case Dither_Jarvis_Judice_Ninke:
			Dither_Jarvis_Judice_Ninke(percent);
			break;
		}
	}

	/**
	 * Error diffusion over a buffer one column wider and one row taller than the image, so spills
	 * to the right and below stay in bounds. Gray values are not clamped before diffusion.
	 */
	public void Dither_Floyd_Steinberg(int percent) {
		int w = bm_width;
		int h = bm_height;

		int ct = (percent - 128);

		if (bm_print != null) {
			bm_print.recycle();
		}

		bm_print = bm_source.copy(bm_source.getConfig(), true);

		bm_print.getPixels(pixels, 0, bm_width, 0, 0, bm_width, bm_height);

		// convert to gray
		int[] gPixels = new int[(w + 1) * (h + 1)];
		int r, g, b, gr;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				if (x != w && y != h) {
					int p = pixels[y * bm_width + x];
					r = Color.red(p);
					b = Color.blue(p);
					g = Color.green(p);
					// The weights 76, 151 and 29 add up to 256, so >> 8 yields a weighted average
					// in 0..255 before the shift by ct.
					gr = ((76 * r + 151 * g + 29 * b) >> 8) + ct;
					gPixels[(y * (w + 1)) + x] = gr;
				} else {
					gPixels[(y * (w + 1)) + x] = 0;
				}
			}
		}

		int index;
		// Every pixel is thresholded to 0 or 255. The extra row and column only absorb spilled
		// error.
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				index = y * (w + 1) + x;
				int val = gPixels[index];
				int gv = val < 128 ? 0 : 255; // determine threshold
				int diff = val - gv; // calculate difference
				gPixels[index] = gv; // assign final value
				// distribute difference to neighbours (Floyd-Steinberg)
				gPixels[index + 1] = gPixels[index + 1] + (diff * 7 / 16);
				// Integer division truncates: a diff of 100 adds 43 to the right, 18 below-left,
				// 31 below and 6 below-right. At x=0 the below-left write lands in the spare
				// column of the current row.
				gPixels[index - 1 + (w + 1)] = gPixels[index - 1 + (w + 1)] + (diff * 3 / 16);
				gPixels[index + (w + 1)] = gPixels[index + (w + 1)] + (diff * 5 / 16);
				gPixels[index + 1 + (w + 1)] = gPixels[index + 1 + (w + 1)] + (diff * 1 / 16);
			}
		}

		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int val = gPixels[(y * (w + 1)) + x];
				// After the diffusion pass every cell inside the image holds exactly 0 or 255, so
				// comparing with 0 is enough.
				int pix = val == 0 ? Color.BLACK : Color.WHITE;
				pixels[(y * bm_width) + x] = pix;
			}
		}

		bm_print.setPixels(pixels, 0, bm_width, 0, 0, bm_width, bm_height);

	}

	/**
	 * Plain threshold at 128 after the ct shift; the weights 76, 150 and 30 also add up to 256.
	 */
	public void Dither_Threshold(int percent) {
		int ct = (percent - 128);
		if (bm_print != null) {
			bm_print.recycle();
		}

		bm_print = bm_source.copy(bm_source.getConfig(), true);
		bm_print.getPixels(pixels, 0, bm_width, 0, 0, bm_width, bm_height);
		int r, g, b, gr;
		for (int y = 0; y < bm_height; y++) {
			for (int x = 0; x < bm_width; x++) {
				int p = pixels[y * bm_width + x];
				r = Color.red(p);
				b = Color.blue(p);
				g = Color.green(p);
				gr = (76 * r + 150 * g + 30 * b) >> 8;

				if ((gr + ct) < 128) {
					gr = Color.BLACK;
				} else {
					gr = Color.WHITE;
				}

				pixels[y * bm_width + x] = gr;

			}
		}
		bm_print.setPixels(pixels, 0, bm_width, 0, 0, bm_width, bm_height);

	}

	/**
	 * Ordered dither: each pixel's threshold depends on its position modulo 2. A gray of 100 stays
	 * white at (0,0), where the threshold is 32, and turns black at (1,0), where it is 160.
	 */
	public void Dither_Matrix_2x2(int percent) {
		int pixs[] = { 32, 160, 222, 96 };

		int ct = percent - 128;
		if (bm_print != null) {
			bm_print.recycle();
		}

		bm_print = bm_source.copy(bm_source.getConfig(), true);
		bm_print.getPixels(pixels, 0, bm_width, 0, 0, bm_width, bm_height);
		int r, g, b, gr, v, gar;
		for (int y = 0; y < bm_height; y++) {
			for (int x = 0; x < bm_width; x++) {
				v = pixs[(x % 2) + (y % 2) * 2];

				int p = pixels[y * bm_width + x];
				r = Color.red(p);
				b = Color.blue(p);
				g = Color.green(p);
				gr = (76 * r + 150 * g + 30 * b) >> 8;
				gar = gr + ct;

				if (gar < v) {
					p = Color.BLACK;
				} else {
					p = Color.WHITE;
				}
				pixels[y * bm_width + x] = p;

			}
		}

		bm_print.setPixels(pixels, 0, bm_width, 0, 0, bm_width, bm_height);
	}

	/**
	 * The same as the 2x2 version, with a 16-entry threshold table indexed by x mod 4 and y mod 4.
	 */
	public void Dither_Matrix_4x4(int percent) {
		int pixs[] = { 15, 143, 47, 175, 207, 79, 239, 111, 63, 191, 31, 159,
				255, 127, 223, 95 };

		int ct = percent - 128;
		if (bm_print != null) {
			bm_print.recycle();
		}

		bm_print = bm_source.copy(bm_source.getConfig(), true);

		bm_print.getPixels(pixels, 0, bm_width, 0, 0, bm_width, bm_height);
		int r, g, b, gr, v, gar;
		for (int y = 0; y < bm_height; y++) {
			for (int x = 0; x < bm_width; x++) {

				v = pixs[(x % 4) + (y % 4) * 4];

				int p = pixels[y * bm_width + x];
				r = Color.red(p);
				b = Color.blue(p);
				g = Color.green(p);
				gr = (76 * r + 150 * g + 30 * b) >> 8;
				gar = gr + ct;

				if (gar < v) {
					p = Color.BLACK;
				} else {
					p = Color.WHITE;
				}
				pixels[y * bm_width + x] = p;

			}
		}

		bm_print.setPixels(pixels, 0, bm_width, 0, 0, bm_width, bm_height);

	}

	/**
	 * Error diffusion that spreads each pixel's error over the next two columns of its own row and
	 * five columns of the two rows below. Gray is clamped to 0..255 first.
	 */
	public void Dither_Jarvis_Judice_Ninke(int percent) {
		int w = bm_width;
		int h = bm_height;
		int ct = (percent - 128);

		if (bm_print != null) {
			bm_print.recycle();
		}

		bm_print = bm_source.copy(bm_source.getConfig(), true);

		bm_print.getPixels(pixels, 0, bm_width, 0, 0, bm_width, bm_height);

		// convert to gray
		int[][] gPixels = new int[h+2][w+4];
		int r, g, b, gr;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int p = pixels[(y * w) + x];
				r = Color.red(p);
				b = Color.blue(p);
				g = Color.green(p);
				gr = ((76 * r + 151 * g + 29 * b) >> 8) + ct;
				gr = Math.max(0, Math.min(255, gr));
				gPixels[y][x] = gr;
			}
		}

		// Row 0 gives zero weight to the current pixel and those to its left, so already-final
		// pixels are not changed. The twelve non-zero weights add up to 48, which is the divisor.
		int[][] matrix = new int[3][5];
		matrix[0][0] = 0;
		matrix[0][1] = 0;
		matrix[0][2] = 0;
		matrix[0][3] = 7;
		matrix[0][4] = 5;

		matrix[1][0] = 3;
		matrix[1][1] = 5;
		matrix[1][2] = 7;
		matrix[1][3] = 5;
		matrix[1][4] = 3;

		matrix[2][0] = 1;
		matrix[2][1] = 3;
		matrix[2][2] = 5;
		matrix[2][3] = 3;
		matrix[2][4] = 1;

		int factor = 48;

		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int val = gPixels[y][x];
				int gv = val < 128 ? 0 : 255; // determine threshold
				int diff = val - gv; // calculate difference
				gPixels[y][x] = gv; // assign final value

				for (int i = 0; i < 3; i++) {
					for (int j = -2; j <= 2; j++) {
						// These bounds checks keep every write inside the image, so the extra rows
						// and columns of gPixels are never touched.
						if ((y + i) < h && (x + j) >= 0 && (x + j) < w) {
							gPixels[y + i][x + j] += (matrix[i][j + 2] * diff) / factor;
						}
					}
				}
			}
		}

		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int val = gPixels[y][x];
				int pix = val == 0 ? Color.BLACK : Color.WHITE;
				pixels[(y * w) + x] = pix;
			}
		}

		bm_print.setPixels(pixels, 0, bm_width, 0, 0, bm_width, bm_height);

	}

}
