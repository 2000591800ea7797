/*
 * Pairs a tag item type with an id and a mode string. When only the type is given, the id comes
 * from the type's itemId (0 for a null type), and mode starts as an empty string.
 */
package com.telmelix.android.kiosk.model.ui;

public class TagItemWrapper {

    public final UITagItemModel.TagItemType tagItemType;
    public final int id;
    public String mode;

    public TagItemWrapper(UITagItemModel.TagItemType tagItemType) {
        this(tagItemType, tagItemType == null ? 0 : tagItemType.itemId);
    }

    public TagItemWrapper(UITagItemModel.TagItemType tagItemType, int id) {
        this(tagItemType, id, "");
    }

    public TagItemWrapper(UITagItemModel.TagItemType tagItemType, int id, String mode) {
        this.tagItemType = tagItemType;
        this.id = id;
        this.mode = mode;
    }
}
