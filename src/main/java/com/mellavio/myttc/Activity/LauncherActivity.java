/*
 * Runs first-run setup, change-city and data-reload: it picks a transit city, downloads that
 * city's data, saves it and hands off to MainActivity. onCreate calls checkInstallState, which
 * turns on exactly one of newInstall, changingCity and reloadingData, using the intent and stored
 * preferences. resumeSetup then shows the matching view and starts loadCityList. The city comes
 * from a location fix through findNearestCity, from a tap in the manual list built by
 * setupCityList, or from the stored city name when reloading. Every path ends in loadCityRoutes,
 * whose result leads to finishSetup or showError, and all of these async callbacks share the mode
 * flags, selectedCity and cityModels.
 */
package com.mellavio.myttc.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.vending.billing.IInAppBillingService;
import com.mellavio.myttc.Adapter.CommonAdapter;
import com.mellavio.myttc.App;
import com.mellavio.myttc.base.BaseActivity;
import com.mellavio.myttc.Database.StopLoader;
import com.mellavio.myttc.R;
import com.mellavio.myttc.Util.AppUtils;
import com.mellavio.myttc.Util.LocationHelper;
import com.mellavio.myttc.Util.Preferences;
import com.mellavio.myttc.Util.Preferences.PrefKey;
import com.mellavio.transitprediction.task.AlertsTask;
import com.mellavio.transitprediction.task.CityLoadTask;
import com.mellavio.transitprediction.Database.Model.City;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Storage, analytics, toolbar and status-bar helpers come from BaseActivity through getDatabase,
 * getTransitDb, getApp, setupToolbar and setStatusBarColor.
 */
public class LauncherActivity extends BaseActivity {

    /**
     * City whose data will be downloaded. It is set by findNearestCity, by a list tap or by the
     * name match when reloading, and is then replaced by the fuller City that CityLoadTask
     * returns.
     */
    private City selectedCity;
    /**
     * Last location fix; 0 in userLatitude means no fix yet, and loadCityList checks that value
     * before it retries findNearestCity.
     */
    private double userLatitude, userLongitude;
    /**
     * Mode flags. newInstall starts true and checkInstallState clears it when the intent asks for
     * a city change or an auto reload is pending, so exactly one flag ends up true.
     */
    private boolean changingCity = false, reloadingData = false, newInstall = true;
    /**
     * Non-cancellable dialog shown while locating; showManualCitySelection and loadCityRoutes
     * dismiss it and set it back to null.
     */
    private ProgressDialog progressDialog;

    /**
     * Only alive between connectLocationApi and the settings result (or onActivityResult), which
     * disconnect it and set it to null.
     */
    private GoogleApiClient apiClient;
    /**
     * Same list object that setupCityList changes by inserting header rows, so code that walks it
     * has to skip rows that are not cities.
     */
    private List<CommonModel> cityModels;
    private RecyclerView cityList;
    private CommonAdapter cityAdapter;


    @BindView(R.id.btnGetStarted)
    Button btnGetStarted;
    @BindView(R.id.btnManual)
    Button btnManual;
    @BindView(R.id.imgLogo_blink)
    ImageView imgLogo_blink;

    /**
     * Returns whether the default back behaviour should still run. False means the press was used
     * to step back from manual selection to the welcome view.
     */
    private boolean handleBackPress() {

        try {
            // On a new install, pressing back while the welcome view is hidden returns to that
            // view instead of closing the activity.
            if (newInstall && findViewById(R.id.viewInitApp).getVisibility() == View.GONE) {
                findViewById(R.id.viewManualCitySelection).setVisibility(View.GONE);
                findViewById(R.id.viewInitApp).setVisibility(View.VISIBLE);

                // Shows Get Started again and hides Manual, undoing the swap made when location
                // permission was denied.
                btnManual.setVisibility(View.GONE);
                btnGetStarted.setVisibility(View.VISIBLE);
                return false;
            }

            // Leaving a city change clears the CHANGE_CITY flag and reopens MainActivity with the
            // current city. true is still returned, so super.onBackPressed runs on an activity
            // that is already finishing.
            if (changingCity) {
                finish();
                Preferences.putBoolean(LauncherActivity.this, Preferences.PrefKey.CHANGE_CITY, false);

                startActivity(new Intent(LauncherActivity.this, MainActivity.class));
                AppUtils.animateTransition(LauncherActivity.this);
            }

            return true;
        } catch (Exception ignored) {
        }
        return true;
    }

