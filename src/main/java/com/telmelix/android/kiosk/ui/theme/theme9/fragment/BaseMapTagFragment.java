/*
 * Shows a tag list and a collapsed map-logo panel, and switches between them with two-step fade
 * animations. findView caches the views and configView colors them. On the first configView it
 * also builds the tag RecyclerView from the subclass's getList() and getItemClickListener(); later
 * calls only refresh it. setListener sends taps on the logo panel to showMapContent and taps on
 * the next button to hideMapContent. Both share the isAnimRunning flag, which drops taps while an
 * animation pair runs. fixMapContentListSize sizes the floating widget from the list length.
 */
package com.telmelix.android.kiosk.ui.theme.theme9.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.DeviceUtils;
import com.telmelix.android.kiosk.ui.theme.theme9.adapter.TagItemAdapter;
import com.telmelix.android.kiosk.ui.theme.theme9.helper.LogoTitle;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.FloatingWidget;
import com.telmelix.android.kiosk.ui.view.LayoutGifAndImage;

import java.util.ArrayList;

/**
 * Subclasses supply the rows and the row click handling through the two abstract methods at the
 * end; every view field is filled in findView.
 */
public abstract class BaseMapTagFragment extends ContentFragment {

    /**
     * Resized by fixMapContentListSize and refit in showMapContent; its layout params are cast to
     * RelativeLayout.LayoutParams, so its parent must be a RelativeLayout.
     */
    private FloatingWidget fw;
    protected LinearLayout llOutsideTag;
    protected FrameLayout flOutsideTagNext;
    protected ImageView ivOutsideTagNext;
    protected LinearLayout llTag;
    protected LogoTitle logoTitleCatalog;
    protected RecyclerView rv;
    protected LinearLayout llOutsideMapLogo;
    protected LayoutGifAndImage layoutOutsideMapLogo;
    protected ImageView ivOutsideMapLogoNext;
    /**
     * Set true when show or hide starts and cleared only when the second fade-in ends, so taps
     * during either half of the sequence are ignored.
     */
    protected boolean isAnimRunning;
    protected ImageView ivMove;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in findView because findView calls into it, so onCreate must
        // run first.
        logoTitleCatalog = new LogoTitle();
    }

    @Override
    public void findView(View v) {
        super.findView(v);

        fw = v.findViewById(R.id.floating_widget);
        llOutsideTag = v.findViewById(R.id.layout_outside_tag);
        flOutsideTagNext = v.findViewById(R.id.layout_outside_tag_next);
        ivOutsideTagNext = v.findViewById(R.id.outside_tag_next);
        llTag = v.findViewById(R.id.layout_tag);
        logoTitleCatalog.findView(v.findViewById(R.id.layout_logo_title));
        rv = v.findViewById(R.id.recycler_view);
        llOutsideMapLogo = v.findViewById(R.id.layout_outside_map_logo);
        // Wraps the logo container, passing the ids of its gif view and image view children.
        layoutOutsideMapLogo = new LayoutGifAndImage(v.findViewById(R.id.lgi_outside_map_logo), R.id.gif_view, R.id.outside_map_logo);
        ivOutsideMapLogoNext = v.findViewById(R.id.outside_map_logo_next);
        ivMove = v.findViewById(R.id.iv_move);
    }

    @Override
    public void configView() {
        super.configView();

        int bgColor = getThemeBGColor();
        int textColor = getThemeTextColor();
        int screenColor = getScreenColor();

        baseActivity.setColorFilterOnDrawable(llOutsideTag.getBackground(), bgColor);
        ivOutsideTagNext.setColorFilter(textColor);
        baseActivity.setColorFilterOnDrawable(llOutsideMapLogo.getBackground(), bgColor);
        ivOutsideMapLogoNext.setColorFilter(textColor);

        // The catalog logo is passed only when the catalog has one; otherwise null is passed.
        logoTitleCatalog.configView(mContext, catalog.hasLogo() ? catalog.logo() : null, catalog.title, bgColor, textColor);

        llTag.setBackgroundColor(screenColor);

        // The adapter is built once; when configView runs again, the list and colors are not
        // passed again and only notifyDataSetChanged is called.
        RecyclerView.Adapter adapter = rv.getAdapter();

        if (adapter == null) {
            final TagItemAdapter itemAdapter = new TagItemAdapter(mContext, catalog, getList(), bgColor, textColor, screenColor);
            // Rows scroll only vertically; horizontal scrolling is refused.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext) {
                @Override
                public boolean canScrollVertically() {
                    return true;
                }

                @Override
                public boolean canScrollHorizontally() {
                    return false;
                }
            };

            DividerItemDecoration divider = new DividerItemDecoration(mContext, layoutManager.getOrientation());
            // The list background takes the text color. Dividers are white when
            // ViewUtils.isDarkTheme reports that color as dark, and gray otherwise.
            rv.setBackgroundColor(textColor);
            divider.setDrawable(new ColorDrawable(ViewUtils.isDarkTheme(textColor) ? Color.WHITE : Color.GRAY));

            rv.addItemDecoration(divider);
            rv.setLayoutManager(layoutManager);
            rv.setAdapter(itemAdapter);

            // The listener comes from the subclass and is attached after the adapter is set.
            itemAdapter.setOnItemClickListener(getItemClickListener());

        } else if (adapter instanceof TagItemAdapter) {
            TagItemAdapter itemAdapter = (TagItemAdapter) adapter;
            itemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        llOutsideMapLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapContent();
            }
        });

        flOutsideTagNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMapContent();
            }
        });
    }

    /**
     * Expands the tags: the logo panel fades out with map_hide. At its end the panel is removed,
     * the widget is refit, and the tag layout fades in with map_content_show. ivMove stays hidden
     * until the whole sequence ends.
     */
    protected void showMapContent() {

        if (isAnimRunning) {
            return;
        }

        isAnimRunning = true;

        ivMove.setVisibility(View.GONE);
        // INVISIBLE rather than GONE: fixMapContentListSize checks for GONE, so the widget height
        // is capped to the list estimate before the tags fade in.
        llOutsideTag.setVisibility(View.INVISIBLE);
        fixMapContentListSize();

        Animation fadeOut = AnimationUtils.loadAnimation(mContext, R.anim.map_hide);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llOutsideMapLogo.setVisibility(View.GONE);
                fw.fitToScreen();
                llOutsideTag.setVisibility(View.VISIBLE);

                Animation fadeIn = AnimationUtils.loadAnimation(mContext, R.anim.map_content_show);
                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        isAnimRunning = false;
                        ivMove.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // Cancels any animation left on the view so the new one starts from a clean state.
                llOutsideTag.clearAnimation();
                llOutsideTag.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        llOutsideMapLogo.clearAnimation();
        llOutsideMapLogo.startAnimation(fadeOut);
    }

    /**
     * Wraps the widget to its content when the tag layout is GONE. Otherwise it estimates the list
     * height and caps it at half the screen height.
     */
    private void fixMapContentListSize() {

        if (llOutsideTag.getVisibility() == View.GONE) {
            RelativeLayout.LayoutParams flpusMap = (RelativeLayout.LayoutParams) fw.getLayoutParams();
            flpusMap.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            fw.setLayoutParams(flpusMap);

        } else {
            RelativeLayout.LayoutParams flpusMap = (RelativeLayout.LayoutParams) fw.getLayoutParams();

            // The tag list may take at most half of the screen height
            int listHeight = DeviceUtils.getHeight(mContext) / 2;
            ArrayList<?> list = getList();

            // A null list gives 0, so the estimate is 0 and the widget wraps. An empty list still
            // counts 2 rows.
            int count = list == null ? 0 : list.size() + 2;

            // Each row is one logo size plus a margin on two sides. With 10 items, count is 12. With
            // 40 px and 4 px, the estimate is 12*40 + 12*2*4 = 576. On a 1080
            // px screen that exceeds 540, so the height becomes 540.
            if ((int) (count * getResources().getDimension(R.dimen.theme9_logo_size) +
                    count * 2 * getResources().getDimension(R.dimen.theme9_tag_margin)) > listHeight) {
                flpusMap.height = listHeight;
            } else {
                flpusMap.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }

            fw.setLayoutParams(flpusMap);
        }
    }

    /**
     * Collapses in the reverse order: the tags fade out with map_content_hide. Then the tags are
     * removed, the logo panel is shown, the widget is resized, and the panel fades in with
     * map_show.
     */
    protected void hideMapContent() {

        if (isAnimRunning) {
            return;
        }

        isAnimRunning = true;

        ivMove.setVisibility(View.GONE);

        Animation fadeOut = AnimationUtils.loadAnimation(mContext, R.anim.map_content_hide);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llOutsideTag.setVisibility(View.GONE);
                llOutsideMapLogo.setVisibility(View.VISIBLE);

                // Runs after the tag layout is set to GONE, so the widget takes the WRAP_CONTENT
                // branch.
                fixMapContentListSize();

                Animation fadeIn = AnimationUtils.loadAnimation(mContext, R.anim.map_show);
                fadeIn.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        ivMove.setVisibility(View.VISIBLE);
                        isAnimRunning = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                llOutsideMapLogo.clearAnimation();
                llOutsideMapLogo.startAnimation(fadeIn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        llOutsideTag.clearAnimation();
        llOutsideTag.startAnimation(fadeOut);
    }

    /**
     * Collapses at once. It neither checks nor sets isAnimRunning and leaves ivMove as it is, so
     * calling it mid-animation lets the running listeners still change visibility afterwards.
     */
    protected void hideMapContentWithOutAnim() {
        llOutsideTag.setVisibility(View.GONE);
        llOutsideMapLogo.setVisibility(View.VISIBLE);

        fixMapContentListSize();
    }

    /**
     * Passed to the adapter once, and read again on each resize; a null result counts as zero rows
     * there.
     */
    protected abstract ArrayList<?> getList();

    protected abstract TagItemAdapter.OnItemClickListener getItemClickListener();
}
