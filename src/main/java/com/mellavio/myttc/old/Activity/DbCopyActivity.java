/*
 * Runs first-install or update setup: it records install or update state in preferences, fetches
 * the city list from TransitApi, decides which city to load, downloads that city's routes and
 * stores them before opening MainActivity. The city is the saved AGENCY_CITY name when it matches
 * an entry, otherwise the city nearest the device location, otherwise one the user picks in a
 * dialog. Control moves through callbacks: fetchCities to onCitiesLoaded, then loadSelectedCity
 * directly or via the permission, location and nearest-city steps, then onCitySelected and
 * copyDatabase. The fields cityList and selectedCity carry state between these steps, and the
 * "update" extra sets updateMode, which changes what onCreate and copyDatabase write.
 */
package com.mellavio.myttc.old.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.mellavio.myttc.R;
import com.mellavio.myttc.old.App;
import com.mellavio.myttc.old.Util.AppHelpers;
import com.mellavio.myttc.old.Util.PreferenceUtils;
import com.mellavio.myttc.old.Util.PreferenceUtils.PreferenceKey;
import com.mellavio.myttc.old.base.BaseActivity;
import com.mellavio.myttc.old.billing.BillingManager;
import com.mellavio.myttc.old.helper.LocationUpdater;
import com.mellavio.transitprediction.Database.Model.City;
import com.mellavio.transitprediction.Database.Model.CommonModel;

import app.transit.api.TransitApi;
import compat.core.content.PermissionHelper;

import java.util.List;

public class DbCopyActivity extends  BaseActivity {

    /**
     * The fetched list mixes entry types; only entries of type 19 are read as cities. Set in
     * onCitiesLoaded and used by the picker dialogs and the nearest-city search.
     */
    List<CommonModel> cityList;
    /**
     * Created in onCreate; copyDatabase calls restorePurchases(false) on it before storing routes.
     */
    BillingManager dbHelper;
    /**
     * The city being loaded; onCitySelected replaces it with the city returned by getRoutesByCity.
     */
    City selectedCity;
    /**
     * locationPermissionRequestCode links the requestPermissions call to the check in
     * onRequestPermissionsResult.
     */
    private boolean updateMode = false;    int locationPermissionRequestCode = 101;


    /**
     * Stores the selected city's routes through the repository, then writes city settings, clears
     * FORCE_UPDATE, RELOAD_TRANSIT_DATA and the db_version flag, and opens MainActivity. If
     * insertRoutes returns false, the thrown exception is swallowed and the screen stays open.
     */
    private void copyDatabase() {
        try {
            dbHelper.restorePurchases(false);
            // Every preference write below depends on this insert succeeding; on false none of
            // them run.
            if (getRepository().insertRoutes(selectedCity, false)) {

                    PreferenceUtils.saveCitySettings(getApplicationContext(), selectedCity, updateMode);
                    PreferenceUtils.putBoolean(getApplicationContext(), PreferenceKey.FORCE_UPDATE, false);
                    // App.appKey is refreshed from the repository only after the routes are
                    // stored.
                    App.appKey = getRepository().getAppKey();

                    // QUICK_PREDICTION is switched on only for a first install, leaving an
                    // updating user's setting unchanged.
                    if (!updateMode)
                        PreferenceUtils.putBoolean(getApplicationContext(), PreferenceKey.QUICK_PREDICTION, true);

                    // Mode 0 is Context.MODE_PRIVATE; the key is the db_version string resource.
                    SharedPreferences.Editor editor = getSharedPreferences("MyTTCPreferences", 0).edit();
                    editor.putBoolean(getResources().getString(R.string.db_version), false);
                    editor.apply();



                PreferenceUtils.putBoolean(this, PreferenceKey.RELOAD_TRANSIT_DATA, false);

                // Calling finish() after starting MainActivity removes this screen from the back
                // stack.
                Intent myIntent = new Intent(this, MainActivity.class);
                startActivity(myIntent);
                finish();
            } else throw new Exception("Routes not inserted into database");
        } catch (Exception ignored) {
        }
    }

