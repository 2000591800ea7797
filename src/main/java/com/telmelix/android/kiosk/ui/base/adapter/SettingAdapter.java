/*
 * Lists settings in an ArrayAdapter row layout, showing each setting's localized name. A row view
 * is reused when the list passes an old one back, and the title text is resolved from the
 * setting's name resource on every call.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.ui.UISettingModel;

import java.util.ArrayList;

public class SettingAdapter extends ArrayAdapter<UISettingModel> {

    private Context mContext;
    private ArrayList<UISettingModel> settingItems = new ArrayList<>();

    public SettingAdapter(Context context, ArrayList<UISettingModel> settingItems) {
        super(context, R.layout.layout_setting_item, settingItems);
        this.mContext = context;
        this.settingItems = settingItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Comes from the list handed to the ArrayAdapter constructor, so changes to that list show
        // up through this call.
        UISettingModel settingModel = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_setting_item, parent, false);
        }

        TextView title = convertView.findViewById(R.id.title);

        // The text is resolved through LocalizeStringUtils with the stored context instead of
        // being set directly from the resource id.
        title.setText(LocalizeStringUtils.getString(mContext, settingModel.setting_name_resource));

        return convertView;
    }
}
