/*
 * Plays a view animation on click or on demand, then runs a listener when it ends. String keys
 * resolve to ClickAnimType: its NA value skips animation and calls the listener directly, and
 * other values load their anim resource. A static lastView tracks the view being animated.
 * Starting a new animation first clears the previous view's animation, and the end callback clears
 * the slot again. Every overload returns quietly on a null view or a null context.
 */
package com.telmelix.android.kiosk.ui.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.AnimRes;

import com.telmelix.android.kiosk.R;

public class AnimUtils {

    /**
     * Holds the view whose animation was started last and has not yet ended. It is shared by all
     * callers, so only one view is tracked at a time.
     */
    private static View lastView;

    private AnimUtils() {
    }

    /**
     * Unknown or empty keys map to ZOOM_IN_ZOOM_OUT, not NA. The view therefore animates unless
     * "na" is given, in any letter case.
     */
    public static void clickAnim(View view, String type, View.OnClickListener onClickListener) {
        if (view == null) {
            return;
        }
        ClickAnimType clickAnimType = ClickAnimType.getByType(type);
        clickAnim(view, clickAnimType, onClickListener);
    }

    public static void clickAnim(View view, ClickAnimType clickAnimType, View.OnClickListener onClickListener) {
        if (view == null) {
            return;
        }
        // NA installs the caller's listener unchanged, so clicks act at once with no animation.
        if (clickAnimType == ClickAnimType.NA) {
            view.setOnClickListener(onClickListener);
        } else {
            Context context = view.getContext();
            if (context == null) {
                return;
            }
            clickAnim(view, clickAnimType.animId, onClickListener);
        }
    }

    public static void clickAnim(final View view, @AnimRes final int animId, final View.OnClickListener onClickListener) {
        if (view == null) {
            return;
        }
        if (view.getContext() == null) {
            return;
        }
        // Replaces any existing click listener. The caller's listener runs only after the
        // animation ends, so the click's effect waits for the full animation.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyAnimation(v, animId, onClickListener);
            }
        });
    }

    public static void applyAnimation(View view, String animType, View.OnClickListener onAnimEndListener) {
        if (view == null) {
            return;
        }
        ClickAnimType clickAnimType = ClickAnimType.getByType(animType);
        applyAnimation(view, clickAnimType, onAnimEndListener);
    }

    public static void applyAnimation(View view, ClickAnimType clickAnimType, View.OnClickListener onAnimEndListener) {
        if (view == null) {
            return;
        }
        // NA calls the listener at once with the same view, just as the end of an animation would.
        if (clickAnimType == ClickAnimType.NA) {
            if (onAnimEndListener != null) {
                onAnimEndListener.onClick(view);
            }
        } else {
            Context context = view.getContext();
            if (context == null) {
                return;
            }
            applyAnimation(view, clickAnimType.animId, onAnimEndListener);
        }
    }

    public static void applyAnimation(final View view, @AnimRes int animId, View.OnClickListener onAnimEndListener) {
        // -1 keeps the duration declared in the anim resource.
        applyAnimation(view, animId, -1, onAnimEndListener);
    }

    public static void applyAnimation(final View view, @AnimRes int animId, long duration, final View.OnClickListener onAnimEndListener) {
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        if (context == null) {
            return;
        }

        // Clears the earlier view's animation before taking over the shared slot, so only this
        // view is tracked.
        if (lastView != null) {
            lastView.setAnimation(null);
        }
        lastView = view;
        Animation animation = AnimationUtils.loadAnimation(context, animId);
        // Only a positive duration overrides the resource value; 0 or -1 leaves it as declared.
        if (duration > 0) {
            animation.setDuration(duration);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener receives the animated view. After it runs, the animation is
                // detached and the shared slot is emptied.
                if (onAnimEndListener != null) {
                    onAnimEndListener.onClick(view);
                }
                view.setAnimation(null);
                lastView = null;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * Click animation styles, each pairing a string key with an anim resource. NA's resource id is
     * 0, and the type-based overloads never load it because they route NA around the animation.
     */
    public enum ClickAnimType {
        ZOOM_IN_ZOOM_OUT("zoom_in_zoom_out", R.anim.anim_zoom_in_zoom_out),
        NA("na", 0);

        private String type;
        private int animId;

        ClickAnimType(String type, @AnimRes int animId) {
            this.type = type;
            this.animId = animId;
        }

        public static ClickAnimType getByType(String type) {
            return getByType(type, ClickAnimType.ZOOM_IN_ZOOM_OUT);
        }

        public static ClickAnimType getByType(String type, ClickAnimType defaultClickAnimType) {
            if (!TextUtils.isEmpty(type)) {
                for (ClickAnimType clickAnimType : ClickAnimType.values()) {
                    // Case-insensitive, so "NA" and "na" both match.
                    if (type.equalsIgnoreCase(clickAnimType.type)) {
                        return clickAnimType;
                    }
                }
            }
            return defaultClickAnimType;
        }
    }
}
