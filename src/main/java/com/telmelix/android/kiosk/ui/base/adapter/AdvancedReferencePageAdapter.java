/*
 * Shows each AdvancedReferenceGroupModel as a row holding an optional heading and a nested
 * RecyclerView, which gets its own ReferencePageAdapter for the group's items. On every bind the
 * row's item width is worked out from the width given to the constructor, less scaled margin and
 * padding, split evenly across the group's grid column count. A grid or linear layout manager is
 * then chosen by that count, with scrolling turned off in both directions. The click listener
 * passed in is handed to every inner adapter, so all nested items report to one callback.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ScaleFactorUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBReferenceGroupModel;
import com.telmelix.android.kiosk.model.ui.AdvancedReferenceGroupModel;
import com.telmelix.android.kiosk.model.ui.CatalogConfig;
import com.telmelix.android.kiosk.model.ui.Theme;

import java.util.ArrayList;

public class AdvancedReferencePageAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * Held by reference, not copied; positions and getItemCount read it directly.
     */
    private ArrayList<AdvancedReferenceGroupModel> list;

    private LayoutInflater layoutInflater;
    private DBCatalogModel catalog;
    private CatalogConfig catalogConfig;
    private ReferencePageAdapter.ChildClickListener onChildClickListener;
    private Theme colorTheme;
    /**
     * Full row width before margins and padding; onBindViewHolder shadows it with a local holding
     * the width left for items.
     */
    private float viewWidth;

    public AdvancedReferencePageAdapter(Context context,
                                        DBCatalogModel catalog,
                                        CatalogConfig catalogConfig,
                                        ArrayList<AdvancedReferenceGroupModel> list,
                                        float viewWidth,
                                        ReferencePageAdapter.ChildClickListener onChildClickListener) {
        this.context = context;
        this.catalog = catalog;
        this.catalogConfig = catalogConfig;
        this.list = list;
        this.layoutInflater = LayoutInflater.from(context);
        this.colorTheme = Theme.getTheme(context);
        this.viewWidth = viewWidth;
        this.onChildClickListener = onChildClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is ignored.
        View view = layoutInflater.inflate(R.layout.exp_child_reference_page_new, parent, false);
        return new ReferencePageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        AdvancedReferenceGroupModel model = list.get(position);
        if (holder instanceof ReferencePageViewHolder) {
            ReferencePageViewHolder holder1 = (ReferencePageViewHolder) holder;
            DBReferenceGroupModel group = model.group;
            // TextUtils.isEmpty treats null and "" alike, so a group with no title loses its whole
            // header container, not just the text.
            if (TextUtils.isEmpty(group.title)) {
                holder1.llHeader.setVisibility(View.GONE);
            } else {
                holder1.llHeader.setVisibility(View.VISIBLE);
                holder1.tvGroupName.setTextColor(this.colorTheme.colorHeading);
                holder1.tvGroupName.setText(group.title);
            }

            int colCount = group.getConfig().kiosk.grid.count;
            // Margin grows with columns at 4 per side per column: 3 columns pass 3 * 2 * 4 = 24.0f
            // to ScaleFactorUtils.getSize.
            float itemMargin = ScaleFactorUtils.getSize(context, 1, colCount * 2 * 4.0f);
            float itemPadding = ScaleFactorUtils.getSize(context, 1, 32.0f);

            float viewWidth = this.viewWidth - itemMargin - itemPadding;

            // Example: 1000 wide, less a scaled margin of 24 and padding of 32 (taking a scale of
            // 1), leaves 944; over 3 columns that rounds to 315.
            int itemWidth = Math.round(viewWidth / colCount);

            // A fresh inner adapter is built on every bind, so a recycled holder never keeps the
            // previous group's items or width.
            ReferencePageAdapter adapter = new ReferencePageAdapter(
                    context, catalog, catalogConfig, model.list, itemWidth, group.getConfig().kiosk.grid);

            // The span count is capped at the item count, so 2 items in a 4-column group give 2
            // spans instead of 2 empty trailing columns; a single column uses a plain
            // LinearLayoutManager.
            LinearLayoutManager layoutManager = colCount > 1 ? new GridLayoutManager(context, model.list.size() < colCount ? model.list.size() : colCount) {
                // Both scroll directions are disabled on either manager, leaving scrolling to the
                // outer list that holds these rows.
                @Override
                public boolean canScrollVertically() {
                    return false;
                }

                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }
            } : new LinearLayoutManager(context) {

                @Override
                public boolean canScrollVertically() {
                    return false;
                }

                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }
            };

            // The existing layout params are changed in place: a multi-column grid wraps to its
            // content width, and a single column fills the parent.
            holder1.rv.getLayoutParams().width = colCount > 1 ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT;
            holder1.rv.postInvalidate();

            holder1.rv.setLayoutManager(layoutManager);
            holder1.rv.setAdapter(adapter);
            adapter.setOnChildClickListener(this.onChildClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the header container, the title view and the nested list once per inflated row.
     */
    private class ReferencePageViewHolder extends RecyclerView.ViewHolder {
        private final View llHeader;
        private final TextView tvGroupName;
        private final RecyclerView rv;

        public ReferencePageViewHolder(View view) {
            super(view);
            llHeader = view.findViewById(R.id.layout_header_container);
            tvGroupName = view.findViewById(R.id.tv_group_name);
            rv = view.findViewById(R.id.recycler_view);
        }
    }
}
