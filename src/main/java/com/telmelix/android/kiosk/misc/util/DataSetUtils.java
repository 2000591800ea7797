/*
 * Builds a scrollable table for one parsed data set and appends it to a given LinearLayout. A
 * layout is chosen by the kiosk theme, then the heading, background and edge gradients are styled.
 * A background thread posts one UI-thread task per row, pausing 20 ms between posts. Each task
 * sizes its cells from width percentages, fills them by cell type and adds the row to the table. A
 * last UI task, posted after the loop, uses the widest row's percentage total, shared through a
 * one-element array, to set the scrollbar, and only then attaches the table to the section.
 */
package com.telmelix.android.kiosk.misc.util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.api.client.APIConstant;
import com.telmelix.android.kiosk.api.client.APIThread;
import com.telmelix.android.kiosk.contact.ContactUtil;
import com.telmelix.android.kiosk.model.db.DBCurrencyModel;
import com.telmelix.android.kiosk.model.ui.ConfigType;
import com.telmelix.android.kiosk.model.ui.DataSetParser;
import com.telmelix.android.kiosk.storage.setting.SettingHelper;
import com.telmelix.android.kiosk.ui.base.activity.BaseActivity;
import com.telmelix.android.kiosk.ui.theme.KioskTheme;
import com.telmelix.android.kiosk.ui.theme.theme3.adapter.ContentAdapter;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.util.ArrayList;

public class DataSetUtils {

    /**
     * Lets the caller stop rendering partway: while it returns false, row tasks still queued add
     * nothing, and a row already being built is dropped before it reaches the table.
     */
    public interface ContinueCallback {
        boolean isContinue();
    }

    /**
     * Convenience overload with neither a continue callback nor an adapter callback; both are
     * passed on as null.
     */
    public static void addDataSet(final BaseActivity activity, final LinearLayout llSectionDataSets, final DataSetParser.DataSet dataSet, final float width, final int clrScreen, final DBCurrencyModel currency) {
        addDataSet(activity, null, null, llSectionDataSets, dataSet, width, clrScreen, currency);
    }

    /**
     * Overload for callers that can cancel rendering but have no adapter callback, which is passed
     * on as null.
     */
    public static void addDataSet(final BaseActivity activity, final ContinueCallback continueCallback, final LinearLayout llSectionDataSets, final DataSetParser.DataSet dataSet, final float width, final int clrScreen, final DBCurrencyModel currency) {
        addDataSet(activity, continueCallback, null, llSectionDataSets, dataSet, width, clrScreen, currency);
    }

    /**
     * Overload for callers with an adapter callback but no cancellation, so every row is always
     * rendered.
     */
    public static void addDataSet(final BaseActivity activity, final ContentAdapter.Callback callback, final LinearLayout llSectionDataSets, final DataSetParser.DataSet dataSet, final float width, final int clrScreen, final DBCurrencyModel currency) {
        addDataSet(activity, null, callback, llSectionDataSets, dataSet, width, clrScreen, currency);
    }

