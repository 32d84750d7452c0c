/*
 * Shows the offline transit maps whose list is stored under the MAPS_JSON preference. With exactly
 * one map, the pager and tabs are hidden and a single OfflineMapFragment is placed in the frame;
 * otherwise a ViewPager with tabs shows one fragment per map through MapPagerAdapter. The
 * "pagerNo" intent extra picks the first tab shown. The maps list is shared by both paths, and the
 * adapter reads it each time it builds a page or title.
 */
package com.mellavio.myttc.old.Activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mellavio.myttc.R;
import com.mellavio.myttc.old.Fragments.OfflineMapFragment;
import com.mellavio.myttc.old.Util.PreferenceUtils;
import com.mellavio.myttc.old.Util.PreferenceUtils.PreferenceKey;
import com.mellavio.myttc.old.base.BaseActivity;
import com.mellavio.transitprediction.Model.Agency;
import com.google.android.material.tabs.TabLayout;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class ImageActivity extends BaseActivity {

    /**
     * Read from preferences in loadMaps; may be null when nothing is stored, and the adapter then
     * reports no pages.
     */
    private List<Agency.AgencyMap> maps;
    /**
     * Stays null in the single-map case, which loadMaps checks before selecting a page.
     */
    private ViewPager pager;
    private OfflineMapFragment imageFragment;


    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(context));
    }

    /**
     * Uses only the first map's name, so loadMaps calls this only when the list holds exactly one
     * map.
     */
    private void showSingleMap() {
        try {
            findViewById(R.id.pager).setVisibility(View.GONE);
            findViewById(R.id.tabs).setVisibility(View.GONE);

            findViewById(R.id.frameFragment).setVisibility(View.VISIBLE);

            imageFragment = OfflineMapFragment.newInstance(maps.get(0).getName());

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Added under the "mImageFragment" tag in the frame made visible above.
            transaction.add(R.id.frameFragment,imageFragment,"mImageFragment");
            transaction.commit();

        } catch (Exception ignored) {
        }
    }

    
    public void loadMaps() {
        try {
            initToolbar(getString(R.string.offline_maps), "", true, false);

            maps = new ArrayList<>();

            maps = PreferenceUtils.getAgencyMaps(this, PreferenceKey.MAPS_JSON);
            // A null list also takes the pager path, where getCount returns 0 and no tabs appear.
            if (maps != null && maps.size() == 1) {
                showSingleMap();
            } else {
                setupPager();

            }

            // The "pagerNo" extra selects the starting tab and defaults to the first one. A single
            // map has no pager.
            if (pager != null) {
                int pagerNo = getIntent().getIntExtra("pagerNo", 0);
                pager.setCurrentItem(pagerNo);
                pager.setOffscreenPageLimit(0);
            }
            loadAd(R.string.adMain4);
        } catch (Exception  unused) {
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image);
        try {
            loadMaps();
        } catch (Exception unused) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_activity, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // After super.onDestroy, drops the fragment, pager and map list references before
            // asking for garbage collection.
            imageFragment = null;
            pager = null;
            maps = null;

            System.gc();
            Runtime.getRuntime().gc();

        } catch (Exception unused2) {}

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // Home closes the screen; every item returns true, so the default menu handling in
            // super is never reached.
            finish();
        }
        return true;
    }

    private void setupPager() {
        try {
            // Binding the tabs to the pager takes tab titles from MapPagerAdapter.getPageTitle.
            TabLayout tabLayout = findViewById(R.id.tabs);
            MapPagerAdapter mapPagerAdapter = new MapPagerAdapter(getSupportFragmentManager());
            pager = findViewById(R.id.pager);
            pager.setAdapter(mapPagerAdapter);
            tabLayout.setupWithViewPager(pager);
        } catch (Exception unused) {
        }
    }

    /**
     * Page count (0 without a stored list), titles and fragments are read from the activity's maps
     * list at call time. Each page gets a new OfflineMapFragment built from that map's name.
     */
    public class MapPagerAdapter extends FragmentStatePagerAdapter {
        public MapPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // The pager asks for pages by position, so index i is the map's position in the list.
            return OfflineMapFragment.newInstance(maps.get(i).getName());
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return maps.get(i).getTitle();
        }

        @Override
        public int getCount() {
            return maps == null ? 0 : maps.size();
        }
    }
}
