package com.telmelix.android.kiosk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stands in for Android's PDF renderer (pdfium behind android.graphics.pdf.PdfRenderer), which
 * cannot run on the JVM: its constructor needs libcore's FileDescriptor.getOwnerId$ and native
 * code. The document is read from the ParcelFileDescriptor's file with pdfbox-android and each
 * page is drawn into the Bitmap with pdfbox's renderer. Only the members the app calls: the
 * constructor, getPageCount, openPage, close, and Page's getWidth, getHeight, render, close.
 * Registered for tests and the start command in src/test/resources/robolectric.properties.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    @RealObject
    private PdfRenderer realRenderer;

    private ParcelFileDescriptor input;
    private PDDocument document;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        PDFBoxResourceLoader.init(RuntimeEnvironment.getApplication());
        this.input = input;
        // Read from the descriptor without closing it: close() closes it, as Android's does.
        document = PDDocument.load(new FileInputStream(input.getFileDescriptor()));
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
        try {
            document.close();
            input.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A page: its size in points (1/72 inch), as Android gives it, and pdfbox drawing it. */
    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {

        private ShadowPdfRenderer renderer;
        private int index;
        private PDRectangle box;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.renderer = Shadow.extract(renderer);
            this.index = index;
            box = this.renderer.document.getPage(index).getCropBox();
        }

        @Implementation
        protected int getWidth() {
            return (int) box.getWidth();
        }

        @Implementation
        protected int getHeight() {
            return (int) box.getHeight();
        }

        /** As Android's: without a transform the page is scaled to fill the clip (or the bitmap). */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            Rect clip = destClip != null ? destClip : new Rect(0, 0, destination.getWidth(), destination.getHeight());
            Canvas canvas = new Canvas(destination);
            canvas.clipRect(clip);
            float scaleX = 1;
            float scaleY = 1;
            if (transform != null) {
                canvas.concat(transform);
            } else {
                canvas.translate(clip.left, clip.top);
                scaleX = clip.width() / box.getWidth();
                scaleY = clip.height() / box.getHeight();
            }
            // pdfbox fills the page with the paint's colour first; Android's renderer leaves the
            // bitmap's own pixels under the page's content, so the fill is transparent
            Paint paint = new Paint();
            paint.setColor(Color.TRANSPARENT);
            try {
                new PDFRenderer(renderer.document).renderPageToGraphics(index, paint, canvas, scaleX, scaleY);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        protected void close() {
        }
    }
}
