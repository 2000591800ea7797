/*
 * Shows the images passed in the launch intent as a full-screen, swipeable gallery, one zoomable
 * page per image, with an optional strip of thumbnail tabs. The static start method puts the image
 * list, start position, catalog id and title into extras that readIntent reads back, and
 * isValidActivity rejects a missing or empty list. configView builds the pager adapter once, and
 * selecting a page resets zoom on that page. A single tap toggles the action bar and makes the tab
 * strip match it, and closing the screen saver finishes the activity.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.ui.base.adapter.ImageZoomAdapter;
import com.telmelix.android.kiosk.ui.base.fragment.ImageZoomFragment;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.TouchImageViewSingleTapListener;

import java.util.ArrayList;

public class ImageZoomActivity extends IdleBaseActivity implements ViewPager.OnPageChangeListener, TouchImageViewSingleTapListener {

    private static final String LOG_CLASS = "ImageZoomActivity";

    /**
     * Parcelable list from the "images" extra; a null or empty list makes the activity invalid.
     */
    private ArrayList<DBImageModel> images;
    private int position;
    private int catalogId;

    private ImageZoomAdapter adapter;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity(LOG_CLASS, R.layout.activity_image_zoom);
        ViewUtils.hideActionBar(this);
    }

    @Override
    public void readIntent() {
        Intent intent = getIntent();
        images = intent.getParcelableArrayListExtra("images");
        // Position and catalog id both fall back to 0 when their extras are absent.
        position = intent.getIntExtra("position", 0);
        catalogId = intent.getIntExtra("catalogId", 0);
        mPageTitle = intent.getStringExtra("title");
    }

    @Override
    public boolean isValidActivity() {
        return images != null && !images.isEmpty();
    }

    @Override
    public void findView() {
        viewPager = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
    }

    @Override
    public void configView() {
        // The adapter is built only once, so calling configView again does not rebuild pages or
        // add thumbnails to the tabs a second time.
        if (viewPager.getAdapter() == null) {
            adapter = new ImageZoomAdapter(getSupportFragmentManager(), catalogId, images);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(position);

            int count = images.size();
            // With only one image there is nothing to switch to, so the tab strip is hidden; for
            // example, a count of 1 gives GONE.
            if (count < 2) {
                tabLayout.setVisibility(View.GONE);
            } else {
                // Creates tabs from the pager's pages, which the loop below fills with thumbnails
                // by index.
                tabLayout.setupWithViewPager(viewPager, true);
                tabLayout.setSelectedTabIndicatorColor(getThemeBGColor());
                LayoutInflater inflater = LayoutInflater.from(this);
                for (int i=0; i<count; i++) {

                    View v = inflater.inflate(R.layout.layout_tab_image_view, null, false);
                    ImageView imageView = v.findViewById(R.id.image_view);
                    ImageUtils.setImage(mContext, imageView, images.get(i), VirtuboxImageSize.MEDIUM);
                    tabLayout.getTabAt(i).setCustomView(v);
                }

                // Tab strip visibility follows the action bar, the same rule onSingleTap applies
                // after each tap.
                tabLayout.setVisibility(ViewUtils.isActionBarVisible(this) ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void updateUI() {

    }

    @Override
    public void loadFromStorage() {

    }

    @Override
    public void setListener() {
        // Registers this activity so that onPageSelected can reset zoom when the page changes.
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Gets the fragment for the newly selected page and resets it only when it is an
        // ImageZoomFragment.
        Fragment fragment = adapter.getItem(position);
        if (fragment != null && fragment instanceof ImageZoomFragment) {
            ((ImageZoomFragment) fragment).reset();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void configData() {

    }

    @Override
    protected int getOtherSystemUiVisibility() {
        // Sticky immersive flags hide the status and navigation bars and lay content out behind
        // them, so a swipe shows the bars only for a moment.
        return View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }

    /**
     * The extra keys here must match the keys that readIntent reads.
     */
    public static void start(Context context, ArrayList<DBImageModel> images, int position, int catalogId, String title, String colorBg, String colorText) {
        Intent intent = new Intent(context, ImageZoomActivity.class);
        intent.putParcelableArrayListExtra("images", images);
        intent.putExtra("position", position);
        intent.putExtra("catalogId", catalogId);
        intent.putExtra("title", title);
        intent.putExtra("color_bg", colorBg);
        intent.putExtra("color_text", colorText);
        context.startActivity(intent);
    }

    @Override
    public boolean onSingleTap() {
        // Each single tap flips the action bar, and the tab strip, when used at all, copies the new state.
        boolean isActionBarVisible = ViewUtils.toggleActionBar(this);
        // Same rule as in configView: the tab strip is shown only for two or more images, and the
        // null checks cover a tap that comes before the views or images are set.
        if (tabLayout != null && images != null && images.size() > 1)
            tabLayout.setVisibility(isActionBarVisible ? View.VISIBLE : View.GONE);

        return false;
    }

    @Override
    protected void onScreenSaverClose() {
        super.onScreenSaverClose();
        // After the screen saver closes, the gallery ends instead of staying open.
        finish();
    }
}
