/*
 * Carries what a banner view needs: the images to show, the catalog id they belong to, a title,
 * background and text colors kept as strings, and the Context to use.
 */
package com.telmelix.android.kiosk.model.ui;

import android.content.Context;

import com.telmelix.android.kiosk.model.db.DBImageModel;

import java.util.ArrayList;

public class UIBannersModel {


    public ArrayList<DBImageModel> images;
    public int catalogId;
    public Context context;
    public String title, colorBG, colorText;

    public UIBannersModel(Context context, ArrayList<DBImageModel> images, int catalogId, String title, String colorBG, String colorText) {
        this.context = context;
        this.images = images;
        this.catalogId = catalogId;
        this.title = title;
        this.colorBG = colorBG;
        this.colorText = colorText;
    }
}
