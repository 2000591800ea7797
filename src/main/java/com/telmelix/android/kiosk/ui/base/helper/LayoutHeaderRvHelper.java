/*
 * Shows a header and a scrollable list of images drawn from stored form assets, and mirrors the
 * chosen image into a result ImageView. loadFromStorage fills the shared list for one slug, and
 * findView binds the views. configView then either hides the list and loads a lone image directly,
 * or shows a LogoAdapter whose clicks load the picked image. Every image load goes through the one
 * Picasso Target field, which routes its result to setBitmap. findView must run before configView,
 * because configView uses llRv, tvHeaderRv and rv.
 */
package com.telmelix.android.kiosk.ui.base.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.model.db.DBFormAssetModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBTypeModel;
import com.telmelix.android.kiosk.model.ui.CameraCaptureModel;
import com.telmelix.android.kiosk.model.ui.FormAssetSlug;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.base.adapter.LogoAdapter;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class LayoutHeaderRvHelper {

    private LinearLayoutCompat llRv;
    private AppCompatTextView tvHeaderRv;
    private RecyclerView rv;
    private ImageView ivResult;

    /**
     * This list object is handed to LogoAdapter on the first configView. Later loads clear and
     * refill this same object and only notify the adapter, so the list must not be replaced.
     */
    protected ArrayList<DBImageModel> list = new ArrayList<>();
    private boolean isVertical;
    private boolean hasNone;
    /**
     * Holds the last bitmap given to setBitmap; it is null after a failed load or a null pick.
     */
    private Bitmap bmpSelected;

    /**
     * Picasso holds Target objects weakly, so keeping this one in a field stops it being collected
     * before a load finishes.
     */
    private final Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            setBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            setBitmap(null);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    public LayoutHeaderRvHelper() {

    }

    /**
     * The list is cleared first, so it ends up empty when a map is null or empty, when the slug
     * has no type, or when the type id has no assets. Assets are looked up by slug string, then by
     * type id, and null entries are skipped.
     */
    public void loadFromStorage(HashMap<Integer, ArrayList<DBFormAssetModel>> mapFormAssets, HashMap<String, DBTypeModel> mapFormAssetTypes, FormAssetSlug slug) {

        ArrayList<DBFormAssetModel> listFormAsset;

        (list).clear();

        if (mapFormAssets == null || mapFormAssets.isEmpty() || mapFormAssetTypes == null || mapFormAssetTypes.isEmpty())
            return;

        // slug must be non-null here, since slug.slug is read once both maps are non-empty.
        DBTypeModel typeModel = mapFormAssetTypes.get(slug.slug);

        if (typeModel != null && mapFormAssets != null && (listFormAsset = mapFormAssets.get(typeModel.id)) != null && !listFormAsset.isEmpty()) {

            DBImageModel imgModel;
            for (DBFormAssetModel model : listFormAsset) {
                if (model == null)
                    continue;

                imgModel = model.getImage();
                list.add(imgModel);
            }
        }
    }

    /**
     * view must be a LinearLayoutCompat holding R.id.header and R.id.recycler_view. The space_4
     * dimension is rounded to whole pixels and used as margin and padding.
     */
    public void findView(View view, ImageView ivResult) {

        llRv = (LinearLayoutCompat) view;
        this.ivResult = ivResult;

        tvHeaderRv = llRv.findViewById(R.id.header);
        rv = llRv.findViewById(R.id.recycler_view);

        int spaceSize = Math.round(view.getResources().getDimension(R.dimen.space_4));

        ViewUtils.applyMarginAndPadding(llRv,
                new BoxSpace(spaceSize),
                new BoxSpace(spaceSize));

        ViewUtils.applyMargin(tvHeaderRv,
                new BoxSpace(spaceSize));
    }

    public void configView(Context mContext, String header, CameraCaptureModel cameraCaptureModel, boolean isVertical, boolean hasNone) {

        this.isVertical = isVertical;
        this.hasNone = hasNone;

        // With fewer than two images there is nothing to choose from. Exactly one image is loaded
        // straight into ivResult, and zero images clear it.
        if (list == null || list.size() < 2) {
            llRv.setVisibility(View.GONE);
            if (!list.isEmpty()) {
                ImageUtils.getImageAsBitmap(mContext, list.get(0), null, target);
            } else {
                setBitmap(null);
            }
            return;
        }

        llRv.setVisibility(View.VISIBLE);

        ViewUtils.setThemeColorRes(llRv, R.color.vp_black_transparent, R.color.vp_white);
        tvHeaderRv.setTextColor(Color.WHITE);
        ViewUtils.setText(tvHeaderRv, header);

        LinearLayoutManager rvManager;

        rvManager = new LinearLayoutManager(mContext,
                isVertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL, false);

        rv.setLayoutManager(rvManager);

        // The adapter is built only once. Later calls keep its original isVertical, hasNone,
        // ratios and callback and just notify it, although the layout manager is replaced on every
        // call.
        if (rv.getAdapter() == null) {

            rv.setAdapter(new LogoAdapter(mContext,
                    list,
                    isVertical,
                    hasNone,
                    cameraCaptureModel.widthRatio,
                    cameraCaptureModel.heightRatio,
                    0,
                    new LogoAdapter.Callback() {
                        @Override
                        public void onClick(@Nullable DBImageModel image, int index) {
                            // A null image clears the result; any other image is loaded through
                            // the shared target.
                            if (image == null) {
                                setBitmap(null);
                                return;
                            }
                            ImageUtils.getImageAsBitmap(mContext, image, null, target);
                        }
                    }));
        } else {
            rv.getAdapter().notifyDataSetChanged();
        }

        // After 10 ms the first image is loaded as the default result. Emptiness is checked again
        // because the list may have been cleared in the meantime.
        rv.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!list.isEmpty()) {
                    ImageUtils.getImageAsBitmap(mContext, list.get(0), null, target);
                }
            }
        }, 10L);
    }

    /**
     * Callers reach this both on load results and on clears. The null check allows it to run
     * before findView.
     */
    private void setBitmap(Bitmap bitmap) {
        bmpSelected = bitmap;

        if (ivResult != null) {
            ivResult.setImageBitmap(bitmap);
        }
    }

    /**
     * The list is loaded and the view is configured on the UI thread. isVertical and
     * hasNone come from the previous configView call.
     */
    public void updateUI(Context context, String header, CameraCaptureModel cameraCaptureModel, HashMap<Integer, ArrayList<DBFormAssetModel>> mapFormAssets, HashMap<String, DBTypeModel> mapFormAssetTypes, FormAssetSlug slug) {
        // The background runnable only posts back, so loadFromStorage and configView both run on
        // the UI thread, in that order, and configView sees the freshly loaded list.
        ViewUtils.runOnBgThread(new Runnable() {
            @Override
            public void run() {
                ViewUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadFromStorage(mapFormAssets, mapFormAssetTypes, slug);
                        configView(context, header, cameraCaptureModel, isVertical, hasNone);
                    }
                });
            }
        });
    }

    /**
     * Renders ivResult itself through ImageUtils instead of returning bmpSelected.
     */
    public Bitmap getBitmap() {
        return ImageUtils.getViewToBitmap(ivResult);
    }

    /**
     * Does nothing until findView has bound llRv; hide behaves the same way.
     */
    public void show() {

        if (llRv == null)
            return;

        llRv.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (llRv == null)
            return;

        llRv.setVisibility(View.GONE);
    }

    public void setListener() {

    }
}
