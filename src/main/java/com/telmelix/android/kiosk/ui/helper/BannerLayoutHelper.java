/*
 * Runs a banner carousel. It builds a list of images from a catalog, category, product or map
 * model, gives them to a ViewPager adapter with a dot indicator in a TabLayout, and moves to the
 * next page on a main-thread timer. The usual order of calls is a constructor, optional setters,
 * findView to bind views, configView for the title, then updateUI. updateUI rebuilds the image
 * list and calls populateBanners, which installs the adapter, transformer, indicator dots and
 * timer. The helper also listens to its own pager, so manual swipes update currentPos, which the
 * timer callback uses as its starting point. onResume, onStop and onUserInteraction restart or
 * cancel the pending timer post, and offline mode shows only images already in local storage.
 */
package com.telmelix.android.kiosk.ui.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.misc.util.ColorUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.KioskUtils;
import com.telmelix.android.kiosk.misc.util.ScaleFactorUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBCatalogModel;
import com.telmelix.android.kiosk.model.db.DBCategoryModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBMapModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.ui.ExpandableGridModel;
import com.telmelix.android.kiosk.model.ui.ScreenSaverImageScaleType;
import com.telmelix.android.kiosk.model.ui.UIBannersModel;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.base.activity.BaseActivity;
import com.telmelix.android.kiosk.ui.base.adapter.BannerAdapter;
import com.telmelix.android.kiosk.ui.base.adapter.BannerAdapterNew;
import com.telmelix.android.kiosk.ui.transformer.BasePageTransformer;
import com.telmelix.android.kiosk.ui.transformer.VPTransformerType;
import com.telmelix.android.kiosk.ui.transformer.VPTransformerUtils;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.CircularViewPager;
import com.telmelix.android.kiosk.ui.view.FixedSpeedScroller;
import com.telmelix.android.kiosk.ui.view.ScaleFactorSizeLayout;

import java.util.ArrayList;

public class BannerLayoutHelper implements ViewPager.OnPageChangeListener
{
    private BaseActivity activity;
    private FragmentManager fm;
    /**
     * When true, the pager shows bannersForUIOffline instead of bannersForUI. bannersForUIOffline
     * holds only the images whose original or medium size is already stored.
     */
    private boolean offlineOnly;
    private boolean visible;
    /**
     * Mirrors whether the CircularViewPager's looping is enabled, read again on each
     * populateBanners. It sets startIndex, the dot thresholds and whether the end tabs get blank
     * views.
     */
    private boolean circular;
    /**
     * 1 in circular mode and 0 otherwise. It is the first adapter position treated as a real image
     * and is subtracted to turn pager positions into image indices.
     */
    private int startIndex;
    private BasePageTransformer transformer;

    /**
     * Filled by addBanners or by updateUI(list), and cleared and refilled on every update, so a
     * reference taken from getUIImages sees later changes.
     */
    private ArrayList<DBImageModel> bannersForUI = new ArrayList<>();
    /**
     * Rebuilt from bannersForUI on each populateBanners while offlineOnly is set, keeping the same
     * order.
     */
    private ArrayList<DBImageModel> bannersForUIOffline = new ArrayList<>();

    /**
     * Set by onUserInteraction and cleared after each timer reschedule, so the longer hold for a
     * zoomed image applies to one interval only.
     */
    private boolean isUserInteracted = false;
    /**
     * Delay in milliseconds (30 seconds) before the next auto-advance when the user has touched a
     * zoomed image.
     */
    private static final long AUTO_SCROLL_TIME_WHEN_USER_INTERACT = 30000;
    private boolean isAllowZoom = false;
    private boolean isAllowClick = true;
    private boolean isAddLogo = true;
    private int imageRatio = AppConstants.IMAGE_RATIO_TWO_TO_ONE;
    private ScreenSaverImageScaleType imageScale;

    private TextView tvTitle;
    private CircularViewPager vpBanners;
    private TabLayout tabLayout;

    private DBCatalogModel catalog;
    private ExpandableGridModel model;
    private ArrayList<DBImageModel> banners;
    /**
     * Adapter position the timer last moved to, or the pager last reported through onPageSelected.
     */
    private int currentPos;
    private Handler disconnectHandler;
    private Runnable disconnectCallback;
    private View.OnClickListener onClickListener;

