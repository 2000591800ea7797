/*
 * Shows demo catalogs in a RecyclerView. Each row has a logo, a title and a description, and once
 * a status has been reported it also has a status line and a progress bar. The list is held by
 * reference, and rows are read from it by position when they are bound and when they are clicked.
 * updateDownloadInfo stores a message and a progress value for each catalog id in a map.
 * onBindViewHolder reads that map, so an update shows only when the row is bound again. Clicks go
 * to the single listener set with setOnItemClickListener.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DemoDownloadAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private Context context;
    private List<DBCatalogModel> list;

    private OnItemClickListener listener;

    /**
     * Holds the latest download status for each catalog id, and each update replaces the previous
     * entry for that id. A catalog with no entry shows no progress views.
     */
    private Map<Integer, DownloadData> mapCatalogDownloadInfo = new HashMap<>();

    public DemoDownloadAdapter(Context context, List<DBCatalogModel> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.layout_download_demo_item, parent, false);
        return new DemoCatalogViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DemoCatalogViewHolder) {
            DemoCatalogViewHolder demoCatalogViewHolder = (DemoCatalogViewHolder) holder;
            DBCatalogModel item = list.get(position);
            demoCatalogViewHolder.tvTitle.setText(item.title);
            demoCatalogViewHolder.tvDescription.setText(item.item_description);
            // The position is read when the click happens rather than captured at bind, so a row
            // that has moved reports its current index. NO_POSITION, returned while the row is
            // being removed or is not yet laid out, is ignored.
            demoCatalogViewHolder.itemView.setOnClickListener(v -> {
                int pos = demoCatalogViewHolder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(list.get(pos), pos);
                }
            });

            // Without a logo the default drawable is set explicitly, so a recycled row does not
            // keep the previous item's image.
            if (item.hasLogo()) {
                ImageUtils.setImage(context, demoCatalogViewHolder.ivLogo, item.logo(), VirtuboxImageSize.MEDIUM);
            } else {
                demoCatalogViewHolder.ivLogo.setImageResource(R.drawable.vp_default);
            }

            DownloadData downloadData = mapCatalogDownloadInfo.get(item.id);
            // Visibility is set in both branches because holders are reused: a row without a
            // status must hide the views that an earlier item made visible.
            if (downloadData == null) {
                demoCatalogViewHolder.tvProgressStatus.setVisibility(View.GONE);
                demoCatalogViewHolder.pb.setVisibility(View.GONE);
            } else {
                demoCatalogViewHolder.tvProgressStatus.setVisibility(View.VISIBLE);
                demoCatalogViewHolder.pb.setVisibility(View.VISIBLE);
                demoCatalogViewHolder.tvProgressStatus.setText(downloadData.message);
                demoCatalogViewHolder.pb.setProgress(downloadData.progress);
            }
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnItemClickListener {
        void onItemClick(DBCatalogModel item, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private static class DemoCatalogViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivLogo;
        public TextView tvTitle;
        public TextView tvDescription;
        public TextView tvProgressStatus;
        public ProgressBar pb;

        public DemoCatalogViewHolder(@NonNull View itemView) {
            super(itemView);
            ivLogo = itemView.findViewById(R.id.logo);
            tvTitle = itemView.findViewById(R.id.title);
            tvDescription = itemView.findViewById(R.id.description);

            tvProgressStatus = itemView.findViewById(R.id.progress_status);
            pb = itemView.findViewById(R.id.progress_bar);
        }
    }

    private static class DownloadData {
        public String message;
        public int progress;

        public DownloadData(String message, int progress) {
            this.message = message;
            this.progress = progress;
        }
    }

    /**
     * Stores the status for one catalog id, replacing any earlier one. Nothing is redrawn here;
     * the row changes the next time it is bound.
     */
    public void updateDownloadInfo(int demoCatalogId, String message, int progress) {
        mapCatalogDownloadInfo.put(demoCatalogId, new DownloadData(message, progress));
    }
}
