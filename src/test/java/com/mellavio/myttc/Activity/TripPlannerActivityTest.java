/*
 * Plans trips through TripPlannerActivity against the local transit server. Places come from typed
 * searches, saved addresses or a point picked on the map, and the planned itineraries replace the
 * place suggestions in the same listResults list. Tapping an itinerary starts CommonActivity with
 * which=trip; the test builds that activity itself to check the legs, the map path and a leg's
 * stop link, then recreates it. The pick helper serves both the planner and the saved place
 * editor, and screens opened through Screens.next are closed after each test.
 */
package com.mellavio.myttc.Activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.mellavio.myttc.Adapter.ItineraryAdapter;
import com.android.billingclient.api.BillingClient;
import com.mellavio.myttc.App;
import org.robolectric.shadows.ShadowDialog;
import com.mellavio.myttc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.homeTab;
import static testsupport.Screens.map;
import static testsupport.Screens.next;
import static testsupport.Screens.pickMenu;
import static testsupport.Screens.row;
import static testsupport.Screens.rowWith;
import static testsupport.Screens.tapRow;
import static testsupport.Screens.text;
import static testsupport.Server.idleUntil;

@RunWith(RobolectricTestRunner.class)
public class TripPlannerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void toronto() {
        testsupport.Server.city(app, "Toronto");
    }

    @After
    public void closeScreens() {
        // Closes the screens that Screens.open and Screens.next created in this test, newest
        // first, so their pending work does not run into the next test. Activities built directly
        // with Robolectric.buildActivity here are not in that list.
        testsupport.Screens.closeAll();
    }

    /** Types into the field and taps the suggestion the server gives for it. */
    private static void pick(Activity screen, int field, String typed, String suggestion, int listId) {
        EditText text = screen.findViewById(field);
        // Focus goes to the field first, the way a user taps it before typing.
        text.requestFocus();
        text.setText(typed);
        RecyclerView list = screen.findViewById(listId);
        // Suggestions come back from the server asynchronously, so the helper waits until some row
        // shows the expected text and then taps the first row that shows it.
        idleUntil(() -> text(list).contains(suggestion));
        tapRow(list, rowWith(list, suggestion));
    }

    @Test
    public void typedPlacesArePlannedAndAnItineraryOpensWithItsLegsAndPath() {
        TripPlannerActivity planner = Robolectric.buildActivity(TripPlannerActivity.class).setup().get();
        pick(planner, R.id.txtFrom, "Royal Ontario", "Royal Ontario Museum", R.id.listResults);
        pick(planner, R.id.txtFrom, "Exhibition", "Exhibition Place", R.id.listResults); // the picked place is typed over
        pick(planner, R.id.txtTo, "CN Tower", "CN Tower", R.id.listResults);
        planner.findViewById(R.id.fabGo).performClick();
        RecyclerView list = planner.findViewById(R.id.listResults);
        // The list first holds place suggestions, and it counts as planned only once its adapter
        // has become an ItineraryAdapter.
        idleUntil(() -> list.getAdapter() instanceof ItineraryAdapter);
        assertEquals(2, list.getAdapter().getItemCount());
        // rowWith throws when no row contains the text, so this line is itself an assertion.
        rowWith(list, "LW"); // the other itinerary rides GO

        tapRow(list, rowWith(list, "504"));
        Intent intent = shadowOf(planner).getNextStartedActivity();
        assertEquals("trip", intent.getStringExtra("which"));
        // The controller is kept so the same trip screen can be recreated below. It is not
        // registered with Screens, so closeAll does not end it.
        ActivityController<CommonActivity> tripScreenShown = Robolectric.buildActivity(CommonActivity.class, intent).setup();
        CommonActivity trip = tripScreenShown.get();
        RecyclerView legs = trip.findViewById(R.id.list);
        idleUntil(() -> legs.getAdapter() != null);
        // Rows 1 to 3 are the itinerary's legs: a walk, the 504 ride from Dufferin Gate, then
        // another walk.
        assertTrue(text(row(legs, 1)).startsWith("Walk"));
        assertTrue(text(row(legs, 2)).contains("Dufferin Gate 504"));
        assertTrue(text(row(legs, 3)).startsWith("Walk"));

        Fragment tripScreen = trip.getSupportFragmentManager().getFragments().get(0);
        // The leg map is the first child fragment of the trip screen's first fragment, and
        // Screens.map waits until it is ready.
        GoogleMap path = map(tripScreen.getChildFragmentManager().getFragments().get(0));
        // There is one polyline per leg, three in all. The ride's polyline at index 1 has more
        // than two points, so it is more than a line between the leg's ends.
        idleUntil(() -> path.getPolylines().size() == 3);
        assertTrue(path.getPolylines().get(1).getPoints().size() > 2); // the ride's decoded path

        RecyclerView rideStops = row(legs, 2).findViewById(R.id.listStops);
        // The ride leg lists its stops in a nested listStops list. Tapping the first stop's title
        // opens predictions for stop 3001 with routeSpecific set to true.
        row(rideStops, 0).findViewById(R.id.txtTitle).performClick();
        Intent leg = shadowOf(trip).getNextStartedActivity();
        assertEquals(PredictionActivity.class.getName(), leg.getComponent().getClassName());
        assertEquals("3001", leg.getStringExtra("stopCode"));
        assertTrue(leg.getBooleanExtra("routeSpecific", false));

        // recreate() destroys and rebuilds the activity as a rotation does. The legs must come
        // back without another tap, with the ride still at row 2.
        CommonActivity rotated = tripScreenShown.recreate().get();
        RecyclerView legsAgain = rotated.findViewById(R.id.list);
        idleUntil(() -> legsAgain.getAdapter() != null);
        assertTrue(text(row(legsAgain, 2)).contains("Dufferin Gate 504"));
    }

    @Test
    public void savedAndMapPickedPlacesFillTheFieldsSwapAndPlanToArriveBy() {
        // The address is stored before the planner opens, so it is among the choices when a field
        // gets focus.
        App.getDatabase(app).saveAddress("Home sweet home", 43.6455, -79.3810, 23);
        TripPlannerActivity planner = Robolectric.buildActivity(TripPlannerActivity.class).setup().get();
        RecyclerView list = planner.findViewById(R.id.listResults);
        planner.findViewById(R.id.txtFrom).requestFocus();
        // With From focused and nothing typed, the results list offers saved places, and tapping
        // one fills the focused field with its title.
        tapRow(list, rowWith(list, "Home sweet home"));
        assertEquals("Home sweet home", ((EditText) planner.findViewById(R.id.txtFrom)).getText().toString());

        // The choose-on-map row brings up the map. Dragging it to 43.6678, -79.3947 and taking the
        // location fills To once the name for that point has come back.
        tapRow(list, rowWith(list, planner.getString(R.string.choose_on_map)));
        GoogleMap map = map(planner.getSupportFragmentManager().findFragmentById(R.id.mapView));
        map.dragTo(new LatLng(43.6678, -79.3947));
        planner.findViewById(R.id.btnTakeMapLocation).performClick();
        idleUntil(() -> ((EditText) planner.findViewById(R.id.txtTo)).getText().toString().equals("Royal Ontario Museum"));
        assertEquals(2, map.getMarkers().size());

        // The swap menu item exchanges the texts of the two fields.
        shadowOf(planner).clickMenuItem(R.id.action_swap);
        assertEquals("Royal Ontario Museum", ((EditText) planner.findViewById(R.id.txtFrom)).getText().toString());
        assertEquals("Home sweet home", ((EditText) planner.findViewById(R.id.txtTo)).getText().toString());

        shadowOf(planner).clickMenuItem(R.id.action_time);
        AlertDialog time = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) time.findViewById(R.id.spinnerTimeOptions)).setSelection(2); // arrive by
        // Confirming the time dialog plans the trip without the go button, so the test waits for
        // itineraries to replace the suggestions.
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> list.getAdapter() instanceof ItineraryAdapter);
        assertTrue(list.getAdapter().getItemCount() > 0);
        // After planning, the first address that getSavedAddresses(22, 22) returns is the
        // map-picked place, which is now the origin.
        assertEquals("Royal Ontario Museum", App.getDatabase(app).getSavedAddresses(22, 22).get(0).getAddress().getTitle());
    }

    /** Picks a searched address in the saved place editor and saves it. */
    private static void savePlace(CommonActivity editor, String typed, String suggestion) {
        // From is cleared first, so the editor's field holds only the typed search.
        editor.findViewById(R.id.btnFromClear).performClick();
        pick(editor, R.id.txtFrom, typed, suggestion, R.id.list);
        shadowOf(editor).clickMenuItem(R.id.action_save);
        // Saving ends the editor, and that tells the test the save went through.
        assertTrue(editor.isFinishing());
    }

    @Test
    public void premiumUsersAddEditAndDeleteHomeFromNearby() {
        // Ownership is recorded first. The restore screen then checks purchases and sets
        // App.isPremium, and the wait ends when it does.
        BillingClient.ownForTest(app, app.getString(R.string.purchaseid_remove_ads)); // a purchase the test makes
        CommonActivity restore = Robolectric.buildActivity(CommonActivity.class, new Intent().putExtra("which", "re_check_purchase")).setup().get();
        restore.findViewById(R.id.btnRestore).performClick();
        idleUntil(() -> App.isPremium);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tab 2 of the home screen holds the nearby list, whose get-me-home row starts the saved
        // place editor.
        RecyclerView nearby = homeTab(main, 2).findViewById(R.id.listNearby);
        tapRow(nearby, rowWith(nearby, main.getString(R.string.get_me_home)));
        savePlace(next(main, CommonActivity.class), "Royal Ontario", "Royal Ontario Museum");
        // The editor stores the picked place under 23, which getSavedAddresses(23, 23) reads back
        // here.
        assertEquals("Royal Ontario Museum", App.getDatabase(app).getSavedAddresses(23, 23).get(0).getAddress().getTitle());

        // A fresh MainActivity is built so that the nearby list shows the saved home with its
        // popup menu.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = homeTab(again, 2).findViewById(R.id.listNearby);
        int home = rowWith(list, again.getString(R.string.get_me_home));
        row(list, home).findViewById(R.id.popup_menu_route).performClick();
        pickMenu(again.getString(R.string.edit_place));
        savePlace(next(again, CommonActivity.class), "CN Tower", "CN Tower");
        assertEquals("CN Tower", App.getDatabase(app).getSavedAddresses(23, 23).get(0).getAddress().getTitle());
        // Editing goes through the same editor and savePlace. Afterwards there is still exactly
        // one address under 23, so an edit replaces the entry rather than adding one.
        assertEquals(1, App.getDatabase(app).getSavedAddresses(23, 23).size());

        row(list, home).findViewById(R.id.popup_menu_route).performClick();
        // Remove in the popup deletes the entry, and the row at the same position is hidden again
        // along with its popup button.
        pickMenu(again.getString(R.string.remove));
        assertEquals(0, App.getDatabase(app).getSavedAddresses(23, 23).size());
        assertEquals(View.GONE, row(list, home).findViewById(R.id.popup_menu_route).getVisibility()); // the unset placeholder again
    }
}