    private boolean isTextColorSet = false;
    private int textColor;
    private ScaleFactorSizeLayout slTabLayout, slTitle;
    private boolean smoothScroll;
    private boolean hideIndicator;
    /**
     * Kept so populateBanners can detach the previous dot listener before adding a new one;
     * otherwise every rebuild would stack another listener on the TabLayout.
     */
    private TabLayout.OnTabSelectedListener dotTabListener;

    /**
     * Delegates with offlineOnly false and, through the next constructor, a null FragmentManager.
     */
    @Deprecated
    public BannerLayoutHelper(BaseActivity activity, DBCatalogModel catalog, ExpandableGridModel model, ArrayList<DBImageModel> banners, boolean visible)
    {
        this(activity, catalog, model, banners, visible, false);
    }

    /**
     * A null FragmentManager makes populateBanners install BannerAdapter instead of
     * BannerAdapterNew.
     */
    @Deprecated
    public BannerLayoutHelper(BaseActivity activity, DBCatalogModel catalog, ExpandableGridModel model, ArrayList<DBImageModel> banners, boolean visible, boolean offlineOnly)
    {
        this(activity, null, catalog, model, banners, visible, offlineOnly);
    }

    /**
     * Defaults offlineOnly to true, so only images already in storage are shown.
     */
    public BannerLayoutHelper(BaseActivity activity, FragmentManager fm, DBCatalogModel catalog, ExpandableGridModel model, ArrayList<DBImageModel> banners, boolean visible)
    {
        this(activity, fm, catalog, model, banners, visible, true);
    }

    public BannerLayoutHelper(BaseActivity activity, FragmentManager fm, DBCatalogModel catalog, ExpandableGridModel model, ArrayList<DBImageModel> banners, boolean visible, boolean offlineOnly)
    {
        this.fm = fm;
        this.offlineOnly = offlineOnly;

        setValues(activity, catalog, model, banners, visible);

        // The timer runnable is created here but not posted; nothing scrolls until
        // resetDisconnectTimer runs, for example from populateBanners or onResume.
        initAutoScrollHandler();
    }

    public void setImageScale(ScreenSaverImageScaleType imageScale)
    {
        this.imageScale = imageScale;
    }

    public void setSmoothScroll(boolean smoothScroll)
    {
        this.smoothScroll = smoothScroll;
    }

    public void setHideIndicator(boolean hideIndicator)
    {
        this.hideIndicator = hideIndicator;
    }

    /**
     * Builds the timer callback on the main looper, so autoScrollImages touches views on the UI
     * thread. The callback reposts itself only while the helper is visible and the activity
     * reports itself visible. Otherwise the chain stops until something calls resetDisconnectTimer
     * again.
     */
    private void initAutoScrollHandler()
    {
        disconnectHandler = new Handler(Looper.getMainLooper());
        disconnectCallback = new Runnable()
        {
            @Override
            public void run()
            {
                if (visible && activity != null && activity.isActivityVisible())
                {
                    autoScrollImages();
                    resetDisconnectTimer();
                }
            }
        };
    }

    /**
     * Only stores the new data; the pager and image list change on the next updateUI call.
     */
    public void setValues(BaseActivity activity, DBCatalogModel catalog, ExpandableGridModel model, ArrayList<DBImageModel> banners, boolean visible)
    {
        this.activity = activity;
        this.catalog = catalog;
        this.model = model;
        this.banners = banners;
        this.visible = visible;
    }

    public void setAllowZoom(boolean isAllowZoom)
    {
        this.isAllowZoom = isAllowZoom;
    }

    public void setAllowClick(boolean allowClick)
    {
        isAllowClick = allowClick;
    }

    public void setAddLogo(boolean isAddLogo)
    {
        this.isAddLogo = isAddLogo;
    }

    /**
     * Marks the color as explicit, so setTitle uses it instead of the vp_soft_black resource.
     */
    public void setTextColor(int textColor)
    {
        this.textColor = textColor;
        isTextColorSet = true;
    }

    public void setImageRatio(int imageRatio)
    {
        this.imageRatio = imageRatio;
    }

