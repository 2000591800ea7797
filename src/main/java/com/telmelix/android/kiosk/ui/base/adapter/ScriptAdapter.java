/*
 * Shows a list of script records as tappable rows in a RecyclerView, each row showing the record's
 * title and a trailing icon tinted by the current theme. The adapter keeps the caller's list by
 * reference and inflates one row layout per holder. The holder fixes its spacing once, when it is
 * created, while colours, text and text size are applied on every bind. A tap on a row reports the
 * bound record to whichever listener is set at tap time, so the listener can be set before or
 * after rows are bound.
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
import com.telmelix.android.kiosk.model.db.DBScriptModel;
import com.telmelix.android.kiosk.model.ui.Theme;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.ScaleFactorSizeLayout;

import java.util.ArrayList;

public class ScriptAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Stored by reference, not copied, so getItemCount and binding always read the caller's
     * current list.
     */
    private ArrayList<DBScriptModel> list;
    private LayoutInflater layoutInflater;
    private ScriptAdapter.OnClickListener listener;
    /**
     * Read once from the context in the constructor and never replaced afterwards, so every bind
     * uses these same colours.
     */
    private Theme colorTheme;

    public ScriptAdapter(Context context, ArrayList<DBScriptModel> list) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        colorTheme = Theme.getTheme(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.layout_script_list_item, parent, false);
        return new ScriptHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The record is captured here so the click handler below reports the record bound to this
        // row, not one looked up again when the row is tapped.
        final DBScriptModel scriptModel = list.get(position);
        if (holder instanceof ScriptAdapter.ScriptHolder) {
            final ScriptHolder scriptHolder = (ScriptHolder) holder;
            // Colours are set on every bind, not only in the holder, so a reused holder always
            // shows this adapter's theme.
            scriptHolder.itemView.setBackgroundColor(colorTheme.colorContentBg);
            scriptHolder.tvTitle.setTextColor(colorTheme.colorContent);
            scriptHolder.ivIconNext.setColorFilter(colorTheme.colorContent);
            ViewUtils.setText(scriptHolder.tvTitle, scriptModel.title);
            ViewUtils.setTextSize(context, scriptHolder.tvTitle);
            scriptHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked at click time, so taps that happen before setOnClickListener is
                    // called are ignored rather than failing.
                    if (listener != null) {
                        listener.onViewClick(scriptModel);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    private class ScriptHolder extends RecyclerView.ViewHolder {
        public final TextView tvTitle;
        public final ImageView ivIconNext;

        public ScriptHolder(View root) {
            super(root);
            LinearLayout titleLayout = root.findViewById(R.id.title_layout);
            tvTitle = root.findViewById(R.id.title);
            ScaleFactorSizeLayout scaleFactorSizeLayout = root.findViewById(R.id.icon_next_layout);
            // The icon is looked up inside its scaling container rather than in the whole row.
            ivIconNext = scaleFactorSizeLayout.findViewById(R.id.icon_next);
            // Dimensions are rounded to whole pixels because BoxSpace is built from int values.
            int smallSpace = Math.round(root.getResources().getDimension(R.dimen.space_2));
            int normalSpace = Math.round(root.getResources().getDimension(R.dimen.space_4));
            // The larger space is shared by the row padding, the title block margin and the icon
            // block margin; only the title text itself gets the smaller padding.
            BoxSpace space = new BoxSpace(normalSpace);
            ViewUtils.applyPadding(root, space);
            ViewUtils.applyMargin(titleLayout, space);
            BoxSpace textSpace = new BoxSpace(smallSpace);
            ViewUtils.applyPadding(tvTitle, textSpace);
            ViewUtils.applyMargin(scaleFactorSizeLayout, space);
        }
    }

    public interface OnClickListener {
        void onViewClick(DBScriptModel scriptModel);
    }
}
