/*
 * Shows a catalog screen that switches between a collapsed map-logo strip and an expanded tag list
 * inside a floating widget. Subclasses supply the list and the item click listener. The logo title
 * is created in onCreate, and findView must run before configView and setListener because both use
 * the views it stores. Tapping the logo strip plays two chained animations that hide the strip and
 * reveal the tag panel. The tag panel's next button plays the reverse pair. A shared isAnimRunning
 * flag ignores taps until the second animation of a pair has ended, and the floating widget's
 * height is reset whenever the visible panel changes.
 */
package com.telmelix.android.kiosk.ui.theme.theme10.fragment;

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
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.ui.theme.theme10.adapter.TagItemAdapter;
import com.telmelix.android.kiosk.ui.theme.theme10.helper.LogoTitle;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;
import com.telmelix.android.kiosk.ui.view.FloatingWidget;
import com.telmelix.android.kiosk.ui.view.LayoutGifAndImage;

import java.util.ArrayList;

public abstract class BaseMapTagFragment extends ContentFragment {
    protected LinearLayout llOutsideTag;
    protected FrameLayout flOutsideTagNext;
    protected ImageView ivOutsideTagNext;

    protected LinearLayout llOutsideMapLogo;
    protected LayoutGifAndImage layoutOutsideMapLogo;
    protected ImageView ivOutsideMapLogoNext;

    protected ImageView ivMove;
    protected LinearLayout llTag;
    protected LogoTitle logoTitleCatalog;
    protected RecyclerView rv;

