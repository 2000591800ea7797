package com.telmelix.android.kiosk.model.ui.box;

import com.telmelix.android.kiosk.api.json.JSONReader;

import org.json.JSONArray;

/**
 * BoxSpace.class holds spacing / padding values for left, top, right and bottom sides
 */
public class BoxSpace {
    public static final int DEF_SPACE = 4;

    public int left;
    public int top;
    public int right;
    public int bottom;

    /**
     * Creates BoxSpace instance with default values
     */
    public BoxSpace() {
        this(DEF_SPACE);
    }

    /**
     * Creates BoxSpace instance from another BoxSpace instance
     * @param other Instance of another BoxSpace instance
     */
    public BoxSpace(BoxSpace other) {
        if (other != null) {
            this.left = other.left;
            this.top = other.top;
            this.right = other.right;
            this.bottom = other.bottom;
        } else {
            // A null source gives DEF_SPACE (4) on every side, the same as the no-argument
            // constructor.
            this.left = DEF_SPACE;
            this.top = DEF_SPACE;
            this.right = DEF_SPACE;
            this.bottom = DEF_SPACE;
        }
    }

    /**
     * Creates BoxSpace instance; passed value will be assigned to all sides
     * @param all Pixel size of the spaces
     */
    public BoxSpace(int all) {
        this(all, all, all, all);
    }

    /**
     * Creates BoxSpace instance; passed horizontal value will be assigned to left and right sides, vertical to top and bottom sides
     * @param horizontal Pixel size of the left and right spaces
     * @param vertical Pixel size of the top and bottom spaces
     */
    public BoxSpace(int horizontal, int vertical) {
        this(horizontal, vertical, horizontal, vertical);
    }

    /**
     * Creates BoxSpace instance
     * @param left Pixel size of the left space
     * @param top Pixel size of the top space
     * @param right Pixel size of the right space
     * @param bottom Pixel size of the bottom space
     */
    public BoxSpace(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public static BoxSpace parse(JSONArray data) {
        return parse(data, new BoxSpace());
    }

    /**
     * Reads a positional array clockwise from the top, e.g. [1, 2, 3, 4] gives top 1, right 2,
     * bottom 3, left 4. def is copied, not modified, and each read passes the copied value as its
     * fallback.
     */
    public static BoxSpace parse(JSONArray data, BoxSpace def) {
        final BoxSpace model = new BoxSpace(def);

        model.top = JSONReader.getInt(data, 0, model.top);
        model.right = JSONReader.getInt(data, 1, model.right);
        model.bottom = JSONReader.getInt(data, 2, model.bottom);
        model.left = JSONReader.getInt(data, 3, model.left);

        return model;
    }

    /**
     * Sum of left and right, e.g. left 4 and right 4 give 8.
     */
    public int totalPaddingHorizontal() {
        return left + right;
    }

    public int totalPaddingVertical() {
        return top + bottom;
    }

    /**
     * Zeroes this instance in place, so any holder of the same object sees the change.
     */
    public void clear() {
        this.left = 0;
        this.top = 0;
        this.right = 0;
        this.bottom = 0;
    }
}
