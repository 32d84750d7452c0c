/*
 * Shows transit stops near a position, either as a grouped list in a bottom sheet or as markers on
 * a Google map, and keeps the mode in the NEARBY_LAYOUT preference (0 list, 1 map). At activity
 * creation the views are wired, location permission is checked on Android M and later, and
 * checkLocationAndLoad picks the mode. List mode takes one location fix and fetches stops through
 * TransitApi into the adapter. Map mode adds a SupportMapFragment once; onMapReady centers the
 * camera and fetches stops for a fix or the stored position, then again after user camera moves.
 * The lat and lng fields are shared, so expanding the list searches at the last map position.
 */
package com.mellavio.myttc.old.Fragments;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mellavio.myttc.R;
import com.mellavio.myttc.old.Adapter.CommonAdapter;
import com.mellavio.myttc.old.Adapter.MapInfoRouteAdapter;
import com.mellavio.myttc.old.App;
import com.mellavio.myttc.old.Util.AppHelpers;
import com.mellavio.myttc.old.Util.DividerItemDecoration;
import com.mellavio.myttc.old.Util.PreferenceUtils;
import com.mellavio.myttc.old.base.BaseFragment;
import com.mellavio.myttc.old.helper.LocationUpdater;
import app.transit.api.TransitApi;
import app.transit.api.VolleyHelper;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NearbyFragment extends BaseFragment implements OnMapReadyCallback {

    /**
     * Behavior attached to the list; expanded means list mode and hidden means map mode, as
     * handled by the callback in initViews.
     */
    private BottomSheetBehavior bottomSheet;
    /**
     * Set in onMapReady and cleared in onDestroyView; the map callbacks read it inside try blocks.
     */
    private GoogleMap map;
    private RecyclerView recyclerView;
    /**
     * The pending one-shot location request; each listener stops updates and nulls it after its
     * first callback, and onDestroyView stops it if still pending.
     */
    private LocationUpdater locationFinder;
    private CommonAdapter adapter;
    private View progressBar;
    private FloatingActionButton nearbyButton, mapListButton;
    /**
     * Debounce timer for map refreshes, created on camera idle and cancelled when a new camera
     * move starts or the view is destroyed.
     */
    private Timer refreshTimer;
    /**
     * Guards showMapFragment so it adds a SupportMapFragment only once.
     */
    private boolean mapAdded = false;
    /**
     * False until the first camera idle and reset by marker or info window clicks, so idles from
     * the initial positioning or from tapping a marker do not trigger a refresh.
     */
    private boolean userMoved = false;
    /**
     * lat and lng hold the position of the last map fetch, 0 meaning none yet; searchLat and
     * searchLng hold the last list search. All four start at 0, although only searchLng has an
     * initializer.
     */
    private double lat, lng, searchLat, searchLng = 0;
    /**
     * Number of marker batches added since the map was last cleared; see addMarkers.
     */
    private int refreshCount = 0;
    /**
     * Every marker added since the last clear, kept so updateMarkerIcons can redraw them at a new
     * zoom.
     */
    private List<Marker> markers = new ArrayList<>();
    /**
     * Zoom at which the current marker icons were drawn.
     */
    private float zoomLevel = 14;
    /**
     * Becomes true once the first map fetch returns; after that each refresh vibrates.
     */
    private boolean stopsLoaded = false;

    /**
     * Only inflates; the views are looked up later in initViews, which needs getView() to be
     * non-null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_nearby, container, false);
    }
    @Override
    public void onActivityCreated ( Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // initViews must run first, because the permission and load paths below use the buttons,
        // the list and bottomSheet that it sets.
        initViews();
        // Runtime permissions exist only from Android M; on older versions they are granted at
        // install, so loading starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission();
        } else {
            checkLocationAndLoad();
        }
        loadAd(R.string.adMain3);
    }
    @Override
    public void onDestroyView(){
        super.onDestroyView();
        try {
            // Stopping the request keeps its callback from moving a camera or loading stops for a
            // view that no longer exists.
            if (locationFinder != null) {
                locationFinder.stopUpdates(getActivity());
                locationFinder = null;
            }
            // A pending camera refresh would run after the activity is gone.
            if (refreshTimer != null)
                refreshTimer.cancel();
            markers.clear();
            map = null;
            Runtime.getRuntime().gc();
            System.gc();
        } catch (Exception ex) {
        }
    }

    /**
     * True when either the GPS or the network provider is enabled; it is false only when both are
     * off.
     */
    private boolean isLocationServiceOn() {

        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return false;
        }
        return true;
    }

