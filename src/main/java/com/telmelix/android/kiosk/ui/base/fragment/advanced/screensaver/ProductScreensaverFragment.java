/*
 * Runs a screensaver slideshow in a ViewPager whose pages are built by ScreenSaverAdapter from the
 * parcelable items passed in as arguments. readArgs stores the items, scale types and interval,
 * loadFromStorage picks the slide transition from the catalog config, and configView attaches the
 * adapter and a page listener, then marks page 0 selected shortly after. Advancing runs on a
 * timer: changePage(long) posts the shared runnable on a main-thread handler, and changePage()
 * steps currentPos forward, wrapping to 0. On each page change the old child page is told it is
 * unselected and the new one that it is selected.
 */
package com.telmelix.android.kiosk.ui.base.fragment.advanced.screensaver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.config.AppConstants;
import com.telmelix.android.kiosk.model.ui.ScreenSaverImageScaleType;
import com.telmelix.android.kiosk.model.ui.ScreenSaverVideoScaleType;
import com.telmelix.android.kiosk.ui.base.adapter.ScreenSaverAdapter;
import com.telmelix.android.kiosk.ui.base.fragment.BaseScreenSaverFragment;
import com.telmelix.android.kiosk.ui.base.listener.ScreenSaverPageChangeListener;
import com.telmelix.android.kiosk.ui.transformer.BasePageTransformer;
import com.telmelix.android.kiosk.ui.transformer.VPTransformerType;
import com.telmelix.android.kiosk.ui.transformer.VPTransformerUtils;
import com.telmelix.android.kiosk.ui.view.FixedSpeedScroller;

import java.util.ArrayList;

public class ProductScreensaverFragment extends BaseProductScreensaverFragment implements ScreenSaverPageChangeListener {

    private static final String MIX_DATA = "mix_data";
    private static final String SCALE_TYPE_IMAGE = "scale_type_image";
    private static final String SCALE_TYPE_VIDEO = "scale_type_video";
    private static final String SLIDE_INTERVAL = "slide_interval";

