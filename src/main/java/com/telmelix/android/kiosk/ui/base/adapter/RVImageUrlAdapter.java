/*
 * Shows a list of image URLs as fixed-size ImageViews, using the default drawable for null or
 * empty entries.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.List;

public class RVImageUrlAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final List<String> list;
    private final LayoutInflater inflater;

    /**
     * Pixel size forced onto every ImageView when its holder is created, the same for all items.
     */
    private final int imageWidth;
    private final int imageHeight;

    public RVImageUrlAdapter(Context context, List<String> list, int imageWidth, int imageHeight) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = inflater.inflate(R.layout.layout_imageview, parent, false);
        return new ImageViewHolder(root, imageWidth, imageHeight);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final String url = list.get(position);
        if(holder instanceof ImageViewHolder) {
            final ImageViewHolder h = (ImageViewHolder) holder;

            // TextUtils.isEmpty covers both null and empty strings, so a missing URL never reaches
            // Uri.parse and the default drawable is shown instead.
            if(TextUtils.isEmpty(url))
                h.imageView.setImageResource(R.drawable.vp_default);
            else
                ImageUtils.setImageUri(context, h.imageView, Uri.parse(url));
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    private static class ImageViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        /**
         * Size and padding are set once per inflated view rather than on each bind, because they
         * are the same for every item. The padding lies inside the fixed width and height, so it
         * shrinks the area the image is drawn in instead of enlarging the view.
         */
        public ImageViewHolder(View itemView, int width, int height) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.image_view);

            this.imageView.getLayoutParams().width = width;
            this.imageView.getLayoutParams().height = height;

            final int space4 = Math.round(itemView.getResources().getDimension(R.dimen.space_4));
            BoxSpace boxSpace = new BoxSpace(space4);
            ViewUtils.applyPadding(imageView, boxSpace);
        }
    }
}
