/*
 * Lists map facilities as logo tiles in a RecyclerView and reports taps through the Callback given
 * to the constructor. A tile uses the facility's own logo first, then the catalog logo, then a
 * default drawable. The spacing value is read from resources once in the constructor and handed to
 * each view holder. The holder applies it as margin and padding when it is created, not on every
 * bind.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBMapFacilityModel;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class FacilityLogoAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private DBCatalogModel catalog;
    private ArrayList<DBMapFacilityModel> list;
    private BoxSpace boxSpace4dp;
    private Callback callback;

    public FacilityLogoAdapter(Context context, DBCatalogModel catalog, ArrayList<DBMapFacilityModel> list, Callback callback) {
        this.context = context;
        this.catalog = catalog;
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        this.callback = callback;

        // getDimension returns pixels as a float, and rounding turns that into the whole-pixel int
        // that BoxSpace is given.
        int space4dpInPx = Math.round(context.getResources().getDimension(R.dimen.space_4));
        boxSpace4dp = new BoxSpace(space4dpInPx);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.layout_facility_logo, parent, false);
        return new LogoViewHolder(view, boxSpace4dp);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DBMapFacilityModel facility = list.get(position);
        if (holder instanceof LogoViewHolder) {
            LogoViewHolder logoViewHolder = (LogoViewHolder) holder;
            ViewUtils.setThemeColorRes(logoViewHolder.itemView, R.color.vp_white, R.color.vp_light_grey);
            boolean hasLogo = facility.hasLogo();
            // When the facility has a logo it is loaded with a null size argument; when only the
            // catalog has one, the catalog logo is loaded at ORIGINAL size. The last two arguments
            // are the same in both cases. With neither logo the default drawable is set, which
            // also replaces any image a recycled row still shows.
            if (hasLogo || catalog.hasLogo()) {
                ImageUtils.setImage(
                        context, logoViewHolder.iv,
                        hasLogo ? facility.getLogo() : catalog.logo(),
                        hasLogo ? null : VirtuboxImageSize.ORIGINAL, null, 64);
            } else {
                logoViewHolder.iv.setImageResource(R.drawable.vp_default);
            }

            logoViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        // position is the index captured when this row was bound; it is not read
                        // again at click time.
                        callback.onClick(facility, position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    private static class LogoViewHolder extends RecyclerView.ViewHolder {
        ImageView iv;

        public LogoViewHolder(@NonNull View itemView, BoxSpace boxSpace4dp) {
            super(itemView);
            iv = itemView.findViewById(R.id.image_view);
            ViewUtils.applyMarginAndPadding(itemView, boxSpace4dp, boxSpace4dp);
        }
    }

    public interface Callback {
        void onClick(DBMapFacilityModel facility, int position);
    }
}
