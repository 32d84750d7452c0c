/*
 * Shows nearby transit stops as map markers and as rows in a bottom-sheet list. For premium users
 * it also shows a home list of shortcuts and saved addresses. The map is added lazily by
 * ensureMapFragment. Once onMapReady fires, each camera-idle event schedules a delayed
 * refreshIfMoved, which starts a NearbyStopsTask only when the camera centre has moved more than
 * 300 metres from the last searched point. The task finds, filters and sorts stops off the main
 * thread; its onPostExecute then replaces the list rows and redraws the markers. The fields
 * refreshOnIdle, loadTask and hasResults are shared by these callbacks: they decide whether a
 * search may start, when progress shows and which buttons appear.
 */
package com.mellavio.myttc.Fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mellavio.myttc.Adapter.CommonAdapter;
import com.mellavio.myttc.App;
import com.mellavio.myttc.R;
import com.mellavio.myttc.base.BaseFragment;
import com.mellavio.myttc.Util.AppUtils;
import com.mellavio.myttc.Util.LocationHelper;
import com.mellavio.myttc.Util.Preferences;
import com.mellavio.transitprediction.Model.SavedAddress;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Util.StopConverter;
import com.mellavio.transitprediction.Util.StopFinder;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnMapReadyCallback so the child map fragment created in ensureMapFragment reports
 * back to onMapReady.
 */
public class NearbyFragment extends BaseFragment implements OnMapReadyCallback {
    @BindView(R.id.listNearby)
    RecyclerView mList;
    @BindView(R.id.progressBar)
    View mProgress;
    @BindView(R.id.fabClose)
    FloatingActionButton fabClose;
    @BindView(R.id.fabGPS)
    FloatingActionButton fabGPS;

