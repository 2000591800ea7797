package BriraVel.mylibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Renders text into a bitmap for printing as an image.
 */
public class Converter {

    /**
     * Draws the text on white with the given size, colour and typeface, with padding pixels on
     * every side.
     */
    public Bitmap textAsBitmap(String text, float textSize, int padding, int textColor, Typeface typeface) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(textSize);
        paint.setColor(textColor);
        paint.setTypeface(typeface);
        paint.setTextAlign(Paint.Align.LEFT);

        String[] lines = text.split("\n", -1);
        float lineHeight = paint.descent() - paint.ascent();
        float width = 0;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }

        int bitmapWidth = Math.max(1, (int) Math.ceil(width) + 2 * padding);
        int bitmapHeight = Math.max(1, (int) Math.ceil(lineHeight * lines.length) + 2 * padding);
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        float baseline = padding - paint.ascent();
        for (String line : lines) {
            canvas.drawText(line, padding, baseline, paint);
            baseline += lineHeight;
        }
        return bitmap;
    }

    /**
     * As above, with the typeface in style id (Typeface.NORMAL, BOLD, ITALIC, BOLD_ITALIC), and
     * every pixel darker than threshold (0..255) set to the text colour, the rest to white.
     */
    public Bitmap textAsBitmap(String text, float textSize, int padding, int textColor, Typeface typeface, int threshold, int id) {
        Bitmap bitmap = textAsBitmap(text, textSize, padding, textColor, Typeface.create(typeface, id));
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int luminance = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
            pixels[i] = luminance < threshold ? textColor : Color.WHITE;
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
