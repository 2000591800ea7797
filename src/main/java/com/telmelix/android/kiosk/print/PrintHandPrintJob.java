/*
 * Serves a PDF to a remote print job page by page, reporting how many pages will print and
 * rendering requested rectangles of each page as bitmaps. The constructor converts the printer's
 * paper size from points to device pixels, opens the PDF and optionally narrows it to selected
 * pages. renderPageFragment() renders a full page once, caches it in currentPageBitmap, and crops
 * and scales each requested fragment from that cache; consecutive calls for one page reuse it, and
 * switching page re-renders.
 */
package com.telmelix.android.kiosk.print;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.torrofen.intentapi.IJob;
import com.torrofen.intentapi.IPrinterContext;
import com.torrofen.intentapi.IPrinterInfo;
import com.telmelix.android.kiosk.misc.util.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class PrintHandPrintJob extends IJob.Stub {

    /**
     * 0-based PDF indexes of the selected pages, in document order; empty means every page prints.
     */
    private final ArrayList<Integer> mapping;
    private final Paint paint = new Paint();
    private int pageCount;
    private int currentPage;
    /**
     * Paper size in device pixels; these defaults stay when the printer context can't be read.
     */
    private int paperWidth = 2481;
    private int paperHeight = 3507;
    private PdfRenderer pdfRenderer;
    private Bitmap currentPageBitmap;

    public PrintHandPrintJob(final IPrinterInfo printerInfo, final File file, final ArrayList<Integer> listPage) {
        if (printerInfo != null) {
            try {
                final IPrinterContext context = printerInfo.getPrinterContext();
                if (context != null) {
                    final int hResolution = context.getHResolution();
                    final int vResolution = context.getVResolution();
                    // Points become pixels at the printer's resolution: 595 points at 300 dpi
                    // gives 595 * 300 / 72 = 2479 with integer division. An exception part way
                    // leaves the remaining defaults in place.
                    paperWidth = context.getPaperWidth() * hResolution / 72;
                    paperHeight = context.getPaperHeight() * vResolution / 72;
                }
            } catch (final Exception ignored) {
            }
        }

        mapping = new ArrayList<>();
        ParcelFileDescriptor descriptor = null;
        try {
            descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfRenderer = new PdfRenderer(descriptor);
            pageCount = pdfRenderer.getPageCount();
        } catch (final IOException ignored) {
            // On failure the descriptor is closed only if no renderer took it, and the job reports
            // zero pages.
            if (descriptor != null && pdfRenderer == null) {
                try {
                    descriptor.close();
                } catch (final IOException ignoredClose) {
                }
            }
            pageCount = 0;
        }

        // Map the requested 1-based page numbers to 0-based PDF page indexes.
        if (listPage != null && !listPage.isEmpty()) {
            int p = 0;
            while (p < pageCount) {
                // Only listed numbers that exist are kept: [2, 5] on a 4-page PDF maps to [1] and
                // one page. If none match, the mapping stays empty and every page prints.
                if (listPage.contains(p + 1)) mapping.add(p);
                p++;
            }

            if (!mapping.isEmpty()) pageCount = mapping.size();
        }
    }

    @Override
    public int getTotalPages() throws RemoteException {
        return pageCount;
    }

    @Override
    public Bitmap renderPageFragment(final int page, final Rect pageCropRect) {

        // Target: Page [ pageCropRect ]
        final Bitmap pageRect = Bitmap.createBitmap(pageCropRect.width(), pageCropRect.height(), Bitmap.Config.ARGB_8888);

        // A page is rendered once and reused for all its fragments; asking for another page
        // replaces the cache.
        if (currentPageBitmap == null || currentPage != page) {
            currentPage = page;

            // Load PDF's page
            PdfRenderer.Page pdfPage = pdfRenderer.openPage(mapping.isEmpty() ? currentPage : mapping.get(currentPage));
            currentPageBitmap = ImageUtils.getPdfToBitmap(pdfPage, paperWidth, paperHeight, true);
            pdfPage.close();

            // The renderer is closed once the last page loads, so no page can be opened after
            // that; fragments of the last page still come from the cache.
            if (currentPage == pageCount - 1) {
                pdfRenderer.close();
            }
        }

        int iWidth = 0, iHeight = 0;
        if (currentPageBitmap != null) {
            iWidth = currentPageBitmap.getWidth();
            iHeight = currentPageBitmap.getHeight();
        }

        // Target: From | Source [ currentPageBitmap ]
        float scaleH = (float) iHeight / paperHeight;
        float scaleW = (float) iWidth / paperWidth;
        final RectF sourceSize = new RectF(0f, 0f, pageCropRect.width(), pageCropRect.height());

        // Target: To (Part of page) From PDF
        float left = pageCropRect.left * scaleW;
        float top = pageCropRect.top * scaleH;
        float right = left + pageCropRect.width() * scaleW;
        float bottom = top + pageCropRect.height() * scaleH;
        final RectF targetSize = new RectF(left, top, right, bottom);

        // Prepare page rect to print.
        Canvas canvas = new Canvas(pageRect);
        canvas.drawColor(Color.WHITE);

        Matrix matrix = new Matrix();
        // Maps the bitmap region onto the whole output, stretching each axis independently.
        matrix.setRectToRect(targetSize, sourceSize, Matrix.ScaleToFit.FILL);

        canvas.drawBitmap(currentPageBitmap, matrix, paint);

        // Done.
        return pageRect;
    }

}
