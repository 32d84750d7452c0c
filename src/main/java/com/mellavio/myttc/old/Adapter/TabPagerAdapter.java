/*
 * Pages four tabs, built from FavoritesFragment, RoutesFragment, NearbyFragment and
 * StopNumberFragment and titled from the given array. getItem builds a new fragment every time it
 * is called. instantiateItem records whichever fragment the pager actually attaches, whether newly
 * created or restored. getCachedFragment therefore returns the live instance, not a new one.
 */
package com.mellavio.myttc.old.Adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.mellavio.myttc.old.Fragments.FavoritesFragment;
import com.mellavio.myttc.old.Fragments.NearbyFragment;
import com.mellavio.myttc.old.Fragments.RoutesFragment;
import com.mellavio.myttc.old.Fragments.StopNumberFragment;

public class TabPagerAdapter extends FragmentStatePagerAdapter {

    String[] titles;

    /**
     * Holds the fragments currently attached, keyed by position. instantiateItem adds an entry and
     * destroyItem removes it, so getCachedFragment returns null for any page not instantiated.
     */
    SparseArray<Fragment> fragments = new SparseArray<>();

    public TabPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before super runs, so the cache never hands out a fragment that is
        // being torn down.
        fragments.remove(position);
        super.destroyItem(container, position, object);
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
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns an existing fragment when it has one and calls getItem only otherwise, so
        // the stored entry is the attached instance.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions past 3 return null, so titles should have at most four entries.
        switch (position) {
            case 0:
                return new FavoritesFragment();
            case 1:
                return new RoutesFragment();
            case 2:
                return new NearbyFragment();
            case 3:
                return new StopNumberFragment();
            default:
                return null;
        }
    }

    public Fragment getCachedFragment(int position) {
        return fragments.get(position);
    }
}
