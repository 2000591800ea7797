/*
 * Shows grouped data as an expandable list in which each group's children form grid rows. The
 * constructor reads the column, spacing and stretch settings. setAdapter wraps the given adapter
 * in GridRowAdapter. That wrapper reports one child per row and builds each row as a horizontal
 * LinearLayout of FrameHolder cells, filled with the wrapped adapter's own child views. The column
 * count is worked out again on every call from the current width, so row counts and row contents
 * follow width and setNumColumns changes.
 */
package com.telmelix.android.kiosk.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.telmelix.android.kiosk.R;

/**
 * An ExpandableListView whose children are laid out as a grid under each group header: the
 * adapter's children are placed numColumns to a row, with the given horizontal and vertical
 * spacing. With numColumns auto_fit, the number of columns follows columnWidth. stretchMode
 * "none" keeps each cell at columnWidth; any other mode shares the row width between the cells.
 */
public class ExpandableGridView extends ExpandableListView {

    private static final int DEF_NUM_COLUMNS = 2;

    /**
     * These defaults are overwritten by the XML values in the constructor; a numColumns below 1
     * selects auto_fit in getColumnCount.
     */
    private int numColumns = DEF_NUM_COLUMNS;
    private int columnWidth;
    private int horizontalSpacing;
    private int verticalSpacing;
    private int stretchMode = GridView.STRETCH_COLUMN_WIDTH;

    public ExpandableGridView(Context context) {
        this(context, null);
    }

    public ExpandableGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.expandableListViewStyle);
    }

    public ExpandableGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableGridView, 0, 0);
        numColumns = a.getInt(R.styleable.ExpandableGridView_numColumns, DEF_NUM_COLUMNS);
        columnWidth = a.getDimensionPixelSize(R.styleable.ExpandableGridView_columnWidth, 0);
        horizontalSpacing = a.getDimensionPixelSize(R.styleable.ExpandableGridView_horizontalSpacing, 0);
        verticalSpacing = a.getDimensionPixelSize(R.styleable.ExpandableGridView_verticalSpacing, 0);
        stretchMode = a.getInt(R.styleable.ExpandableGridView_stretchMode, GridView.STRETCH_COLUMN_WIDTH);
        a.recycle();
    }

    /**
     * The adapter's children are regrouped into grid rows.
     */
    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        // Null is passed through so the list can be cleared; each non-null call wraps the adapter
        // in a new GridRowAdapter, which registers its own observer on it.
        super.setAdapter(adapter == null ? null : new GridRowAdapter(adapter));
    }

    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        // The list must ask for row counts again, because getChildrenCount divides by the column
        // count at the time it is called.
        if (getExpandableListAdapter() instanceof GridRowAdapter) {
            ((GridRowAdapter) getExpandableListAdapter()).notifyDataSetChanged();
        }
        invalidateViews();
    }

    /**
     * Columns per row: numColumns, or for auto_fit (below 1) as many columnWidth cells as fit.
     */
    private int getColumnCount() {
        if (numColumns > 0) {
            return numColumns;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (columnWidth > 0 && width > 0) {
            // One spacing is added to the width because n cells have only n-1 gaps. With a width
            // of 500, a columnWidth of 100 and a spacing of 20, this gives 520 / 120 = 4 columns:
            // four cells need 460 pixels, five would need 580.
            return Math.max(1, (width + horizontalSpacing) / (columnWidth + horizontalSpacing));
        }
        // Before the first layout (width 0), or without a columnWidth, auto_fit shows a single
        // column.
        return 1;
    }

    /**
     * Wraps the real adapter: group views pass through, and each child position is one row of
     * real child views.
     */
    private class GridRowAdapter extends BaseExpandableListAdapter {
        private final ExpandableListAdapter adapter;

        GridRowAdapter(ExpandableListAdapter adapter) {
            this.adapter = adapter;
            // Passes the wrapped adapter's change and invalidation events on, so the list rebuilds
            // its rows.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getGroupCount() {
            return adapter.getGroupCount();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int count = adapter.getChildrenCount(groupPosition);
            int columns = getColumnCount();
            // Ceiling division: 7 children in 3 columns give 3 rows, and the last row holds one
            // child.
            return (count + columns - 1) / columns;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return adapter.getGroup(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // A row's item is the first real child in that row.
            return adapter.getChild(groupPosition, childPosition * getColumnCount());
        }

        @Override
        public long getGroupId(int groupPosition) {
            return adapter.getGroupId(groupPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Row ids are the row positions within the group, not the wrapped adapter's child ids.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            return adapter.getGroupView(groupPosition, isExpanded, convertView, parent);
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            int columns = getColumnCount();
            LinearLayout row;
            // A recycled row is reused only when it has as many cells as there are columns now;
            // after a column change, new rows are built.
            if (convertView instanceof LinearLayout && ((LinearLayout) convertView).getChildCount() == columns) {
                row = (LinearLayout) convertView;
            } else {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                for (int i = 0; i < columns; i++) {
                    row.addView(new FrameHolder(getContext()));
                }
            }
            // The vertical spacing is bottom padding, so the last row of a group has no gap below
            // it.
            row.setPadding(0, 0, 0, isLastChild ? 0 : verticalSpacing);

            int count = adapter.getChildrenCount(groupPosition);
            for (int i = 0; i < columns; i++) {
                FrameHolder cell = (FrameHolder) row.getChildAt(i);
                // When stretching, or with no columnWidth, each cell has zero width and weight 1,
                // so the cells share the row equally; otherwise each cell is exactly columnWidth
                // wide.
                boolean stretch = stretchMode != GridView.NO_STRETCH || columnWidth <= 0;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(stretch ? 0 : columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT, stretch ? 1f : 0f);
                // Only cells after the first get a left margin, so spacing falls between cells and
                // not at the row's edge.
                params.leftMargin = i == 0 ? 0 : horizontalSpacing;
                cell.setLayoutParams(params);

                // With 3 columns, row 2 holds children 6, 7 and 8.
                int index = childPosition * columns + i;
                if (index < count) {
                    View old = cell.getChildCount() > 0 ? cell.getChildAt(0) : null;
                    // The cell's current view is offered back for reuse, and isLastChild is true
                    // only for the group's final real child.
                    View child = adapter.getChildView(groupPosition, index, index == count - 1, old, cell);
                    if (child != old) {
                        cell.removeAllViews();
                        // A view that still has another parent must be detached first, because
                        // addView rejects a child that already has a parent.
                        if (child.getParent() instanceof ViewGroup) {
                            ((ViewGroup) child.getParent()).removeView(child);
                        }
                        cell.addView(child);
                    }
                    cell.setVisibility(View.VISIBLE);
                } else {
                    // Empty places in the last row keep their width so the cells stay aligned.
                    cell.setVisibility(View.INVISIBLE);
                }
            }
            return row;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Each cell handles its own clicks.
            return false;
        }
    }

    /**
     * Holds one cell of a row.
     */
    private static class FrameHolder extends android.widget.FrameLayout {
        FrameHolder(Context context) {
            super(context);
        }
    }
}
