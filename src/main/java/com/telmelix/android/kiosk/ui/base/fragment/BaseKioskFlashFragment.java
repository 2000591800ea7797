/*
 * Takes its callback from the host activity and derives theme colors from the loaded catalog.
 * initAfterLoadFromStorage runs at the end of onCreate, after the base class has loaded the
 * catalog.
 */
package com.telmelix.android.kiosk.ui.base.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telmelix.android.kiosk.misc.util.ColorUtils;
import com.telmelix.android.kiosk.ui.base.listener.KioskFlashBannerCallback;

abstract class BaseKioskFlashFragment extends BaseFragment {

    protected KioskFlashBannerCallback callback;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Unlike the banner pages, which use their parent fragment, this callback comes from the
        // attached context. It stays null if the context does not implement
        // KioskFlashBannerCallback.
        if (context instanceof KioskFlashBannerCallback) {
            callback = (KioskFlashBannerCallback) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAfterLoadFromStorage();
    }

    protected abstract void initAfterLoadFromStorage();

    /**
     * These color getters dereference catalog, so they need a catalog that loadFromStorage
     * actually found.
     */
    @ColorInt
    public int getThemeBGColor() {
        return ColorUtils.getBgColor(mContext, catalog.getTheme().bg);
    }

    @ColorInt
    public int getThemeTextColor() {
        return ColorUtils.getTextColor(mContext, catalog.getTheme().text);
    }

    @ColorInt
    public int getScreenColor() {
        return ColorUtils.getScreenColor(mContext, catalog.getTheme().screen);

    }
}
