/*
 * Shows live arrival predictions for one stop taken from the launching intent, and lets the user
 * save the stop, set arrival alarms, share arrivals and view the stop in Street View. onCreate
 * binds the views, counts visits for tips and interstitials, then setupViews reads the stop and
 * wires every listener. onResume starts a timer that calls fetchPredictions on the UI thread every
 * 15 seconds, and onPause stops it. Each result passes through onPredictionsLoaded, which may
 * speak the first arrival, request service alerts and crowd data, add marker rows and the cached
 * timetable, and hand the list to the adapter. The flags alertsLoaded and crowdSourceRequested and
 * the cached timetable let later refreshes reuse earlier answers instead of asking again.
 */
package com.mellavio.myttc.old.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.VolleyError;
import com.mellavio.myttc.R;
import com.mellavio.myttc.old.Adapter.PredictionAdapter;
import com.mellavio.myttc.old.App;
import com.mellavio.myttc.old.Service.BusArrivalService;
import com.mellavio.myttc.old.Util.AppHelpers;
import com.mellavio.myttc.old.Util.DividerItemDecoration;
import com.mellavio.myttc.old.Util.HorizontalPicker;
import com.mellavio.myttc.old.Util.PreferenceUtils;
import com.mellavio.myttc.old.base.BaseActivity;
import com.mellavio.transitprediction.Database.Model.Agency;
import com.mellavio.transitprediction.Database.Model.Alert;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Model.Alarm;
import com.mellavio.transitprediction.Model.CrowdSource;
import com.mellavio.transitprediction.Model.Prediction;
import app.transit.api.TransitApi;
import app.transit.api.VolleyHelper;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.n;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls such as getApp, getDatabase, getRepository, setupToolbar, loadAd and the toolbar field are
 * not declared in this class, so they are inherited through BaseActivity.
 */
public class PredictionActivity extends BaseActivity {

    /**
     * Pull-to-refresh layout; its spinner is turned off by the prediction callbacks, and onDestroy
     * sets it to null.
     */
    @BindView(R.id.mRefresh)
    SwipeRefreshLayout mRefresh;

    @BindView(R.id.mViewError1)
    TextView mViewError;

    @BindView(R.id.mList)
    RecyclerView mList;

    @BindView(R.id.btnFavorite)
    FloatingActionButton btnFavorite;

    @BindView(R.id.btnVoice)
    FloatingActionButton btnVoice;

    @BindView(R.id.view_service_alert)
    View viewServiceAlert;


    /**
     * Initial-load spinner; both prediction callbacks hide it and then set it to null, so it
     * appears only until the first answer, and later refreshes show only the swipe indicator.
     */
    @BindView(R.id.mProgressbar)
    View mProgressbar;

    /**
     * Read from the database in setupViews and flipped by the favorite button after each
     * successful add or remove.
     */
    private Boolean isFavorite;

    /**
     * Set only when the alert request returns a non-empty list; used to mark rows and to filter
     * alerts per route for the map screen.
     */
    private List<Alert> serviceAlerts;

    /**
     * Starts from the voice preference; speakArrival sets it to false after speaking, so at most
     * one arrival is spoken per screen.
     */
    private Boolean voiceEnabled;

    private PredictionAdapter.OnItemClickListener itemListener;
    private PredictionAdapter adapter;
    /**
     * Non-null exactly while a refresh schedule is running; onPause cancels it and sets it to null
     * so onResume can build a new one.
     */
    private Timer refreshTimer;
    private Stop stop;
    private TextToSpeech speech;
    private InterstitialAd interstitialAd;
    /**
     * Taken from the "routeSpecific" intent extra (default false) and passed unchanged with every
     * prediction request.
     */
    private Boolean routeSpecific = false;

    /**
     * Once true, no more alert requests are sent. It becomes true on success, on error, or when
     * the agency is missing or has no route alerts.
     */
    private boolean alertsLoaded;
    /**
     * HTML built once from all loaded alerts and shown when the alert banner is tapped.
     */
    private String alertHtml;


    /**
     * Stays null until the crowd request answers; applyCrowdSourceData reuses it on later loads.
     */
    private List<CrowdSource> crowdSources;
    /**
     * Callback for the single crowd request. It stores the list and, if the adapter already
     * exists, assigns crowd levels to the adapter's current rows and sets them back so they
     * redraw. With no adapter yet, the list is only stored and applied on the next load.
     */
    private void applyCrowdSources(List<CrowdSource> sourceList) {
        this.crowdSources = sourceList;
        if (adapter != null) {
            {
                List<Prediction> predictions = adapter.getPredictions();
                AppHelpers.assignCrowdLevels(predictions, crowdSources);
                adapter.setPredictions(predictions);
            }
        }
    }


