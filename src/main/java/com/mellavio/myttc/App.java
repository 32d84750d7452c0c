/*
 * Sets up process-wide state when the app starts: it opens the databases, copies saved preferences
 * into public static fields that other classes read directly, sets the default font, and starts a
 * remote configuration fetch. The static fields are shared mutable state. Until onCreate runs they
 * hold only their declared defaults, such as null, false or "appDB". The static setters change
 * only the in-memory value and never write back to preferences.
 */
package com.mellavio.myttc;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import android.app.Application;

import com.mellavio.myttc.Util.Preferences;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import app.db.TransitDatabase;
import app.db.TransitDatabase2;
import app.transit.core.util.ApiConstants;
import app.transit.data.store.api.TransitStore;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import java.io.File;

public class App extends Application {

    private FirebaseRemoteConfig remoteConfig;

    public static String theme;
    public static String agencyFilter;
    /**
     * Database file name that getDatabase passes to TransitDatabase.getInstance; changing it makes
     * every caller open a different store.
     */
    public static String dbName = "appDB";

    private FirebaseAnalytics analytics;

    public static boolean isPremium = false;
    public static String appKey;
    public static String cityName;
    public static boolean tripPlannerEnabled;
    public static boolean newPredictionLayout;
    public static Context appContext;

    private void clearLegacyZoomTables() {
        // Deletes the cached zoom tables file once, remembered through a preference flag
        try {
            SharedPreferences prefs = getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE);
            // Only the presence of the key is checked, so the stored value is irrelevant. Once the
            // flag is written the file is never deleted again, even if delete found no file. Any
            // exception is swallowed so app startup continues.
            if (!prefs.contains("fixed")) {
                File corruptedZoomTables = new File(getFilesDir(), "ZoomTables.data");
                corruptedZoomTables.delete();
                prefs.edit().putBoolean("fixed", true).apply();
            }
        } catch (Exception ex) {
        }
    }

    public static TransitStore getDatabase(Context context) {
        return TransitDatabase.getInstance(context, dbName);
    }

    public static TransitDatabase2 getDataStore(Context context) {
        return TransitDatabase2.getInstance(context);
    }

    /**
     * Like the setters below, this only changes the static field; the saved preference is left as
     * it was.
     */
    public static void setAgencyFilter(String aFilter) {
        agencyFilter = aFilter;
    }

    public static void setTheme(String theme) {
        App.theme = theme;
    }

    public static void setPremium(boolean premium) {
        isPremium = premium;
    }

    public static void setCityName(String name) {
        cityName = name;
    }

    public void loadTheme() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to "Red" when no theme is saved; the icon switches in BusLocationActivity map
        // both "Red" and "" to the red drawables.
        theme = prefs.getString(Preferences.PrefKey.APP_THEME.toString(), "Red");
    }

    /**
     * Created lazily on the first call. The Premium-User property records isPremium as it is at
     * that moment and is not updated by later calls.
     */
    public synchronized FirebaseAnalytics getAnalytics() {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(this);
            analytics.setUserProperty("Premium-User", "" + App.isPremium);
        }
        return analytics;
    }

    /**
     * Stays null until onCreate assigns it.
     */
    public synchronized FirebaseRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    /**
     * A failure to open the database is only printed, so onCreate continues without it.
     */
    public void initDatabase() {
        try {
            App.getDatabase(this.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        initDatabase();

        // Runs after initDatabase; appKey takes the first agency name from the second store.
        appKey = App.getDataStore(getApplicationContext()).getFirstAgencyName();

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getResources().getString(R.string.primaryFont))
                .setFontAttrId(R.attr.fontPath).build());

        loadTheme();

        SharedPreferences prefs = getSharedPreferences("MyTTCPreferences", Context.MODE_PRIVATE);
        // The user counts as premium if either the IS_PREMIUM preference or the
        // "_isPremiumUser_Temp" flag in the MyTTCPreferences file is true; the flag is read only
        // when the preference is false.
        App.isPremium = Preferences.getBoolean(getApplicationContext(), Preferences.PrefKey.IS_PREMIUM);
        if (!App.isPremium) {
            App.isPremium = prefs.getBoolean("_isPremiumUser_Temp", false);
        }
        agencyFilter = Preferences.getString(getApplicationContext(), Preferences.PrefKey.AGENCY_FILTER);
        cityName = Preferences.getString(getApplicationContext(), Preferences.PrefKey.AGENCY_CITY);
        tripPlannerEnabled = Preferences.getBoolean(getApplicationContext(), Preferences.PrefKey.IS_TRIP_PLANNER);
        newPredictionLayout = Preferences.getBoolean(getApplicationContext(), Preferences.PrefKey.NEW_PREDICTION);
        // The stored preference is Base64 text; flag 0 is Base64.DEFAULT, and the bytes become a
        // String in the platform default charset.
        ApiConstants.setApiKey(new String(Base64.decode(Preferences.getString(this, Preferences.PrefKey.X_CHAVI), 0)));

        this.remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        // 3600 seconds gives at least one hour between remote fetches.
        configSettings.setMinimumFetchIntervalInSeconds(3600L);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        remoteConfig.setConfigSettingsAsync(configSettings.build());

        // Defaults and settings are applied asynchronously and this fetch does not wait for them;
        // the outcome is only logged.
        remoteConfig.fetchAndActivate().addOnCompleteListener(task -> Log.d("Remote config", "" + task.isSuccessful()));

        clearLegacyZoomTables();
    }
}
