/*
 * Runs a trip-planning screen where the user picks an origin and a destination, then asks for
 * transit itineraries and shows them in the same list that held the address suggestions. A place
 * can come from debounced address search, saved and recent places, the device location, or the map
 * center. Every source ends in setPlace, which writes into whichever field focusIndex names.
 * drawRouteMarkers draws the pair on the map and reveals the Go button once both places are set.
 * startTripPlan swaps an ItineraryAdapter into the list, and tapping an itinerary posts it as a
 * sticky EventBus event before opening the results screen. The searchEnabled flag must be set just
 * before each programmatic setText so the text watchers do not treat it as typing.
 */
package com.mellavio.myttc.Activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mellavio.myttc.Adapter.CommonAdapter;
import com.mellavio.myttc.Adapter.ItineraryAdapter;
import com.mellavio.myttc.base.BaseActivity;
import com.mellavio.myttc.App;
import com.mellavio.myttc.R;
import com.mellavio.myttc.Util.AppUtils;
import com.mellavio.myttc.Util.DividerItemDecoration;
import com.mellavio.myttc.Util.LocationHelper;
import com.mellavio.myttc.Util.Preferences;
import com.mellavio.transitprediction.AddressSuggestion.AddressSearchTask;
import com.mellavio.transitprediction.AddressSuggestion.ReverseGeocodeTask;
import com.mellavio.transitprediction.Model.SavedAddress;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.TripPlanner.TripPlanTask;
import com.mellavio.transitprediction.TripPlanner.Model.Itinerary;
import com.mellavio.transitprediction.TripPlanner.Model.Leg;
import com.mellavio.transitprediction.TripPlanner.Model.TimeOption;
import com.mellavio.transitprediction.TripPlanner.Model.TripPlace;
import com.mellavio.transitprediction.TripPlanner.Model.TripResponse;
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
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Listens for suggestion-row taps from CommonAdapter, and serves as the map callback passed to
 * getMapAsync in initViews.
 */
public class TripPlannerActivity extends BaseActivity implements CommonAdapter.OnItemClickListener, OnMapReadyCallback {

    /**
     * Holds the suggestion and search-result rows; after a trip plan the list shows an
     * ItineraryAdapter instead, and each path that refills this adapter puts it back on the list
     * if itineraries were showing.
     */
    private CommonAdapter adapter;
    /**
     * Cached default suggestion list; buildSuggestionList rebuilds it only when null or empty, and
     * setPlace nulls it after saving an address so the next build reads the database again.
     */
    private List<CommonModel> suggestions;

    // 0 = origin field has focus, 1 = destination field has focus
    private int focusIndex = 0;

    /**
     * A null place means that field has no chosen location; the text watchers null it whenever the
     * user edits the field, and the Go button is shown only by drawRouteMarkers after both are
     * non-null.
     */
    private TripPlace startPlace;
    private TripPlace endPlace;
    /**
     * Stays null until the time dialog is confirmed with a non-zero spinner position;
     * startTripPlan falls back to a new default TimeOption when it is null, and opening the dialog
     * resets it to null.
     */
    private TimeOption timeOption;

    /**
     * Set only in onMapReady; calls on it before then throw and are absorbed by the surrounding
     * try blocks.
     */
    private GoogleMap map;
    /**
     * Loaded from preferences in onMapReady and passed with every address query; they are 0.0
     * until the map is ready.
     */
    private double lastLat;
    private double lastLon;

    /**
     * Lives only for one location-settings check; it is disconnected and nulled when the settings
     * result arrives or when the resolution screen returns to onActivityResult.
     */
    private GoogleApiClient googleApiClient;

    /**
     * One debounce timer shared by both fields, so a keystroke in either field cancels a search
     * still pending for the other.
     */
    private Timer searchTimer;
    /**
     * Non-null while an address search runs; searchAddresses uses it as a guard so only one search
     * is in flight.
     */
    private AddressSearchTask searchTask;

    /**
     * Set false right before code changes a field's text; the text watcher turns it back to true
     * after that one change, so it must be set again before every setText.
     */
    private boolean searchEnabled = true;
    private boolean landingIntentHandled = false;
    /**
     * Non-null while a reverse-geocode request runs; geocodeMapCenter overwrites it on each tap
     * without checking it.
     */
    private ReverseGeocodeTask reverseGeocodeTask;
    /**
     * Non-null while a trip plan request runs; startTripPlan returns early while it is set, and
     * onPostExecute nulls it.
     */
    private TripPlanTask tripPlanTask;

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to recognise the
     * answer to the location request.
     */
    int locationPermissionRequestCode = 101;

    /**
     * ButterKnife fills these view fields in onCreate; they are null before ButterKnife.bind runs.
     */
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    /**
     * Shows either suggestions (CommonAdapter) or itineraries (ItineraryAdapter), and is slid in
     * and out by showView and hideView.
     */
    @BindView(R.id.listResults)
    RecyclerView mList;