    /**
     * Cancels any pending tick before posting a new one, so repeated calls never queue more than
     * one callback. Nothing is posted when bannersForUI holds fewer than two images, which also
     * ends the auto-scroll chain.
     */
    public void resetDisconnectTimer()
    {
        if (disconnectHandler != null && disconnectCallback != null)
        {
            disconnectHandler.removeCallbacks(disconnectCallback);

            if (bannersForUI != null && bannersForUI.size() >= 2)
            {
                // The 30-second hold needs three things together: zoom is allowed, the current
                // page reports itself zoomed, and an interaction was flagged since the last
                // reschedule. Every other case uses the per-slide delay from KioskUtils.
                if (isAllowZoom)
                {
                    // a zoomed image the user has interacted with stays longer on screen
                    if (isZoomed())
                    {
                        disconnectHandler.postDelayed(disconnectCallback, (isUserInteracted) ? AUTO_SCROLL_TIME_WHEN_USER_INTERACT : getSlideIntervalDelay());
                    }
                    else
                    {
                        disconnectHandler.postDelayed(disconnectCallback, getSlideIntervalDelay());
                    }
                }
                else
                {
                    disconnectHandler.postDelayed(disconnectCallback, getSlideIntervalDelay());
                }

                // Cleared after posting, so a single interaction lengthens only one interval.
                isUserInteracted = false;
            }
        }
    }

    /**
     * The pager position is shifted down by startIndex before it is used as an index into the
     * current UI image list.
     */
    private long getSlideIntervalDelay()
    {
        // Takes the offline or online list to match what the adapter was built from. With circular
        // on and the pager at adapter position 1, pos is 0, the first image.
        ArrayList<DBImageModel> images = getUIImages();
        int pos = currentPos - startIndex;
        return KioskUtils.getSlideIntervalDelay(activity, images, pos);
    }

    /**
     * Asks whichever of the two adapter types is installed whether the page at the current item is
     * zoomed. Any other adapter, or no pager or adapter, counts as not zoomed.
     */
    private boolean isZoomed()
    {
        if (vpBanners != null)
        {
            PagerAdapter adapter = vpBanners.getAdapter();
            if (adapter != null)
            {
                if (adapter instanceof BannerAdapter)
                {
                    return ((BannerAdapter) adapter).isZoomed(vpBanners.getCurrentItem());
                }
                else if (adapter instanceof BannerAdapterNew)
                {
                    return ((BannerAdapterNew) adapter).isZoomed(vpBanners.getCurrentItem());
                }
            }
        }

        return false;
    }

    public void stopDisconnectTimer()
    {
        if (disconnectHandler != null && disconnectCallback != null)
        {
            disconnectHandler.removeCallbacks(disconnectCallback);
        }
    }

    /**
     * Binds the pager, indicator and title views from the inflated layout. The
     * ScaleFactorSizeLayout wrappers may be absent, in which case margins and visibility go to the
     * inner TabLayout or TextView.
     */
    public void findView(View contentView)
    {
        vpBanners = contentView.findViewById(R.id.banners);

        slTabLayout = contentView.findViewById(R.id.tab_layout_parent);
        tabLayout = contentView.findViewById(R.id.tab_layout);

        slTitle = contentView.findViewById(R.id.title_layout);
        tvTitle = contentView.findViewById(R.id.title);

        if (contentView != null)
        {
            Context context = contentView.getContext();
            if (context != null)
            {
                // Margin size is the dot_width dimension passed through ScaleFactorUtils and
                // rounded to whole pixels.
                int dotWidth = Math.round(ScaleFactorUtils.getSize(context, 0, contentView.getContext().getResources().getDimension(R.dimen.dot_width)));

                if (slTabLayout == null)
                {
                    ViewUtils.applyMargin(tabLayout, new BoxSpace(dotWidth, 0));
                }
                else
                {
                    ViewUtils.applyMargin(slTabLayout, new BoxSpace(dotWidth, 0));
                }


                // 4 dp converted to pixels and rounded, used as padding on every side of the title
                // text.
                int padding = Math.round(ViewUtils.getDpToPx(context, 4));
                ViewUtils.applyPadding(tvTitle, new BoxSpace(padding));
            }
        }
    }

