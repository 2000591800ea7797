package com.telmelix.android.kiosk.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ScaleFactorUtils;
import com.telmelix.android.kiosk.ui.utils.CustomFontUtils;

/**
 * Text view with the app's fonts and a few extras, set from XML:
 * font_name (index into FontCache.FontType) and textStyle pick the typeface; apply_font_factor
 * (on by default) scales the XML text size by the kiosk's font scale; auto_calculate_text_size
 * sizes the text so that sample_text (or the text itself) just fits the width on one line;
 * stroke_width and stroke_color draw an outline around the letters.
 */
public class CustomFontTextView extends AppCompatTextView {

    private boolean autoCalculateTextSize;
    private String sampleText;
    private int strokeColor;
    private float strokeWidth;
    private boolean isDrawingStroke;

    public CustomFontTextView(Context context) {
        super(context);
        init(context, null);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
        int fontName = a.getInt(R.styleable.CustomFontTextView_font_name, 0);
        int textStyle = a.getInt(R.styleable.CustomFontTextView_textStyle, Typeface.NORMAL);
        boolean applyFontFactor = a.getBoolean(R.styleable.CustomFontTextView_apply_font_factor, true);
        autoCalculateTextSize = a.getBoolean(R.styleable.CustomFontTextView_auto_calculate_text_size, false);
        sampleText = a.getString(R.styleable.CustomFontTextView_sample_text);
        strokeColor = a.getColor(R.styleable.CustomFontTextView_stroke_color, 0);
        strokeWidth = a.getDimension(R.styleable.CustomFontTextView_stroke_width, 0);
        a.recycle();

        CustomFontUtils.applyCustomFont(this, context, fontName);
        if (textStyle != Typeface.NORMAL) {
            setTypeface(getTypeface(), textStyle);
        }

        if (applyFontFactor && !isInEditMode()) {
            ScaleFactorUtils.setTextSize(context, this, getTextSize());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (autoCalculateTextSize && w != oldw) {
            fitTextSize(w);
        }
    }

    /**
     * Largest text size at which the sample (or current) text fits the inner width on one line.
     */
    private void fitTextSize(int width) {
        String text = !TextUtils.isEmpty(sampleText) ? sampleText : (getText() == null ? null : getText().toString());
        int available = width - getPaddingLeft() - getPaddingRight();
        if (TextUtils.isEmpty(text) || available <= 0) {
            return;
        }
        Paint paint = new Paint(getPaint());
        float low = 1f;
        float high = Math.max(getTextSize(), available);
        while (high - low > 0.5f) {
            float mid = (low + high) / 2f;
            paint.setTextSize(mid);
            if (paint.measureText(text) <= available) {
                low = mid;
            } else {
                high = mid;
            }
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, low);
    }

    /**
     * With a stroke, the text is drawn twice: first as an outline in the stroke colour, then
     * filled in its own colour on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (strokeWidth > 0) {
            ColorStateList textColors = getTextColors();
            Paint paint = getPaint();

            isDrawingStroke = true;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            setTextColor(strokeColor);
            super.onDraw(canvas);

            paint.setStyle(Paint.Style.FILL);
            setTextColor(textColors);
            isDrawingStroke = false;
        }
        super.onDraw(canvas);
    }

    /**
     * The colour swaps made while drawing the outline do not schedule another draw.
     */
    @Override
    public void invalidate() {
        if (isDrawingStroke) {
            return;
        }
        super.invalidate();
    }
}
