/*
 * Backs an ExpandableListView of image cache statistics, where each group name maps through
 * dataMap to a list of UIImageCacheModel rows. The constructor removes groups whose list is
 * missing or empty, editing the caller's list and map, so later child lookups find a non-empty
 * list for each group. Every group is expanded as its header is drawn. Clickable rows show cache,
 * queue and pending counts with the folder size and report taps to the ChildClickListener. Other
 * rows show only a total.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.FileUtils;
import com.telmelix.android.kiosk.model.ui.UIImageCacheModel;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Map;

public class ImageExpandableListAdapter extends BaseExpandableListAdapter {
    private Context context;
    private LayoutInflater inflater;
    private Map<String, ArrayList<UIImageCacheModel>> dataMap;
    private ArrayList<String> groups;
    private ChildClickListener onChildClickListener;

    public ImageExpandableListAdapter(Context context, ArrayList<String> groups, Map<String, ArrayList<UIImageCacheModel>> dataMap) {
        this.context = context;
        this.groups = groups;
        this.dataMap = dataMap;
        inflater = LayoutInflater.from(context);
        removeEmptyGroup();
    }

    /**
     * Names are collected first and removed afterwards, because removing from groups inside its
     * own for-each loop would throw ConcurrentModificationException.
     */
    private void removeEmptyGroup() {
        ArrayList<String> emptyGroups = new ArrayList<>();
        for (String group : groups) {
            ArrayList<UIImageCacheModel> children = dataMap.get(group);
            if (children == null || children.isEmpty()) {
                emptyGroups.add(group);
            }
        }
        for (String emptyGroup : emptyGroups) {
            groups.remove(emptyGroup);
            dataMap.remove(emptyGroup);
        }
        emptyGroups.clear();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        String key = getGroup(groupPosition);
        return dataMap.get(key).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public UIImageCacheModel getChild(int groupPosition, int childPosition) {
        String key = getGroup(groupPosition);
        ArrayList<UIImageCacheModel> list = dataMap.get(key);
        return list.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions and hasStableIds returns false, so ids are not used to match rows
        // across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.exp_group_3, parent, false);
        }
        // Each header also expands its own group when it is drawn, which needs parent to be an
        // ExpandableListView.
        String groupName = getGroup(groupPosition);
        TextView tvGroupName = view.findViewById(R.id.title);
        ViewUtils.setText(tvGroupName, groupName);

        ((ExpandableListView) parent).expandGroup(groupPosition);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.exp_child_image_cache, parent, false);
        }

        final UIImageCacheModel item = getChild(groupPosition, childPosition);
        TextView tvTitle = view.findViewById(R.id.title);
        // name_res_id must be a valid string resource id, or getString throws
        // Resources.NotFoundException.
        ViewUtils.setText(tvTitle, context.getResources().getString(item.name_res_id));

        TextView tvAmount = view.findViewById(R.id.amount);
        if (item.isClickable) {
            // The counts are shown as total (queue) (pending) followed by the size, and a negative
            // count prints as a dash. Totals 12, -1 and 3 give "12 (-) (3) " followed by the
            // formatted folder size.
            String desc = getNumberAsText(item.totalCacheImages) + " ("
                    + getNumberAsText(item.totalQueueImages) + ") ("
                    + getNumberAsText(item.totalPendingImages) + ") "
                    + FileUtils.getSizeInFormat(item.folderSize);
            ViewUtils.setText(tvAmount, desc);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, while the item and positions are those
                    // from this bind.
                    if (onChildClickListener != null) {
                        onChildClickListener.onClick(item, groupPosition, childPosition);
                    }
                }
            });
        } else {
            // The click listener is removed and clickability is turned off because the view may be
            // recycled from a clickable row that still carries its listener.
            ViewUtils.setText(tvAmount, getNumberAsText(item.totalImages));
            view.setOnClickListener(null);
            view.setClickable(false);
        }
        return view;
    }

    /**
     * Any negative number prints as "-", and zero and positive numbers print as their digits, so
     * -1 gives "-" and 0 gives "0".
     */
    private String getNumberAsText(int number) {
        if (number < 0) {
            return "-";
        } else {
            return String.valueOf(number);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setOnChildClickListener(ChildClickListener onChildClickListener) {
        this.onChildClickListener = onChildClickListener;
    }

    public interface ChildClickListener {
        void onClick(UIImageCacheModel item, int groupPosition, int childPosition);
    }
}