    @BindView(R.id.txtFrom)
    EditText txtFrom;

    @BindView(R.id.btnFromClear)
    View btnFromClear;

    @BindView(R.id.txtTo)
    EditText txtTo;

    @BindView(R.id.btnToClear)
    View btnToClear;

    /**
     * Pin drawn over the map center in choose-on-map mode; its icon switches between start and end
     * drawables, and its alpha drops while the camera moves.
     */
    @BindView(R.id.imgMapCenter)
    ImageView imgMapCenter;

    /**
     * In choose-on-map mode, reverse geocodes the current camera target into the focused field.
     */
    @BindView(R.id.btnTakeMapLocation)
    Button btnTakeMapLocation;


    /**
     * Hidden whenever either place is cleared or an itinerary list is shown; shown only by
     * drawRouteMarkers.
     */
    @BindView(R.id.fabGo)
    FloatingActionButton btnGo;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with Calligraphy lets views inflated by this activity pick up
        // its font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must be set before ButterKnife binds its views, and initViews
        // needs those bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_planner);
        ButterKnife.bind(this);
        setupToolbar("", "", true, false, true);
        setToolbarTitle(R.string.plan_trip);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_trip_planner, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Both coarse and fine permissions are required; if they are already granted the location is
     * fetched at once, otherwise the system dialog opens and its answer arrives in
     * onRequestPermissionsResult.
     */
    public void requestLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.requestCurrentLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, locationPermissionRequestCode);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // EventBus rejects a subscriber class with no @Subscribe method, which is why
            // handleSomethingElse exists; any exception, such as a second registration, is
            // swallowed.
            EventBus.getDefault().register(this);
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Both calls only ask the VM to collect garbage after the activity is torn down;
            // failures are ignored.
            System.gc();
            Runtime.getRuntime().gc();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStop() {
        try {
            // Paired with the registration in onStart so no events reach the activity while it is
            // stopped.
            EventBus.getDefault().unregister(this);
        } catch (Exception ignored) {
        }

        super.onStop();
    }

    /**
     * Receives String events from the default bus; the empty body drops them.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void handleSomethingElse(String message) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Hides the soft keyboard whenever the activity leaves the foreground.
            AppUtils.hideKeyboard(this);
        } catch (Exception ignored) {
        }
    }

    private void initViews() {
        // All setup shares one try block, so an exception at any step skips every later step,
        // including the listeners and the map request.
        try {

            // A launching intent may preselect one place through the "address", "lat", "lon" and
            // "isStart" extras, with isStart defaulting to true and coordinates to 0. Focus and
            // focusIndex move to the other field so the next chosen place fills it. The text
            // watchers are attached further down, so these setText calls start no search.
            if (getIntent().hasExtra("address")) {
                TripPlace place = new TripPlace(getIntent().getStringExtra("address"), getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lon", 0));
                if (getIntent().getBooleanExtra("isStart", true)) {
                    startPlace = place;
                    txtFrom.setText(startPlace.getAddress());
                    txtTo.requestFocus();
                    focusIndex = 1;
                } else {
                    endPlace = place;
                    txtTo.setText(endPlace.getAddress());
                    txtFrom.requestFocus();
                    focusIndex = 0;
                }
            }

            mList.setLayoutManager(new LinearLayoutManager(this));
            mList.setHasFixedSize(true);

            mList.addItemDecoration(new DividerItemDecoration(TripPlannerActivity.this, null));

            // The list opens with the default suggestions, and this activity receives their row
            // taps.
            adapter = new CommonAdapter(buildSuggestionList(), TripPlannerActivity.this);
            mList.setAdapter(adapter);

            // Any scroll state change hides the keyboard so more rows are visible.
            mList.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    try {
                        AppUtils.hideKeyboard(TripPlannerActivity.this);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            });

            // Gaining focus shows this field's clear button, records it as the target of setPlace
            // and clearField, and brings the suggestion list back if the map view or marker mode
            // had hidden it.
            txtFrom.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        btnFromClear.setVisibility(View.VISIBLE);
                        focusIndex = 0;
                        if (mList.getVisibility() != View.VISIBLE) {
                            showSuggestions();
                        }
                    } else {
                        btnFromClear.setVisibility(View.INVISIBLE);
                    }
                }
            });

            // Mirror of the origin handler for the destination field, with focusIndex 1.
            txtTo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if (b) {
                        btnToClear.setVisibility(View.VISIBLE);
                        focusIndex = 1;
                        if (mList.getVisibility() != View.VISIBLE) {
                            showSuggestions();
                        }
                    } else {
                        btnToClear.setVisibility(View.INVISIBLE);
                    }
                }
            });

            txtFrom.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Cancelling on each change means only text left untouched for the full 600 ms
                    // delay gets searched.
                    if (searchTimer != null) {
                        searchTimer.cancel();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Under five trimmed characters counts as no place: the list returns to
                        // the defaults and the CommonAdapter is restored. For example "King" or
                        // "King " (both length 4) reset the list, while "Kings" schedules a
                        // search.
                        if (txtFrom.getText().toString().trim().length() < 5) {
                            startPlace = null;
                            btnGo.hide();
                            adapter.assignItems(buildSuggestionList());
                            if (mList.getAdapter() instanceof ItineraryAdapter) {
                                mList.setAdapter(adapter);
                            }
                        } else {
                            // Debounce the address search while the user is typing. A user
                            // edit drops the chosen place, so the new text is searched.
                            if (searchEnabled) {
                                startPlace = null;
                                btnGo.hide();
                                // The TimerTask runs on the Timer's own thread, so the search is
                                // posted back to the UI thread; it reads the field text when it
                                // fires, not when it was scheduled.
                                searchTimer = new Timer();
                                searchTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                searchAddresses(txtFrom.getText().toString().trim());
                                            }
                                        });
                                    }
                                }, 600);
                            }
                        }
                        // Consumes one suppressed change: after a programmatic setText the next
                        // real keystroke searches again.
                        if (!searchEnabled) {
                            searchEnabled = true;
                        }
                    } catch (Exception ignored) {

                    }
                }
            });

            txtTo.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (searchTimer != null) {
                        searchTimer.cancel();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Same five-character threshold as the origin field, applied to the
                        // destination.
                        if (txtTo.getText().toString().trim().length() < 5) {
                            endPlace = null;
                            btnGo.hide();
                            adapter.assignItems(buildSuggestionList());
                            if (mList.getAdapter() instanceof ItineraryAdapter) {
                                mList.setAdapter(adapter);
                            }
                        } else {
                            // Debounce the address search while the user is typing
                            if (searchEnabled) {
                                endPlace = null;
                                btnGo.hide();
                                // Shares searchTimer with the origin watcher, so this schedule
                                // replaces any pending origin search.
                                searchTimer = new Timer();
                                searchTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                searchAddresses(txtTo.getText().toString().trim());
                                            }
                                        });
                                    }
                                }, 600);
                            }
                        }
                        // Re-arms searching after a programmatic change of the destination text.
                        if (!searchEnabled) {
                            searchEnabled = true;
                        }
                    } catch (Exception ignored) {

                    }
                }
            });

            // clearField chooses the field from focusIndex, not from which button was tapped; each
            // button is made visible when its own field gains focus.
            btnFromClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearField();
                }
            });

            btnToClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearField();
                }
            });


            // Available in choose-on-map mode, where it turns the map center into a place.
            btnTakeMapLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    geocodeMapCenter();
                }
            });

            // Go is only shown once both places are set, so this normally plans with two places.
            btnGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startTripPlan();
                }
            });

            // The map arrives asynchronously in onMapReady; this local variable shadows the map
            // field, which stays null until then.
            SupportMapFragment map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView);
            map.getMapAsync(this);


            // Missing network only produces a warning here; startTripPlan checks again before each
            // request.
            if (!AppUtils.isNetworkAvailable(this)) {
                AppUtils.showToastRes(this, R.string.no_internet);
            }

        } catch (Exception ignored) {

        }
    }

    /**
     * Clearing the text also trips the watcher's under-five-characters branch, which resets the
     * suggestion list; map.clear removes both markers and the route line. If the map is not ready
     * yet, map.clear throws after the field is already cleared.
     */
    private void clearField() {
        try {
            if (focusIndex == 0) {
                startPlace = null;
                txtFrom.setText("");
                txtFrom.requestFocus();
            } else {
                endPlace = null;
                txtTo.setText("");
                txtTo.requestFocus();
            }
            btnGo.hide();
            map.clear();
        } catch (Exception ignored) {
        }
    }

    /**
     * Checks whether the device's location settings satisfy a high-accuracy request, and either
     * proceeds to fetch the location or asks the system to resolve the settings. Any failure while
     * building the check opens the system location settings screen instead.
     */
    private void enableLocationServices() {
        try {
            LocationRequest locationRequest;
            googleApiClient = new GoogleApiClient.Builder(TripPlannerActivity.this)
                    .addApi(LocationServices.API)
                    .build();
            googleApiClient.connect();
            // A failed connection sends the user to the system location settings screen.
            googleApiClient.registerConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    try {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    } catch (Exception ignored) {
                    }
                }
            });
            // This request is only used to describe the settings being checked; no location
            // updates are requested with it.
            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(30 * 1000L);
            locationRequest.setFastestInterval(5 * 1000L);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest);

            // setAlwaysShow(true) marks location as required for this request in the settings
            // check.
            builder.setAlwaysShow(true);

            PendingResult<LocationSettingsResult> result =
                    LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                @Override
                public void onResult(LocationSettingsResult locationSettingsResult) {
                    try {
                        final Status status = locationSettingsResult.getStatus();
                        // SUCCESS goes on to permission and location; RESOLUTION_REQUIRED shows
                        // the system dialog, whose answer comes back to onActivityResult with
                        // request code 1; any other status just disconnects.
                        switch (status.getStatusCode()) {
                            case LocationSettingsStatusCodes.SUCCESS:
                                if (hasLocationPermission()) {
                                    requestCurrentLocation();
                                } else {
                                    requestLocationPermission();
                                }
                                break;
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    // Ask to turn on GPS automatically
                                    status.startResolutionForResult(TripPlannerActivity.this, 1);
                                } catch (IntentSender.SendIntentException ignored) {
                                }
                                break;
                        }

                        // Runs after every status, so the client is always released once the check
                        // answers.
                        if (googleApiClient != null) {
                            googleApiClient.disconnect();
                            googleApiClient = null;
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception ignored) {
            // If building the check throws, the system location settings screen is opened as a
            // fallback.
            try {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            } catch (Exception ignored2) {
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the startResolutionForResult call in enableLocationServices; only
        // RESULT_OK continues to the location flow, and any other result just releases the client.
        switch (requestCode) {
            case 1:
                try {
                    switch (resultCode) {
                        case Activity.RESULT_OK:
                            if (hasLocationPermission()) {
                                requestCurrentLocation();
                            } else {
                                requestLocationPermission();
                            }
                            break;
                    }
                    if (googleApiClient != null) {
                        googleApiClient.disconnect();
                        googleApiClient = null;
                    }
                } catch (Exception ignored) {
                }
                break;
        }
    }

    private boolean hasLocationPermission() {
        // True only when both coarse and fine location are granted.
        return (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == locationPermissionRequestCode) {
            // The request asks for coarse then fine, so a full answer has two entries; the
            // location is fetched when there are at least two and the first (coarse) is granted.
            // An empty array, which Android delivers for an interrupted request, falls to the
            // toast.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestCurrentLocation();
            } else {
                AppUtils.showToast(this, "App requires location permission to find your location");
            }
        }
    }

    private void hideView(final View view) {
        // Slides the view down by its own height while fading it out over 300 ms, setting GONE
        // only when the animation ends; a view already GONE is left alone.
        if (view.getVisibility() != View.GONE) {
            view.animate()
                    .translationY(view.getHeight())
                    .alpha(0.f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            view.setVisibility(View.GONE);
                        }
                    });
        }
    }

    private void showView(final View view) {
        // Reverses hideView over 300 ms; the view becomes VISIBLE only at the end, so calls during
        // the animation see it as not visible and start the animation again.
        if (view.getVisibility() != View.VISIBLE) {
            view.animate()
                    .translationY(0.f)
                    .alpha(1.f)
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            view.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    /**
     * Runs one address search at a time; a query arriving while one is in flight is dropped, not
     * queued. Non-empty results replace the list rows, restore the CommonAdapter and show the
     * list, while null or empty results leave the current rows. The last known map position is
     * passed along with the query.
     */
    private void searchAddresses(final String query) {
        try {
            if (searchTask != null) {
                return;
            }

            searchTask = new AddressSearchTask(query, lastLat, lastLon, new AddressSearchTask.AddressSearchCallback() {
                @Override
                public void onPreExecute() {
                    try {
                        progressBar.setVisibility(View.VISIBLE);
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onPostExecute(List<CommonModel> list) {
                    try {
                        searchTask = null;
                        try {
                            progressBar.setVisibility(View.INVISIBLE);
                        } catch (Exception ignored) {
                        }

                        if (list != null && list.size() > 0) {
                            adapter.assignItems(list);
                            if (mList.getAdapter() instanceof ItineraryAdapter) {
                                mList.setAdapter(adapter);
                            }
                            showSuggestions();
                        }
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onCancelled() {
                    searchTask = null;
                }
            });
            // THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of
            // queuing behind them on the default serial executor.
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ignored) {

        }
    }

    /**
     * Shows progress while LocationHelper looks up the device position, then sets the result as a
     * place titled with the my-location string in the focused field. A null location shows an
     * error toast. Because of that title, setPlace does not save it as an address.
     */
    private void requestCurrentLocation() {
        try {
            progressBar.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {

        }

        try {
            LocationHelper helper = new LocationHelper(this, true);
            helper.requestLocation(new LocationHelper.LocationCallback() {
                @Override
                public void onLocationResult(Location location) {
                    try {
                        progressBar.setVisibility(View.INVISIBLE);
                    } catch (Exception ignored) {

                    }

                    try {
                        if (location != null) {
                            setPlace(getString(R.string.my_location), location.getLatitude(), location.getLongitude());
                        } else {
                            AppUtils.showToast(TripPlannerActivity.this, getString(R.string.location_issue));
                        }
                    } catch (Exception ignored) {

                    }
                }
            });
        } catch (Exception ignored) {

        }
    }

    /**
     * Every place source ends here; the new TripPlace goes into the field chosen by focusIndex.
     * searchEnabled is cleared first so the watcher's setText handling neither searches nor nulls
     * the place, as long as the title is at least five characters.
     */
    private void setPlace(String title, double lat, double lon) {
        searchEnabled = false;
        if (focusIndex == 0) {
            startPlace = new TripPlace();
            startPlace.setAddress(title);
            startPlace.setLat(lat);
            startPlace.setLon(lon);
            txtFrom.setText(startPlace.getAddress());
            // Focus moves to the other field only while it is still empty; its focus listener sets
            // focusIndex, so the next pick fills that field.
            if (endPlace == null) {
                txtTo.requestFocus();
            }
        } else {
            endPlace = new TripPlace();
            endPlace.setAddress(title);
            endPlace.setLat(lat);
            endPlace.setLon(lon);
            txtTo.setText(endPlace.getAddress());
            if (startPlace == null) {
                txtFrom.requestFocus();
            }
        }

        // Remember real addresses as recent searches, but not the placeholder entries
        if (!(title.equals(getString(R.string.my_location)) || title.equals(getString(R.string.choose_on_map)))) {
            getDatabase().saveAddress(title, lat, lon, 22);
            suggestions = null;
        }

        // Draws the pair and switches to map mode only when both places are set; the list rows are
        // then reset to the defaults either way.
        drawRouteMarkers();
        adapter.assignItems(buildSuggestionList());

        if (mList.getAdapter() instanceof ItineraryAdapter) {
            mList.setAdapter(adapter);
        }
    }

    /**
     * List mode: the suggestion list slides in while the map-pick pin and button are removed.
     */
    private void showSuggestions() {
        try {
            showView(mList);
            imgMapCenter.setVisibility(View.GONE);
            btnTakeMapLocation.setVisibility(View.GONE);
        } catch (Exception ignored) {

        }
    }

    /**
     * Choose-on-map mode: the list slides out and the center pin and set-location button appear.
     */
    private void showMapView() {
        try {
            hideView(mList);
            imgMapCenter.setVisibility(View.VISIBLE);
            btnTakeMapLocation.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including unknown ids, so the superclass never handles a
        // menu selection.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_time:
                showTimeDialog();
                break;
            case R.id.action_swap:
                swapPlaces();
                break;
        }
        return true;
    }

    /**
     * Requests itineraries for the current places, guarded so only one request runs and skipped
     * when offline. A null response or one carrying an error shows a no-trips toast. Otherwise the
     * list switches to an ItineraryAdapter built from the plan's itineraries and their count.
     */
    private void startTripPlan() {
        try {
            if (tripPlanTask != null) {
                return;
            }

            if (!AppUtils.isNetworkAvailable(this)) {
                AppUtils.showToastRes(this, R.string.no_internet);
                return;
            }

            if (timeOption == null) {
                timeOption = new TimeOption();
            }

            // The app-wide key from App is handed straight to the trip plan request.
            String apiKey = App.appKey;
            tripPlanTask = new TripPlanTask(apiKey, startPlace, endPlace, timeOption, new TripPlanTask.TripPlanListener() {
                @Override
                public void onPreExecute() {
                    try {
                        progressBar.setVisibility(View.VISIBLE);
                    } catch (Exception ignored) {

                    }
                }

                @Override
                public void onPostExecute(TripResponse response) {
                    try {
                        tripPlanTask = null;
                        progressBar.setVisibility(View.INVISIBLE);
                        if (response == null || response.getError() != null) {
                            AppUtils.showToastRes(TripPlannerActivity.this, R.string.no_trips_found);
                            return;
                        }

                        ItineraryAdapter itineraryAdapter = new ItineraryAdapter(response.getPlan().getItineraries(), response.getPlan().getItineraries().size(), 0, TripPlannerActivity.this, new ItineraryAdapter.ItemClickListener() {
                            @Override
                            public void onItemClick(Itinerary item, View view, int position) {
                                try {
                                    // Posting sticky keeps the itinerary on the bus, so the
                                    // results screen can still receive it after it registers.
                                    EventBus.getDefault().postSticky(item);
                                    AppUtils.openTripResults(TripPlannerActivity.this, startPlace, endPlace);
                                } catch (Exception ignored) {

                                }
                            }

                            // Taps on individual legs are ignored on this screen.
                            @Override
                            public void onItemClick(Leg item, View view, int position) {

                            }
                        });
                        mList.setAdapter(itineraryAdapter);

                        // Go is hidden so another plan waits until a place changes and
                        // drawRouteMarkers shows it again.
                        showView(mList);
                        btnGo.hide();
                    } catch (Exception ignored) {

                    }
                }

                @Override
                public void onCancelled() {

                }
            });

            tripPlanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ignored) {

        }
    }

    private List<CommonModel> buildSuggestionList() {
        // Rebuilds only when the cache is null or empty. Order: choose on map, my location, then
        // home, work and saved addresses, then recent searches behind their own header. For
        // example, two saved addresses and nothing else give size 4, so the saved-places header
        // goes in at index 2: map, my location, header, saved, saved. With no saved entries the
        // size stays 2 and no header is added.
        if (suggestions == null || suggestions.size() == 0) {
            suggestions = new ArrayList<>();
            try {
                suggestions.add(new CommonModel(new SavedAddress(getString(R.string.choose_on_map), R.drawable.ic_place), CommonModel.Choose_On_Map));
                suggestions.add(new CommonModel(new SavedAddress(getString(R.string.my_location), R.drawable.ic_my_location), CommonModel.My_Location));

                List<CommonModel> list = getDatabase().getSavedAddresses(CommonModel.Home_Address, CommonModel.Home_Address);
                if (list != null && list.size() > 0) {
                    suggestions.addAll(list);
                }

                list = getDatabase().getSavedAddresses(CommonModel.Work_Address, CommonModel.Work_Address);
                if (list != null && list.size() > 0) {
                    suggestions.addAll(list);
                }
                list = getDatabase().getSavedAddresses(CommonModel.Saved_Address, CommonModel.Saved_Address);
                if (list != null && list.size() > 0) {
                    suggestions.addAll(list);
                }

                // Header above the saved places, after the two fixed entries
                if (suggestions.size() > 2) {
                    suggestions.add(2, new CommonModel(getString(R.string.saved_places), CommonModel.Header));
                }

                list = getDatabase().getSavedAddresses(CommonModel.Recent_Search, CommonModel.Recent_Search);
                if (list != null && list.size() > 0) {
                    suggestions.add(new CommonModel(getString(R.string.recent_searches), CommonModel.Header));
                    suggestions.addAll(list);
                }
            } catch (Exception ignored) {

            }
        }
        return suggestions;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Disables indoor, building and traffic layers and the map toolbar, and keeps the zoom and
        // my-location buttons.
        if (googleMap != null) {
            try {
                map = googleMap;
                map.setIndoorEnabled(false);
                map.setBuildingsEnabled(false);
                map.setTrafficEnabled(false);
                map.getUiSettings().setZoomControlsEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);
                map.getUiSettings().setMapToolbarEnabled(false);

                // The last position is stored as text; a missing or non-numeric value makes
                // Double.valueOf throw, which skips the camera move and the listeners below.
                lastLat = Double.valueOf(Preferences.getString(this, Preferences.PrefKey.LAST_LATITUDE));
                lastLon = Double.valueOf(Preferences.getString(this, Preferences.PrefKey.LAST_LONGITUDE));

                AppUtils.moveCamera(map, lastLat, lastLon, false, 12);
                // Dims the center pin to 0.6 alpha while the camera moves and restores it at rest,
                // hinting that the pin's position is not final yet.
                map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                    @Override
                    public void onCameraMoveStarted(int i) {
                        imgMapCenter.setAlpha(0.6f);
                    }
                });

                map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        imgMapCenter.setAlpha(1.f);
                    }
                });
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    public void onItemClick(CommonModel item, View view, int position) {
        try {
            // Address rows of every kind go straight to setPlace with their title and coordinates;
            // the two fixed rows start the location flow or the map-pick mode.
            switch (item.getType()) {
                case CommonModel.Searched_Address:
                case CommonModel.Saved_Address:
                case CommonModel.Recent_Search:
                case CommonModel.Home_Address:
                case CommonModel.Work_Address:
                    setPlace(item.getAddress().getTitle(), item.getAddress().getLat(), item.getAddress().getLon());
                    break;
                // "My location" entry
                case CommonModel.My_Location:
                    // With location services off, the settings check runs first; with them on, the
                    // location is fetched directly or after the permission prompt.
                    if (AppUtils.isLocationEnabled(this)) {
                        if (hasLocationPermission()) {
                            requestCurrentLocation();
                        } else {
                            requestLocationPermission();
                        }
                    } else {
                        enableLocationServices();
                    }
                    break;
                // "Choose on map" entry
                case CommonModel.Choose_On_Map:
                    // Suppresses the search for the placeholder text, labels the button and swaps
                    // the pin icon for the field being set, and nulls that field's place until the
                    // map center is geocoded.
                    searchEnabled = false;
                    if (focusIndex == 0) {
                        txtFrom.setText(R.string.choose_on_map);
                        btnTakeMapLocation.setText(R.string.set_origin);
                        imgMapCenter.setImageDrawable(getResources().getDrawable(R.drawable.ic_stops_start));
                        startPlace = null;
                    } else {
                        txtTo.setText(R.string.choose_on_map);
                        btnTakeMapLocation.setText(R.string.set_destination);
                        imgMapCenter.setImageDrawable(getResources().getDrawable(R.drawable.ic_stops_end));
                        endPlace = null;
                    }

                    // Moves focus off both fields so neither holds it while the map is shown;
                    // focusIndex is unchanged, so geocodeMapCenter fills the same field, and
                    // focusing a field later reopens the list.
                    findViewById(R.id.linearTripPlanner).requestFocus();
                    showMapView();
                    AppUtils.hideKeyboard(this);
                    map.clear();
                    btnGo.hide();
                    break;
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Reverse geocodes the camera target and passes the first result to setPlace, which fills the
     * field named by focusIndex; null or empty results change nothing.
     */
    private void geocodeMapCenter() {
        try {
            reverseGeocodeTask = new ReverseGeocodeTask(map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude, new ReverseGeocodeTask.ReverseGeocodeListener() {
                @Override
                public void onPreExecute() {
                    try {
                        progressBar.setVisibility(View.VISIBLE);
                    } catch (Exception ignored) {

                    }
                }

                @Override
                public void onPostExecute(List<CommonModel> list) {
                    try {
                        reverseGeocodeTask = null;
                        try {
                            progressBar.setVisibility(View.INVISIBLE);
                        } catch (Exception ignored) {

                        }

                        if (list != null && list.size() > 0) {
                            setPlace(list.get(0).getAddress().getTitle(), list.get(0).getAddress().getLat(), list.get(0).getAddress().getLon());
                        }
                    } catch (Exception ignored) {

                    }
                }

                @Override
                public void onCancelled() {
                    reverseGeocodeTask = null;
                }
            });
            reverseGeocodeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ignored) {

        }
    }

    /**
     * Draws start and end markers joined by a straight line, then switches to route view and
     * reveals Go. It returns at once unless both places are set.
     */
    private void drawRouteMarkers() {
        try {
            if (startPlace == null || endPlace == null) {
                return;
            }
            AppUtils.hideKeyboard(this);
            map.clear();
            int stopMarkerSize = getResources().getDimensionPixelSize(R.dimen.trip_planner_map_start_end);
            // Each drawable is painted into a square ARGB bitmap of the marker dimension, because
            // the marker icon is built from a bitmap.
            Bitmap bitmap = Bitmap.createBitmap(stopMarkerSize, stopMarkerSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_stops_start);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(canvas);
            LatLng latLng = new LatLng(startPlace.getLat(), startPlace.getLon());
            map.addMarker(
                    new MarkerOptions()
                            .title(startPlace.getAddress())
                            .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                            .position(latLng)
            );

            bitmap = Bitmap.createBitmap(stopMarkerSize, stopMarkerSize, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            drawable = getResources().getDrawable(R.drawable.ic_stops_end);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(canvas);
            LatLng latLng2 = new LatLng(endPlace.getLat(), endPlace.getLon());
            map.addMarker(new MarkerOptions()
                    .title(endPlace.getAddress())
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .position(latLng2));

            TypedValue typedValue = new TypedValue();
            // Resolving the theme attribute with reference resolution on puts the accent color
            // value in typedValue.data for the line.
            getTheme().resolveAttribute(R.attr.accentColor, typedValue, true);
            PolylineOptions polyOptions = new PolylineOptions();
            polyOptions.color(typedValue.data);
            // The line is 11 px wide on large screens and 6 px otherwise.
            if (AppUtils.isLargeScreen()) {
                polyOptions.width(11.0f);
            } else {
                polyOptions.width(6.0f);
            }

            polyOptions.add(latLng).add(latLng2);
            map.addPolyline(polyOptions);

            // Hides the list and the map-pick controls so the route stays visible while Go pulses
            // in.
            hideView(mList);
            imgMapCenter.setVisibility(View.INVISIBLE);
            btnTakeMapLocation.setVisibility(View.INVISIBLE);

            btnGo.show();
            btnGo.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scaling));

            // Clears focus from both fields before zooming the camera to fit both points.
            findViewById(R.id.linearTripPlanner).requestFocus();
            AppUtils.zoomToBounds(map, latLng, latLng2, this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showTimeDialog() {
        try {
            // Reset on open, so a cancelled dialog or one confirmed at position 0 leaves the
            // default time for the next plan.
            timeOption = null;

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.CustomDialog);
            LayoutInflater inflater = LayoutInflater.from(this);
            View viewInflated = inflater.inflate(R.layout.dialog_trip_time_settings, null);
            dialogBuilder.setView(viewInflated);
            dialogBuilder.setCancelable(false);
            // Picks are collected in this fresh option and only replace timeOption when the dialog
            // is confirmed with a non-zero spinner position.
            final TimeOption option = new TimeOption();
            // US locale keeps day and month names fixed regardless of device language.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("E, MMM dd, yyyy", Locale.US);
            final TextView dateText = (TextView) viewInflated.findViewById(R.id.txtDate);
            final Spinner spinner = (Spinner) viewInflated.findViewById(R.id.spinnerTimeOptions);
            dateText.setText(dateFormat.format(Calendar.getInstance().getTime()));
            dateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    try {
                        Calendar cal = Calendar.getInstance();
                        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                try {
                                    Calendar cal = Calendar.getInstance();
                                    // Sets only year, month and day on the current time of day;
                                    // DatePicker months are zero-based, matching Calendar.
                                    cal.set(year, month, day);
                                    dateText.setText(dateFormat.format(cal.getTime()));
                                    option.setDate(cal.getTime());
                                    // Picking a date moves the spinner off position 0, which would
                                    // otherwise discard the pick on confirm.
                                    if (spinner.getSelectedItemPosition() == 0) {
                                        spinner.setSelection(1);
                                    }
                                } catch (Exception ignored) {

                                }
                            }
                        };

                        new DatePickerDialog(view.getContext(), date,
                                cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                                cal.get(Calendar.DAY_OF_MONTH)).show();
                    } catch (Exception ignored) {

                    }
                }
            });

            final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa", Locale.US);
            final TextView timeText = (TextView) viewInflated.findViewById(R.id.txtTime);
            timeText.setText(timeFormat.format(Calendar.getInstance().getTime()));
            timeText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    try {
                        Calendar cal = Calendar.getInstance();
                        TimePickerDialog.OnTimeSetListener time = new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hour, int minute) {
                                try {
                                    // The chosen hour and minute are applied to today's date; the
                                    // option keeps date and time as separate values.
                                    Calendar cal = Calendar.getInstance();
                                    cal.set(Calendar.HOUR_OF_DAY, hour);
                                    cal.set(Calendar.MINUTE, minute);
                                    timeText.setText(timeFormat.format(cal.getTime()));
                                    option.setTime(cal.getTime());
                                    if (spinner.getSelectedItemPosition() == 0) {
                                        spinner.setSelection(1);
                                    }
                                } catch (Exception ignored) {

                                }
                            }
                        };
                        // The final false opens the picker in 12-hour mode, matching the hh:mm aa
                        // display.
                        new TimePickerDialog(view.getContext(), time, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
                                false).show();
                    } catch (Exception ignored) {

                    }
                }
            });

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0 snaps the shown date and time back to now; earlier picks stay in
                    // the option but go unused, since position 0 is never applied.
                    if (position == 0) {
                        timeText.setText(timeFormat.format(Calendar.getInstance().getTime()));
                        dateText.setText(dateFormat.format(Calendar.getInstance().getTime()));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            dialogBuilder.setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Position 2 means the chosen time is an arrival time
                        if (spinner.getSelectedItemPosition() == 2) {
                            option.setDepartureTime(false);
                        }
                        // Any non-zero position applies the picks; with both places set the trip
                        // is planned again at once.
                        if (spinner.getSelectedItemPosition() != 0) {
                            timeOption = option;
                            AppUtils.showToast(getApplicationContext(), timeOption.getDate() + " " + timeOption.getTime());
                            if (startPlace != null && endPlace != null) {
                                startTripPlan();
                            }
                        }
                        dialog.dismiss();
                    } catch (Exception ignored) {
                    }
                }
            });

            AlertDialog alertDialog = dialogBuilder.create();
            alertDialog.show();
        } catch (Exception ignored) {

        }
    }

    private void swapPlaces() {
        // Swaps the two places, or moves the single chosen place to the other field. New TripPlace
        // copies are made, and searchEnabled is cleared before each setText because the watcher
        // re-arms it after every single change. With both set the route is redrawn; with one set,
        // the now-empty field takes focus.
        try {
            if (startPlace != null && endPlace != null) {
                TripPlace temp = new TripPlace(startPlace);
                startPlace = new TripPlace(endPlace);
                endPlace = temp;
                searchEnabled = false;
                txtFrom.setText(startPlace.getAddress());
                searchEnabled = false;
                txtTo.setText(endPlace.getAddress());
                drawRouteMarkers();
            } else if (endPlace == null) {
                endPlace = new TripPlace(startPlace);
                startPlace = null;
                searchEnabled = false;
                txtTo.setText(endPlace.getAddress());
                searchEnabled = false;
                txtFrom.setText("");
                searchEnabled = false;
                txtFrom.requestFocus();
            } else {
                startPlace = new TripPlace(endPlace);
                endPlace = null;
                searchEnabled = false;
                txtFrom.setText(startPlace.getAddress());
                searchEnabled = false;
                txtTo.setText("");
                searchEnabled = false;
                txtTo.requestFocus();
            }
        } catch (Exception ignored) {

        }
    }
}
