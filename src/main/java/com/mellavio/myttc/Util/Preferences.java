/*
 * Reads and writes app settings in SharedPreferences under keys named by PrefKey, with a few
 * raw-string variants. Typed getters fall back to fixed defaults (false, 0, "") unless a default
 * is passed, and each setter opens an editor and applies one value. saveCitySettings stages a
 * whole city's settings in one editor, fills the map entries through putAgencyMaps, and also
 * updates in-memory App state. The temporary premium pair stores a flag with an expiry time and
 * clears both the flag and App.isPremium once that time has passed.
 */
package com.mellavio.myttc.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mellavio.myttc.R;
import com.mellavio.myttc.App;
import com.mellavio.transitprediction.Database.Model.City;
import com.mellavio.transitprediction.Database.Model.Agency;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Every helper here except the temp-premium pair reads and writes the default shared preferences.
 * Writes use apply(), so they are stored asynchronously.
 */
public class Preferences {

    /**
     * Stored keys are these constant names, since toString is not overridden. Renaming or removing
     * a constant leaves its saved value unreachable.
     */
    public enum PrefKey {
        /**
         * Only the names are stored, never the ordinals, so the order of constants and any
         * additions leave saved values intact.
         */
        LOCAL_DATABASE_EXIST,
        LOCAL_DATABASE_MIGRATION_V1,
        DATABASE_EXIST,
        DATABASE_VERSION,
        AGENCY,
        AGENCY_CITY,
        AGENCY_TITLE,
        AGENCY_REGION,
        LAST_LATITUDE,
        LAST_LONGITUDE,
        CHANGE_CITY,
        NEW_VERSION_AVAILABLE,
        TWITTER_ID,
        TWITTER_AVAILABLE,
        MAPS_TITLE,
        MAPS_NAME,
        IS_PREMIUM,
        COUNTER,
        COUNTER_PREDICTION,
        PREDICTION_VOICE_CLUE,
        CODE_ALLOWED,
        ICODE,
        INSTALLS,
        IS_PREMIUM_INVITE,
        X_CHAVI,
        ALARM_TONE,
        ALARM_VOICE_COUNTDOWN,
        APP_RATED,
        NEXT_RELOAD_TRANSIT_DATA,
        VERSION_CHECK_DATE,
        NEW_VERSION_DIALOG,
        FORCE_UPDATE,
        AGENCY_FILTER,
        NEARBY_LAYOUT,
        WEATHER_CITY,
        IS_TRIP_PLANNER,
        TEMPERATURE,
        MAPS_NOT_AVAILABLE,
        MAPS_JSON,
        RELOAD_TRANSIT_DATA,
        AGENCY_FILTER_AVAILABLE,
        QUICK_PREDICTION,
        COLORED_PREDICTION,
        SHOW_COVID19,
        COUNT_COVID19,
        AUTO_RELOAD_TRANSIT_DATA,
        MIGRATION_REQUIRED,
        NEW_PREDICTION,
        NEW_PREDICTION_AVAILABLE,
        TRANSIT_MESSAGES_READ,
        HELP_BUS_LOCATION,
        APP_THEME
    }

    /*
        -- Start of commonly used shortcut
     */
    public static boolean getBoolean(Context context, PrefKey key) {
        // A missing key reads as false.
        return getBooleanByKey(context, key.toString());
    }

    public static boolean getBoolean(Context context, PrefKey key, boolean defaultValue) {
        return getBooleanByKeyWithDefault(context, key.toString(), defaultValue);
    }

    /**
     * String-key form for keys that are not PrefKey constants.
     */
    public static boolean getBooleanByKey(Context context, String key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A value stored under this key with a different type throws ClassCastException rather
        // than returning false.
        return preferences.getBoolean(key, false);
    }

    public static boolean getBooleanByKeyWithDefault(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean(key, defaultValue);
    }

    public static int getInt(Context context, PrefKey key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as 0, as in getLong.
        return preferences.getInt(key.toString(), 0);
    }

    public static long getLong(Context context, PrefKey key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getLong(key.toString(), 0);
    }

