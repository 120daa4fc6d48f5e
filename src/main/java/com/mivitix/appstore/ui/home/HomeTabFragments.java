/*
 * Turns a tab index into a new fragment for the home content area, matching the order of
 * HomeActivity's tab labels. Each call returns a fresh instance; any index outside 0 to 4 gets the
 * find tab.
 */
package com.mivitix.appstore.ui.home;

import androidx.fragment.app.Fragment;

import com.mivitix.appstore.ui.home.fragment.ClassifyFragment;
import com.mivitix.appstore.ui.home.fragment.FindFragment;
import com.mivitix.appstore.ui.home.fragment.MineFragment;
import com.mivitix.appstore.ui.home.fragment.PushFragment;
import com.mivitix.appstore.ui.home.fragment.ShareFragment;

public final class HomeTabFragments {

    private HomeTabFragments() {
    }

    /**
     * Never returns null; for example create(7) or create(-1) both give a FindFragment.
     */
    public static Fragment create(int position) {
        switch (position) {
            case 0:
                return new MineFragment();
            case 1:
                return new FindFragment();
            case 2:
                return new ShareFragment();
            case 3:
                return new ClassifyFragment();
            case 4:
                return new PushFragment();
            default:
                return new FindFragment();
        }
    }
}
