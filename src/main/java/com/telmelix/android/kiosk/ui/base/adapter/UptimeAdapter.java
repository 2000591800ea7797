/*
 * Lists kiosk uptime records in an AdapterView, one row per record. Each row shows start and end
 * times converted from GMT to local time, and a message in the error colour. getView reuses a
 * recycled row when given one and inflates uptime_item otherwise.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBKioskUptimeModel;
import com.telmelix.android.kiosk.ui.utils.TimeUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class UptimeAdapter extends BaseAdapter {

    private ArrayList<DBKioskUptimeModel> list;
    private Context context;
    private final LayoutInflater inflater;

    public UptimeAdapter(Context context, ArrayList<DBKioskUptimeModel> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DBKioskUptimeModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the row ids carry no identity.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DBKioskUptimeModel item = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.uptime_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.start_time)).setText(getTimeAsText(item.created_at));
        ((TextView) convertView.findViewById(R.id.end_time)).setText(getTimeAsText(item.updated_at));

        TextView tvMessage = convertView.findViewById(R.id.message);
        // The colour is set on every bind, so recycled rows always get it as well.
        tvMessage.setTextColor(ContextCompat.getColor(context, R.color.vp_error));
        ViewUtils.setText(tvMessage, item.message);
        return convertView;
    }

    /**
     * Parses the GMT timestamp with PATTERN_1 and formats the local time with PATTERN_7.
     * created_at feeds the start column and updated_at feeds the end column.
     */
    private String getTimeAsText(String time) {
        return TimeUtils.getGmtToLocalTime(time, TimeUtils.Pattern.PATTERN_1, TimeUtils.Pattern.PATTERN_7);
    }
}
