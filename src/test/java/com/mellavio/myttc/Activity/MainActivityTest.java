/*
 * Robolectric tests drive MainActivity through its four home tabs, its navigation drawer and its
 * startup checks, then assert on row text, started activities and services, shown dialogs, and
 * what the app database and preferences hold afterwards. Each test starts after
 * testsupport.Server.city has been given the application and "Toronto", and
 * testsupport.Screens.closeAll runs after every test. The main() and tab() helpers open the
 * activity and wait for a tab's list to fill. Loads are asynchronous, so idleUntil polls a
 * condition before any row is read by index.
 */
package com.mellavio.myttc.Activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mellavio.myttc.Adapter.CommonAdapter;
import com.mellavio.myttc.Adapter.NavigationAdapter;
import com.mellavio.myttc.App;
import com.mellavio.myttc.Fragment.MoreFragment;
import com.mellavio.myttc.R;
import com.mellavio.myttc.Service.BusArrivalService;
import com.mellavio.myttc.Service.OfflineDataService;
import com.mellavio.myttc.Model.NavigationItem;
import com.mellavio.myttc.Util.ItemTouchCallback;
import com.mellavio.myttc.Util.Preferences;
import com.mellavio.myttc.Util.Preferences.PrefKey;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Database.Model.Stop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.transit.api.TransitApi;
import app.transit.core.util.ApiUrls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.homeTab;
import static testsupport.Screens.next;
import static testsupport.Screens.pickMenu;
import static testsupport.Screens.row;
import static testsupport.Screens.rowWith;
import static testsupport.Screens.tapRow;
import static testsupport.Screens.text;
import static testsupport.Server.await;
import static testsupport.Server.idleUntil;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Robolectric application context, shared by every test for the database, the preferences
     * and the system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void toronto() {
        testsupport.Server.city(app, "Toronto");
    }

    @After
    public void closeScreens() {
        testsupport.Screens.closeAll();
    }

    /**
     * Opens MainActivity with a null intent; tests that call it twice use the second call as a
     * later start of the app.
     */
    private static MainActivity main() {
        return testsupport.Screens.open(MainActivity.class, null);
    }

    /** Shows the tab and returns its list once it holds rows. */
    private static RecyclerView tab(MainActivity main, int position, int listId) {
        RecyclerView list = homeTab(main, position).findViewById(listId);
        // The null check comes first because the adapter may not be attached yet, and calling
        // getItemCount on it would throw; waiting for at least one row lets callers index rows
        // without racing the load.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void favoritesTabOpensReordersRenamesAndDeletesSavedStops() {
        // await turns the callback-style getStop, with its listener l and error callback e, into a
        // returned Stop for code "1004" on agency "ttc".
        Stop stop = await((l, e) -> new TransitApi(app).getStop("1004", "ttc", l, e));
        // The same stop is saved twice under two names, and both calls must return true, so one
        // stop can hold several favorite entries; Home stop goes in first.
        assertTrue(App.getDatabase(app).addFavorite(stop, "Home stop"));
        assertTrue(App.getDatabase(app).addFavorite(stop, "Work stop"));
        MainActivity main = main();
        RecyclerView list = tab(main, 0, R.id.list);
        int row = rowWith(list, "Work stop");

        // a long-press drag of Work stop above Home stop, as ItemTouchHelper reports it
        ItemTouchCallback drag = new ItemTouchCallback((CommonAdapter) list.getAdapter());
        assertTrue(drag.isLongPressDragEnabled());
        RecyclerView.ViewHolder work = list.findViewHolderForAdapterPosition(row);
        // The target is the row just above, and onMove must accept the move by returning true.
        assertTrue(drag.onMove(list, work, list.findViewHolderForAdapterPosition(row - 1)));
        // The database is checked only after clearView ends the drag; index 1 is the first
        // favorite because index 0 is the header, as the count at the end of the test shows.
        drag.clearView(list, work);
        assertEquals("Work stop", App.getDatabase(app).getFavoritesList("").get(1).getStop().getTitle());
        // The row position is looked up again because the move shifted adapter positions.
        int first = rowWith(list, "Work stop");
        tapRow(list, first);
        assertNotNull(next(main, PredictionActivity.class));

        // Each menu action goes through the row's popup button and then pickMenu by the localized
        // title, so the latest dialog read next is the one that action opened.
        row(list, first).findViewById(R.id.popup_menu_route).performClick();
        pickMenu(main.getString(R.string.rename));
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.txtText)).setText("Office");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row refreshes asynchronously, so the database check waits until the new title is
        // shown.
        idleUntil(() -> text(row(list, first)).contains("Office"));
        assertEquals("Office", App.getDatabase(app).getFavoritesList("").get(1).getStop().getTitle());

        row(list, first).findViewById(R.id.popup_menu_route).performClick();
        pickMenu(main.getString(R.string.remove));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the removal, Home stop moves up into the same row position that Office held.
        idleUntil(() -> text(row(list, first)).contains("Home stop"));
        assertEquals(3, App.getDatabase(app).getFavoritesList("").size()); // header, Home stop, footer
    }

    @Test
    public void linesTabListsTheCityRoutesAndOpensOneAsRecent() {
        MainActivity main = main();
        // The Lines tab is at position 1; tapping route 504 must open StopTabbedActivity and put
        // 504 first in the routes recorded under "Recent".
        RecyclerView list = tab(main, 1, R.id.list);
        tapRow(list, rowWith(list, "504"));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(StopTabbedActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("504", App.getDatabase(app).getRecentRoutes("Recent").get(0).getRoute().getRoute_short_name());
    }

    @Test
    public void nearbyAsksForLocationThenListsTheStopsAroundTheUser() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled with a last known fix stamped with the current time, so the Nearby tab
        // has a position to search from.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(43.6489);
        here.setLongitude(-79.3780);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        MainActivity main = main();
        RecyclerView list = tab(main, 2, R.id.listNearby);
        // Before permission is granted, the Nearby list holds a row with the location permission
        // text, and tapping it makes the activity request permission.
        tapRow(list, rowWith(list, main.getString(R.string.location_permission_text)));

        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // Robolectric records the request but never answers it, so the test grants the permissions
        // and then delivers the result itself; the two GRANTED entries match two requested
        // permissions.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // The count is taken before the result so the next assertion can show the permission row
        // goes without any idling.
        int rows = list.getAdapter().getItemCount();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(rows - 1, list.getAdapter().getItemCount()); // the permission row goes at once
        idleUntil(() -> list.getAdapter().getItemCount() > 0 && text(row(list, 0)).contains("King St at Yonge St"));
        // nearest first, each with its walking time, its agency and the arrivals that came with it
        int walk = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // For a row such as "| 3 min | TTC ... 5 min", group 1 is the walking time 3, the
            // agency is TTC or GO, and the arrival is "Now" or a minute count.
            Matcher shown = Pattern.compile("\\| +(\\d+) min \\| (TTC|GO) .* (Now|\\d+ min)").matcher(text(row(list, i)));
            assertTrue(text(row(list, i)), shown.find());
            // Walking times must not decrease down the list: 1, 3, 3, 7 passes, and 3 followed by
            // 2 fails.
            assertTrue(Integer.parseInt(shown.group(1)) >= walk);
            walk = Integer.parseInt(shown.group(1));
        }
        // The last stop must be more than one minute's walk away, so the list reaches beyond the
        // nearest stops.
        assertTrue(walk > 1);
        // A GO stop appears among the TTC stops, so nearby results mix agencies.
        assertTrue(text(row(list, rowWith(list, "Union Station GO"))).contains("| GO"));
        assertTrue(text(row(list, 0)).contains("504 East - 504 King towards Broadview Station"));
    }

    @Test
    public void moreTabFindsAStopByItsNumberAndListsItAmongRecentStops() {
        MainActivity main = main();
        // The More tab is at position 3; entering stop number 2001 and pressing the stop button
        // must start PredictionActivity once the lookup finishes.
        View more = homeTab(main, 3);
        ((EditText) more.findViewById(R.id.txtStopNumber)).setText("2001");
        more.findViewById(R.id.fragment_stopnumber_btnStop).performClick();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertNotNull(next(main, PredictionActivity.class));

        RecyclerView recent = more.findViewById(R.id.list);
        // The lookup records the stop among recent stops, but the list shows it only after a
        // refresh, so the test calls onRefresh on the fragment as a pull-down would.
        idleUntil(() -> App.getDatabase(main).getRecentStops().size() > 0);
        ((MoreFragment) main.getFragmentAt(3)).onRefresh(); // pulled down
        idleUntil(() -> recent.getAdapter().getItemCount() > 0 && text(row(recent, 0)).contains("Union Station"));
    }

    @Test
    public void drawerShowsWeatherAndUnreadMessagesAndItsEntriesOpenTheirScreens() {
        // The unit is set before the activity opens, so the drawer header in row 0 shows the
        // weather in °F.
        Preferences.putString(app, PrefKey.TEMPERATURE, "Fahrenheit");
        MainActivity main = main();
        RecyclerView nav = main.findViewById(R.id.nav_view);
        // 17 rows are the full drawer, including every unread message.
        idleUntil(() -> text(row(nav, 0)).contains("°F Clouds") && nav.getAdapter().getItemCount() == 17);
        assertTrue(text(row(nav, 0)).contains("27°F"));

        // Tapping a message stores its id, wrapped in dashes, in TRANSIT_MESSAGES_READ before the
        // message page opens.
        tapRow(nav, rowWith(nav, "Holiday service"));
        assertTrue(Preferences.getString(app, PrefKey.TRANSIT_MESSAGES_READ).contains("-1-"));
        CommonActivity page = next(main, CommonActivity.class);
        // The message opens in CommonActivity, inside the fragment tagged "mWebviewFragment",
        // whose view is a WebView loading the message's server URL.
        WebView message = (WebView) page.getSupportFragmentManager().findFragmentByTag("mWebviewFragment").getView();
        assertEquals(ApiUrls.SERVER + "messages/1", shadowOf(message).getLastLoadedUrl());
        // A fresh start rebuilds the drawer from the stored read ids, so it now has 16 rows while
        // the unread "New fares" remains.
        MainActivity again = main();
        RecyclerView navAgain = again.findViewById(R.id.nav_view);
        idleUntil(() -> navAgain.getAdapter().getItemCount() == 16); // the read message is gone
        assertTrue(text(row(navAgain, rowWith(navAgain, "New fares"))).length() > 0);

        // getNextStartedActivity takes the oldest start from the queue, so each assertion sees the
        // activity started by the tap just before it.
        tapRow(navAgain, rowWith(navAgain, again.getString(R.string.service_alerts)));
        assertEquals(AlertActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        tapRow(navAgain, rowWith(navAgain, again.getString(R.string.plan_trip)));
        assertEquals(TripPlannerActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        tapRow(navAgain, rowWith(navAgain, again.getString(R.string.settings)));
        assertEquals(SettingsActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startupChecksPromptStopTheAlarmAndTheAgencyFilterNarrowsLines() {
        Preferences.putInt(app, PrefKey.COUNTER, 6); // this is the 7th start
        Preferences.putBoolean(app, PrefKey.FORCE_UPDATE, true); // set by a version check after this version's first start
        // The key is the app's version string followed by "UPDATE"; together with the two
        // preferences above it sets up the startup prompts this test expects.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.version) + "UPDATE", false).apply();
        // The two extras make the activity stop BusArrivalService when it starts, which the next
        // line checks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("busArrivalService", true).putExtra("stopService", true)).setup().get();
        assertEquals(BusArrivalService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Three dialogs are expected on this start, in order: the rating question at 0, the agency
        // filter at 1 and the forced update at 2.
        idleUntil(() -> ShadowDialog.getShownDialogs().size() == 3);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        assertTrue(text(dialogs.get(0).getWindow().getDecorView()).contains(main.getString(R.string.rating_question)));
        assertTrue(text(dialogs.get(2).getWindow().getDecorView()).contains(main.getString(R.string.force_update_message)));
        Intent reload = shadowOf(app).getNextStartedService();
        assertEquals(OfflineDataService.class.getName(), reload.getComponent().getClassName());
        // The same start also launches OfflineDataService with mType 3.
        assertEquals(3, reload.getIntExtra("mType", 0));

        AlertDialog filter = (AlertDialog) dialogs.get(1);
        ListView agencies = filter.getListView();
        // A dialog window is never laid out by Robolectric, so the ListView is measured and laid
        // out by hand; without this it has no child views and getChildAt(1) returns null.
        agencies.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        agencies.layout(0, 0, 1080, 1920);
        // Item 1 starts checked, so every agency is included before the change.
        assertTrue(agencies.isItemChecked(1));
        agencies.performItemClick(agencies.getChildAt(1), 1, 1); // unticks GO Transit
        filter.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !filter.isShowing());
        // With GO Transit unticked, the filter holds only the quoted TTC agency name.
        assertEquals("'ttc'", App.agencyFilter);
        RecyclerView lines = tab(main, 1, R.id.list);
        // The LW line in the last row must leave the Lines tab, while 504 can still be found.
        idleUntil(() -> !text(row(lines, lines.getAdapter().getItemCount() - 1)).contains("LW"));
        rowWith(lines, "504");

        main(); // the 8th start prompts no rating
        // The second start adds two dialogs at indexes 3 and 4, so the shown-dialog count grows
        // from 3 to 5.
        idleUntil(() -> ShadowDialog.getShownDialogs().size() == 5); // the agency filter and the update again
        for (Dialog dialog : ShadowDialog.getShownDialogs().subList(3, 5))
            assertFalse(text(dialog.getWindow().getDecorView()).contains(main.getString(R.string.rating_question)));
    }
}