    /**
     * Makes sure the crowd request is sent at most once per activity instance.
     */
    private boolean crowdSourceRequested = false;
    /**
     * Does nothing unless the app config flag "CDAvailable" is true. The first call sends the
     * joined vehicle ids of the list to the crowd service, and later calls only copy the stored
     * levels onto the new rows. Any exception, including a failed config lookup, is ignored, so
     * crowd data never stops predictions from showing.
     */
    private void applyCrowdSourceData(List<Prediction> predictionList) {
        try
        {
            if(!getApp().getConfig().getBoolean("CDAvailable"))
                return;
            if(!crowdSourceRequested)
            {

                new TransitApi(getApplicationContext()).getCrowdedVehicles(AppHelpers.joinVehicleIds(predictionList), stop.getAgency(), sourceList -> applyCrowdSources(sourceList), error -> {});
                crowdSourceRequested = true;
            }
            else
            {
                AppHelpers.assignCrowdLevels(predictionList, crowdSources);
            }
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Cached timetable rows. Non-null means they were loaded: loadTimetable then returns early,
     * and every later prediction load appends them.
     */
    private List<Prediction> timetable;
    /**
     * Stops the swipe spinner in every case. A null or empty answer leaves timetable null, so
     * tapping the timetable row again sends a new request.
     */
    private void onTimetableLoaded(List<Prediction> arrayList) {
          try
          {

               mRefresh.setRefreshing(false);
               if(arrayList != null && arrayList.size() > 0)
               {
                   if(adapter != null)
                         adapter.addPredictions(arrayList);
                   timetable = arrayList;
               }
          }
          catch (Exception ex)
          {

          }
    }
    /**
     * Runs when a row with layout 8 is tapped. It shows the swipe spinner until onTimetableLoaded
     * answers; the error callback does nothing.
     */
    private void  loadTimetable() {
          try
          {
               if(timetable != null) return;
               mRefresh.setRefreshing(true);
               new TransitApi(getApplicationContext()).getTimetable(stop, 0, arrayList -> onTimetableLoaded(arrayList), error -> {});
              AppHelpers.logAnalyticsEvent(getApp(), "Timetable","Timetable", "Timetable");
          }
          catch (Exception ex)
          {

          }
    }


    /*
    * Start - Prediction Items Loading section
    * */
    private void onPredictionsLoaded(List<Prediction> predictions) {
        // Null and empty answers are turned into exceptions with messages "0" and "1" so that one
        // catch can pick the message. "0" shows server_busy and anything else shows no_departure.
        // An exception with a null message makes error.equals throw, and the inner catch swallows
        // that, so the screen stays as it was.
        try
        {

            try {
                if(predictions == null) throw new Exception("0");
                if(predictions.size() == 0) throw new Exception("1");

                //Voice
                if(voiceEnabled)
                {
                    // Only the first prediction whose route equals the stop's route is spoken; the
                    // loop ends after it.
                    for(Prediction prediction: predictions)
                    {
                        if(!prediction.getRoute().equals(stop.getRoute()))
                            continue;
                        speakArrival(prediction);
                        break;
                    }
                }

                // Undoes the INVISIBLE state that showError may have set on an earlier refresh.
                mList.setVisibility(View.VISIBLE);

                // Called on the live rows before the marker rows are added, so alerts are
                // requested or applied using the real predictions only.
                loadServiceAlerts(predictions);

                // Rows are built in this order: live predictions, a layout 8 row (tapping it loads
                // the timetable), any cached timetable rows, then a layout 3 row at the end. Every
                // refresh rebuilds the list in the same order.
                predictions.add(new Prediction(null, 8));

                if(timetable != null)
                     predictions.addAll(timetable);

                predictions.add(new Prediction(null, 3));

                // Runs on the full list, marker rows included, just before the list reaches the
                // adapter.
                applyCrowdSourceData(predictions);

                //Assign prediction list to recycler adapter
                if(adapter == null) {
                    // The adapter is created once with the listener built in setupViews; later
                    // refreshes only replace its list.
                    adapter = new PredictionAdapter(predictions, itemListener, this);
                    mList.setAdapter(adapter);
                }
                else
                    adapter.setPredictions(predictions);

            }
            catch (Exception ex)
            {

                try {
                    String error = ex.getMessage();
                    if(error.equals("0"))
                         showError(R.string.server_busy);
                    else if(error.equals("1"))
                         showError(R.string.no_departure);
                    else
                         showError(R.string.no_departure);

                }
                catch (Exception ex1)
                {

                }
            }
        }
        finally {
            // Runs for the success path and the error path alike, so the spinners always stop
            // after an answer.
            try {
                if(mProgressbar != null)
                {
                    mProgressbar.setVisibility(View.INVISIBLE);
                    mProgressbar = null;
                }
                if(mRefresh != null && mRefresh.isRefreshing())
                    mRefresh.setRefreshing(false);
            }
            catch (Exception ex)
            {

            }
        }
    }
    /**
     * Any Volley error shows the no-departure message after the same spinner cleanup as the
     * success path.
     */
    private void onPredictionsError(VolleyError err) {
        try {
            if(mProgressbar != null)
            {
                mProgressbar.setVisibility(View.INVISIBLE);
                mProgressbar = null;
            }
            if(mRefresh != null && mRefresh.isRefreshing())
                mRefresh.setRefreshing(false);

            showError(R.string.no_departure);
        } catch (Exception ex) {

        }
    }


    /**
     * Called by the refresh timer and by pull-to-refresh. Without a network it shows the
     * connectivity error and sends nothing. Otherwise it hides any old error, shows the spinner if
     * it still exists, and routes the answer to one of the two callbacks.
     */
    private void fetchPredictions() {
        try {

            if(!AppHelpers.isNetworkConnected(getApplicationContext()))
            {
                showError(R.string.ErrorNoDataConnectivity);
                return;
            }
            if(mViewError != null) mViewError.setVisibility(View.INVISIBLE);
            if(mProgressbar != null) mProgressbar.setVisibility(View.VISIBLE);
            new TransitApi(getApplicationContext()).fetchPredictions(stop, routeSpecific, arrayList -> onPredictionsLoaded(arrayList), error -> onPredictionsError(error));

        } catch (Exception ex) {

        }
    }
    /*
    * End - Prediction Items Loading section
    * */



    private void showPromptsIfDue() {
        try{
            //Show App Tips - 1st, 5th, 50th, 250th and 600th prediction screen /////////////////////////////////////////////////////////////
            int predictionCounter = PreferenceUtils.incrementInt(this, PreferenceUtils.PreferenceKey.COUNTER_PREDICTION);
            if (predictionCounter == 1 || predictionCounter == 5 || predictionCounter == 50 || predictionCounter == 250 || predictionCounter == 600) {
                showTipDialog();
            }
            //Show Interstitial Ad /////////////////////////////////////////////////////////////
            if (!App.isPremium) {
                // The ad loads only when the counter divides evenly by 12. For example, 24 / 12f =
                // 2.0 equals its rounded value and loads an ad, while 30 / 12f = 2.5 does not.
                // Premium users skip this check.
                float likeNumber = predictionCounter / 12f;
                if (likeNumber == Math.round(likeNumber))
                    loadInterstitialAd();
            }
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Must run after ButterKnife.bind because it uses the bound views. It reads the stop and sets
     * its data source (0 for agency "ttc", 2 otherwise), then loads the favorite state and wires
     * the toolbar, refresh, list, favorite and voice controls. Exceptions are swallowed, so a
     * failure part-way leaves the later listeners unset.
     */
    private void setupViews() {
        try
        {
            //Initiation - Get Stop instance from Intent now ////////////////////
            stop = AppHelpers.getStopFromIntent(getIntent());
            routeSpecific = getIntent().getBooleanExtra("routeSpecific", false);

            //we have multiple data providers, source set
            if (stop.getAgency().equals("ttc"))
                stop.setDataSource(0);
            else
                stop.setDataSource(2);

            //Set if Favorite clicked ///////////
            isFavorite = getDatabase().isFavoriteStop(stop, stop.getRoute());


            //Setting up Toolbar ///////////////////////////////////////////////////////////////////
            if (PreferenceUtils.getInt2(this, PreferenceUtils.PreferenceKey.COUNTER_PREDICTION) <= 10) {
                // The counter was already incremented in showPromptsIfDue, so the Street View hint
                // subtitle appears on the first ten visits.
                setupToolbar(stop.getTitle(), getString(R.string.tap_to_see_streetview), true, false);
            } else
                setupToolbar(stop.getTitle(), "", true, false);

            toolbar.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showStreetView();
                        }
                    });


            //Set refresh layout ///////////////////////////////////////////////////////////////////
            mRefresh.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // The spinner is cleared later by the finally block in
                            // onPredictionsLoaded or by onPredictionsError.
                            mRefresh.setRefreshing(true);
                            fetchPredictions();
                        }
                    }
            );


