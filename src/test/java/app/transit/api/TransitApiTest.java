/*
 * Runs the TransitApi calls against the test server and checks the shape of each answer. The calls
 * cover cities, routes, stops, predictions, timetables, vehicles, nearby stops, alerts, weather,
 * versions, crowding, addresses, trip plans and invites. await turns each callback-style call into
 * a returned value, so the tests read top to bottom. Several tests chain calls and feed one
 * answer's fields into the next request.
 */
package app.transit.api;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.mellavio.transitprediction.Database.Model.Alert;
import com.mellavio.transitprediction.Database.Model.City;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Database.Model.Direction;
import com.mellavio.transitprediction.Database.Model.Shape;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Database.Model.StopAndPath;
import com.mellavio.transitprediction.Model.CrowdSource;
import com.mellavio.transitprediction.Model.DeviceStatus;
import com.mellavio.transitprediction.Model.Invite;
import com.mellavio.transitprediction.Model.Prediction;
import com.mellavio.transitprediction.Model.SavedAddress;
import com.mellavio.transitprediction.Model.Vehicle;
import com.mellavio.transitprediction.Model.Version;
import com.mellavio.transitprediction.Model.Weather;
import com.mellavio.transitprediction.TripPlanner.Model.Leg;
import com.mellavio.transitprediction.TripPlanner.Model.TimeOption;
import com.mellavio.transitprediction.TripPlanner.Model.TripPlace;
import com.mellavio.transitprediction.TripPlanner.Model.TripResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.Server.await;

