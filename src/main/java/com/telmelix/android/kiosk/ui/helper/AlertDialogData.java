/*
 * Holds the text and styling for a custom alert: a title, a message, a negative and a positive
 * button, and two background colours. The property classes stack by inheritance, so a button
 * carries text, size, colour, alignment, background, corner radius and click listener. A Builder
 * collects these values and copies them into a new instance.
 */
package com.telmelix.android.kiosk.ui.helper;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;

/**
 * Custom Alert dialog data
 */
public class AlertDialogData {
    public static class LayoutProperty {
        /**
         * Background colour as an int colour value; the no-argument constructor sets white.
         */
        public int bg;

        public LayoutProperty(int bg) {
            this.bg = bg;
        }

        public LayoutProperty() {
            this(Color.WHITE);
        }
    }

    public static class TextProperty extends LayoutProperty {
        public static final int TEXT_SIZE_DEFAULT = 18;

        public String text;
        public int textSize;
        public int color;
        /**
         * Every text and button starts centered, since no constructor sets this field.
         */
        public int align = Gravity.CENTER;

        public TextProperty(String text, int textSize, int color) {
            // The background is white here; ButtonProperty overwrites it afterwards with its own
            // value.
            super(Color.WHITE);
            this.text = text;
            this.textSize = textSize;
            this.color = color;
        }

        public TextProperty(String text) {
            // Chains down to the full constructor, so TextProperty("Hi") gets size 18, black text
            // and a white background.
            this(text, TEXT_SIZE_DEFAULT);
        }

        public TextProperty(String text, int textSize) {
            this(text, textSize, Color.BLACK);
        }
    }

    public static class ButtonProperty extends TextProperty {
        public int radius;
        public View.OnClickListener onClickListener;

        public ButtonProperty(String text) {
            this(text, TEXT_SIZE_DEFAULT);
        }

        public ButtonProperty(String text, int textSize) {
            this(text, textSize, Color.BLACK);
        }

        public ButtonProperty(String text, int textSize, int color) {
            this(text, textSize, color, Color.WHITE);
        }

        public ButtonProperty(String text, int textSize, int color, int bg) {
            this(text, textSize, color, bg, 10, null);
        }

        public ButtonProperty(String text, int textSize, int color, int bg, int radius, View.OnClickListener onClickListener) {
            // The super call sets a white background and the next line replaces it. Example:
            // ButtonProperty("OK") ends with size 18, black text, white background, radius 10 and
            // no listener.
            super(text, textSize, color);
            this.bg = bg;
            this.radius = radius;
            this.onClickListener = onClickListener;
        }
    }

    /**
     * Private, so the Builder's build() is the only way to create an instance.
     */
    private AlertDialogData() {}

    public TextProperty title;
    public TextProperty message;
    public ButtonProperty actionNegative;
    public ButtonProperty actionPositive;
    public LayoutProperty colorLayout;
    public LayoutProperty colorCardBg;

    public static class Builder {
        /**
         * Both backgrounds default to white, while title, message and buttons stay null unless
         * set; the setters also accept null.
         */
        private LayoutProperty colorCardBg = new LayoutProperty(Color.WHITE);
        private LayoutProperty colorLayout = new LayoutProperty(Color.WHITE);
        private TextProperty title;
        private TextProperty message;
        private ButtonProperty actionNegative;
        private ButtonProperty actionPositive;

        public Builder setColorCardBg(LayoutProperty colorCardBg) {
            this.colorCardBg = colorCardBg;
            return this;
        }

        public Builder setColorLayout(LayoutProperty colorLayout) {
            this.colorLayout = colorLayout;
            return this;
        }

        public Builder setTitle(TextProperty title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(TextProperty message) {
            this.message = message;
            return this;
        }

        public Builder setActionNegative(ButtonProperty actionNegative) {
            this.actionNegative = actionNegative;
            return this;
        }

        public Builder setActionPositive(ButtonProperty actionPositive) {
            this.actionPositive = actionPositive;
            return this;
        }

        public AlertDialogData build() {
            // Each call makes a new instance but shares the property objects, so later changes to
            // a passed-in property show in every result built from it.
            final AlertDialogData data = new AlertDialogData();
            data.colorCardBg = colorCardBg;
            data.colorLayout = colorLayout;
            data.title = title;
            data.message = message;
            data.actionNegative = actionNegative;
            data.actionPositive = actionPositive;
            return data;
        }
    }
}
