/*
 * Robolectric tests of the local stores. One test saves a city fetched from the test server into
 * TransitDatabase2 and reads agencies and route rows back. The others use TransitStore for
 * favourites, saved addresses and recent stops. Each store test starts from store(), which creates
 * the tables first.
 */
package app.db;

import android.content.Context;

import com.mellavio.transitprediction.Database.Model.City;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Database.Model.Stop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.transit.api.TransitApi;
import app.transit.data.store.api.TransitStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Server.await;

@RunWith(RobolectricTestRunner.class)
public class TransitDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Opens the shared appDB store and creates its tables, so a test can write without a separate
     * setup step.
     */
    private TransitStore store() {
        TransitStore store = TransitDatabase.getInstance(context, "appDB");
        store.createTables();
        return store;
    }

    /**
     * Builds a stop with a fixed name pattern, position, direction and agency ttc; only id, code
     * and route vary.
     */
    private static Stop stop(String id, String code, String route) {
        return new Stop(id, "Stop " + id, 43.6, -79.4, code, "North", route, "ttc");
    }

    @Test
    public void savedCityGivesAgenciesAndRoutesByName() {
        City city = await((l, e) -> new TransitApi(context).getRoutesByCity("Toronto", l, e));
        TransitDatabase2 db = TransitDatabase2.getInstance(context);
        assertTrue(db.saveCity(city, false));
        assertEquals("ttc", db.getFirstAgencyName());
        assertEquals(2, db.getAgenciesByNames(city.getAgencyNames()).size());
        // Agency lookups take the quoted, comma-joined names from getAgencyNames; the bare name
        // ttc finds nothing and gives null.
        assertNull(db.getAgenciesByNames("ttc"));
        assertTrue(db.getAgencyByName("go").isRouteServiceAlert());

        // Route rows open with a type 4 header row naming the agency, followed by that agency's
        // routes.
        List<CommonModel> rows = db.getRoutesByAgencyNames("'go'");
        assertEquals(4, rows.get(0).getType());
        assertEquals("GO Transit", rows.get(0).getHeader());
        assertEquals("LW", rows.get(1).getRoute().getTag());
        // without the rail database the rail route (type 2) comes before the others
        List<CommonModel> ttc = db.getRoutesByAgencyNames("'ttc'");
        assertEquals("1", ttc.get(1).getRoute().getTag());
    }

    @Test
    public void favouritesAreAddedFoundAndDeleted() {
        TransitStore store = store();
        Stop stop = stop("k2", "1002", "504");
        assertFalse(store.isFavorite(stop, "504"));
        assertTrue(store.addFavorite(stop, "Work stop"));
        assertTrue(store.isFavorite(stop, "504"));
        // A favourite is keyed by stop and route, so the same stop on route 29 is not a favourite
        // after saving it for 504.
        assertFalse(store.isFavorite(stop, "29"));
        List<CommonModel> favourites = store.getFavoritesList("Recent");
        // The list starts with a Stops header, then the stop under the name given to addFavorite,
        // then a type 27 row.
        assertEquals("Stops", favourites.get(0).getHeader());
        assertEquals("Work stop", favourites.get(1).getStop().getStop_name());
        assertEquals(27, favourites.get(2).getType());
        assertTrue(store.deleteFavorite(stop, "504"));
        assertFalse(store.isFavorite(stop, "504"));
    }

    @Test
    public void recentSearchesKeepTheNewestTwenty() {
        TransitStore store = store();
        for (int i = 0; i < 25; i++)
            assertTrue(store.saveAddress("Place " + i, 43.6, -79.4, 22));
        // Saving a title that is already kept returns false instead of adding a duplicate.
        assertFalse(store.saveAddress("Place 24", 43.6, -79.4, 22));
        store.saveAddress("Home", 43.7, -79.5, 23);
        // Addresses are read by type, so the type 23 Home entry is not among the twenty type 22
        // rows, which start with the newest.
        List<CommonModel> recent = store.getSavedAddresses(22, 22);
        assertEquals(20, recent.size());
        assertEquals("Place 24", recent.get(0).getAddress().getTitle());
        assertEquals(1, store.getSavedAddresses(23, 23).size());
    }

    @Test
    public void recentStopsKeepTheNewestTen() {
        TransitStore store = store();
        for (int i = 0; i < 12; i++)
            store.saveRecentStop(stop("s" + i, "" + (100 + i), "504"));
        // Saving s11 again must not grow the list: it stays at ten with that stop first.
        store.saveRecentStop(stop("s11", "111", "504"));
        List<CommonModel> recent = store.getRecentStops();
        assertEquals(10, recent.size());
        assertEquals("111", recent.get(0).getStop().getStop_code());
        assertEquals(1, recent.get(0).getType());
    }
}
