/*
 * Robolectric tests open PredictionActivity for stop 1004 on the ttc agency and check its arrivals
 * list, sharing, timetable, service alerts, saving as a favorite, the arrival alarm run by
 * BusArrivalService, the vehicle map and trip planning from the stop. open() fetches the stop from
 * TransitApi and puts it on the intent with AppUtils.putStop before the activity starts, and
 * arrivals() waits for the predictions list to fill. Every test calls open() and then arrivals()
 * before reading rows by index.
 */
package com.mellavio.myttc.Activity;

import android.app.Application;
import android.content.Intent;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.mellavio.myttc.Adapter.ItineraryAdapter;
import com.mellavio.myttc.Adapter.PredictionAdapter;
import com.mellavio.myttc.App;
import com.mellavio.myttc.Service.BusArrivalService;
import com.mellavio.myttc.Service.NotificationDismiss;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import com.mellavio.myttc.R;
import com.mellavio.myttc.Util.AppUtils;
import com.mellavio.transitprediction.Database.Model.Stop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.transit.api.TransitApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.map;
import static testsupport.Screens.row;
import static testsupport.Screens.rowWith;
import static testsupport.Screens.tapRow;
import static testsupport.Screens.text;
import static testsupport.Server.await;
import static testsupport.Server.idleUntil;

