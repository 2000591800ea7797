/*
 * Lists countries in a filterable drop-down, one row per country with its flag, ISO numeric code
 * and name. Filtering comes from the base adapter, which calls isValidQuery for each country. A
 * query matches if the name, ISO alpha code or ISO numeric code contains the query text. One
 * position can be marked as selected and is drawn in the theme colours; the other rows are drawn
 * black on white. Tapping a row reports the country and its position to the callback.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.country.CountryInfo;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.List;

public class CountryAdapter extends BaseFilterableAdapter<CountryInfo> {

    public interface Callback {
        void onItemClick(CountryInfo countryInfo, int index);
    }

    /**
     * -1 marks no selection, since adapter positions are never negative.
     */
    private int selected = -1;
    private final int themeTextColor;
    private final int themeBgColor;

    private final Callback callback;

    public CountryAdapter(Context context, List<CountryInfo> list, int themeTextColor, int themeBgColor, Callback callback) {
        super(context, list);
        this.themeTextColor = themeTextColor;
        this.themeBgColor = themeBgColor;
        this.callback = callback;
    }

    /**
     * Only stores the index. Rows change colour when they are next bound, so the caller has to
     * trigger a rebind for the change to show.
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
    protected boolean isValidQuery(CountryInfo model, String constraint) {
        // An empty query matches no country.
        if (TextUtils.isEmpty(constraint)) return false;

        return isStringContains(model.getCountryName(), constraint) ||
                isStringContains(model.getCountryIsoAlphaCode(), constraint) ||
                isStringContains(model.getCountryIsoNumericCode(), constraint);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CountryViewHolder(inflater.inflate(R.layout.layout_country_flag_drop_down, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CountryInfo model = getItem(position);
        if (holder instanceof CountryViewHolder) {
            CountryViewHolder viewHolder = (CountryViewHolder) holder;

            int bgColor, textColor;

            // Compares against the bound position, so the highlight follows the position rather
            // than a particular country.
            boolean isSelected = selected == position;
            if (isSelected) {
                bgColor = themeBgColor;
                textColor = themeTextColor;
            } else {
                bgColor = Color.WHITE;
                textColor = Color.BLACK;
            }

            viewHolder.itemView.setBackgroundColor(bgColor);
            viewHolder.tvCountryName.setTextColor(textColor);
            viewHolder.tvCountryIsoNumericCode.setTextColor(textColor);

            // Flag images are looked up by ISO alpha code in the app's assets, under the name
            // "flag_<code>.png".
            ImageUtils.setImageFromAsset(mContext, viewHolder.ivCountryFlag, "CountryFlag/flag_" + model.getCountryIsoAlphaCode() + ".png");
            viewHolder.tvCountryIsoNumericCode.setText(model.getCountryIsoNumericCode());
            viewHolder.tvCountryName.setText(model.getCountryName());

            // The lambda captures the model and position at bind time.
            viewHolder.itemView.setOnClickListener(v -> callback.onItemClick(model, position));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private static final class CountryViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivCountryFlag;
        public TextView tvCountryIsoNumericCode;
        public TextView tvCountryName;

        public CountryViewHolder(@NonNull View itemView) {
            super(itemView);

            ivCountryFlag = itemView.findViewById(R.id.country_flag);
            tvCountryIsoNumericCode = itemView.findViewById(R.id.country_iso_numeric_code);
            tvCountryName = itemView.findViewById(R.id.country_name);

            int padding = Math.round(itemView.getResources().getDimension(R.dimen.space_4));
            int margin = Math.round(itemView.getResources().getDimension(R.dimen.space_8));

            // Spacing is read from dimension resources once per holder: the small space_4 value is
            // used for the row's margin and padding, and the larger space_8 value together with
            // space_4 sets the name's margin.
            ViewUtils.applyMarginAndPadding(itemView, new BoxSpace(padding), new BoxSpace(padding));
            ViewUtils.applyMargin(tvCountryName, new BoxSpace(margin, padding));
        }
    }
}
