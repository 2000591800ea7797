/*
 * Declares what a theme1 content fragment can ask of its host: opening a category, product, form,
 * video, script, image gallery or resource, setting the logo and title, reporting that content
 * loading is done, and checking a permission. Colour getters are inherited from
 * ThemeColorCallback. Category and product selection also pass analytics page and trigger values.
 */
package com.telmelix.android.kiosk.ui.theme.theme1.listener;

import com.telmelix.android.kiosk.integration.analytics.AnalyticsConstants;
import com.telmelix.android.kiosk.misc.config.VirtuBoxPermission;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;

public interface ContentFragmentCallback extends ThemeColorCallback
{
	void selectCategory(DBCategoryModel category, AnalyticsConstants.PAGE screenTitle, AnalyticsConstants.TRIGGER trigger);
	
	/**
	 * One selectProduct overload also carries the category id; both take the analytics page and
	 * trigger.
	 */
	void selectProduct(DBProductModel model, final int categoryId, AnalyticsConstants.PAGE screenTitle, AnalyticsConstants.TRIGGER trigger);
	void selectProduct(final DBProductModel model,  AnalyticsConstants.PAGE screenTitle, AnalyticsConstants.TRIGGER trigger);
	
	void selectForm(DBProductModel productModel, DBFormModel formModel);
	void selectVideo(DBProductModel productModel, DBVideoModel videoModel);
	/**
	 * selectVideo is overloaded, so a video can be opened with either its product or its category
	 * as the context.
	 */
	void selectVideo(DBCategoryModel category, DBVideoModel videoModel);
	void selectScript(DBProductModel productModel, DBScriptModel scriptModel);
	
	void setLogoTitle(final DBImageModel imageModel, final String text, final int bgColor, final int textColor);
	void openProductImages(DBProductModel productModel, DBImageModel imageModel, int position);
    
    void openResource(DBProductModel productModel, DBResourceModel resourceModel);
	
	void onCompleteContentLoading();
	
	/**
	 * Returns a boolean for a given VirtuBoxPermission, so a fragment can check access before it
	 * offers an action.
	 */
	boolean hasPermission(VirtuBoxPermission permission);
}
