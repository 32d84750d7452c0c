/*
 * Loads a bundled JSON file of routes once into a process-wide singleton and serves it as model
 * objects. The first getInstance call parses the file. The getters look a route up by its string
 * key; directions and stops are copied into new Direction and CommonModel objects, while shapes
 * are returned as the parsed lists themselves. An unknown route yields an empty list rather than
 * null.
 */
package com.mellavio.myttc.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Database.Model.Direction;
import com.mellavio.transitprediction.Database.Model.Shape;
import com.mellavio.transitprediction.Database.Model.Stop;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The TTC's surface routes (streetcars and buses) as the app ships them (assets/ttc_routes.json):
 * each route's directions with their stops in order, and the route's shapes.
 */
public class RouteDatabase {
    /**
     * Created once under the class lock and never reset.
     */
    private static RouteDatabase instance;
    private final Map<String, TtcRoute> routes;

    /**
     * Field names must match the JSON keys, because Gson maps values by field name.
     */
    static class TtcRoute {
        List<TtcDirection> directions;
        List<List<Shape>> shapes;
    }

    static class TtcDirection {
        int direction_id;
        String trip_head_sign;
        List<Stop> stops;
    }

    private RouteDatabase(Context context) {
        try (InputStreamReader reader = new InputStreamReader(context.getAssets().open("ttc_routes.json"), StandardCharsets.UTF_8)) {
            routes = new Gson().fromJson(reader, new TypeToken<Map<String, TtcRoute>>() {
            }.getType());
        } catch (Exception e) {
            // A missing or unparsable asset makes the first getInstance call throw; instance stays
            // null, so the next call tries again.
            throw new IllegalStateException("ttc_routes.json", e);
        }
    }

    public static synchronized RouteDatabase getInstance(Context context) {
        if (instance == null)
            instance = new RouteDatabase(context.getApplicationContext());
        return instance;
    }

    public List<Direction> getDirections(String route) {
        List<Direction> directions = new ArrayList<>();
        TtcRoute r = routes.get(route);
        if (r != null)
            for (TtcDirection d : r.directions)
                directions.add(new Direction(0, d.direction_id, d.trip_head_sign, 0));
        return directions;
    }

    /** The stops of the route's direction with this head sign, as stop rows (type 6) of agency ttc. */
    public List<CommonModel> getStops(String route, String towards) {
        List<CommonModel> stops = new ArrayList<>();
        TtcRoute r = routes.get(route);
        if (r != null)
            for (TtcDirection d : r.directions)
                if (d.trip_head_sign.equals(towards))
                    for (Stop s : d.stops) {
                        // A new Stop is built so that the requested head sign and route are filled
                        // in on every row.
                        Stop stop = new Stop(s.getStop_id(), s.getStop_name(), s.getStop_lat(), s.getStop_lon(), s.getStop_code(), towards, route, "ttc");
                        stop.setDataSource(0);
                        stops.add(new CommonModel(stop, CommonModel.Stop));
                    }
        return stops;
    }

    public List<List<Shape>> getTtcShapes(String route) {
        TtcRoute r = routes.get(route);
        // Returns the route's own parsed list, not a copy, so a change made by a caller is seen by
        // every later caller.
        return r == null ? Collections.<List<Shape>>emptyList() : r.shapes;
    }
}
