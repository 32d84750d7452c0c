package com.mellavio.myttc.old.Adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.n;
import androidx.fragment.app.v;

import com.mellavio.myttc.old.Fragments.FavoritesFragment;
import com.mellavio.myttc.old.Fragments.NearbyFragment;
import com.mellavio.myttc.old.Fragments.RoutesFragment;
import com.mellavio.myttc.old.Fragments.StopNumberFragment;

public class TabPagerAdapter extends v {

    String[] titles;

    /**
     * Holds the fragments currently attached, keyed by position. g adds an entry and a removes it,
     * so getCachedFragment returns null for any page not instantiated.
     */
    SparseArray<Fragment> fragments = new SparseArray<>();

    public TabPagerAdapter(n fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.a(container, position, object);
    }

    @Override
    public int c() {
        return titles.length;
    }

    @Override
    public CharSequence e(int position) {
        return titles[position];
    }

    @Override
    public Object g(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.g(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    /**
     * Only positions 0 to 3 have fragments, so titles should have four entries; any other position
     * returns null.
     */
    @Override
    public Fragment p(int position) {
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