            // Your RecyclerView //////////////////
            mList.setHasFixedSize(true);
            mList.setLayoutManager(new LinearLayoutManager(this));
            // The divider is passed null as its second argument.
            mList.addItemDecoration(new DividerItemDecoration(this, null));

            // Rows with layout 0 or 1 either open the vehicle map, when the tapped view is the
            // show-location button, or open the alarm dialog. A layout 8 row loads the timetable.
            // Other layouts do nothing.
            itemListener = new PredictionAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Prediction item, View smallView) {
                    try
                    {

                        switch (item.getLayout())
                        {
                            case 1:
                            case 0:
                                if(smallView.getId() == R.id.btnShowLocation) {
                                    // A copy of the stop is changed, so the screen's own stop
                                    // keeps its route and direction.
                                    Stop newStop = stop.getNewStop();
                                    newStop.setRoute(item.getRoute());
                                    newStop.setTowards(item.getTowards());
                                    newStop.setRouteBranch(item.getBranch());
                                    List<Alert> filteredAlerts = new ArrayList<>();
                                    if(serviceAlerts != null)
                                    {
                                        for (Alert a : serviceAlerts) {
                                            // Uses the case-sensitive List.contains, unlike
                                            // containsRoute, which ignores case.
                                            if (a.getAffectedRoutes().contains(item.getRoute()))
                                                filteredAlerts.add(a);
                                        }
                                    }
                                    Intent mapViewIntent = new Intent(PredictionActivity.this, BusLocationActivity.class);
                                    AppHelpers.putStopExtras(mapViewIntent, newStop);
                                    // Only the first trip is sent; if the trip list is empty,
                                    // get(0) throws, the catch swallows it, and nothing opens.
                                    mapViewIntent.putExtra("trip", item.getTrips().get(0));
                                    if(filteredAlerts.size() > 0)
                                        mapViewIntent.putExtra("alertHtml", AppHelpers.buildAlertsHtml(filteredAlerts));
                                    else
                                        mapViewIntent.putExtra("alertHtml", "");
                                    startActivity(mapViewIntent);
                                }
                                else
                                showVehicleAlarmDialog(item);
                                break;
                            case 8:
                                //User wants to see Timetable as well
                                loadTimetable();
                                break;
                        }
                    }
                    catch (Exception ex)
                    {

                    }
                }
            };

            //Add and Remove from favorite ///////////////////////////////////////////////////////////////////
            if (stop == null) {
                //Show no prediction error
                mViewError.setText(getResources().getString(R.string.ErrorNoPredictions));
                mList.setVisibility(View.INVISIBLE);
                btnFavorite.hide();
                mViewError.setVisibility(View.VISIBLE);
            } else {
                btnFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            if (isFavorite) {
                                // State, icon and result change only when the database reports the
                                // removal succeeded. RESULT_OK tells the calling screen that a
                                // favorite was removed.
                                if (getDatabase().removeFavoriteStop(stop, stop.getRoute())) {
                                    setResult(RESULT_OK, null);
                                    isFavorite = false;
                                    btnFavorite.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border_white_24dp));
                                    AppHelpers.showToastFromResource(getApplicationContext(), R.string.stopRemoved);
                                    AppHelpers.logAnalyticsEvent(getApp(), "Button", "Stop", "Stop Deleted");
                                }
                            } else {
                                // Adding goes through a naming dialog, and addStopToFavorites
                                // updates the state when the save succeeds.
                                addStopToFavorites();
                            }
                        } catch (Exception ex) {
                        }
                    }
                });
                if (isFavorite) {
                    btnFavorite.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_white_24dp));
                } else {
                    btnFavorite.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border_white_24dp));
                }


                //Voice clue setup
                voiceEnabled = PreferenceUtils.getBooleanWithDefault(this, PreferenceUtils.PreferenceKey.PREDICTION_VOICE_CLUE, true);
                // The voice preference defaults to true, so a first-time user hears the first
                // arrival.
                if(voiceEnabled)
                {
                    btnVoice.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_up_black_24dp));
                    initTextToSpeech();
                } else
                    btnVoice.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_off_black_24dp));

                btnVoice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try
                        {
                            // Reads the stored preference, not the field, to decide the toggle.
                            // Turning voice off also clears voiceEnabled at once. Turning it on
                            // only writes the preference and the icon; setupViews reads it again
                            // on the next creation.
                            if(PreferenceUtils.getBooleanWithDefault(PredictionActivity.this, PreferenceUtils.PreferenceKey.PREDICTION_VOICE_CLUE, true)) {
                                btnVoice.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_off_black_24dp));
                                PreferenceUtils.putBoolean(PredictionActivity.this, PreferenceUtils.PreferenceKey.PREDICTION_VOICE_CLUE, false);
                                voiceEnabled = false;
                            }
                            else
                            {
                                btnVoice.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_up_black_24dp));
                                PreferenceUtils.putBoolean(PredictionActivity.this, PreferenceUtils.PreferenceKey.PREDICTION_VOICE_CLUE, true);
                            }
                        }
                        catch (Exception ex)
                        {

                        }
                    }
                });


               getDatabase().updateStop(stop);
            }
        }
        catch (Exception ex)
        {

        }
    }


    /**
     * The engine starts asynchronously. onInit sets US English unless the status is ERROR, and the
     * null check covers a callback that arrives after onDestroy has cleared speech.
     */
    private void initTextToSpeech() {
        try
        {
            speech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    try
                    {
                        if(speech != null)
                        {
                            if(status != TextToSpeech.ERROR)
                                speech.setLanguage(Locale.US);
                        }
                    }
                    catch (Exception ex)
                    {

                    }
                }
            });
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * The picker offers values 1 to arrivalTime - 1; for arrivalTime 5 it lists "1" to "4". The
     * selected index plus one is the number of minutes before arrival at which the alarm fires,
     * and the same value is used in the message and in the Alarm.
     */
    private void showAlarmDialog(String trip, Prediction prediction, String arrivalTitle, int arrivalTime) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
            LayoutInflater inflater = LayoutInflater.from(this);
            View layoutTitle = inflater.inflate(R.layout.dialog_title, null);
            builder.setView(layoutTitle);

            ArrayList<String> values = new ArrayList<>();
            for (int i = 1; i < arrivalTime; i++) {
                values.add(String.valueOf(i));
            }
            layoutTitle.findViewById(R.id.timerView).setVisibility(View.VISIBLE);
            final TextView txtMessage = (TextView) layoutTitle.findViewById(R.id.txtMessage);
            txtMessage.setVisibility(View.VISIBLE);
            final HorizontalPicker picker = (HorizontalPicker) layoutTitle.findViewById(R.id.picker);
            picker.setValues(values.toArray(new CharSequence[values.size()]));
            picker.setSideItems(2);
            picker.setOnItemSelectedListener(new HorizontalPicker.PickerItemSelectedListener() {
                @Override
                public void onItemSelected(int i) {
                    txtMessage.setText(getString(R.string.alarm_description, picker.getSelectedItem() + 1, arrivalTitle));
                }
            });

            final CheckBox chkVoice = (CheckBox)layoutTitle.findViewById(R.id.chkVoice);
            chkVoice.setVisibility(View.VISIBLE);
            chkVoice.setChecked(PreferenceUtils.getBooleanWithDefault(getApplicationContext(), PreferenceUtils.PreferenceKey.ALARM_VOICE_COUNTDOWN, true));

            txtMessage.setText(getString(R.string.alarm_description, picker.getSelectedItem() + 1, arrivalTitle));
            builder.setPositiveButton(R.string.create_alarm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    try {
                        // Stops any running arrival service before starting the new one, so only
                        // the newest alarm is tracked.
                        stopService(new Intent(getApplicationContext(), BusArrivalService.class));
                        Intent alarmIntent = new Intent(getApplicationContext(), BusArrivalService.class);
                        alarmIntent.addCategory("MyServiceTag");
                        Stop cloned = stop.getNewStop();
                        cloned.setTowards(prediction.getTowards());
                        cloned.setRoute(prediction.getRoute());
                        AppHelpers.putStopExtras(alarmIntent, cloned);
                        AppHelpers.putAlarmExtras(alarmIntent, new Alarm(trip, picker.getSelectedItem() + 1, arrivalTime, chkVoice.isChecked()));
                        getBaseContext().startService(alarmIntent);
                        AppHelpers.showToastFromResource(PredictionActivity.this, R.string.alarm_set);
                        AppHelpers.logAnalyticsEvent(getApp(),"Dialog", "Alarm", "Alarm Created");
                        dialog.dismiss();
                        // Saves the checkbox state so the next alarm dialog starts with the same
                        // voice choice.
                        PreferenceUtils.putBoolean(PredictionActivity.this, PreferenceUtils.PreferenceKey.ALARM_VOICE_COUNTDOWN, chkVoice.isChecked());
                    } catch (Exception ex) {
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception ex) {

        }
    }
    /**
     * Shows the message and hides the list and spinner. It leaves the swipe indicator and the
     * mProgressbar reference as they are.
     */
    private void showError(int messageID) {
        try
        {
            mViewError.setText(messageID);
            mViewError.setVisibility(View.VISIBLE);
            mList.setVisibility(View.INVISIBLE);
            if(mProgressbar != null)
                mProgressbar.setVisibility(View.INVISIBLE);
        }
        catch (Exception ex)
        {

        }
    }
    /**
     * The listener shows the ad as soon as it finishes loading, so it appears over this screen
     * without waiting for any user action.
     */
    private void loadInterstitialAd() {
        try
        {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.Prediction_Interstitial));
            interstitialAd.loadAd(new AdRequest.Builder().build());
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    try {
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        }

                    } catch (Exception ex) {
                    }
                }
            });
        }
        catch (Exception ex)
        {

        }
    }
    /**
     * Hides the crowdedness section unless the stored agency city equals "Toronto", ignoring case;
     * the empty default hides it. The dialog cannot be cancelled, and its Close button closes it
     * without any other action.
     */
    private void showTipDialog() {

        try
        {
            AlertDialog.Builder builder;
            LayoutInflater inflater = getLayoutInflater();
            View tipsView = LayoutInflater.from(this).inflate(R.layout.dialog_tip_prediction, null);
            String agencyCity = PreferenceUtils.getStringWithDefault(getApplicationContext(), PreferenceUtils.PreferenceKey.AGENCY_CITY,"");
            if(!agencyCity.equalsIgnoreCase("Toronto"))
                tipsView.findViewById(R.id.viewCrowness).setVisibility(View.GONE);

            builder = new AlertDialog.Builder(this, R.style.CustomDialog);
            builder.setView(tipsView)
                    .setTitle(getResources().getString(R.string.lblTips))
                    .setCancelable(false)
                    .setPositiveButton("Close",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog, int id) {
                                }
                            }
                    ).create().show();

        }
        catch (Exception ex)
        {

        }
    }


    /**
     * Lists each upcoming arrival of one prediction with AlarmTimeAdapter. Tapping a row opens the
     * alarm dialog for that trip. The positive button opens scheduled arrivals for a copy of the
     * stop set to this route and branch, and the neutral button shares the times.
     */
    private void showVehicleAlarmDialog(final Prediction prediction)
    {
        try
        {

            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomDialog);
            LayoutInflater inflater = LayoutInflater.from(this);
            View layoutTitle = inflater.inflate(R.layout.dialog_title, null);
            builder.setView(layoutTitle);

            ((TextView)layoutTitle.findViewById(R.id.txtTitle)).setText("Pick vehicle to set an alarm");
            final ListView listView = (ListView)layoutTitle.findViewById(R.id.list);
            listView.setVisibility(View.VISIBLE);
            builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                }
            })
            .setPositiveButton(R.string.view_schedule,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    try
                    {
                        Stop newStop = stop.getNewStop();
                        newStop.setRoute(prediction.getRoute());
                        newStop.setRouteTitle(prediction.getRouteTitle());
                        newStop.setRouteBranch(prediction.getBranch());
                        AppHelpers.openScheduledArrivals(PredictionActivity.this, newStop);
                    }
                    catch (Exception ex)
                    {

                    }
                    dialog.dismiss();
                }
            })
            .setNeutralButton(R.string.main_btnShare, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    sharePrediction(prediction);
                }
            });

            AlarmTimeAdapter adapter = new AlarmTimeAdapter(this, prediction, prediction.getMinutes());
            listView.setAdapter(adapter);
            final Dialog dialog = builder.create();

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try
                    {
                        // Arrivals of one minute or less cannot get an alarm, which matches the
                        // hidden alarm icon in buildRow.
                        if(prediction.getMinutes().get(position) <= 1) return;
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.MINUTE, prediction.getMinutes().get(position));
                        SimpleDateFormat df = new SimpleDateFormat("hh:mm aa", Locale.US);
                        // Builds the alarm title from the minutes and the clock time. At 2:03 PM
                        // with 7 minutes it reads "7 min (02:10 PM)". Minutes and trips are read
                        // at the same position, so the two lists are treated as parallel.
                        String timeTitle = prediction.getMinutes().get(position) + " min" + " (" + df.format(calendar.getTime()) + ")";
                        showAlarmDialog(prediction.getTrips().get(position), prediction, timeTitle, prediction.getMinutes().get(position));
                        dialog.dismiss();
                    }
                    catch (Exception ex)
                    {

                    }
                }
            });

            dialog.show();
        }
        catch (Exception ex)
        {

        }
    }
    /**
     * Shows one row per minute value. Each row also reads the prediction's vehicle and crowd lists
     * at the same position.
     */
    private class AlarmTimeAdapter extends ArrayAdapter<Integer> {

        private Prediction prediction;
        private SimpleDateFormat df;

        public AlarmTimeAdapter(Context context, Prediction prediction, List<Integer> items) {
            super(context, 0, items);
            this.prediction = prediction;
            df = new SimpleDateFormat("hh:mm aa", Locale.US);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return buildRow(position, convertView, parent);
        }

        /**
         * Reuses convertView when given. The clock time is now plus the row's minutes. The vehicle
         * line appears only when the vehicle list has a non-blank entry at this position.
         */
        private View buildRow(int position, View convertView, ViewGroup parent)
        {
             if (convertView == null)
                 convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_alarm, parent, false);

            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, prediction.getMinutes().get(position));

            TextView txtMinute = (TextView)convertView.findViewById(R.id.txtMinute);
            txtMinute.setText(AppHelpers.formatDuration(prediction.getMinutes().get(position)) + " min");

            TextView txtTime = (TextView)convertView.findViewById(R.id.txtTime);
            txtTime.setText(df.format(calendar.getTime()));

            if(prediction.getMinutes().get(position) <= 1) //1 min left
                convertView.findViewById(R.id.imgAlarm).setVisibility(View.INVISIBLE);
            else
                convertView.findViewById(R.id.imgAlarm).setVisibility(View.VISIBLE);

             // The size test avoids reading past the list; for example, position 2 needs at least
             // 3 vehicles.
             if(prediction.isVehiclesExist() && prediction.getVehicle().size() >= (position + 1) && prediction.getVehicle().get(position) != null && prediction.getVehicle().get(position).trim().length() != 0)  {
                 String vehicleText = "Vehicle: " + prediction.getVehicle().get(position);
                 try {
                     // Crowd levels 0, 1 and 2 add NOT BUSY, BUSY and VERY BUSY. Any other value,
                     // or a missing entry, leaves only the vehicle number.
                     if (prediction.isCrowded() && position < prediction.getCrowdLevels().size()) {
                         if (prediction.getCrowdLevels().get(position) == 0) {
                             vehicleText += " - " + "NOT BUSY";
                         } else if (prediction.getCrowdLevels().get(position) == 1) {
                             vehicleText += " - " + "BUSY";
                         } else if (prediction.getCrowdLevels().get(position) == 2) {
                             vehicleText += " - " + "VERY BUSY";
                         }
                     }
                 }
                 catch (Exception ex)
                 {

                 }
                 TextView txtVehicleNo = (TextView) convertView.findViewById(R.id.txtVehicleNo);
                 txtVehicleNo.setText(vehicleText);
                 convertView.findViewById(R.id.txtVehicleNo).setVisibility(View.VISIBLE);
             }
             else
                 convertView.findViewById(R.id.txtVehicleNo).setVisibility(View.GONE);

            return convertView;
        }
    }




    /**
     * Asks for a name, then saves a copy of the stop under the trimmed name. The heart icon and
     * isFavorite change only if the database save returns true.
     */
    private void addStopToFavorites() {
        try
        {
            AppHelpers.showStopNameDialog(this, stop.getRoute(), 0, stop.getTitle(), false, new AppHelpers.TextSaveListener() {
                @Override
                public void onTextSaved(DialogInterface dialog, int i, EditText editText) {
                    try {


                        Stop newStop = stop.getNewStop();
                        newStop.setStop_name(editText.getText().toString().trim());
                        if (getDatabase().saveFavoriteStop(newStop, editText.getText().toString().trim())) {
                            isFavorite = true;
                            btnFavorite.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_white_24dp));
                            AppHelpers.showToastFromResource(getApplicationContext(), R.string.stopSaved);
                            AppHelpers.logAnalyticsEvent(getApp(), "Button", "Stop", "Stop Saved");

                        }
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }
                }
            });
        }
        catch (Exception ex)
        {

        }
    }








    /*
    * Start - Street View Section
    * */
    private void showStreetView() {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            LayoutInflater inflater = LayoutInflater.from(this);
            final View streetViewLayout = inflater.inflate(R.layout.fragment_streetview, null);
            builder.setView(streetViewLayout);
            final Dialog dialog = builder.create();
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    try
                    {
                        findViewById(R.id.darkShadow).setVisibility(View.GONE);
                        dialog.dismiss();
                        System.gc();
                        Runtime.getRuntime().gc();
                    }
                    catch (Exception ex)
                    {

                    }
                }
            });
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    try
                    {
                        if(dialog.isShowing())
                        {
                            StreetViewPanoramaView streetViewPanoramaView = (StreetViewPanoramaView) streetViewLayout.findViewById(R.id.steet_view_panorama);
                            // The panorama view is set up in onShow, after the dialog has been
                            // shown. onCreate must be called on a StreetViewPanoramaView before
                            // getStreetViewPanoramaAsync, following the Maps view lifecycle.
                            streetViewPanoramaView.onCreate(null);
                            streetViewPanoramaView.getStreetViewPanoramaAsync( new OnStreetViewPanoramaReadyCallback() {
                                @Override
                                public void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama) {
                                    try {
                                        // Places the panorama at the stop's latitude and
                                        // longitude.
                                        streetViewPanorama.setPosition(new LatLng(stop.getStop_lat(), stop.getStop_lon()), n.l);
                                    }
                                    catch (Exception ex)
                                    {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                    catch (Exception ex)
                    {

                    }
                }
            });
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.show();
            findViewById(R.id.darkShadow).setVisibility(View.VISIBLE);
            AppHelpers.logAnalyticsEvent(getApp(),"Dialog", "Street View", "Street View");
        }
        catch (Exception ex)
        {

        }
    }
    /*
    * End - Street View Section
    * */



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_prediction, menu);
        return true;
    }

    /**
     * Rows with layout 2 are not spoken. For branch "504A" with a first value of 3 minutes, it
     * speaks "504A. Arrives in 3 minutes.". QUEUE_FLUSH drops any speech still queued, and
     * clearing voiceEnabled stops later refreshes from speaking again.
     */
    private void speakArrival(Prediction prediction) {
        try
        {

            if(prediction.getLayout() == 2) return;
            String alarmMessage = prediction.getBranch() + ". Arrives in " + String.valueOf(prediction.getMinutes().get(0)) + " minutes.";

            if(speech != null)
            {
                speech.speak(alarmMessage, TextToSpeech.QUEUE_FLUSH, null);
                voiceEnabled = false;
            }

        }
        catch (Exception ex)
        {

        }
    }
    /**
     * Stops speech and sets most fields to null. The view and listener fields that are not cleared
     * here keep their values.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try
        {
            if(speech != null)
            {
                speech.stop();
                speech = null;
            }
            VolleyHelper.getInstance(getApplicationContext()).cancelRequests(16);

            isFavorite = null;
            adapter = null;
            stop = null;
            btnFavorite = null;
            refreshTimer = null;
            mRefresh = null;
            interstitialAd = null;
            System.gc();
            Runtime.getRuntime().gc();
        }
        catch (Exception ex)
        {

        }
    }



    /**
     * The order matters. Views are bound first, showPromptsIfDue increments the counter that
     * setupViews then reads, and no fetch happens here, because onResume's timer does the first
     * load.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prediction);
        try {



            //Butterknaife - Inject Views /////////////
            ButterKnife.bind(this);

            //Show Admob Ads //////////
            loadAd(R.string.adPrediction);

            //Show the tips dialog and interstitial ad if due //////////
            showPromptsIfDue();

            setupViews();


        } catch (Exception ex) {
        }
    }

    /**
     * The null guard means only one timer is ever scheduled.
     */
    private void startRefreshTimer() {
        try
        {

            //Start Timer - Update the remaining duration /////////
            if (refreshTimer == null) {
                refreshTimer = new Timer();
                // The first run has zero delay, so every onResume fetches at once and then every
                // 15000 ms (15 s). The task runs on the Timer's own thread and posts each fetch to
                // the UI thread, where the views are changed. onPause cancels it, so refreshes happen only while the screen is in the
                // foreground, and this timer also performs the very first load.
                refreshTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fetchPredictions();
                            }
                        });
                    }

                }, 0, 15000); //Update every 15 seconds
            }
        }
        catch (Exception ex)
        {
        }
    }

    /**
     * Sets the alert flag on every layout 0 or 1 row whose route matches an affected route,
     * ignoring case. Flags are never cleared, and the same list is returned.
     */
    private List<Prediction> markServiceAlerts(List<Prediction> predictions)
    {
        try
        {
            if(serviceAlerts != null && serviceAlerts.size() > 0)
            {
                for (Alert alert : serviceAlerts) {
                    for (Prediction jsonItem : predictions) {
                        if ((jsonItem.getLayout() == 0 || jsonItem.getLayout() == 1) && containsRoute(jsonItem.getRoute(), alert.getAffectedRoutes())) {
                            jsonItem.setServiceAlertExist(true);
                        }
                    }
                }

            }
        }
        catch (Exception ex)
        {

        }
        return predictions;
    }
        /**
         * Opens the SMS app addressed to the fixed number in the URI, with the stop code as the
         * message body.
         */
        private void sendSmsPrediction() {
        try
        {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:898882"));
            smsIntent.putExtra("sms_body", stop.getStop_code());
            startActivity(smsIntent);
            AppHelpers.logAnalyticsEvent(getApp(),"Button", "SMS", "SMS Prediction");
        }
        catch (Exception ex)
        {

        }
    }
    /**
     * The SMS item shows only for agency "ttc". Both trip-planner items follow the IS_TRIP_PLANNER
     * preference.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            //only ttc have sms feature
            if(stop.getAgency().equals("ttc"))
                 menu.findItem(R.id.action_btnSms).setVisible(true);
            else
                menu.findItem(R.id.action_btnSms).setVisible(false);

            //Setting if Tripplanner is available in the app ///////
            menu.findItem(R.id.action_route_from_here).setVisible(PreferenceUtils.getBoolean2(this, PreferenceUtils.PreferenceKey.IS_TRIP_PLANNER));
            menu.findItem(R.id.action_route_to_here).setVisible(PreferenceUtils.getBoolean2(this, PreferenceUtils.PreferenceKey.IS_TRIP_PLANNER));
        }
        catch (Exception ex)
        {

        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returns true for every item, including ones not listed in the switch.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            case R.id.action_street_view:
                showStreetView();
                break;
            case R.id.action_route_to_here:
                AppHelpers.openTripPlannerWithPlace(this, stop.getTitle(), stop.getStop_lat(), stop.getStop_lon(), false);
                AppHelpers.logAnalyticsEvent(getApp(),"Toolbar", "Button", "Trip Planner");
                break;
            case R.id.action_route_from_here:
                AppHelpers.openTripPlannerWithPlace(this, stop.getTitle(), stop.getStop_lat(), stop.getStop_lon(), true);
                AppHelpers.logAnalyticsEvent(getApp(),"Toolbar", "Button", "Trip Planner");
                break;
            case R.id.action_btnSms:
                sendSmsPrediction();
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // A cancelled java.util.Timer cannot be scheduled again, so the field is set to null
            // and onResume builds a fresh one.
            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer.purge();
                refreshTimer = null;
            }
        } catch (Exception ex) {

        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Starts the refresh schedule; its zero-delay first run does the first load when the
        // screen opens.
        try {
            if (refreshTimer == null) {
                startRefreshTimer();
            }
        }
        catch (Exception ex)
        {
        }
    }



    /**
     * Ignores case when comparing the route with each affected route.
     */
    private boolean containsRoute(String route, List<String> affectedServices) {
        for (String a: affectedServices) {
            if(a.equalsIgnoreCase(route))
                return true;
        }
        return false;
    }

    /**
     * On the first call it checks the agency. If the agency is missing or has no route service
     * alerts, it marks alerts as loaded and, with serviceAlerts still null, marks nothing.
     * Otherwise it requests alerts for the stop along with the predictions. A request is sent on
     * every load until a reply sets alertsLoaded.
     */
    private void loadServiceAlerts(List<Prediction> predictions) {

        try
        {
            if(!alertsLoaded)
                {
                Agency agency = getRepository().getAgency(stop.getAgency());
                if(agency != null)
                {
                    if(!agency.isRouteServiceAlert())
                        alertsLoaded = true;
                }
                    else
                        alertsLoaded = true;
                }
            if(alertsLoaded)
            {
                markServiceAlerts(predictions);
                return;
            }
            TransitApi transitApi = new TransitApi(getApplicationContext());
            transitApi.getAlerts(stop.getAgency(), stop.getStop_id(), stop.getStop_code(), predictions, "", "", alerts -> onServiceAlertsLoaded(alerts), error -> onServiceAlertsError(error));

        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Always marks alerts as loaded. An empty or null list leaves the banner hidden. A non-empty
     * list is stored, turned into HTML, marked on the adapter's rows, and shown as a shaking
     * banner that opens the alert dialog when tapped.
     */
    private void onServiceAlertsLoaded(List<Alert> serviceAlerts) {
        try
        {
           alertsLoaded = true; //we have completed the service alerts
            if (serviceAlerts != null && serviceAlerts.size() > 0) {
                this.serviceAlerts = serviceAlerts;
                alertHtml = AppHelpers.buildAlertsHtml(serviceAlerts);
                if(adapter != null)
                {
                    List<Prediction> predictions = adapter.getPredictions();
                    markServiceAlerts(predictions);
                    adapter.setPredictions(predictions);
                }
                viewServiceAlert.setVisibility(View.VISIBLE);
                Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
                viewServiceAlert.startAnimation(shake);
                viewServiceAlert.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppHelpers.showServiceAlertsDialog(PredictionActivity.this, alertHtml);
                    }
                });
            }
        }
        catch (Exception ex)
        {
        }
    }
    private void onServiceAlertsError(VolleyError error) {
        // A failed request also counts as loaded, so no further alert requests are sent.
        this.alertsLoaded = true; //in case of error, let's not ask it again
    }

    /**
     * Lists every arrival as minutes plus clock time. At 2:00 PM, the values [3, 12] give "3 min
     * (02:03 PM) 12 min (02:12 PM) ". The text is then wrapped with the upper-cased branch,
     * direction and stop title, and sent through a chooser as plain text.
     */
    public void sharePrediction(Prediction prediction) {
        try {
            Stop stopSaved = stop;
            String mTitle = stopSaved.getTitle();
            String minPredictions = "";
            SimpleDateFormat df = new SimpleDateFormat("hh:mm aa", Locale.US);
            for (int m : prediction.getMinutes()) {

                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MINUTE, m);
                minPredictions += m + " min" + " (" + df.format(calendar.getTime()) + ") ";
            }
            String routeName = prediction.getBranch().toUpperCase();
            String message = "Predictions for " + routeName + " - " + prediction.getFancyTowards()
                    + " at " + mTitle + ":" + "\n" + minPredictions;
            message += getResources().getString(R.string.messageGeneratedBy);
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_TEXT, message);
            share.setType("text/plain");
            share = Intent.createChooser(share, "Share via");
            startActivity(share);
        } catch (Exception ex) {
        }
    }
}
