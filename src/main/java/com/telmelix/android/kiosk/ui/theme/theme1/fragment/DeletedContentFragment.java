/*
 * Placeholder page for content that no longer exists. It shows a localized message that the
 * content was removed and passes its title and logo to the host's logo-and-title bar. Both values
 * come from the argument bundle that newInstance builds, so no database lookup is needed.
 */
package com.telmelix.android.kiosk.ui.theme.theme1.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.db.DBImageModel;

public class DeletedContentFragment extends ContentFragment {

    private static final String TITLE = "title";
    private static final String LOGO = "logo";

    private TextView tvDescription;

    private String title;

    private DBImageModel logo;

    public static DeletedContentFragment newInstance(int catalogId, String title, DBImageModel logo) {
        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", catalogId);
        bundle.putString(TITLE, title);
        bundle.putParcelable(LOGO, logo);

        DeletedContentFragment fragment = new DeletedContentFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void readArguments(Bundle arg) {
        super.readArguments(arg);

        title = arg.getString(TITLE);

        // getParcelable returns null when no logo was stored, and that null is passed on to the
        // host unchanged.
        logo = arg.getParcelable(LOGO);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme1_fragment_deleted_content;
    }

    @Override
    public void findView(View view) {
        super.findView(view);

        tvDescription = view.findViewById(R.id.description);
    }

    @Override
    public void configView() {
        super.configView();

        // Replaces the background that super.configView set from the activity's screen color with
        // this fragment's own screen color.
        view.setBackgroundColor(getScreenColor());
        tvDescription.setText(LocalizeStringUtils.getString(mContext, R.string.msg_content_removed));
    }

    @Override
    public void init() {

    }

    @Override
    public void setLogoTitle() {
        if (callback != null) {
            // Uses the title and logo from the arguments, with no catalog or category lookup.
            callback.setLogoTitle(logo, title, getThemeBGColor(), getThemeTextColor());
        }
    }
}
