/*
 * Shows the inherited list of recently viewed products as the page content and tracks a selected
 * position. That position is kept in step between the main content and the recents strip. The
 * starting position comes from the "selectedPos" extra. The screen is valid only when a catalog
 * exists and the recents list is non-empty.
 */
package com.telmelix.android.kiosk.ui.theme.theme3.activity;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.ui.base.activity.BaseActivity;

import java.util.ArrayList;

public class RecentViewActivity extends BaseThemeActivity {
    private static final String LOG_CLASS = "theme3-RecentViewActivity";

    private int selectedPos;

    @Override
    public String getLogClass() {
        return LOG_CLASS;
    }

    @Override
    protected ArrayList<BaseActivity.TAG> getTags() {
        return new ArrayList<>();
    }

    @Override
    public void readIntent() {
        super.readIntent();
        // -1 is the default when the extra is missing.
        selectedPos = getIntent().getIntExtra("selectedPos", -1);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // No parent category and no subcategories are passed. Only the recents list becomes
        // content.
        addContentUiData(null, recentViewProducts, null);
    }

    @Override
    public boolean isValidActivity() {
        return (catalog != null && recentViewProducts != null && !recentViewProducts.isEmpty());
    }

    @Override
    public void configData() {
        mTheme = catalog.getTheme();
        mPageTitle = LocalizeStringUtils.getString(mContext, R.string.txt_recently_viewed);
    }

    @Override
    public int getSelectedPos() {
        return selectedPos;
    }

    @Override
    protected void openRecentlyViewed(DBProductModel product, int pos) {
        // Picking an entry from the recents strip records it and scrolls both the content and the
        // strip to the same position.
        if (product != null) {
            selectedPos = pos;
            smoothScrollContent(pos);
            smoothScrollRecents(pos);
        }
    }

    @Override
    public void onOpenProduct(DBProductModel product, int pos, boolean byTap) {
        // Only tapped opens change the selection. The recent adapter is notified so the highlight
        // is redrawn at pos, then the strip scrolls there.
        if (product != null && byTap) {
            selectedPos = pos;
            notifyRecentAdapter(pos);
            smoothScrollRecents(pos);
        }
    }

    @Override
    public boolean isShowSelected() {
        // Makes the recents strip mark the selected position.
        return true;
    }
}
