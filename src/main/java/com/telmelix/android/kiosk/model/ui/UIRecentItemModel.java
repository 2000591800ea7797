/*
 * Groups a list of products under a title and a "more" text, tagged with the kind of list they
 * form.
 */
package com.telmelix.android.kiosk.model.ui;

import com.telmelix.android.kiosk.model.db.DBProductModel;

import java.util.ArrayList;

public class UIRecentItemModel {

	public ArrayList<DBProductModel> products;
	public String title, moreText;
	public TAG tag;

	public UIRecentItemModel (TAG tag, String title, String moreText, ArrayList<DBProductModel> products) {
		this.tag = tag;
		this.title = title;
		this.moreText = moreText;
		this.products = products;
	}

	public enum TAG {
		RECENTLY_VIEWED (0), FAVOURITES (1), RECENTLY_ORDERED (2), RECENTLY_ENQUIRED (3), RECENTLY_UPDATED (4), VIEW_FULL_CATALOG (5),
		NONE (6), RECENTLY_ADDED (7), FEATURED (8);

		public int id;

		private TAG (int id) {
			this.id = id;
		}

		/**
		 * An id that matches no tag, such as 42, gives NONE, whose own id is 6.
		 */
		public static TAG getById (int id) {
			// For loop in the (small) enum values, to find corresponding id
			for (TAG recentItemTag : TAG.values()) {
				if (recentItemTag.id == id) {
					return recentItemTag;
				}
			}
			return NONE;
		}
	}
}
