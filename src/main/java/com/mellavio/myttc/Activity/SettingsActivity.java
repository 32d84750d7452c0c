/*
 * Hosts the settings screen and the preference fragment behind it. The activity sets up the
 * toolbar, logs the screen and stores SHOW_HELP as false. SettingsFragment builds its entries from
 * the settings XML and wires click actions such as a forced transit-data reload, city change,
 * agency filter and links. It also mirrors chosen values into each entry's summary. Summaries are
 * filled once in onCreate and then kept current by the change listener, which is attached only
 * between onResume and onPause. Theme and prediction-layout choices are also pushed into App's
 * static fields.
 */
package com.mellavio.myttc.Activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

import com.mellavio.myttc.App;
import com.mellavio.myttc.R;
import com.mellavio.myttc.Util.AppUtils;
import com.mellavio.myttc.Util.Preferences;
import com.mellavio.myttc.base.BaseActivity;

public class SettingsActivity extends BaseActivity {

    @Override
    public void onBackPressed() {
      // The transition is requested before super.onBackPressed finishes the activity.
      AppUtils.animateTransition(this);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If any step here throws, the activity closes instead of showing a half-built screen.
        try {
            setContentView(R.layout.activity_settings);
            setupToolbar("Settings", null, true, false, true);
            logScreen("Settings", 0);
            Preferences.putBooleanByKey(this, "SHOW_HELP", false);
        } catch (Exception e) {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            exitSettings();
        }
        // Consumes every menu item, not only home.
        return true;
    }

    private void exitSettings() {
        finish();
        AppUtils.animateTransition(this);
    }

    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        /**
         * Lets the first APP_THEME call, made from onCreate, apply the theme without recreating
         * the activity. Each recreation builds a new fragment with this flag true again, so
         * without it every onCreate would trigger another recreation.
         */
        private boolean isFirstThemeChange = true;

        /**
         * The network check comes first, so the dialog never appears while offline; a toast is
         * shown instead.
         */
        private void confirmForceReload() {
            try {
                if (!AppUtils.isNetworkAvailable(getActivity())) {
                    AppUtils.showToastRes(getActivity(), R.string.no_internet);
                    return;
                }
                AlertDialog.Builder builder = AppUtils.createDialogBuilder(getActivity(), R.string.force_reload, R.string.force_reload_transit_dialog_message);
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            // Both flags are stored as true before reloadTransitData runs.
                            Preferences.putBoolean(getActivity(), Preferences.PrefKey.RELOAD_TRANSIT_DATA, true);
                            Preferences.putBoolean(getActivity(), Preferences.PrefKey.AUTO_RELOAD_TRANSIT_DATA, true);
                            AppUtils.reloadTransitData(getActivity());
                        } catch (Exception e) {

                        }
                    }
                });
                builder.create().show();
            } catch (Exception e) {
            }
        }

        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            try {
                addPreferencesFromResource(R.xml.settings);
                // Called with null SharedPreferences because onSharedPreferenceChanged looks the
                // entry up by key alone. This fills the summaries before onResume registers the
                // listener.
                onSharedPreferenceChanged(null, "TEMPERATURE");
                onSharedPreferenceChanged(null, "WEATHER_CITY");
                onSharedPreferenceChanged(null, "APP_THEME");
                findPreference("FORCE_RELOAD_TRANSIT_DATA").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        // Returning false leaves the preference's default click handling in place.
                        confirmForceReload();
                        return false;
                    }
                });
                findPreference("BETA_VERSION").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        AppUtils.openBetaVersion(getActivity());
                        return false;
                    }
                });
                findPreference("CHANGE_METRO_AREA")
                        .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                AppUtils.changeCity(getActivity());
                                return false;
                            }
                        });
                findPreference("PRIVACY_POLICY")
                        .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                AppUtils.handleLink(getActivity(), "privacy");
                                return false;
                            }
                        });
                findPreference("ABOUT")
                        .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                AppUtils.handleLink(getActivity(), "about");
                                return false;
                            }
                        });
                findPreference("Filter")
                        .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                AppUtils.showAgencyFilterDialog(getActivity(), false);
                                return false;
                            }
                        });
                // When the new layout is not offered, its entry is removed, so neither its summary
                // nor App.newPredictionLayout is set here.
                if (!Preferences.getBoolean(getActivity(), Preferences.PrefKey.NEW_PREDICTION_AVAILABLE)) {
                    Preference preference =findPreference("NEW_PREDICTION_SETTINGS");
                    getPreferenceScreen().removePreference(preference);
                } else {
                    onSharedPreferenceChanged(null, "NEW_PREDICTION_SETTINGS");
                }
            } catch (Exception e) {

            }
        }

        public void onPause() {
            super.onPause();
            try {
                // Pairs with registration in onResume. Changes made while the fragment is paused
                // reach no summary or App field through this listener.
                getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            } catch (Exception e) {

            }
        }

        public void onResume() {
            super.onResume();
            try {
                getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            } catch (Exception e) {

            }
        }

        /**
         * Works from the key alone. A ListPreference shows its visible entry label as summary, an
         * EditTextPreference shows its text, and other types are left unchanged. For a key not on
         * the screen, findPreference gives null and neither branch runs.
         */
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
            try {
                Preference findPreference = findPreference(str);
                if (findPreference instanceof ListPreference) {
                    ListPreference listPreference = (ListPreference) findPreference;
                    findPreference.setSummary(listPreference.getEntry());
                    if (str.equals("APP_THEME")) {
                        if (!isFirstThemeChange)
                            getActivity().recreate();
                        // The stored value, not the visible label, is what goes to App.setTheme.
                        App.setTheme(listPreference.getValue());
                        isFirstThemeChange = false;
                    } else if (str.equals("NEW_PREDICTION_SETTINGS")) {
                        // The choice is decided from the visible entry label. Only a label exactly
                        // equal to "New Layout" turns the new layout on; any other entry turns it
                        // off and stores false.
                        if (listPreference.getEntry().toString().equals("New Layout")) {
                            App.newPredictionLayout = true;
                            Preferences.putBoolean(getActivity(), Preferences.PrefKey.NEW_PREDICTION, true);
                        } else {
                            App.newPredictionLayout = false;
                            Preferences.putBoolean(getActivity(), Preferences.PrefKey.NEW_PREDICTION, false);
                        }
                    }
                } else if (findPreference instanceof EditTextPreference) {
                    findPreference.setSummary(((EditTextPreference) findPreference).getText());
                }
            } catch (Exception e) {
            }
        }
    }
}