@RunWith(RobolectricTestRunner.class)
public class TransitApiTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TransitApi api = new TransitApi(context);

    /**
     * Builds a minimal stop at 0,0 with route type 3; the data source argument varies between the
     * prediction tests.
     */
    private static Stop stop(String id, String code, String route, String agency, int dataSource) {
        Stop stop = new Stop(id, "stop", 0, 0, code, "", route, agency);
        stop.setDataSource(dataSource);
        stop.setRouteType(3);
        return stop;
    }

    @Test
    public void citiesAreListedWithSearchableText() {
        // Version 70 yields two city rows, each of type 19.
        List<CommonModel> cities = await((l, e) -> api.getCities(70, l, e));
        assertEquals(2, cities.size());
        assertEquals(19, cities.get(0).getType());
        // The searchable text holds every word of the city and both agencies, lower-cased, joined
        // by single spaces and ending in one.
        assertEquals("toronto on ttc toronto transit commission go go transit ", cities.get(0).getCity().getSearchableData());
    }

    @Test
    public void cityRoutesComeWithDirections() {
        City city = await((l, e) -> api.getRoutesByCity("Toronto", l, e));
        // Agency names come back quoted and comma-joined, the form that the store's agency lookups
        // and getNearbyStops take.
        assertEquals("'ttc','go'", city.getAgencyNames());
        assertEquals(3, city.getAgencies().get(0).getRoutes().size());
        assertEquals(2, city.getAgencies().get(0).getRoutes().get(0).getDirections().size());
    }

    @Test
    public void directionsAndStopsWithPathOfARoute() {
        List<Direction> directions = await((l, e) -> api.getDirections("29", "ttc", l, e));
        assertEquals(2, directions.size());
        Direction north = directions.get(0);
        // The first direction's head sign and direction id select the stops, so every returned
        // stop carries that head sign as towards.
        StopAndPath stops = await((l, e) -> api.getStops("29", "ttc", north.getTrip_head_sign(), north.getDirection_id(), 3, l, e));
        assertEquals(5, stops.getStops().size());
        assertEquals("Dufferin Gate", stops.getStops().get(0).getStop_name());
        assertEquals(north.getTrip_head_sign(), stops.getStops().get(0).getTowards());
        assertEquals(6, stops.getStopsCommon().get(0).getType());
        assertEquals(5, stops.getShapes().size());
    }

    @Test
    public void feedPredictionsForDataSourceZero() {
        List<Prediction> predictions = await((l, e) -> api.fetchPredictions(stop("k2", "1002", "504", "ttc", 0), false, l, e));
        assertFalse(predictions.isEmpty());
        Prediction p = predictions.get(0);
        assertEquals("504", p.getBranch());
        assertTrue(p.getTowards().contains("towards"));
        assertEquals("504 King", p.getDisplayName());
        // Each arrival minute pairs with one vehicle entry, so both lists have the same length.
        assertEquals(p.getMinutes().size(), p.getVehicle().size());
    }

    @Test
    public void jsonPredictionsForOtherDataSources() {
        List<Prediction> predictions = await((l, e) -> api.fetchPredictions(stop("g1", "4001", "LW", "go", 2), true, l, e));
        // For the go stop the answer is a single prediction whose towards is the destination name
        // alone.
        assertEquals(1, predictions.size());
        assertEquals("LW", predictions.get(0).getRoute());
        assertEquals("Long Branch GO", predictions.get(0).getTowards());
    }

    @Test
    public void emptyFeedFallsBackToJson() {
        // route 29 does not serve the stop in the feed's route filter, so the XML answer is empty
        // and the JSON API, which ignores the unknown route, answers for the stop.
        Stop stop = stop("k1", "1001", "504", "ttc", 0);
        // The stop code is cleared before the call; the test only asserts that an answer list
        // arrives.
        stop.setStop_code(null);
        List<Prediction> predictions = await((l, e) -> api.fetchPredictions(stop, false, l, e));
        assertNotNull(predictions);
    }

    @Test
    public void timetableAndScheduledArrivals() {
        Stop stop = stop("y1", "2001", "1", "ttc", 0);
        List<Prediction> timetable = await((l, e) -> api.getTimetable(stop, 0, l, e));
        // Every timetable row must use layout 7, whatever the number of rows.
        for (Prediction p : timetable)
            assertEquals(7, p.getLayout());
        List<CommonModel> arrivals = await((l, e) -> api.getScheduledArrivals("1", "y1", "2001", "ttc", 0, l, e));
        // A day's scheduled arrivals run past a hundred rows; the test pins the first row's type
        // and the first two arrival times, 0 and 400.
        assertTrue(arrivals.size() > 100);
        assertEquals(28, arrivals.get(0).getType());
        assertEquals(0, arrivals.get(0).getArrival().getArrival_time());
        assertEquals(400, arrivals.get(1).getArrival().getArrival_time());
    }

    @Test
    public void vehiclesAndPathOfARoute() {
        List<Vehicle> vehicles = await((l, e) -> api.getVehicles(stop("k2", "1002", "504", "ttc", 0), "", l, e));
        assertNotNull(vehicles);
        // The path for trip ttc-504-0-3 has seven points, and the first lies at latitude 43.6340
        // within 1e-6.
        List<Shape> path = await((l, e) -> api.getPath("ttc-504-0-3", "504", "ttc", l, e));
        assertEquals(7, path.size());
        assertEquals(43.6340, path.get(0).getShape_pt_lat(), 1e-6);
    }

    @Test
    public void nearbyStopsAreSortedByDistance() {
        // Agencies go in as a quoted list. Only the first two results are checked for ascending
        // distance, with Union Station nearest to the point.
        List<Stop> stops = await((l, e) -> api.getNearbyStops(43.6455, -79.3805, "'ttc','go'", true, l, e));
        assertEquals("Union Station", stops.get(0).getStop_name());
        assertTrue(stops.get(0).getDistance() <= stops.get(1).getDistance());
    }

    @Test
    public void stopByNumber() {
        Stop stop = await((l, e) -> api.getStop("1003", "ttc", l, e));
        assertEquals("King St West at Spadina Ave", stop.getStop_name());
    }

    @Test
    public void alertsForThePredictedRoutes() {
        List<Prediction> predictions = await((l, e) -> api.fetchPredictions(stop("g1", "4001", "LW", "go", 2), true, l, e));
        // Predictions from the go stop feed getAlerts with empty route fields, the way the stop
        // form of AlertFetchTask sends them; only the LW alert comes back.
        List<Alert> alerts = await((l, e) -> api.getAlerts("go", "g1", "4001", predictions, "", "", l, e));
        assertEquals(1, alerts.size());
        assertEquals("LW", alerts.get(0).getAffectedRoutes());
        assertNotNull(alerts.get(0).getTimeAgo());
        // getAlertsV1 takes the agency, 130 and a language, and returns both of the agency's
        // alerts.
        List<Alert> all = await((l, e) -> api.getAlertsV1("ttc", 130, "en", l, e));
        assertEquals(2, all.size());
    }

    @Test
    public void weatherVersionAndCrowding() {
        // Both trailing arguments may be null; the temperature comes back as text.
        Weather weather = await((l, e) -> api.getWeather("Ottawa,CA", null, null, l, e));
        assertEquals("Ottawa", weather.getCityName());
        assertEquals("-9", weather.getTemp());
        Version version = await((l, e) -> api.checkVersion("MyTTC", l, e));
        assertEquals(130, version.getVersionCode());
        // Vehicle ids go in comma-joined, and the second result is vehicle 1202.
        List<CrowdSource> crowd = await((l, e) -> api.getCrowdedVehicles("1201,1202", "ttc", l, e));
        assertEquals("1202", crowd.get(1).getVehicleId());
    }

    @Test
    public void addressSearchAndReverseGeocode() {
        List<CommonModel> found = await((l, e) -> api.searchAddresses("royal ontario", 43.65, -79.38, l, e));
        assertEquals(1, found.size());
        assertEquals(20, found.get(0).getType());
        assertEquals("Royal Ontario Museum", found.get(0).getAddress().getTitle());
        SavedAddress here = await((l, e) -> api.reverseGeocode(43.6427, -79.3870, l, e));
        assertEquals("CN Tower", here.getTitle());
    }

    @Test
    public void tripPlanWalksRidesAndWalks() {
        TimeOption option = new TimeOption();
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        option.setTime(noon.getTime());
        TripResponse response = await((l, e) -> api.planTrip("ttc", new TripPlace("a", 43.6440, -79.4025),
                new TripPlace("b", 43.6505, -79.3712), option, l, e));
        assertNull(response.getError());
        // The first itinerary walks first and then rides route 504 as a transit leg.
        List<Leg> legs = response.getPlan().getItineraries().get(0).getLegs();
        assertEquals("WALK", legs.get(0).getMode());
        assertEquals("504", legs.get(1).getRouteShortName());
        assertTrue(legs.get(1).isTransitLeg());
        // setDepartureTime(false) makes the same trip an arrive-by request, whose first itinerary
        // must end by noon.
        option.setDepartureTime(false);
        TripResponse arriving = await((l, e) -> api.planTrip("ttc", new TripPlace("a", 43.6440, -79.4025),
                new TripPlace("b", 43.6505, -79.3712), option, l, e));
        assertTrue(arriving.getPlan().getItineraries().get(0).getEndTime() <= noon.getTimeInMillis());
    }

    @Test
    public void inviteRegistersTheDevice() {
        Invite invite = new Invite();
        invite.setDeviceid("device-1");
        invite.setCodeallowed(true);
        // The server must allow a code, leave removeads off and return a code for the registered
        // device.
        DeviceStatus status = await((l, e) -> api.createInvite(invite, l, e));
        assertTrue(status.isCodeallowed());
        assertFalse(status.isremoveads());
        assertNotNull(status.getCode());
    }
}
