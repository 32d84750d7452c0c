/*
 * Shows live arrival predictions for one stop in a list, refreshes them on a timer, and offers
 * per-route actions: favorites, alarms, sharing, vehicle tracking, timetable and Street View.
 * onActivityCreated fills in the stop's route type and data source, looks up the agency, converts
 * the stop and calls setupViews. setupViews builds the click listeners and the fetch callback,
 * starts the refresh timer and wires the toolbar, refresh and voice controls. Each timer tick
 * posts fetchPredictions to the UI thread, and fetchTask stops fetches from overlapping. The fetch
 * callback adds header, timetable and placeholder rows, then hands the list to whichever of the
 * two adapters App.newPredictionLayout selects.
 */
package com.mellavio.myttc.Fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mellavio.myttc.Activity.PredictionActivity;
import com.mellavio.myttc.Adapter.PredictionAdapter;
import com.mellavio.myttc.Adapter.PredictionV2Adapter;
import com.mellavio.myttc.App;
import com.mellavio.myttc.base.BaseFragment;
import com.mellavio.myttc.R;
import com.mellavio.myttc.Service.BusArrivalService;
import com.mellavio.myttc.Util.AppUtils;
import com.mellavio.myttc.Util.HorizontalPicker;
import com.mellavio.myttc.Util.DividerItemDecoration;
import com.mellavio.myttc.Util.Preferences;
import com.mellavio.transitprediction.Database.Model.Agency;
import com.mellavio.transitprediction.Database.Model.Alert;
import com.mellavio.transitprediction.Database.Model.Route;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Util.StopConverter;
import com.mellavio.transitprediction.Helper.TimetableFetcher;
import com.mellavio.transitprediction.Model.Alarm;
import com.mellavio.transitprediction.Model.Prediction;
import com.mellavio.transitprediction.PredictionFetchTask;
import com.mellavio.transitprediction.alerts.AlertFetchTask;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaView;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The stop must be supplied through newInstance. When it is null, onActivityCreated shows a
 * not-found toast and skips all setup, so no timer, listeners or adapter are created.
 */
public class PredictionFragment extends BaseFragment {
    /**
     * Replaced by the StopConverter result in onActivityCreated. Favorites and alarms build copies
     * with getNewStop and change those copies, so the route of this stop stays the stop's own
     * route.
     */
    private Stop stop;
    private Agency agency;
    /**
     * Set only by the first alert fetch that returns alerts. Later refreshes reuse it to flag
     * rows, and trackVehicle passes it to the map.
     */
    private List<Alert> alerts;
    /**
     * Null means no timer is running. The offline branch of fetchPredictions, onPause and
     * onDestroyView cancel it and set it back to null, which lets startRefreshTimer create a new
     * one.
     */
    private Timer refreshTimer;
    /**
     * Non-null while a fetch is in flight. fetchPredictions returns early while it is set, and the
     * callback clears it on completion or cancellation.
     */
    private PredictionFetchTask fetchTask;
    /**
     * Whether the stop's own route is a favorite. onPrepareOptionsMenu reads it; toggleSavedStop
     * and saveStopForRoute change it only when the route they act on is the stop's own route.
     */
    private boolean isStopSaved;
    /**
     * HTML built from the alerts, shown when the user taps the service alert banner.
     */
    private String serviceAlertText;
    /**
     * Exactly one of adapter and adapterV2 is created, chosen by App.newPredictionLayout. Other
     * methods test which one is non-null to decide which to update.
     */
    private PredictionAdapter adapter;
    /**
     * Created in setupViews before the timer starts. Every PredictionFetchTask receives this same
     * callback.
     */
    private PredictionFetchTask.PredictionCallback fetchCallback;
    private PredictionV2Adapter adapterV2;
    private PredictionAdapter.OnPredictionClickListener adapterListener;
    private PredictionV2Adapter.PredictionActionListener v2Listener;
    /**
     * Cleared by speakArrival after one announcement, so only the first successful refresh is
     * spoken. The voice button can turn it off but never back on.
     */
    private boolean voiceClueOn;
    /**
     * Read from the host activity's intent in onCreateView, default false, and passed to every
     * PredictionFetchTask.
     */
    private boolean routeSpecific;
    /**
     * Null until showTimetable loads rows. Once set, every later refresh appends these rows after
     * the header row, and showTimetable does not fetch again.
     */
    private List<Prediction> timetable;