//Check for Required Permission
private boolean hasLocationPermission() {
        // Requires both coarse and fine location; if either is missing, onMapReady and
        // checkLocationAndLoad take their no-location paths.
        return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
               == PackageManager.PERMISSION_GRANTED &&
               ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
               == PackageManager.PERMISSION_GRANTED;
}

    @Override
    public void onRequestPermissionsResult ( int requestCode, String[] permissions,
            int[] grantResults){
        // Only code 123, the one used in checkLocationPermission, is handled; other codes are
        // ignored.
        switch (requestCode) {
            case 123: { // If request is cancelled, the result arrays are empty.
                // Only the first entry decides the outcome, and that entry is coarse location as
                // ordered in the request.
                if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkLocationAndLoad();
                } else {
                    // Permission denied, fall back to the map layout.
                    PreferenceUtils.putInt(getContext(),PreferenceUtils.PreferenceKey.NEARBY_LAYOUT, 1);
                    // With the layout now 1, checkLocationAndLoad takes the map path, and
                    // onMapReady then loads stops at the last stored position because permission
                    // is missing.
                    checkLocationAndLoad();
                    AppHelpers.showToastFromResource(getActivity(), R.string.locationPermissionRequest);
                }
            }
        }
    }

    @Override
    public void onMapReady (GoogleMap googleMap){
        map = googleMap;
        try {
            map.setMapStyle(new MapStyleOptions(getString(R.string.custom_map_style)));
            map.setIndoorEnabled(false);
            map.setBuildingsEnabled(false);
            map.setTrafficEnabled(false);
            map.getUiSettings().setCompassEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(true);
            // Set to match the zoom given below, so the first camera idle finds no zoom change and
            // leaves the marker icons alone.
            zoomLevel = 14;
            CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
            // The last stored coordinates are read as strings; when none exist, the fixed fallback
            // coordinates are used.
            cameraPositionBuilder.target(new LatLng(Double.valueOf(PreferenceUtils.getStringWithDefault(getContext(),PreferenceUtils.PreferenceKey.LAST_LATITUDE, String.valueOf(43.653226))),
                    Double.valueOf(PreferenceUtils.getStringWithDefault(getContext(),PreferenceUtils.PreferenceKey.LAST_LONGITUDE, String.valueOf(-79.383184)))));
            cameraPositionBuilder.zoom(14);
            CameraPosition cameraPosition = cameraPositionBuilder.build();
            map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            // Without location, load the stops around the last known position
            if (!isLocationServiceOn() || !hasLocationPermission()) {
                refreshNearbyStops(Double.valueOf(PreferenceUtils.getStringWithDefault(getContext(),PreferenceUtils.PreferenceKey.LAST_LATITUDE, String.valueOf(43.653226))), Double.valueOf(PreferenceUtils.getStringWithDefault(getContext(),PreferenceUtils.PreferenceKey.LAST_LONGITUDE, String.valueOf(-79.383184))));
            } else {
                // The listener below handles only the first callback and then stops updates.
                locationFinder = new LocationUpdater(getActivity(), true);
                locationFinder.setListener(new LocationUpdater.OnLocationFound() {
                    @Override
                    public void onLocationFound(Location location) {
                        try {
                            // isAdded() guards against a fix that arrives after the fragment is
                            // detached; a null or late fix only stops updates.
                            if (location != null && isAdded()) {
                                lat = location.getLatitude();// get the location
                                lng = location.getLongitude();
                                CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
                                cameraPositionBuilder.target(new LatLng(lat, lng));
                                cameraPositionBuilder.zoom(16);
                                CameraPosition cameraPosition = cameraPositionBuilder.build();
                                // Zoom 16 is used here instead of 14, and zoomLevel is set to
                                // match so updateMarkerIcons does not redraw on the resulting
                                // idle.
                                zoomLevel = 16;
                                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                // lat and lng were just set to these same values, so the 250 m
                                // check in refreshNearbyStops is skipped and the fetch always
                                // runs.
                                refreshNearbyStops(lat, lng);
                            }
                            locationFinder.stopUpdates(getActivity());
                            locationFinder = null;
                        } catch (Exception ex) {
                        }
                    }
                });
            }
            map.getUiSettings().setMapToolbarEnabled(false);
            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View b(Marker marker) {
                    View v = getLayoutInflater().inflate(R.layout.map_nearby_infoview, null);
                    // Info window takes 70% of the screen width
                    DisplayMetrics metrics = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // Integer division runs before the multiplication, so a 1080 px wide screen
                    // gives 1080 / 10 * 7 = 756 px, and a 1085 px screen also gives 756.
                    int deviceWidth7 = metrics.widthPixels / 10 * 7;
                    // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so only the width is fixed.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(deviceWidth7,-2);
                    v.setLayoutParams(lp);
                    Stop stop = (Stop) marker.getTag();
                    TextView tvTitle = (v.findViewById(R.id.txtStopTitle));
                    tvTitle.setText(stop.getTitle());
                    RecyclerView list = (RecyclerView) v.findViewById(R.id.list);
                    list.setHasFixedSize(true);
                    list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                    // Route types 1 and 2 use the stop's own colors; every other type uses the
                    // agency colors.
                    if (stop.getRouteType() == 2 || stop.getRouteType() == 1)
                        list.setAdapter(new MapInfoRouteAdapter(stop.getAllRoutes().split(","), stop.getAnyColor(), stop.getAnyTextColor()));
                    else
                        list.setAdapter(new MapInfoRouteAdapter(stop.getAllRoutes().split(","), stop.getAgencyColor(), stop.getAgencyTextColor()));
                    return v;
                }

                @Override
                public View a(Marker marker) {
                    // Always returns null.
                    return null;
                }

            });
            // A new move cancels a refresh still waiting from the previous idle, so a fetch runs
            // only after the camera has rested for 300 ms.
            map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                @Override
                public void onCameraMoveStarted(int i) {
                    // cancel pending refresh timer
                    if (refreshTimer != null) {
                        refreshTimer.cancel();
                        refreshTimer = null;
                    }
                }
            });
            map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    try {
                        // A zoom below 14 never refreshes. The first idle after onMapReady is also
                        // skipped, because userMoved starts false.
                        if (userMoved && map.getCameraPosition().zoom >= 14) {
                            refreshTimer = new Timer();
                            refreshTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // TimerTask runs on the timer's own thread, so the refresh is
                                    // posted to the UI thread.
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            try {
                                                // The camera target is read when the timer fires,
                                                // not when the idle happened.
                                                refreshNearbyStops(map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude);
                                            } catch (Exception ex) {
                                            }
                                        }
                                    });
                                }
                            }, 300);// 300 ms
                        }
                        // Set after the check, so an idle refreshes only if no marker click came
                        // between it and the previous idle.
                        userMoved = true;
                        // Runs on every idle, so marker icons follow zoom changes even when no
                        // refresh is scheduled.
                        updateMarkerIcons();
                    } catch (Exception ex) {
                    }
                }
            });
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Returning false keeps the default behavior of centering on the marker and
                    // opening its info window. Clearing userMoved makes the idle caused by that
                    // centering skip the refresh.
                    userMoved = false;// don't do anything on map level
                    return false;
                }
            });
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    userMoved = false;// don't do anything on map level
                    // The tag is the Stop set in addMarkers.
                    AppHelpers.openStopDetail(getActivity(), (Stop) marker.getTag());
                }
            });
            // Placed last: without permission this throws a SecurityException, which the catch
            // swallows, and the listeners above are already set by then.
            map.setMyLocationEnabled(true);
        } catch (Exception ex) {
        }
    }

    /**
     * Same check as hasLocationPermission. When either permission is missing, both are requested
     * with code 123, and loading waits for onRequestPermissionsResult.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            checkLocationAndLoad();
        } else {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 123);
        }
    }

    private void initViews() {
// Sets up the views of the fragment layout
try {
    // Every lookup goes through getView(), and one failure anywhere in this block silently skips
    // the rest of the setup.
    nearbyButton = getView().findViewById(R.id.btbSearchNearby);
    mapListButton = getView().findViewById(R.id.btnMapORList);

    nearbyButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            // On M and later the GPS button rechecks permission and then loads through
            // checkLocationAndLoad, which may show the map instead; before M it asks for a fix
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkLocationPermission();
            } else {
                requestCurrentLocation();
            }
            AppHelpers.logAnalyticsEvent(getApp(), "Button", "Location", "GPS Button");
        }
    });
    mapListButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
            try {
                // Toggles between list (expanded) and map (hidden); the state callback below does
                // the actual switch.
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                } else {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            } catch (Exception ex) {
            }
        }
    });
    recyclerView = getView().findViewById(R.id.list);
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), null);
    recyclerView.addItemDecoration(itemDecoration);
    adapter = new CommonAdapter(new ArrayList<CommonModel>(), new CommonAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(CommonModel commonModel, View box, int position) {
            AppHelpers.openStopDetail(getActivity(), commonModel.getStop());
        }
    });
    recyclerView.setAdapter(adapter);
    progressBar = getView().findViewById(R.id.nearBy_Progress);
    // The list itself carries the bottom sheet behavior, so hiding the sheet hides the list.
    bottomSheet = BottomSheetBehavior.from(recyclerView);
    bottomSheet.setHideable(true);
    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View sheet, int newState) {
            switch (newState) {
                // Hidden means map mode: the choice is saved as layout 1, and the map fragment is
                // added if it is not there yet.
                case BottomSheetBehavior.STATE_HIDDEN:
                    try {
                        mapListButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_view_list_white_24dp));
                        nearbyButton.hide();
                        PreferenceUtils.putInt(getContext(),PreferenceUtils.PreferenceKey.NEARBY_LAYOUT, 1);
                        //Select map layout
                        showMapFragment();
                    } catch (Exception ex) {
                    }
                    break;
                case BottomSheetBehavior.STATE_COLLAPSED:
                    try {
                        // Hide again since the collapsed state is not used
                        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                    } catch (Exception ex) {
                        break;
                    }
                // Expanded means list mode: the choice is saved as layout 0 and stops are loaded
                // for the last map position; loadNearbyStops returns at once while lat is still 0.
                case BottomSheetBehavior.STATE_EXPANDED:
                    try {
                        mapListButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_map_white_24dp));
                        PreferenceUtils.putInt(getContext(),PreferenceUtils.PreferenceKey.NEARBY_LAYOUT, 0);
                        loadNearbyStops(lat, lng);
                    } catch (Exception ex) {
                    }
                    break;
                case BottomSheetBehavior.STATE_DRAGGING:
                    break;
                case BottomSheetBehavior.STATE_SETTLING:
                    break;
                default:
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {
        }
    });
} catch (Exception ex) { }
    }

    /**
     * Adds the map only once; getMapAsync then calls onMapReady, where all map setup happens.
     */
    private void showMapFragment() {
        try {
            if (mapAdded) {
                return;
            }
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            SupportMapFragment mapFragment = new SupportMapFragment();
            transaction.replace(R.id.mapView, mapFragment);
            transaction.commit();
            mapFragment.getMapAsync(this);
            mapAdded = true;
        } catch (Exception ex) {
        }
    }

    /**
     * Resets to the empty state: no rows, no progress view, and the GPS button visible so the user
     * can search again.
     */
    private void showList() {
        try {
            nearbyButton.show();
            adapter.setItems(new ArrayList<>());
            progressBar.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
        }
    }

    /**
     * State for a filled list: rows shown, while the GPS button and the progress view are hidden.
     */
    private void showResults() {
        try {
            nearbyButton.hide();
            recyclerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        } catch (Exception ex) {
        }
    }

    private void addMarkers(List<Stop> stops) {
        // The counter is checked before it is incremented. Batches 1 to 7 see counts 0 to 6, the
        // 8th batch clears all markers first, and the count is 1 after it. Until that clear,
        // overlapping areas add duplicate markers.
        if (refreshCount > 6) {// clear the map after several refreshes
            map.clear();
            markers.clear();
            refreshCount = 0;
        }
        for (Stop stop : stops) {
            // A stop that fails is skipped, and the loop goes on with the rest.
            try {
                // Icon size depends on the current zoom; updateMarkerIcons redraws the icons when
                // the zoom changes.
                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(AppHelpers.createStopMarkerBitmap(getContext(), stop, map.getCameraPosition().zoom));
                MarkerOptions options = new MarkerOptions().title(stop.getTitle()).zIndex(2).snippet(stop.getAllRoutes().toUpperCase()).icon(icon).E(true).position(new LatLng(stop.getStop_lat(), stop.getStop_lon()));
                Marker marker = map.addMarker(options);
                // The info window, the click handler and updateMarkerIcons all read this Stop tag
                // back.
                marker.setTag(stop);
                markers.add(marker);
            } catch (Exception ex) {
            }
        }
        // Increase count
        refreshCount++;
    }

    private void updateMarkerIcons() {
        try {
            // Icons are rebuilt only when the camera's zoom differs from the cached zoomLevel.
            // zoomLevel is reset to 14 or 16 wherever the camera is positioned, so that first
            // comparison does not redraw.
            if (zoomLevel != map.getCameraPosition().zoom) {
                Stop stop;
                BitmapDescriptor icon;
                // Each marker's bitmap is rebuilt from its Stop tag at the new zoom.
                for (Marker marker : markers) {
                    stop = (Stop) marker.getTag();
                    icon = BitmapDescriptorFactory.fromBitmap(AppHelpers.createStopMarkerBitmap(getContext(), stop, map.getCameraPosition().zoom));
                    // update
                    marker.setIcon(icon);
                }
                // Cached so idles at an unchanged zoom skip the redraw.
                zoomLevel = map.getCameraPosition().zoom;
            }
        } catch (Exception ex) {
        }
    }

    private void showStops(List<Stop> stops) {
        // stopsLoaded is set even when the result is null, so the next refresh vibrates either
        // way.
        if (stops != null) {
            addMarkers(stops);
        }
        stopsLoaded = true;
    }

    /**
     * Adds a header row (type 32, route in upper case) whenever a stop's route differs from the
     * previous stop's, then a row of type 2 for the stop. Routes A, A, B give header A, stop,
     * stop, header B, stop: five rows. Only neighbouring stops are merged, so the rows keep the
     * API's order.
     */
    private void buildStopList(List<CommonModel> m, List<Stop> stopsResult) {
        if (stopsResult != null && stopsResult.size() > 0) {
            String group = "";
            for (Stop s : stopsResult) {
                if (!group.equals(s.getRoute())) {
                    group = s.getRoute();
                    m.add(new CommonModel(s.getRoute().toUpperCase(), 32));
                }
                m.add(new CommonModel(s, 2));
            }
        }
        // An empty result, including the null passed on error, resets the list and tells the user
        // that no stops were found.
        if (m.size() > 0) {
            showResults();
            adapter.setItems(m);
        } else {
            showList();
            // Show message
            AppHelpers.showToastFromResource(getActivity(), R.string.no_nearby_stop);
        }
    }

    private void refreshNearbyStops(double refreshLat, double refreshLng) {
        try {
            // Distance is checked only when a previous position exists and both coordinates
            // changed. The first call, or a move that keeps either coordinate exactly equal,
            // fetches without the check.
            if (lat != 0 && lng != 0 && lat != refreshLat && lng != refreshLng) {
                Location pointA = new Location("Point A");
                pointA.setLatitude(lat);
                pointA.setLongitude(lng);
                Location pointB = new Location("Point A");
                pointB.setLatitude(refreshLat);
                pointB.setLongitude(refreshLng);
                float distInMeter = pointA.distanceTo(pointB);// in meters
                // Example: a previous position and a new camera target 180 m apart return here;
                // 300 m apart go on to fetch.
                if (distInMeter < 250) {
                    return;
                }
            }
            // Stored before the request, so a failed fetch still moves the reference point for the
            // next distance check and for the list.
            lat = refreshLat;// set latest
            lng = refreshLng;
            if (stopsLoaded) {
                AppHelpers.vibrateShort(getActivity());
            }
            // The progress view stays hidden for map refreshes.
            progressBar.setVisibility(View.INVISIBLE);
            TransitApi api = new TransitApi(getActivity().getApplicationContext());
            // Passes true where loadNearbyStops passes false; an error leaves the current markers
            // as they are.
            api.getNearbyStops(lat, lng, App.apiKey, true, stopsResult -> {
                showStops(stopsResult);
            }, error -> {
            });
        } catch (Exception ex) {
        }
    }

    private void loadNearbyStops(double lat, double lng) {
        // The parameters shadow the fields; a latitude of 0 counts as no position yet.
        if (lat == 0) {
            return;
        }
        try {
            // Repeating the last search is skipped only while the list still has rows. showList
            // empties it, so searching again after an empty or failed search always fetches.
            if (searchLat != 0 && searchLng != 0 && searchLat == lat && searchLng == lng && adapter.getItems().size() > 0) {
                return;
            }
            searchLat = lat;// reset
            searchLng = lng;
            nearbyButton.hide();
            progressBar.setVisibility(View.VISIBLE);
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String listValue = sharedPref.getString("listPref", "null");
            float dist = 0;
            if (!listValue.equals("null")) {
                dist = Float.parseFloat(listValue);
            }
            // Final so the callbacks can use it; buildStopList appends to it and hands it to the
            // adapter.
            final List<CommonModel> m = new ArrayList<>();
            TransitApi api = new TransitApi(getActivity().getApplicationContext());
            // Success and error both end in buildStopList, so the progress view is always
            // replaced; on error the empty-list path runs.
            api.getNearbyStops(searchLat, searchLng, App.apiKey, false, stopsResult -> {
                //build list
                buildStopList(m, stopsResult);
            }, error -> buildStopList(m, null));
        } catch (Exception ex) {
            // Any exception before the request leaves the list in its empty state instead of a
            // spinning progress view.
            showList();
        }
    }

    private void requestCurrentLocation() {
        try {
            // Enters the loading state first; the listener or the provider check below always
            // leaves it.
            nearbyButton.hide();
            recyclerView.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            // Same test as isLocationServiceOn. With both providers off, the list is reset and the
            // user is asked to enable location.
            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                showList();
                AppHelpers.showEnableGpsDialog(getActivity().getApplicationContext());
            } else {
                // Network location alone is enough to continue, but the user is told that GPS is
                // off.
                if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    AppHelpers.showToastFromResource(getActivity(), R.string.GPS_TurnON);
                }
                locationFinder = new LocationUpdater(getActivity(), true);
                locationFinder.setListener(new LocationUpdater.OnLocationFound() {
                    @Override
                    public void onLocationFound(Location location) {
                        try {
                            if (location != null && isAdded()) {
                                // A location is used only while isAdded() holds; otherwise the list is
                                // reset.
                                loadNearbyStops(location.getLatitude(), location.getLongitude());// get the location
                            } else {
                                showList();
                                if (location == null) {
                                    // Show message
                                    AppHelpers.showToast(getContext(), getString(R.string.location_issue));
                                }
                            }
                            // Updates stop after the first callback, whatever its outcome.
                            locationFinder.stopUpdates(getActivity());
                            locationFinder = null;
                        } catch (Exception ex) {
                            showList();
                        }
                    }
                });
            }
        } catch (Exception ex) {
        }
    }

    private void checkLocationAndLoad() {
        try {
            // NEARBY_LAYOUT 0 loads the list from a fresh fix; any other value shows the map.
            if (PreferenceUtils.getInt2(getContext(),PreferenceUtils.PreferenceKey.NEARBY_LAYOUT) == 0) {
                //using current location
                if (hasLocationPermission() && isLocationServiceOn()) {
                    requestCurrentLocation();
                } else {
                    // Without permission or location service the list is hidden and only the GPS
                    // button remains, so the user starts the search.
                    recyclerView.setVisibility(View.INVISIBLE);
                    nearbyButton.show();
                }
            } else {
                mapListButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_view_list_white_24dp));
                showMapFragment();
                // If the state changes, the HIDDEN callback saves layout 1 and calls
                // showMapFragment again, and mapAdded makes that second call do nothing.
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                nearbyButton.hide();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Cancellation goes through VolleyHelper with the argument 1; exceptions, such as
            // those from a null activity, are swallowed.
            VolleyHelper.getInstance(getActivity().getApplicationContext()).cancelRequests(1);
        } catch (Exception ex) {
        }
    }
}
