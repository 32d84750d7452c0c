/*
 * Checks what Preferences.saveCitySettings writes for the Toronto city fetched from the local
 * transit server: the agency filter, weather city, temperature unit, trip planner flag and maps,
 * with matching App fields. A second save with true keeps a filter the user narrowed while still
 * recording every agency as available.
 */
package com.mellavio.myttc.Util;

import android.app.Application;

import com.mellavio.myttc.App;
import com.mellavio.myttc.Util.Preferences.PrefKey;
import com.mellavio.transitprediction.Database.Model.City;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.transit.api.TransitApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static testsupport.Server.await;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void citySetupResetsTheAgencyFilterAndAnUpdateKeepsIt() {
        // await pumps the main looper until the API's listener delivers the city, and it fails the
        // test on a Volley error.
        City toronto = await((l, e) -> new TransitApi(app).getRoutesByCity("Toronto", l, e));
        assertTrue(Preferences.saveCitySettings(app, toronto, false));
        assertEquals("'ttc','go'", Preferences.getString(app, PrefKey.AGENCY_FILTER));
        assertEquals("'ttc','go'", App.agencyFilter);
        assertEquals("Toronto,CA", Preferences.getString(app, PrefKey.WEATHER_CITY));
        assertEquals("Celsius", Preferences.getString(app, PrefKey.TEMPERATURE));
        assertTrue(App.tripPlannerEnabled);
        assertFalse(Preferences.getBoolean(app, PrefKey.MAPS_NOT_AVAILABLE));
        assertEquals("ttc_streetcar", Preferences.getMaps(app, PrefKey.MAPS_JSON).get(1).getName());

        // Both the stored filter and App.agencyFilter are narrowed, as a user's choice would leave
        // them, before the update save.
        Preferences.putString(app, PrefKey.AGENCY_FILTER, "'ttc'");
        App.agencyFilter = "'ttc'";
        assertTrue(Preferences.saveCitySettings(app, toronto, true));
        assertEquals("'ttc'", Preferences.getString(app, PrefKey.AGENCY_FILTER));
        // The full agency list goes to AGENCY_FILTER_AVAILABLE, while AGENCY_FILTER keeps 'ttc'.
        assertEquals("'ttc','go'", Preferences.getString(app, PrefKey.AGENCY_FILTER_AVAILABLE));
    }
}
