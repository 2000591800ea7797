/*
 * Turns a list of screen-saver media into pager pages. Image models become
 * ImageScreenSaverFragment pages and video models become VideoScreenSaverFragment pages. For
 * catalog-file wrappers, the per-file config (title, slide interval, mute) is copied onto the
 * wrapped model before the fragment is built. Live fragments are tracked by position in a map,
 * filled in instantiateItem and cleared in destroyItem, so callers can reach the page currently
 * shown. Videos loop only when the list holds exactly one entry, and that flag is recomputed
 * whenever the data changes.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.telmelix.android.kiosk.model.db.CatalogFileConfig;
import com.telmelix.android.kiosk.model.db.DBCategoryCatalogImageFileModel;
import com.telmelix.android.kiosk.model.db.DBCategoryCatalogVideoFileModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductCatalogImageFileModel;
import com.telmelix.android.kiosk.model.db.DBProductCatalogVideoFileModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.model.ui.ScreenSaverImageScaleType;
import com.telmelix.android.kiosk.model.ui.ScreenSaverVideoScaleType;
import com.telmelix.android.kiosk.ui.base.fragment.ImageScreenSaverFragment;
import com.telmelix.android.kiosk.ui.base.fragment.VideoScreenSaverFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class ScreenSaverAdapter extends FragmentStatePagerAdapter {

    private final String screenSaverImageScaleType;
    private final String screenSaverVideoScaleType;
    private final int backgroundColor;
    private final int slidInterval;
    private ArrayList<Object> list;
    private boolean loop;
    /**
     * Holds only pages the pager currently has instantiated, keyed by their position.
     */
    private HashMap<Integer, Fragment> map = new HashMap<>();

    public ScreenSaverAdapter(FragmentManager fm, ArrayList<Object> list, ScreenSaverImageScaleType screenSaverImageScaleType, ScreenSaverVideoScaleType screenSaverVideoScaleType, int backgroundColor, int slidInterval) {
        super(fm);

        this.list = list;
        // Both scale types are stored as their string form, which is what the fragment factories
        // take.
        this.screenSaverImageScaleType = screenSaverImageScaleType.getType();
        this.screenSaverVideoScaleType = screenSaverVideoScaleType.getType();
        this.backgroundColor = backgroundColor;
        this.slidInterval = slidInterval;

        // A lone item loops because there is no next page to move to. With two or more items,
        // videos do not loop.
        this.loop = this.list.size() == 1;
    }

    @Override
    public Fragment getItem(int position) {
        Object o = list.get(position);
        if (o instanceof DBImageModel) {
            DBImageModel dbImageModel = (DBImageModel) o;
            return ImageScreenSaverFragment.newInstance(dbImageModel, screenSaverImageScaleType, backgroundColor, slidInterval);
        } else if (o instanceof DBProductCatalogImageFileModel) {
            DBProductCatalogImageFileModel productCatalogImageFileModel = (DBProductCatalogImageFileModel) o;
            CatalogFileConfig catalogFileConfig = productCatalogImageFileModel.productCatalogFile.getConfig();
            // The title is written onto the wrapped image model itself, so the change stays on
            // that shared object after this call.
            productCatalogImageFileModel.image.title = catalogFileConfig.title;

            // A positive per-file slide time wins, and 0 or a negative value falls back to the
            // adapter interval. For example, slide 0 with an interval of 10 gives 10.
            int _slidInterval = catalogFileConfig.slide > 0 ? catalogFileConfig.slide : slidInterval;

            return ImageScreenSaverFragment.newInstance(productCatalogImageFileModel.image, screenSaverImageScaleType, backgroundColor, _slidInterval);
        } else if (o instanceof DBCategoryCatalogImageFileModel) {
            DBCategoryCatalogImageFileModel categoryCatalogImageFileModel = (DBCategoryCatalogImageFileModel) o;
            CatalogFileConfig catalogFileConfig = categoryCatalogImageFileModel.categoryCatalogFile.getConfig();
            categoryCatalogImageFileModel.image.title = catalogFileConfig.title;

            int _slidInterval = catalogFileConfig.slide > 0 ? catalogFileConfig.slide : slidInterval;

            return ImageScreenSaverFragment.newInstance(categoryCatalogImageFileModel.image, screenSaverImageScaleType, backgroundColor, _slidInterval);
        } else if (o instanceof DBVideoModel) {
            DBVideoModel dbVideoModel = (DBVideoModel) o;
            return VideoScreenSaverFragment.newInstance(dbVideoModel, loop, screenSaverVideoScaleType);
        } else if (o instanceof DBProductCatalogVideoFileModel) {
            DBProductCatalogVideoFileModel productCatalogVideoFileModel = (DBProductCatalogVideoFileModel) o;
            CatalogFileConfig catalogFileConfig = productCatalogVideoFileModel.productCatalogFile.getConfig();

            productCatalogVideoFileModel.video.title = catalogFileConfig.title;
            // The file's mute setting is copied into the video's config model before the fragment
            // is created from it.
            productCatalogVideoFileModel.video.getConfigModel().mute = catalogFileConfig.mute;

            return VideoScreenSaverFragment.newInstance(productCatalogVideoFileModel.video, loop, screenSaverVideoScaleType);
        } else if (o instanceof DBCategoryCatalogVideoFileModel) {
            DBCategoryCatalogVideoFileModel categoryCatalogVideoFileModel = (DBCategoryCatalogVideoFileModel) o;
            CatalogFileConfig catalogFileConfig = categoryCatalogVideoFileModel.categoryCatalogFile.getConfig();

            categoryCatalogVideoFileModel.video.title = catalogFileConfig.title;
            categoryCatalogVideoFileModel.video.getConfigModel().mute = catalogFileConfig.mute;

            return VideoScreenSaverFragment.newInstance(categoryCatalogVideoFileModel.video, loop, screenSaverVideoScaleType);
        }
        return null;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The superclass returns an existing or restored fragment or calls getItem. Recording it
        // here keeps getCurrentFragment in step with what the pager holds.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        map.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The position is removed before the superclass tears the fragment down, so
        // getCurrentFragment stops returning it at once.
        map.remove(position);
        super.destroyItem(container, position, object);
    }

    @Nullable
    public Fragment getCurrentFragment(int position) {
        return map.get(position);
    }

    @Override
    public void notifyDataSetChanged() {
        // The loop flag is updated before the superclass notifies the pager, so pages rebuilt
        // through getItem after the change see the new list size.
        this.loop = this.list.size() == 1;

        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Reporting every page as gone makes the pager destroy and recreate all pages on each data
        // change, which is what lets a new loop flag reach video pages.
        return POSITION_NONE;
    }
}
