/*
 * Base for RecyclerView adapters that can wrap their content rows between an extra header row and
 * footer row, both inflated from the scroll indicator layout. Subclasses supply the list, the
 * inflater, the content holder and the content binding. This class owns row counting, view types
 * and the position shift, and marks those methods final so subclasses cannot bypass them. When
 * shadows are allowed, content positions are offset by one to skip the header.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public abstract class ShadowBaseAdapter extends RecyclerView.Adapter {

    /**
     * These three values are the only ones getItemViewType returns; onCreateViewHolder also treats
     * any other value as content.
     */
    private static final int VT_HEADER = 22;
    private static final int VT_CONTENT = 23;
    private static final int VT_FOOTER = 24;

    public boolean isAllowShadow = true;

    @NonNull
    @NotNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case VT_CONTENT:
                return getContentViewHolder(parent);

            case VT_HEADER:
                View header = getLayoutInflater().inflate(R.layout.layout_scroll_indicator, parent, false);
                return new HeaderViewHolder(header);

            case VT_FOOTER:
                View footer = getLayoutInflater().inflate(R.layout.layout_scroll_indicator, parent, false);
                return new FooterViewHolder(footer);

            default:
                return getContentViewHolder(parent);
        }
    }

    @Override
    public final void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, int position) {
        // Header and footer rows have nothing to bind.
        if (!(holder instanceof HeaderViewHolder) && !(holder instanceof FooterViewHolder)) {
            // Shift past the header row when shadows are shown
            position = isAllowShadow ? position - 1 : position;
            // For example, with three items and shadows on, adapter positions 1 to 3 reach the
            // subclass as 0 to 2.
            onBindContentHolder(holder, position);
        }
    }

    @Override
    public final int getItemCount() {
        ArrayList<?> list = getList();
        // A null or empty list gives no rows at all, not even the header and footer.
        if (list == null || list.isEmpty()) {
            return 0;
        } else {
            // With three items and shadows on this returns 5: the header at 0, content at 1 to 3
            // and the footer at 4.
            return isAllowShadow ? list.size() + 2 : list.size();
        }
    }

    @Override
    public final int getItemViewType(int position) {
        if (isAllowShadow) {
            if (position == 0) {
                return VT_HEADER;
            } else if (position == getItemCount() - 1) {
                return VT_FOOTER;
            } else {
                return VT_CONTENT;
            }
        } else {
            return VT_CONTENT;
        }
    }

    protected abstract ArrayList<?> getList();

    protected abstract LayoutInflater getLayoutInflater();

    protected abstract RecyclerView.ViewHolder getContentViewHolder(ViewGroup parent);

    protected abstract void onBindContentHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, int position);

    /**
     * Changing this alters both the row count and the position offset used for every row.
     */
    public void setAllowShadow(boolean allowShadow) {
        isAllowShadow = allowShadow;
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);
        }
    }


}
