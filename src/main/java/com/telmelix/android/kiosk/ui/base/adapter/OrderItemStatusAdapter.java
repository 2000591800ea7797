/*
 * Renders order steps as a vertical timeline. Each row has a dot joined by lines above and below,
 * a title, and a spinner that shows while the step is not done. The first row hides its upper line
 * and the last row hides its lower line, so the line runs only between dots. Colors come from the
 * two constructor values: textColor draws the lines and the title, bgColor tints the spinner, and
 * both are applied to the dot.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.StringUtils;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.List;

public class OrderItemStatusAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<Data> list;
    private int bgColor;
    private int textColor;

    public OrderItemStatusAdapter(Context context, List<Data> list, int bgColor, int textColor) {
        this.context = context;
        this.list = list;
        this.bgColor = bgColor;
        this.textColor = textColor;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_order_status, parent, false);
        return new StatusViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object object = getItem(position);

        if (holder instanceof StatusViewHolder) {
            StatusViewHolder h = (StatusViewHolder) holder;
            Data data = (Data) object;
            // Example: with three steps, row 0 hides its upper line, row 2 hides its lower line
            // and row 1 shows both; a single step hides both lines.
            h.vUpperLine.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            h.vLowerLine.setVisibility(position == (getItemCount() - 1) ? View.INVISIBLE : View.VISIBLE);


            // init status
            h.vUpperLine.setBackgroundColor(textColor);
            ViewUtils.setThemeColor(h.vDot, bgColor, textColor);
            h.vLowerLine.setBackgroundColor(textColor);


            // Zero or a negative value means no limit on title lines; Data defaults to one line
            // cut off at the end.
            if (data.maxLine > 0) {
                h.tvTitle.setMaxLines(data.maxLine);
            } else {
                h.tvTitle.setMaxLines(Integer.MAX_VALUE);
            }

            h.tvTitle.setEllipsize(data.ellipsizeWhere);
            // Only the first letter is capitalized; the rest of the text is left as given.
            h.tvTitle.setText(StringUtils.capitalizeFirstLetter(data.text));
            h.tvTitle.setTextColor(textColor);

            // The spinner's drawable, when present, is tinted in place with bgColor.
            Drawable drawable = h.pb.getIndeterminateDrawable();
            if (drawable != null) {
                drawable.setColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP);
            }
            // INVISIBLE rather than GONE keeps the spinner's space, so the row layout does not
            // shift when a step completes.
            h.pb.setVisibility(data.isDone ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Returns the entry as Object; onBindViewHolder casts it back to Data.
     */
    private Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    private static class StatusViewHolder extends RecyclerView.ViewHolder {
        private final View vUpperLine;
        private final View vDot;
        private final View vLowerLine;
        private final TextView tvTitle;
        private final ProgressBar pb;

        public StatusViewHolder(final View v) {
            super(v);
            this.vUpperLine = v.findViewById(R.id.upper_line);
            this.vDot = v.findViewById(R.id.dot);
            this.vLowerLine = v.findViewById(R.id.lower_line);
            this.tvTitle = v.findViewById(R.id.title);
            this.pb = v.findViewById(R.id.progress_bar);

            // Spacing is read from dimension resources and applied once per inflated row, not on
            // each bind.
            int space4px = Math.round(v.getResources().getDimension(R.dimen.space_4));
            int space5px = Math.round(v.getResources().getDimension(R.dimen.space_5));
            int space8px = Math.round(v.getResources().getDimension(R.dimen.space_8));
            int horizontalPadding = Math.round(v.getResources().getDimension(R.dimen.activity_horizontal_margin));
            int verticalPadding = Math.round(v.getResources().getDimension(R.dimen.activity_vertical_margin));

            ViewUtils.applyPadding(v, new BoxSpace(horizontalPadding, 0));
            ViewUtils.applyMargin(vDot, new BoxSpace(0, space5px));
            ViewUtils.applyMargin(v.findViewById(R.id.title_layout), new BoxSpace(space8px, verticalPadding));
            ViewUtils.applyMargin(pb, new BoxSpace(space4px));
        }
    }

    /**
     * One step: its text, whether it is finished, and how its title is shown; maxLine and
     * ellipsizeWhere are public, so callers can change the defaults after construction.
     */
    public static class Data {
        public String text;
        public boolean isDone;
        public int maxLine;
        public TextUtils.TruncateAt ellipsizeWhere;

        public Data(String text, boolean isDone) {
            this.text = text;
            this.isDone = isDone;

            this.maxLine = 1;
            this.ellipsizeWhere = TextUtils.TruncateAt.END;
        }
    }
}
