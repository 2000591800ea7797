package com.telmelix.android.kiosk.pageflip.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Draws the pages of a flip book for PageFlipView. Page bitmaps come from the RenderCallback by
 * 1-based page number and are kept in a small cache of the most recently used pages. Each page is
 * drawn on white paper with its image fitted inside and centred; a page without a bitmap stays
 * blank paper. With showPageNumber, the number is written at the bottom of each page.
 */
public class PageRender {

    /**
     * Supplies the book's pages.
     */
    public interface RenderCallback {
        /**
         * @param pageNumber from 1 to getPageCount()
         * @return the page image, or null for a blank page
         */
        Bitmap getBitmap(int pageNumber);

        int getPageCount();

        boolean showPageNumber();
    }

    /**
     * Pages kept decoded: the pages of two spreads around a turning leaf.
     */
    private static final int CACHE_SIZE = 6;

    private final RenderCallback callback;
    private final SparseArray<Bitmap> cache = new SparseArray<>();
    /**
     * Page numbers in the cache, least recently used first.
     */
    private final ArrayList<Integer> usage = new ArrayList<>();
    private final Paint paperPaint;
    private final Paint bitmapPaint;
    private final Paint numberPaint;
    private final Matrix matrix = new Matrix();

    public PageRender(RenderCallback callback) {
        this.callback = callback;

        paperPaint = new Paint();
        paperPaint.setColor(Color.WHITE);
        paperPaint.setStyle(Paint.Style.FILL);

        bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

        numberPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        numberPaint.setColor(Color.DKGRAY);
        numberPaint.setTextAlign(Paint.Align.CENTER);
    }

    public int getPageCount() {
        return callback == null ? 0 : Math.max(0, callback.getPageCount());
    }

    /**
     * The page's bitmap from the cache, asking the callback on a miss. Out-of-range numbers give
     * null.
     */
    public Bitmap getPage(int pageNumber) {
        if (callback == null || pageNumber < 1 || pageNumber > getPageCount()) {
            return null;
        }
        Integer key = pageNumber;
        if (usage.contains(key)) {
            usage.remove(key);
            usage.add(key);
            return cache.get(pageNumber);
        }

        Bitmap bitmap = callback.getBitmap(pageNumber);
        cache.put(pageNumber, bitmap);
        usage.add(key);
        while (usage.size() > CACHE_SIZE) {
            Integer oldest = usage.remove(0);
            Bitmap old = cache.get(oldest);
            cache.remove(oldest);
            if (old != null && !old.isRecycled()) {
                old.recycle();
            }
        }
        return bitmap;
    }

    /**
     * Draws one page into rect. A number outside the book leaves rect untouched (no paper).
     *
     * @param mirrored draws the page flipped left to right, as seen through the back of a leaf
     */
    public void drawPage(Canvas canvas, int pageNumber, RectF rect, boolean mirrored) {
        if (pageNumber < 1 || pageNumber > getPageCount() || rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        canvas.drawRect(rect, paperPaint);

        Bitmap bitmap = getPage(pageNumber);
        if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            float scale = Math.min(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
            float width = bitmap.getWidth() * scale;
            float height = bitmap.getHeight() * scale;
            matrix.reset();
            matrix.setScale(scale, scale);
            if (mirrored) {
                matrix.postScale(-1f, 1f, width / 2f, 0f);
            }
            matrix.postTranslate(rect.left + (rect.width() - width) / 2f, rect.top + (rect.height() - height) / 2f);
            canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        }

        if (callback.showPageNumber() && !mirrored) {
            numberPaint.setTextSize(Math.max(12f, rect.height() / 40f));
            canvas.drawText(String.valueOf(pageNumber), rect.centerX(), rect.bottom - numberPaint.getTextSize() / 2f, numberPaint);
        }
    }

    /**
     * Drops and recycles every cached bitmap.
     */
    public void release() {
        for (int i = 0; i < cache.size(); i++) {
            Bitmap bitmap = cache.valueAt(i);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        cache.clear();
        usage.clear();
    }
}
