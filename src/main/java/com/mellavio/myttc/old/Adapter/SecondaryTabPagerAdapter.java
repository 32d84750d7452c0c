package com.mellavio.myttc.old.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.n;
import androidx.fragment.app.v;

import com.mellavio.myttc.old.Fragments.MapFragment;
import com.mellavio.myttc.old.Fragments.StopsFragment;

public class SecondaryTabPagerAdapter extends v {

    String[] titles;

    /**
     * Both fragments are created lazily in p and reused afterwards. Each getter returns null until
     * p has run for its position.
     */
    MapFragment secondFragment;

    StopsFragment firstFragment;

    public SecondaryTabPagerAdapter(n fm, String[] titles) {
        super(fm);
        this.titles = titles;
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
    public Fragment p(int position) {
        // Only positions 0 and 1 exist. A titles array longer than two would reach the null
        // default.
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
