/*
 * Pages two fragments, a StopsFragment at position 0 and a MapFragment at position 1, titled from
 * the given array. getItem creates each fragment on its first request and returns the same
 * instance afterwards. The two getters hand those instances to callers.
 */
package com.mellavio.myttc.old.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mellavio.myttc.old.Fragments.MapFragment;
import com.mellavio.myttc.old.Fragments.StopsFragment;

public class SecondaryTabPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Its length sets the page count. getItem handles only positions 0 and 1 and returns null for
     * any other.
     */
    String[] titles;

    /**
     * Both fragments are created lazily in getItem and reused afterwards. Each getter returns null
     * until getItem has run for its position.
     */
    MapFragment secondFragment;

    StopsFragment firstFragment;

    public SecondaryTabPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                if (firstFragment == null) {
                    firstFragment = new StopsFragment();
                }

                return firstFragment;
            case 1:
                if (secondFragment == null) {
                    secondFragment = new MapFragment();
                }

                return secondFragment;
            default:
                return null;
        }
    }

    public MapFragment getSecondFragment() {
        return secondFragment;
    }

    public StopsFragment getFirstFragment() {
        return firstFragment;
    }
}