    /**
     * Container of the tag panel; fixMapContentListSize sets its height and fitToScreen is called
     * on it after the logo strip is hidden.
     */
    private FloatingWidget fw;
    /**
     * Set at the start of an animated switch and cleared only in the second animation's end
     * callback, so a tap during either animation is dropped.
     */
    protected boolean isAnimRunning;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here rather than in findView, so configView can pass it the catalog logo and
        // title once findView has bound it to its layout.
        logoTitleCatalog = new LogoTitle();
    }

    @Override
    public void findView(View view) {
        super.findView(view);

        fw = view.findViewById(R.id.floating_widget);

        llOutsideTag = view.findViewById(R.id.layout_outside_tag);
        flOutsideTagNext = view.findViewById(R.id.layout_outside_tag_next);
        ivOutsideTagNext = view.findViewById(R.id.outside_tag_next);

        llTag = view.findViewById(R.id.layout_tag);
        logoTitleCatalog.findView(view.findViewById(R.id.layout_logo_title));

        rv = view.findViewById(R.id.recycler_view);

        llOutsideMapLogo = view.findViewById(R.id.layout_outside_map_logo);
        layoutOutsideMapLogo = new LayoutGifAndImage(view.findViewById(R.id.lgi_outside_map_logo), R.id.gif_view, R.id.outside_map_logo);
        ivOutsideMapLogoNext = view.findViewById(R.id.outside_map_logo_next);

        ivMove = view.findViewById(R.id.iv_move);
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

        // A catalog without a logo passes null, leaving LogoTitle to handle the missing image.
        DBImageModel image = null;
        if(catalog.hasLogo()) {
            image = catalog.logo();
        }

        logoTitleCatalog.configView(mContext, image, catalog.title, bgColor, textColor);

        llTag.setBackgroundColor(screenColor);

        // The adapter is built only on the first call. Later calls keep the same adapter, layout
        // manager and divider and only ask it to rebind, so the list from getList() is read once,
        // at creation.
        RecyclerView.Adapter adapter = rv.getAdapter();
        if (adapter == null) {
            final TagItemAdapter itemAdapter = new TagItemAdapter(mContext, catalog, getList(), bgColor, textColor, screenColor);

            // Vertical list whose horizontal scrolling is switched off.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext) {
                public boolean canScrollHorizontally() {
                    return false;
                }

                public boolean canScrollVertically() {
                    return true;
                }
            };

            DividerItemDecoration itemDecor = new DividerItemDecoration(mContext, layoutManager.getOrientation());
            // The list background is the text color, so the dividers are drawn white when
            // ViewUtils.isDarkTheme reports that color as dark, and gray otherwise.
            rv.setBackgroundColor(textColor);
            itemDecor.setDrawable(new ColorDrawable(ViewUtils.isDarkTheme(textColor) ? Color.WHITE : Color.GRAY));
            rv.addItemDecoration(itemDecor);

            rv.setLayoutManager(layoutManager);
            rv.setAdapter(itemAdapter);

            itemAdapter.setOnItemClickListener(getItemClickListener());
        } else if (adapter instanceof TagItemAdapter) {
            TagItemAdapter tagItemAdapter = (TagItemAdapter) adapter;
            adapter.notifyDataSetChanged();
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
            public void onClick(View v) {
                hideMapContent();
            }
        });
    }

    protected void showMapContent() {
        // Re-entrant taps while a switch is animating are ignored.
        if (isAnimRunning) {
            return;
        }
        isAnimRunning = true;

        ivMove.setVisibility(View.GONE);
        // INVISIBLE rather than GONE, so fixMapContentListSize takes its sizing branch and caps
        // the widget for the list that is about to appear, while the panel stays hidden during the
        // first animation.
        llOutsideTag.setVisibility(View.INVISIBLE);

        fixMapContentListSize();

        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.map_hide);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The tag panel is made visible only after the logo strip has finished its exit
                // animation.
                llOutsideMapLogo.setVisibility(View.GONE);

                fw.fitToScreen();

                llOutsideTag.setVisibility(View.VISIBLE);

                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.map_content_show);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The flag is cleared and the move handle shown only when the second
                        // animation ends, which closes the switch.
                        isAnimRunning = false;

                        ivMove.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // Clearing any pending animation first stops a leftover one from overriding the
                // new start.
                llOutsideTag.clearAnimation();
                llOutsideTag.startAnimation(anim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        llOutsideMapLogo.clearAnimation();
        llOutsideMapLogo.startAnimation(animation);
    }

    private void fixMapContentListSize() {
        // A GONE tag panel means the collapsed logo strip is showing, so the widget just wraps its
        // content.
        if (llOutsideTag.getVisibility() == View.GONE) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fw.getLayoutParams();
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            fw.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) fw.getLayoutParams();

            // The list may take at most half the device height.
            int maxHeight = DeviceUtils.getHeight(mContext) / 2;

            ArrayList<?> arrayList = getList();

            // Two extra rows are counted on top of the list entries. A null list gives 0 and
            // therefore wrap-content. Example: 3 entries, 60px item height and 4px tag margin give
            // 5 rows, so 5*60 + 5*2*4 = 340px.
            int tagCount = (arrayList==null) ? 0 : arrayList.size() + 2;
            float itemHeight = getResources().getDimension(R.dimen.theme10_logo_size);
            int itemMargin = 2;
            float itemMarginHeight = getResources().getDimension(R.dimen.theme10_tag_margin);

            int contentHeight = (int) (tagCount * itemHeight
                    + tagCount * itemMargin * itemMarginHeight);

            // Taller content is clipped to half the screen, and the list scrolls inside that
            // height. Shorter content wraps.
            if (contentHeight > maxHeight) {
                params.height = maxHeight;
            } else {
                params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            }

            fw.setLayoutParams(params);
        }
    }

    protected void hideMapContent() {
        if (isAnimRunning) {
            return;
        }
        isAnimRunning = true;

        ivMove.setVisibility(View.GONE);

        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.map_content_hide);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The tag panel must be GONE before fixMapContentListSize runs, so the widget
                // shrinks back to wrap-content around the logo strip.
                llOutsideTag.setVisibility(View.GONE);

                llOutsideMapLogo.setVisibility(View.VISIBLE);

                fixMapContentListSize();

                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.map_show);
                anim.setAnimationListener(new Animation.AnimationListener() {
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
                llOutsideMapLogo.startAnimation(anim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        llOutsideTag.clearAnimation();
        llOutsideTag.startAnimation(animation);
    }

    protected void hideMapContentWithOutAnim() {
        // Same end state as hideMapContent, applied immediately. It does not touch isAnimRunning
        // or the move handle's visibility.
        llOutsideTag.setVisibility(View.GONE);

        llOutsideMapLogo.setVisibility(View.VISIBLE);
        fixMapContentListSize();
    }

    /**
     * Receives taps on rows of the tag list; it is attached once, when the adapter is first
     * created.
     */
    protected abstract TagItemAdapter.OnItemClickListener getItemClickListener();

    /**
     * Rows for the tag adapter. Its size also drives the widget height in fixMapContentListSize,
     * where null counts as no rows.
     */
    protected abstract ArrayList<?> getList();
}
