package com.telmelix.android.kiosk.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.util.ColorUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.ScaleFactorUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBAssetImage;
import com.telmelix.android.kiosk.model.ui.box.BoxModel;
import com.telmelix.android.kiosk.model.ui.box.BoxSpace;
import com.telmelix.android.kiosk.ui.view.GifView;

import java.util.Locale;

/**
 * Shared view helpers: box spacing (margin and padding from BoxSpace / BoxModel), themed buttons
 * and backgrounds, text helpers, unit conversion, view size and thread helpers.
 */
public class ViewUtils {

    /**
     * Default corner radius, in dp, of themed backgrounds set through setThemeColor(view, bg, stroke).
     */
    private static final float DEF_RADIUS_DP = 4f;
    /**
     * Default stroke width, in dp, of themed backgrounds.
     */
    private static final int DEF_STROKE_DP = 1;

    private static Handler uiHandler;

    private ViewUtils() {
    }

    /**
     * Receives the size of a view once it has been laid out.
     */
    public interface ViewSizeCallback {
        void size(int width, int height);
    }

    //region threads

    /**
     * Posts the runnable to the main (UI) thread, so it runs after the current UI work even when
     * called from the UI thread.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        synchronized (ViewUtils.class) {
            if (uiHandler == null) {
                uiHandler = new Handler(Looper.getMainLooper());
            }
        }
        uiHandler.post(runnable);
    }

    public static Thread runOnBgThread(Runnable runnable) {
        return runOnBgThread(runnable, true);
    }

    /**
     * Starts the runnable on a new background thread and returns that thread, so callers can check
     * whether it is still alive. A daemon thread does not keep the process alive on its own.
     */
    public static Thread runOnBgThread(Runnable runnable, boolean isDaemon) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(isDaemon);
        thread.start();
        return thread;
    }

    //endregion

    //region units

    /**
     * Converts dp to pixels with the device's display metrics.
     */
    public static float getDpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Converts pixels to dp with the device's display metrics.
     */
    public static float getPxToDp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Bounds value to [min, max].
     */
    public static int applyMinMaxAndDefaultValue(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    //endregion

    //region colors

    /**
     * Keeps color when it parses as a color, otherwise returns def.
     */
    public static String applyValidOrDefaultColor(String color, String def) {
        return ColorUtils.isValidColor(color) ? color : def;
    }

    /**
     * Parses a color string such as "#RRGGBB"; a null, empty or invalid string gives def.
     */
    public static int getColorInt(String color, int def) {
        return ColorUtils.getColor(color, 100, def);
    }

    /**
     * A color is dark when its perceived brightness (ITU-R BT.601 weights) is below the middle.
     * Light content (for example white text) is then used on it.
     */
    public static boolean isDarkTheme(int color) {
        double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255d;
        return brightness < 0.5d;
    }

    /**
     * Tints the drawable with color (SRC_ATOP), keeping its shape.
     */
    public static void setColorFilterOnDrawable(Drawable drawable, int color) {
        if (drawable == null) {
            return;
        }
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Gives the view a gradient background from startColor to endColor (color strings) in the
     * given orientation and returns that gradient. An invalid color becomes transparent.
     */
    public static Drawable setGradient(View view, GradientDrawable.Orientation orientation, String startColor, String endColor) {
        return setGradient(view, orientation, getColorInt(startColor, Color.TRANSPARENT), getColorInt(endColor, Color.TRANSPARENT));
    }

    public static Drawable setGradient(View view, GradientDrawable.Orientation orientation, int startColor, int endColor) {
        GradientDrawable drawable = new GradientDrawable(orientation, new int[]{startColor, endColor});
        if (view != null) {
            view.setBackground(drawable);
        }
        return drawable;
    }

    /**
     * Same as setThemeColor, with background and stroke given as color resource ids.
     */
    public static void setThemeColorRes(View view, int bgColorRes, int strokeColorRes) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        setThemeColor(view, ContextCompat.getColor(context, bgColorRes), ContextCompat.getColor(context, strokeColorRes));
    }

    /**
     * Colors the view's background: fill bgColor, a 1dp stroke of strokeColor and 4dp corners.
     */
    public static void setThemeColor(View view, int bgColor, int strokeColor) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        setThemeColor(view, bgColor, strokeColor, getDpToPx(context, DEF_RADIUS_DP), true,
                Math.round(getDpToPx(context, DEF_STROKE_DP)));
    }

    /**
     * Colors the view's background with fill bgColor, stroke strokeColor of strokeWidth pixels and
     * corner radius in pixels. The view's own GradientDrawable background is recoloured when it
     * has one (mutated first when mutate is true, so views sharing the drawable keep theirs);
     * otherwise a new GradientDrawable is set.
     */
    public static void setThemeColor(View view, int bgColor, int strokeColor, float radius, boolean mutate, int strokeWidth) {
        if (view == null) {
            return;
        }
        GradientDrawable drawable;
        Drawable background = view.getBackground();
        if (background instanceof GradientDrawable) {
            drawable = (GradientDrawable) (mutate ? background.mutate() : background);
        } else {
            drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            view.setBackground(drawable);
        }
        drawable.setColor(bgColor);
        drawable.setStroke(strokeWidth, strokeColor);
        drawable.setCornerRadius(radius);
        view.invalidate();
    }

    //endregion

    //region themed buttons

    /**
     * Styles a text button: text, theme background filled with bgColor and outlined in textColor,
     * and text color. A null listener leaves the current one in place.
     */
    public static void setThemeProperty(TextView textView, String text, int bgColor, int textColor, View.OnClickListener onClickListener) {
        if (textView == null) {
            return;
        }
        textView.setText(text);
        textView.setTextColor(textColor);
        setThemeColor(textView, bgColor, textColor);
        if (onClickListener != null) {
            textView.setOnClickListener(onClickListener);
        }
    }

    /**
     * As above, with the text size in pixels scaled by the kiosk's font scale.
     */
    public static void setThemeProperty(TextView textView, String text, float textSize, int bgColor, int textColor, View.OnClickListener onClickListener) {
        if (textView == null) {
            return;
        }
        ScaleFactorUtils.setTextSize(textView.getContext(), textView, textSize);
        setThemeProperty(textView, text, bgColor, textColor, onClickListener);
    }

    /**
     * As above, also setting whether the text is shown in capitals.
     */
    public static void setThemeProperty(TextView textView, String text, float textSize, boolean isAllCaps, int bgColor, int textColor, View.OnClickListener onClickListener) {
        if (textView == null) {
            return;
        }
        textView.setAllCaps(isAllCaps);
        setThemeProperty(textView, text, textSize, bgColor, textColor, onClickListener);
    }

    /**
     * Sets margin and content padding (either may be null to keep the current one), corner radius
     * and elevation of a card, all in pixels.
     */
    public static void setCardViewProps(CardView cardView, BoxSpace margin, BoxSpace padding, float radius, float elevation) {
        if (cardView == null) {
            return;
        }
        if (margin != null) {
            applyMargin(cardView, margin);
        }
        if (padding != null) {
            cardView.setContentPadding(padding.left, padding.top, padding.right, padding.bottom);
        }
        cardView.setRadius(radius);
        cardView.setCardElevation(elevation);
        cardView.setMaxCardElevation(elevation);
    }

    //endregion

    //region box spaces

    /**
     * Sets the view's margins in pixels, when its layout params support margins.
     */
    public static void applyMargin(View view, BoxSpace margin) {
        applyMarginAndPadding(view, null, margin, null, true, false);
    }

    /**
     * Sets the view's padding in pixels.
     */
    public static void applyPadding(View view, BoxSpace padding) {
        applyMarginAndPadding(view, null, null, padding, false, true);
    }

    public static ViewGroup.LayoutParams applyMarginAndPadding(View view, BoxSpace margin, BoxSpace padding) {
        return applyMarginAndPadding(view, null, margin, padding, true, true);
    }

    public static ViewGroup.LayoutParams applyMarginAndPadding(View view, BoxModel boxModel) {
        return applyMarginAndPadding(view, boxModel, true, true);
    }

    /**
     * Applies a config BoxModel's margin and/or padding. Its values are scaled by the kiosk's
     * pixel scale factors (X for left and right, Y for top and bottom).
     */
    public static ViewGroup.LayoutParams applyMarginAndPadding(View view, BoxModel boxModel, boolean isApplyMargin, boolean isApplyPadding) {
        if (view == null) {
            return null;
        }
        if (boxModel == null) {
            return view.getLayoutParams();
        }
        return applyMarginAndPadding(view, view.getContext(), boxModel.margin, boxModel.padding, isApplyMargin, isApplyPadding);
    }

    /**
     * Applies margin (when isApplyMargin) and padding (when isApplyPadding). With a context the
     * values are scaled by the kiosk's pixel scale factors; with null they are taken as pixels. A
     * null BoxSpace leaves that part unchanged. Returns the view's layout params (null when the
     * view is null or has none).
     */
    public static ViewGroup.LayoutParams applyMarginAndPadding(View view, Context context, BoxSpace margin, BoxSpace padding, boolean isApplyMargin, boolean isApplyPadding) {
        if (view == null) {
            return null;
        }
        float factorX = context == null ? 1f : ScaleFactorUtils.getScaleFactorX(context);
        float factorY = context == null ? 1f : ScaleFactorUtils.getScaleFactorY(context);

        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (isApplyMargin && margin != null && params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
            marginParams.setMargins(Math.round(margin.left * factorX), Math.round(margin.top * factorY),
                    Math.round(margin.right * factorX), Math.round(margin.bottom * factorY));
            view.setLayoutParams(marginParams);
        }
        if (isApplyPadding && padding != null) {
            view.setPadding(Math.round(padding.left * factorX), Math.round(padding.top * factorY),
                    Math.round(padding.right * factorX), Math.round(padding.bottom * factorY));
        }
        return params;
    }

    /**
     * Sets the view's padding given in dp.
     */
    public static void setPadding(View view, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        view.setPadding(Math.round(getDpToPx(context, left)), Math.round(getDpToPx(context, top)),
                Math.round(getDpToPx(context, right)), Math.round(getDpToPx(context, bottom)));
    }

    //endregion

    //region views

    /**
     * Adds child to parent, first detaching it from any parent it already has, so a section view
     * can be moved between containers.
     */
    public static void addView(ViewGroup parent, View child) {
        if (parent == null || child == null) {
            return;
        }
        ViewParent oldParent = child.getParent();
        if (oldParent == parent) {
            return;
        }
        if (oldParent instanceof ViewGroup) {
            ((ViewGroup) oldParent).removeView(child);
        }
        parent.addView(child);
    }

    /**
     * Reports the view's size once it has been laid out with a non-zero width or height. The
     * callback always runs after this method returns, on the UI thread.
     */
    public static void getViewSize(final View view, final ViewSizeCallback callback) {
        if (view == null || callback == null) {
            return;
        }
        if (view.getWidth() > 0 || view.getHeight() > 0) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    callback.size(view.getWidth(), view.getHeight());
                }
            });
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (view.getWidth() > 0 || view.getHeight() > 0) {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    callback.size(view.getWidth(), view.getHeight());
                }
            }
        });
    }

    /**
     * Shows an asset image (such as the kiosk home icon): a stored GIF plays in gifView, any other
     * image loads into imageView at the target size. defaultRes is shown until then, and when
     * there is no asset image at all.
     */
    public static void setAssetImage(Context context, final ImageView imageView, final GifView gifView, final int defaultRes,
                                     final int targetWidth, final int targetHeight, DBAssetImage assetImage) {
        if (imageView == null) {
            return;
        }
        if (assetImage == null || !assetImage.hasImage()) {
            if (gifView != null) {
                gifView.setVisibility(View.GONE);
            }
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(defaultRes);
            return;
        }
        ImageUtils.setGifAndImage(context, assetImage.getImage(), VirtuboxImageSize.ORIGINAL, new ImageUtils.SimpleGifViewCallback() {
            @Override
            public int getImageResource() {
                return defaultRes;
            }

            @Override
            public ImageView getImageView() {
                return imageView;
            }

            @Override
            public int getTargetWidth() {
                return targetWidth;
            }

            @Override
            public int getTargetHeight() {
                return targetHeight;
            }

            @Override
            public GifView getGifView() {
                return gifView;
            }
        }, true);
    }

    //endregion

    //region text

    /**
     * Sets the text and shows the view; empty text hides it.
     */
    public static void setText(TextView textView, String text) {
        setText(textView, text, true);
    }

    /**
     * Sets the text. With isHideIfEmpty, an empty text hides the view and any other text shows
     * it; without it the visibility is left alone.
     */
    public static void setText(TextView textView, String text, boolean isHideIfEmpty) {
        if (textView == null) {
            return;
        }
        textView.setText(text == null ? "" : text);
        if (isHideIfEmpty) {
            textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Sets the default (theme2_text_size) text size, scaled by the kiosk's font scale.
     */
    public static void setTextSize(Context context, TextView textView) {
        setTextSize(context, textView, R.dimen.theme2_text_size);
    }

    /**
     * Sets the text size from a dimension resource, scaled by the kiosk's font scale.
     */
    public static void setTextSize(Context context, TextView textView, int dimenRes) {
        if (context == null || textView == null) {
            return;
        }
        ScaleFactorUtils.setTextSize(context, textView, context.getResources().getDimension(dimenRes));
    }

    /**
     * Lets the text size follow the view's size (uniform auto-size).
     */
    public static void setTextSizeTypeUniform(TextView textView) {
        if (textView == null) {
            return;
        }
        TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }

    public static boolean setHighLightText(TextView textView, String text, String query, int textColor, int bgColor) {
        return setHighLightText(textView, text, query, textColor, bgColor, true);
    }

    /**
     * Sets text on the view, marking every case-insensitive occurrence of query in reverse colors
     * (textColor as background, bgColor as text) when isHighLight. Returns whether query occurs in
     * text.
     */
    public static boolean setHighLightText(TextView textView, String text, String query, int textColor, int bgColor, boolean isHighLight) {
        if (textView == null) {
            return false;
        }
        if (text == null) {
            text = "";
        }
        if (TextUtils.isEmpty(query)) {
            textView.setText(text);
            return false;
        }
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerQuery = query.toLowerCase(Locale.getDefault());
        int index = lowerText.indexOf(lowerQuery);
        if (index < 0) {
            textView.setText(text);
            return false;
        }
        if (!isHighLight) {
            textView.setText(text);
            return true;
        }
        SpannableString spannable = new SpannableString(text);
        while (index >= 0) {
            int end = index + lowerQuery.length();
            spannable.setSpan(new BackgroundColorSpan(textColor), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(bgColor), index, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = lowerText.indexOf(lowerQuery, end);
        }
        textView.setText(spannable);
        return true;
    }

    /**
     * Cuts text down to the part around the first case-insensitive occurrence of query, keeping
     * range characters on each side and marking cut ends with "...". Without a match the text is
     * returned whole.
     */
    public static String getTextRange(String text, String query, int range) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(query)) {
            return text;
        }
        int index = text.toLowerCase(Locale.getDefault()).indexOf(query.toLowerCase(Locale.getDefault()));
        if (index < 0) {
            return text;
        }
        int start = Math.max(0, index - range);
        int end = Math.min(text.length(), index + query.length() + range);
        return (start > 0 ? "..." : "") + text.substring(start, end) + (end < text.length() ? "..." : "");
    }

    /**
     * Hides the soft keyboard shown for the window of windowToken.
     */
    public static void hideSoftKey(Context context, IBinder windowToken) {
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    //endregion

    //region action bar

    public static void showActionBar(Activity activity) {
        setActionBarVisible(activity, true);
    }

    public static void hideActionBar(Activity activity) {
        setActionBarVisible(activity, false);
    }

    public static boolean isActionBarVisible(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                return actionBar.isShowing();
            }
        }
        if (activity != null && activity.getActionBar() != null) {
            return activity.getActionBar().isShowing();
        }
        return false;
    }

    /**
     * Shows a hidden action bar or hides a shown one; returns whether it is visible afterwards.
     */
    public static boolean toggleActionBar(Activity activity) {
        boolean isVisible = !isActionBarVisible(activity);
        setActionBarVisible(activity, isVisible);
        return isVisible;
    }

    private static void setActionBarVisible(Activity activity, boolean isVisible) {
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                if (isVisible) {
                    actionBar.show();
                } else {
                    actionBar.hide();
                }
                return;
            }
        }
        if (activity != null && activity.getActionBar() != null) {
            if (isVisible) {
                activity.getActionBar().show();
            } else {
                activity.getActionBar().hide();
            }
        }
    }

    //endregion
}
