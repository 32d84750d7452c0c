/*
 * Runs the app's preference screen. The activity only sets its layout and toolbar. The nested
 * fragment loads the preference XML, links three entries to helper actions and reacts to
 * preference changes. It listens to the shared preferences only between onResume and onPause, so
 * changes made while it is paused are not handled. A theme change is passed to App.setTheme, and
 * from the second change on it also recreates the activity. Three list preferences show their
 * chosen entry as their summary. Errors in each step are swallowed.
 */
package com.mellavio.myttc.old.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import com.mellavio.myttc.R;
import com.mellavio.myttc.old.App;
import com.mellavio.myttc.old.Util.AppHelpers;
import com.mellavio.myttc.old.base.BaseActivity;

public class SettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_settings);
            setupToolbar("Settings", "", true, false);

        } catch (Exception ex) {

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow closes the screen.
                this.finish();
                break;
        }

        // Every menu item is reported as handled, including ids that match no case.
        return true;
    }

    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Stays true until the first pref_theme change seen by this fragment instance, so that
         * first change applies the theme without recreating the activity; every later change
         * recreates it.
         */
        private boolean themeUnchanged = true;
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            try{
                super.onCreate(savedInstanceState);
                addPreferencesFromResource(R.xml.settings);

                // Each key must exist in settings.xml. A missing one makes findPreference return
                // null, and the outer catch then skips the listeners registered after it.
                // Returning false from a click listener leaves the preference's default click
                // handling in place.
                findPreference("New").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AppHelpers.showWhatsNewDialog(getActivity());
                        return false;
                    }
                });
                findPreference("Filter").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AppHelpers.showAgencyFilterDialog(getActivity(), false);
                        return false;
                    }
                });
                findPreference("BETA_VERSION").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AppHelpers.openBetaTesting(getActivity());
                        return false;
                    }
                });
            }catch (Exception ex){}

        }

        @Override
        public void onPause() {
            super.onPause();
            try
            {
                getPreferenceManager().getSharedPreferences()
                        .unregisterOnSharedPreferenceChangeListener(this);
            }catch (Exception ex){}

        }

        @Override
        public void onResume() {
            super.onResume();
            try
            {
                getPreferenceManager().getSharedPreferences()
                        .registerOnSharedPreferenceChangeListener(this);
            }catch (Exception ex){}

        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
            try
            {
                // For a key not on this screen p is null. The summary step below then throws,
                // which is caught.
                Preference p = findPreference(key);
                if(key.equals("pref_theme"))
                {
                    if (!themeUnchanged) {
                        // recreate is called before the new theme is stored by App.setTheme on the
                        // next line.
                        getActivity().recreate();
                    }
                    App.setTheme(((ListPreference)p).getValue());
                    themeUnchanged = false;
                }

                if(key.equals("pref_theme") || key.equals("pref_city") || key.equals("listPref")) {
                    // This cast assumes each of the three keys is a ListPreference. getEntry gives
                    // the label shown to the user, not the stored value.
                    p.setSummary(((ListPreference)p).getEntry());
                }

            }catch (Exception ex){}

        }
    }
}
