/*
 * Declares what a theme2 content fragment can ask of its host: opening a category, product, form,
 * script, image gallery, resource or facility point, removing an added fragment, and switching the
 * content list. Colours come through ThemeColorCallback.
 */
package com.telmelix.android.kiosk.ui.theme.theme2.listener;

import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;

/**
 * Theme2 host actions; most navigation calls carry isFullScreen, which the implementer receives with
 * each request.
 */
public interface ContentFragmentCallback extends ThemeColorCallback
{
	void selectCategory(DBCategoryModel categoryModel, boolean isFullScreen);
	void selectProduct(DBProductModel productModel, boolean isFullScreen);
	void selectForm(DBProductModel productModel, DBFormModel formModel, boolean isFullScreen);
	void selectScript(DBProductModel productModel, DBScriptModel scriptModel, boolean isFullScreen);
	/**
	 * No image model is passed here, unlike theme1, so the gallery is picked only by the product
	 * and a start index.
	 */
	void openProductImages(DBProductModel productModel, int initialPosition, boolean isFullScreen);
    void openResource(DBProductModel productModel, DBResourceModel resourceModel, boolean isFullScreen);
	/**
	 * Unlike the other calls here, this takes analytics page and trigger, not isFullScreen.
	 */
	void selectFacilityPoint(final DBMapFacilityPointModel facilityPointModel, AnalyticsConstants.PAGE screenTitle, AnalyticsConstants.TRIGGER trigger);
	
	void removeAddedFragment();
	
	/**
	 * changeContentList is overloaded, so the list can be switched by either a product or a
	 * category.
	 */
	void changeContentList(DBProductModel productModel);
	void changeContentList(DBCategoryModel categoryModel);
}
