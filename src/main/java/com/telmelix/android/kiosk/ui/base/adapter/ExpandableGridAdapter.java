/*
 * Backs an ExpandableListView whose groups are section names and whose children are products or
 * categories, shown as square image tiles with a title. Each group name from the groups list looks
 * up its children in dataMap. The constructor first strips groups whose child list is missing or
 * empty, so later lookups find a non-empty list. Each group header expands its own group as it is
 * drawn, and its shadow is tinted with themeBgColor. A tile falls back to the catalog logo when
 * its item has none, and taps go to the ChildClickListener.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.DeviceUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.ui.view.GridSquareItemLayout;

import java.util.ArrayList;
import java.util.Map;

public class ExpandableGridAdapter extends BaseExpandableListAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private DBCatalogModel catalog;
    private ArrayList<String> groups;
    private Map<String, ArrayList<ExpandableGridModel>> dataMap;
    private ChildClickListener onChildClickListener;
    /**
     * The side length of every tile, computed once in the constructor as half of
     * DeviceUtils.getWidth minus 10. For a width of 800 that is 800 / 2 - 10 = 390.
     */
    private int imageViewSize;
    /**
     * Read on every getGroupView call and stays 0 until setThemeBgColor is called. Headers drawn
     * before a change keep the old tint until they are drawn again.
     */
    private int themeBgColor;

    public ExpandableGridAdapter(Context context, DBCatalogModel catalog, ArrayList<String> groups, Map<String, ArrayList<ExpandableGridModel>> dataMap) {
        this.context = context;
        this.catalog = catalog;
        this.groups = groups;
        this.dataMap = dataMap;
        layoutInflater = LayoutInflater.from(context);
        imageViewSize = (DeviceUtils.getWidth(context) / 2) - 10;
        removeEmptyGroup();
    }

    public void setThemeBgColor(int themeBgColor) {
        this.themeBgColor = themeBgColor;
    }

    /**
     * Edits the caller's groups list and dataMap in place. Empty names are gathered first and
     * removed in a second loop, because removing from groups inside its own for-each loop would
     * throw ConcurrentModificationException.
     */
    private void removeEmptyGroup() {
        ArrayList<String> emptyGroups = new ArrayList<>();
        for (String group : groups) {
            ArrayList<ExpandableGridModel> children = dataMap.get(group);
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
        String group = getGroup(groupPosition);
        // Relies on every remaining group having a child list, which removeEmptyGroup ensures at
        // construction.
        return dataMap.get(group).size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public ExpandableGridModel getChild(int groupPosition, int childPosition) {
        String group = getGroup(groupPosition);
        ArrayList<ExpandableGridModel> items = dataMap.get(group);
        return items.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions and hasStableIds returns false, so the list view does not use
        // ids to match items across data changes.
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
            view = layoutInflater.inflate(R.layout.exp_group, parent, false);
        }

        // Each header also expands its own group when it is drawn, which needs parent to be an
        // ExpandableListView. Groups therefore show open without a tap.
        String group = getGroup(groupPosition);
        TextView tvGroupName = view.findViewById(R.id.tv_group_name);
        tvGroupName.setText(group);

        View shadowGroup = view.findViewById(R.id.shadow);
        // Change the shadow of the group according to the theme
        Drawable background = shadowGroup.getBackground();
        if (background != null) {
            // SRC_ATOP tints only the drawable's own pixels with themeBgColor and leaves its
            // transparent areas transparent.
            background.setColorFilter(themeBgColor, PorterDuff.Mode.SRC_ATOP);
        }

        ((ExpandableListView) parent).expandGroup(groupPosition);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.layout_category_exp_child, parent, false);
        }

        ExpandableGridModel item = getChild(groupPosition, childPosition);
        DBImageModel logoImage = null;
        String title = null;

        // Products and categories each use their own logo, or else the catalog logo, and
        // categories take their title from getTitle with the catalog. Any other item type leaves
        // both logo and title null, so its tile shows no image and an empty title.
        if (item instanceof DBProductModel) {
            DBProductModel product = (DBProductModel) item;
            if (product.hasLogo()) {
                logoImage = product.logo();
            } else {
                logoImage = catalog.logo();
            }
            title = product.title;
        } else if (item instanceof DBCategoryModel) {
            DBCategoryModel category = (DBCategoryModel) item;
            if (category.hasLogo()) {
                logoImage = category.logo();
            } else {
                logoImage = catalog.logo();
            }
            title = category.getTitle(catalog);
        }

        // Set height and width of image based on screen size.
        GridSquareItemLayout imgLayout = view.findViewById(R.id.img_layout);
        // Width and height are both set to imageViewSize, so every tile is the same square
        // whatever size the layout file gives.
        imgLayout.getLayoutParams().height = imageViewSize;
        imgLayout.getLayoutParams().width = imageViewSize;

        ImageView ivLogo = view.findViewById(R.id.logo);
        // With no logo at all, the image view is cleared.
        if (logoImage != null) {
            ivLogo.setTag(1);
            ImageUtils.setImage(context, ivLogo, logoImage, VirtuboxImageSize.MEDIUM);
        } else {
            ivLogo.setImageDrawable(null);
        }

        TextView tvTitle = view.findViewById(R.id.title);
        tvTitle.setSelected(true);
        // The empty string is set explicitly so that a recycled view never keeps the previous
        // child's title.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        } else {
            tvTitle.setText("");
        }

        // The listener field is read at click time, so a listener set after the views were drawn
        // still gets clicks. The item and positions are those captured at this bind.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onChildClickListener != null) {
                    onChildClickListener.onClick(item, groupPosition, childPosition);
                }
            }
        });

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setOnChildClickListener(ChildClickListener onChildClickListener) {
        this.onChildClickListener = onChildClickListener;
    }

    public interface ChildClickListener {
        void onClick(ExpandableGridModel item, int groupPosition, int childPosition);
    }
}
