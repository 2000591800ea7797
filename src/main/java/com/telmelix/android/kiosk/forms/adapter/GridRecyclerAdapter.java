/*
 * Shows a list of GridItem cells in a RecyclerView. Every cell is inflated from one layout that
 * holds a text view, a sticker image, a radio button and a checkbox, and binding shows whichever
 * of these the item's type calls for. Radio choices are kept per group in mapSelectionRadio, and a
 * radio click rebinds every row so the other radios in that group clear. Checkbox changes are
 * written back into the GridItem. Both radio and checkbox changes are reported to the GridCallback
 * with the group id, the item text and the checked state.
 */
package com.telmelix.android.kiosk.forms.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.forms.callback.GridCallback;
import com.telmelix.android.kiosk.forms.model.GridItem;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.ScaleFactorUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class GridRecyclerAdapter extends RecyclerView.Adapter
{
    private LayoutInflater        inflater;
    private ArrayList<GridItem> list;
    private GridCallback callback;
    private Context               context;
    /**
     * Maps a radio group id to the adapter position last clicked in that group. It stores a
     * position, not an item, so it only points at the right row while the list keeps its order.
     */
    private HashMap<Integer, Integer> mapSelectionRadio = new HashMap<>();

    /**
     * The list is stored by reference, and getItemCount and getItem read it on every call. Changes
     * the caller makes to it appear only after a notify call.
     */
    public GridRecyclerAdapter (Context context,
                                LayoutInflater inflater,
                                ArrayList<GridItem> list,
                                GridCallback callback)
    {
        this.context = context;
        this.inflater = inflater;
        this.list = list;
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the item view itself, while the
        // parent still supplies the layout params.
        return new GridViewHolder(inflater.inflate(R.layout.form_recycler_view_item, parent, false));
    }

    @Override
    public void onBindViewHolder (RecyclerView.ViewHolder holder, final int position)
    {
        if (holder instanceof GridViewHolder)
        {
            final GridViewHolder        vh = (GridViewHolder) holder;
            final GridItem gridItem = getItem(position);

            // Holders are recycled, so all four views are hidden first. Otherwise a cell that last
            // showed a checkbox would keep it visible when bound to a text item.
            vh.tv.setVisibility(View.GONE);
            vh.ivSticker.setVisibility(View.GONE);
            vh.rb.setVisibility(View.GONE);
            vh.cb.setVisibility(View.GONE);

            String sticker;
            int     textSize;
            switch (gridItem.type)
            {
                case TEXT:
                    // Header size picks a dimension resource in whole pixels. Any size other than
                    // L, XL, XXL or XXXL falls to the default dimension.
                    switch (gridItem.headerSize)
                    {
                        case L:
                            textSize = context.getResources()
                                              .getDimensionPixelSize(R.dimen.theme_header_size_l);
                            break;
                        case XL:
                            textSize = context.getResources()
                                              .getDimensionPixelSize(R.dimen.theme_header_size_xl);
                            break;
                        case XXL:
                            textSize = context.getResources()
                                              .getDimensionPixelSize(R.dimen.theme_header_size_xxl);
                            break;
                        case XXXL:
                            textSize = context.getResources()
                                              .getDimensionPixelSize(R.dimen.theme_header_size_xxxl);
                            break;
                        default:
                            textSize = context.getResources()
                                              .getDimensionPixelSize(R.dimen.theme_header_size_default);
                            break;
                    }

                    ScaleFactorUtils.setTextSize(context, vh.tv, textSize);
                    ViewUtils.setText(vh.tv, gridItem.text);

                    // The cast needs the text view's parent in the item layout to be a
                    // FrameLayout, or it throws ClassCastException. The item's cellGravity then
                    // places the view inside its cell.
                    FrameLayout.LayoutParams layoutParams;
                    layoutParams = (FrameLayout.LayoutParams) vh.tv.getLayoutParams();
                    layoutParams.gravity = gridItem.cellGravity;
                    vh.tv.setLayoutParams(layoutParams);
                    break;
                case STICKER:
                    // When no payload can be cut out of the text, the sticker item is drawn as
                    // plain text with the same sizing as a TEXT item.
                    sticker = getBase64Sticker(gridItem.text);
                    if (TextUtils.isEmpty(sticker))
                    {
                        switch (gridItem.headerSize)
                        {
                            case L:
                                textSize = context.getResources()
                                                  .getDimensionPixelSize(R.dimen.theme_header_size_l);
                                break;
                            case XL:
                                textSize = context.getResources()
                                                  .getDimensionPixelSize(R.dimen.theme_header_size_xl);
                                break;
                            case XXL:
                                textSize = context.getResources()
                                                  .getDimensionPixelSize(R.dimen.theme_header_size_xxl);
                                break;
                            case XXXL:
                                textSize = context.getResources()
                                                  .getDimensionPixelSize(R.dimen.theme_header_size_xxxl);
                                break;
                            default:
                                textSize = context.getResources()
                                                  .getDimensionPixelSize(R.dimen.theme_header_size_default);
                                break;
                        }

                        ScaleFactorUtils.setTextSize(context, vh.tv, textSize);
                        ViewUtils.setText(vh.tv, gridItem.text);

                        layoutParams = (FrameLayout.LayoutParams) vh.tv.getLayoutParams();
                        layoutParams.gravity = gridItem.cellGravity;
                        vh.tv.setLayoutParams(layoutParams);

                        // Returning here skips the image branch below. Nothing follows the switch,
                        // so this has the same effect as a break.
                        return;
                    }

                    vh.ivSticker.setVisibility(View.VISIBLE);

                    // The sticker size is truncated by the int cast, while getDimensionPixelSize
                    // would round it. For example, 47.6 px becomes 47 here, not 48.
                    int size;
                    switch (gridItem.headerSize)
                    {
                        case L:
                            size = (int) context.getResources()
                                                .getDimension(R.dimen.theme_sticker_size_l);
                            break;
                        case XL:
                            size = (int) context.getResources()
                                                .getDimension(R.dimen.theme_sticker_size_xl);
                            break;
                        case XXL:
                            size = (int) context.getResources()
                                                .getDimension(R.dimen.theme_sticker_size_xxl);
                            break;
                        case XXXL:
                            size = (int) context.getResources()
                                                .getDimension(R.dimen.theme_sticker_size_xxxl);
                            break;
                        default:
                            size = (int) context.getResources()
                                                .getDimension(R.dimen.theme_sticker_size_default);
                            break;
                    }

                    // Width and height are set to the same size, so the sticker box is always
                    // square.
                    layoutParams = (FrameLayout.LayoutParams) vh.ivSticker.getLayoutParams();
                    layoutParams.width = size;
                    layoutParams.height = size;
                    layoutParams.gravity = gridItem.cellGravity;
                    vh.ivSticker.setLayoutParams(layoutParams);

                    ImageUtils.setImage(vh.ivSticker, sticker);
                    break;
                case RADIO:
                    layoutParams = (FrameLayout.LayoutParams) vh.rb.getLayoutParams();
                    vh.rb.setVisibility(View.VISIBLE);
                    layoutParams.gravity = gridItem.cellGravity;
                    vh.rb.setLayoutParams(layoutParams);

                    // A stored selection overrides the item's own flag for every item in that
                    // group. If group 3 has position 5 stored, the item at 5 becomes checked and
                    // the item at 7 in group 3 becomes unchecked. Groups with no stored selection
                    // keep each item's isChecked.
                    Integer selectedItem = mapSelectionRadio.get(gridItem.groupId);
                    if (selectedItem != null)
                    {
                        gridItem.isChecked = selectedItem == position;
                    }
                    vh.rb.setChecked(gridItem.isChecked);
                    // A click on a RadioButton leaves it checked, so the branch runs on each
                    // click. The position is the one captured at bind time.
                    vh.rb.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick (View v)
                        {
                            if (vh.rb.isChecked())
                            {
                                if (callback != null)
                                {
                                    callback.onChanged(gridItem.groupId, gridItem.text, true);
                                }

                                mapSelectionRadio.put(gridItem.groupId, position);
                                // The radios sit in separate cells rather than in one RadioGroup,
                                // so a full rebind is what unchecks the rest of the group, using
                                // the map entry above.
                                notifyDataSetChanged();
                            }
                        }
                    });
                    break;
                case CHECKBOX:
                    vh.cb.setVisibility(View.VISIBLE);
                    layoutParams = (FrameLayout.LayoutParams) vh.cb.getLayoutParams();
                    layoutParams.gravity = gridItem.cellGravity;
                    vh.cb.setLayoutParams(layoutParams);

                    // Detach the listener of a recycled holder so it does not fire for the previous item
                    vh.cb.setOnCheckedChangeListener(null);
                    vh.cb.setChecked(gridItem.isChecked);
                    // The listener stores the new state in the GridItem. A later rebind, such as
                    // the full rebind after a radio click, then restores it.
                    vh.cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                    {
                        @Override
                        public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
                        {
                            gridItem.isChecked = isChecked;
                            if (callback != null)
                            {
                                callback.onChanged(gridItem.groupId, gridItem.text, isChecked);
                            }
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Takes the part after the first comma in the part after the first colon. For example, "a:b,c"
     * splits into ["a", "b,c"], then "b,c" splits into ["b", "c"], giving "c". "a:b,c:d" also
     * gives "c". "a:b," gives "" because split drops trailing empty strings.
     */
    private String getBase64Sticker (String text)
    {
        String[] sTmp = text.split(":");
        if (sTmp != null && sTmp.length >= 2)
        {
            sTmp = sTmp[1].split(",");
            if (sTmp != null && sTmp.length >= 2)
            {
                return sTmp[1] ;
            }
        }

        return "";
    }

    @Override
    public int getItemCount ()
    {
        return list.size();
    }

    @Override
    public long getItemId (int position)
    {
        // Every position reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException from ArrayList.get.
     */
    public GridItem getItem (int position)
    {
        return list.get(position);
    }

    /**
     * Looks up the four child views once for each inflated cell, so binding does not have to
     * search the view tree again.
     */
    private static class GridViewHolder extends RecyclerView.ViewHolder
    {
        TextView    tv;
        ImageView ivSticker;
        RadioButton rb;
        CheckBox cb;

        public GridViewHolder (View itemView)
        {
            super(itemView);
            this.tv = itemView.findViewById(R.id.text);
            this.ivSticker = itemView.findViewById(R.id.sticker);
            this.rb = itemView.findViewById(R.id.radio);
            this.cb = itemView.findViewById(R.id.checkbox);
        }
    }
}
