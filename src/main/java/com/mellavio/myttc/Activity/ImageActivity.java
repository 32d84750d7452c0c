/*
 * Displays agency map images whose list is stored as JSON in preferences. With exactly one map,
 * the pager and tabs are hidden and a single ImageFragment goes into R.id.frameFragment. Otherwise
 * a tabbed pager shows one ImageFragment per map. onDestroy drops the held references and requests
 * garbage collection.
 */
package com.mellavio.myttc.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;

import com.mellavio.myttc.Fragment.ImageFragment;
import com.mellavio.myttc.R;
import com.mellavio.myttc.base.BaseActivity;
import com.mellavio.myttc.Util.AppUtils;
import com.mellavio.myttc.Util.Preferences;
import com.mellavio.transitprediction.Database.Model.Agency;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ImageActivity extends BaseActivity {
    /**
     * Read from preferences in loadMaps; the adapter below treats null as zero maps.
     */
    private List<Agency.AgencyMap> maps;
    private ViewPager pager;
    private ImageFragment imageFragment;

    private void setupPager() {
        try {
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
            AgencyMapTabAdapter adapter = new AgencyMapTabAdapter(getSupportFragmentManager());
            pager = (ViewPager) findViewById(R.id.pager);
            pager.setAdapter(adapter);
            tabLayout.setupWithViewPager(pager);
        } catch (Exception ex) {
        }
    }

    private void showSingleImage() {
        try {
            findViewById(R.id.pager).setVisibility(View.GONE);
            findViewById(R.id.tabs).setVisibility(View.GONE);
            findViewById(R.id.frameFragment).setVisibility(View.VISIBLE);

            // A map's name identifies its image; its title is not shown in single-image mode.
            imageFragment = ImageFragment.newInstance(maps.get(0).getName());
            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.add(R.id.frameFragment, imageFragment, "mImageFragment");
            trans.commit();
        } catch (Exception ex) {

        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void loadMaps() {
        try {
            // The toolbar is set up before the maps are read, with the app name as its title.
            setupToolbar(getString(R.string.app_name), null, true, false, true);

            maps = Preferences.getMaps(this, Preferences.PrefKey.MAPS_JSON);
            // Exactly one map gives the single view. Null, zero or several maps all go to the
            // pager, which shows no pages when maps is null or empty.
            if (maps != null && maps.size() == 1) {
                showSingleImage();
            } else {
                setupPager();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            AppUtils.animateTransition(ImageActivity.this);
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        try {
            loadMaps();
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onDestroy() {
        // super runs first; the fields are cleared and a collection is requested afterwards.
        super.onDestroy();
        try {
            imageFragment = null;
            pager = null;
            maps = null;
            System.gc();
            Runtime.getRuntime().gc();
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        if (item.getItemId() == android.R.id.home) {
            finish();
            AppUtils.animateTransition(ImageActivity.this);
        }
        // Returns true for every item, so none reaches the superclass handler.
        return true;
    }

    /*
    Adapters
     */
    /*
    AgencyMapTabAdapter
     */
    public class AgencyMapTabAdapter extends FragmentStatePagerAdapter {


        public AgencyMapTabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions index straight into maps, which is read at call time. The page count is
            // maps.size(), or 0 when no maps are stored.
            return ImageFragment.newInstance(maps.get(position).getName());
        }


        @Override
        public int getCount() {
            return maps == null ? 0 : maps.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab title comes from the map's title, while the page image is looked up by its
            // name.
            return maps.get(position).getTitle();
        }

    }
}