    /**
     * Measures straight-line distance in metres from the given point to each city with
     * Location.distanceTo and keeps the closest in selectedCity. For example, cities at 12,000 m
     * and 8,500 m leave the second selected with smallestDistance 8500, under the 150,000 m limit,
     * so its routes load at once.
     */
    private void selectNearestCity(double latitude, double longitude) {
        try {
            Location l1 = new Location("User");
            l1.setLatitude(latitude);
            l1.setLongitude(longitude);

            // 0 means no city measured yet, so the first city entry is always taken as the
            // starting best.
            float smallestDistance = 0;
            for (CommonModel city : cityList) {
                // entries of type 19 carry a city
                if (city.getType() == 19) {

                    City c = city.getCity();
                    Location l2 = new Location("City");
                    l2.setLatitude(c.getLat());
                    l2.setLongitude(c.getLon());
                    float distance = l1.distanceTo(l2);
                    if (smallestDistance == 0 || distance < smallestDistance) {
                        smallestDistance = distance;
                        selectedCity = city.getCity();
                    }
                }
            }
            // nearest city is farther than 150 km
            if (smallestDistance > 150000) {
                // Above the limit, the user's pick from the dialog replaces the nearest city held
                // in selectedCity.
                AppHelpers.showToast(this, "We couldn't find nearest city for you. Please pick a city manually.");
                AppHelpers.showCitySelectDialog(this, cityList, new AppHelpers.ModelSelectListener() {
                    @Override
                    public void onModelSelected(CommonModel model) {
                        selectedCity = model.getCity();
                        loadSelectedCity();
                    }
                }, false);
            } else {
                AppHelpers.showToast(this, "Welcome to " + selectedCity.getName());
                loadSelectedCity();
            }


        } catch (Exception ignored) {
        }
    }

    private void fetchCities() {

        // A new TransitApi is built from the application context for each request.
        TransitApi api = new TransitApi(getApplicationContext());
        // A failed request is handled as an empty list: a message, and the screen closes.
        api.getCities(70, this::onCitiesLoaded, error -> onCitiesLoaded(null));
    }

    private void loadSelectedCity() {
        TransitApi api = new TransitApi(getApplicationContext());
        // Routes are requested by the city's name. The result continues in onCitySelected. A
        // failed request shows a message and closes the screen.
        api.getRoutesByCity(selectedCity.getName(),city -> onCitySelected(city), error -> {
                    AppHelpers.showToastFromResource(this, R.string.server_down_close_app);
                    finish();
                });
    }

    private void requestCurrentLocation() {
        try {
            // A found location goes to selectNearestCity; a null location opens the manual city
            // picker instead.
            new LocationUpdater(this, true).setListener(new LocationUpdater.OnLocationFound() {
                @Override
                public void onLocationFound(Location location) {
                    if (location != null)
                        selectNearestCity(location.getLatitude(), location.getLongitude());
                    else AppHelpers.showCitySelectDialog(DbCopyActivity.this, cityList, new AppHelpers.ModelSelectListener() {
                        @Override
                        public void onModelSelected(CommonModel model) {
                            selectedCity = model.getCity();
                            loadSelectedCity();
                        }
                    }, false);
                }
            });
        } catch (Exception ignored) {
        }
    }

