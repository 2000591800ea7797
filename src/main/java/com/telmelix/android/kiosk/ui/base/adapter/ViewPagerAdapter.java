/*
 * Feeds a ViewPager from a list of fragments and an optional parallel list of page titles. It uses
 * FragmentStatePagerAdapter, so off-screen pages can have their state saved and be destroyed. Each
 * fragment is added only once. With removeCache set, every notifyDataSetChanged makes the pager
 * recreate all pages.
 */
package com.telmelix.android.kiosk.ui.base.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Fragment> listFragment;
    private ArrayList<String> listNames;
    private boolean removeCache;

    public ViewPagerAdapter(FragmentManager fragmentManager) {
        this(fragmentManager, new ArrayList<Fragment>(), new ArrayList<String>());
    }

    public ViewPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> listFragment) {
        this(fragmentManager, listFragment, new ArrayList<String>());
    }

    public ViewPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> listFragment, ArrayList<String> listNames) {
        this(fragmentManager, listFragment, listNames, false);
    }

    public ViewPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> listFragment, ArrayList<String> listNames, boolean removeCache) {
        super(fragmentManager);
        // Both lists are kept as given, not copied, so addFragment and clear change the caller's
        // lists too.
        this.listFragment = listFragment;
        this.listNames = listNames;
        this.removeCache = removeCache;
    }

    @Override
    public Fragment getItem(int i) {
        return listFragment.get(i);
    }

    @Override
    public int getCount() {
        return listFragment.size();
    }

    /**
     * Ignores null and already-listed fragments. No title is recorded here, and getPageTitle pairs
     * titles with fragments by index.
     */
    public void addFragment(Fragment fragment) {
        if (fragment != null && !listFragment.contains(fragment)) {
            listFragment.add(fragment);
        }
    }

    public void addFragment(Fragment fragment, String name) {
        if (fragment != null && !listFragment.contains(fragment)) {
            listFragment.add(fragment);
            listNames.add(name);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions beyond the names list fall back to the superclass title.
        if (position >= 0 && position < listNames.size()) {
            return listNames.get(position);
        } else {
            return super.getPageTitle(position);
        }
    }

    /**
     * Callers must follow this with notifyDataSetChanged, because the pager is not told here that
     * the count changed.
     */
    public void clear() {
        listFragment.clear();
        listNames.clear();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        if (removeCache) {
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }
}