    public static List<Agency.AgencyMap> getMaps(Context context, PrefKey key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default here is null rather than "", so a missing key can be told apart from a
        // stored value.
        String json = preferences.getString(key.toString(), null);
        // A missing key returns null, not an empty list, so callers must check for null.
        if(json == null) return null;
        Type type = new TypeToken<List<Agency.AgencyMap>>(){}.getType();

        Gson gson = new Gson();
        // Gson returns null for the empty string that putAgencyMaps stores when there are no maps,
        // so a null result also covers that case.
        return gson.fromJson(json, type);
    }

    public static int incrementInt(Context context, PrefKey key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // apply updates the in-memory values at once, so the next call already reads the new
        // count; for example, a stored 4 becomes 5 and 5 is returned.
        SharedPreferences.Editor editor = pref.edit();
        // On a missing key the stored value becomes 1 and 1 is returned.
        int bookmark = pref.getInt(key.toString(), 0);
        editor.putInt(key.toString(), bookmark + 1 );
        editor.apply();
        return bookmark + 1;
    }

    public static String getString(Context context, PrefKey key) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key reads as "", never null.
        return preferences.getString(key.toString(), "");
    }

    public static String getStringWithDefault(Context context, PrefKey key, String defaultValue) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The default is used only for a missing key; a stored "" is returned as it is.
        return preferences.getString(key.toString(), defaultValue);
    }

    /**
     * All three update flags are cleared in one edit.
     */
    public static void resetNewVersionFlags(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PrefKey.NEW_VERSION_AVAILABLE.toString(), false);
        editor.putBoolean(PrefKey.FORCE_UPDATE.toString(), false);
        editor.putBoolean(PrefKey.NEW_VERSION_DIALOG.toString(), false);
        editor.apply();
    }

    /*
        --- End of commonly used shortcuts
     */

    public static void putBoolean(Context context, PrefKey key, boolean value) {
        putBooleanByKey(context, key.toString(), value);
    }

    public static void putBooleanByKey(Context context, String key, boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Edits are only staged until apply() at the end. Any exception, for example a null city or
     * country, returns false and writes nothing. App.setAgencyFilter may already have run by then.
     */
    public static boolean saveCitySettings(Context context, City city, boolean isManual) {
        try {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();

            editor.putString(PrefKey.AGENCY.toString(), city.getAgencyNames());
            // A manual choice keeps the user's existing AGENCY_FILTER. An automatic one resets
            // both the stored and the in-memory filter to every agency of the city.
            if(!isManual) {
                editor.putString(PrefKey.AGENCY_FILTER.toString(), city.getAgencyNames());
            }
            // AGENCY_FILTER_AVAILABLE always lists every agency of the city, whatever the filter
            // holds.
            editor.putString(PrefKey.AGENCY_FILTER_AVAILABLE.toString(), city.getAgencyNames());

            editor.putString(PrefKey.AGENCY_CITY.toString(), city.getName());
            editor.putString(PrefKey.AGENCY_REGION.toString(), city.getState());
            // Coordinates are stored as strings, so readers must use getString and parse them.
            editor.putString(PrefKey.LAST_LATITUDE.toString(), String.valueOf(city.getLat()));
            editor.putString(PrefKey.LAST_LONGITUDE.toString(), String.valueOf(city.getLon()));
            editor.putString(PrefKey.WEATHER_CITY.toString(), city.getWeatherCity());
            // Every city save resets the alarm tone to the system notification sound.
            editor.putString(PrefKey.ALARM_TONE.toString(), "content://settings/system/notification_sound");
            editor.putBoolean(PrefKey.IS_TRIP_PLANNER.toString(), city.isTrip_planner());
            // Any country other than "us" (case-insensitive) gets Celsius.
            if(city.getCountry().toLowerCase().equals("us")) {
                editor.putString(PrefKey.TEMPERATURE.toString(), "Fahrenheit");
            } else {
                editor.putString(PrefKey.TEMPERATURE.toString(), "Celsius");
            }


            // putAgencyMaps catches its own errors, so a failure there never fails the city save.
            putAgencyMaps(city, editor);

            Calendar calendar = Calendar.getInstance();
            // The next version check is set three days from now, stored as epoch milliseconds.
            calendar.add(Calendar.DATE, 3);
            // getTime().getTime() is the same epoch-millisecond value as getTimeInMillis.
            editor.putLong(PrefKey.VERSION_CHECK_DATE.toString(), calendar.getTime().getTime());

            if(!isManual) {
                App.setAgencyFilter(city.getAgencyNames());
            }
            // Unlike the agency filter, the in-memory trip planner flag is updated on both manual
            // and automatic saves.
            App.tripPlannerEnabled = city.isTrip_planner();

            // This single apply writes every staged key together.
            editor.apply();
            return true;
        } catch(Exception e) {
            return false;
        }
    }

    /**
     * MAPS_JSON and MAPS_NOT_AVAILABLE are always written as a pair. An empty map list and a
     * failure both store "" with the flag true. Agencies whose maps are null are skipped.
     */
    private static void putAgencyMaps(City city, SharedPreferences.Editor editor) {
        try {
            // Held as Object so every agency's maps can be collected; Gson serializes each one by
            // its runtime type.
            List<Object> maps = new ArrayList<>();
            // A null agency list throws here and lands in the catch, which marks maps as not
            // available.
            for (Agency agency : city.getAgencies()) {
                if (agency.getMaps() != null)
                    maps.addAll(agency.getMaps());
            }
            if (maps.size() > 0) {
                Gson gson = new Gson();
                editor.putString(PrefKey.MAPS_JSON.toString(), gson.toJson(maps));
                editor.putBoolean(PrefKey.MAPS_NOT_AVAILABLE.toString(), false);
            } else {
                editor.putBoolean(PrefKey.MAPS_NOT_AVAILABLE.toString(), true);
                editor.putString(PrefKey.MAPS_JSON.toString(), "");
            }
        } catch(Exception e) {
            editor.putBoolean(PrefKey.MAPS_NOT_AVAILABLE.toString(), true);
            editor.putString(PrefKey.MAPS_JSON.toString(), "");
        }
    }

    public static void putInt(Context context, PrefKey key, int value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key.toString(), value);
        editor.apply();
    }

    public static void putLong(Context context, PrefKey key, long value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key.toString(), value);
        editor.apply();
    }

    /**
     * A null value removes the key, as SharedPreferences.Editor.putString defines.
     */
    public static void putString(Context context, PrefKey key, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key.toString(), value);
        editor.apply();
    }

    /**
     * The temporary premium state lives in the separate "MyTTCPreferences" file, not the default
     * preferences. Its expiry is now plus the TempPremiumUserDays resource, in days.
     */
    public static void setTempPremiumUser(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("MyTTCPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Calling with false still writes a fresh expiry time.
        editor.putBoolean("_isPremiumUser_Temp", value);

        Calendar calendar = Calendar.getInstance();
        // For example, a resource value of 7 sets the expiry seven days from now.
        calendar.add(Calendar.DATE, context.getResources().getInteger(R.integer.TempPremiumUserDays));
        editor.putLong("_isPremiumUser_Temp_Time", calendar.getTimeInMillis());
        editor.apply();
    }

    public static void expireTempPremiumUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("MyTTCPreferences", Context.MODE_PRIVATE);
        boolean tempPremium = prefs.getBoolean("_isPremiumUser_Temp", false);

        // When the flag is already false, no time is read and nothing changes.
        if(!tempPremium) return;

        Calendar current = Calendar.getInstance();
        // With no stored time the default is the same "now" being compared, so the check is false
        // and the flag survives this call.
        long timeInMillis = prefs.getLong("_isPremiumUser_Temp_Time", current.getTimeInMillis());
        // The comparison is strict, so a current time equal to the stored time does not expire the
        // flag.
        if(current.getTimeInMillis() > timeInMillis) { //expire
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("_isPremiumUser_Temp", false);
            editor.apply();

            // The in-memory premium flag is cleared only when the stored temporary flag actually
            // expires.
            App.isPremium = false;
        }
    }
}
