/*
 * Declares theme4 host actions for content fragments: selecting categories, products, forms,
 * scripts, image galleries, resources and facility points, removing an added fragment, reporting
 * that loading is done, and starting map navigation. In this interface only selectFacilityPoint
 * passes analytics page and trigger.
 */
package com.telmelix.android.kiosk.ui.theme.theme4.listener;

import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;

public interface ContentFragmentCallback extends ThemeColorCallback
{
	void selectCategory(DBCategoryModel categoryModel);
	void selectProduct(DBProductModel productModel);
	void selectForm(DBProductModel productModel, DBFormModel formModel);
	void selectScript(DBProductModel productModel, DBScriptModel scriptModel);
	/**
	 * Only the product and a position are passed, with no image model.
	 */
	void openProductImages(DBProductModel productModel, int position);
	void removeAddedFragment();
    void openResource(DBProductModel productModel, DBResourceModel resourceModel);
    
	/**
	 * Takes no arguments, so the host learns only that loading ended, not what was loaded.
	 */
	void onCompleteContentLoading();
	void selectFacilityPoint(DBMapFacilityPointModel pointModel, AnalyticsConstants.PAGE screenTitle, AnalyticsConstants.TRIGGER trigger);
	/**
	 * The route ends at the map points in endPointIds, for the product productId or the facility
	 * point facilityPointId.
	 */
	void showNavigation(int catalogId, int productId, int facilityId, int facilityPointId, int[] endPointIds);
}
