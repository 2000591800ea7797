package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.PermissionUtils;
import com.telmelix.android.kiosk.misc.util.PermissionUtils.PermissionData;

import java.util.ArrayList;

/**
 * List of the permissions the app asks for: each row shows the permission's title and why it is
 * needed.
 */
public class PermissionAdapter extends ArrayAdapter<PermissionData> {

    private Context mContext;

    public PermissionAdapter(Context context, ArrayList<PermissionData> permissions) {
        // The same list backs ArrayAdapter, so a refresh of the caller's list shows here.
        super(context, R.layout.item_permission, permissions);
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PermissionData permissionData = getItem(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_permission, parent, false);
        }

        TextView title = convertView.findViewById(R.id.title);
        TextView message = convertView.findViewById(R.id.message);

        title.setText(LocalizeStringUtils.getString(mContext, PermissionUtils.getPermissionText(permissionData.permission, true)));
        message.setText(LocalizeStringUtils.getString(mContext, PermissionUtils.getPermissionText(permissionData.permission, false)));

        return convertView;
    }
}
