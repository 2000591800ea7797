/*
 * Lists videos in a RecyclerView as themed rows with an icon, title, description and a state
 * image, and reports taps to an optional listener. The insideCard flag chooses between a
 * card-wrapped row layout and a plain one. Each holder sets its padding, margins and card styling
 * from spacing dimensions once, when it is created. Binding then applies the theme colours, texts,
 * text sizes and state image.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.model.ui.Theme;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.utils.VideoHelper;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.ScaleFactorSizeLayout;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter {

    public interface OnClickListener {
        void onViewClick(DBVideoModel model);
    }

    private ArrayList<DBVideoModel> list;
    private Context context;
    /**
     * Theme colours are read once in the constructor, and every bind uses that snapshot.
     */
    private Theme colorTheme;
    private LayoutInflater layoutInflater;
    private OnClickListener listener;
    /**
     * Fixed for the adapter's lifetime, so all holders come from the same layout and a single view
     * type is enough.
     */
    private boolean insideCard;

    public VideoAdapter(Context context, ArrayList<DBVideoModel> list) {
        this(context, list, false);
    }

    public VideoAdapter(Context context, ArrayList<DBVideoModel> list, boolean insideCard) {
        this.context = context;
        this.list = list;
        this.layoutInflater = LayoutInflater.from(context);
        this.colorTheme = Theme.getTheme(context);
        this.insideCard = insideCard;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = insideCard ? R.layout.layout_video_list_item : R.layout.layout_video_list_item_with_out_card;
        View view = layoutInflater.inflate(layout, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        final DBVideoModel model = list.get(i);
        if (holder instanceof VideoHolder) {
            VideoHolder videoHolder = (VideoHolder) holder;
            videoHolder.itemView.setBackgroundColor(colorTheme.colorContentBg);
            videoHolder.ivVideoIcon.setColorFilter(colorTheme.colorContent);
            videoHolder.tvVideoTitle.setTextColor(colorTheme.colorContent);
            videoHolder.tvVideoDescription.setTextColor(colorTheme.colorContent);
            videoHolder.ivVideoState.setColorFilter(colorTheme.colorContent);
            ViewUtils.setText(videoHolder.tvVideoTitle, model.title);
            ViewUtils.setText(videoHolder.tvVideoDescription, model.description);
            // The title gets ViewUtils' default size, while the description uses
            // theme2_text_size_small.
            ViewUtils.setTextSize(context, videoHolder.tvVideoTitle);
            ViewUtils.setTextSize(context, videoHolder.tvVideoDescription, R.dimen.theme2_text_size_small);

            // The state image is chosen from model.state by the shared VideoHelper instance.
            VideoHelper.getInstance(context).setImage(model.state, videoHolder.ivVideoState);

            // The listener field is read at tap time, so a setOnClickListener call made after rows
            // are bound still takes effect. With no listener, taps do nothing.
            videoHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClick(model);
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

    private class VideoHolder extends RecyclerView.ViewHolder {

        public ScaleFactorSizeLayout slVideo;

        public ImageView ivVideoIcon;
        public TextView tvVideoTitle;
        public TextView tvVideoDescription;
        public ImageView ivVideoState;

        public VideoHolder(View view) {
            super(view);
            CardView cardView = view.findViewById(R.id.card_view);
            slVideo = view.findViewById(R.id.image_view_layout);
            ivVideoIcon = view.findViewById(R.id.image_view);
            LinearLayout mTitleLayout = view.findViewById(R.id.title_layout);
            tvVideoTitle = view.findViewById(R.id.title);
            tvVideoDescription = view.findViewById(R.id.description);
            ivVideoState = view.findViewById(R.id.video_state);

            // Spacing dimensions rounded to whole pixels; s2, s3 and s4 drive the padding,
            // elevation, radius and margins below.
            int s2 = Math.round(view.getResources().getDimension(R.dimen.space_2));
            int s3 = Math.round(view.getResources().getDimension(R.dimen.space_3));
            int s4 = Math.round(view.getResources().getDimension(R.dimen.space_4));

            BoxSpace space4 = new BoxSpace(s4);
            // findViewById returns null when the inflated layout has no card_view, and the card
            // padding, s4 radius and s3 elevation are then skipped.
            if (cardView != null) {
                ViewUtils.applyPadding(cardView, new BoxSpace(s2));
                cardView.setRadius(s4);
                cardView.setCardElevation(s3);
            }
            // The whole row gets s4 padding in both layouts, whether or not a card is present.
            ViewUtils.applyPadding(view, space4);

            ViewUtils.applyMargin(ivVideoIcon, space4);

            ViewUtils.applyMargin(mTitleLayout, space4);
            ViewUtils.applyPadding(tvVideoTitle, new BoxSpace(s2));
            ViewUtils.applyPadding(tvVideoDescription, new BoxSpace(s2));

            ViewUtils.applyMargin(ivVideoState, space4);
            // The state image gets s4 * 2 padding, for example 16 px when space_4 resolves to 8
            // px.
            ViewUtils.applyPadding(ivVideoState, new BoxSpace(s4 * 2));
        }
    }

}