    /**
     * Picks the title source by the runtime type of model. A map model leaves the title untouched,
     * and any other type does nothing.
     */
    public void configView()
    {
        if (model instanceof DBCategoryModel)
        {
            configView((DBCategoryModel) model);
        }
        else if (model instanceof DBProductModel)
        {
            configView((DBProductModel) model);
        }
        else if (model instanceof DBMapModel)
        {
            configView((DBMapModel) model);
        }
    }

    private void configView(DBCategoryModel category)
    {
        setTitle(category.getTitle(catalog));
    }

    /**
     * Hides the wrapper when present, or else the text view itself, whenever title is null or
     * empty. The text is still set and colored in both cases.
     */
    public void setTitle(String title)
    {
        if (slTitle == null)
        {
            tvTitle.setVisibility(!TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);
        }
        else
        {
            slTitle.setVisibility(!TextUtils.isEmpty(title) ? View.VISIBLE : View.GONE);
        }

        tvTitle.setText(title);
        tvTitle.setTextColor((isTextColorSet) ? textColor : ContextCompat.getColor(activity, R.color.vp_soft_black));
    }

    private void configView(DBMapModel category)
    {

    }

    private void configView(DBProductModel product)
    {
        setTitle(product.title);
    }

    public void setListener()
    {
        if (model instanceof DBCategoryModel)
        {
            setListener((DBCategoryModel) model);
        }
        else if (model instanceof DBProductModel)
        {
            setListener((DBProductModel) model);
        }
        else if (model instanceof DBMapModel)
        {

        }
    }

    private void setListener(DBCategoryModel category)
    {

    }

    private void setListener(DBProductModel product)
    {

    }

    /**
     * Rebuilds the image list from the model with addBanners, then reinstalls the pager with no
     * page transformer. Both steps run through ViewUtils.runOnUiThread.
     */
    public void updateUI()
    {
        updateUI(VPTransformerType.NONE);
    }

