/*
 * Shows a fixed localized message saying the content was removed and the user should tap back, on
 * a screen that supplies no background image model.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.db.DBImageModel;

public class DeletedContentFragment extends BaseBackgroundImageFragment {


    private TextView tvDescription;

    /**
     * Stores only catalogId, under the same "catalog_id" key the other theme10 factories use.
     */
    public static DeletedContentFragment newInstance(int catalogId) {

        Bundle args = new Bundle();
        args.putInt("catalog_id", catalogId);

        DeletedContentFragment fragment = new DeletedContentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme10_fragment_deleted_content;
    }

    @Override
    public void findView(View v) {
        super.findView(v);
        tvDescription = v.findViewById(R.id.description);
    }

    @Override
    public void configView() {
        super.configView();

        tvDescription.setText(LocalizeStringUtils.getString(mContext, R.string.msg_content_removed_tap_on_back));
    }

    /**
     * Returns null on every call, so no DB image model is supplied for this screen.
     */
    @Override
    protected DBImageModel getBackgroundImage() {
        return null;
    }
}
