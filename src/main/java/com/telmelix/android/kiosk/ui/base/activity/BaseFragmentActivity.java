/*
 * Activity base that adds, replaces, removes and looks up fragments by tag through a
 * FragmentManager, committing each change with commitAllowingStateLoss. On creation it removes any
 * fragment held under a fixed set of tags. It also adds child views to a RelativeLayout with
 * explicit size and margins. Each method without a manager argument uses the support fragment
 * manager.
 */
package com.telmelix.android.kiosk.ui.base.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telmelix.android.kiosk.R;

public abstract class BaseFragmentActivity extends BaseActivity implements IFragmentCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so fragments the manager already holds under these tags are
        // removed before the subclass adds its own.
        removeAllFragments();
    }

    private void removeAllFragments() {
        // A new tag resource used by subclasses has to be added here to be cleared on creation.
        final int[] fragmentTagResources = new int[]{
                R.string.tag_dialog,
                R.string.tag_frag_content_left,
                R.string.tag_frag_content,
                R.string.tag_frag_content_right,
                R.string.tag_frag_content_data,
                R.string.tag_frag_content_data_add,
                R.string.tag_frag_content_list,
                R.string.tag_frag_floating_button_box,
                R.string.tag_frag_tag,
        };
        for (int fragmentTagResource : fragmentTagResources) {
            removeFragment(getString(fragmentTagResource));
        }
    }

    /**
     * Fills the parent in both directions, using the given margins.
     */
    protected void addView(RelativeLayout frameLayoutContain, View view, Margin margin) {
        addView(frameLayoutContain, view, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, margin);
    }

    /**
     * The margin must not be null. All four sides are copied onto new layout params.
     */
    protected void addView(RelativeLayout frameLayoutContain, View view, int width, int height, Margin margin) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.leftMargin = margin.leftMargin;
        layoutParams.rightMargin = margin.rightMargin;
        layoutParams.topMargin = margin.topMargin;
        layoutParams.bottomMargin = margin.bottomMargin;
        addView(frameLayoutContain, view, layoutParams);
    }

    protected void addView(RelativeLayout frameLayoutContain, View view, RelativeLayout.LayoutParams layoutParams) {
        frameLayoutContain.addView(view, layoutParams);
    }

    public Fragment addFragment(int frameLayoutContainId, Fragment fragment, String tag) {
        return addFragment(getSupportFragmentManager(), frameLayoutContainId, fragment, tag);
    }

    @Override
    public Fragment addFragment(FragmentManager fragmentManager, int frameLayoutContainId, Fragment fragment, String tag) {
        // A null fragment starts no transaction and returns null.
        if (fragment == null) {
            return null;
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(frameLayoutContainId, fragment, tag);
        // Commits even after the state has been saved, so the change can be lost if the activity
        // is later restored. The commit is also asynchronous.
        ft.commitAllowingStateLoss();
        return fragment;
    }

    public Fragment replaceFragment(int frameLayoutContainId, Fragment fragment, String tag) {
        return replaceFragment(getSupportFragmentManager(), frameLayoutContainId, fragment, tag);
    }

    @Override
    public Fragment replaceFragment(FragmentManager fragmentManager, int frameLayoutContainId, Fragment fragment, String tag) {
        if (fragment == null) {
            return null;
        }

        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Looked up before commit, so only the one fragment already committed under this tag is
        // removed. The remove and add happen in the same transaction.
        Fragment previousFragment = fragmentManager.findFragmentByTag(tag);
        if (previousFragment != null) {
            ft.remove(previousFragment);
        }

        ft.add(frameLayoutContainId, fragment, tag);
        ft.commitAllowingStateLoss();
        return fragment;
    }

    public void removeFragment(String tag) {
        removeFragment(getSupportFragmentManager(), tag);
    }

    @Override
    public void removeFragment(FragmentManager fragmentManager, String tag) {
        // A tag with no fragment resolves to null, and nothing is removed.
        removeFragment(fragmentManager, getFragment(fragmentManager, tag));
    }

    protected void removeFragment(Fragment fragmentToRemove) {
        removeFragment(getSupportFragmentManager(), fragmentToRemove);
    }

    @Override
    public void removeFragment(FragmentManager fragmentManager, Fragment fragmentToRemove) {
        // A null fragment is ignored without a transaction.
        if (fragmentToRemove != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.remove(fragmentToRemove);
            ft.commitAllowingStateLoss();
        }
    }

    public Fragment getFragment(String tag) {
        return getFragment(getSupportFragmentManager(), tag);
    }

    @Override
    public Fragment getFragment(FragmentManager fragmentManager, String tag) {
        return fragmentManager.findFragmentByTag(tag);
    }

    /**
     * The fields default to 0, so a new Margin adds no spacing.
     */
    public static class Margin {
        public int leftMargin;
        public int rightMargin;
        public int topMargin;
        public int bottomMargin;
    }
}
