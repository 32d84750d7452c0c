/*
 * Shows a map for one stop in one of two modes chosen by newInstance: route mode draws a
 * StopAndPath's stops and shapes, while bus mode pins the stop and polls predictions and vehicle
 * positions every 10 seconds. onCreateView adds a child SupportMapFragment and requests the map,
 * and onMapReady then either draws the stored route or starts the bus-mode chain of stop marker,
 * vehicle listener, refresh timer and shape load. Each of predictionTask, vehicleTask and
 * shapeTask also acts as an in-flight flag: a load is skipped while its field is set, and its
 * callback clears it again. Trip ids learned from predictions or vehicles feed the later vehicle
 * and shape loads.
 */
package com.mellavio.myttc.Fragment;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mellavio.myttc.Adapter.PredictionAdapter;
import com.mellavio.myttc.Adapter.PredictionV2Adapter;
import com.mellavio.myttc.App;
import com.mellavio.myttc.R;
import com.mellavio.myttc.base.BaseFragment;
import com.mellavio.myttc.Util.AppUtils;
import com.mellavio.myttc.Util.Preferences;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Database.Model.Shape;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Database.Model.StopAndPath;
import com.mellavio.transitprediction.Model.Prediction;
import com.mellavio.transitprediction.Model.Vehicle;
import com.mellavio.transitprediction.PredictionFetchTask;
import com.mellavio.transitprediction.VehicleLoadTask;
import com.mellavio.transitprediction.data.ShapeRepository;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MapFragment extends BaseFragment implements OnMapReadyCallback {


    /**
     * Stop the bus mode is built around; its route, towards, data source and agency filter
     * predictions and pick the vehicle and shape loads.
     */
    private Stop stop;
    private Timer refreshTimer;
    private GoogleMap map;
    /**
     * True once showStopRoute has drawn on a live map; reset when showStopRoute runs before the
     * map exists, so onMapReady knows to draw the stored route.
     */
    private boolean shapesDrawn = false;
    /**
     * Read from preferences in onCreateView; setupData shows the bus location help while it is
     * set.
     */
    private boolean showHelp;
    /**
     * Selects bus mode; also written to the saved state bundle and read back from it.
     */
    private boolean showBuses;
    /**
     * Bound from the layout in onCreateView; shown, shaken and made clickable only in bus mode
     * with a non-empty alert.
     */
    @BindView(R.id.viewServiceAlert)
    View viewServiceAlert;
    private String serviceAlert;
    /**
     * Single trip used for shape loading; taken from the first trip of the matching prediction or,
     * while still empty, from the first loaded vehicle.
     */
    private String tripId;
    /**
     * Comma-joined trips of the matching prediction, passed to VehicleLoadTask; for data source 2,
     * loadVehicles waits until this is set.
     */
    private String tripIds;
    /**
     * Panel for the older layout; only one of predictionList and predictionMain is looked up,
     * chosen by App.newPredictionLayout.
     */
    private View predictionList;
    private View predictionMain;
    /**
     * Shown when bus mode starts and dismissed in the finally block of the first vehicle result.
     */
    private ProgressDialog progressDialog;
    /**
     * Markers of the vehicles now on the map, matched to each poll's vehicles by marker title.
     */
    private List<Marker> busMarkers;
    /**
     * Last non-null route given to showStopRoute, kept so onMapReady can draw it if the map was
     * not ready at that time.
     */
    private StopAndPath stopAndPath;
    private ShapeLoadTask shapeTask;
    /**
     * Theme color used for the stop markers and the shape lines.
     */
    private int color;
    private ProgressBar progressBar;
    /**
     * Set only when onPause stops a running timer, so onResume restarts polling after such a pause
     * but never before onMapReady has started it.
     */
    private boolean wasPaused = false;

    private PredictionFetchTask predictionTask;
    private PredictionFetchTask.PredictionCallback predictionListener;

    private VehicleLoadTask vehicleTask;
    private VehicleLoadTask.VehicleListener vehicleListener;


    /**
     * Fields are set directly on the new instance; a null or empty tripId makes bus mode wait for
     * a prediction or vehicle to supply one before shapes load.
     */
    public static MapFragment newInstance(Stop stop, boolean showBuses, String tripId, String serviceAlert) {
        MapFragment fragment = new MapFragment();
        fragment.stop = stop;
        fragment.showBuses = showBuses;
        fragment.tripId = tripId;
        fragment.serviceAlert = serviceAlert;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        // Any exception during setup is swallowed, and the inflated view is still returned.
        try {
            ButterKnife.bind(this, view);
            if (savedInstanceState != null) {
                color = savedInstanceState.getInt("mColor");
                showBuses = savedInstanceState.getBoolean("mShowBuses");
            }

            // Color is taken from the activity theme on every view creation, so it replaces the
            // value just read from the bundle.
            color = AppUtils.getThemeColor(getActivity());
            // Bus mode only: enables the options menu with its refresh item, prepares the
            // prediction panel for the active layout and sets up the service alert indicator.
            if (showBuses) {
                setHasOptionsMenu(true);
                if(App.newPredictionLayout){
                    predictionMain = view.findViewById(R.id.prediction_main);
                    predictionMain.setBackgroundColor(-1);
                    // The panel's popup menu is hidden, and the alert icon is shown only for a
                    // non-empty alert.
                    predictionMain.findViewById(R.id.popup_menu).setVisibility(View.INVISIBLE);
                    if(serviceAlert!=null && serviceAlert.length()>0)
                    predictionMain.findViewById(R.id.imgAlert).setVisibility(View.VISIBLE);
                }else {
                    predictionList = view.findViewById(R.id.predictionList);
                    // Older panel: the realtime icon blinks and the options view is removed from
                    // the layout.
                    predictionList.findViewById(R.id.imgRealtime).setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.blink));
                    predictionList.findViewById(R.id.viewOptions).setVisibility(View.GONE);
                    if(serviceAlert!=null && serviceAlert.length()>0)
                    predictionList.findViewById(R.id.imgAlert).setVisibility(View.VISIBLE);
                }

                    // Defaults to true, so help keeps showing until the preference is stored as
                    // false.
                    showHelp = Preferences.getBoolean(getContext(), Preferences.PrefKey.HELP_BUS_LOCATION,true);
                if (serviceAlert != null && serviceAlert.length() > 0) {
                    viewServiceAlert.setVisibility(View.VISIBLE);
                    viewServiceAlert.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));
                    viewServiceAlert.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.showServiceAlerts(getContext(), serviceAlert);
                        }
                    });
                }
            }

            // The map lives in a child fragment placed in R.id.mapView; getMapAsync later calls
            // onMapReady, which is where all drawing starts.
            FragmentTransaction fragmentManager = getChildFragmentManager().beginTransaction();
            SupportMapFragment mapFragment = new SupportMapFragment();
            fragmentManager.replace(R.id.mapView, mapFragment);
            fragmentManager.commit();
            mapFragment.getMapAsync(this);
        } catch (Exception ex) {
        }
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the refresh item handled by onOptionsItemSelected; this menu is only enabled in bus
        // mode.
        inflater.inflate(R.menu.menu_fragment_bus_lcation, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Draws a route: a marker for each stop, a camera fit from first to last stop, and the route's
     * shapes. A null route only clears the map. It may be called before the map exists; the route
     * is then kept and onMapReady draws it.
     */
    public void showStopRoute(StopAndPath stopPath) {
        try {
            if (stopPath == null) {
                if (map != null)
                    map.clear();
                return;
            }

            stopAndPath = stopPath;

            // A pending shape load is cancelled so its result is not drawn over the new route.
            if (shapeTask != null) {
                shapeTask.cancel(true);
                shapeTask = null;
            }

            // Without a map only the route is stored; shapesDrawn false tells onMapReady to draw
            // it later.
            if (map == null) {
                shapesDrawn = false;
                return;
            }

            map.clear();

            // The camera is fitted to the first and last stop in the list; an empty list throws at
            // get(0) and the outer catch leaves the cleared map without markers.
            AppUtils.zoomToBounds(map, new LatLng(stopAndPath.getStopsCommon().get(0).getStop().getStop_lat(), stopAndPath.getStopsCommon().get(0).getStop().getStop_lon()),
                    new LatLng(stopAndPath.getStopsCommon().get(stopAndPath.getStopsCommon().size() - 1).getStop().getStop_lat(), stopAndPath.getStopsCommon().get(stopAndPath.getStopsCommon().size() - 1).getStop().getStop_lon()),
                    getContext(), true);

            // One icon built from the theme color is shared by every stop marker.
            BitmapDescriptor anchorIcon = BitmapDescriptorFactory.fromBitmap(AppUtils.createStopMarker(getContext(), color));

            for (CommonModel model : stopAndPath.getStopsCommon()) {
                Stop stop = model.getStop();
                map.addMarker(new MarkerOptions().title(stop.getTitle()).icon(anchorIcon).zIndex(2f).position(new LatLng(stop.getStop_lat(), stop.getStop_lon())));
            }

            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Opens the first stop whose title equals marker.getTitle(); titles are compared as
                    // strings, so stops with the same title resolve to the first one.
                    for (CommonModel model : stopAndPath.getStopsCommon()) {
                        if (marker.getTitle().equals(model.getStop().getTitle())) {
                            AppUtils.openStop(getActivity(), model.getStop());
                            break;
                        }
                    }
                }
            });

            // stopPath is the same object as stopAndPath at this point.
            AppUtils.drawShapes(getContext(), stopPath.getShapes(), map, color);

            shapesDrawn = true;
        } catch (Exception ex) {
        }
    }

    /**
     * Applies the custom style and UI settings, then branches on mode. In bus mode the order
     * matters: the stop marker and camera come first, the vehicle listener must exist before
     * startRefresh fires its immediate first tick, and loadShapes only starts here if newInstance
     * supplied a tripId.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            map = googleMap;
            map.setMapStyle(new MapStyleOptions(getString(R.string.custom_map_style)));
            map.getUiSettings().setZoomControlsEnabled(true);
            map.setTrafficEnabled(false);
            map.setIndoorEnabled(false);
            map.getUiSettings().setMapToolbarEnabled(false);
            if (showBuses) {
                map.getUiSettings().setCompassEnabled(false);
                // Cancelable dialog that stays up until the first vehicle result dismisses it.
                progressDialog = ProgressDialog.show(getActivity(), getString(R.string.fetching_location), null);
                progressDialog.setCancelable(true);
                addStopMarker();
                getToolbar().setNavigationIcon(getResources().getDrawable(R.drawable.ic_close));
                createVehicleListener();
                startRefresh();
                loadShapes();
            } else {
                // Route mode: draws a route that showStopRoute stored before the map existed.
                if (!shapesDrawn)
                    showStopRoute(stopAndPath);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_refresh) {
            loadVehicles();
        }
        return false;
    }

    /**
     * Bus-mode setup that needs the created view: starts an empty marker list, finds the progress
     * bar, sets the title to stop name and line, and creates the prediction listener each refresh
     * tick uses.
     */
    public void setupData() {
        try {
            if (showBuses) {
                busMarkers = new ArrayList<>();

                progressBar = (ProgressBar) getView().findViewById(R.id.progressBarMap);

                setTitleSubtitle(stop.getStop_name(), getString(R.string.line) + stop.getRoute());
                createPredictionListener();
                if (showHelp)
                    AppUtils.showBusLocationHelp(getContext());
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Runs after onCreateView, so getView() inside setupData returns the inflated layout.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            setupData();
        } catch (Exception ex) {
        }
    }

    /**
     * Only color and showBuses are saved; stop, trip and alert fields are not.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putInt("mColor", color);
            outState.putBoolean("mShowBuses", showBuses);
        } catch (Exception ex) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Restarts polling only if onPause stopped a timer; the first start is left to
            // onMapReady.
            if (showBuses && refreshTimer == null && wasPaused) {
                startRefresh();
            }
            trackScreen(getString(R.string.map_fragment));
        } catch (Exception ex) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Stopping the timer halts polling while paused; wasPaused records that it must be
            // restarted.
            if (refreshTimer != null) {
                wasPaused = true;
                refreshTimer.purge();
                refreshTimer.cancel();
                refreshTimer = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Stops the timer and clears the fields that point at the map, listeners, tasks and views of
     * the destroyed view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer.purge();
                refreshTimer = null;
            }

            map = null;
            vehicleListener = null;
            vehicleTask = null;
            predictionListener = null;
            predictionTask = null;
            predictionList = null;
            busMarkers = null;
            shapeTask = null;
            refreshTimer = null;
            progressBar = null;

            System.gc();
            Runtime.getRuntime().gc();
        } catch (Exception ex) {
        }
    }

    /**
     * Rasterizes the pin drawable into a square bitmap sized by
     * R.dimen.ic_bus_location_stop_marker, adds it at the stop with the stop code as snippet, then
     * moves the camera to the stop.
     */
    private void addStopMarker() {
        try {
            final int size = getResources().getDimensionPixelSize(R.dimen.ic_bus_location_stop_marker);
            Bitmap markerPicture = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

            final Canvas canvas = new Canvas(markerPicture);

            final int iconId = R.drawable.ic_stop_location_pin;
            final Drawable icon = getResources().getDrawable(iconId);
            // Bounds equal the bitmap, so the drawable is scaled to fill it.
            icon.setBounds(0, 0, markerPicture.getWidth(), markerPicture.getHeight());
            icon.draw(canvas);

            map.addMarker(new MarkerOptions()
                    .title(stop.getTitle())
                    .zIndex(2f)
                    .snippet("Stop No: " + stop.getStop_code())
                    .icon(BitmapDescriptorFactory.fromBitmap(markerPicture))
                    .position(new LatLng(stop.getStop_lat(), stop.getStop_lon())));

            AppUtils.moveCamera(map, stop.getStop_lat(), stop.getStop_lon(), true, 12);
        } catch (Exception ex) {
        }
    }

    /**
     * Skips while a fetch is in flight; the callback clears predictionTask on completion or
     * cancel, so at most one fetch runs. If starting throws, the field is reset so the next tick
     * can retry.
     */
    private void loadPredictions() {
        try {
            if (predictionTask != null)
                return;

            // The fetch reports to predictionListener, which setupData creates.
            predictionTask = new PredictionFetchTask(predictionListener, stop);
            predictionTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {
            predictionTask = null;
        }
    }

    /**
     * Fixed-rate timer: the first tick runs at once, then one every 10000 ms. Ticks run on the
     * Timer's thread and start both loads from there; the null check keeps a second timer from
     * being created.
     */
    private void startRefresh() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    loadPredictions();
                    loadVehicles();
                }
            }, 0, 10000);
        }
    }

    private void createPredictionListener() {
        predictionListener = new PredictionFetchTask.PredictionCallback() {
            @Override
            public void onCancelled() {
                predictionTask = null;
            }

            @Override
            public void onStarted() {

            }

            // Takes the first prediction whose route and towards match the stop, records its
            // trips, binds it into the panel for the active layout and shows it. Null or empty
            // input throws into the catch, which hides both panels.
            @Override
            public void onCompleted(List<Prediction> predictions) {
                try {
                    predictionTask = null;

                    if (predictions == null)
                        throw new Exception("0");

                    if (predictions.size() == 0)
                        throw new Exception("1");

                    Prediction pred = null;
                    for (Prediction prediction : predictions) {
                        if (prediction.getRoute() != null && prediction.getRoute().equals(stop.getRoute()) && prediction.getTowards().equals(stop.getTowards())) {
                            pred = prediction;

                            if (prediction.getTrips() != null && prediction.getTrips().size() > 0) {
                                // The first trip becomes tripId for shape loading, replacing any
                                // tripId given to newInstance.
                                tripId = prediction.getTrips().get(0);

                                // this data source needs the trip ids before vehicles can be loaded
                                if (stop.getDataSource() == 2) {
                                    // Rebuilt on each result; for example trips 11 and 12 give
                                    // "11,12," with a trailing comma. loadVehicles then runs at
                                    // once instead of waiting for the next tick.
                                    tripIds = "";
                                    for (String trip : prediction.getTrips()) {
                                        tripIds += trip + ",";
                                    }

                                    loadVehicles();
                                }
                            }
                            // Only the first match is used; later predictions are not examined.
                            break;
                        }

                    }

                    // If nothing matches, the panel keeps whatever it showed before.
                    if (pred != null) {
                        if(App.newPredictionLayout){
                            PredictionV2Adapter.bindPrediction(new PredictionV2Adapter.PredictionViewHolder(predictionMain),pred);
                            predictionMain.setVisibility(View.VISIBLE);

                        }else {
                            PredictionAdapter.bindPrediction(new PredictionAdapter.FullPredictionViewHolder(predictionList), pred, null);
                            predictionList.setVisibility(View.VISIBLE);

                        }
                    }


                } catch (Exception ex) {

                    if (predictionList != null)
                        predictionList.setVisibility(View.INVISIBLE);
                    if (predictionMain != null)
                        predictionMain.setVisibility(View.INVISIBLE);
                } finally {
                    try {
                        // Cleared again here so every path through onCompleted frees the in-flight
                        // flag.
                        predictionTask = null;

                    } catch (Exception ex) {
                    }
                }
            }
        };
    }

    /**
     * Skips while a load is in flight. For data source 2 nothing loads until a prediction has set
     * tripIds; for other sources tripIds may still be null and is passed as it is.
     */
    private void loadVehicles() {
        try {
            if (vehicleTask != null)
                return;

            if (stop.getDataSource() == 2) {
                if (tripIds == null)
                    return;
            }

            vehicleTask = new VehicleLoadTask(vehicleListener, stop, tripIds);
            vehicleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {
            vehicleTask = null;
        }
    }


    private void createVehicleListener() {
        try {
            vehicleListener = new VehicleLoadTask.VehicleListener() {
                @Override
                public void onError() {
                    vehicleTask = null;
                }

                @Override
                public void onStart() {
                    try {
                        if (progressBar != null)
                            progressBar.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                    }
                }

                @Override
                public void onVehiclesLoaded(List<Vehicle> vehicles) {
                    vehicleTask = null;
                    try {
                        if (map != null && vehicles != null && vehicles.size() > 0) {
                            BitmapDescriptor descriptor = null;
                            // Chosen once per poll from the first vehicle's layout: 0 gives the
                            // arrow icon, any other value the bus icon; it only applies to newly
                            // added markers.
                            if (vehicles.get(0).getLayout() == 0)
                                descriptor = createBusArrowIcon();
                            else
                                descriptor = createBusIcon();

                            List<String> polled = new ArrayList<>();
                            for (Vehicle vehicle : vehicles) {
                                boolean contains = false;
                                // The title is the key for matching across polls, so two vehicles
                                // with the same id map to one marker.
                                final String vehicleNum = "Vehicle No: " + vehicle.getId();
                                polled.add(vehicleNum);
                                for (Marker bus : busMarkers) {
                                    if (bus.getTitle().equals(vehicleNum)) {
                                        contains = true;
                                        // The heading string is parsed into the marker rotation in
                                        // degrees.
                                        bus.setRotation(Float.parseFloat(vehicle.getHeading()));
                                        bus.setSnippet(getString(R.string.busLocationSnippet, vehicle.getSecSinceReport()));
                                        // animateMarker moves the existing marker to the new
                                        // position rather than replacing it.
                                        animateMarker(map, bus, new LatLng(vehicle.getLat(), vehicle.getLon()), false);
                                        break;
                                    }
                                }

                                if (!contains) {
                                    Marker marker = map.addMarker(new MarkerOptions()
                                            .title(vehicleNum)
                                            .zIndex(2f)
                                            .rotation(Float.parseFloat(vehicle.getHeading()))
                                            .snippet(getString(R.string.busLocationSnippet, vehicle.getSecSinceReport()))
                                            .icon(descriptor)
                                            .position(new LatLng(vehicle.getLat(), vehicle.getLon())));
                                    busMarkers.add(marker);
                                }
                            }
                            // A vehicle missing from this poll has left service, so its marker goes.
                            for (Iterator<Marker> it = busMarkers.iterator(); it.hasNext(); ) {
                                Marker bus = it.next();
                                if (!polled.contains(bus.getTitle())) {
                                    bus.remove();
                                    it.remove();
                                }
                            }

                            // While no trip is known, the first vehicle's trip is adopted and
                            // shapes are loaded, which covers stops whose predictions gave no
                            // trips.
                            if ((tripId == null || tripId.length() == 0) && vehicles.get(0).getTripId() != null && vehicles.get(0).getTripId().length() > 0) {
                                tripId = vehicles.get(0).getTripId();
                                loadShapes();
                            }
                        }
                    } catch (Exception ex) {
                    } finally {
                        try {
                            // Runs for every result, empty ones included, so the first poll always
                            // dismisses the dialog and hides the bar.
                            vehicleTask = null;
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            if (progressBar != null)
                                progressBar.setVisibility(View.INVISIBLE);
                        } catch (Exception ex) {
                        }
                    }
                }
            };
        } catch (Exception ex) {
        }
    }

    /**
     * Builds the arrow marker in the color of App.theme, with an empty theme falling through to
     * Red, as a bitmap of size R.dimen.ic_bus_marker.
     */
    private BitmapDescriptor createBusArrowIcon() {
        final int size = getResources().getDimensionPixelSize(R.dimen.ic_bus_marker);
        Bitmap markerPicture = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(markerPicture);

        int iconId = 0;

        switch (App.theme) {
            case "":
            case "Red":
                iconId = R.drawable.bus_arrow_red;
                break;
            case "Green":
                iconId = R.drawable.bus_arrow_green;
                break;
            case "Purple":
                iconId = R.drawable.bus_arrow_purple;
                break;
            case "Gray":
                iconId = R.drawable.bus_arrow_gray;
                break;
            case "Orange":
                iconId = R.drawable.bus_arrow_orange;
                break;
            case "Lime":
                iconId = R.drawable.bus_arrow_lime;
                break;
            case "Teal":
                iconId = R.drawable.bus_arrow_teal;
                break;
        }


        final Drawable icon = getResources().getDrawable(iconId);
        icon.setBounds(0, 0, markerPicture.getWidth(), markerPicture.getHeight());
        icon.draw(canvas);

        return BitmapDescriptorFactory.fromBitmap(markerPicture);
    }

    /**
     * Same steps as createBusArrowIcon, but with the bus drawables and the R.dimen.ic_bus_icon
     * size.
     */
    private BitmapDescriptor createBusIcon() {
        final int size = getResources().getDimensionPixelSize(R.dimen.ic_bus_icon);
        Bitmap markerPicture = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(markerPicture);

        int iconId = 0;
        switch (App.theme) {
            case "":
            case "Red":
                iconId = R.drawable.bus_red;
                break;
            case "Green":
                iconId = R.drawable.bus_green;
                break;
            case "Purple":
                iconId = R.drawable.bus_purple;
                break;
            case "Gray":
                iconId = R.drawable.bus_gray;
                break;
            case "Orange":
                iconId = R.drawable.bus_orange;
                break;
            case "Lime":
                iconId = R.drawable.bus_lime;
                break;
            case "Teal":
                iconId = R.drawable.bus_teal;
                break;
        }
        final Drawable icon = getResources().getDrawable(iconId);
        icon.setBounds(0, 0, markerPicture.getWidth(), markerPicture.getHeight());
        icon.draw(canvas);

        return BitmapDescriptorFactory.fromBitmap(markerPicture);
    }

    /**
     * Starts at most one shape load, and only once a tripId is known; onMapReady and the vehicle
     * callback call it.
     */
    private void loadShapes() {
        try {
            if (shapeTask != null)
                return;

            if (tripId == null || tripId.length() <= 0)
                return;

            shapeTask = new ShapeLoadTask();
            shapeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {
            shapeTask = null;
        }
    }

    /**
     * Fetches shapes for tripId, route and agency from ShapeRepository off the main thread and
     * draws them in the theme color; a failed fetch returns null and nothing is drawn. It reads
     * the fragment's fields when it runs, not when it is created.
     */
    private class ShapeLoadTask extends AsyncTask<Void, Void, List<Shape>> {
        @Override
        protected List<Shape> doInBackground(Void[] params) {
            try {
                return ShapeRepository.getShapes(tripId, stop.getRoute(), stop.getAgency());
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Shape> shapes) {
            try {
                // The flag is cleared first so a later loadShapes can run even if drawing throws.
                shapeTask = null;
                if (shapes != null)
                    AppUtils.drawShapes(getContext(), shapes, map, color);
            } catch (Exception ex) {
                shapeTask = null;
            }
        }
    }
}