    /**
     * Packs every setting into the arguments bundle so the fragment can be recreated. The scale
     * types are stored as their type strings and turned back into enums in readArgs. Both
     * scale-type arguments must be non-null, because getType() is called on them.
     */
    public static ProductScreensaverFragment newInstance(int catalogId,
                                                         int productId,
                                                         ArrayList<Parcelable> mix_data,
                                                         ScreenSaverImageScaleType screenSaverImageScaleType,
                                                         ScreenSaverVideoScaleType screenSaverVideoScaleType,
                                                         int slideInterval) {
        Bundle args = new Bundle();
        args.putInt("catalogId", catalogId);
        args.putInt("product_id", productId);
        args.putParcelableArrayList(MIX_DATA, mix_data);
        args.putString(SCALE_TYPE_IMAGE, screenSaverImageScaleType.getType());
        args.putString(SCALE_TYPE_VIDEO, screenSaverVideoScaleType.getType());
        args.putInt(SLIDE_INTERVAL, slideInterval);
        ProductScreensaverFragment fragment = new ProductScreensaverFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Items the adapter pages through. The list is filled from the arguments and is left unchanged
     * when that list is missing or empty.
     */
    private ArrayList<Object> listUI = new ArrayList<>();
    private ScreenSaverImageScaleType screenSaverImageScaleType;
    private ScreenSaverVideoScaleType screenSaverVideoScaleType;
    private int slideInterval;

    private BasePageTransformer transformer;
    private VPTransformerType vpTransformerType;
    private ViewPager viewPager;

    /**
     * prevPagePos holds one less than the last selected position, not that page itself; see
     * selectPage. currentPos is the page that auto-advance steps on from.
     */
    private int prevPagePos;
    private int currentPos;

    /**
     * There is a single runnable, so clearChangePageCallback can cancel any pending advance with
     * one removeCallbacks.
     */
    private Handler handler;
    private Runnable runnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
            @Override
            public void run() {
                changePage();
            }
        };
    }

    @Override
    protected int getLayout() {
        return R.layout.layout_no_touch_viewpager;
    }

    @Override
    protected void readArgs(Bundle bundle) {
        super.readArgs(bundle);
        ArrayList<Parcelable> parcelables = bundle.getParcelableArrayList(MIX_DATA);
        if (parcelables != null && !parcelables.isEmpty()) {
            listUI.clear();
            listUI.addAll(parcelables);
        }
        // Unknown or missing type strings fall back to FIT.
        screenSaverImageScaleType = ScreenSaverImageScaleType.getByType(bundle.getString(SCALE_TYPE_IMAGE), ScreenSaverImageScaleType.FIT);
        screenSaverVideoScaleType = ScreenSaverVideoScaleType.getByType(bundle.getString(SCALE_TYPE_VIDEO), ScreenSaverVideoScaleType.FIT);
        // A missing interval reads as 0.
        slideInterval = bundle.getInt(SLIDE_INTERVAL);
    }

    @Override
    protected void loadFromStorage() {
        super.loadFromStorage();

        // Without a catalog config there is no transition.
        vpTransformerType = catalogConfig == null ? VPTransformerType.NONE : catalogConfig.slide_transition;
    }

    @Override
    protected void findView(View view) {
        super.findView(view);
        viewPager = view.findViewById(R.id.view_pager);
    }

    @Override
    protected void configView() {
        super.configView();

        // Auto-advance restarts from the first page each time the view is configured.
        currentPos = 0;

        // The transition and a fixed scroll speed are applied only when there are more than three
        // items and a transition is set. The scroller uses the transformer's own animation time,
        // or the app default when no transformer was created.
        if (listUI.size() > 3) {
            if (VPTransformerType.NONE != vpTransformerType) {
                transformer = VPTransformerUtils.setTransformer(viewPager, vpTransformerType);
                FixedSpeedScroller.setScroller(viewPager, transformer == null ? AppConstants.VIEW_PAGER_DEFAULT_ANIMATION_SPEED : transformer.getAnimationTime());
            }
        }

        // The adapter is built only once. A pager that already has an adapter keeps it, along with
        // its child pages.
        if (viewPager.getAdapter() == null) {
            ScreenSaverAdapter adapter = new ScreenSaverAdapter(
                    getChildFragmentManager(),
                    listUI,
                    screenSaverImageScaleType,
                    screenSaverVideoScaleType,
                    getContentBGColor(),
                    slideInterval);

            viewPager.setAdapter(adapter);
        }

        viewPager.addOnPageChangeListener(pageChangeListener);

        // Page 0 is marked selected after a 10 ms delay rather than at once. The call does nothing
        // if the pager has no adapter or if the child for page 0 does not exist yet.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                onPageSelected(0, true);
            }
        }, 10);
    }

    /**
     * Returns the pager's adapter only when it is a ScreenSaverAdapter, and null otherwise. A null
     * result makes the page-selection calls below do nothing.
     */
    private ScreenSaverAdapter getAdapter() {
        if (viewPager == null) return null;

        PagerAdapter adapter = viewPager.getAdapter();

        if (adapter instanceof ScreenSaverAdapter) {
            return (ScreenSaverAdapter) adapter;
        }

        return null;
    }

    /**
     * Keeps currentPos in step with the page the pager reports, so the next auto-advance counts on
     * from the page reached by arrowScroll or setCurrentItem.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentPos = position;
            selectPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    // Unselects the page that was shown before, then selects the new one.
    private void selectPage(int position) {
        ScreenSaverAdapter adapter = getAdapter();
        if (null == adapter) return;
        // When moving back or staying on the same page, the old page is recovered as prevPagePos +
        // 1; if that runs past the end, it falls back to position - 1. For example, with 4 pages,
        // prevPagePos is 2 after page 3 was selected. Wrapping to 0 gives 2 + 1 = 3, so page 3 is
        // unselected. When moving forward, the old page is taken as position - 1.
        if (prevPagePos >= position) {
            this.prevPagePos += 1;
            if (this.prevPagePos >= adapter.getCount()) {
                this.prevPagePos = position - 1;
            }
        } else {
            prevPagePos = position - 1;
        }

        // A value of -1, which arises for position 0 after the +1 overflowed, means no page is
        // unselected.
        if (adapter != null && prevPagePos >= 0 && prevPagePos < adapter.getCount()) {
            onPageSelected(prevPagePos, false);
        }

        onPageSelected(position, true);
    }

    private void onPageSelected(int position, boolean selected) {
        ScreenSaverAdapter adapter = getAdapter();
        if (adapter == null) return;
        if (position < 0 || position >= adapter.getCount()) return;

        // Only children that are BaseScreenSaverFragment get the callbacks. A page whose fragment
        // has not been created yet is skipped.
        Fragment fragment = adapter.getCurrentFragment(position);
        if (fragment != null && fragment instanceof BaseScreenSaverFragment) {
            BaseScreenSaverFragment baseScreenSaverFragment = (BaseScreenSaverFragment) fragment;
            if (selected) {
                baseScreenSaverFragment.onPageSelected();
            } else {
                baseScreenSaverFragment.onPageUnSelected();
            }
        }
    }

    /**
     * Any pending advance is cancelled before posting, so this handler holds at most one scheduled
     * advance.
     */
    @Override
    public void changePage(long delayMillisecond) {
        clearChangePageCallback();
        handler.postDelayed(runnable, delayMillisecond);
    }

    @Override
    public void clearChangePageCallback() {
        handler.removeCallbacks(runnable);
    }

    @Override
    public void changePage() {
        // Advancing is skipped while the activity is hidden or when there are fewer than two
        // pages. A skipped advance is not rescheduled here.
        if (!(baseActivity.isActivityVisible())) return;
        if (viewPager == null || viewPager.getAdapter() == null) return;
        if (viewPager.getAdapter().getCount() < 2) return;

        // Example: with 5 pages, currentPos 4 becomes 5, which wraps to 0.
        currentPos = currentPos + 1;
        if (currentPos >= viewPager.getAdapter().getCount()) {
            currentPos = 0;
        }

        setCurrentPage(currentPos);
    }

    private void setCurrentPage(int pos) {
        if (pos < 0 || pos >= viewPager.getAdapter().getCount()) return;

        // Page 0 is reached with setCurrentItem. Any other page is reached with arrowScroll to the
        // right, which relies on pos being one past the page currently shown.
        if (pos == 0) {
            // Jump back to the first page without running the transition animation
            if (transformer != null) {
                VPTransformerUtils.setPageTransformer(viewPager, null);
            }
            viewPager.setCurrentItem(currentPos, false);
            if (transformer != null) {
                VPTransformerUtils.setPageTransformer(viewPager, transformer);
            }
        } else {
            viewPager.arrowScroll(View.FOCUS_RIGHT);
        }
    }

    @Override
    public void closeScreenSaver() {
        if (screenSaverCloseListener != null) {
            screenSaverCloseListener.closeScreenSaver();
        }
    }

    @Override
    public void onDestroy() {
        // The pending advance is cancelled first, so the runnable cannot call changePage on a
        // destroyed fragment.
        clearChangePageCallback();
        super.onDestroy();
        if (viewPager != null && pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
    }
}
