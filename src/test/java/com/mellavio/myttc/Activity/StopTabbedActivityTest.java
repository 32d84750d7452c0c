/*
 * Checks the route stop screen against the local transit server. StopTabbedActivity is opened with
 * a route and an agency, and each test waits on the main looper until its stop list is filled
 * before it reads rows, the direction spinner, the map or the menu. The open and stops helpers are
 * shared by all tests, and the @Before method sets the city up anew before each one. One test
 * stops the server to show that stops seen once are stored on the device, and it restarts the
 * server in a finally block so later tests can still reach it.
 */
package com.mellavio.myttc.Activity;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.mellavio.myttc.App;
import com.mellavio.myttc.R;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.map;
import static testsupport.Screens.row;
import static testsupport.Screens.tapRow;
import static testsupport.Screens.text;
import static testsupport.Server.idleUntil;

@RunWith(RobolectricTestRunner.class)
public class StopTabbedActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void toronto() {
        // Runs before every test, so each test starts from a city whose routes and settings are
        // stored and whose databases were opened afresh.
        testsupport.Server.city(app, "Toronto");
    }

    private StopTabbedActivity open(String route, String agency) {
        // The screen reads its route and agency from the mRoute and mAgency extras, and setup()
        // takes it through create, start and resume before it is returned.
        return Robolectric.buildActivity(StopTabbedActivity.class, new Intent().putExtra("mRoute", route).putExtra("mAgency", agency)).setup().get();
    }

    private static RecyclerView stops(StopTabbedActivity activity) {
        RecyclerView list = activity.findViewById(R.id.list);
        // Stops load asynchronously, so the list has no adapter, or an empty one, until the main
        // looper delivers them; idleUntil fails after ten seconds if none arrive.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void eachDirectionListsItsStopsAndPathAndASecondVisitReadsThemLocally() throws Exception {
        StopTabbedActivity activity = open("1", "ttc");
        RecyclerView list = stops(activity);
        Spinner directions = activity.findViewById(R.id.spinnerDirection);
        assertEquals(2, directions.getAdapter().getCount());
        assertTrue(text(row(list, 0)).contains("Union Station"));
        assertEquals(6, list.getAdapter().getItemCount());
        GoogleMap map = map(activity.getSupportFragmentManager().findFragmentById(R.id.mapView));
        // The map shows one marker per listed stop, six for six, and a single polyline for the
        // direction's path.
        assertEquals(6, map.getMarkers().size());
        assertEquals(1, map.getPolylines().size());

        directions.setSelection(1);
        // Changing the spinner reloads the list for the other direction, and the wait ends when
        // its first row shows Bloor-Yonge Station.
        idleUntil(() -> text(row(list, 0)).contains("Bloor-Yonge Station"));

        // With the server down, the second screen can only get its six stops from what the first
        // visit stored.
        server.TransitServer.stop();
        try {
            RecyclerView again = stops(open("1", "ttc"));
            assertTrue(text(row(again, 0)).contains("Union Station"));
            assertEquals(6, again.getAdapter().getItemCount());
        } finally {
            // Restarting in finally means a failed assertion still leaves the server running for
            // later tests.
            server.TransitServer.start();
        }
    }

    @Test
    public void aDirectionPickedWhileTheFirstStillLoadsIsTheOneShown() {
        List<Runnable> loads = new ArrayList<>(); // the stop loads wait here until the test runs them
        // Every AsyncTask the screen starts is added to loads instead of running, so both
        // direction loads are held until the test releases them.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        StopTabbedActivity activity = open("1", "ttc");
        idleUntil(() -> loads.size() == 1); // the first direction's stops are loading
        ((Spinner) activity.findViewById(R.id.spinnerDirection)).setSelection(1);
        // Picking direction 1 queues a second load while the first one is still held.
        idleUntil(() -> loads.size() == 2);
        // Both loads then run on the real pool in queue order, with the first direction's load
        // first. The assertions below pass only if that earlier load does not leave its stops in
        // the list over the later pick.
        loads.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        RecyclerView list = activity.findViewById(R.id.list);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        assertTrue(text(row(list, 0)).contains("Bloor-Yonge Station"));
        assertEquals(6, list.getAdapter().getItemCount());
    }

    @Test
    public void searchedStopsOpenTheirPredictionsAndScheduledTimes() {
        StopTabbedActivity activity = open("504", "ttc");
        RecyclerView list = stops(activity);
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // With submit set to false, the text change alone filters the list, and only one of route
        // 504's stops matches "king st at".
        search.setQuery("king st at", false);
        assertEquals(1, list.getAdapter().getItemCount());
        tapRow(list, 0);
        // Tapping the filtered row opens predictions for that stop and passes its code, 1004, in
        // stopCode.
        Intent prediction = shadowOf(activity).getNextStartedActivity();
        assertEquals(PredictionActivity.class.getName(), prediction.getComponent().getClassName());
        assertEquals("1004", prediction.getStringExtra("stopCode"));
        // The clock icon in the same row is a separate click target, and it starts an activity
        // whose which extra is scheduledArrival.
        row(list, 0).findViewById(R.id.imgScheduledTime).performClick();
        assertEquals("scheduledArrival", shadowOf(activity).getNextStartedActivity().getStringExtra("which"));
    }

    @Test
    public void theRouteIsSavedAndRemovedFromItsMenu() {
        StopTabbedActivity activity = open("504", "ttc");
        // The save menu item toggles. The first click stores the route, so getSavedRouteId returns
        // a positive id, and the second click removes it, so the id reads 0.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertTrue(App.getDatabase(app).getSavedRouteId(App.getDataStore(app).getRoute("504", "ttc")) > 0);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        assertEquals(0, App.getDatabase(app).getSavedRouteId(App.getDataStore(app).getRoute("504", "ttc")));
    }

    @Test
    public void routeAlertsShowInTheBannerAndGoodServiceOtherwise() {
        StopTabbedActivity king = open("504", "ttc");
        assertEquals("504", String.valueOf(king.getSupportActionBar().getTitle()));
        View banner = king.findViewById(R.id.viewServiceAlert);
        // The alert banner shows only after the route's alerts have arrived, so the test waits for
        // it before clicking.
        idleUntil(() -> banner.getVisibility() == View.VISIBLE);
        banner.performClick();
        String alert = text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(alert.contains("504 King streetcars divert"));
        // (?s) lets .* cross line breaks. The text must hold a count of hours or days followed by
        // one "ago": "Last Updated: 3 hours ago" passes, while "3 hours ago ago" fails the
        // lookahead. The message argument prints the whole alert on failure.
        assertTrue(alert, alert.matches("(?s).*Last Updated: \\d+ (hours?|days?) ago(?! ago).*"));

        StopTabbedActivity dufferin = open("29", "ttc");
        // Route 29 has no alert, so its good-service view becomes visible and its alert banner
        // stays GONE.
        idleUntil(() -> dufferin.findViewById(R.id.viewServiceGood).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dufferin.findViewById(R.id.viewServiceAlert).getVisibility());
    }
}
