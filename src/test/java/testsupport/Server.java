/*
 * Sets up the shared test environment. Loading the class sets the time zone and starts
 * server.TransitServer, and the first call to any static method here triggers that load. city sets
 * a city up as after a launcher pick, idleUntil pumps the main looper while background answers
 * arrive, and await turns a listener-based API call into a returned value. city and await both
 * depend on idleUntil, and await also calls start() so the server is up before the request.
 */
package testsupport;

import android.os.Looper;

import com.android.volley.Response;

import org.robolectric.Shadows;

import java.util.concurrent.atomic.AtomicReference;

/** Starts the stand-in transit server once, and waits on the main looper for Volley's answers. */
public class Server {
    static {
        // The device's time zone is one where it is about midday now, so that the stand-in's day
        // of trips (00:00 to 23:59) has arrivals before and after now whenever the tests run.
        int hourInUtc = java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getHour();
        // The offset is 12 minus the UTC hour. At 03:00 UTC the zone is UTC+9 and local time is
        // 12:00; at 20:00 UTC it is UTC-8. Offsets stay between -11 and +12.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(12 - hourInUtc)));
        try {
            server.TransitServer.start();
        } catch (Exception e) {
            // If the server fails to start, class loading fails, and so does every test that uses
            // Server.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Has no body; calling it loads the class and so runs the static setup above, once.
     */
    public static void start() {
    }

    /** Sets the city up as the launcher does after a pick: its routes stored, its settings saved. */
    public static void city(android.content.Context context, String name) {
        // Both databases are forgotten before the city is fetched and stored, so the saves below
        // open new instances.
        forget(app.db.TransitDatabase.class);
        forget(app.db.TransitDatabase2.class);
        com.mellavio.transitprediction.Database.Model.City city = await((l, e) -> new app.transit.api.TransitApi(context).getRoutesByCity(name, l, e));
        app.db.TransitDatabase2.getInstance(context).saveCity(city, false);
        com.mellavio.myttc.Util.Preferences.saveCitySettings(context, city, false);
        com.mellavio.myttc.App.setCityName(name);
        com.mellavio.myttc.App.getDatabase(context).createTables();
        // These two values are written after the settings save, so they replace whatever
        // saveCitySettings stored for them.
        com.mellavio.myttc.Util.Preferences.putBoolean(context, com.mellavio.myttc.Util.Preferences.PrefKey.RELOAD_TRANSIT_DATA, false);
        com.mellavio.myttc.Util.Preferences.putString(context, com.mellavio.myttc.Util.Preferences.PrefKey.AGENCY_FILTER_AVAILABLE, "");
    }

    /** Drops a store's open instance, so this test's fresh data directory gets a fresh database. */
    private static void forget(Class<?> store) {
        try {
            // The store class must have a static field named instance, and a missing field ends
            // the test with an IllegalStateException.
            java.lang.reflect.Field instance = store.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until condition holds, for at most ten seconds. */
    public static void idleUntil(java.util.function.BooleanSupplier condition) {
        // The deadline is ten seconds away. The condition is checked before each pass, so a
        // condition that is already true causes no waiting.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives background threads, such as Volley's network threads, time
                // to post their answers.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One more idle after the condition holds runs any work posted alongside it, such as
        // adapter updates queued by the same answer.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls the API with a listener and returns what it delivers; a Volley error fails the test. */
    public static <T> T await(java.util.function.BiConsumer<Response.Listener<T>, Response.ErrorListener> call) {
        start();
        // The answer is boxed in an array, with one element for a result and two for an error, so
        // a null result still ends the wait.
        AtomicReference<Object[]> box = new AtomicReference<>();
        call.accept(result -> box.set(new Object[]{result}), error -> box.set(new Object[]{null, error}));
        idleUntil(() -> box.get() != null);
        if (box.get().length > 1)
            throw new AssertionError("request failed: " + box.get()[1]);
        // The cast is unchecked; T comes only from the listener type the caller supplied.
        @SuppressWarnings("unchecked") T result = (T) box.get()[0];
        return result;
    }
}
