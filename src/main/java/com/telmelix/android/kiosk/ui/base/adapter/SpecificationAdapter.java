/*
 * Shows specifications as title and value pairs in a RecyclerView, styling the title side and the
 * value side separately from a key and value configuration. The configuration can be passed
 * already parsed, or as a string that ConfigParser.parse turns into one. Each bind applies theme
 * colours, then sets text, size, text alignment, vertical placement in the row and typeface for
 * both sides. Spacing is fixed once per holder.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBSpecificationModel;
import com.telmelix.android.kiosk.model.ui.ConfigParser;
import com.telmelix.android.kiosk.model.ui.Theme;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public class SpecificationAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private ArrayList<DBSpecificationModel> specifications;
    private final LayoutInflater inflater;
    private final ConfigParser.KeyValueConfig keyValueConfig;
    /**
     * Taken from the context at construction; setColorTheme replaces it, and only rows bound
     * afterwards pick up the new colours.
     */
    private Theme colorTheme;

    /**
     * Parses the string config and then delegates to the other constructor.
     */
    public SpecificationAdapter(Context mContext, String config, ArrayList<DBSpecificationModel> specifications) {
        this(mContext, ConfigParser.parse(config), specifications);
    }

    public SpecificationAdapter(Context mContext, ConfigParser.KeyValueConfig config, ArrayList<DBSpecificationModel> specifications) {
        this.mContext = mContext;
        this.keyValueConfig = config;
        this.specifications = specifications;
        this.inflater = LayoutInflater.from(mContext);
        colorTheme = Theme.getTheme(mContext);
    }

    public void setColorTheme(Theme colorTheme) {
        this.colorTheme = colorTheme;
    }

    @NonNull
    @NotNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        return new SpecificationAdapter.SpecificationViewHolder(inflater.inflate(R.layout.layout_specification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SpecificationAdapter.SpecificationViewHolder) {
            SpecificationAdapter.SpecificationViewHolder viewHolder = (SpecificationAdapter.SpecificationViewHolder) holder;
            // The position maps straight to the list index, because this adapter has no header or
            // footer rows.
            DBSpecificationModel specificationModel = specifications.get(position);
            viewHolder.itemView.setBackgroundColor(colorTheme.colorContentBg);
            viewHolder.tvTitle.setTextColor(colorTheme.colorContent);
            viewHolder.tvSpecification.setTextColor(colorTheme.colorContent);
            bindHolder(viewHolder.tvTitle, viewHolder.tvSpecification, specificationModel);
        }
    }

    @Override
    public int getItemCount() {
        return specifications.size();
    }

    /**
     * title is styled by keyValueConfig.key and specification by keyValueConfig.value, so the two
     * sides can differ in alignment and font.
     */
    private void bindHolder(TextView title, TextView specification, DBSpecificationModel model) {

        title.setText(model.title);
        ViewUtils.setTextSize(mContext, title);

        // setGravity aligns the text inside the TextView, while the layout params gravity on the
        // next line places the view vertically in its row; that cast requires the view's parent in
        // layout_specification to be a LinearLayout.
        title.setGravity(keyValueConfig.key.getAlignGravity());
        ((LinearLayout.LayoutParams) title.getLayoutParams()).gravity = keyValueConfig.key.getVerticalGravity();
        // The config's text style is passed with the typeface so that the style is applied on top
        // of the chosen font.
        title.setTypeface(keyValueConfig.key.getTypeface(mContext), keyValueConfig.key.getTextStyle());

        specification.setText(model.specification);
        ViewUtils.setTextSize(mContext, specification);

        specification.setGravity(keyValueConfig.value.getAlignGravity());
        ((LinearLayout.LayoutParams) specification.getLayoutParams()).gravity = keyValueConfig.value.getVerticalGravity();
        specification.setTypeface(keyValueConfig.value.getTypeface(mContext), keyValueConfig.value.getTextStyle());
    }

    /**
     * Static, so it holds no reference to the adapter; when created, it applies the normal space
     * once as padding on the content layout and as margin on both text views.
     */
    private static class SpecificationViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private TextView tvSpecification;

        public SpecificationViewHolder(View view) {
            super(view);

            LinearLayout layout = view.findViewById(R.id.layout_content);
            tvTitle = view.findViewById(R.id.title);
            tvSpecification = view.findViewById(R.id.specification);

            int normalSize = Math.round(view.getResources().getDimension(R.dimen.space_4));
            BoxSpace space = new BoxSpace(normalSize);
            ViewUtils.applyPadding(layout, space);
            ViewUtils.applyMargin(tvTitle, space);
            ViewUtils.applyMargin(tvSpecification, space);
        }
    }
}