    /**
     * Sets the premium state from the in-app billing service's owned purchases. Any failure falls
     * through to the reset at the end, unless the premium-by-invite flag is set.
     */
    private void checkPremium() {
        try {
            // On the first call from onCreate, billingService is still null because
            // checkInstallState runs before bindService, so this throws, the catch swallows it,
            // and the fallback below decides.
            Bundle ownedItems = billingService.getPurchases(3, getPackageName(), "inapp", null);
            // A RESPONSE_CODE of 0 means the billing service answered with a valid list. Each
            // entry is a JSON purchase record, and a matching productId is enough to grant
            // premium.
            if (ownedItems.getInt("RESPONSE_CODE") == 0) {

                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                if (purchaseDataList != null && purchaseDataList.size() > 0) {
                    for (int i = 0; i < purchaseDataList.size(); i++) {
                        String purchaseData = purchaseDataList.get(i);

                        JSONObject jo = new JSONObject(purchaseData);
                        if (jo.getString("productId").equals(removeAdsProductId)) {
                            Preferences.putBoolean(LauncherActivity.this, Preferences.PrefKey.IS_PREMIUM, true);
                            App.setPremium(true);
                            return;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }

        // Premium granted by invite is kept even when no purchase is found. Otherwise both the
        // in-memory and stored premium flags are cleared.
        if (!Preferences.getBoolean(LauncherActivity.this, Preferences.PrefKey.IS_PREMIUM_INVITE)) {
            App.setPremium(false);
            Preferences.putBoolean(LauncherActivity.this, Preferences.PrefKey.IS_PREMIUM, false);
        }
    }

    /**
     * Set and cleared by billingConnection; null until the service binds.
     */
    private IInAppBillingService billingService;
    /**
     * Read from resources in onCreate, after checkInstallState has already run checkPremium once.
     */
    private String removeAdsProductId;


    /**
     * Returns false only when it actually migrated. Because the key defaults to true, migration
     * happens only if that key was stored as false: tables are created, stops from StopLoader are
     * copied in as favorites named by their titles, and the city is set to a fixed name.
     */
    private boolean migrateLegacyDb() {
        try {

            SharedPreferences prefs = getSharedPreferences("MyTTCPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            boolean dbUpdate = prefs.getBoolean("db_version_3.0.4", true);
            if (!dbUpdate) {

                getDatabase().createTables();

                List<Stop> stops = new StopLoader(LauncherActivity.this).loadStops();

                for (Stop stop : stops) {
                    getDatabase().addFavorite(stop, stop.getTitle());
                }

                editor.putString(PrefKey.AGENCY_CITY.toString(), "Toronto");
                // Removing the key makes later reads return the default true, so this migration
                // runs at most once.
                editor.remove("db_version_3.0.4");
                editor.apply();

                // Setting MIGRATION_REQUIRED stops setupInitialState from calling either migration
                // again.
                Preferences.putBoolean(LauncherActivity.this, PrefKey.MIGRATION_REQUIRED, true);
                return false;
            }
        } catch (Exception ignored) {
        }
        return true;

    }

    /**
     * Goes through the version keys in R.array.db_versions and migrates on the first one stored as
     * false, then returns false. So at most one version is handled per call, and failures inside a
     * version are swallowed so the next key is tried.
     */
    private boolean migrateDbVersions() {
        try {

            SharedPreferences prefs = getSharedPreferences("MyTTCPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();

            String[] versions = getResources().getStringArray(R.array.db_versions);
            if (versions != null && versions.length > 0) for (String version : versions) {
                boolean dbUpdate = prefs.getBoolean(version, true);
                if (!dbUpdate) try {
                    List<Stop> s = (new StopLoader(LauncherActivity.this).loadStops());

                    if (s.size() > 0) for (Stop stop : s) getDatabase().addFavorite(stop, stop.getTitle());

                    editor.putString(PrefKey.AGENCY_CITY.toString(), "Toronto");
                    editor.remove(version);
                    editor.apply();

                    Preferences.putBoolean(LauncherActivity.this, PrefKey.MIGRATION_REQUIRED, true);
                    return false;
                } catch (Exception ignored) {
                }

            }
        } catch (Exception ignored) {
        }
        return true;
    }


    /**
     * Both coarse and fine location must be granted; having only one counts as not granted.
     */
    private boolean hasLocationPermission() {
        int permissionCheck = ActivityCompat.checkSelfPermission(LauncherActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int permissionCheck2 = ActivityCompat.checkSelfPermission(LauncherActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);

        return (permissionCheck == PackageManager.PERMISSION_GRANTED) && (permissionCheck2 == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Shows a blocking dialog, then asks LocationHelper for one fix. A fix goes to
     * findNearestCity; no fix goes to manual selection, which also dismisses the dialog.
     */
    private void locateUser() {
        try {
            progressDialog = ProgressDialog.show(this, "Locating...", "");
            progressDialog.setCancelable(false);

            new LocationHelper(LauncherActivity.this, true).requestLocation(new LocationHelper.LocationCallback() {
                @Override
                public void onLocationResult(Location location) {
                    if (location != null)
                        findNearestCity(location.getLatitude(), location.getLongitude());
                    else showManualCitySelection();
                }
            });
        } catch (Exception ignored) {
        }
    }


    // location api client
    private void connectLocationApi() {
        // Used when device location is off. It asks Play services to check the location settings
        // so the user can be prompted to turn location on.
        try {
            apiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();
            apiClient.connect();

            // If Play services cannot connect, the system location settings screen is opened
            // instead.
            apiClient.registerConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(@NonNull ConnectionResult location) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    } catch (Exception ignored) {
                    }
                }
            });

            LocationRequest try_locationRequest = LocationRequest.create();

            try_locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            // 30 s interval and 5 s fastest, in milliseconds. These only describe the request
            // whose settings are checked; no updates are requested here.
            try_locationRequest.setInterval(30 * 1000);
            try_locationRequest.setFastestInterval(5 * 1000);
            LocationSettingsRequest.Builder try_builder = new LocationSettingsRequest.Builder().addLocationRequest(try_locationRequest);
            // setAlwaysShow asks for the enable-location dialog to be shown even if the user
            // dismissed it before.
            try_builder.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(apiClient, try_builder.build());

            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {

                    try {
                        final Status status = locationSettingsResult.getStatus();

                        switch (status.getStatusCode()) {
                            case LocationSettingsStatusCodes.SUCCESS:

                                // Settings already allow this request, so locating can start at
                                // once, or the permission prompt is shown first.
                                if (hasLocationPermission()) {
                                    locateUser();
                                } else {
                                    requestLocationPermission();
                                }

                                break;
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                                try {
                                    // Request code 1 routes the user's answer to the case 1 branch
                                    // of onActivityResult.
                                    status.startResolutionForResult(LauncherActivity.this, 1);
                                } catch (IntentSender.SendIntentException ignored) {
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                break;
                        }

                        // The client is no longer needed once the settings result arrives,
                        // including after a resolution dialog was launched. onActivityResult
                        // checks for null before disconnecting again.
                        if (apiClient != null) {
                            apiClient.disconnect();
                            apiClient = null;
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception stopException) {
            // If building or connecting the client throws, the user is sent to the system location
            // settings screen.
            try {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * Picks the closest city row by straight-line distance. If cities have not loaded yet, it
     * stores the fix and starts loadCityList, whose callback calls this again on new installs.
     */
    private void findNearestCity(double lat, double lon) {

        try {
            userLatitude = lat;
            userLongitude = lon;

            if (cityModels != null) {
                Location locationA = new Location("User");
                locationA.setLatitude(lat);
                locationA.setLongitude(lon);

                // a holds the best distance in metres; 0 means none found yet, so the first city
                // row always replaces it.
                float a = 0;

                for (CommonModel city : cityModels) {
                    // 19: city row
                    if (city.getType() == CommonModel.City) {
                        Location locationB = new Location("City");
                        locationB.setLatitude(city.getCity().getLat());
                        locationB.setLongitude(city.getCity().getLon());

                        // Location.distanceTo gives metres. For example, cities 12,000 m and
                        // 40,000 m away leave a = 12000 and pick the first one.
                        float b = locationA.distanceTo(locationB);
                        if (a == 0d || b < a) {
                            a = b;
                            selectedCity = city.getCity();
                        }
                    }
                }

                // Above 150,000 m (150 km) no city counts as nearby. The manual button's click
                // handler opens the list and dismisses the locating dialog.
                if (a > 150000) {
                    AppUtils.showToast(this, "We couldn't find nearest city for you. Please pick a city manually.");
                    btnManual.performClick();
                } else loadCityRoutes();
            } else loadCityList();
        } catch (Exception ignored) {
        }

    }

    /**
     * Changes the given list in place: it gives each city an image, then inserts "Popular" and
     * "All" header rows. It then builds the adapter, whose tap handler starts the download, and
     * connects the text filter. Every entry must be a city row when this is called.
     */
    private void setupCityList(@NonNull List<CommonModel> cities) {
        try {

            List<Integer> listOfImages = new ArrayList<>();
            listOfImages.add(R.drawable.city1);
            listOfImages.add(R.drawable.city2);
            listOfImages.add(R.drawable.city3);
            listOfImages.add(R.drawable.city4);
            listOfImages.add(R.drawable.city5);
            listOfImages.add(R.drawable.city6);
            listOfImages.add(R.drawable.city7);
            listOfImages.add(R.drawable.city8);
            listOfImages.add(R.drawable.city9);
            listOfImages.add(R.drawable.city10);
            listOfImages.add(R.drawable.city11);
            listOfImages.add(R.drawable.city12);
            listOfImages.add(R.drawable.city13);
            listOfImages.add(R.drawable.city14);
            listOfImages.add(R.drawable.city15);
            listOfImages.add(R.drawable.city16);
            listOfImages.add(R.drawable.city17);
            listOfImages.add(R.drawable.city18);
            listOfImages.add(R.drawable.city19);
            listOfImages.add(R.drawable.city20);

            // Only the first 15 images are used, cycling: city index 16 gets image index 1, which
            // is R.drawable.city2.
            int j = 0;

            for (int i = 0; i < cities.size(); i++) {

                if (j == 15) {
                    j = 0;
                }

                cities.get(i).getCity().setImg(listOfImages.get(j));
                j++;

            }

            // firstAll is one past the first non-popular city, to allow for the header inserted at
            // 0. For example, with [P, P, N], firstAll is 3, and after the Popular header is added
            // N sits at index 3, so "All" goes right before it. If every city is popular, firstAll
            // stays 0 and "All" is inserted at index 0.
            int firstAll = 0;

            for (int i = 0; i < cities.size(); i++) {
                if (!cities.get(i).getCity().isPopular()) {
                    firstAll = i + 1;
                    break;
                }
            }

            // 4: header row
            cities.add(0, new CommonModel(getString(R.string.popular), CommonModel.Header));
            cities.add(firstAll, new CommonModel(getString(R.string.all), CommonModel.Header));

            cityAdapter = new CommonAdapter(cities, new CommonAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(CommonModel item, View view, int position) {
                    try {
                        // Without a network the tap only shows a toast, because loadCityRoutes
                        // needs to download.
                        if (AppUtils.isNetworkAvailable(LauncherActivity.this)) {
                            AppUtils.hideKeyboard(LauncherActivity.this);
                            selectedCity = item.getCity();
                            loadCityRoutes();
                        } else {
                            AppUtils.showToastRes(LauncherActivity.this, R.string.no_internet);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });

            cityAdapter.setAllItems(cities);
            cityAdapter.setContext(LauncherActivity.this);
            cityList.setLayoutManager(new LinearLayoutManager(this));
            cityList.setHasFixedSize(true);
            cityList.setAdapter(cityAdapter);

            TextView txtFilter = (TextView) findViewById(R.id.txtFilter);
            txtFilter.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filtering runs on every keystroke; the full list handed over through
                    // setAllItems is what the adapter filters.
                    if (cityAdapter != null) cityAdapter.filterCities(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // The spinner is hidden only when setup succeeds, because an exception skips this
            // line.
            findViewById(R.id.progressBarCitySelection).setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }


    /**
     * Replaces every setup view with the error view. server picks the server-error text over the
     * no-connection text.
     */
    private void showError(boolean server) {
        try {

            findViewById(R.id.viewManualCitySelection).setVisibility(View.GONE);
            findViewById(R.id.viewUpdateApp).setVisibility(View.GONE);
            findViewById(R.id.viewInitApp).setVisibility(View.GONE);
            findViewById(R.id.viewError).setVisibility(View.VISIBLE);

            if (server) ((TextView) findViewById(R.id.txtError)).setText(R.string.server_error);
            else ((TextView) findViewById(R.id.txtError)).setText(R.string.no_internet);

            // Retry downloads the same selectedCity again and clears notification 3, the same
            // notification cleared in checkInstallState and finishSetup.
            findViewById(R.id.btnRetry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        findViewById(R.id.viewManualCitySelection).setVisibility(View.GONE);
                        findViewById(R.id.viewUpdateApp).setVisibility(View.VISIBLE);
                        findViewById(R.id.viewError).setVisibility(View.GONE);

                        loadCityRoutes();
                        AppUtils.cancelNotification(LauncherActivity.this, 3);
                    } catch (Exception ignored) {
                    }
                }
            });

        } catch (Exception ignored) {
        }
    }

    /**
     * Picks the starting view from the mode flags, then always starts fetching the city list,
     * which every mode needs to finish.
     */
    private void resumeSetup() {
        try {

            if (reloadingData) {
                showUpdateView();
            }
            if (newInstall) {
                setupButtons();
            }
            if (changingCity) {
                showManualCitySelection();
            }

            loadCityList();

        } catch (Exception ignored) {
        }
    }

    /**
     * New-install setup. The first launch creates tables, marks both database flags and sets the
     * Red theme, so the V1 branch below runs only for installs that had a database before the V1
     * flag.
     */
    private void setupInitialState() {

        if (!Preferences.getBoolean(LauncherActivity.this, PrefKey.LOCAL_DATABASE_EXIST)) {

            getDatabase().createTables();

            Preferences.putBoolean(LauncherActivity.this, PrefKey.LOCAL_DATABASE_EXIST, true);
            Preferences.putBoolean(LauncherActivity.this, PrefKey.LOCAL_DATABASE_MIGRATION_V1, true);

            Preferences.putString(this, Preferences.PrefKey.APP_THEME, "Red");
            App.setTheme("Red");
        }

        if (!Preferences.getBoolean(LauncherActivity.this, PrefKey.LOCAL_DATABASE_MIGRATION_V1)) {
            getDatabase().createTables();
            Preferences.putBoolean(LauncherActivity.this, PrefKey.LOCAL_DATABASE_MIGRATION_V1, true);
        }

        // Legacy migrations run only while MIGRATION_REQUIRED is unset. checkInstallState sets it
        // straight after this method returns on new installs.
        if (!Preferences.getBoolean(LauncherActivity.this, PrefKey.MIGRATION_REQUIRED)) {
            migrateLegacyDb();
            migrateDbVersions();
        }

        TextView pTxt = ((TextView) findViewById(R.id.txtPrivacy));
        // Clicks on the whole text go to AppUtils.handleLink with the "privacy" key; the href in
        // the HTML is a placeholder and is not followed.
        pTxt.setText(Html.fromHtml("By using CityTransit you agree to the <a href=\"#\">Privacy Policy</a>"));
        pTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.handleLink(LauncherActivity.this, "privacy");
            }
        });

    }

    private void showUpdateView() {
        try {
            findViewById(R.id.viewInitApp).setVisibility(View.GONE);
            findViewById(R.id.viewUpdateApp).setVisibility(View.VISIBLE);

        } catch (Exception ignored) {
        }
    }

    /**
     * Starts the logo blink and connects both buttons, then opens manual selection right away, so
     * new installs start on the city list.
     */
    private void setupButtons() {

        try {
            Animation animBlink = AnimationUtils.loadAnimation(this, R.anim.blink_launcher);
            imgLogo_blink.setAnimation(animBlink);
            animBlink.start();

            btnGetStarted.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When location is on, go straight to permission or locating; otherwise ask
                    // the settings API to prompt the user to turn it on first.
                    if (AppUtils.isLocationEnabled(LauncherActivity.this)) {
                        if (hasLocationPermission()) {
                            locateUser();
                        } else {
                            requestLocationPermission();
                        }
                    } else {
                        connectLocationApi();
                    }
                }
            });

            btnManual.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showManualCitySelection();
                }
            });

            showManualCitySelection();

        } catch (Exception ignored) {
        }

    }

    /**
     * Also the end of every failed location lookup, so it is where the locating dialog is closed.
     */
    private void showManualCitySelection() {

        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            findViewById(R.id.viewManualCitySelection).setVisibility(View.VISIBLE);
            findViewById(R.id.viewUpdateApp).setVisibility(View.GONE);
            findViewById(R.id.viewInitApp).setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
    }

    /**
     * Fetches the city list in the background and then acts on the current mode. AlertsTask's 95
     * argument is passed through as is.
     */
    private void loadCityList() {
        try {

            new AlertsTask(95, new AlertsTask.AlertsTaskListener() {
                @Override
                public void onStarted() {
                }

                @Override
                public void onLoaded(List<CommonModel> commonModels) {
                    try {
                        if (commonModels != null && commonModels.size() > 0) {

                            cityModels = commonModels;

                            // On a new install the list is shown, and a fix that arrived before
                            // the list loaded is resolved now.
                            if (newInstall) {
                                setupCityList(commonModels);
                                if (userLatitude != 0d) findNearestCity(userLatitude, userLongitude);
                            }

                            if (changingCity) setupCityList(commonModels);

                            // Reloading picks the stored city by case-insensitive name and
                            // downloads it at once. With no match the screen stays on the update
                            // view.
                            if (reloadingData) {
                                for (CommonModel c : commonModels) {
                                    if (c.getCity().getName().toLowerCase().equals(App.cityName.toLowerCase())) {
                                        selectedCity = c.getCity();
                                        loadCityRoutes();

                                        return;
                                    }
                                }
                            }
                        } else {

                            // An empty or null list is only logged; the screen stays as it is.
                            AppUtils.trackEvent(getApp(), "Error", "Install Error", "Get All City : Object NULL");

                        }
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onCancelled() {

                }
            }).execute();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows the update view and downloads routes for selectedCity, which must already be set or
     * the call throws and is swallowed.
     */
    private void loadCityRoutes() {

        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            findViewById(R.id.viewInitApp).setVisibility(View.GONE);
            findViewById(R.id.viewManualCitySelection).setVisibility(View.GONE);
            findViewById(R.id.viewUpdateApp).setVisibility(View.VISIBLE);

            new CityLoadTask(selectedCity.getName(), new CityLoadTask.CityLoadListener() {
                @Override
                public void onStarted() {

                }

                @Override
                public void onLoaded(City city) {

                    // A non-null city means the download worked. On null, the network check
                    // decides whether showError reports a server failure or lost connectivity.
                    if (city != null) {
                        selectedCity = city;

                        finishSetup();
                    } else if (AppUtils.isNetworkAvailable(LauncherActivity.this)) {

                        AppUtils.trackEvent(getApp(), "Error", "Install Error", "CIty Routes Download : Server Error");

                        showError(true);
                    } else {
                        showError(false);
                    }
                }

                @Override
                public void onCancelled() {

                }
            }).execute();

        } catch (Exception ignored) {
        }
    }

    /**
     * Saves the downloaded city, stores its settings, plans the next reload and opens
     * MainActivity. Any failure is logged and the app is restarted.
     */
    private void finishSetup() {


        try {


            boolean dbFinished = getTransitDb().saveCity(selectedCity, false);
            if (dbFinished) {

                // store city details
                if (!Preferences.getString(getApplicationContext(), PrefKey.AGENCY).equals("") && !changingCity) {

                    // With an agency already stored and no city change, the city is saved as an
                    // update (true); new installs and city changes save it fresh (false).
                    // saveCitySettings returning false goes into the restart path.
                    if (!Preferences.saveCitySettings(getApplicationContext(), selectedCity, true)) {
                        throw new Exception("Problem with updating a city");

                    }
                } else {

                    if (!Preferences.saveCitySettings(getApplicationContext(), selectedCity, false)) {
                        throw new Exception("Problem with setting up city");
                    }
                }

                App.setCityName(selectedCity.getName());

                // Clearing both reload flags stops the next launch from entering reload mode
                // again.
                Preferences.putBoolean(getApplicationContext(), PrefKey.RELOAD_TRANSIT_DATA, false);
                Preferences.putBoolean(getApplicationContext(), PrefKey.AUTO_RELOAD_TRANSIT_DATA, false);

                // The next reload is due 30 days from now, stored as epoch milliseconds.
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, 30);
                Preferences.putLong(getApplicationContext(), PrefKey.NEXT_RELOAD_TRANSIT_DATA, c.getTime().getTime());

                if (newInstall) AppUtils.trackEvent(getApp(), "App", "New City", "New User: " + selectedCity.getName());
                else if (changingCity)
                    AppUtils.trackEvent(getApp(), "App", "Change City", "Change City To: " + selectedCity.getName());
                else
                    AppUtils.trackEvent(getApp(), "App", "Update City", "Update User: " + selectedCity.getName());

                Preferences.putString(LauncherActivity.this, PrefKey.AGENCY_FILTER_AVAILABLE, "");
                AppUtils.cancelNotification(LauncherActivity.this, 3);

                // finish comes before startActivity so this launcher does not stay in the back
                // stack.
                finish();
                startActivity(new Intent(LauncherActivity.this, MainActivity.class));
                AppUtils.animateTransition(LauncherActivity.this);
            } else {
                AppUtils.trackEvent(getApp(), "Error", "Install Error", "Final : Agency and Routes Database Insert Failed");
                AppUtils.showToastRes(LauncherActivity.this, R.string.something_went_wrong);
                AppUtils.restartApp(LauncherActivity.this);
            }

        } catch (Exception ignored) {
            AppUtils.trackEvent(getApp(), "Error", "Install Error", "Final Setup failed");
            AppUtils.showToastRes(LauncherActivity.this, R.string.something_went_wrong);
            AppUtils.restartApp(LauncherActivity.this);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its font handling to views
        // inflated here.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    // check user type and call necessary code
    public void checkInstallState() {

        try {

            // The changeCity intent extra switches the mode from new install to city change.
            if (getIntent().getBooleanExtra("changeCity", false)) {
                changingCity = true;
                newInstall = false;
                reloadingData = false;
            }

            if (Preferences.getBoolean(LauncherActivity.this, PrefKey.AUTO_RELOAD_TRANSIT_DATA)) {

                AppUtils.trackEvent(getApp(), "App", "Transit Data", "Reloaded");

                newInstall = false;
                reloadingData = true;
                changingCity = false; // auto reloading should override other events!
            }

            if (newInstall) {
                setupInitialState();
                AppUtils.trackEvent(getApp(), "App", "Install", "New");

                // Set after setupInitialState, so a new install runs the migration checks once and
                // never again.
                Preferences.putBoolean(LauncherActivity.this, PrefKey.MIGRATION_REQUIRED, true);
                // Stores false under the current version's UPDATE key, using the R.string.version
                // text as the prefix.
                Preferences.putBooleanByKey(getApplicationContext(), getString(R.string.version) + "UPDATE", false);

            }

            // Only these modes show the city list and toolbar; reload mode goes straight to the
            // update view.
            if (newInstall || changingCity) {

                cityList = (RecyclerView) findViewById(R.id.listCity);
                setupToolbar(null, null, true, false, true);
            }


            AppUtils.cancelNotification(LauncherActivity.this, 3);

            checkPremium();

            resumeSetup();

        } catch (Exception ignored) {
            if (ignored != null && ignored.getMessage() != null) {
                AppUtils.trackEvent(getApp(), "Error", "Install Error", ignored.getMessage() + " : Restart");
            } else
                AppUtils.trackEvent(getApp(), "Error", "Install Error", "Unknown Install Error : Restart");

            AppUtils.restartApp(LauncherActivity.this);
        }

    }

    /**
     * Keeps billingService in step with the binding; onDestroy unbinds only while it is non-null.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = IInAppBillingService.Stub.asInterface(service);
        }
    };
    /**
     * Matched against requestCode in onRequestPermissionsResult.
     */
    int permissionRequestCode = 101;

    /**
     * Goes straight to locating if both permissions are already granted; otherwise asks for both
     * at once.
     */
    public void requestLocationPermission() {

        if (ActivityCompat.checkSelfPermission(LauncherActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.checkSelfPermission(LauncherActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                locateUser();
                return;
            }
        }

        ActivityCompat.requestPermissions(
                LauncherActivity.this,
                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                permissionRequestCode);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only request code 1, the location-settings resolution started in connectLocationApi, is
        // handled.
        switch (requestCode) {
            case 1:

                try {
                    switch (resultCode) {
                        // The user turned location on, so the same permission check as Get Started
                        // follows.
                        case Activity.RESULT_OK:

                            if (hasLocationPermission()) {
                                locateUser();
                            } else {
                                requestLocationPermission();
                            }

                            break;

                        case Activity.RESULT_CANCELED:
                            break;
                    }

                    // Closes the settings client if the result callback has not already done so.
                    if (apiClient != null) {
                        apiClient.disconnect();
                        apiClient = null;
                    }
                } catch (Exception ignored) {
                }

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super runs only when handleBackPress returns true; a false means the press was used for
        // the view swap.
        if (handleBackPress())
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The theme must be set before setContentView so the layout inflates with it.
            setTheme(R.style.RedTheme);
            setStatusBarColor(getResources().getColor(R.color.redPrimaryDark));

            setContentView(R.layout.activity_launcher);

            // Binding must happen before checkInstallState, which uses the button fields through
            // setupButtons.
            ButterKnife.bind(this);

            findViewById(R.id.viewUpdateApp).setBackgroundColor(getResources().getColor(R.color.redPrimary));

            checkInstallState();

            removeAdsProductId = getString(R.string.purchaseid_remove_ads);
            // The billing service is bound after the install check, so checkPremium in that check
            // runs without it.
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");

            bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);


        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {

            // Always clears CHANGE_CITY on exit, so a later launch does not re-enter change-city
            // mode from a stale flag.
            Preferences.putBoolean(LauncherActivity.this, PrefKey.CHANGE_CITY, false);
            if (billingService != null) {
                unbindService(billingConnection);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        super.onOptionsItemSelected(menu);

        try {

            // The toolbar's home arrow acts like back, but the return value of handleBackPress is
            // ignored, so the activity is never closed from here.
            if (menu.getItemId() == android.R.id.home) {
                handleBackPress();
            }
        } catch (Exception ignored) {
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // Both permissions were requested, so two results are expected. Only the first, coarse
            // location, is checked before locating.
            if (grantResults.length > 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locateUser();
                    return;
                }
            }

            // On denial or a cancelled prompt, Get Started is hidden and the Manual button is
            // shown in its place.
            btnGetStarted.setVisibility(View.GONE);
            btnManual.setVisibility(View.VISIBLE);
        }
    }
}
