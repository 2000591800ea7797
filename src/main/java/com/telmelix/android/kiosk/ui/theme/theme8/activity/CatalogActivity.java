/*
 * Plays the catalog as a slideshow: catalog content fills the pages of a ViewPager, which a
 * main-thread timer advances, returning to the first page after the last. onCreate chooses the
 * layout and creates the timer runnable. loadFromStorage prepares listContent and the transition
 * type, findView and configView set up an adapter over listUI, and updateUI fills listUI and
 * selects the visible page. Each page change passes through pageChangeListener to selectPage,
 * which notifies both the outgoing and incoming fragments. An ExoPlayer made on request follows
 * the activity's resume and pause and is released on destroy.
 */
package com.telmelix.android.kiosk.ui.theme.theme8.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.viewpager.widget.ViewPager;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.config.VirtuBoxPermission;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBVideoModel;
import com.telmelix.android.kiosk.model.ui.KioskConfig;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.ui.base.activity.BaseActivity;
import com.telmelix.android.kiosk.ui.base.adapter.ScreenSaverAdapter;
import com.telmelix.android.kiosk.ui.base.fragment.BaseScreenSaverFragment;
import com.telmelix.android.kiosk.ui.base.helper.ContentResizeHelper;
import com.telmelix.android.kiosk.ui.base.listener.ScreenSaverPageChangeListener;
import com.telmelix.android.kiosk.ui.base.listener.VideoPlayerFragmentCallback;
import com.telmelix.android.kiosk.ui.transformer.BasePageTransformer;
import com.telmelix.android.kiosk.ui.transformer.VPTransformerType;
import com.telmelix.android.kiosk.ui.transformer.VPTransformerUtils;
import com.telmelix.android.kiosk.ui.utils.ScreenSaverAddContentUtil;
import com.telmelix.android.kiosk.ui.view.FixedSpeedScroller;

import java.util.ArrayList;

