/*
 * Stand-in for com.google.mlkit.vision.segmentation.Segmenter from ML Kit's selfie segmentation
 * (com.google.mlkit:segmentation-selfie), which Maven Central does not serve. Only the members the
 * app calls (mlkit/SegmenterProcessor) are here.
 *
 * Instead of a trained model it separates the subject from the background by colour: the
 * background's colours are learnt from the top edge and the upper parts of the side edges (a
 * selfie's subject rises from the bottom edge), every pixel of those colours that is connected to
 * the image border is background, and the rest is the subject. Small specks are dropped and the
 * edges are softened. Work runs on the segmenter's own thread; results come back through the Task.
 */
package com.google.mlkit.vision.segmentation;

import android.graphics.Bitmap;
import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import java.io.Closeable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Segmenter implements Closeable {

    /** Longer side of the grid the segmentation works on; also the size of a raw size mask. */
    private static final int WORK_SIZE = 256;
    private static final int CLUSTERS = 4;
    private static final float MIN_TOLERANCE = 28f, MAX_TOLERANCE = 90f, SPREAD_FACTOR = 2.5f;

    private final SelfieSegmenterOptions options;
    // A daemon thread, so an unclosed segmenter never keeps the process alive.
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "selfie-segmenter");
        thread.setDaemon(true);
        return thread;
    });
    // Stream mode only: the previous frame's mask, touched on the executor thread only.
    private float[] previous;

    Segmenter(SelfieSegmenterOptions options) {
        this.options = options;
    }

    public Task<SegmentationMask> process(final InputImage image) {
        if (executor.isShutdown()) {
            return Tasks.forException(new IllegalStateException("Segmenter is closed"));
        }
        TaskCompletionSource<SegmentationMask> result = new TaskCompletionSource<>();
        executor.execute(() -> {
            try {
                result.setResult(segment(image));
            } catch (Exception e) {
                result.setException(e);
            }
        });
        return result.getTask();
    }

    @Override
    public void close() {
        executor.shutdown();
    }

    private SegmentationMask segment(InputImage image) {
        int srcW = image.getWidth(), srcH = image.getHeight();
        float scale = Math.min(1f, WORK_SIZE / (float) Math.max(srcW, srcH));
        int gw = Math.max(1, Math.round(srcW * scale)), gh = Math.max(1, Math.round(srcH * scale));
        int rotation = ((image.getRotationDegrees() % 360) + 360) % 360;
        int[] pixels = rotate(sample(image, gw, gh), gw, gh, rotation);
        boolean swap = rotation == 90 || rotation == 270;
        int w = swap ? gh : gw, h = swap ? gw : gh;

        float[] mask = foreground(pixels, w, h);
        if (options.getDetectorMode() == SelfieSegmenterOptions.STREAM_MODE) {
            if (previous != null && previous.length == mask.length) {
                for (int i = 0; i < mask.length; i++) mask[i] = (mask[i] + previous[i]) / 2f;
            }
            previous = mask;
        }

        int outW = w, outH = h;
        if (!options.isRawSizeMaskEnabled()) {
            outW = swap ? srcH : srcW;
            outH = swap ? srcW : srcH;
        }
        ByteBuffer buffer = ByteBuffer.allocateDirect(outW * outH * 4).order(ByteOrder.nativeOrder());
        FloatBuffer out = buffer.asFloatBuffer();
        if (outW == w && outH == h) {
            out.put(mask);
        } else {
            // Bilinear scaling of the working mask up to the input size.
            for (int oy = 0; oy < outH; oy++) {
                float fy = Math.max(0f, (oy + 0.5f) * h / outH - 0.5f);
                int y0 = Math.min((int) fy, h - 1), y1 = Math.min(y0 + 1, h - 1);
                float ty = fy - y0;
                for (int ox = 0; ox < outW; ox++) {
                    float fx = Math.max(0f, (ox + 0.5f) * w / outW - 0.5f);
                    int x0 = Math.min((int) fx, w - 1), x1 = Math.min(x0 + 1, w - 1);
                    float tx = fx - x0;
                    float top = mask[y0 * w + x0] * (1 - tx) + mask[y0 * w + x1] * tx;
                    float bottom = mask[y1 * w + x0] * (1 - tx) + mask[y1 * w + x1] * tx;
                    out.put(top * (1 - ty) + bottom * ty);
                }
            }
        }
        return new SegmentationMask(buffer, outW, outH);
    }

    /** The image scaled to gw x gh as ARGB pixels, in the image's own (unrotated) orientation. */
    private static int[] sample(InputImage image, int gw, int gh) {
        int[] pixels = new int[gw * gh];
        if (image.getFormat() == InputImage.IMAGE_FORMAT_BITMAP && image.getBitmapInternal() != null) {
            Bitmap bitmap = image.getBitmapInternal();
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, gw, gh, true);
            scaled.getPixels(pixels, 0, gw, 0, 0, gw, gh);
            if (scaled != bitmap) scaled.recycle();
            return pixels;
        }
        if (image.getFormat() == InputImage.IMAGE_FORMAT_YUV_420_888 && image.getMediaImage() != null) {
            Image.Plane[] planes = image.getMediaImage().getPlanes();
            ByteBuffer yb = planes[0].getBuffer(), ub = planes[1].getBuffer(), vb = planes[2].getBuffer();
            int srcW = image.getWidth(), srcH = image.getHeight();
            for (int gy = 0; gy < gh; gy++) {
                int sy = Math.min(srcH - 1, (int) ((gy + 0.5f) * srcH / gh));
                for (int gx = 0; gx < gw; gx++) {
                    int sx = Math.min(srcW - 1, (int) ((gx + 0.5f) * srcW / gw));
                    int y = yb.get(sy * planes[0].getRowStride() + sx * planes[0].getPixelStride()) & 0xff;
                    int u = (ub.get((sy / 2) * planes[1].getRowStride() + (sx / 2) * planes[1].getPixelStride()) & 0xff) - 128;
                    int v = (vb.get((sy / 2) * planes[2].getRowStride() + (sx / 2) * planes[2].getPixelStride()) & 0xff) - 128;
                    int r = clamp(Math.round(y + 1.402f * v));
                    int g = clamp(Math.round(y - 0.344f * u - 0.714f * v));
                    int b = clamp(Math.round(y + 1.772f * u));
                    pixels[gy * gw + gx] = 0xff000000 | (r << 16) | (g << 8) | b;
                }
            }
            return pixels;
        }
        throw new IllegalArgumentException("Unsupported image format: " + image.getFormat());
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : Math.min(255, c);
    }

    /** Turns the pixels clockwise by the given degrees, so the image stands upright. */
    private static int[] rotate(int[] px, int w, int h, int degrees) {
        if (degrees != 90 && degrees != 180 && degrees != 270) return px;
        int[] out = new int[px.length];
        int ow = degrees == 180 ? w : h, oh = degrees == 180 ? h : w;
        for (int y = 0; y < oh; y++) {
            for (int x = 0; x < ow; x++) {
                int sx, sy;
                if (degrees == 90) {
                    sx = y;
                    sy = h - 1 - x;
                } else if (degrees == 180) {
                    sx = w - 1 - x;
                    sy = h - 1 - y;
                } else {
                    sx = w - 1 - y;
                    sy = x;
                }
                out[y * ow + x] = px[sy * w + sx];
            }
        }
        return out;
    }

    /** Foreground confidence (0..1) of each pixel. */
    private static float[] foreground(int[] px, int w, int h) {
        int n = w * h;
        // 1. Background colours: k-means over the top band and the upper two thirds of the sides.
        int band = Math.max(1, Math.round(Math.min(w, h) * 0.03f));
        int sideEnd = Math.max(band, h * 2 / 3);
        int[] samples = new int[n];
        int count = 0;
        for (int y = 0; y < sideEnd; y++) {
            for (int x = 0; x < w; x++) {
                if (y < band || x < band || x >= w - band) samples[count++] = px[y * w + x];
            }
        }
        int k = Math.min(CLUSTERS, count);
        float[][] centers = new float[k][3];
        for (int c = 0; c < k; c++) {
            int p = samples[c * count / k];
            centers[c] = new float[]{(p >> 16) & 0xff, (p >> 8) & 0xff, p & 0xff};
        }
        int[] members = new int[k];
        float[] spread = new float[k];
        for (int iteration = 0; iteration < 8; iteration++) {
            float[][] sums = new float[k][3];
            Arrays.fill(members, 0);
            Arrays.fill(spread, 0f);
            for (int i = 0; i < count; i++) {
                int p = samples[i];
                int best = 0;
                float bestD = Float.MAX_VALUE;
                for (int c = 0; c < k; c++) {
                    float d = distance2(p, centers[c]);
                    if (d < bestD) {
                        bestD = d;
                        best = c;
                    }
                }
                members[best]++;
                spread[best] += bestD;
                sums[best][0] += (p >> 16) & 0xff;
                sums[best][1] += (p >> 8) & 0xff;
                sums[best][2] += p & 0xff;
            }
            for (int c = 0; c < k; c++) {
                if (members[c] > 0) {
                    for (int j = 0; j < 3; j++) centers[c][j] = sums[c][j] / members[c];
                }
            }
        }
        // Clusters too small to be background (e.g. the subject touching the edge) are left out.
        float[] tolerance2 = new float[k];
        int largest = 0;
        for (int c = 0; c < k; c++) if (members[c] > members[largest]) largest = c;
        for (int c = 0; c < k; c++) {
            if (members[c] == 0 || (c != largest && members[c] < count * 0.05f)) continue;
            float rms = (float) Math.sqrt(spread[c] / members[c]);
            float tolerance = Math.max(MIN_TOLERANCE, Math.min(MAX_TOLERANCE, SPREAD_FACTOR * rms));
            tolerance2[c] = tolerance * tolerance;
        }

        // 2. Background: background-coloured pixels connected to any image edge (flood fill).
        boolean[] background = new boolean[n];
        int[] queue = new int[n];
        int head = 0, tail = 0;
        for (int i = 0; i < n; i++) {
            int x = i % w, y = i / w;
            if ((x == 0 || y == 0 || x == w - 1 || y == h - 1) && isBackground(px[i], centers, tolerance2)) {
                background[i] = true;
                queue[tail++] = i;
            }
        }
        while (head < tail) {
            int i = queue[head++];
            int x = i % w, y = i / w;
            if (x > 0) tail = visit(i - 1, px, background, queue, tail, centers, tolerance2);
            if (x < w - 1) tail = visit(i + 1, px, background, queue, tail, centers, tolerance2);
            if (y > 0) tail = visit(i - w, px, background, queue, tail, centers, tolerance2);
            if (y < h - 1) tail = visit(i + w, px, background, queue, tail, centers, tolerance2);
        }

        // 3. Foreground parts smaller than 1% of the image are specks, not the subject.
        boolean[] seen = background.clone();
        int minPart = Math.max(1, n / 100);
        for (int start = 0; start < n; start++) {
            if (seen[start]) continue;
            head = 0;
            tail = 0;
            seen[start] = true;
            queue[tail++] = start;
            while (head < tail) {
                int i = queue[head++];
                int x = i % w, y = i / w;
                if (x > 0 && !seen[i - 1]) { seen[i - 1] = true; queue[tail++] = i - 1; }
                if (x < w - 1 && !seen[i + 1]) { seen[i + 1] = true; queue[tail++] = i + 1; }
                if (y > 0 && !seen[i - w]) { seen[i - w] = true; queue[tail++] = i - w; }
                if (y < h - 1 && !seen[i + w]) { seen[i + w] = true; queue[tail++] = i + w; }
            }
            if (tail < minPart) {
                for (int j = 0; j < tail; j++) background[queue[j]] = true;
            }
        }

        // 4. Soft edges: each pixel's confidence is the foreground share of its 3x3 neighbourhood.
        float[] mask = new float[n];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int fg = 0, all = 0;
                for (int dy = -1; dy <= 1; dy++) {
                    for (int dx = -1; dx <= 1; dx++) {
                        int xx = x + dx, yy = y + dy;
                        if (xx < 0 || yy < 0 || xx >= w || yy >= h) continue;
                        all++;
                        if (!background[yy * w + xx]) fg++;
                    }
                }
                mask[y * w + x] = fg / (float) all;
            }
        }
        return mask;
    }

    private static int visit(int i, int[] px, boolean[] background, int[] queue, int tail, float[][] centers, float[] tolerance2) {
        if (!background[i] && isBackground(px[i], centers, tolerance2)) {
            background[i] = true;
            queue[tail++] = i;
        }
        return tail;
    }

    private static boolean isBackground(int p, float[][] centers, float[] tolerance2) {
        for (int c = 0; c < centers.length; c++) {
            if (tolerance2[c] > 0 && distance2(p, centers[c]) <= tolerance2[c]) return true;
        }
        return false;
    }

    private static float distance2(int p, float[] center) {
        float dr = ((p >> 16) & 0xff) - center[0];
        float dg = ((p >> 8) & 0xff) - center[1];
        float db = (p & 0xff) - center[2];
        return dr * dr + dg * dg + db * db;
    }
}
