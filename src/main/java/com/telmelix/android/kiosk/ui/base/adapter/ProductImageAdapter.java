/*
 * Shows a grid of square image thumbnails for a list of DBImageModel entries, loading each at
 * medium size and marking GIFs with an overlay once they have loaded. Taps pass the image and its
 * position to a listener that may be set at any time, because it is read on each click rather than
 * at bind time.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class ProductImageAdapter extends RecyclerView.Adapter {

    private ArrayList<DBImageModel> list;
    private LayoutInflater layoutInflater;
    private OnClickListener listener;
    private final Context context;
    /**
     * Edge length in pixels, used as both the width and the height of every cell.
     */
    private int size;
    public ProductImageAdapter(Context context, ArrayList<DBImageModel> list, int size) {
        this.context = context;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        this.size = size;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = layoutInflater.inflate(R.layout.theme1_image_grid_item, parent, false);
        return new ImageHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final DBImageModel image = list.get(position);
        if(holder instanceof ImageHolder) {
            final ImageHolder imageHolder = (ImageHolder) holder;
            // The overlay is hidden first because a reused holder may still show it for a previous
            // GIF. Only a successful load of a GIF image turns it back on.
            imageHolder.ivGifHeader.setVisibility(View.GONE);
            imageHolder.iv.setTag(1);
            ImageUtils.setImage(context, imageHolder.iv, image, VirtuboxImageSize.MEDIUM, new Callback() {
                @Override
                public void onSuccess() {
                    if(ImageUtils.isGifImage(image)) {
                        imageHolder.ivGifHeader.setVisibility(View.VISIBLE);
                    }
                }

                // A failed load leaves the overlay hidden.
                @Override
                public void onError(Exception e) {

                }
            });
            // The image and position are captured when the row is bound and are reported as they
            // were at that moment.
            imageHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null)
                        listener.onViewClick(image, position);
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

    public interface OnClickListener {
        public void onViewClick(DBImageModel image, int position);
    }

    /**
     * Declared non-static so it can read the adapter's size. The cell's layout params are
     * overwritten with size by size, so a size of 240 gives a 240 by 240 cell. A space_4 margin
     * goes on the inner child layout, so neighbouring images keep a gap inside that square.
     */
    private class ImageHolder extends RecyclerView.ViewHolder{
        private ImageView iv;
        private ImageView ivGifHeader;
        public ImageHolder(View itemView) {
            super(itemView);
            RelativeLayout rlChildLayout = itemView.findViewById(R.id.child_layout);
            iv = itemView.findViewById(R.id.image);
            ivGifHeader = itemView.findViewById(R.id.image_gif_header);

            itemView.getLayoutParams().width = size;
            itemView.getLayoutParams().height = size;

            //set margin
            final int space4 = Math.round(itemView.getResources().getDimension(R.dimen.space_4));
            BoxSpace margin = new BoxSpace(space4);
            ViewUtils.applyMargin(rlChildLayout, margin);
        }
    }
}
