/*
 * Shows forms as clickable rows with a title, a description and a next icon, coloured from the
 * Theme. Spacing is applied in the FormHolder constructor, so it is set once for each created
 * view. Colours, text and text sizes are set on every bind, which overwrites whatever a recycled
 * view showed. A tap passes the bound DBFormModel to the OnClickListener, if one is set.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBFormModel;
import com.telmelix.android.kiosk.model.ui.Theme;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.ScaleFactorSizeLayout;

import java.util.ArrayList;

public class FormAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<DBFormModel> list;
    private OnClickListener listener;
    private Theme colorTheme;

    public FormAdapter(Context context, ArrayList<DBFormModel> list) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        // Read once here and reused by every bind.
        colorTheme = Theme.getTheme(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.layout_form_list_item, parent, false);
        return new FormHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DBFormModel formModel = list.get(position);
        if (holder instanceof FormHolder) {
            FormHolder formHolder = (FormHolder) holder;
            formHolder.itemView.setBackgroundColor(colorTheme.colorContentBg);
            formHolder.tvFormTitle.setTextColor(colorTheme.colorContent);
            formHolder.tvFormDescription.setTextColor(colorTheme.colorContent);
            formHolder.ivIconNext.setColorFilter(colorTheme.colorContent);

            ViewUtils.setText(formHolder.tvFormTitle, formModel.title);
            ViewUtils.setText(formHolder.tvFormDescription, formModel.description);
            // The title uses the two-argument setTextSize, while the description passes
            // theme2_text_size_small as its size resource.
            ViewUtils.setTextSize(context, formHolder.tvFormTitle);
            ViewUtils.setTextSize(context, formHolder.tvFormDescription, R.dimen.theme2_text_size_small);

            formHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener field is read when the click happens, so setOnClickListener may
                    // be called after rows are bound. The form passed is the one bound to this
                    // row.
                    if (listener != null) {
                        listener.onViewClick(formModel);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Not static, so each holder keeps a reference to its adapter.
     */
    private class FormHolder extends RecyclerView.ViewHolder {
        public final TextView tvFormTitle;
        public final TextView tvFormDescription;
        public final ImageView ivIconNext;

        public FormHolder(@NonNull View itemView) {
            super(itemView);

            LinearLayout titleLayout = itemView.findViewById(R.id.title_layout);
            tvFormTitle = itemView.findViewById(R.id.title);
            tvFormDescription = itemView.findViewById(R.id.description);
            ScaleFactorSizeLayout iconNextLayout = itemView.findViewById(R.id.icon_next_layout);
            // The icon is looked up inside its ScaleFactorSizeLayout, which is kept so that it can
            // get its own margin below.
            ivIconNext = iconNextLayout.findViewById(R.id.icon_next);

            // Both dimensions are rounded to whole pixels. The space_4 value becomes padding on
            // the row and margin on the title and icon layouts, and space_2 becomes padding on
            // both text views.
            int spacing2dpInPx = Math.round(itemView.getResources().getDimension(R.dimen.space_2));
            int spacing4dpInPx = Math.round(itemView.getResources().getDimension(R.dimen.space_4));
            BoxSpace spacing4dp = new BoxSpace(spacing4dpInPx);
            ViewUtils.applyPadding(itemView, spacing4dp);
            ViewUtils.applyMargin(titleLayout, spacing4dp);
            ViewUtils.applyPadding(tvFormTitle, new BoxSpace(spacing2dpInPx));
            ViewUtils.applyPadding(tvFormDescription, new BoxSpace(spacing2dpInPx));
            ViewUtils.applyMargin(iconNextLayout, spacing4dp);
        }
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public interface OnClickListener {
        void onViewClick(DBFormModel formModel);
    }
}
