/*
 * Contract for finding, adding, replacing and removing fragments in a given FragmentManager, where
 * a fragment is identified by a title string or by the instance itself.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public interface IFragmentCallback {
    Fragment getFragment(FragmentManager fragmentManager, String title);
    Fragment addFragment(FragmentManager fragmentManager, int layoutId, Fragment fragment, String title);
    Fragment replaceFragment(FragmentManager fragmentManager, int layoutId, Fragment fragment, String title);
    void removeFragment(FragmentManager fragmentManager, String title);
    void removeFragment(FragmentManager fragmentManager, Fragment fragment);
}
