/*
 * Shows one transit route: it loads the route's directions, lets the user pick one from a spinner
 * or a startup dialog, then loads that direction's stops and path in a background task. The
 * results fill a stop list in a bottom sheet and draw markers and the route line on a map. Routes
 * whose agency is "ttc" and whose route_type is not 1 read directions, stops and shapes from
 * RouteDatabase. Other routes fetch directions with DirectionsFetchTask and stops with
 * StopPathFetcher, fall back to the transit db when a fetch returns null, and save fetched paths
 * on a separate thread. The chosen direction passes through selectedDirectionIndex, which each
 * LoadStopsTask copies when it is built. The options menu saves or removes the route based on
 * savedRouteId and filters the stop list by search text.
 */
package com.mellavio.myttc.Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mellavio.myttc.Adapter.CommonAdapter;
import com.mellavio.myttc.R;
import com.mellavio.myttc.Util.AppUtils;
import com.mellavio.myttc.base.BaseActivity;
import com.mellavio.myttc.data.RouteDatabase;
import com.mellavio.transitprediction.Database.Model.Agency;
import com.mellavio.transitprediction.Database.Model.Alert;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Database.Model.Direction;
import com.mellavio.transitprediction.Database.Model.Route;
import com.mellavio.transitprediction.Database.Model.Shape;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Database.Model.StopAndPath;
import com.mellavio.transitprediction.alerts.AlertFetchTask;
import com.mellavio.transitprediction.network.DirectionsFetchTask;
import com.mellavio.transitprediction.network.StopPathFetcher;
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
import java.util.List;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implementing OnMapReadyCallback lets the map fragment hand its GoogleMap to onMapReady. Until
 * that happens map is null, and a drawPath call throws on map.clear() and stops inside its catch.
 */
public class StopTabbedActivity extends BaseActivity implements OnMapReadyCallback {
    @BindView(R.id.list)
    RecyclerView mList;
    @BindView(R.id.spinnerDirection)
    Spinner mSpnDirection;
    @BindView(R.id.txtError)
    TextView txtError;
    @BindView(R.id.progressBar)
    View progressBar;
    @BindView(R.id.fabClose)
    FloatingActionButton fabClose;
    @BindView(R.id.bottomSheet)
    NestedScrollView nestedScroll;
    @BindView(R.id.viewServiceAlert)
    View viewServiceAlert;
    @BindView(R.id.viewServiceGood)
    View viewServiceGood;
    /**
     * HTML built from the fetched alerts, read later by the alert view's click listener.
     */
    private String alertText = "";
    /**
     * Both the spinner adapter and the dialog adapter are built on this list, so a position in
     * either one is an index here, as is selectedDirectionIndex.
     */
    private List<Direction> directions;
    private Route route;
    /**
     * setupDirections sets this to 0 once directions exist, and the spinner listener sets it to
     * the chosen position; each LoadStopsTask reads it once, when the task is built.
     */
    private int selectedDirectionIndex = 25;
    private CommonAdapter adapter;
    private GoogleMap map;
    private BottomSheetBehavior bottomSheet;
    /**
     * 0 means the route is not saved. This value chooses between saveRoute and removeRoute and
     * picks the heart icon in onPrepareOptionsMenu.
     */
    private int savedRouteId;
    private DirectionsFetchTask directionsTask;
    /**
     * Directions stored in the transit db for this route id, set only on the fetched-directions
     * path. LoadStopsTask searches it by head sign when the chosen direction's id is 0.
     */
    private List<Direction> routeDirections;
    /**
     * The stop load in progress, or null once it has finished, been cancelled or failed to start.
     */
    private LoadStopsTask loadTask;

