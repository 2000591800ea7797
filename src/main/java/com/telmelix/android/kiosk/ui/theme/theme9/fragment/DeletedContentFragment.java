/*
 * Shows a localized message telling the user that the content was removed and to tap back, and
 * supplies no background image model.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.db.DBImageModel;

/**
 * Tells the user that the content was removed.
 */

public class DeletedContentFragment extends BaseBackgroundImageFragment {

    private TextView tvDescription;

    public static DeletedContentFragment newInstance(int catalogId) {
        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);
        DeletedContentFragment fragment = new DeletedContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected DBImageModel getBackgroundImage() {
        // No image model is returned, so this screen has no database-backed background image.
        return null;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme9_fragment_deleted_content;
    }

    @Override
    public void findView(View view) {
        super.findView(view);
        tvDescription = view.findViewById(R.id.description);
    }

    @Override
    public void configView() {
        super.configView();
        // The text is set after super.configView, so it comes after the parent's view setup.
        tvDescription.setText(LocalizeStringUtils.getString(mContext, R.string.msg_content_removed_tap_on_back));
    }
}