    /**
     * Popup for a row in the new layout. Tracking is hidden when the prediction cannot track
     * buses. The save item is retitled to unsave when this stop and route are already a favorite,
     * and the same item id then toggles in either direction.
     */
    private void showPredictionMenu(View view, final Prediction prediction) {
        try {
            PopupMenu popup = new PopupMenu(getActivity(), view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.popup_prediction, popup.getMenu());


            if (!prediction.isCanTrackBuses()) {
                popup.getMenu().findItem(R.id.action_track_vehicle).setVisible(false);
            }

            // The favorite check uses the prediction's route, so each row's menu reflects its own
            // route rather than the stop's default route.
            if (getDatabase().isFavorite(stop, prediction.getRoute()))
                popup.getMenu().findItem(R.id.action_save).setTitle(getString(R.string.unsave));

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_save:
                            // The popup has no star button, so null is passed through to
                            // saveStopForRoute.
                            toggleSavedStop(prediction.getRoute(), null);
                            break;
                        case R.id.action_alarm:
                            showVehiclePicker(prediction);
                            break;
                        case R.id.action_share:
                            sharePrediction(prediction);
                            AppUtils.trackEvent(getApp(), "Function", "Button", "Prediction Share");
                            break;
                        case R.id.action_track_vehicle:
                            trackVehicle(prediction);
                            break;
                    }
                    return true;
                }
            });
            popup.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Deletes the favorite when it exists; otherwise saveStopForRoute asks for a name before
     * adding one. Only the old-layout adapter is refreshed here, and only after a successful
     * delete.
     */
    private void toggleSavedStop(String route, ImageView btnStar) {
        try {
            if (getDatabase().isFavorite(stop, route)) {   //remove stop
                if (getDatabase().deleteFavorite(stop, route)) {
                    if (adapter != null)
                        adapter.notifyDataSetChanged();

                    // The options menu changes only for the stop's own route. For example,
                    // unsaving route "7" on a stop whose route is "5" leaves isStopSaved
                    // unchanged.
                    if (stop.getRoute().equals(route)) {
                        isStopSaved = false;
                        getActivity().invalidateOptionsMenu();
                    }

                    AppUtils.showToastRes(getContext(), R.string.stopDeleted);
                    AppUtils.trackEvent(getApp(), "Function", "Button", "Stop Deleted");
                }
            } else {    //add stop
                saveStopForRoute(route, btnStar);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The picker offers lead times from 1 up to minutes - 1. For example, minutes = 5 gives "1",
     * "2", "3", "4". The selected index plus one is the lead time, so index 0 means one minute.
     * showVehiclePicker only calls this when minutes is above 1, so at least one value exists.
     */
    private void showAlarmDialog(final String tripId, final Prediction prediction, final String timeText, final int minutes) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            final View dialogLayout = inflater.inflate(R.layout.dialog_title, null);
            builder.setView(dialogLayout);
            List<String> values = new ArrayList<>();
            for (int i = 1; i < minutes; i++)
                values.add(String.valueOf(i));

            dialogLayout.findViewById(R.id.timerView).setVisibility(View.VISIBLE);

            final TextView messageView = (TextView) dialogLayout.findViewById(R.id.txtMessage);
            messageView.setVisibility(View.VISIBLE);

            final HorizontalPicker picker = (HorizontalPicker) dialogLayout.findViewById(R.id.picker);
            picker.setValues(values.toArray(new CharSequence[values.size()]));
            picker.setSideItems(2);

            picker.setOnItemSelectedListener(new HorizontalPicker.OnValueSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    // Index plus one converts the zero-based picker index into the minute value
                    // shown, matching the value stored in the Alarm.
                    messageView.setText(getString(R.string.alarm_description, picker.getSelectedItem() + 1, timeText));
                }
            });
            final CheckBox chkVoice = (CheckBox) dialogLayout.findViewById(R.id.chkVoice);
            chkVoice.setVisibility(View.VISIBLE);
            chkVoice.setChecked(Preferences.getBoolean(getContext(), Preferences.PrefKey.ALARM_VOICE_COUNTDOWN, true));
            messageView.setText(getString(R.string.alarm_description, picker.getSelectedItem() + 1, timeText));

            builder.setPositiveButton(R.string.create_alarm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // Any running BusArrivalService is stopped before a new one starts, so the
                        // new alarm replaces the previous one.
                        getActivity().stopService(new Intent(getActivity().getApplicationContext(), BusArrivalService.class));
                        Intent service = new Intent(getActivity().getApplicationContext(), BusArrivalService.class);
                        service.addCategory("MyServiceTag");

                        // The alarm gets a copy of the stop carrying this row's route, branch and
                        // direction, so the service follows the tapped prediction rather than the
                        // stop's default route.
                        Stop alarmStop = stop.getNewStop();
                        alarmStop.setTowards(prediction.getTowards());
                        alarmStop.setRoute(prediction.getRoute());
                        alarmStop.setRouteBranch(prediction.getBranch());

                        AppUtils.putStop(service, alarmStop);
                        AppUtils.putAlarm(service, new Alarm(tripId, picker.getSelectedItem() + 1, minutes, chkVoice.isChecked()));
                        getActivity().getBaseContext().startService(service);

                        AppUtils.showToastRes(getContext(), R.string.alarm_set);
                        AppUtils.trackEvent(getApp(), "Dialog", "Alarm", "Alarm Created");
                        dialog.dismiss();

                        // Saves the checkbox state as the default for the next alarm dialog. This
                        // runs only after the service has been started without an exception.
                        Preferences.putBoolean(getContext(), Preferences.PrefKey.ALARM_VOICE_COUNTDOWN, chkVoice.isChecked());
                    } catch (Exception ignored) {
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Set when an alert fetch finishes, even with no alerts. From then on, refreshes only re-flag
     * rows from the cached alerts instead of fetching again.
     */
    private boolean serviceAlertShown = false;

    /**
     * Runs only when the agency has route service alerts. On the first result with alerts, it
     * caches them, flags matching rows in the current adapter, and shows the banner with a shake
     * animation and a tap handler.
     */
    private void checkServiceAlerts(final List<Prediction> predictions) {
        try {
            if (serviceAlertShown) {
                // Flags rows in the list that was passed in, in place. The fetch callback hands
                // that same list to the adapter afterwards.
                markServiceAlertRoutes(predictions);
                return;
            }

            if (agency != null && agency.isRouteServiceAlert())
                new AlertFetchTask(stop.getAgency(), stop.getStop_id(), stop.getStop_code(), predictions, new AlertFetchTask.AlertCallback() {
                    @Override
                    public void onCancelled() {
                    }

                    @Override
                    public void onFinished(List<Alert> currentAlerts) {
                        try {
                            serviceAlertShown = true;
                            // An empty or null result leaves the banner hidden, but
                            // serviceAlertShown is already true, so alerts are not requested
                            // again.
                            if (currentAlerts == null || currentAlerts.size() <= 0)
                                return;

                            alerts = currentAlerts;
                            serviceAlertText = AppUtils.alertsToHtml(alerts);
                            if (adapter != null) {
                                // Uses the adapter's current list instead of the predictions
                                // captured at launch, because later refreshes may have replaced
                                // the rows while the alert fetch ran.
                                List<Prediction> updatedList = markServiceAlertRoutes(adapter.getPredictions());
                                adapter.setPredictions(updatedList);
                            } else if (adapterV2 != null) {
                                List<Prediction> updatedList = markServiceAlertRoutes(adapterV2.getPredictions());
                                adapterV2.setPredictions(updatedList);
                            }

                            viewServiceAlert.setVisibility(View.VISIBLE);
                            viewServiceAlert.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.shake));
                            viewServiceAlert.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.showServiceAlerts(getContext(), serviceAlertText);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStarted() {
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ignored) { }
    }

    /**
     * The stop is kept only in a field, not in the arguments Bundle. A fragment the system
     * recreates therefore starts with a null stop and shows the not-found toast.
     */
    public static PredictionFragment newInstance(Stop stop) {
        PredictionFragment fragment = new PredictionFragment();
        fragment.stop = stop;
        return fragment;
    }

    /**
     * Bound by ButterKnife in onCreateView. The progress bar is set to null after the first
     * completed fetch, so only the initial load shows it and later refreshes rely on the swipe
     * indicator.
     */
    @BindView(R.id.progressBar)
    ProgressBar mProgressbar;

    @BindView(R.id.listPredictions)
    RecyclerView mList;

    @BindView(R.id.swipeRefresh)
    SwipeRefreshLayout mRefresh;

    @BindView(R.id.viewError)
    RelativeLayout mViewError;

    @BindView(R.id.viewServiceAlert)
    View viewServiceAlert;

    @BindView(R.id.btnVoice)
    FloatingActionButton btnVoice;

    /**
     * Records the stop as recent on a separate thread, keeping the database write off the UI
     * thread. Any failure is ignored.
     */
    private void refreshStopData() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        getDatabase().saveRecentStop(stop);
                    } catch (Exception ignored) {
                    }
                }
            }).start();
        } catch (Exception ignored) {
        }
    }

    /**
     * When offline, it cancels the timer so no further ticks fire, shows the no-internet error and
     * clears the swipe indicator. The error view's retry button restarts the timer. When online,
     * it starts a task only if none is running.
     */
    private void fetchPredictions() {
        try {
            if (!AppUtils.isNetworkAvailable(getActivity())) {
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                    refreshTimer = null;
                }
                showError(R.string.no_internet);
                if (mRefresh != null && mRefresh.isRefreshing())
                    mRefresh.setRefreshing(false);
                return;
            }

            // A tick that arrives while the previous fetch is still running is dropped, so a
            // response slower than the 10 or 20 second period never stacks tasks.
            if (fetchTask != null)
                return;

            fetchTask = new PredictionFetchTask(fetchCallback, stop, routeSpecific);
            fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            // Clearing the field lets the next tick try again if building or starting the task
            // threw.
            fetchTask = null;
        }
    }

    /**
     * The callback runs on the UI thread; it updates views and clears fetchTask. Nothing is shown
     * until onCompleted, and onStarted only hides the error view and shows the spinner.
     */
    private void createFetchCallback() {
        fetchCallback = new PredictionFetchTask.PredictionCallback() {
            @Override
            public void onCompleted(final List<Prediction> predictions) {
                try {
                    fetchTask = null;
                    // The null and empty cases throw with messages "0" and "1" so the catch can
                    // pick the text: null shows server busy, empty shows no departures, and any
                    // other exception also shows no departures.
                    if (predictions == null)
                        throw new Exception("0");
                    if (predictions.size() == 0)
                        throw new Exception("1");

                    // Announces the first row whose route equals the stop's route. If no row
                    // matches, nothing is spoken and voiceClueOn stays on for the next refresh.
                    if (voiceClueOn)
                        for (Prediction p : predictions) {
                            if (p.getRoute().equals(stop.getRoute())) {
                                speakArrival(p);
                                break;
                            }
                        }

                    // Alert flagging touches only rows with layout 0 or 1, so the header and
                    // placeholder rows added next are never flagged.
                    checkServiceAlerts(predictions);
                    // Final row order is the live predictions, the timetable header, any cached
                    // timetable rows, then the trailing placeholder.
                    predictions.add(new Prediction(null, 8));//Timetable header

                    if (timetable != null)
                        predictions.addAll(timetable);

                    mList.setVisibility(View.VISIBLE);
                    predictions.add(new Prediction(null, 3));   //Trailing placeholder row
                    // The adapter is created on the first successful fetch; later fetches only
                    // swap its list, which keeps the scroll position and list setup.
                    if (App.newPredictionLayout) {
                        if (adapterV2 != null) {
                            adapterV2.setPredictions(predictions);
                        } else {
                            adapterV2 = new PredictionV2Adapter(predictions, getContext(), stop, v2Listener, agency);
                            mList.setAdapter(adapterV2);
                        }
                    } else {
                        if (adapter != null) {
                            adapter.setPredictions(predictions);
                        } else {
                            adapter = new PredictionAdapter(predictions, adapterListener, stop, getContext(), agency);
                            mList.setAdapter(adapter);
                        }
                    }

                    mViewError.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    try {
                        if (e.getMessage().equals("0")) {
                            showError(R.string.server_busy);
                        } else if (e.getMessage().equals("1")) {
                            showError(R.string.no_departure);
                        } else {
                            showError(R.string.no_departure);
                        }
                    } catch (Exception ignored) {
                    }
                } finally {
                    // Runs on success and on error, so fetchTask is always cleared and the spinner
                    // and swipe indicator never stay on after a result arrives.
                    try {
                        fetchTask = null;
                        if (mProgressbar != null) {
                            mProgressbar.setVisibility(View.INVISIBLE);
                            mProgressbar = null;
                        }

                        if (mRefresh != null && mRefresh.isRefreshing())
                            mRefresh.setRefreshing(false);
                    } catch (Exception ignored) {
                    }
                }
            }

            @Override
            public void onCancelled() {
                fetchTask = null;
            }

            @Override
            public void onStarted() {
                try {
                    if (mViewError != null)
                        mViewError.setVisibility(View.INVISIBLE);

                    if (mProgressbar != null) {
                        mProgressbar.setVisibility(View.VISIBLE);
                    }
                } catch (Exception ignored) {
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_prediction, container, false);
        // Read here because onCreateView runs before onActivityCreated, and onActivityCreated
        // starts the first fetch, which needs this value.
        routeSpecific = getActivity().getIntent().getBooleanExtra("routeSpecific", false);
        // Views must be bound before onActivityCreated calls setupViews, which uses mList,
        // mRefresh and btnVoice.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are never
        // invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            // invalidateOptionsMenu, called when the favorite state changes, re-runs this method
            // so the title and icon follow isStopSaved. Nothing here resets them when the stop is
            // unsaved.
            if (isStopSaved) {
                menu.findItem(R.id.action_save).setTitle(R.string.unsave);
                menu.findItem(R.id.action_save).setIcon(getResources().getDrawable(R.drawable.ic_heart));
            }

            if (!App.tripPlannerEnabled) {
                menu.findItem(R.id.action_route_to_here).setVisible(false);
                menu.findItem(R.id.action_route_from_here).setVisible(false);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The two layouts use different menu resources, so items such as action_save may exist in
        // only one. A missing item throws inside the try in onPrepareOptionsMenu and is ignored.
        inflater.inflate(App.newPredictionLayout ? R.menu.menu_fragment_prediction_v1 : R.menu.menu_fragment_prediction, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Each predicted minute is added to the current time. For example, at 2:00 PM with minutes [3,
     * 12] the text reads "<3> min (02:03 PM) <12> min (02:12 PM) ", where <n> is the
     * AppUtils.formatMinutes output. Locale.US keeps the AM/PM marker in English.
     */
    public void sharePrediction(Prediction p) {
        try {
            String text = "";
            SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa", Locale.US);

            for (Integer min : p.getMinutes()) {
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MINUTE, min);
                text += AppUtils.formatMinutes(min) + " min (" + dateFormat.format(cal.getTime()) + ") ";
            }

            String message = getString(R.string.prediction_share, stop.getTitle(), p.getDisplayName(), p.getTowards(), text);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case R.id.action_save:
                    toggleSavedStop(stop.getRoute(), null);
                    break;
                case R.id.action_route_from_here:
                    AppUtils.openTripPlanner(getActivity(), stop.getTitle(), stop.getStop_lat(), stop.getStop_lon(), true);
                    AppUtils.trackEvent(getApp(), "Button", "Prediction", "Trip Planner");
                    break;
                case R.id.action_route_to_here:
                    AppUtils.openTripPlanner(getActivity(), stop.getTitle(), stop.getStop_lat(), stop.getStop_lon(), false);
                    AppUtils.trackEvent(getApp(), "Button", "Prediction", "Trip Planner");
                    break;
                case R.id.action_street_view:
                    showStreetView();
                    break;
            }
        } catch (Exception e) {
        }

        // Returns false even for handled items, so the selection is not reported as consumed and
        // can still reach the host activity.
        return false;
    }

    /**
     * Listener setup depends on the layout flag: the new layout routes row views to the popup,
     * vehicle picker or timetable, and the old one handles favorite, time, share, location and
     * timetable buttons directly.
     */
    public void setupViews() {
        try {
            mList.setHasFixedSize(true);
            mList.setLayoutManager(new LinearLayoutManager(getContext()));

            if (App.newPredictionLayout) {
                mList.addItemDecoration(new DividerItemDecoration(getContext(), null));

                v2Listener = new PredictionV2Adapter.PredictionActionListener() {
                    @Override
                    public void onPredictionClick(Prediction prediction, View view) {
                        switch (view.getId()) {
                            case R.id.popup_menu:
                                showPredictionMenu(view, prediction);
                                break;
                            case R.id.prediction_main:
                                showVehiclePicker(prediction);
                                break;
                            case R.id.txtTimetableHeader:
                                showTimetable();
                                break;
                        }
                    }

                    @Override
                    public void onPredictionLongClick(Prediction prediction, View view) {
                        trackVehicle(prediction);
                    }
                };
            } else {
                // Only the old layout gets the light blue background; the new layout uses divider
                // decorations instead.
                getView().setBackgroundColor(getResources().getColor(R.color.lightBlue));

                adapterListener = new PredictionAdapter.OnPredictionClickListener() {
                    @Override
                    public void onItemClick(Prediction prediction, View view) {
                        try {
                            switch (view.getId()) {
                                case R.id.btnFavorite:
                                    toggleSavedStop(prediction.getRoute(), (ImageView) view);
                                    break;
                                case R.id.btnTime:
                                    showVehiclePicker(prediction);
                                    break;
                                case R.id.btnShare:
                                    sharePrediction(prediction);
                                    AppUtils.trackEvent(getApp(), "Function", "Button", "Prediction Share");
                                    break;
                                case R.id.btnLocation:
                                    trackVehicle(prediction);
                                    break;
                                case R.id.txtTimetableHeader:
                                    showTimetable();
                                    break;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                };
            }
            // The fetch callback must exist before the timer starts, because the timer's first
            // tick fires immediately and posts fetchPredictions, which passes fetchCallback to the
            // task. The listeners created above must also exist before the callback builds an
            // adapter.
            createFetchCallback();
            startRefreshTimer();
            refreshStopData();


            // The Street View hint appears while the prediction counter preference is 10 or less.
            // This method only reads the counter and never increments it.
            if (Preferences.getInt(getContext(), Preferences.PrefKey.COUNTER_PREDICTION) <= 10)
                setTitleSubtitle(stop.getTitle(), getString(R.string.tap_for_streetview));
            else
                setToolbarTitle(stop.getTitle());

            // The whole toolbar acts as the Street View button, which the subtitle hint
            // advertises.
            getActivity().findViewById(R.id.toolbar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStreetView();
                }
            });

            mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    mRefresh.setRefreshing(true);
                    reloadPredictions();
                }
            });

            getView().findViewById(R.id.fabRefresh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        reloadPredictions();
                        mRefresh.setRefreshing(true);
                    } catch (Exception ignored) {
                    }
                }
            });

            // Voice defaults to on. Text to speech is initialized only when voice is on at setup
            // time.
            voiceClueOn = Preferences.getBoolean(getContext(), Preferences.PrefKey.PREDICTION_VOICE_CLUE, true);
            if (voiceClueOn) {
                btnVoice.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_up_black_24dp));
                initTextToSpeech();
            } else {
                btnVoice.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_off_black_24dp));
            }

            btnVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Reads the preference rather than voiceClueOn, because voiceClueOn is
                        // already false after the first announcement. Turning voice on only stores
                        // the preference and changes the icon. It does not set voiceClueOn or
                        // start text to speech, so the change applies the next time the fragment
                        // is set up.
                        if (Preferences.getBoolean(getContext(), Preferences.PrefKey.PREDICTION_VOICE_CLUE, true)) {
                            btnVoice.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_off_black_24dp));
                            Preferences.putBoolean(getContext(), Preferences.PrefKey.PREDICTION_VOICE_CLUE, false);
                            voiceClueOn = false;
                        } else {
                            btnVoice.setImageDrawable(getResources().getDrawable(R.drawable.ic_volume_up_black_24dp));
                            Preferences.putBoolean(getContext(), Preferences.PrefKey.PREDICTION_VOICE_CLUE, true);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception ignored) { }
    }

    /**
     * Shows a cancellable dialog with a StreetViewPanoramaView. The view needs onCreate before
     * getStreetViewPanoramaAsync, and the panorama is positioned at the stop's coordinates once
     * ready. The dialog's own dim is removed and the darkShadow view is shown instead; cancelling
     * hides it and destroys the panorama.
     */
    private void showStreetView() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setCancelable(true);
            LayoutInflater inflater = LayoutInflater.from(getContext());
            final View dialogLayout = inflater.inflate(R.layout.fragment_streetview, null);
            builder.setView(dialogLayout);
            final StreetViewPanoramaView panorama = (StreetViewPanoramaView) dialogLayout.findViewById(R.id.steet_view_panorama);
            panorama.onCreate(null);

            panorama.getStreetViewPanoramaAsync(new OnStreetViewPanoramaReadyCallback() {
                @Override
                public void onStreetViewPanoramaReady(StreetViewPanorama streetView) {
                    try {
                        streetView.setPosition(new LatLng(stop.getStop_lat(), stop.getStop_lon()));
                    } catch (Exception ignored) {
                    }
                }
            });

            AlertDialog d = builder.create();
            d.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    try {
                        getView().findViewById(R.id.darkShadow).setVisibility(View.GONE);
                        panorama.onDestroy();
                        dialog.dismiss();
                        System.gc();
                        Runtime.getRuntime().gc();
                    } catch (Exception ignored) {
                    }
                }
            });
            d.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            d.show();
            getView().findViewById(R.id.darkShadow).setVisibility(View.VISIBLE);
            AppUtils.trackEvent(getApp(), "Dialog", "Street View", "Street View");
        } catch (Exception ignored) {
        }
    }

    /**
     * An empty route gets route type 3 and data source 0. For a known route, -1 in both fields
     * marks the values as unknown, and they are loaded from the transit database by route and
     * agency.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (stop == null) {
                AppUtils.showToastRes(getContext(), R.string.stop_not_found);
                return;
            }

            if (stop.getRoute() == null || stop.getRoute().length() <= 0) {
                stop.setRouteType(3);
                stop.setDataSource(0);
            } else {
                if (stop.getRouteType() == -1 && stop.getDataSource() == -1) {
                    Route savedRoute = getTransitDb().getRoute(stop.getRoute(), stop.getAgency());
                    stop.setRouteType(savedRoute.getRoute_type());
                    stop.setDataSource(savedRoute.getDatasource());
                }
            }

            // The agency is looked up from the stop's agency name before StopConverter replaces
            // the stop, and setupViews runs after the conversion, so the first fetch uses the
            // converted stop.
            agency = getTransitDb().getAgencyByName(stop.getAgency());
            stop = StopConverter.convert(stop);
            setupViews();
            // Computed after setupViews. The options menu is prepared later, so it still sees this
            // value.
            isStopSaved = getDatabase().isFavorite(stop, stop.getRoute());
        } catch (Exception ignored) {
        }
    }

    /**
     * Because fetchPredictions skips a call while a fetch is in flight, a manual refresh then does
     * nothing new, and the swipe indicator clears when the running fetch completes.
     */
    private void reloadPredictions() {
        try {
            fetchPredictions();
        } catch (Exception ignored) {
        }
    }

    private void startRefreshTimer() {
        try {
            // The period is 10000 ms times delay_min, so 10 s normally and 20 s when the data
            // source is 2. The first delay is 0, so a fetch starts as soon as the timer is
            // created. Each tick's fetch is posted to the UI thread, where the views and
            // fetchTask are used.
            final int delay_min = stop.getDataSource() == 2 ? 2 : 1; //refresh every 10 seconds, every 20 seconds for data source 2
            // A timer is created only when none exists, so repeated calls from onResume or the
            // retry button never stack timers.
            if (refreshTimer == null) {
                refreshTimer = new Timer();
                refreshTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // TimerTask runs on the timer's own background thread, so the fetch is
                        // posted to the main looper.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                fetchPredictions();
                            }
                        });
                    }
                }, 0, 10000 * delay_min);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Together with onPause, this keeps polling limited to the time the fragment is
            // resumed. On first start, setupViews has already created the timer, so nothing is
            // started here.
            if (refreshTimer == null)
                startRefreshTimer();
            trackScreen(getString(R.string.prediction_fragment));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            if (refreshTimer != null) {
                refreshTimer.cancel();
                // purge drops the cancelled tasks from the timer's queue.
                refreshTimer.purge();
                refreshTimer = null;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Shutting down releases the speech engine. Setting tts to null makes speakArrival
            // skip speaking after the view is gone.
            if (tts != null) {
                tts.stop();
                tts.shutdown();
                tts = null;
            }

            if (refreshTimer != null) {
                refreshTimer.cancel();
                refreshTimer.purge();
                refreshTimer = null;
            }

            // Views, adapters and callbacks are released with the view. Any fetch or alert
            // callback that arrives later meets null fields and throws inside its own try block.
            mRefresh = null;
            mList = null;
            fetchTask = null;
            mViewError = null;
            adapter = null;
            fetchCallback = null;
            adapterV2 = null;
            adapterListener = null;
            v2Listener = null;
            mProgressbar = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads the timetable once. If the result is null or empty, timetable stays null, so a later
     * tap on the header tries again. A successful result is appended to the current adapter and
     * cached for the following refreshes.
     */
    private void showTimetable() {
        try {
            if (timetable != null)
                return;

            mRefresh.setRefreshing(true);
            new TimetableFetcher(stop, 0, new PredictionFetchTask.PredictionCallback() {
                @Override
                public void onCancelled() {

                }

                @Override
                public void onCompleted(List<Prediction> predictions) {
                    try {
                        mRefresh.setRefreshing(false);
                        if (predictions != null && predictions.size() > 0) {
                            if (adapter != null) {
                                adapter.appendPredictions(predictions);
                            } else if (adapterV2 != null) {
                                adapterV2.appendPredictions(predictions);
                            }

                            timetable = predictions;
                        }
                    } catch (Exception ignored) { }
                }

                @Override
                public void onStarted() {

                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            AppUtils.trackEvent(getApp(), "Timetable", "Timetable", "Timetable");
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the messaging app with a fixed recipient and the stop code as the body. It is offered
     * only from the error view in showError.
     */
    private void sendStopCodeSms() {
        try {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:898882"));
            smsIntent.putExtra("sms_body", stop.getStop_code());
            startActivity(smsIntent);
        } catch (Exception ignored) {
        }
    }

    /**
     * Created only when voice is on at setup time, and released and nulled in onDestroyView.
     */
    private TextToSpeech tts;

    private void initTextToSpeech() {
        try {
            tts = new TextToSpeech(getContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    try {
                        // onInit fires asynchronously after construction. The language is set only
                        // when initialization did not report ERROR.
                        if (tts != null && status != TextToSpeech.ERROR)
                            tts.setLanguage(Locale.US);
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Flags every row with layout 0 or 1 whose route appears in any alert's affected routes,
     * changing the rows in place and returning the same list. For example, an alert whose affected
     * routes contain "5" flags each route "5" prediction row, but not the header row of layout 8.
     * An exception partway through leaves the rows flagged so far.
     */
    private List<Prediction> markServiceAlertRoutes(List<Prediction> predictions) {
        try {
            if (alerts != null && alerts.size() > 0)
                for (Alert alert : alerts) {
                    for (Prediction routePrediction : predictions) {
                        if ((routePrediction.getLayout() == 0 || routePrediction.getLayout() == 1) && alert.getAffectedRoutes().contains(routePrediction.getRoute())) {
                            routePrediction.setServiceAlertExist(true);
                        }
                    }
                }
        } catch (Exception ignored) {
        }
        return predictions;
    }

    /**
     * The host activity must be a PredictionActivity, or the cast throws and is ignored. The map
     * receives the first trip id, or an empty string when the prediction has no trips.
     */
    private void trackVehicle(Prediction prediction) {
        try {
            if (!prediction.isCanTrackBuses())
                return;

            if (prediction.getTrips() != null && prediction.getTrips().size() > 0) {
                ((PredictionActivity) getActivity()).openMap(prediction.getRoute(), prediction.getTowards(), prediction.getTrips().get(0), stop, alerts);
            } else {
                ((PredictionActivity) getActivity()).openMap(prediction.getRoute(), prediction.getTowards(), "", stop, alerts);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * routeType defaults to 2. For one specific agency value it is replaced by the number of
     * directions the transit database holds for the route. The name the user enters is trimmed,
     * and the favorite is saved as a copy of the stop with the chosen route.
     */
    private void saveStopForRoute(final String route, final ImageView btnStar) {
        try {
            int routeType = 2;
            if (stop.getAgency().equals("ttc")) {
                routeType = getTransitDb().getDirections(route, stop.getAgency()).size();
            }

            AppUtils.showSaveStopDialog(getActivity(), route, routeType, stop.getTitle(), false, new AppUtils.InputDialogCallback() {
                @Override
                public void onInput(DialogInterface dialog, int which, final EditText editText) {
                    try {
                        Stop saveStop = stop.getNewStop();
                        saveStop.setRoute(route);

                        if (getDatabase().addFavorite(saveStop, editText.getText().toString().trim())) {
                            AppUtils.showToastRes(getContext(), R.string.stopSaved);

                            if (adapter != null)
                                adapter.notifyDataSetChanged();

                            if (stop.getRoute().equals(route)) {
                                isStopSaved = true;
                                getActivity().invalidateOptionsMenu();
                            }

                            AppUtils.trackEvent(getApp(), "Function", "Button", "Stop Saved");
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Lists each predicted time with its clock time and vehicle number. The positive button opens
     * the scheduled times for this row's route. Tapping a time row opens the alarm dialog for that
     * trip.
     */
    private void showVehiclePicker(final Prediction prediction) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), R.style.CustomDialog);
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View title = inflater.inflate(R.layout.dialog_title, null);
            dialog.setView(title);
            ((TextView) title.findViewById(R.id.txtTitle)).setText(R.string.pick_vehicle);
            ListView list = (ListView) title.findViewById(R.id.list);
            list.setVisibility(View.VISIBLE);

            dialog.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            dialog.setPositiveButton(R.string.view_schedule, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        Stop alarmStop = stop.getNewStop();
                        alarmStop.setRoute(prediction.getRoute());
                        alarmStop.setRouteTitle(prediction.getRouteTitle());
                        AppUtils.openScheduledTimes(getActivity(), alarmStop);
                    } catch (Exception ignored) { }
                    dialog.dismiss();
                }
            });

            list.setAdapter(new AlarmTimeAdapter(getContext(), prediction, prediction.getMinutes()));

            final AlertDialog alertDialog = dialog.create();
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // No alarm can be set for an arrival one minute away or less, which
                        // matches the alarm icon AlarmTimeAdapter hides on those rows.
                        if (prediction.getMinutes().get(position) <= 1) //dont add alarm if prediction <= 1 min
                            return;

                        Calendar cal = Calendar.getInstance();
                        cal.add(Calendar.MINUTE, prediction.getMinutes().get(position));
                        // For example, 7 minutes at 2:00 PM gives "7 min (02:07 PM)".
                        String timeText = prediction.getMinutes().get(position) + " min (" + new SimpleDateFormat("hh:mm aa", Locale.US).format(cal.getTime()) + ")";
                        // The same position indexes both minutes and trips. If trips has fewer
                        // entries, get throws and the tap is ignored.
                        showAlarmDialog(prediction.getTrips().get(position), prediction, timeText, prediction.getMinutes().get(position));
                        alertDialog.dismiss();
                    } catch (Exception ignored) {
                    }
                }
            });

            alertDialog.show();
        } catch (Exception ignored) { }
    }

    /**
     * Rows with layout 2 are not spoken. For branch "A" with minutes [4, 11], it says "A. Arrives
     * in 4 minutes." voiceClueOn is cleared only after speaking, so a missing speech engine leaves
     * it on for the next refresh.
     */
    private void speakArrival(Prediction prediction) {
        try {
            if (prediction.getLayout() == 2)
                return;

            String text = prediction.getBranch() + ". Arrives in " + prediction.getMinutes().get(0) + " minutes." + "";
            if (tts != null) {
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                voiceClueOn = false;
            }
        } catch (Exception ignored) { }
    }

    /**
     * One row for each predicted minute. The prediction is kept so each row can look up its
     * minutes and vehicle by position.
     */
    private class AlarmTimeAdapter extends ArrayAdapter<Integer> {
        private Prediction prediction;
        private SimpleDateFormat dateFormat;

        public AlarmTimeAdapter(Context context, Prediction prediction, List<Integer> users) {
            super(context, 0, users);
            this.prediction = prediction;
            dateFormat = new SimpleDateFormat("hh:mm aa", Locale.US);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return buildRow(position, convertView, parent);
        }

        private View buildRow(final int position, View convertView, ViewGroup parent) {
            View mView = convertView;
            // Reuses the recycled row when one is given and inflates list_alarm only when it is
            // not.
            if (mView == null) {
                LayoutInflater vi = LayoutInflater.from(getContext());
                mView = vi.inflate(R.layout.list_alarm, parent, false);
            }

            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MINUTE, prediction.getMinutes().get(position));
            ((TextView) mView.findViewById(R.id.txtMinute)).setText(AppUtils.formatMinutes(prediction.getMinutes().get(position)) + " min");
            ((TextView) mView.findViewById(R.id.txtTime)).setText(dateFormat.format(cal.getTime()));

            // The alarm icon is hidden on rows of one minute or less, the same cutoff the vehicle
            // picker uses to refuse an alarm.
            if (prediction.getMinutes().get(position) <= 1)
                mView.findViewById(R.id.imgAlarm).setVisibility(View.INVISIBLE);
            else
                mView.findViewById(R.id.imgAlarm).setVisibility(View.VISIBLE);

            // The vehicle number shows only when the vehicle list has an entry at this position.
            // For example, with 3 minutes and 2 vehicles, rows 0 and 1 show a number and row 2
            // hides the field.
            if (prediction.getVehicle() != null && prediction.getVehicle().size() > 0 && prediction.getVehicle().size() >= (position + 1)) {
                ((TextView) mView.findViewById(R.id.txtVehicleNo)).setText("Vehicle No: " + prediction.getVehicle().get(position));
                mView.findViewById(R.id.txtVehicleNo).setVisibility(View.VISIBLE);
            } else {
                mView.findViewById(R.id.txtVehicleNo).setVisibility(View.GONE);
            }

            return mView;
        }
    }

    /**
     * Shows the error message, hides the list and spinner, and wires retry to startRefreshTimer.
     * After the offline branch there is no timer, so retry creates one and fetches immediately.
     * When a timer is still running, retry does nothing and the next tick fetches.
     */
    private void showError(int stringId) {
        try {
            ((TextView) getView().findViewById(R.id.txtError)).setText(stringId);
            AppUtils.findButton(getActivity(), R.id.btnRetry).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startRefreshTimer();
                }
            });

            // The SMS fallback appears only for one specific agency value when the stop's data
            // source is 0.
            if (stop.getAgency().equals("ttc") && stop.getDataSource() == 0) {
                Button btnSMS = AppUtils.findButton(getActivity(), R.id.btnSMS);
                btnSMS.setVisibility(View.VISIBLE);
                getView().findViewById(R.id.txtSMS).setVisibility(View.VISIBLE);

                btnSMS.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendStopCodeSms();
                    }
                });
            }

            mViewError.setVisibility(View.VISIBLE);
            if (mList != null)
                mList.setVisibility(View.INVISIBLE);

            if (mProgressbar != null)
                mProgressbar.setVisibility(View.INVISIBLE);
        } catch (Exception ignored) {
        }
    }
}