    /**
     * Replaces everything on the map with one marker per stop and the route line, then zooms to
     * span the first and last stop.
     */
    private void drawPath(StopAndPath mPath) {
        try {
            // Clearing first keeps the markers and lines of a previously shown direction off the
            // map.
            map.clear();//remove all shapes
            // A single icon in the theme color is built once and shared by every marker in the
            // loop.
            BitmapDescriptor directionIcon = BitmapDescriptorFactory.fromBitmap(AppUtils.createMarkerIcon(this, AppUtils.getThemeColor(this)));
            for (CommonModel model : mPath.getStopsCommon()) { //draw markers
                Stop stop = model.getStop();
                // zIndex 2.0 stacks the stop markers above map items that have a lower z.
                MarkerOptions opts = new MarkerOptions().title(stop.getTitle()).icon(directionIcon).zIndex(2.0F).position(new LatLng(stop.getStop_lat(), stop.getStop_lon()));
                map.addMarker(opts);
            }
            // A marker is matched to a stop by title against adapter.getAllItems, which
            // onPostExecute sets to the loaded stops. When two stops share a title, the first
            // match is opened.
            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // type 6 marks a stop entry
                    for (CommonModel model : adapter.getAllItems()) {
                        if (model.getType() == CommonModel.Stop && marker.getTitle().equals(model.getStop().getTitle())) {
                            AppUtils.openStop(StopTabbedActivity.this, model.getStop());
                            break;
                        }
                    }

                }
            });//on clicked peek stop
            // Only the "ttc" branch of LoadStopsTask sets ttc shapes, so a null here means the
            // path was fetched or read back from the transit db, and its plain shapes are drawn
            // instead.
            if (mPath.getTtc_shapes() == null) {
                AppUtils.drawShapes(this, mPath.getShapes(), map, AppUtils.getThemeColor(this));
            } else {
                AppUtils.drawTtcShapes(this, mPath.getTtc_shapes(), map, AppUtils.getThemeColor(this));
            }
            // Bounds run from the first stop to the last. An empty stop list would throw on get(0)
            // and end the method in the catch, but onPostExecute only calls drawPath when the list
            // is non-empty.
            AppUtils.zoomToBounds(map, new LatLng(mPath.getStopsCommon().get(0).getStop().getStop_lat(), mPath.getStopsCommon().get(0).getStop().getStop_lon()),
                    new LatLng(mPath.getStopsCommon().get(mPath.getStopsCommon().size() - 1)
                            .getStop().getStop_lat(), mPath.getStopsCommon().get(mPath.getStopsCommon().size() - 1).getStop().getStop_lon()), this, false);
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs from doInBackground and starts its own thread, so the task can return without waiting
     * for the write. Any failure during the save is dropped.
     */
    private void savePath(final StopAndPath path, final int directionId) {
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        getTransitDb().saveStopAndPath(path, directionId);
                    } catch (Exception ignored) {
                    }
                }
            });
            thread.start();
        } catch (Exception ignored) {
        }
    }

    private void saveRoute() {
        try {
            // Reading the id back after the save is what flips the state: the toast, the event and
            // the menu refresh happen only when that id is non-zero.
            if (getDatabase().saveRoute(route, false)) {
                savedRouteId = getDatabase().getSavedRouteId(route);
                if (savedRouteId != 0) {
                    // Invalidating the menu makes onPrepareOptionsMenu run again and swap to the
                    // filled heart.
                    invalidateOptionsMenu();
                    AppUtils.showToastRes(this, R.string.route_saved);
                    AppUtils.trackEvent(getApp(), "Function", "Button", "Route Saved");
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void removeRoute() {
        try {
            // Resetting to 0 makes the next tap on the save action save the route again and brings
            // back the outline heart.
            if (getDatabase().deleteRouteById(savedRouteId)) {
                savedRouteId = 0;
                invalidateOptionsMenu();
                AppUtils.showToastRes(this, R.string.route_removed);
                AppUtils.trackEvent(getApp(), "Function", "Button", "Route Removed");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A load still running for an earlier direction is cancelled, so the newest pick is the one
     * shown. The task clears loadTask in onPostExecute and onCancelled. If starting the task
     * throws, loadTask is reset here so a later call can retry.
     */
    private void loadStops() {
        try{
            if (loadTask != null) {
                // cancel(false) does not interrupt the worker thread. The old doInBackground still
                // runs to the end, but AsyncTask then calls onCancelled instead of onPostExecute,
                // so its result is never shown.
                loadTask.cancel(false);
            }
            loadTask = new LoadStopsTask();
            // THREAD_POOL_EXECUTOR lets this run alongside the other AsyncTasks here, such as the
            // directions and alert fetches, instead of queueing behind them on the serial default
            // executor.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }catch (Exception ignored){
            loadTask = null;
        }
    }

    private void setupDirections() {
        try {
            // The spinner is looked up again by id through AppUtils.findSpinner, replacing the
            // bound field.
            mSpnDirection = AppUtils.findSpinner(this, R.id.spinnerDirection);
            if (directions != null) {
                // A single direction with no head sign, or one shorter than 3 characters, has
                // nothing useful to show. For example, one direction whose head sign is "E"
                // (length 1) hides the picker and loads index 0 directly.
                if (directions.size() == 1 &&
                        (directions.get(0).getTrip_head_sign() == null || directions.get(0).getTrip_head_sign().length() < 3)) {
                    selectedDirectionIndex = 0;
                    findViewById(R.id.linearDirectionContainer).setVisibility(View.GONE);
                    loadStops();
                    return;
                }
                // true puts the adapter in single-line, white-text mode for the spinner; the
                // dialog uses false.
                mSpnDirection.setAdapter(new DirectionAdapter(this, directions, true));
                selectedDirectionIndex = 0;
                // The spinner also reports its first selection, position 0, through this listener,
                // which starts the first stop load. A pick in the dialog arrives here too, through
                // setSelection.
                mSpnDirection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            selectedDirectionIndex = position;
                            loadStops();
                        }catch (Exception ignored){}
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        } catch (Exception ignored) {
        }
    }

    private void loadDirections() {
        // For these routes the directions come synchronously from the local RouteDatabase on the
        // calling thread, and no network task is made.
        if (route.getAgency().equals("ttc") && route.getRoute_type() != 1) {
            directions = RouteDatabase.getInstance(this).getDirections(route.getRoute_short_name());
            setupDirections();
            showDirectionDialog();
        } else {
            // All other routes fetch directions in the background. onFinished prefers the fetched
            // list and falls back to the directions stored in the transit db when the result is
            // null.
            directionsTask = new DirectionsFetchTask(route.getRoute_short_name(), route.getAgency(), new DirectionsFetchTask.DirectionsCallback() {
                @Override
                public void onCancelled() {

                }

                @Override
                public void onStarted() {
                    try {
                        progressBar.setVisibility(View.VISIBLE);
                    }catch (Exception ignored){}
                }

                @Override
                public void onFinished(List<Direction> result) {
                    // Clearing the reference means onDestroy will not cancel a task that has
                    // already finished.
                    directionsTask = null;
                    try {
                        progressBar.setVisibility(View.GONE);
                        // This is loaded even when the fetch succeeded, because LoadStopsTask uses
                        // it to find a stored direction id for fetched directions whose id is 0.
                        routeDirections = getTransitDb().getDirections(route.getId());
                        if (result != null) {
                            directions = result;
                        } else {
                            directions = routeDirections;
                        }
                        setupDirections();
                        showDirectionDialog();
                    } catch (Exception ignored) {
                    }
                }
            });
            directionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            map = googleMap;
            // The map style is JSON kept as a string resource.
            map.setMapStyle(new MapStyleOptions(this.getString(R.string.custom_map_style)));
            map.getUiSettings().setZoomControlsEnabled(true);
            map.setTrafficEnabled(false);
            map.setIndoorEnabled(false);
            map.getUiSettings().setMapToolbarEnabled(false);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context applies the Calligraphy font setup to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    public void setupViews() {
        try {
            // The route is looked up from the "mRoute" and "mAgency" intent extras. If no route is
            // found, the next line throws and the catch skips the rest of the setup.
            route = getTransitDb().getRoute(getIntent().getStringExtra("mRoute"), getIntent().getStringExtra("mAgency"));
            Agency agency = getTransitDb().getAgencyByName(route.getAgency());
            // Alerts are shown only when the agency record exists and enables route service
            // alerts.
            boolean showServiceAlert = (agency != null) && agency.isRouteServiceAlert();
            setupToolbar(getString(R.string.app_name), null, true, false, true);
            setToolbarTitle(route.getRoute_short_name().toUpperCase(), AppUtils.getRouteTypeName(route.getRoute_type()));
            // This runs before the adapter is created. That works because any LoadStopsTask it
            // starts delivers onPostExecute later on the UI thread, after setupViews has returned.
            // onPreExecute runs at once, but it only touches views that are already bound.
            loadDirections();
            savedRouteId = getDatabase().getSavedRouteId(route);
            mList.setHasFixedSize(true);
            mList.setNestedScrollingEnabled(false);
            mList.setLayoutManager(new LinearLayoutManager(this));
            mList.setNestedScrollingEnabled(false);
            adapter = new CommonAdapter(new ArrayList<CommonModel>(), new CommonAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(CommonModel model, View view, int position) {
                    // A tap on the scheduled-time icon opens the schedule; a tap anywhere else on
                    // the row opens the stop.
                    if (view.getId() == R.id.imgScheduledTime) {
                        AppUtils.openScheduledTimes(StopTabbedActivity.this, model.getStop());
                    } else {
                        AppUtils.openStop(StopTabbedActivity.this, model.getStop());
                    }
                }
            }, 0);
            mList.setAdapter(adapter);
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapView)).getMapAsync((OnMapReadyCallback) this);
            int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
            // Integer division happens first, so the peek height is 60% of the screen, rounded
            // down to a tenth. For example, 1920 gives 192 * 6 = 1152, and 1919 gives 191 * 6 =
            // 1146.
            int peekHeight = screenHeight / 10 * 6;
            bottomSheet = BottomSheetBehavior.from(findViewById(R.id.bottomSheet));
            bottomSheet.setPeekHeight(peekHeight);
            bottomSheet.setState(-1);
            bottomSheet.setHideable(true);
            // The close button is shown only while the sheet is hidden, giving the user a way to
            // bring it back.
            bottomSheet.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                }

                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    switch (newState) {
                        case BottomSheetBehavior.STATE_COLLAPSED:
                        case BottomSheetBehavior.STATE_EXPANDED:
                            fabClose.hide();
                            break;
                        case BottomSheetBehavior.STATE_HIDDEN:
                            fabClose.show();
                            break;
                    }
                }
            });
            fabClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fabClose.hide();
                    // Collapsing brings the sheet back to its peek height.
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            });
            if (showServiceAlert && AppUtils.isNetworkAvailable(this)) {
                loadServiceAlerts();
            }
        } catch (Exception ignored) {
        }
    }

    public void showDirectionDialog() {
        try {
            // With zero or one direction there is nothing to choose, so no dialog is shown.
            if (directions.size() <= 1) return;
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
            LayoutInflater inflater = LayoutInflater.from(this);
            View titleView = inflater.inflate(R.layout.dialog_title, null);
            builder.setView(titleView);
            ((TextView) titleView.findViewById(R.id.txtTitle)).setText(getString(R.string.select_direction));
            // The dialog cannot be cancelled by tapping outside or pressing back, so it closes
            // only through the Close button or a pick.
            builder.setCancelable(false);
            ListView optionsList = (ListView) titleView.findViewById(R.id.list);
            optionsList.setVisibility(View.VISIBLE);
            builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            // The same directions list backs the spinner, so a position picked here is the same
            // position in the spinner.
            optionsList.setAdapter(new DirectionAdapter(this, directions, false));
            AlertDialog dialog = builder.create();
            optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    try {
                        // The dialog does not load stops itself. Setting the spinner's selection
                        // fires its listener, which updates selectedDirectionIndex and calls
                        // loadStops.
                        mSpnDirection.setSelection(position);
                        dialog.dismiss();
                    }catch (Exception ignored){}
                }
            });
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    public void loadServiceAlerts() {
        try {
            // The route type is passed to the alert fetch as a decimal string.
            new AlertFetchTask(route.getAgency(), route.getRoute_short_name(), String.valueOf(route.getRoute_type()), new AlertFetchTask.AlertCallback() {
                @Override
                public void onCancelled() {

                }

                @Override
                public void onStarted() {

                }

                @Override
                public void onFinished(List<Alert> result) {
                    try {
                        // A null or empty result shows the good-service view. Any alerts are
                        // turned into HTML and shown behind a shaking alert view.
                        if (result != null && result.size() > 0) {
                            alertText = AppUtils.alertsToHtml(result);
                            viewServiceAlert.setVisibility(View.VISIBLE);
                            viewServiceAlert.startAnimation(AnimationUtils.loadAnimation(StopTabbedActivity.this, R.anim.shake));
                            viewServiceAlert.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    AppUtils.showServiceAlerts(StopTabbedActivity.this, alertText);
                                }
                            });
                        } else {
                            viewServiceGood.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ignored) {
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The order matters: the layout must be inflated before ButterKnife binds the fields,
            // and setupViews needs those bound fields.
            setContentView(R.layout.activity_stop_tabbed);
            ButterKnife.bind(this);
            setupViews();
            afterCreate();
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_stop_tabbed, menu);
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    if (adapter != null) {
                        // The query is lowercased with the default locale and trimmed before
                        // filtering, so "  King " filters by "king".
                        adapter.filterStops(query.toLowerCase(Locale.getDefault()).trim());
                    }
                    // Returning false leaves the SearchView to handle the text with its default
                    // behavior.
                    return false;
                }
            });
        } catch (Exception ignored) {
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            directions = null;
            loadTask = null;
            mSpnDirection = null;
            System.gc();
            Runtime.getRuntime().gc();
            if (directionsTask != null) {
                // cancel(true) may interrupt the directions fetch thread, and clearing the field
                // drops the reference.
                directionsTask.cancel(true);
                directionsTask = null;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    AppUtils.animateTransition(this);
                    break;
                case R.id.action_save:
                    // One action toggles: with no saved id it saves the route, otherwise it
                    // removes the saved one.
                    if (savedRouteId == 0) {
                        saveRoute();
                    } else {
                        removeRoute();
                    }
                    break;
                case R.id.action_share:
                    AppUtils.shareApp(this);
                    AppUtils.trackEvent(getApp(), "Button", "Navigation", "Share");
                    break;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after invalidateOptionsMenu in saveRoute and removeRoute, so the icon follows
        // savedRouteId: an outline heart when unsaved, a filled heart when saved.
        if (savedRouteId == 0) {
            menu.findItem(R.id.action_save).setIcon(getResources().getDrawable(R.drawable.ic_heart_outline));
        } else {
            menu.findItem(R.id.action_save).setIcon(getResources().getDrawable(R.drawable.ic_heart));
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Loads the stops and path for the direction selected when the task is made. It never returns
     * null: every failure ends in an empty path.
     */
    public class LoadStopsTask extends AsyncTask<Void, Integer, StopAndPath> {
        /**
         * The index is copied on the UI thread when the task is built, so a later spinner change
         * cannot change which direction this task loads.
         */
        private final int directionIndex = selectedDirectionIndex;

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param params The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected StopAndPath doInBackground(Void... params) {
            try {
                // The shapes field is left unset on this branch, so drawPath chooses drawTtcShapes
                // for it.
                if (route.getAgency().equals("ttc") && route.getRoute_type() != 1) {
                    RouteDatabase database = RouteDatabase.getInstance(StopTabbedActivity.this);
                    StopAndPath path = new StopAndPath();
                    path.setStopsCommon(database.getStops(route.getRoute_short_name(), directions.get(directionIndex).getTrip_head_sign()));
                    path.setTtc_shapes(database.getTtcShapes(route.getRoute_short_name()));
                    return path;
                }
                // A direction whose id is 0 is matched to a stored one by head sign. For example,
                // a fetched "North" with id 0 and a stored "North" with id 42 give 42. The id
                // stays 0 when nothing matches, and a null routeDirections throws into the catch.
                int mBackupDirectionId = directions.get(directionIndex).getId();
                if (mBackupDirectionId == 0) {
                    for (Direction direction : routeDirections) {
                        if (direction.getTrip_head_sign().equals(directions.get(directionIndex).getTrip_head_sign())) {
                            mBackupDirectionId = direction.getId();
                            break;
                        }
                    }
                }
                // The fetch is keyed by agency, route name, head sign and direction_id of the
                // chosen direction.
                StopAndPath path = StopPathFetcher.fetch(route.getAgency(), route.getRoute_short_name(), directions.get(directionIndex).getTrip_head_sign(), directions.get(directionIndex).getDirection_id());
                if (path != null) {
                    List<CommonModel> mStops = new ArrayList<>();
                    // Each fetched stop is tagged with its agency, route and head sign, then
                    // wrapped as a Stop-type CommonModel for the list and for marker matching.
                    for (Stop mStop : path.getStops()) {
                        mStop.setAgency(route.getAgency());
                        mStop.setRoute(route.getRoute_short_name());
                        mStop.setTowards(directions.get(directionIndex).getTrip_head_sign());
                        mStops.add(new CommonModel(mStop, CommonModel.Stop));
                    }
                    // The path is stored under the backup id, so the fallback branch can find it
                    // by that id when a later fetch returns null.
                    savePath(path, mBackupDirectionId);
                    path.setStopsCommon(mStops);
                    return path;
                } else { //nothing fetched, fall back to the locally saved stops
                    // The stored stops are used only when there are some; otherwise control falls
                    // through to the empty result.
                    List<CommonModel> mStops = getTransitDb().getStops(mBackupDirectionId);
                    if (mStops != null && mStops.size() > 0) {
                        List<Shape> mShape = getTransitDb().getShapes(mBackupDirectionId);
                        StopAndPath path1 = new StopAndPath();
                        path1.setStopsCommon(mStops);
                        path1.setShapes(mShape);
                        return path1;
                    }
                }
            } catch (Exception e) {
            }
            // Setting all three lists, each empty, lets onPostExecute see a non-null, empty stop
            // list and show txtError instead of drawing.
            StopAndPath path = new StopAndPath();
            path.setShapes(new ArrayList<Shape>());
            path.setStops(new ArrayList<Stop>());
            path.setStopsCommon(new ArrayList<CommonModel>());
            return path;
        }

        /**
         * <p>Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         * <p>
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @param path The result of the operation computed by {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(StopAndPath path) {
            super.onPostExecute(path);
            try {
                // The reference is cleared both here and in the finally, so even an exception
                // partway through leaves loadStops free to start a new task.
                loadTask = null;
                progressBar.setVisibility(View.GONE);
                mList.setVisibility(View.VISIBLE);
                if (path.getStopsCommon() != null) {
                    // The stops are given both as the shown items and as the full set, which the
                    // marker click listener and the search filter read.
                    adapter.assignItems(path.getStopsCommon());
                    adapter.setAllItems(path.getStopsCommon());
                    if (path.getStopsCommon().size() > 0) {
                        drawPath(path);
                        txtError.setVisibility(View.GONE);
                    } else {
                        txtError.setVisibility(View.VISIBLE);
                        // map is still null if onMapReady has not run yet.
                        if (map != null) {
                            map.clear();
                        }
                    }
                    // Scrolling to the top keeps a new direction's list from opening at the old
                    // scroll position.
                    mList.scrollTo(0, 0);
                }
            } catch (Exception ignored) {
            }finally {
                loadTask = null;
            }
        }

        /**
         * <p>Runs on the UI thread before {@link #doInBackground}.</p>
         *
         * @see #onPostExecute
         * @see #doInBackground
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressBar.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the list's space in the layout while the progress bar shows.
                mList.setVisibility(View.INVISIBLE);
            } catch (Exception ignore) {
            }
        }

        /**
         * <p>Applications should preferably override {@link #onCancelled(Object)}.
         * This method is invoked by the default implementation of
         * {@link #onCancelled(Object)}.</p>
         * <p>
         * <p>Runs on the UI thread after {@link #cancel(boolean)} is invoked and
         * {@link #doInBackground(Object[])} has finished.</p>
         *
         * @see #onCancelled(Object)
         * @see #cancel(boolean)
         * @see #isCancelled()
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // A task cancelled for a newer one leaves that one's reference in place.
            if (loadTask == this)
                loadTask = null;
        }
    }

    /**
     * Direction Adapter
     */
    private class DirectionAdapter extends ArrayAdapter<Direction> {
        /**
         * true for the spinner, whose rows are single-line white text; false for the dialog list.
         */
        private boolean singleLine = false;
        private List<Direction> directions;

        public DirectionAdapter(Context context, List<Direction> directions, boolean singleLine) {
            // Resource 0 is passed because getDirectionView inflates R.layout.list_direction
            // itself.
            super(context, 0, directions);
            this.singleLine = singleLine;
            this.directions = directions;
        }

        private View getDirectionView(int position, View convertView, ViewGroup parent) {
            Direction mDirection = (Direction) getItem(position);
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.list_direction, parent, false);
            }
            // The root view of list_direction must be a TextView, because it is cast directly
            // here.
            TextView textView = (TextView) convertView;
            String directionHeading;
            // A missing or empty head sign falls back to the direction id. For example,
            // direction_id 0 shows "Inbound" and 1 shows "Outbound".
            if (mDirection.getTrip_head_sign() == null || mDirection.getTrip_head_sign().length() == 0) {
                directionHeading = (mDirection.getDirection_id() == 0) ? "Inbound" : "Outbound";
            } else {
                // A non-empty head sign is shown through the direction's
                // getFancyTowardsForDirectionDialog text.
                directionHeading = mDirection.getFancyTowardsForDirectionDialog();
            }
            textView.setText(directionHeading);
            if (singleLine) {
                textView.setSingleLine(true);
                textView.setTextColor(StopTabbedActivity.this.getResources().getColor(R.color.white));
            }
            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getDirectionView(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getDirectionView(position, convertView, parent);
        }
    }
}
