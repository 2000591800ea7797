/*
 * Shows a list of resource entries as RecyclerView rows. Each row has an optional type icon looked
 * up by resource type id, a title, the URL host, and on the right either an action button or a
 * next arrow. The button's text and colours come from the resource's own button data when it is
 * marked custom, otherwise from the catalog's button data, with theme colours passed as fallbacks.
 * Row spacing is applied once per holder from dimension resources, while theme colours are
 * reapplied on every bind. Tapping a row passes its DBResourceModel to the registered listener.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBResourceModel;
import com.telmelix.android.kiosk.model.db.DBResourceTypeModel;
import com.telmelix.android.kiosk.model.db.ResourceButtonData;
import com.telmelix.android.kiosk.model.ui.Theme;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.ScaleFactorSizeLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class ResourceAdapter extends RecyclerView.Adapter {
    private Context context;
    private DBCatalogModel catalog;
    private LayoutInflater inflater;
    private ArrayList<DBResourceModel> list;
    private HashMap<Integer, DBResourceTypeModel> resourceTypeMap;
    private Theme colorTheme;

    public ResourceAdapter(Context context, DBCatalogModel catalog, ArrayList<DBResourceModel> list, HashMap<Integer, DBResourceTypeModel> resourceTypeMap) {
        this.context = context;
        this.catalog = catalog;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
        this.resourceTypeMap = resourceTypeMap;
        this.colorTheme = Theme.getTheme(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ResourceViewHolder(inflater.inflate(R.layout.resource_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ResourceViewHolder) {
            ResourceViewHolder resourceViewHolder = (ResourceViewHolder) holder;

            // Colours are set on every bind rather than in the holder, so all rows follow the
            // theme read in the constructor.
            resourceViewHolder.itemView.setBackgroundColor(colorTheme.colorContentBg);
            resourceViewHolder.imageView.setColorFilter(colorTheme.colorContent);
            resourceViewHolder.tvTitle.setTextColor(colorTheme.colorContent);
            resourceViewHolder.tvDomain.setTextColor(colorTheme.colorContent);
            resourceViewHolder.tvAction.setTextColor(colorTheme.colorContent);
            resourceViewHolder.ivNext.setColorFilter(colorTheme.colorContent);

            final DBResourceModel item = list.get(position);

            // A type id missing from the map, or a type with an empty icon string, hides the icon
            // view instead of leaving a recycled icon visible.
            DBResourceTypeModel resourceTypeModel = resourceTypeMap.get(item.resource_type_id);
            if (resourceTypeModel != null && !TextUtils.isEmpty(resourceTypeModel.icon)) {
                resourceViewHolder.imageView.setVisibility(View.VISIBLE);
                ImageUtils.setImageUri(context, resourceViewHolder.imageView, Uri.parse(resourceTypeModel.icon));
            } else {
                resourceViewHolder.imageView.setVisibility(View.GONE);
            }

            ViewUtils.setText(resourceViewHolder.tvTitle, item.title);

            ViewUtils.setText(resourceViewHolder.tvDomain, item.url_host);

            // Both right-hand views are hidden first. Each branch below then shows exactly one of
            // them, so a recycled row never shows both.
            resourceViewHolder.slAction.setVisibility(View.GONE);
            resourceViewHolder.slNext.setVisibility(View.GONE);

            // Catalog button data is fetched for every row, but only the non-custom branch uses
            // it.
            ResourceButtonData catalogButton = catalog.getButtonData();
            ResourceButtonData resourceButton = item.getButtonData();

            // A custom resource with text uses its own button, and a non-custom resource uses the
            // catalog's button if that has text. Any other case shows the next arrow. So a custom
            // resource with empty text shows the arrow even when the catalog has button text.
            if (resourceButton.custom && !TextUtils.isEmpty(resourceButton.text)) {
                resourceViewHolder.slAction.setVisibility(View.VISIBLE);
                // The theme background and text colours are passed to getColorInt as the fallbacks
                // for the button's own colour values.
                ViewUtils.setThemeProperty(resourceViewHolder.tvAction,
                        resourceButton.text,
                        ViewUtils.getColorInt(resourceButton.color_bg, colorTheme.colorBg),
                        ViewUtils.getColorInt(resourceButton.color_text, colorTheme.colorText),
                        null);
            } else if (!resourceButton.custom && !TextUtils.isEmpty(catalogButton.text)) {
                resourceViewHolder.slAction.setVisibility(View.VISIBLE);
                ViewUtils.setThemeProperty(resourceViewHolder.tvAction,
                        catalogButton.text,
                        ViewUtils.getColorInt(catalogButton.color_bg, colorTheme.colorBg),
                        ViewUtils.getColorInt(catalogButton.color_text, colorTheme.colorText),
                        null);
            } else {
                resourceViewHolder.slNext.setVisibility(View.VISIBLE);
            }

            // The listener field is read at click time, and the final item captured above is what
            // it receives. Nothing happens while no listener is set.
            resourceViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onViewClick(item);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * All views and spacing are resolved once per holder. Only content and colours change when the
     * holder is rebound.
     */
    private static class ResourceViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView tvTitle;
        private TextView tvDomain;
        private TextView tvAction;
        private ScaleFactorSizeLayout slAction;
        private ScaleFactorSizeLayout slNext;
        private ImageView ivNext;

        public ResourceViewHolder(View itemView) {
            super(itemView);

            // This layout, the title layout and the right layout are kept only as locals, because
            // they are touched just once here for margins.
            ScaleFactorSizeLayout imageViewLayout = itemView.findViewById(R.id.image_view_layout);
            imageView = itemView.findViewById(R.id.image_view);

            LinearLayout llTitle = itemView.findViewById(R.id.title_layout);
            tvTitle = itemView.findViewById(R.id.title);
            tvDomain = itemView.findViewById(R.id.domain);

            LinearLayout llRight = itemView.findViewById(R.id.right_layout);
            slAction = itemView.findViewById(R.id.action_layout);
            tvAction = itemView.findViewById(R.id.action);

            slNext = itemView.findViewById(R.id.icon_next_layout);
            ivNext = itemView.findViewById(R.id.next);

            // getDimension returns pixels as a float, so both spacings are rounded to whole pixels
            // before building BoxSpace values.
            int smallSpace = Math.round(itemView.getResources().getDimension(R.dimen.space_2));
            int largeSpace = Math.round(itemView.getResources().getDimension(R.dimen.space_4));

            BoxSpace space = new BoxSpace(largeSpace);
            BoxSpace smallSpaceBt = new BoxSpace(smallSpace);
            ViewUtils.applyPadding(itemView, space);

            ViewUtils.applyMargin(imageViewLayout, space);

            // The title container gets zero in the first BoxSpace slot and the large space in the
            // other three, unlike the uniform space used for its neighbours.
            BoxSpace titleSpace = new BoxSpace(0, largeSpace, largeSpace, largeSpace);
            ViewUtils.applyMargin(llTitle, titleSpace);

            ViewUtils.applyPadding(tvTitle, smallSpaceBt);
            ViewUtils.applyPadding(tvDomain, smallSpaceBt);

            // The action text gets twice the large space as its first BoxSpace value and the large
            // space as its second.
            ViewUtils.applyPadding(tvAction, new BoxSpace(largeSpace * 2, largeSpace));

            ViewUtils.applyMargin(llRight, space);
            ViewUtils.applyMargin(slNext, space);
        }
    }

    /**
     * Null until setOnClickListener is called. onBindViewHolder checks it at click time.
     */
    private OnClickListener listener;

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public interface OnClickListener {
        void onViewClick(DBResourceModel resourceModel);
    }
}