    public void updateUI(VPTransformerType vpTransformerType)
    {
        ViewUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                addBanners();
                populateBanners(vpTransformerType);
            }
        });
    }

    public void updateUI(ArrayList<DBImageModel> banners)
    {
        updateUI(banners, VPTransformerType.NONE);
    }

    /**
     * Shows the given list as it is: no clones, no catalog banner and no logos are added, and the
     * banners field is not replaced. A null or empty list leaves bannersForUI empty, so
     * populateBanners falls back to a placeholder page.
     */
    public void updateUI(final ArrayList<DBImageModel> banners, final VPTransformerType vpTransformerType)
    {
        ViewUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ArrayList<DBImageModel> bannerModels = bannersForUI;
                bannerModels.clear();

                if (banners != null && !banners.isEmpty())
                {
                    bannerModels.addAll(banners);
                }

                populateBanners(vpTransformerType);
            }
        });
    }

    /**
     * Rebuilds bannersForUI from the current model, and order matters because the first entry is
     * the first page. For a root category the catalog banner comes first, then clones of the
     * banners list, then the model's logo. The logo is added when isAddLogo is set or when nothing
     * came before it. For example, a product with no banners, isAddLogo false and a logo ends with
     * a one-item list holding that logo.
     */
    private void addBanners()
    {
        ArrayList<DBImageModel> bannerModels = bannersForUI;
        bannerModels.clear();

        if (model instanceof DBCategoryModel)
        {
            DBCategoryModel category = (DBCategoryModel) model;

            // Only the catalog's root category shows the catalog-wide banner.
            if (catalog.root_category_id == category.id)
            {
                if (catalog.hasBanner())
                {
                    bannerModels.add(catalog.banner());
                }
            }

            if (banners != null)
            {
                for (DBImageModel model : banners)
                {
                    // The list holds clones, not the same objects as the banners field.
                    bannerModels.add(model.clone());
                }
            }

            if ((isAddLogo || bannerModels.isEmpty()) && category.hasLogo())
            {
                bannerModels.add(category.logo());
            }
        }
        else if (model instanceof DBProductModel)
        {
            DBProductModel product = (DBProductModel) model;

            if (banners != null)
            {
                for (DBImageModel model : banners)
                {
                    bannerModels.add(model.clone());
                }
            }

            if ((isAddLogo || bannerModels.isEmpty()) && product.hasLogo())
            {
                bannerModels.add(product.logo());
            }
        }
        else if (model instanceof DBMapModel)
        {
            if (banners != null)
            {
                for (DBImageModel model : banners)
                {
                    bannerModels.add(model.clone());
                }
            }
        }

        // Fallback for every model type, including map models and unrecognised ones, so the
        // carousel has an image whenever the catalog has a logo.
        if (bannerModels.isEmpty() && catalog.hasLogo())
        {
            bannerModels.add(catalog.logo());
        }
    }

    /**
     * Installs an adapter for the current list and sets up the transformer, scroll speed, page
     * listener, indicator dots and timer. In offline mode it first filters bannersForUI down to
     * images stored at original or medium size. It also queues a download of the original size for
     * each image lacking it, so a later call can show more images.
     */
    private void populateBanners(VPTransformerType vpTransformerType)
    {
        if (offlineOnly)
        {
            bannersForUIOffline.clear();

            for (DBImageModel model : bannersForUI)
            {
                boolean isOriginalSizeImageAvailableOffline = ImageUtils.isInStorage(activity, model, VirtuboxImageSize.ORIGINAL.size);

                if (isOriginalSizeImageAvailableOffline || ImageUtils.isInStorage(activity, model, VirtuboxImageSize.MEDIUM.size))
                {
                    bannersForUIOffline.add(model);
                }

                if (!isOriginalSizeImageAvailableOffline)
                {
                    ImageUtils.downloadImageIntoCache(activity, model, VirtuboxImageSize.ORIGINAL.size, null);
                }
            }
        }

        // An empty list gets one blank DBImageModel carrying only the catalog id, so the pager
        // always has a page. That placeholder page has zoom and click turned off through
        // isPlaceHolder.
        boolean isPlaceHolder = false;

        if (getPageCount() == 0)
        {
            isPlaceHolder = true;
            DBImageModel model = new DBImageModel();
            model.catalog_id = catalog.id;

            if (offlineOnly)
            {
                bannersForUIOffline.add(model);
            }
            else
            {
                bannersForUI.add(model);
            }
        }

        if (getPageCount() > 0)
        {
            // Theme colors default to empty strings when the activity has no theme.
            String primaryColorHex = "";
            String textColorHex = "";
            if (activity.mTheme != null)
            {
                primaryColorHex = activity.mTheme.bg;
                textColorHex = activity.mTheme.text;
            }
            UIBannersModel uiBannersModel = new UIBannersModel(activity, (offlineOnly) ? bannersForUIOffline : bannersForUI, catalog.catalog_id, activity.mPageTitle, primaryColorHex, textColorHex);

            // Reading the looping flag on every rebuild keeps circular and startIndex in line with
            // the pager's current mode.
            if (vpBanners instanceof CircularViewPager)
            {
                // if loop pager is disable, we need to adjust current index
                circular = vpBanners.isEnable();
                startIndex = (circular) ? 1 : 0;
            }

            if (fm == null)
            {
                BannerAdapter adapter = new BannerAdapter(uiBannersModel, !isPlaceHolder && isAllowZoom, !isPlaceHolder && isAllowClick, circular);
                adapter.setOnClickListener(onClickListener);
                vpBanners.setAdapter(adapter);
            }
            else
            {
                BannerAdapterNew adapter = new BannerAdapterNew(fm, uiBannersModel, !isPlaceHolder && isAllowZoom, !isPlaceHolder && isAllowClick, (imageScale == null ? ScreenSaverImageScaleType.FIT : imageScale).getType(), circular);
                vpBanners.setAdapter(adapter);
            }

            transformer = VPTransformerUtils.setTransformer(vpBanners, vpTransformerType);
            // VIEW_PAGER_DEFAULT_ANIMATION_SPEED is the page animation time when no transformer is set.
            FixedSpeedScroller.setScroller(vpBanners, (transformer == null) ? AppConstants.VIEW_PAGER_DEFAULT_ANIMATION_SPEED : transformer.getAnimationTime());

            if (vpBanners instanceof CircularViewPager)
            {
                vpBanners.setPageTransformer(transformer);
            }

            // Removing first keeps this helper registered once, even though populateBanners runs
            // on every update.
            vpBanners.removeOnPageChangeListener(this);
            vpBanners.addOnPageChangeListener(this);

            // Creates one tab per adapter page; in circular mode the first and last tabs are
            // treated below as end pages without dots.
            tabLayout.setupWithViewPager(vpBanners, true);

            // Clearing the flag first makes the restarted timer use the normal slide delay.
            isUserInteracted = false;
            resetDisconnectTimer();

            int dotCount = tabLayout.getTabCount();
            // Hides the indicator with fewer than 4 tabs in circular mode, which would leave at
            // most one dot once the ends are blanked. It is also hidden with fewer than 2 tabs
            // otherwise, or when setHideIndicator asked for it. The early return skips dot setup
            // and leaves any earlier dot listener in place.
            if (dotCount < ((circular) ? 4 : 2) || hideIndicator)
            {
                if (slTabLayout == null)
                {
                    tabLayout.setVisibility(View.GONE);
                }
                else
                {
                    slTabLayout.setVisibility(View.GONE);
                }

                return;
            }

            if (slTabLayout == null)
            {
                tabLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                slTabLayout.setVisibility(View.VISIBLE);
            }

            LayoutInflater inflater = LayoutInflater.from(activity);

            for (int i = 0; i < dotCount; i++)
            {
                TabLayout.Tab tabAt = tabLayout.getTabAt(i);

                View customView;

                // In circular mode the end tabs get an empty view with a do-nothing click
                // listener, so they show no dot; every other tab starts with an unselected dot.
                if (circular && (i == 0 || i == dotCount - 1))
                {
                    customView = new View(activity);
                    customView.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // InValid Click
                        }
                    });
                }
                else
                {
                    customView = inflater.inflate(R.layout.layout_dot_imageview, null, false);
                    setDotDrawable((ImageView) customView.findViewById(R.id.image_view), false);
                }

                tabAt.setCustomView(customView);
            }

            // The timer and dot selection restart at the first real page.
            currentPos = startIndex;

            setDotDrawable(tabLayout.getTabAt(currentPos), true);

            if (dotTabListener != null)
            {
                tabLayout.removeOnTabSelectedListener(dotTabListener);
            }

            tabLayout.addOnTabSelectedListener(dotTabListener = new TabLayout.OnTabSelectedListener()
            {
                @Override
                public void onTabSelected(TabLayout.Tab tab)
                {
                    setDotDrawable(tab, true);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab)
                {
                    setDotDrawable(tab, false);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab)
                {

                }
            });
        }
    }

    /**
     * Works only on tabs whose custom view contains image_view; a null custom view or a blank end
     * view leaves the tab unchanged.
     */
    private void setDotDrawable(TabLayout.Tab tab, boolean selected)
    {
        View customView = tab.getCustomView();

        if (customView != null)
        {
            setDotDrawable((ImageView) customView.findViewById(R.id.image_view), selected);
        }
    }

    /**
     * Switches between the selected and non-selected dot shapes. When a catalog is set, it tints
     * the dot with the catalog theme background color.
     */
    private void setDotDrawable(ImageView imageView, boolean selected)
    {
        if (imageView != null)
        {
            imageView.setImageDrawable(ContextCompat.getDrawable(activity, (selected) ? R.drawable.shape_select_item_dots : R.drawable.shape_non_select_item_dots));
            if (catalog != null)
            {
                imageView.setColorFilter(ColorUtils.getBgColor(activity, catalog.getTheme().bg));
            }
        }
    }

    /**
     * Advances the pager one page per timer tick. Nothing moves with fewer than 4 adapter pages
     * in circular mode, or fewer than 2 otherwise.
     * With circular on, startIndex is 1 and the first and last pages are left out. For example,
     * with count 5 the pages visited are 1, 2, 3 and then back to 1 (4 >= 5 - 1). With circular
     * off and count 4, the pages visited are 0 to 3 and then back to 0.
     */
    private void autoScrollImages()
    {
        if (vpBanners != null && vpBanners.getAdapter() != null)
        {
            if (vpBanners.getAdapter().getCount() < ((circular) ? 4 : 2))
            {
                return;
            }

            int count = vpBanners.getAdapter().getCount();

            // Steps forward one page and wraps back to startIndex at the end of the loop range.
            // With circular off and count 3, moving on from 2 gives 3 >= 3, so currentPos resets
            // to 0.
            currentPos = currentPos + 1;

            if (currentPos >= count - startIndex)
            {
                currentPos = startIndex;
            }

            // Accepts only positions from startIndex to count - startIndex - 1, the same range the
            // wrap above keeps currentPos in.
            if (currentPos > ((circular) ? 0 : -1) && currentPos < vpBanners.getAdapter().getCount() - startIndex)
            {
                if (activity != null && activity.isActivityVisible())
                {
                    // The wrap case jumps straight to the start page. In circular mode the
                    // transformer is detached around the jump and the jump is not animated, so the
                    // return to the first image is immediate. In non-circular mode smoothScroll
                    // decides whether the jump animates.
                    if (currentPos == startIndex)
                    {
                        if (circular)
                        {
                            if (transformer != null)
                            {
                                VPTransformerUtils.setPageTransformer(vpBanners, null);
                            }
                        }

                        vpBanners.setCurrentItem(currentPos, (circular) ? false : smoothScroll);

                        if (circular)
                        {
                            if (transformer != null)
                            {
                                VPTransformerUtils.setPageTransformer(vpBanners, transformer);
                            }
                        }
                    }
                    else
                    {
                        // Every other step moves one page right with the pager's arrow navigation,
                        // using the installed transformer and scroller speed.
                        vpBanners.arrowScroll(ViewPager.FOCUS_RIGHT);
                    }
                }
            }
        }
    }

    /**
     * Size of whichever list the adapter is built from, or 0 if that list is null.
     */
    private int getPageCount()
    {
        if (offlineOnly)
        {
            if (bannersForUIOffline == null)
            {
                return 0;
            }
            else
            {
                return bannersForUIOffline.size();
            }
        }
        else
        {
            if (bannersForUI == null)
            {
                return 0;
            }
            else
            {
                return bannersForUI.size();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    /**
     * Keeps currentPos in step with swipes as well as timer moves, so the next tick continues from
     * the page on screen.
     */
    @Override
    public void onPageSelected(int position)
    {
        currentPos = position;

        if (getPageCount() > 1)
        {
            resetZoom(position);
        }
    }

    /**
     * Resets zoom only for positions strictly between the first and last adapter page; with 5
     * pages that is positions 1 to 3.
     */
    private void resetZoom(int position)
    {
        if (vpBanners != null && vpBanners.getAdapter() != null)
        {
            if (position > 0 && position < vpBanners.getAdapter().getCount() - 1)
            {
                PagerAdapter adapter = vpBanners.getAdapter();
                if (adapter instanceof BannerAdapter)
                {
                    ((BannerAdapter) adapter).resetImageZoom(position);
                }
                else if (adapter instanceof BannerAdapterNew)
                {
                    ((BannerAdapterNew) adapter).resetImageZoom(position);
                }
            }
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener)
    {
        this.onClickListener = onClickListener;
    }

    /**
     * Flags the interaction and restarts the timer, which pushes the next auto-advance back by a
     * full interval, or by 30 seconds when the current image is zoomed. The restart needs a model
     * and a non-empty banners field, so images given straight to updateUI(list) do not count.
     */
    public void onUserInteraction()
    {
        this.isUserInteracted = true;

        if (model != null)
        {
            if (banners != null && !banners.isEmpty())
            {
                resetDisconnectTimer();
            }
        }
    }

    /**
     * Restarts the auto-scroll chain, which the runnable stops by itself while the activity is not
     * visible.
     */
    public void onResume()
    {
        resetDisconnectTimer();
    }

    /**
     * Cancels the pending tick; the timer stays idle until onResume or another reset.
     */
    public void onStop()
    {
        stopDisconnectTimer();
    }

    /**
     * Returns the list field itself, not a copy, so its contents change with each updateUI.
     */
    public ArrayList<DBImageModel> getUIImages()
    {
        if (offlineOnly)
        {
            return bannersForUIOffline;
        }
        else
        {
            return bannersForUI;
        }
    }
}
