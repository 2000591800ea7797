/*
 * Shows catalog entries (products, categories, map facilities and facility points) as list rows
 * and filters them by title. An optional first row offers a search across the whole catalog. The
 * constructor and setList store the shown list and copy it into originalList, the snapshot that
 * filtering searches. Plain notifyDataSetChanged() refreshes that snapshot, while filter results
 * are published with notifyDataSetChanged(false) so the snapshot keeps the unfiltered entries.
 * getView reads the query saved by the last filtering pass to highlight matches, and swaps
 * background and text colors for the selected row and the global-search row.
 */
package com.telmelix.android.kiosk.ui.theme.theme2.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBFormPageModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityPointModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.model.ui.GlobalSearchModel;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class Content2ListAdapter extends BaseAdapter implements Filterable {

    private final LayoutInflater inflater;

    private int themeBgColor;
    private int themeTextColor;

    /**
     * Rows come from this list: getCount, getItem and getView read it, and publishResults replaces
     * it as a whole with each filter result.
     */
    private ArrayList<ExpandableGridModel> list;
    /**
     * Unfiltered snapshot that getFilterResults searches; it holds the same elements as list but
     * is a separate ArrayList, so replacing list does not change it.
     */
    private ArrayList<ExpandableGridModel> originalList = new ArrayList<>();

    private DBCatalogModel catalog;
    private Context context;
    /**
     * Trimmed query from the last filtering pass, or empty after an empty query; getView uses it
     * to pick what to highlight.
     */
    private String query;

    private boolean isAllowGlobalSearch;

    /**
     * Rows are matched to this by runtime type and id, not by reference, so another instance with
     * the same id is still drawn as selected.
     */
    private ExpandableGridModel selectedModel;

    public Content2ListAdapter(Context context, DBCatalogModel catalog, ArrayList<ExpandableGridModel> list, boolean isAllowGlobalSearch) {
        this.context = context;
        this.catalog = catalog;
        inflater = LayoutInflater.from(context);
        this.isAllowGlobalSearch = isAllowGlobalSearch;

        setList(list);

    }

    /**
     * screenColor is accepted but not stored; the two colors only reach rows drawn after this
     * call.
     */
    public void setThemeColor(int bgColor, int textColor, int screenColor) {
        this.themeBgColor = bgColor;
        this.themeTextColor = textColor;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ExpandableGridModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows keep their old state, so every branch below sets visibility, colors and
        // typeface explicitly.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.theme2_content2_item, parent, false);

        }

        ExpandableGridModel resource = getItem(position);

        int finalBgColor = themeBgColor;
        int finalTextColor = themeTextColor;

        String title = "";
        String description = "";
        // Local copy so a row type can clear the highlight for itself without changing the shared
        // field.
        String query = this.query;
        boolean isItemSelected = false;
        boolean isItemArrow = false;

        if (resource instanceof DBProductModel) {
            DBProductModel model = ((DBProductModel) resource);

            isItemArrow = false;
            title = model.title;
            description = model.item_description;

            // A product is selected only when the selection is also a product with the same id;
            // the other types below use the same rule.
            isItemSelected = (selectedModel != null && selectedModel instanceof DBProductModel && ((DBProductModel) selectedModel).id == model.id);

        } else if (resource instanceof DBCategoryModel) {
            DBCategoryModel model = ((DBCategoryModel) resource);

            isItemArrow = true;
            title = model.getTitle(catalog);
            description = model.getDescription(catalog);

            isItemSelected = (selectedModel != null && selectedModel instanceof DBCategoryModel && ((DBCategoryModel) selectedModel).id == model.id);

        } else if (resource instanceof DBMapFacilityModel) {
            DBMapFacilityModel model = ((DBMapFacilityModel) resource);

            isItemArrow = false;
            title = model.title;
            description = "";

            isItemSelected = (selectedModel != null && selectedModel instanceof DBMapFacilityModel && ((DBMapFacilityModel) selectedModel).id == model.id);

        } else if (resource instanceof DBMapFacilityPointModel) {
            DBMapFacilityPointModel model = ((DBMapFacilityPointModel) resource);

            isItemArrow = false;
            title = model.title;
            description = "";

            isItemSelected = (selectedModel != null && selectedModel instanceof DBMapFacilityPointModel && ((DBMapFacilityPointModel) selectedModel).id == model.id);

        } else if (resource instanceof GlobalSearchModel) {
            isItemArrow = true;
            title = ((GlobalSearchModel) resource).title;
            description = "";
            // The global-search row is never highlighted and is drawn with inverted colors, like a
            // selected row.
            query = "";

            finalBgColor = themeTextColor;
            finalTextColor = themeBgColor;

        } else {
            // Any other type, for example a DBFormPageModel kept by filtering, is drawn with an
            // empty title, no description and no highlight.
            query = "";
        }

        if (isItemSelected) {
            finalBgColor = themeTextColor;
            finalTextColor = themeBgColor;
        }

        //Item bg color
        convertView.setBackgroundColor(finalBgColor);

        //Title color
        TextView tvTitle = convertView.findViewById(R.id.title);
        tvTitle.setTextColor(finalTextColor);
        // The boolean result decides below whether the description snippet is shown.
        boolean isTitleHightLight = ViewUtils.setHighLightText(tvTitle, title, query, finalTextColor, finalBgColor);

        //Description color
        TextView tvDescription = convertView.findViewById(R.id.description);
        // The description appears only while a query is active and the title call returned false;
        // it is passed through ViewUtils.getTextRange with the query and 25 before highlighting.
        if (!TextUtils.isEmpty(query) && !isTitleHightLight) {
            tvDescription.setVisibility(View.VISIBLE);
            tvDescription.setTextColor(finalTextColor);
            ViewUtils.setHighLightText(tvDescription, ViewUtils.getTextRange(description, query, 25), query, finalTextColor, finalBgColor);
        } else {
            tvDescription.setVisibility(View.GONE);
        }

        //Icon arrow color
        ImageView ivArrow = convertView.findViewById(R.id.iv_arrow);
        // The tint is set even when the arrow is hidden, so a recycled row that later shows it has
        // the current color.
        ivArrow.setColorFilter(finalTextColor);
        if (isItemArrow) {
            ivArrow.setVisibility(View.VISIBLE);
        } else {
            ivArrow.setVisibility(View.GONE);
        }

        View viewSelected = convertView.findViewById(R.id.view_selected);
        if (isItemSelected) {
            viewSelected.setVisibility(View.VISIBLE);
            viewSelected.setBackgroundColor(finalTextColor);
            tvTitle.setTypeface(null, Typeface.BOLD);
        } else {
            viewSelected.setVisibility(View.GONE);
            tvTitle.setTypeface(null, Typeface.NORMAL);
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Plain refreshes also re-copy list into the snapshot, so edits made to the list become
        // searchable.
        notifyDataSetChanged(true);
    }

    public void notifyDataSetChanged(boolean isNeedToAddLatestListInOriginal) {
        super.notifyDataSetChanged();

        if (isNeedToAddLatestListInOriginal) {
            addInOriginalList();
        }
    }

    /**
     * list must not be null here, since addAll on null throws.
     */
    private void addInOriginalList() {
        originalList.clear();
        originalList.addAll(list);
    }

    /**
     * Filter
     */
    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String query = constraint.toString();

                FilterResults filterResults = new FilterResults();

                ArrayList<ExpandableGridModel> models = getFilterResults(query);

                filterResults.values = models;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.values != null) {
                    // performFiltering always stores the ArrayList returned by getFilterResults,
                    // so this cast holds.
                    list = (ArrayList<ExpandableGridModel>) results.values;
                    // false keeps originalList unfiltered; with true the snapshot would shrink to
                    // the last result and later searches could not bring back removed rows.
                    notifyDataSetChanged(false);
                }
            }
        };
    }

    private ArrayList<ExpandableGridModel> getFilterResults(String query) {

        // An empty query returns a fresh copy of the snapshot, so list is not changed while this
        // runs.
        if (TextUtils.isEmpty(query)) {
            this.query = query;

            return new ArrayList<>(originalList);
        }

        // The emptiness check runs before the trim, so a blank query such as "   " becomes "" and
        // every title contains "", keeping all entries plus the global-search row.
        query = query.trim();

        this.query = query;

        ArrayList<ExpandableGridModel> list = new ArrayList<>();

        // The global-search row always goes first, at position 0, and carries the trimmed query.
        if (isAllowGlobalSearch) {
            LocalizeStringUtils.StringParamData data = new LocalizeStringUtils.StringParamData();
            data.add(LocalizeStringUtils.StringParam.OBJECT_TITLE, catalog.title);
            String title = LocalizeStringUtils.getString(context, R.string.msg_search_in, data);

            GlobalSearchModel model = new GlobalSearchModel(title, query);
            list.add(model);
        }

        // Types not listed below keep an empty title, so they match only when the trimmed query is
        // also empty.
        for (ExpandableGridModel model : originalList) {
            String title = "";

            if (model instanceof DBProductModel) {
                DBProductModel model1 = ((DBProductModel) model);
                title = model1.title;

            } else if (model instanceof DBCategoryModel) {
                DBCategoryModel model1 = ((DBCategoryModel) model);
                title = model1.getTitle(catalog);

            } else if (model instanceof DBMapFacilityModel) {
                DBMapFacilityModel model1 = ((DBMapFacilityModel) model);
                title = model1.title;

            } else if (model instanceof DBMapFacilityPointModel) {
                DBMapFacilityPointModel model1 = ((DBMapFacilityPointModel) model);
                title = model1.title;

            } else if (model instanceof DBFormPageModel) {
                DBFormPageModel model1 = ((DBFormPageModel) model);
                title = model1.title;

            }

            // Case-insensitive substring test: query "cof" matches the title "Coffee Bar" because
            // "coffee bar" contains "cof".
            if (title.toLowerCase().contains(query.toLowerCase())) {
                list.add(model);
            }
        }

        return list;
    }

    public void setList(ArrayList<ExpandableGridModel> list) {
        // The list is stored by reference and the snapshot is a copy, so later edits to the
        // caller's list are drawn at once but are searched only after the next plain
        // notifyDataSetChanged().
        this.list = list;

        addInOriginalList();
    }

    public void setSelectedModel(ExpandableGridModel selectedModel) {
        this.selectedModel = selectedModel;
    }
}