public class CatalogActivity extends BaseThemeActivity implements ScreenSaverPageChangeListener,
        VideoPlayerFragmentCallback {
    private static final String LOG_CLASS = "Theme8-CatalogActivity";

    private ContentResizeHelper contentResizeHelper;
    private ViewPager viewPager;
    private Handler handler;
    private Runnable runnable;
    private ExoPlayer exoPlayer;
    /**
     * The adapter is built over this list; updateList empties and refills this same instance and
     * then notifies the adapter.
     */
    private ArrayList<Object> listUI = new ArrayList<>();
    private ScreenSaverAdapter adapter;
    private ArrayList<Object> listContent;
    private VPTransformerType vpTransformerType;
    private BasePageTransformer transformer;
    /**
     * currentPos is where changePage counts from and follows every page-change event; prevPagePos
     * begins at -1, so nothing is unselected on the first selection.
     */
    private int currentPos, prevPagePos = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int layout = R.layout.theme8_catalog;
        // Local config read only to pick the layout; the other methods use the inherited
        // kioskConfig field.
        KioskConfig kioskConfig = KioskConfig.parse(this);
        KioskConfig.Integration integration = kioskConfig.integrations.getIntegration(KioskConfig.IntegrationType.DOT_LED);
        if(integration instanceof KioskConfig.DotLEDIntegration) {
            KioskConfig.DotLEDIntegration dotled = (KioskConfig.DotLEDIntegration) integration;
            if(dotled.enable) {
                // Built only for a present and enabled DOT_LED integration; when it is null, the
                // plain layout is used and findView skips resizing.
                contentResizeHelper = new ContentResizeHelper(layout, dotled.width, dotled.height);
            }
        }
        setupActivity(LOG_CLASS, contentResizeHelper != null ? contentResizeHelper.getLayout() : layout, BaseActivity.TAG.NO_ACTION_BAR);
        // Stops the window from resizing or panning when a soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        // Main-looper handler, so scheduled page changes run on the UI thread alongside the pager.
        handler = new Handler(Looper.getMainLooper());
        // One stored runnable lets changePage(long) and clearChangePageCallback remove the pending
        // advance.
        runnable = new Runnable() {
            @Override
            public void run() {
                changePage();
            }
        };
    }

    @Override
    public void readIntent() {
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();

        // Without a catalog, listContent remains null and updateList shows an empty pager.
        if(catalog == null) return;

        vpTransformerType = (catalogConfig == null) ? VPTransformerType.NONE : catalogConfig.slide_transition;

        listContent = ScreenSaverAddContentUtil.getListContent(mContext,
                catalog, kioskConfig, kioskCategory,
                hasPermissions(permissions, VirtuBoxPermission.VIDEO), false, true);
    }

    @Override
    public void findView() {
        if(contentResizeHelper != null) contentResizeHelper.findView(mContext, findViewById(android.R.id.content));

        viewPager = findViewById(R.id.view_pager);
    }

    @Override
    public void configView() {
        currentPos = 0;
        // The adapter is made once; calling configView again only moves currentPos back to 0.
        if(viewPager.getAdapter() == null) {
            adapter = new ScreenSaverAdapter(getSupportFragmentManager(), listUI, kioskConfig.screensaver.image_scale, kioskConfig.screensaver.video_scale, -1, SettingHelper.getKioskSlideInterval(mContext));
            viewPager.setAdapter(adapter);
        }
    }

    @Override
    public void setListener() {
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int lastPagePos, float v, int pos) {/*empty*/}
        @Override
        public void onPageScrollStateChanged(int i) {/*empty*/}

        @Override
        public void onPageSelected(int currentPos) {
            // The parameter hides the field, so the field is set through the outer instance to
            // keep changePage in step with the page shown.
            CatalogActivity.this.currentPos = currentPos;

            selectPage(currentPos);
        }
    };

    private void selectPage(int currentPos) {
        // prevPagePos holds the page selected last, whichever way it was reached. It is skipped
        // when it is the new page itself or outside the adapter.
        if (adapter != null && prevPagePos != currentPos && (prevPagePos >= 0 && prevPagePos < adapter.getCount())) {
            // previous
            onPageSelected(prevPagePos, false);
        }
        // selected
        onPageSelected(currentPos, true);
        prevPagePos = currentPos;
    }

    private void onPageSelected(int position, boolean isSelected) {
        // Positions outside the adapter, or pages not backed by a screen-saver fragment, are
        // skipped.
        if (position >= 0 && position < adapter.getCount()) {
            Fragment currentFragment = adapter.getCurrentFragment(position);
            if (currentFragment != null && currentFragment instanceof BaseScreenSaverFragment) {
                BaseScreenSaverFragment fragment = (BaseScreenSaverFragment) currentFragment;
                if (isSelected) {
                    fragment.onPageSelected();
                } else {
                    fragment.onPageUnSelected();
                }

                Parcelable model = fragment.getModel();
                if (model != null) {
                    if (model instanceof DBImageModel) {
                        DBImageModel imageModel = (DBImageModel) model;
                    } else if (model instanceof DBVideoModel) {
                        DBVideoModel videoModel = (DBVideoModel) model;
                    }
                }
            }
        }
    }

    @Override
    public void updateUI() {
        updateList();
    }

    private void updateList() {
        listUI.clear();
        if (listContent != null && !listContent.isEmpty())
            listUI.addAll(listContent);

        // Relies on configView having created the adapter before updateUI runs.
        adapter.notifyDataSetChanged();

        // Needs more than 3 items and a type other than NONE: 5 items with a slide type get a
        // transformer, 2 items keep default paging. A null transformer leaves the scroller at
        // 1600.
        if(listUI.size() > 3 && (VPTransformerType.NONE != vpTransformerType)) {
            transformer = VPTransformerUtils.setTransformer(viewPager, vpTransformerType);
            FixedSpeedScroller.setScroller(viewPager, (transformer == null) ? 1600 : transformer.getAnimationTime());
        }

        // Posted to run after the pager handles the new data; calling the listener directly gives
        // the first visible fragment its onPageSelected without any page change.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                pageChangeListener.onPageSelected(viewPager.getCurrentItem());
            }
        });
    }

    @Override
    public void closeScreenSaver() {
        // ignore
    }

    @Override
    public void changePage(long delay) {
        // Removing the pending run first keeps one advance queued: changePage(4000) at 0 ms and
        // again at 1000 ms gives a single advance, at 5000 ms.
        clearChangePageCallback();
        handler.postDelayed(runnable, delay);
    }

    @Override
    public void clearChangePageCallback() {
        handler.removeCallbacks(runnable);
    }

    @Override
    public void changePage() {
        // Skipped while the activity is not visible or the pager has under 2 pages. With 4 pages,
        // currentPos 3 becomes 4 and wraps to 0, while 1 becomes 2 and moves right.
        if(this.isActivityVisible() && viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() >= 2) {
            currentPos++;
            if(currentPos >= viewPager.getAdapter().getCount()) {
                currentPos = 0;
            }
            setCurrentPage(currentPos);
        }
    }

    private void setCurrentPage(int page) {
        if(page >= 0 && page < viewPager.getAdapter().getCount()) {
            // The transformer is detached around the return to the first page and restored
            // afterwards.
            if(page == 0) {
                if(transformer != null) VPTransformerUtils.setPageTransformer(viewPager, null);
                // The one-argument setCurrentItem uses the pager's default smooth scroll back to
                // the first page.
                viewPager.setCurrentItem(currentPos);
                if(transformer != null) VPTransformerUtils.setPageTransformer(viewPager, transformer);
            } else {
                // Later pages are reached by asking the pager to move right; the page event that
                // follows updates currentPos and prevPagePos.
                viewPager.arrowScroll(View.FOCUS_RIGHT);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null until initializePlayer runs and again after releasePlayer, hence the checks here
        // and in onPause.
        if (exoPlayer != null) exoPlayer.play();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (exoPlayer != null) exoPlayer.pause();
    }

    @Override
    public void initializePlayer() {
        exoPlayer = new ExoPlayer.Builder(mContext).build();
        // Playback begins by itself once media is ready.
        exoPlayer.setPlayWhenReady(true);
    }

    @Override
    public ExoPlayer getVideoPlayer() {
        return exoPlayer;
    }

    @Override
    public void releasePlayer() {
        if (exoPlayer != null) exoPlayer.release();
        // Reset so the resume and pause calls and getVideoPlayer see no player once it is
        // released.
        exoPlayer = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }
}