    /**
     * Attached to the list in initUi; its collapsed or expanded state drives menu visibility and
     * the close button.
     */
    private BottomSheetBehavior sheetBehavior;
    /**
     * The running stop search, or null. While it is non-null, loadNearbyStops and
     * requestCurrentLocation return early; onPostExecute and onPause set it back to null.
     */
    private NearbyStopsTask loadTask;
    private CommonAdapter adapter;
    /**
     * True only after a search returned at least one stop. It decides whether expanding the sheet
     * hides the menu and shows the close button.
     */
    private boolean hasResults = false;
    /**
     * Set only after the map fragment is committed, so ensureMapFragment adds the map once; a
     * failed attempt leaves it false and the next call retries.
     */
    private boolean mapFragmentAdded = false;
    private GoogleMap map;
    /**
     * When false, the next camera-idle event does not search and only sets the flag back to true.
     * Marker taps clear it so that the camera movement they cause does not start a search.
     */
    private boolean refreshOnIdle = false;
    /**
     * Default agency, replaced in initUi by the value stored in preferences.
     */
    private String agency = "ttc";
    /**
     * Stops currently drawn as markers, rebuilt by addStopMarkers. Info-window clicks find a stop
     * by matching title, so the first stop with that title is the one opened.
     */
    private List<Stop> stops;
    /**
     * Camera centre of the last search. It is null until the first idle refresh, so that first
     * refresh always searches.
     */
    private Location lastLocation = null;
    private LocationHelper locationFetcher;
    /**
     * Pending delayed refresh. It is cancelled whenever the camera starts moving, so a search runs
     * only after the camera has stayed still for 600 ms.
     */
    private Timer refreshTimer;
    /**
     * List background used when results are shown; loaded in initUi. Empty or reset lists use
     * white instead.
     */
    private int listColor = 0;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
                                 Bundle bundle) {
        // Binding must happen before initUi, which onActivityCreated calls later and which uses
        // the bound views.
        View v = layoutInflater.inflate(R.layout.fragment_nearby, viewGroup, false);
        ButterKnife.bind(this, v);
        refreshOnIdle = false;
        // Non-premium users get the map at once. Premium users start on the list, and the map is
        // added only when a map-related action calls ensureMapFragment.
        if (!App.isPremium)
            ensureMapFragment();
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Request code 707 rebuilds the list rows. Request code 1 re-runs the permission
            // check, but only when the result is RESULT_OK.
            switch (requestCode) {
                case 707: {
                    populateList();
                    break;
                }
                case 1: {
                    if (resultCode == Activity.RESULT_OK)
                        checkLocationPermission();
                    break;
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * One code covers the combined coarse and fine location request made in
     * checkLocationPermission.
     */
    int permissionRequestCode = 101;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestCurrentLocation();
                if (adapter != null)
                    adapter.removeTopHeader();
            } else {
                if (adapter != null)
                    adapter.insertAtTop(createPermissionPromptItem());
            }
            return;
        }
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        try {
            // The map style JSON is read from a string resource.
            this.map.setMapStyle(new MapStyleOptions(getString(R.string.custom_map_style)));
            this.map.setIndoorEnabled(false);
            this.map.setBuildingsEnabled(false);
            this.map.setTrafficEnabled(false);
            this.map.getUiSettings().setZoomControlsEnabled(true);

            // Non-premium users search as soon as the first camera placement settles. For premium
            // users that first idle event only sets the flag back to true, so no search starts
            // until the camera moves again.
            refreshOnIdle = !App.isPremium;
            // Only with a location provider on and both permissions granted does the camera go to
            // the device position. Otherwise it goes to the last latitude and longitude stored in
            // preferences, at zoom 15.
            if (isLocationEnabled()) {
                // Check if we have location permission
                if (hasLocationPermission()) {
                    requestCurrentLocation();
                } else {
                    AppUtils.moveCamera(this.map, Double.valueOf(Preferences.getString(getContext(), Preferences.PrefKey.LAST_LATITUDE)), Double.valueOf(Preferences.getString(getContext(), Preferences.PrefKey.LAST_LONGITUDE)), false, 15);
                }
            } else {
                AppUtils.moveCamera(this.map, Double.valueOf(Preferences.getString(getContext(), Preferences.PrefKey.LAST_LATITUDE)), Double.valueOf(Preferences.getString(getContext(), Preferences.PrefKey.LAST_LONGITUDE)), false, 15);
            }
            this.map.getUiSettings().setMapToolbarEnabled(false);

            // Any new camera movement drops a pending refresh, so a pan that continues past 600 ms
            // does not search halfway through.
            this.map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                @Override
                public void onCameraMoveStarted(int reason) {
                    if (refreshTimer != null) {
                        refreshTimer.cancel();
                        refreshTimer = null;
                    }
                }
            });

            this.map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    try {
                        if (refreshOnIdle) {
                            // Searches only at zoom 14 or closer. The timer fires on its own
                            // thread, so the work is posted to the UI thread, because
                            // refreshIfMoved reads the map and changes views.
                            if (map.getCameraPosition().zoom >= 14) {
                                refreshTimer = new Timer();
                                refreshTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                refreshIfMoved();
                                            }
                                        });
                                    }
                                }, 600);
                            }
                        }
                        // Set on every idle event, so one skipped refresh lasts exactly one idle
                        // event.
                        refreshOnIdle = true;
                    } catch (Exception e) {
                    }
                }
            });

            this.map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Cleared so the camera movement that follows this tap does not start a
                    // search.
                    refreshOnIdle = false;
                    try {
                        // Markers carry no stop reference, so the stop is found by comparing
                        // titles against the list built in addStopMarkers.
                        for (Stop s : stops) {
                            if (s.getTitle().equals(marker.getTitle())) {
                                AppUtils.openStop(getActivity(), s);
                                break;
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            });

            this.map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    refreshOnIdle = false;
                    // Returning false keeps the map's default marker handling of centring on the
                    // marker and opening its info window.
                    return false;
                }
            });

            // Enabling the my-location layer without permission throws a SecurityException, which
            // the catch absorbs. This is the last step, so the listeners above are already set.
            this.map.setMyLocationEnabled(true);
        } catch (Exception ex) {
        }
    }

    /**
     * Builds the adapter, bottom sheet and button handlers. It runs from onActivityCreated, after
     * onCreateView has bound the views.
     */
    public void initUi() {
        try {
            listColor = AppUtils.getListBackgroundColor(getActivity());
            agency = Preferences.getString(getContext(), Preferences.PrefKey.AGENCY);
            mList.setHasFixedSize(true);
            mList.setLayoutManager(new LinearLayoutManager(getContext()));

            adapter = new CommonAdapter(new ArrayList<CommonModel>(), new CommonAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(CommonModel data, View view, int position) {
                    try {
                        // Dispatches on the row type. Types not listed, such as Header, do nothing
                        // when clicked.
                        switch (data.getType()) {
                            case CommonModel.NearBy: {
                                AppUtils.openStop(getActivity(), data.getStop());
                                break;
                            }
                            case CommonModel.Saved_Address_Nearby: {
                                // The row's overflow view opens the edit and delete menu. A
                                // latitude of exactly 0.0 marks a placeholder home or work row
                                // built by populateList; clicking it opens the address editor
                                // instead of the trip planner.
                                if (view.getId() == R.id.popup_menu_route) {
                                    showSavedAddressMenu(data, view);
                                } else if (data.getAddress().getLat() == 0.0)
                                    AppUtils.openSavedAddressEditor(getActivity(), 0, data.getAddress().getType());
                                else
                                    AppUtils.openTripPlanner(getActivity(), data.getAddress().getTitle(), data.getAddress().getLat(), data.getAddress().getLon(), false);
                                break;
                            }
                            case CommonModel.Add_Address: {
                                AppUtils.openSavedAddressEditor(getActivity(), 0, CommonModel.Saved_Address);
                                break;
                            }
                            case CommonModel.Message: {
                                AppUtils.openPromo(getContext());
                                AppUtils.trackEvent(getApp(), "CityTransit Promo", "CityTransit Promo", "CityTransit Promo");
                                break;
                            }
                            case CommonModel.FindNearby: {
                                // The map may not exist yet for premium users, so it is added
                                // first. The sheet is collapsed so the map can be seen, and then
                                // the location flow starts.
                                ensureMapFragment();
                                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                onLocateClicked();
                                AppUtils.trackEvent(getApp(), "Button", "Nearby", "Show Me Nearby");
                                break;
                            }
                            case CommonModel.GetMeSomewhere: {
                                AppUtils.openTripPlanner(getActivity());
                                AppUtils.trackEvent(getApp(), "Button", "List", "Trip Planner");
                                break;
                            }
                            case CommonModel.HeaderWithImage: {
                                onLocateClicked();
                                break;
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            });

            // Fills the rows before the adapter is attached to the list.
            populateList();

            adapter.setContext(getContext());
            mList.setAdapter(adapter);

            // The list itself acts as the bottom sheet. BottomSheetBehavior.from throws if the
            // list has no bottom-sheet behaviour in its layout, and the catch then skips the rest
            // of initUi.
            sheetBehavior = BottomSheetBehavior.from(mList);

            // Premium users open with the list covering the map; others see the map with the sheet
            // collapsed.
            if (App.isPremium)
                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            else
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

            sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    try {
                        switch (newState) {
                            case BottomSheetBehavior.STATE_COLLAPSED: {
                                NearbyFragment.this.setMenuVisibility(true);
                                // Collapsing exposes the map area, so the map is created here if
                                // it is still missing.
                                ensureMapFragment();
                                if (!App.isPremium && fabClose.isShown())
                                    fabClose.hide();
                                break;
                            }
                            case BottomSheetBehavior.STATE_EXPANDED: {
                                // The menu is hidden and the close button shown only while search
                                // results fill the sheet. Expanding the home list changes neither.
                                if (hasResults)
                                    NearbyFragment.this.setMenuVisibility(false);
                                if (!fabClose.isShown() && hasResults)
                                    fabClose.show();
                                break;
                            }
                        }
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {

                }
            });
            fabGPS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onLocateClicked();
                }
            });
            setupCloseButton();
        } catch (Exception ex) {
        }
    }

    public void checkLocationPermission() {
        // Both coarse and fine permission are required. If either is missing, both are requested
        // under permissionRequestCode, and the answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            requestCurrentLocation();
        } else {
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION},
                    permissionRequestCode);
        }
    }

    /**
     * True if either the GPS or the network provider is enabled. If fetching the LocationManager
     * fails, both provider checks throw and are caught, so the result is false.
     */
    private boolean isLocationEnabled() {
        LocationManager locationManager = null;
        boolean gps_enabled = false, network_enabled = false;
        try {
            locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        } catch (Exception ex) {
        }

        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        return gps_enabled || network_enabled;
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestCurrentLocation() {
        try {
            // Gives up without feedback when AppUtils.canUseLocation refuses or when a search is
            // already running.
            if (!AppUtils.canUseLocation(getContext()))
                return;
            ensureMapFragment();
            if (loadTask != null) return;
            // Progress is shown only when the coming idle event will actually search;
            // refreshIfMoved or onPostExecute hides it later.
            if (refreshOnIdle)
                mProgress.setVisibility(View.VISIBLE);
            locationFetcher = new LocationHelper(getActivity(), true);
            // One-shot request: the first callback moves the camera to the fix at zoom 16, then
            // stops updates and drops the helper. The search itself comes later from the
            // camera-idle listener. A null fix only shows a toast.
            locationFetcher.requestLocation(new LocationHelper.LocationCallback() {
                @Override
                public void onLocationResult(Location location) {
                    try {
                        if (location != null) {
                            AppUtils.moveCamera(map, location.getLatitude(), location.getLongitude(), refreshOnIdle, 16);
                        } else {
                            AppUtils.showToast(getContext(), getString(R.string.location_issue));
                        }
                        locationFetcher.stopUpdates(getActivity());
                        locationFetcher = null;
                    } catch (Exception ex) {
                        // Progress is hidden here only when handling the fix throws. On the normal
                        // path it is left for refreshIfMoved or the task to hide.
                        mProgress.setVisibility(View.INVISIBLE);
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Searches only when the camera centre is far enough from lastLocation. For example, the first
     * call always searches. Later, a centre 250 m from lastLocation only hides the progress bar,
     * while one 350 m away becomes the new lastLocation and triggers a search. lastLocation
     * changes only when a search starts, so several small pans add up until their total distance
     * passes 300 m.
     */
    private void refreshIfMoved() {
        try {
            double dlat = 0, dlng = 0;
            boolean canRefresh = false;
            if (lastLocation == null) {
                canRefresh = true;
                lastLocation = new Location("P");
                lastLocation.setLatitude(map.getCameraPosition().target.latitude);
                lastLocation.setLongitude(map.getCameraPosition().target.longitude);
                dlat = lastLocation.getLatitude();
                dlng = lastLocation.getLongitude();
            } else {
                Location l = new Location("N");
                l.setLatitude(map.getCameraPosition().target.latitude);
                l.setLongitude(map.getCameraPosition().target.longitude);
                // Location.distanceTo gives metres, so the threshold is 300 metres.
                if (l.distanceTo(lastLocation) > 300) {
                    canRefresh = true;
                    lastLocation = l;
                    dlat = lastLocation.getLatitude();
                    dlng = lastLocation.getLongitude();
                }
            }

            if (canRefresh) {
                loadNearbyStops(dlat, dlng);
            } else {
                mProgress.setVisibility(View.INVISIBLE);
            }
        } catch (Exception ex) {
        }
    }

    private void ensureMapFragment() {
        try {
            if (mapFragmentAdded)
                return;

            // replace removes anything already in the map container. The map is delivered later to
            // onMapReady through getMapAsync.
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            SupportMapFragment mapFragment = new SupportMapFragment();
            transaction.replace(R.id.mapView, mapFragment);
            transaction.commit();
            mapFragment.getMapAsync(this);
            mapFragmentAdded = true;
        } catch (Exception ex) {
        }
    }

    /**
     * Rows of type HeaderWithImage call onLocateClicked when clicked, so this row also retries
     * location.
     */
    public CommonModel createLocationDisabledItem() {
        return new CommonModel(getString(R.string.location_disabled), R.drawable.ic_gps_off, CommonModel.HeaderWithImage);
    }

    private CommonModel createPermissionPromptItem() {
        return new CommonModel(getString(R.string.location_permission_text), R.drawable.nav_help, CommonModel.HeaderWithImage);
    }

    private void refreshView() {
        // Calls onResume directly to re-apply the toolbar title and my-location settings without a
        // real lifecycle change.
        onResume();
    }

    private void onLocateClicked() {
        try {
            // With location enabled, this goes through the permission check toward a location
            // fetch. Otherwise a location-disabled row is added at the top.
            if (isLocationEnabled()) {
                checkLocationPermission();
            } else {
                adapter.insertAtTop(createLocationDisabledItem());
                refreshView();
            }
        } catch (Exception ex) {
        }
    }

    private void setupCloseButton() {
        try {
            fabClose.setOnClickListener(new View.OnClickListener() {
                // For premium users, a tap while the sheet is expanded collapses it and scrolls to
                // the top. A tap in any other state resets to the home list: updates stop,
                // hasResults is cleared, the sheet expands and the rows are rebuilt. For
                // non-premium users a tap always collapses the sheet.
                @Override
                public void onClick(View view) {
                    try {
                        if (App.isPremium) {
                            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                mList.scrollToPosition(0);
                            } else {
                                fabClose.hide();
                                mList.setBackgroundColor(Color.WHITE);
                                mProgress.setVisibility(View.INVISIBLE);
                                if (locationFetcher != null) {
                                    locationFetcher.stopUpdates(getActivity());
                                    locationFetcher = null;
                                }
                                hasResults = false;
                                sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                                populateList();
                                setMenuVisibility(true);
                            }
                        } else {
                            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            mList.scrollToPosition(0);
                        }
                    } catch (Exception ex) {
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    /**
     * Rebuilds the home rows. For example, a premium user with location on, permission granted and
     * nothing saved gets: FindNearby, GetMeSomewhere, the saved-places header, a home placeholder,
     * a work placeholder and Add_Address. A non-premium user gets at most one status row.
     */
    private void populateList() {
        try {
            List<CommonModel> rows = new ArrayList<>();

            // At most one status row comes first: the permission prompt when location is on but
            // not permitted, or the location-disabled row when location is off.
            if (isLocationEnabled()) {
                // Check if we have location permission
                if (!hasLocationPermission()) {
                    rows.add(createPermissionPromptItem());
                }
            } else {
                rows.add(createLocationDisabledItem());
            }
            if (App.isPremium) {
                rows.add(new CommonModel(CommonModel.FindNearby));
                rows.add(new CommonModel(CommonModel.GetMeSomewhere));
                rows.add(new CommonModel(getString(R.string.saved_places), CommonModel.Header));

                List<CommonModel> modelList = getDatabase().getSavedAddresses(CommonModel.Home_Address, CommonModel.Saved_Address_Nearby);
                if (modelList != null && modelList.size() > 0) {
                    rows.addAll(modelList);
                } else {
                    // Placeholder with id 0 and coordinates 0,0; the click handler treats latitude
                    // 0.0 as an address that has not been set.
                    rows.add(new CommonModel(new SavedAddress(0, CommonModel.Home_Address, getString(R.string.get_me_home), 0, 0), CommonModel.Saved_Address_Nearby));
                }

                modelList = getDatabase().getSavedAddresses(CommonModel.Work_Address, CommonModel.Saved_Address_Nearby);
                if (modelList != null && modelList.size() > 0) {
                    rows.addAll(modelList);
                } else {
                    rows.add(new CommonModel(new SavedAddress(0, CommonModel.Work_Address, getString(R.string.get_me_to_work), 0, 0), CommonModel.Saved_Address_Nearby));
                }

                modelList = getDatabase().getSavedAddresses(CommonModel.Saved_Address, CommonModel.Saved_Address_Nearby);
                if (modelList != null && modelList.size() > 0) {
                    rows.addAll(modelList);
                }

                rows.add(new CommonModel(CommonModel.Add_Address));

            }


            // Replaces every row, including any search results already shown.
            adapter.assignItems(rows);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            initUi();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Callbacks that run later and touch these fields, such as a search finishing, hit
            // null and end in their catch blocks.
            this.mProgress = null;
            this.adapter = null;
            this.mList = null;
            this.loadTask = null;
            this.fabClose = null;
            this.fabGPS = null;
            this.sheetBehavior = null;
            // A pending camera refresh would run after the activity is gone.
            if (refreshTimer != null)
                refreshTimer.cancel();
            // Updates are stopped while getActivity() is still usable, before the fetcher reference is
            // dropped.
            if (locationFetcher != null)
                locationFetcher.stopUpdates(getActivity());

            locationFetcher = null;
            // Only asks the runtime to collect garbage; it may ignore the request.
            Runtime.getRuntime().gc();
            System.gc();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            setToolbarTitle(getString(R.string.nearby_fragment));
            // Before onMapReady the map is null, so this throws after the title has been set and
            // the catch absorbs it. The built-in my-location button is hidden; fabGPS does that
            // job through onLocateClicked.
            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(false);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Cancelling means the task's onPostExecute is not delivered. Clearing the field lets
            // the next refresh start a new search.
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
            // The my-location layer is turned off while paused and turned back on in onResume.
            map.setMyLocationEnabled(false);
        } catch (Exception ex) {
        }
    }

    private void showSavedAddressMenu(final CommonModel item, View view) {
        try {
            PopupMenu popup = new PopupMenu(getActivity(), view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.popup_saved_address, popup.getMenu());

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem itm) {
                    try {
                        // Edit opens the editor with the address id and type. Any other item
                        // deletes the address, and only a successful delete rebuilds the list and
                        // shows the toast.
                        if (itm.getItemId() == R.id.action_edit) {
                            AppUtils.openSavedAddressEditor(getActivity(), item.getAddress().getId(), item.getAddress().getType());
                        } else {
                            if (getDatabase().deleteSavedAddress(item.getAddress().getId())) {
                                populateList();
                                AppUtils.showToastRes(getContext(), R.string.place_deleted);
                            }
                        }
                    } catch (Exception ex) {
                    }
                    return true;
                }
            });

            popup.show();
        } catch (Exception ex) {
        }
    }

    private void loadNearbyStops(Double lat, Double lng) {
        try {
            // Only one search runs at a time. A request made while one is running is dropped, not
            // queued.
            if (loadTask != null) return;
            loadTask = new NearbyStopsTask(lat, lng);
            // The thread-pool executor lets this task run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {
            // If starting the task fails, the state is reset so a later refresh can try again and
            // the spinner does not stay visible.
            loadTask = null;
            mProgress.setVisibility(View.INVISIBLE);
        }
    }

    private class NearbyStopsTask extends AsyncTask<Void, Integer, List<CommonModel>> {

        /**
         * Search centre, which is the camera centre passed in by refreshIfMoved.
         */
        double latitude;
        double longitude;

        public NearbyStopsTask(double lat, double lng) {
            this.latitude = lat;
            this.longitude = lng;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                mProgress.setVisibility(View.VISIBLE);
            } catch (Exception ex) {
            }
        }

        @Override
        protected List<CommonModel> doInBackground(Void... voids) {
            try {
                // Stops whose agency is not in App.agencyFilter are skipped. Each kept stop is
                // given its distance in metres and its heading in degrees from the search centre,
                // then converted. The converted stops are sorted by ascending getDistance.
                List<Stop> stops = StopFinder.findNearbyStops(this.latitude, this.longitude, agency, true);
                List<Stop> result = new ArrayList<>();

                List<CommonModel> retVal = new ArrayList<>();

                if (stops != null && stops.size() > 0) {
                    for (Stop stop : stops) {
                        if (!App.agencyFilter.contains(stop.getAgency()))
                            continue;
                        stop.setDistance(SphericalUtil.computeDistanceBetween(new LatLng(latitude, longitude), new LatLng(stop.getStop_lat(), stop.getStop_lon())));
                        stop.setHeading(SphericalUtil.computeHeading(new LatLng(latitude, longitude), new LatLng(stop.getStop_lat(), stop.getStop_lon())));
                        result.add(StopConverter.convert(stop));
                    }
                    Collections.sort(result, new Comparator<Stop>() {
                        public int compareByDistance(Stop s1, Stop s2) {
                            return Double.valueOf(s1.getDistance()).compareTo(s2.getDistance());
                        }

                        @Override
                        public int compare(Stop stop, Stop stop2) {
                            return compareByDistance(stop, stop2);
                        }
                    });

                    for (Stop r : result) {
                        CommonModel model = new CommonModel(r, CommonModel.NearBy);
                        retVal.add(model);
                    }
                }
                // Returns an empty list when nothing is found, and null when the search throws.
                // onPostExecute treats both cases the same way.
                return retVal;
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<CommonModel> results) {
            super.onPostExecute(results);
            try {
                // Cleared first, so a later refresh can start even if updating the UI below fails.
                loadTask = null;
                if (results != null && results.size() > 0) {
                    mList.setBackgroundColor(listColor);
                    if (adapter != null) {
                        adapter.assignItems(results);
                    } else {
                        adapter = new CommonAdapter(results, new CommonAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(CommonModel data, View view, int position) {
                                AppUtils.openStop(getActivity(), data.getStop());
                            }
                        });
                        mList.setAdapter(adapter);
                    }
                    mList.scrollToPosition(0);
                    // Only premium users get the close button here; non-premium users see it
                    // toggled by the sheet callback.
                    if (App.isPremium && !fabClose.isShown()) {
                        fabClose.show();
                    }
                    hasResults = true;
                    // Markers are redrawn from the same sorted rows, so the map and the list
                    // always show the same stops.
                    addStopMarkers(results);
                } else {
                    List<CommonModel> newRows = new ArrayList<>();
                    // No results and a failed search both replace the rows with one Message row on
                    // a white background.
                    mList.setBackgroundColor(Color.WHITE);
                    newRows.add(new CommonModel(getString(R.string.no_nearby_found), CommonModel.Message));
                    adapter.assignItems(newRows);
                    hasResults = false;
                }
            } catch (Exception ex) {
            } finally {
                try {
                    // Runs in every case, so the spinner started in onPreExecute is hidden even
                    // when the UI update throws.
                    mProgress.setVisibility(View.INVISIBLE);
                } catch (Exception ex) {
                }
            }
        }
    }

    private void addStopMarkers(List<CommonModel> data) {
        try {
            // Removes every marker and shape on the map, not only stop markers.
            map.clear();
            stops = new ArrayList<>();
            for (CommonModel model : data) {
                stops.add(model.getStop());
            }

            for (Stop stop : stops) {
                BitmapDescriptor icon = null;
                // The marker colour is the route colour when it is non-empty, otherwise the agency
                // colour. Both are hex strings stored without the leading '#'. Color.parseColor is
                // outside the inner try, so a colour it cannot parse ends the whole loop.
                if (stop.getRoute_color() != null && stop.getRoute_color().length() > 0)
                    icon = BitmapDescriptorFactory.fromBitmap(AppUtils.createMarkerIcon(getContext(), Color.parseColor("#" + stop.getRoute_color())));
                else
                    icon = BitmapDescriptorFactory.fromBitmap(AppUtils.createMarkerIcon(getContext(), Color.parseColor("#" + stop.getAgency_color())));
                try {
                    // Each marker is added in its own try, so a failure while building or adding
                    // one marker, for example a null route list, skips only that stop.
                    map.addMarker(new MarkerOptions()
                            .title(stop.getTitle())
                            .zIndex(2.0f)
                            .snippet(stop.getAllRoutes().toUpperCase())
                            .icon(icon)
                            .position(new LatLng(stop.getStop_lat(), stop.getStop_lon())));
                } catch (Exception ex) {
                }
            }
        } catch (Exception ex) {
        }
    }
}
