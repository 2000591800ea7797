/*
 * Keeps a displayed list and a separate snapshot, originalList, which filtering reads. A query
 * runs the subclass's isValidQuery over the snapshot, and publishResults clears the displayed list
 * in place, refills it and notifies without touching the snapshot. Calling
 * notifyDataSetChanged(true) copies the displayed list back into the snapshot after outside
 * changes. Case-insensitive substring and integer-equality helpers are there for subclasses to use
 * in isValidQuery.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFilterableAdapter<T> extends RecyclerView.Adapter implements Filterable {

    protected Context mContext;
    private Filter mFilter;
    protected List<T> list;
    private List<T> originalList;
    private List<T> results;
    protected LayoutInflater inflater;

    public BaseFilterableAdapter(Context mContext, List<T> list) {
        this.mContext = mContext;
        this.list = list;

        // Capacity of 1 when the list is null, otherwise the list's size.
        int estimatedOriginalSize = 1;
        if (list != null) {
            estimatedOriginalSize = list.size();
        }

        // The snapshot is its own list, so clearing the displayed list in publishResults does not
        // empty the set filtering reads from.
        originalList = new ArrayList<>(estimatedOriginalSize);
        results = new ArrayList<>(estimatedOriginalSize);

        inflater = LayoutInflater.from(mContext);

        addInOriginalList(list);
    }

    public int getCount() {
        return list.size();
    }

    @Override
    public long getItemId(int viewType) {
        return 0;
    }

    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {

                // One FilterResults instance is reused by every filtering run of this filter.
                Filter.FilterResults results = new Filter.FilterResults();

                @Override
                protected FilterResults performFiltering(CharSequence searchCriteria) {
                    List<T> list = getFilterResults(searchCriteria.toString());
                    results.values = list;
                    results.count = list.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence search, Filter.FilterResults filterResults) {
                    // For an empty query the values are originalList itself; it is a different
                    // object from list, so clearing list first does not lose it. The displayed
                    // list is changed in place, so it must be mutable.
                    List<T> newList = (List<T>) filterResults.values;
                    BaseFilterableAdapter.this.list.clear();
                    if (newList != null && !newList.isEmpty()) {
                        BaseFilterableAdapter.this.list.addAll(newList);
                    }
                    // False keeps the snapshot, so a later, wider query still filters the full
                    // set.
                    notifyDataSetChanged(false);
                }
            };
        }
        return mFilter;
    }

    /**
     * An empty query returns originalList itself. A whitespace-only query trims to "", which every
     * non-empty string contains. Each call builds a new results list.
     */
    protected List<T> getFilterResults(String searchCriteria) {
        if (TextUtils.isEmpty(searchCriteria)) {
            return originalList;
        } else {
            searchCriteria = searchCriteria.trim();

            List<T> results = new ArrayList<>();

            // Matches keep the snapshot's order.
            for (T model : originalList) {
                if (isValidQuery(model, searchCriteria)) {
                    results.add(model);
                }
            }

            return results;
        }
    }

    /**
     * Pass true after changing the list outside filtering, so later queries filter the new
     * contents.
     */
    public void notifyDataSetChanged(boolean keepOriginalList) {
        super.notifyDataSetChanged();
        if (keepOriginalList) addInOriginalList(list);
    }

    /**
     * Clears, then copies element by element, so the snapshot shares items with the list but not
     * the list object.
     */
    private void addInOriginalList(List<T> list) {
        originalList.clear();
        for (T model : list) originalList.add(model);
    }

    protected abstract boolean isValidQuery(T model, String searchCriteria);

    /**
     * Case-insensitive using the default locale: input "Coffee" with search "OFF" gives true. Null
     * or empty input never matches.
     */
    protected boolean isStringContains(String input, String search) {
        boolean result = false;
        if (TextUtils.isEmpty(input)) {
            result = false;
        } else {
            result = input.toLowerCase().contains(search.toLowerCase());
        }
        return result;
    }

    /**
     * A search that does not parse matches no input.
     */
    protected boolean isEqual(int input, String search) {
        // Leading zeros still parse, so "007" matches an input of 7.
        int searchInt = 0;
        try {
            searchInt = Integer.parseInt(search);
        } catch (NumberFormatException e) {
            return false;
        }
        if (input == searchInt) {
            return true;
        }
        return false;
    }

    /**
     * Swaps the reference only: it neither refreshes the snapshot nor notifies, so call
     * notifyDataSetChanged(true) afterwards for filters to see the new data.
     */
    public void setList(List<T> list) {
        this.list = list;
    }
}
