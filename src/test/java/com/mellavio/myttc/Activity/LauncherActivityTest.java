/*
 * Robolectric tests of the launcher, which picks a city by hand or by location, downloads its
 * transit data, saves the choice in preferences and opens the main screen. The server starts
 * before each test and every screen is closed after it. cityList waits until the city list has
 * rows, and locateAt fakes a GPS fix. Tests wait for the launcher to finish, which marks the
 * download as complete, then check preferences and the stored agencies.
 */
package com.mellavio.myttc.Activity;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.mellavio.myttc.App;
import com.mellavio.myttc.R;
import com.mellavio.myttc.Util.Preferences;
import com.mellavio.myttc.Util.Preferences.PrefKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.db.TransitDatabase2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screens.next;
import static testsupport.Screens.tapRow;
import static testsupport.Server.idleUntil;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void serverUp() {
        testsupport.Server.start();
    }

    @After
    public void closeScreens() {
        testsupport.Screens.closeAll();
    }

    private static RecyclerView cityList(LauncherActivity launcher) {
        RecyclerView list = launcher.findViewById(R.id.listCity);
        // Both the adapter and a first row are awaited because the list fills in after the screen
        // is set up.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /**
     * Grants both location permissions, enables GPS and sets a last known fix at the given point,
     * stamped with the current time.
     */
    private void locateAt(double lat, double lon) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @Test
    public void pickedCityIsDownloadedAndMainOpens() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.btnManual).performClick();
        RecyclerView list = cityList(launcher);
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.viewManualCitySelection).getVisibility());
        assertEquals(4, list.getAdapter().getItemCount()); // Popular, Toronto, All, Ottawa

        ((EditText) launcher.findViewById(R.id.txtFilter)).setText("oc transpo");
        // The filter matches the searchable city text, so oc transpo leaves one row; clearing the
        // filter restores the full list.
        assertEquals(1, list.getAdapter().getItemCount());
        ((EditText) launcher.findViewById(R.id.txtFilter)).setText("");

        // Row 1 is Toronto, the first city under the Popular header.
        tapRow(list, 1);
        idleUntil(launcher::isFinishing);
        assertEquals("Toronto", Preferences.getString(app, PrefKey.AGENCY_CITY));
        assertEquals("ttc", TransitDatabase2.getInstance(app).getFirstAgencyName());
        // Passing true as the default shows that the reload flag was actually written as false
        // after the download.
        assertFalse(Preferences.getBoolean(app, PrefKey.RELOAD_TRANSIT_DATA, true));

        MainActivity main = next(launcher, MainActivity.class);
        assertEquals(4, ((TabLayout) main.findViewById(R.id.tabs)).getTabCount());
        assertTrue(((RecyclerView) main.findViewById(R.id.nav_view)).getAdapter().getItemCount() > 5);
        assertTrue(main.findViewById(R.id.drawer_layout) instanceof DrawerLayout);
    }

    @Test
    public void getStartedPicksTheNearestCityOrFallsBackToTheList() {
        locateAt(45.42, -75.69); // Ottawa
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Getting started near Ottawa picks Ottawa and finishes without showing the list.
        launcher.findViewById(R.id.btnGetStarted).performClick();
        idleUntil(launcher::isFinishing);
        assertEquals("Ottawa", Preferences.getString(app, PrefKey.AGENCY_CITY));

        locateAt(49.28, -123.12); // Vancouver: over 150 km from both
        // The launcher is started with changeCity set; with no city close enough it falls back to
        // the manual list and stays open.
        LauncherActivity far = Robolectric.buildActivity(LauncherActivity.class, new Intent().putExtra("changeCity", true)).setup().get();
        far.findViewById(R.id.btnGetStarted).performClick();
        idleUntil(() -> far.findViewById(R.id.viewManualCitySelection).getVisibility() == View.VISIBLE);
        assertFalse(far.isFinishing());
    }

    @Test
    public void serverErrorShowsTheErrorViewAndRetryDownloadsTheCity() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.btnManual).performClick();
        RecyclerView list = cityList(launcher);
        // The server is down only around the tap, so the city download fails and the error view
        // appears; the finally block restarts it for the retry.
        server.TransitServer.stop();
        try {
            tapRow(list, 1);
            idleUntil(() -> launcher.findViewById(R.id.viewError).getVisibility() == View.VISIBLE);
        } finally {
            server.TransitServer.start();
        }
        launcher.findViewById(R.id.btnRetry).performClick();
        // Retry shows the update view at once, before the wait for finishing.
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.viewUpdateApp).getVisibility());
        idleUntil(launcher::isFinishing); // the picked city's routes are fetched again
        assertEquals("Toronto", Preferences.getString(app, PrefKey.AGENCY_CITY));
    }

    @Test
    public void changeCityAndReloadReopenTheLauncher() {
        // With auto reload on and Ottawa as the city, the launcher downloads Ottawa's data
        // straight away and shows the update view meanwhile.
        Preferences.putBoolean(app, PrefKey.AUTO_RELOAD_TRANSIT_DATA, true);
        App.setCityName("Ottawa");
        LauncherActivity reload = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(View.VISIBLE, reload.findViewById(R.id.viewUpdateApp).getVisibility());
        idleUntil(reload::isFinishing);
        assertEquals("octranspo", TransitDatabase2.getInstance(app).getFirstAgencyName());

        MainActivity main = next(reload, MainActivity.class);
        // A navigation item built with 17 makes main start the launcher, which opens on the manual
        // list with the same four rows.
        main.onItemClick(new com.mellavio.myttc.Model.NavigationItem(17, "", null, 2), main.findViewById(R.id.nav_view));
        LauncherActivity change = next(main, LauncherActivity.class);
        assertEquals(View.VISIBLE, change.findViewById(R.id.viewManualCitySelection).getVisibility());
        assertEquals(4, cityList(change).getAdapter().getItemCount());
    }
}
