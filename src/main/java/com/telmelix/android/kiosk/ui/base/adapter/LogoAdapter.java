/*
 * Shows a row or column of image tiles, optionally led by a generated "None" tile. Each tile is
 * scaled to a width taken from resources and a height that keeps a reference aspect ratio. Adapter
 * positions include the None tile, so with hasNone, position n shows list item n-1, and the
 * selected index passed in is shifted by one to match. Tiles stay hidden until their image has
 * loaded or failed. A click moves the green highlight and reports the image (or null for None)
 * with its adapter position.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class LogoAdapter extends RecyclerView.Adapter {
    private int selectIndex;
    private Bitmap bmpNone;
    private Context context;
    private Callback callback;
    private ArrayList<DBImageModel> list;
    private LayoutInflater layoutInflater;
    private final boolean hasNone;
    private final boolean isVertical;
    private int targetWidth;
    private int targetHeight;

    // Constructor to initialize values for LogoAdapter
    public LogoAdapter(Context context, ArrayList<DBImageModel> list, boolean isVertical, boolean hasNone, int referenceImageWidth, int imageHeight, int selectedIndex, Callback callback) {
        this.context = context;  // Context for the adapter
        this.list = list;  // List of images to display
        this.layoutInflater = LayoutInflater.from(context);  // Layout inflater to inflate item views
        this.isVertical = isVertical;  // Flag to determine if the layout is vertical
        this.hasNone = hasNone;  // Flag to check if the first item is 'None'
        this.selectIndex = selectedIndex;  // Index to highlight the selected item
        this.callback = callback;  // Callback interface for item click events

        // Target width of the images comes from the selfie overlay layout size
        this.targetWidth = Math.round(context.getResources().getDimension(R.dimen.selfie_overlay_layout_size));

        // Calculate aspect ratio of the original image
        float ratio = (referenceImageWidth * 1.0f / imageHeight);

        // Calculate the target height based on the target width and aspect ratio
        this.targetHeight = Math.round(targetWidth / ratio);

        // If 'None' is required and the list is not empty, create the 'None' image
        if (hasNone && !list.isEmpty()) {
            // Example: a 200 px target width with a 1080 by 1920 reference gives a ratio of 0.5625
            // and targetHeight round(355.6) = 356, the size used for the None bitmap and for every
            // image load. With an empty list no None tile is built and the index is left as given,
            // since getItemCount then returns 0.
            createBmpNone(context, targetWidth, targetHeight);
            this.selectIndex++;  // Increment the selected index as 'None' is at position 0
        }
    }

    /**
     * Fills the whole bitmap with a translucent color, then draws the none icon scaled into a
     * centred square a third of the shorter side. For 200 by 356 the size is 66.7 and the centre
     * (100, 178), so the icon covers 66.7 to 133.3 across and 144.7 to 211.3 down.
     */
    private void createBmpNone(Context context, int targetWidth, int targetHeight) {
        bmpNone = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bmpNone);
        cv.drawColor(ContextCompat.getColor(context, R.color.vp_black_transparent_light));

        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_none);
        Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        float size = Math.min(targetWidth, targetHeight) / 3.0f;
        float offset = size / 2;
        float x = (targetWidth / 2.0f);
        float y = (targetHeight / 2.0f);

        float left = x - offset;
        float right = left + size;
        float top = y - offset;
        float bottom = top + size;
        RectF dst = new RectF(left, top, right, bottom);

        cv.drawBitmap(bmp, src, dst, paint);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.layout_logo, parent, false);
        return new LogoViewHolder(view, targetWidth, targetHeight, isVertical);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DBImageModel model = null;

        // With hasNone, position 0 maps to no image and later positions are shifted back by one
        // into the list.
        if (hasNone) {
            if (position == 0) {
                model = null;
            } else {
                model = list.get(position - 1);
            }
        } else {
            model = list.get(position);
        }

        if (holder instanceof LogoViewHolder) {
            LogoViewHolder h = (LogoViewHolder) holder;
            final DBImageModel finalImg = model;
            // The border is redrawn on every bind, green at width 4 for the selected position and
            // light grey at width 2 otherwise, so after notifyDataSetChanged only one tile looks
            // selected.
            ViewUtils.setThemeColor(h.itemView,0 , ContextCompat.getColor(context, position == selectIndex ? R.color.vp_green : R.color.vp_light_grey), 0, true, position == selectIndex ? 4 : 2);
            if (position == 0 && hasNone) {
                // The None bitmap is ready at once, so the tile is shown straight away.
                h.iv.setImageBitmap(bmpNone);
                h.itemView.setVisibility(View.VISIBLE);
            } else {
                // Both outcomes reveal the tile, so a failed load still leaves a visible,
                // clickable tile rather than a hidden one.
                ImageUtils.setImage(context, h.iv, model, null, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        h.itemView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Exception e) {
                        h.itemView.setVisibility(View.VISIBLE);
                    }
                }, targetWidth, targetHeight);
            }

            // The stored index and the index passed to the callback are adapter positions, so with
            // hasNone the image at list index 0 is reported as 1; the full redraw then moves the
            // highlight.
            h.itemView.setOnClickListener(v -> {
                selectIndex = position;
                if (callback != null)
                    callback.onClick(finalImg, position);

                notifyDataSetChanged();
            });
        }
    }

    @Override
    public int getItemCount() {
        // With hasNone, an empty list gives no tiles at all rather than a lone None tile.
        if (hasNone) {
            if (list.isEmpty())
                return 0;

            return list.size() + 1;
        }

        return list.size();
    }

    private static class LogoViewHolder extends RecyclerView.ViewHolder {
        ImageView iv;

        public LogoViewHolder(View view, int targetWidth, int targetHeight, boolean isVertical) {
            super(view);
            iv = view.findViewById(R.id.image);

            // Layout params exist here because the view was inflated against its parent; in
            // vertical mode each tile is stretched to the parent's width.
            if (isVertical) {
                view.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                view.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            // Starts hidden; binding reveals it once the image resolves.
            view.setVisibility(View.GONE);
        }
    }

    public interface Callback {
        void onClick(DBImageModel logo, int index);
    }
}