      /**
       * Asks for both coarse and fine location if either is missing, with the answer arriving in
       * onRequestPermissionsResult; with both granted it goes straight to the location lookup.
       */
      public void requestLocationPermission() {
        if (PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED || PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionRequestCode);
        } else {
            requestCurrentLocation();
        }
    }

    private boolean hasLocationPermission() {
        // True only when both coarse and fine location are granted.
        return PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Receives the fetched list, or null when the request failed; a null or empty list shows the
     * server-down message and closes the screen. A saved AGENCY_CITY name is matched exactly
     * against the names of type 19 entries; with no saved name the location path starts.
     */
    private void onCitiesLoaded(List cities) {
        try {
            if (cities != null && cities.size() > 0) {
                cityList = cities;
                String selectedCityName = PreferenceUtils.getStringWithDefault(getApplicationContext(), PreferenceKey.AGENCY_CITY, "");
                if (selectedCityName.length() != 0) {
                    for (CommonModel c : cityList) {
                        if (c.getType() == 19) {
                            City city = c.getCity();
                            if (city.getName().equals(selectedCityName)) {
                                selectedCity = city;
                                break;
                            }
                        }
                    }
                    // Loading starts only when a saved name matched a city.
                    if (selectedCity != null) {
                        loadSelectedCity();
                    }

                } else {
                        requestLocationPermission();
                }
            } else {
                AppHelpers.showToastFromResource(this, R.string.server_down_close_app);

                finish();
            }
        } catch (Exception  unused) {
        }
    }

    /**
     * Receives the city from getRoutesByCity; a null result is ignored and copyDatabase does not
     * run.
     */
    private void onCitySelected(City city) {
        if (city != null) {
            selectedCity = city;
            copyDatabase();
        }
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        try {
            // Request code 1 with RESULT_OK (-1) resumes the location step, asking for permission
            // again if it is still missing.
            if (i == 1 && i2 == -1) {
                if (hasLocationPermission()) {
                    requestCurrentLocation();
                } else {
                    requestLocationPermission();
                }
            }
            super.onActivityResult(i, i2, intent);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_db_copy);

        try {
            // Without the extra, updateMode is false and the install-or-update branch below runs.
            updateMode = getIntent().getBooleanExtra("update", false);
            dbHelper = new BillingManager(this);


            if (!updateMode) {
                // LOCAL_DATABASE_EXIST being set marks an app update; unset marks a first install.
                if (PreferenceUtils.getBoolean(this, PreferenceKey.LOCAL_DATABASE_EXIST)) {
                    SharedPreferences.Editor editor1 = getAppPreferences().edit();
                    // The whats_new_version and App_Version flags are reset to false here and
                    // again in the first-install branch.
                    editor1.putBoolean(getString(R.string.whats_new_version), false);
                    editor1.putBoolean(getString(R.string.App_Version), false);
                    editor1.apply();

                    PreferenceUtils.putInt(this, PreferenceKey.NEARBY_LAYOUT, 1);
                    PreferenceUtils.putInt(this, PreferenceKey.COUNTER_PREDICTION, 0);

                    AppHelpers.logAnalyticsEvent(getApp(), "App", "Update", "Update App");
                } else {
                    // A first install initialises the local database, marks it present and
                    // migrated, grants temporary premium and sets the nearby layout; failures here
                    // are swallowed so city loading still goes ahead.
                    try {

                        getDatabase().initialize();

                        PreferenceUtils.putBoolean(this, PreferenceKey.LOCAL_DATABASE_EXIST, true);
                        PreferenceUtils.putBoolean(this, PreferenceKey.LOCAL_DATABASE_MIGRATION_V1, true);
                        PreferenceUtils.setTempPremiumUser(this, true);
                        App.isPremium = true;
                        PreferenceUtils.putInt(this, PreferenceKey.NEARBY_LAYOUT, 1);

                        AppHelpers.logAnalyticsEvent(getApp(), "App", "Install", "New Install");

                        SharedPreferences.Editor editor1 = getAppPreferences().edit();
                        editor1.putBoolean(getString(R.string.whats_new_version), false);
                        editor1.putBoolean(getString(R.string.App_Version), false);
                        editor1.apply();


                    } catch (Exception ignored) {
                    }
                }
            }
            if (!AppHelpers.isNetworkConnected(this)) {
                AppHelpers.showToastFromResource(this, R.string.no_internet_close_app);

                finish();
            }
            // Starts the callback chain that ends in copyDatabase.
            fetchCities();
        } catch (Exception  unused) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == locationPermissionRequestCode) {
            // Goes to the location lookup only when at least two results came back and the first,
            // coarse location, is granted; otherwise the user picks from cityList.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestCurrentLocation();
            } else {
                AppHelpers.showCitySelectDialog(DbCopyActivity.this, cityList, new AppHelpers.ModelSelectListener() {
                    @Override
                    public void onModelSelected(CommonModel model) {
                        selectedCity = model.getCity();
                        loadSelectedCity();
                    }
                }, false);
            }
        }


        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
