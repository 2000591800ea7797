/*
 * Model for a tag item with a title, badge count, type, catalog id, optional logo and click
 * callback. click forwards to the callback only when one has been set, and hasLogo and logo() both
 * treat a null logo as absent. Every TagItemType id is negative, and hasInCustomIds checks whether
 * an item id equals one of them.
 */
package com.telmelix.android.kiosk.model.ui;

import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.db.DBImageModel;

public class UITagItemModel {

    public String title;
    public int badgeCount;
    public TagItemType type;
    private Callback callback;
    public int catalog_id;
    private DBAssetImage logo;

    /**
     * Example: -10 (MAP) gives true, while a regular id such as 5 gives false.
     */
    public static boolean hasInCustomIds (int itemId) {

        TagItemType[] types = TagItemType.values();

        if (types == null || types.length < 1) {
            return false;
        }

        for (TagItemType type : types) {
            if (type.itemId == itemId) {
                return true;
            }
        }
        return false;
    }

    public UITagItemModel (TagItemType tagItemType) {

        this.type = tagItemType;
    }

    public enum TagItemType {
        MAP (-10), CART (-11), UNKNOWN (-1), PRODUCT (-2), CATEGORY (-3);

        public final int itemId;

        private TagItemType (int itemId) {
            this.itemId = itemId;
        }
    }

    public interface Callback {
        void onClick ();
    }

    public void setCallback (Callback callback) {
        this.callback = callback;
    }

    public void setLogo (DBAssetImage logo) {
        this.logo = logo;
    }

    /**
     * A logo counts only when its uri is non-empty by StringUtils.isEmptyString.
     */
    public boolean hasLogo () {
        return logo != null && !StringUtils.isEmptyString(logo.uri);
    }

    /**
     * Returns null when no logo is set; otherwise returns whatever getImage gives, even when
     * hasLogo would be false because of an empty uri.
     */
    public DBImageModel logo () {
        return logo == null ? null : logo.getImage();
    }

    public void click () {
        if (callback != null) {
            callback.onClick ();
        }
    }
}
