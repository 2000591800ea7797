package com.telmelix.android.kiosk.ui.theme.theme4.listener;

import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.ui.base.listener.IThemeColorCallback;
import com.telmelix.android.kiosk.ui.theme.theme4.fragment.ContentListFragment;

public interface ContentListFragmentCallback extends IThemeColorCallback,
        com.telmelix.android.kiosk.ui.theme.theme6.listener.BaseCallback {
    /**
     * Asks the host to swap the shown list model for newModel. contentType carries the ContentType of
     * the change.
     */
    void changeContent(ExpandableGridModel currentModel, ExpandableGridModel newModel, ContentListFragment.ContentType contentType);
}