@RunWith(RobolectricTestRunner.class)
public class PredictionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void toronto() {
        testsupport.Server.city(app, "Toronto");
    }

    @After
    public void closeScreens() {
        testsupport.Screens.closeAll();
    }

    private PredictionActivity open(String code) {
        // await gives back the Stop that getStop passes to its listener l, so the stop is ready
        // before the intent is built.
        Stop stop = await((l, e) -> new TransitApi(app).getStop(code, "ttc", l, e));
        Intent intent = new Intent(app, PredictionActivity.class);
        AppUtils.putStop(intent, stop);
        return testsupport.Screens.open(PredictionActivity.class, intent);
    }

    private static RecyclerView arrivals(PredictionActivity activity) {
        RecyclerView list = activity.findViewById(R.id.listPredictions);
        // The adapter is set and filled asynchronously; the null check keeps getItemCount from
        // being called on a missing adapter.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void liveArrivalsTimetableAndRouteAlertsShowForTheStop() {
        PredictionActivity activity = open("1004");
        RecyclerView list = arrivals(activity);
        // Row 0 is the eastbound 504 toward Broadview Station, showing its arrivals in minutes.
        assertTrue(text(row(list, 0)).matches("(?s).*504 King .*towards Broadview Station.* min.*"));
        assertEquals(4, list.getAdapter().getItemCount()); // east, west, timetable header, agency row
        assertEquals("King St at Yonge St", String.valueOf(activity.getSupportActionBar().getTitle()));

        row(list, 0).findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share button starts a chooser, and the text is read from the intent wrapped in its
        // EXTRA_INTENT.
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        int first = ((PredictionAdapter) list.getAdapter()).getPredictions().get(0).getMinutes().get(0);
        // The shared text must start with the same first minute count the adapter holds; for
        // example, first = 3 requires "...at King St at Yonge St:\n3 min (".
        assertTrue(shared, shared.matches("(?s)Predictions for 504.* - .*towards Broadview Station at King St at Yonge St:\n" + first + " min \\(.*"));

        tapRow(list, rowWith(list, "timetable"));
        // Tapping the timetable row adds scheduled rows, so the count must grow past the 4 live
        // rows, and row 3 shows a 504 time such as 14:05.
        idleUntil(() -> list.getAdapter().getItemCount() > 4);
        assertTrue(text(row(list, 3)).matches("(?s).*504.*\\d+:\\d\\d.*"));

        View banner = activity.findViewById(R.id.viewServiceAlert);
        // Alerts arrive after the arrivals, so the banner is clicked only once it becomes visible.
        idleUntil(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        String alert = text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(alert.contains("504 King streetcars divert"));
        // The negative lookahead rejects a doubled suffix, so "Last Updated: 2 hours ago" passes
        // and "2 hours ago ago" fails.
        assertTrue(alert, alert.matches("(?s).*Last Updated: \\d+ (hours?|days?) ago(?! ago).*"));
    }

    @Test
    public void theStopIsSavedWithANameAndRemoved() {
        PredictionActivity activity = open("1004");
        RecyclerView list = arrivals(activity);
        // The favorite button on a row asks for a name first, and the entry saved after the header
        // at index 1 takes that name and the row's route, 504.
        row(list, 0).findViewById(R.id.btnFavorite).performClick();
        AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.txtText)).setText("King and Yonge");
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !save.isShowing());
        List<CommonModel> saved = App.getDatabase(app).getFavoritesList("");
        assertEquals("King and Yonge", saved.get(1).getStop().getTitle());
        assertEquals("504", saved.get(1).getStop().getRoute());

        // A second press on the same row removes the stop without a dialog, and the favorites list
        // is then entirely empty, with no header or footer.
        row(list, 0).findViewById(R.id.btnFavorite).performClick();
        assertEquals(0, App.getDatabase(app).getFavoritesList("").size());
    }

    @Test
    public void anAlarmForAVehicleCountsDownInItsNotificationAndStops() {
        PredictionActivity activity = open("1004");
        RecyclerView list = arrivals(activity);
        // Row 1's time button opens a picker listing that direction's vehicles.
        row(list, 1).findViewById(R.id.btnTime).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView vehicles = picker.findViewById(R.id.list);
        List<Integer> minutes = ((PredictionAdapter) list.getAdapter()).getPredictions().get(1).getMinutes();
        // For minutes [1, 8], index 1 is picked, and the confirmation must then show "8 min (".
        int vehicle = minutes.get(0) > 1 ? 0 : 1; // none is set for one that arrives within a minute
        // The click is delivered with no view, using the same value for position and id.
        vehicles.performItemClick(null, vehicle, vehicle);
        AlertDialog alarm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(text(alarm.getWindow().getDecorView()).contains(minutes.get(vehicle) + " min ("));
        alarm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !alarm.isShowing());

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BusArrivalService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records startService, so the test replays the recorded intent into a
        // built service with flags 0 and start id 1.
        ServiceController<BusArrivalService> alarmService = Robolectric.buildService(BusArrivalService.class, started).create().startCommand(0, 1);
        BusArrivalService service = alarmService.get();
        idleUntil(() -> shadowOf(service).getLastForegroundNotification() != null);
        Notification countdown = shadowOf(service).getLastForegroundNotification();
        // The foreground notification counts down with the minutes in brackets, such as "[ 7 ]".
        assertTrue(shadowOf(countdown).getContentText().toString().matches("(?s).*\\[ \\d+ \\].*"));

        PendingIntent cancel = countdown.actions[0].actionIntent;
        // The first notification action's saved intent is delivered straight to
        // NotificationDismiss, which must stop BusArrivalService.
        new NotificationDismiss().onReceive(app, shadowOf(cancel).getSavedIntent());
        assertEquals(BusArrivalService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        alarmService.destroy();
    }

    @Test
    public void theVehicleMapShowsTheStopTheRouteVehiclesTheirPathAndAlerts() {
        PredictionActivity activity = open("1004");
        RecyclerView list = arrivals(activity);
        // The test waits for the alert before opening the map, because the map screen is expected
        // to show the same alert banner.
        idleUntil(() -> activity.findViewById(R.id.viewServiceAlert).getVisibility() == View.VISIBLE);
        row(list, 0).findViewById(R.id.btnLocation).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("map", intent.getStringExtra("which"));

        // The location button only builds an intent with "which" set to "map", so the test opens
        // CommonActivity with that intent itself.
        CommonActivity screen = testsupport.Screens.open(CommonActivity.class, intent);
        idleUntil(() -> screen.getSupportFragmentManager().getFragments().size() > 0);
        Fragment mapScreen = screen.getSupportFragmentManager().getFragments().get(0);
        idleUntil(() -> mapScreen.getChildFragmentManager().getFragments().size() > 0);
        // The map sits two fragments deep: the screen's first fragment, then that fragment's first
        // child, from which Screens.map takes the GoogleMap.
        GoogleMap map = map(mapScreen.getChildFragmentManager().getFragments().get(0));
        // One polyline for the path and more than one marker, the stop plus at least one vehicle,
        // must be drawn before the titles are read.
        idleUntil(() -> map.getPolylines().size() > 0 && map.getMarkers().size() > 1);
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers())
            titles.add(marker.getTitle());
        assertTrue(titles.contains("King St at Yonge St"));
        assertTrue(titles.stream().anyMatch(t -> t.startsWith("Vehicle No: ")));
        assertEquals(View.VISIBLE, mapScreen.getView().findViewById(R.id.viewServiceAlert).getVisibility());
    }

    @Test
    public void aTripIsPlannedFromTheStop() {
        PredictionActivity activity = open("1004");
        arrivals(activity);
        // The menu action starts TripPlannerActivity with the From field filled with the stop's
        // title.
        shadowOf(activity).clickMenuItem(R.id.action_route_from_here);
        TripPlannerActivity planner = testsupport.Screens.open(TripPlannerActivity.class, shadowOf(activity).getNextStartedActivity());
        assertEquals("King St at Yonge St", ((EditText) planner.findViewById(R.id.txtFrom)).getText().toString());
        ((EditText) planner.findViewById(R.id.txtTo)).setText("CN Tower");
        RecyclerView places = planner.findViewById(R.id.listResults);
        idleUntil(() -> text(places).contains("290 Bremner"));
        tapRow(places, rowWith(places, "290 Bremner"));
        planner.findViewById(R.id.fabGo).performClick();
        // Once a place is picked and Go is pressed, the results list swaps its place adapter for
        // an ItineraryAdapter, and the test ends when that swap happens.
        idleUntil(() -> places.getAdapter() instanceof ItineraryAdapter);
    }
}
