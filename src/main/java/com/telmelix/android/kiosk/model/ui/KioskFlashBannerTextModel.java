/*
 * Holds one flash banner text line with its size and whether it is bold.
 */
package com.telmelix.android.kiosk.model.ui;

public class KioskFlashBannerTextModel {

    public String text;
    public int textSize;
    public boolean isBold;

    public KioskFlashBannerTextModel(String text, int textSize, boolean isBold) {
        this.text = text;
        this.textSize = textSize;
        this.isBold = isBold;
    }

}
