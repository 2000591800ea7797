package com.telmelix.android.kiosk.model;

public class ProductDesignIndexCount {

    private int count;

    /**
     * @param add if passed true then count will be incremented by 1 even if return index is the same.
     * @return returns current value of count. If @add is true then count will be incremented by 1 even if return index is the same.
     */
    public int getIndex(boolean add) {
        // Post-increment returns the old value, so three calls with add true give 0, 1, 2.
        return add ? this.count++ : this.count;
    }
}
