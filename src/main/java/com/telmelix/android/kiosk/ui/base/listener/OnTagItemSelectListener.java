/*
 * Receives tag or product-type selections and a stack of type ids for back navigation.
 */
package com.telmelix.android.kiosk.ui.base.listener;

import com.telmelix.android.kiosk.model.ui.TagItemWrapper;

import java.util.Stack;

public interface OnTagItemSelectListener {
    void onSelect(int wrapperOrProductType);

    void onSelect(TagItemWrapper itemWrapper);

    void addInBackStack(Stack<Integer> wrapperOrProductTypeStack);
}
