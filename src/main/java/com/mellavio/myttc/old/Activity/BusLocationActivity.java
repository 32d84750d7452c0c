/*
 * Shows one stop on a map along with its route shape, live vehicle markers and the matching
 * arrival prediction in a panel. onCreate reads the stop, trip and alert HTML from the intent,
 * requests the map, queues a help worker and shows a loading dialog. onMapReady then places the
 * stop marker, moves the camera and requests the route shape. While the activity is resumed, a
 * timer fetches predictions and vehicles every 15 seconds, and onPause stops it. A prediction
 * result can set tripId and tripIds and trigger an extra vehicle fetch. Most failures are
 * swallowed, leaving the panel hidden or the dialog dismissed.
 */
package com.mellavio.myttc.old.Activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.volley.VolleyError;
import com.mellavio.myttc.R;
import com.mellavio.myttc.old.Adapter.PredictionAdapter;
import com.mellavio.myttc.old.App;
import com.mellavio.myttc.old.Background.ShowPredictionHelpWorker;
import com.mellavio.myttc.old.Util.AppHelpers;
import com.mellavio.myttc.old.Util.PreferenceUtils;
import com.mellavio.myttc.old.base.BaseActivity;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Model.Prediction;
import com.mellavio.transitprediction.Model.Vehicle;
import app.transit.api.TransitApi;
import app.transit.api.VolleyHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BusLocationActivity extends BaseActivity implements OnMapReadyCallback
{
    private GoogleMap map;
    /**
     * One marker per vehicle, matched by the title "Vehicle No: <id>"; created in onCreate and
     * read by onVehiclesLoaded to update markers instead of adding duplicates.
     */
    private List<Marker> vehicleMarkers;
    /**
     * Null whenever refreshing is stopped; startRefreshTimer, onPause and onResume all rely on
     * that null check.
     */
    private Timer refreshTimer;

    /**
     * tripId is the intent's "trip" extra or the first trip of a matched prediction and drives the
     * route shape. tripIds is a comma-joined list with a trailing comma, built only for non-ttc
     * stops with data source 2.
     */
    private String tripIds,tripId;
    private String alertHtml;
    /**
     * Set to null after dismissal so the success and error vehicle callbacks dismiss it at most
     * once.
     */
    private ProgressDialog loadingDialog;
    private int primaryColor;
    private Stop stop;
    private RouteShapeTask routeTask;
    View predictionView,alertView;

    /**
     * Called when the help worker succeeds. The dialog cannot be cancelled, so only Close
     * dismisses it. Any exception while building or showing it is ignored.
     */
    private void showTipDialog() {
        try {
            LayoutInflater mInflater = getLayoutInflater();
            View customView = LayoutInflater.from(this).inflate(R.layout.dialog_tip_buslocation, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
            builder.setView(customView);
            builder.setTitle(getResources().getString(R.string.lblTips));
            builder.setCancelable(false);
            builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        } catch ( Exception ex){}
    }

    /**
     * The first run starts immediately (delay 0), then repeats every 15 000 ms on the Timer's own
     * thread, not the main thread.
     */
    private void startRefreshTimer()
    {
        if(refreshTimer == null)
        {
            refreshTimer = new Timer();

            refreshTimer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    fetchPredictions();
                    fetchVehicles();
                }

            }, 0, 15 * 1000);
        }
    }

    /**
     * Builds a square bitmap of size ic_bus_marker from the theme's arrow drawable. A theme not
     * listed in the switch leaves img at 0, so getDrawable throws; the caller onVehiclesLoaded
     * catches this, and no markers are placed.
     */
    private BitmapDescriptor createArrowIcon() {
        int dimenId = R.dimen.ic_bus_marker;

        int width = getResources().getDimensionPixelSize(dimenId);
        int height = width;

        // Drawing the themed drawable into a bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable drawable;

        int img = 0;
        switch(App.theme){
            case "Purple":
                img = R.drawable.bus_arrow_purple;
                break;
            case "Teal":
                img = R.drawable.bus_arrow_teal;
                break;
            case "Orange":
                img = R.drawable.bus_arrow_orange;
                break;
            case "Red":
            case "":
                img = R.drawable.bus_arrow_red;
                break;
            case "Lime":
                img = R.drawable.bus_arrow_lime;
                break;
            case "Green":
                img = R.drawable.bus_arrow_green;
                break;
            case "Ottawa":
                img = R.drawable.bus_arrow_ottawa;
                break;
            case "Gray":
                img = R.drawable.bus_arrow_gray;
                break;
            case "Black":
                img = R.drawable.bus_arrow_black;
                break;
        }

        drawable = getResources().getDrawable(img);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Same approach as createArrowIcon but sized by ic_bus_icon with the bus drawables;
     * onVehiclesLoaded uses it when the first vehicle's layout is not 0.
     */
    private BitmapDescriptor createBusIcon() {
        int dimenId = R.dimen.ic_bus_icon;

        int width = getResources().getDimensionPixelSize(dimenId);
        int height = width;

        // Drawing the themed drawable into a bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable drawable;

        int img = 0;
        switch(App.theme){
            case "Purple":
                img = R.drawable.bus_purple;
                break;
            case "Teal":
                img = R.drawable.bus_teal;
                break;
            case "Orange":
                img = R.drawable.bus_orange;
                break;
            case "Red":
            case "":
                img = R.drawable.bus_red;
                break;
            case "Lime":
                img = R.drawable.bus_lime;
                break;
            case "Green":
                img = R.drawable.bus_green;
                break;
            case "Ottawa":
                img = R.drawable.bus_ottawa;
                break;
            case "Gray":
                img = R.drawable.bus_gray;
                break;
            case "Black":
                img = R.drawable.bus_black;
                break;
        }

        drawable = getResources().getDrawable(img);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * The stop icon ignores the theme and uses the ic_bus_marker size.
     */
    private BitmapDescriptor createStopIcon() {
        int width = getResources().getDimensionPixelSize(R.dimen.ic_bus_marker);
        int height = width;

        // Drawing the stop drawable into a bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Drawable drawable =  getResources().getDrawable(R.drawable.stopimage);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);

        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    private void drawRoutes(List<List<LatLng>> lines)
    {
        // A null shape list, for example from a failed response, draws nothing; otherwise the
        // lines are drawn in the theme's primary color.
        if(lines != null) {
            AppHelpers.drawRoutePolyline(this,lines, map, primaryColor);
        }
    }

    private class RouteShapeTask extends AsyncTask<Void, Void, List<List<LatLng>>>
    {
        @Override
        protected List<List<LatLng>> doInBackground(Void... params)
        {
            return null;
        }
    }

    /**
     * A null or empty list is thrown into the catch block so the panel is hidden. Otherwise only
     * the first prediction whose route and towards match the stop is bound and shown, and the loop
     * ends there. If none match, the panel keeps whatever visibility it already had.
     */
    private void onPredictionsLoaded( List<Prediction> predictions  )
    {
        try {
            if (predictions == null) {
                throw new Exception("0");
            }

            if (predictions.size() == 0) {
                throw new Exception("1");
            }

            for(Prediction prediction : predictions )
            {
                if(prediction.getRoute() != null &&
                        prediction.getRoute().equals(stop.getRoute()) &&
                        prediction.getTowards().equals(stop.getTowards())){

                    // Flags the prediction so the bound view can show that a service alert exists.
                    if(alertHtml != null && alertHtml.length() > 0) {
                        prediction.setServiceAlertExist(true);
                    }

                    // The blink animation is used only for layout 0; other layouts get null.
                    Animation anim = prediction.getLayout() == 0 ? AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink) : null;
                    PredictionAdapter.bindPrediction(new PredictionAdapter.PredictionViewHolder(predictionView), prediction, anim,
                                                     PreferenceUtils.getBoolean2(this,PreferenceUtils.PreferenceKey.COLORED_PREDICTION),
                                                    getApplicationContext());

                    predictionView.setVisibility(View.VISIBLE);

                    // Example: a non-ttc stop with data source 2 and trips ["a","b"] sets tripId
                    // to "a" and tripIds to "a,b,", then fetches vehicles at once as well as on
                    // the timer.
                    if(!stop.getAgency().equals("ttc") &&
                            prediction.getTrips() != null &&
                            prediction.getTrips().size() > 0) {
                        tripId = prediction.getTrips().get(0);

                        if(stop.getDataSource() == 2){
                            tripIds = "";
                            for(String trip : prediction.getTrips()){
                                tripIds += trip + ",";
                            }
                            fetchVehicles();
                        }
                    }
                    break;
                }
            }
        } catch ( Exception ex) {
            try
            {
                if(predictionView != null) {
                    predictionView.setVisibility(View.GONE);
                }
            } catch ( Exception e){ }
        }
    }

    /**
     * Hides the panel on a failed request; the next timer tick tries again.
     */
    private void onPredictionError( VolleyError error ){
        try
        {
            if(predictionView != null) {
                predictionView.setVisibility(View.GONE);
            }
        } catch ( Exception ex){ }
    }

    /**
     * The icon is picked once from the first vehicle's layout and used for every new marker.
     * Existing markers are updated in place, and new vehicles get a marker added. Markers are only
     * added or updated here. The finally block dismisses the loading dialog in every case,
     * including a null map or an empty list.
     */
    private void onVehiclesLoaded( List<Vehicle> vehicles )
    {
        try {
            if (map != null && vehicles != null && vehicles.size() > 0) {

                BitmapDescriptor busIcon = vehicles.get(0).getLayout() == 0 ?
                                                                            createArrowIcon() :
                                                                            createBusIcon();

                for (Vehicle vehicle : vehicles) {

                    String tag = "Vehicle No: " + vehicle.getId();

                    boolean exist = false;
                    for (Marker marker : vehicleMarkers) {
                        if (marker.getTitle().equals(tag)) {
                            exist = true;
                            // The heading must parse as a float; a non-numeric value throws into
                            // the catch block, and any remaining vehicles in the list are skipped.
                            marker.setRotation(Float.parseFloat(vehicle.getHeading()));
                            marker.setSnippet(vehicle.getSecSinceReport() + "s ago");

                            // Passes the vehicle's new position to animateMarker rather than
                            // setting it directly.
                            animateMarker(map, marker, new LatLng(vehicle.getLat(), vehicle.getLon()), false);

                            break;
                        }
                    }

                    if (!exist) {
                        vehicleMarkers.add(
                                map.addMarker(new MarkerOptions()
                                        .title(tag)
                                        .zIndex(2)
                                        .rotation(Float.parseFloat(vehicle.getHeading()))
                                        .snippet(vehicle.getSecSinceReport() + "s ago")
                                        .icon(busIcon)
                                        .position(new LatLng(vehicle.getLat(), vehicle.getLon()))
                                ));
                    }
                }
            }
        } catch( Exception ex){} finally {
            try {
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            } catch ( Exception e){ }
        }
    }

    /**
     * Only dismisses the loading dialog; markers already on the map remain.
     */
    private void onVehicleError( VolleyError error ){
        try {
            if(loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch ( Exception ex){ }
    }

    /**
     * Called on every change of the worker's state. The tip dialog appears only when the work
     * finishes with the SUCCEEDED state; failed or cancelled work shows nothing.
     */
    private void onWorkCompleted( WorkInfo workInfo  )
    {
        if(workInfo.getState().isFinished())
        {
            if(workInfo.getState().name().equals("SUCCEEDED"))
            {
                showTipDialog();
            }
        }
    }

    private void loadRouteShape()
    {
        try
        {
            fetchRouteShape();
        } catch ( Exception ex){}
    }

    /**
     * Requires a non-empty tripId, using whatever value it has when onMapReady calls this. Request
     * errors are ignored, so the map then shows no route.
     */
    private void fetchRouteShape(){
        try
        {
            if(tripId != null && tripId.length() > 0) {
                TransitApi client = new TransitApi(getApplicationContext());

                client.getRouteShape(tripId,
                        stop.getRoute(),
                        stop.getAgency(),
                        response ->
                        {
                            drawRoutes(response);
                        },
                        error -> {
                        });
            }
        } catch ( Exception ex){}
    }

    private void fetchPredictions(){
        try
        {
            TransitApi client = new TransitApi(getApplicationContext());

                // Each tick builds a new TransitApi. Results go to onPredictionsLoaded and
                // failures go to onPredictionError.
                client.getPredictions(stop,
                        false,
                        response ->
                        {
                            onPredictionsLoaded(response);
                        },
                        error ->
                        {
                            onPredictionError(error);
                        });

        } catch ( Exception ex){}
    }

    /**
     * tripIds stays null until a data-source-2 prediction fills it. This method has no try block
     * of its own, unlike fetchPredictions.
     */
    private void fetchVehicles()
    {
        TransitApi client = new TransitApi(getApplicationContext());

        client.getVehicleLocations(stop,
                tripIds,
                response -> {
                    onVehiclesLoaded(response);
                },
                error -> {
                    onVehicleError(error);
                });
    }

    /**
     * Each onCreate enqueues a new one-time worker. The observer is tied to this activity's
     * lifecycle, so it stops receiving updates once the activity is destroyed.
     */
    private void enqueueHelpWorker()
    {
        OneTimeWorkRequest workRequest =
                new OneTimeWorkRequest.Builder(ShowPredictionHelpWorker.class)
                        .build();

        WorkManager.getInstance(getApplicationContext()).enqueue(workRequest);

        WorkManager.getInstance(getApplicationContext())
                .getWorkInfoByIdLiveData(workRequest.getId())
                .observe(this, workInfo -> onWorkCompleted(workInfo));
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        map = googleMap;
        try
        {
            map.getUiSettings().setZoomControlsEnabled(true);
            map.setTrafficEnabled(false);
            map.setIndoorEnabled(false);
            map.getUiSettings().setMapToolbarEnabled(false);
            map.getUiSettings().setCompassEnabled(false);

            // Adds the stop's own marker; it is not kept in vehicleMarkers, so vehicle updates
            // never touch it.
            map.addMarker(new MarkerOptions()
                .title(stop.getTitle())
                .snippet("Stop No:" + stop.getStop_code())
                .icon(createStopIcon())
                .position( new LatLng(stop.getStop_lat(), stop.getStop_lon()))
            );

            // Centers on the stop at zoom 14 with a 30-degree tilt, animated rather than jumped.
            CameraPosition.Builder cameraBuilder = new CameraPosition.Builder();
            cameraBuilder.target(new LatLng(stop.getStop_lat(), stop.getStop_lon()));
            cameraBuilder.zoom(14.0f);
            cameraBuilder.tilt(30);
            CameraPosition camera = cameraBuilder.build();

            map.animateCamera(CameraUpdateFactory.newCameraPosition(camera));

            loadRouteShape();
            // Comes last because it throws a SecurityException without location permission; the
            // catch then leaves the earlier map setup in place.
            map.setMyLocationEnabled(true);

        } catch ( Exception ex){}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_location);

        // All setup sits in one try block, so an exception at any step skips every step after it,
        // including creating vehicleMarkers.
        try
        {
            loadAd(R.string.adBusLocation);

            alertHtml = getIntent().getStringExtra("alertHtml");
            tripId = getIntent().getStringExtra("trip");
            stop = AppHelpers.getStopFromIntent(getIntent());

            setupToolbar(stop.getRouteBranch(), "", true, true);

            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);

            TypedValue tv = new TypedValue();
            getTheme().resolveAttribute(R.attr.primaryColor, tv, true);
            // The resolved attribute's data field holds the color int later used for route lines.
            primaryColor = tv.data;

            this.enqueueHelpWorker();

            this.vehicleMarkers = new ArrayList<>();

            loadingDialog = ProgressDialog.show(this, "", "Fetching bus locations...", true);
            // Cancellable so the user can close it if no vehicle response arrives.
            loadingDialog.setCancelable(true);
            loadingDialog.setCanceledOnTouchOutside(true);

            predictionView = findViewById(R.id.viewPrediction);
            // The show-location button is hidden because this screen already shows the location.
            predictionView.findViewById(R.id.btnShowLocation).setVisibility(View.GONE);
            predictionView.setBackgroundColor(Color.WHITE);

            // The alert banner appears only for non-empty alert HTML; tapping it opens the alerts
            // dialog.
            if(alertHtml != null && alertHtml.length() > 0)
            {
                alertView = findViewById(R.id.viewServiceAlert);
                alertView.setVisibility(View.VISIBLE);
                alertView.startAnimation(AnimationUtils.loadAnimation(BusLocationActivity.this, R.anim.shake));
                alertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppHelpers.showServiceAlertsDialog(BusLocationActivity.this, alertHtml);
                    }
                });
            }

        } catch ( Exception ex ){}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_bus_location, menu);
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            System.gc();
            Runtime.getRuntime().gc();
        } catch ( Exception ex ){}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Refresh fetches vehicles only, not predictions. The method returns true for every item.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_refresh:
                fetchVehicles();
                break;
        }
        return true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        try
        {
            // A cancelled Timer cannot be rescheduled, so it is set to null for onResume to create
            // a new one.
            if(refreshTimer != null)
            {
                refreshTimer.purge();
                refreshTimer.cancel();
                refreshTimer = null;
            }
            if(routeTask != null){
                routeTask.cancel(true);
            }

            // Drops pending Volley requests registered under 1 so their callbacks do not run while
            // the activity is paused.
            VolleyHelper.getInstance(getApplicationContext()).cancelRequests(1);

        } catch ( Exception ex ){}
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        try
        {
            if(refreshTimer == null)
            {
                startRefreshTimer();
            }
        } catch ( Exception ex ){}
    }
}
