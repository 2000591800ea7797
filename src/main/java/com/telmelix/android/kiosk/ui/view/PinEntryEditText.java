package com.telmelix.android.kiosk.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.telmelix.android.kiosk.R;

/**
 * An edit text for a code of a fixed number of characters (its maxLength, 4 when none is set).
 * Each character gets its own place, drawn as a line under it (or pinBackgroundDrawable behind
 * it), with pinCharacterSpacing between the places. The place of the next character is drawn with
 * pinLineStrokeSelected. pinCharacterMask, when set, is shown instead of each character, and the
 * hint is repeated in every empty place when pinRepeatedHint is set. pinLineColors gives the line
 * colours for the states (focused, selected, normal). pinTextBottomPadding is the space between
 * the characters and the lines; pinBackgroundIsSquare makes each place as high as it is wide.
 * pinAnimationType is accepted for layouts that set it; characters appear without animation.
 */
public class PinEntryEditText extends AppCompatEditText {

    private static final int DEF_MAX_LENGTH = 4;

    private int maxLength = DEF_MAX_LENGTH;
    private float space;
    private float lineStroke;
    private float lineStrokeSelected;
    private float textBottomPadding;
    private String mask;
    private String singleCharHint;
    private boolean isSquare;
    private Drawable pinBackground;
    private ColorStateList lineColors;

    private Paint linePaint;
    private RectF[] lineRects;
    private float[] charBottoms;
    private float charSize;
    private float[] textWidths;

    public PinEntryEditText(Context context) {
        super(context);
        init(context, null);
    }

    public PinEntryEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PinEntryEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        float density = context.getResources().getDisplayMetrics().density;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PinEntryEditText, 0, 0);
        space = a.getDimension(R.styleable.PinEntryEditText_pinCharacterSpacing, 24 * density);
        lineStroke = a.getDimension(R.styleable.PinEntryEditText_pinLineStroke, 1 * density);
        lineStrokeSelected = a.getDimension(R.styleable.PinEntryEditText_pinLineStrokeSelected, 2 * density);
        textBottomPadding = a.getDimension(R.styleable.PinEntryEditText_pinTextBottomPadding, 8 * density);
        mask = a.getString(R.styleable.PinEntryEditText_pinCharacterMask);
        singleCharHint = a.getString(R.styleable.PinEntryEditText_pinRepeatedHint);
        isSquare = a.getBoolean(R.styleable.PinEntryEditText_pinBackgroundIsSquare, false);
        pinBackground = a.getDrawable(R.styleable.PinEntryEditText_pinBackgroundDrawable);
        lineColors = a.getColorStateList(R.styleable.PinEntryEditText_pinLineColors);
        a.recycle();

        if (lineColors == null) {
            lineColors = ColorStateList.valueOf(Color.GRAY);
        }

        maxLength = attrs == null ? DEF_MAX_LENGTH : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", DEF_MAX_LENGTH);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        linePaint = new Paint(getPaint());
        linePaint.setStrokeWidth(lineStroke);

        // The places are drawn by this view, so the usual background, cursor and text selection
        // are off, and a tap always puts the cursor at the end.
        setBackgroundResource(0);
        setCursorVisible(false);
        setLongClickable(false);
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        });
        super.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Editable text = getText();
                setSelection(text == null ? 0 : text.length());
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int availableWidth = w - getPaddingRight() - getPaddingLeft();
        charSize = space < 0 ? availableWidth / (maxLength * 2f - 1) : (availableWidth - space * (maxLength - 1)) / maxLength;
        if (charSize < 0) {
            charSize = 0;
        }

        lineRects = new RectF[maxLength];
        charBottoms = new float[maxLength];
        float startX = getPaddingLeft();
        int bottom = h - getPaddingBottom();
        for (int i = 0; i < maxLength; i++) {
            float top = isSquare ? bottom - charSize : getPaddingTop();
            lineRects[i] = new RectF(startX, isSquare ? top : bottom, startX + charSize, bottom);
            charBottoms[i] = isSquare ? top + charSize / 2f + getTextSize() / 3f : bottom - textBottomPadding;
            startX += space < 0 ? charSize * 2 : charSize + space;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lineRects == null) {
            return;
        }
        CharSequence fullText = getFullText();
        int textLength = fullText.length();
        textWidths = new float[textLength];
        getPaint().getTextWidths(fullText, 0, textLength, textWidths);

        float hintWidth = 0;
        if (singleCharHint != null) {
            float[] hintWidths = new float[singleCharHint.length()];
            getPaint().getTextWidths(singleCharHint, hintWidths);
            for (float width : hintWidths) {
                hintWidth += width;
            }
        }

        for (int i = 0; i < maxLength; i++) {
            boolean isNext = i == textLength || (textLength == maxLength && i == maxLength - 1);
            updateLinePaint(isNext);

            if (pinBackground != null) {
                pinBackground.setBounds(Math.round(lineRects[i].left), Math.round(isSquare ? lineRects[i].top : getPaddingTop()),
                        Math.round(lineRects[i].right), Math.round(lineRects[i].bottom));
                pinBackground.setState(isNext && hasFocus() ? new int[]{android.R.attr.state_focused} : new int[]{});
                pinBackground.draw(canvas);
            } else {
                canvas.drawLine(lineRects[i].left, lineRects[i].bottom, lineRects[i].right, lineRects[i].bottom, linePaint);
            }

            float middle = lineRects[i].left + charSize / 2f;
            if (textLength > i) {
                getPaint().setColor(getCurrentTextColor());
                canvas.drawText(fullText, i, i + 1, middle - textWidths[i] / 2f, charBottoms[i], getPaint());
            } else if (singleCharHint != null) {
                getPaint().setColor(getCurrentHintTextColor());
                canvas.drawText(singleCharHint, middle - hintWidth / 2f, charBottoms[i], getPaint());
            }
        }
    }

    /**
     * The text as drawn: the typed characters, or the mask repeated once per character.
     */
    private CharSequence getFullText() {
        Editable text = getText();
        int length = text == null ? 0 : text.length();
        if (TextUtils.isEmpty(mask)) {
            return text == null ? "" : text;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(mask);
        }
        return builder;
    }

    private void updateLinePaint(boolean isNext) {
        int[] state;
        if (isNext && hasFocus()) {
            state = new int[]{android.R.attr.state_selected};
            linePaint.setStrokeWidth(lineStrokeSelected);
        } else if (hasFocus()) {
            state = new int[]{android.R.attr.state_focused};
            linePaint.setStrokeWidth(lineStroke);
        } else {
            state = new int[]{-android.R.attr.state_focused};
            linePaint.setStrokeWidth(lineStroke);
        }
        linePaint.setColor(lineColors.getColorForState(state, lineColors.getDefaultColor()));
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        invalidate();
    }
}