    /**
     * Returns at once when the data set or its rows are missing or empty, and for themes with no
     * data-set layout; otherwise the table view is added to the section asynchronously.
     */
    public static void addDataSet(final BaseActivity activity, final ContinueCallback continueCallback, final ContentAdapter.Callback callback, final LinearLayout llSectionDataSets, final DataSetParser.DataSet dataSet, float width, final int clrScreen, final DBCurrencyModel currency) {

        if(dataSet == null || dataSet.rows == null || dataSet.rows.isEmpty())
            return;

        // Usable table width is the given width less one shadow on each side; the dimension is cut
        // to an int before doubling, so width 1000 with a 10.6px shadow gives 1000 - 20 = 980.
        final float finalTotalWidth = width - ((int) activity.getResources().getDimension(R.dimen.data_set_shadow_width) * 2);

        // One-element array so the row tasks can record, and the final task can read, the largest
        // sum of column percentages seen in any row.
        final float[] maxWidth = {0};

        final LayoutInflater layoutInflater = LayoutInflater.from(activity);

        final KioskTheme kioskTheme = SettingHelper.getKioskTheme(activity);

        // Each listed theme maps to its own data-set layout; signage and default themes show no
        // data sets, so the method returns without adding a view.
        View view = null;
        switch (kioskTheme) {
            case CONTENT_VIEW_VERTICAL:
                view = layoutInflater.inflate(R.layout.theme4_layout_data_set, llSectionDataSets, false);
                break;
            case CONTENT_VIEW_HORIZONTAL:
            case FULL_MAP_HORIZONTAL:
            case FULL_MAP_VERTICAL:
            case CONTENT_VIEW_HORIZONTAL_2:
            case FULL_VIEW_VERTICAL:
            case FULL_VIEW_HORIZONTAL:
                view = layoutInflater.inflate(R.layout.theme2_layout_data_set, llSectionDataSets, false);
                break;
            case BASE_THEME_HORIZONTAL:
                view = layoutInflater.inflate(R.layout.layout_data_set, llSectionDataSets, false);
                break;
            case SIGNAGE_VERTICAL:
            case SIGNAGE_HORIZONTAL:
            case DEFAULT:
                return;
        }
        final View finalView = view;

        TextView tvTitle = finalView.findViewById(R.id.heading);
        tvTitle.setText(dataSet.header);
        tvTitle.setTextColor(activity.getHeadingColor());
        ViewUtils.setTextSize(activity, tvTitle, R.dimen.theme2_text_size_large);

        // On this theme the heading ignores the activity's heading colour and contrasts with the
        // screen colour instead: white on a dark screen, black otherwise.
        if(kioskTheme == KioskTheme.CONTENT_VIEW_HORIZONTAL_2){
            tvTitle.setTextColor(ViewUtils.isDarkTheme(clrScreen) ? Color.WHITE : Color.BLACK);
        }

        activity.setThemeBGColor(finalView.findViewById(R.id.shadow));

        final HorizontalScrollView hsv = finalView.findViewById(R.id.horizontal_scrollview);

        View viewLeftShadow = finalView.findViewById(R.id.left_shadow);
        View viewRightShadow = finalView.findViewById(R.id.right_shadow);

        // Fade colours default to white, from fully transparent to fully opaque, in case the
        // screen colour cannot be split into components below.
        int clrStart = Color.argb(0, Color.red(Color.WHITE), Color.green(Color.WHITE),
                Color.blue(Color.WHITE));

        int clrEnd = Color.argb(255, Color.red(Color.WHITE), Color.green(Color.WHITE),
                Color.blue(Color.WHITE));

        // Rebuilds the same transparent-to-opaque pair from the screen colour, so the edge shadows
        // blend into the screen background; on any exception the white defaults stay.
        try {
            clrStart = Color.argb(0, Color.red(clrScreen), Color.green(clrScreen),
                    Color.blue(clrScreen));

            clrEnd = Color.argb(255, Color.red(clrScreen), Color.green(clrScreen),
                    Color.blue(clrScreen));
        } catch (Exception ignore) {
        }

        // The two gradients run in opposite directions so each side is opaque at its outer edge
        // and clear toward the table.
        ViewUtils.setGradient(viewLeftShadow, GradientDrawable.Orientation.RIGHT_LEFT, clrStart, clrEnd);
        ViewUtils.setGradient(viewRightShadow, GradientDrawable.Orientation.LEFT_RIGHT, clrStart, clrEnd);

        final TableLayout tb = finalView.findViewById(R.id.table_layout);
        // Returning true consumes every touch on the table; horizontal scrolling through the
        // adapter callback is switched off on finger down and back on at up or cancel, so a
        // cancelled gesture does not leave it disabled. With no callback the touch is still
        // consumed.
        tb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        if (callback != null)
                            callback.enableHorizontalScrolling(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        if (callback != null)
                            callback.enableHorizontalScrolling(true);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (callback != null)
                            callback.enableHorizontalScrolling(true);
                        break;
                }
                return true;
            }
        });

        // Tints the table's divider drawable with the screen colour; each row's divider is tinted
        // the same way when the row is built.
        activity.setColorFilterOnDrawable(tb.getDividerDrawable(), clrScreen);

        final ArrayList<ArrayList<String>> rows = dataSet.rows;

        final int rowCount = rows.size();

        // Rows are added one by one on the UI thread, paced from a background thread
        APIThread.getInstance().runOnThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each iteration only posts a task; the row is built later on the UI
                        // thread, so index is copied into a final local for the task to use.
                        for (int i = 0; i < rowCount; i++) {

                            final int index = i;

                            ViewUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked when the task runs, not when it is posted, so
                                    // cancelling also stops rows that were already queued.
                                    if (continueCallback != null && !continueCallback.isContinue())
                                        return;

                                    final ArrayList<String> row = rows.get(index);

                                    final DataSetParser.DataSetConfig rowConfig = dataSet.rowConfigs.get(index);

                                    final TableRow tr = (TableRow) layoutInflater.inflate(R.layout.layout_table_row, null, false);

                                    activity.setColorFilterOnDrawable(tr.getDividerDrawable(), clrScreen);

                                    // First pass: sums the width percentages of the config chosen
                                    // for each cell of this row, from the row config and that
                                    // column's config.
                                    float totalPer = 0;

                                    int len = row.size();
                                    for (int j = 0; j < len; j++) {

                                        if (continueCallback != null && !continueCallback.isContinue())
                                            return;

                                        DataSetParser.DataSetConfig colConfig = dataSet.colConfigs.get(j);

                                        DataSetParser.DataSetConfig priorityConfig = DataSetParser.DataSetConfig.getPriorityDataSetConfig(rowConfig, colConfig);

                                        totalPer = totalPer + priorityConfig.widthInPercentage;
                                    }

                                    // Tracks the widest row across all tasks; a total above 100
                                    // later turns the horizontal scrollbar on.
                                    if (totalPer > maxWidth[0])
                                        maxWidth[0] = totalPer;

                                    // Scale that stretches the row's percentages to fill 100; it
                                    // is never below 1, so rows are only widened, never shrunk.
                                    // Columns of 40 and 40 give 100 / 80 = 1.25, so each becomes
                                    // 50%; columns of 100 and 100 give 0.5, clamped to 1, so the
                                    // row is twice the visible width.
                                    float eachPer = 100f / totalPer;

                                    if (eachPer <= 1)
                                        eachPer = 1;

                                    // Second pass: builds one cell per value, with widths that
                                    // scale with the same per-cell configs used in the first pass.
                                    for (int j = 0; j < len; j++) {

                                        if (continueCallback != null && !continueCallback.isContinue())
                                            return;

                                        DataSetParser.DataSetConfig colConfig = dataSet.colConfigs.get(j);

                                        DataSetParser.DataSetConfig priorityConfig = DataSetParser.DataSetConfig.getPriorityDataSetConfig(rowConfig, colConfig);

                                        float altEachPer = priorityConfig.widthInPercentage * eachPer;

                                        // Cell width in pixels from the scaled percentage; with
                                        // 980 usable pixels and a scaled 20%, Math.round(980 * 20
                                        // / 100) gives 196.
                                        final int finalWidth = Math.round(finalTotalWidth * altEachPer / 100);

                                        final String value = row.get(j);

                                        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(finalWidth, ViewGroup.LayoutParams.MATCH_PARENT);

                                        final View viewItem = layoutInflater.inflate(R.layout.layout_table_row_item, null, false);

                                        final ImageView image = viewItem.findViewById(R.id.image);
                                        final TextView title = viewItem.findViewById(R.id.title);

                                        // The cell type decides what is shown: plain text, an icon
                                        // for a valid phone number, email or URL, a colour swatch,
                                        // or a formatted amount; invalid values fall back to their
                                        // raw text.
                                        switch (priorityConfig.type) {
                                            case TEXT:
                                                title.setText(value);
                                                break;
                                            // A valid number is shown only as a phone icon; the
                                            // icon's click listener has an empty body.
                                            case PHONE:

                                                if (ContactUtil.isValidNumber(value)) {
                                                    title.setVisibility(View.GONE);
                                                    image.setVisibility(View.VISIBLE);
                                                    image.setImageResource(R.drawable.icon_phone_black);
                                                    image.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                        }
                                                    });
                                                } else {
                                                    image.setVisibility(View.GONE);
                                                    title.setVisibility(View.VISIBLE);
                                                    title.setText(value);
                                                }
                                                break;
                                            case EMAIL:
                                                if (ContactUtil.isEmailValid(value)) {
                                                    title.setVisibility(View.GONE);
                                                    image.setVisibility(View.VISIBLE);
                                                    image.setImageResource(R.drawable.icon_mail_black);
                                                    image.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                        }
                                                    });
                                                } else {
                                                    image.setVisibility(View.GONE);
                                                    title.setVisibility(View.VISIBLE);
                                                    title.setText(value);
                                                }

                                                break;
                                            case WEB:
                                                // Validity is decided by the platform URLUtil check;
                                                // anything it rejects is shown as plain text.
                                                if (URLUtil.isValidUrl(value)) {
                                                    title.setVisibility(View.GONE);
                                                    image.setVisibility(View.VISIBLE);
                                                    image.setImageResource(R.drawable.icon_web_black);
                                                    image.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                        }
                                                    });
                                                } else {
                                                    image.setVisibility(View.GONE);
                                                    title.setVisibility(View.VISIBLE);
                                                    title.setText(value);
                                                }
                                                break;
                                            case COLOR:
                                                // Whitespace is removed before parsing, so "# FF 00
                                                // 00" is read as "#FF0000"; if parsing throws, the
                                                // swatch is hidden and the raw text is shown
                                                // instead.
                                                try {
                                                    title.setVisibility(View.GONE);
                                                    image.setVisibility(View.VISIBLE);
                                                    image.setBackgroundColor(Color.parseColor(value.replaceAll("\\s", "")));
                                                } catch (Exception ignore) {
                                                    title.setVisibility(View.VISIBLE);
                                                    image.setVisibility(View.GONE);
                                                    title.setText(value);
                                                }
                                                break;
                                            case NUMBER:
                                                try {
                                                    // Spaces and commas are stripped before parsing, so
                                                    // "1, 234.5" becomes 1234.5; anything
                                                    // Double.parseDouble rejects is shown unchanged.
                                                    String formatValue = value.replaceAll("[\\s,]", "");
                                                    // Same amount formatting as the CURRENCY case but
                                                    // with the extra false argument passed to
                                                    // StringUtils.getAmount.
                                                    title.setText(StringUtils.getAmount(currency,Double.parseDouble(formatValue),false));
                                                } catch (Exception e) {
                                                    title.setText(value);
                                                }
                                                break;
                                            case CURRENCY:
                                                try {
                                                    String formatValue = value.replaceAll("[\\s,]", "");
                                                    title.setText(StringUtils.getAmount(currency, Double.parseDouble(formatValue)));
                                                } catch (Exception e) {
                                                    title.setText(value);
                                                }
                                                break;
                                            // NONE leaves the cell's title and image as the
                                            // inflated layout defines them.
                                            case NONE:
                                                break;
                                        }

                                        FrameLayout.LayoutParams layoutParamsImage = (FrameLayout.LayoutParams) image.getLayoutParams();

                                        // Horizontal alignment is set first on both title and
                                        // image; the vertical case then ORs its flag into the same
                                        // value and applies the combined gravity. With no matching
                                        // vertical value, only the horizontal gravity is kept.
                                        int gravity = 0;
                                        switch (priorityConfig.align) {
                                            case LEFT:
                                                gravity |= Gravity.LEFT;
                                                title.setGravity(Gravity.LEFT);
                                                layoutParamsImage.gravity = Gravity.LEFT;
                                                break;
                                            case RIGHT:
                                                gravity |= Gravity.RIGHT;
                                                title.setGravity(Gravity.RIGHT);
                                                layoutParamsImage.gravity = Gravity.RIGHT;
                                                break;
                                            case CENTER:
                                                gravity |= Gravity.CENTER_HORIZONTAL;
                                                title.setGravity(Gravity.CENTER_HORIZONTAL);
                                                layoutParamsImage.gravity = Gravity.CENTER_HORIZONTAL;
                                                break;
                                        }

                                        switch (priorityConfig.vertical) {
                                            case CENTER:
                                                gravity |= Gravity.CENTER_VERTICAL;
                                                title.setGravity(gravity);
                                                layoutParamsImage.gravity = (gravity);
                                                break;
                                            case BOTTOM:
                                                gravity |= Gravity.BOTTOM;
                                                title.setGravity(gravity);
                                                layoutParamsImage.gravity = (gravity);
                                                break;
                                            case TOP:
                                                gravity |= Gravity.TOP;
                                                title.setGravity(gravity);
                                                layoutParamsImage.gravity = (gravity);
                                                break;
                                        }

                                        // Text colour comes from the config, with soft black used
                                        // when ViewUtils.getColorInt falls back to its default.
                                        title.setTextColor(ViewUtils.getColorInt(priorityConfig.color, ContextCompat.getColor(activity, R.color.vp_soft_black)));

                                        // COLOR cells keep the swatch colour set above, and NONE
                                        // cells are left alone; every other type gets the config
                                        // background behind its icon and the text colour as the
                                        // icon tint.
                                        if (priorityConfig.type != ConfigType.COLOR && priorityConfig.type != ConfigType.NONE) {
                                            image.setBackgroundColor(ViewUtils.getColorInt(priorityConfig.background, ContextCompat.getColor(activity, R.color.vp_white)));
                                            image.setColorFilter(ViewUtils.getColorInt(priorityConfig.color, ContextCompat.getColor(activity, R.color.vp_soft_black)));
                                        }

                                        // Cell and title share the config background, falling back
                                        // to white, so a cell reads as one block.
                                        viewItem.setBackgroundColor(ViewUtils.getColorInt(priorityConfig.background, ContextCompat.getColor(activity, R.color.vp_white)));
                                        title.setBackgroundColor(ViewUtils.getColorInt(priorityConfig.background, ContextCompat.getColor(activity, R.color.vp_white)));

                                        // Only the style flag changes; the title's current
                                        // typeface is kept, and REGULAR is treated the same as
                                        // NORMAL.
                                        Typeface typeFace = title.getTypeface();
                                        switch (priorityConfig.style) {
                                            case NORMAL:
                                                title.setTypeface(typeFace, Typeface.NORMAL);
                                                break;
                                            case BOLD:
                                                title.setTypeface(typeFace, Typeface.BOLD);
                                                break;
                                            case ITALIC:
                                                title.setTypeface(typeFace, Typeface.ITALIC);
                                                break;
                                            case BOLD_ITALIC:
                                                title.setTypeface(typeFace, Typeface.BOLD_ITALIC);
                                                break;
                                            case REGULAR:
                                                title.setTypeface(typeFace, Typeface.NORMAL);
                                                break;
                                        }

                                        // The cell takes the computed pixel width and fills the
                                        // row's height through TableRow layout params.
                                        tr.addView(viewItem, layoutParams);
                                    }

                                    // The row is attached only after all its cells are built, so
                                    // an early return above leaves no half-filled row in the
                                    // table.
                                    tb.addView(tr);
                                }
                            });

                            // The 20 ms pause spaces out the row posts; an interrupt ends the loop
                            // early, but the final task below is still posted, so the table is
                            // added with whatever rows were built.
                            try {
                                Thread.sleep(20);
                            } catch (InterruptedException ignored) {
                                break;
                            }

                        }

                        // Posted after every row task; scrollbar settings depend on the widest row
                        // found, and the table view joins the section only here.
                        ViewUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // When no row exceeds 100%, the table fits the visible width and
                                // the scrollbar is hidden; wider rows keep a visible, non-fading
                                // scrollbar.
                                if (maxWidth[0] <= 100) {
                                    hsv.setScrollbarFadingEnabled(true);
                                    hsv.setHorizontalScrollBarEnabled(false);
                                } else {
                                    hsv.setScrollbarFadingEnabled(false);
                                    hsv.setHorizontalScrollBarEnabled(true);
                                }
                                llSectionDataSets.addView(finalView);
                            }
                        });
                    }
                }, APIConstant.THREAD_WHAT_DATA_SETS, APIThread.THREAD_TYPE.DATA_SET_THREAD);
    }
}
