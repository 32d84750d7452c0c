package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.transit.core.util.ApiConstants;
import app.transit.core.util.ApiUrls;

/**
 * Stand-in for the app's own transit backend, which can't be had here: a small HTTP server on
 * 127.0.0.1 (the port of ApiUrls.SERVER) that answers every endpoint TransitApi and the app's tasks call from one data
 * file (transit-data.json: cities, agencies, routes with their stops, run times and headways,
 * alerts, places, weather). Each answer is computed from the request, the data and the clock:
 * next arrivals from the trips' stop times, vehicle positions along the route, nearby stops by
 * distance, a walk-ride-walk trip plan, address search by name and reverse geocoding to the nearest
 * place.
 * Run on its own: java -cp target/classes:... server.TransitServer (see the README).
 */
public class TransitServer {
    private static final double WALK_METRES_PER_SECOND = 1.3;
    private static final Gson GSON = new Gson();

    private final JsonObject data;
    private final JsonObject stops;
    private final List<Direction> directions = new ArrayList<>();
    private final Map<String, Integer> invites = new HashMap<>();
    private HttpServer http;

    /** One direction of a route: its stops in order with minutes from the first, and its headway. */
    static class Direction {
        JsonObject city, agency, route;
        int directionId;
        String headsign;
        List<String> stops = new ArrayList<>();
        List<Integer> minutes = new ArrayList<>();
        int first, last, every;

        String agencyName() {
            return agency.get("name").getAsString();
        }

        String routeName() {
            return route.get("route_short_name").getAsString();
        }

        /** Seconds after midnight at which trip k reaches stop index i. */
        int time(int k, int i) {
            return first + k * every + minutes.get(i) * 60;
        }

        int trips() {
            return (last - first) / every + 1;
        }

        String tripId(int k) {
            return agencyName() + "-" + routeName() + "-" + directionId + "-" + k;
        }

        String vehicleId(int k) {
            return String.valueOf(1000 + Math.abs((routeName() + directionId).hashCode() % 80) * 100 + k % 100);
        }
    }

    public TransitServer() throws IOException {
        try (InputStreamReader reader = new InputStreamReader(
                TransitServer.class.getResourceAsStream("/server/transit-data.json"), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, JsonObject.class);
        }
        stops = data.getAsJsonObject("stops");
        for (JsonElement c : data.getAsJsonArray("cities"))
            for (JsonElement a : c.getAsJsonObject().getAsJsonArray("agencies"))
                for (JsonElement r : a.getAsJsonObject().getAsJsonArray("routes"))
                    for (int d = 0; d < 2; d++)
                        directions.add(direction(c.getAsJsonObject(), a.getAsJsonObject(), r.getAsJsonObject(), d));
    }

    private static Direction direction(JsonObject city, JsonObject agency, JsonObject route, int id) {
        Direction d = new Direction();
        d.city = city;
        d.agency = agency;
        d.route = route;
        d.directionId = id;
        d.headsign = route.getAsJsonArray("headsigns").get(id).getAsString();
        JsonArray s = route.getAsJsonArray("stops"), m = route.getAsJsonArray("minutes");
        int total = m.get(m.size() - 1).getAsInt();
        for (int i = 0; i < s.size(); i++) {
            int j = id == 0 ? i : s.size() - 1 - i;
            d.stops.add(s.get(j).getAsString());
            d.minutes.add(id == 0 ? m.get(j).getAsInt() : total - m.get(j).getAsInt());
        }
        d.first = clock(route.get("first").getAsString());
        d.last = clock(route.get("last").getAsString());
        d.every = route.get("every").getAsInt() * 60;
        return d;
    }

    private static int clock(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60;
    }

    private static TransitServer running;

    /** Starts the server on the port of ApiUrls.SERVER; a server already there is used as it is. */
    public static synchronized void start() throws IOException {
        TransitServer server = new TransitServer();
        try {
            server.listen(URI.create(ApiUrls.SERVER).getPort());
            running = server;
        } catch (BindException alreadyRunning) {
            // another class loader of this JVM (or another process) serves the port already
        }
    }

    /** Stops the server this class started, as if the backend went down. */
    public static synchronized void stop() {
        if (running != null)
            running.http.stop(0);
        running = null;
    }

    public void listen(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        new TransitServer().listen(URI.create(ApiUrls.SERVER).getPort());
        System.out.println("Transit stand-in server at " + ApiUrls.SERVER);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        int status = 200;
        String type = "application/json; charset=utf-8";
        Object body;
        try {
            if (path.equals("/feed")) {
                type = "text/xml; charset=utf-8";
                body = "vehicleLocations".equals(q.get("command")) ? feedVehicles(q) : feedPredictions(q);
            } else if (path.startsWith("/api/") && !ApiConstants.PRAGMA_VALUE.equals(exchange.getRequestHeaders().getFirst("X-Pragma"))
                    || !path.startsWith("/api/") && exchange.getRequestHeaders().getFirst(ApiConstants.AUTH_HEADER_NAME) == null) {
                status = 401;
                body = error("not authorised");
            } else {
                body = answer(path, q, exchange);
            }
            if (body == null) {
                status = 404;
                body = error("unknown endpoint " + path);
            }
        } catch (RuntimeException e) {
            status = 400;
            body = error(String.valueOf(e));
        }
        if (body instanceof byte[])
            type = "image/png";
        byte[] bytes = body instanceof byte[] ? (byte[]) body : (body instanceof String ? (String) body : GSON.toJson(body)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object answer(String path, Map<String, String> q, HttpExchange exchange) throws IOException {
        switch (path) {
            case "/city-api/city/getAll": return cities();
            case "/city-api/city/getRoutesByCity": return cityWithRoutes(q.get("city"));
            case "/invite-api/appInvite/Create": return invite(exchange);
            case "/api/transitData/getDirections": return directionsOf(q.get("agency"), q.get("route"));
            case "/api/transitData/getStops": return stopsOf(q);
            case "/api/transitData/getPredictions": return predictions(q.get("agency"), q.get("stopId"), q.get("stopCode"), q.get("route"));
            case "/api/transitData/getVehicleLocation": return vehicles(q.get("agency"), q.get("route"));
            case "/api/transitData/getPath": return path(q.get("tripid"), q.get("agency"), q.get("route"));
            case "/api/transitData/getNearby": return nearby(q);
            case "/api/transitData/getStop": return stop(q.get("agency"), q.get("stopId"));
            case "/api/transitData/getTimetable": return timetable(q, false);
            case "/api/transitData/getScheduledArrival": return timetable(q, true);
            case "/api/transitData/getCrowdedVehicles": return crowded(q.get("vehicles"));
            case "/api/transitData/searchAddress": return searchAddress(q);
            case "/api/transitData/ReverseGeocode": return reverseGeocode(doubleParam(q, "lat"), doubleParam(q, "lon"));
            case "/api/transitData/planTrip_v1": return planTrip(q);
            case "/api/transitAlert/getByRoutes": return alerts(q.get("agency"), q.get("routes"));
            case "/api/transitAlert/getV1": return alerts(q.get("agency"), null);
            case "/api/weather/get": return weather(q);
            case "/api/version/check": return data.get("version");
            case "/api/transitMessage/get": return messages(q.get("city"));
            case "/api/transitMap/download": return transitMap(q.get("name"));
            default: return null;
        }
    }

    // ---- cities and routes

    private JsonArray cities() {
        JsonArray out = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("cities")) {
            JsonObject city = c.getAsJsonObject().deepCopy();
            city.remove("weather");
            for (JsonElement a : city.getAsJsonArray("agencies"))
                a.getAsJsonObject().remove("routes");
            out.add(city);
        }
        return out;
    }

    private JsonObject cityWithRoutes(String name) {
        for (JsonElement c : data.getAsJsonArray("cities")) {
            if (!c.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(name))
                continue;
            JsonObject city = c.getAsJsonObject().deepCopy();
            city.remove("weather");
            for (JsonElement a : city.getAsJsonArray("agencies"))
                for (JsonElement r : a.getAsJsonObject().getAsJsonArray("routes")) {
                    JsonObject route = r.getAsJsonObject();
                    JsonArray dirs = new JsonArray();
                    for (Direction d : directions)
                        if (d.route.get("route_short_name").equals(route.get("route_short_name")) && d.agency.get("name").equals(a.getAsJsonObject().get("name")))
                            dirs.add(directionJson(d));
                    for (String key : new String[]{"headsigns", "stops", "minutes", "first", "last", "every"})
                        route.remove(key);
                    route.add("directions", dirs);
                }
            return city;
        }
        throw new IllegalArgumentException("no city " + name);
    }

    private JsonObject directionJson(Direction d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", directions.indexOf(d) + 1);
        o.addProperty("direction_id", d.directionId);
        o.addProperty("trip_head_sign", d.headsign);
        o.addProperty("route_short_name", d.routeName());
        o.addProperty("routeBranch", d.routeName());
        return o;
    }

    private List<Direction> of(String agency, String route) {
        List<Direction> out = new ArrayList<>();
        for (Direction d : directions)
            if ((agency == null || agencyMatches(agency, d)) && (route == null || d.routeName().equalsIgnoreCase(route)))
                out.add(d);
        return out;
    }

    /** An agency parameter names one agency, or several ('a','b' or a,b). */
    private static boolean agencyMatches(String agency, Direction d) {
        for (String a : agency.replace("'", "").split("[,;\\s]+"))
            if (a.equalsIgnoreCase(d.agencyName()) || a.equalsIgnoreCase("sf-muni") && d.agencyName().equals("sfmuni"))
                return true;
        return false;
    }

    private JsonArray directionsOf(String agency, String route) {
        JsonArray out = new JsonArray();
        for (Direction d : of(agency, route))
            out.add(directionJson(d));
        return out;
    }

    private JsonObject stopsOf(Map<String, String> q) {
        int directionId = Integer.parseInt(q.get("directionId"));
        JsonObject out = new JsonObject();
        JsonArray list = new JsonArray();
        for (Direction d : of(q.get("agency"), q.get("route")))
            if (d.directionId == directionId) {
                for (int i = 0; i < d.stops.size(); i++)
                    list.add(stopJson(d, i, null));
                out.add("path", shape(d));
            }
        out.add("stops", list);
        return out;
    }

    private JsonArray shape(Direction d) {
        JsonArray path = new JsonArray();
        for (String id : d.stops) {
            JsonObject p = new JsonObject();
            p.addProperty("shape_pt_lat", lat(id));
            p.addProperty("shape_pt_lon", lon(id));
            path.add(p);
        }
        return path;
    }

    private JsonArray path(String tripId, String agency, String route) {
        for (Direction d : of(agency, route))
            if (tripId != null && tripId.startsWith(d.agencyName() + "-" + d.routeName() + "-" + d.directionId + "-"))
                return shape(d);
        List<Direction> ds = of(agency, route);
        return ds.isEmpty() ? new JsonArray() : shape(ds.get(0));
    }

    // ---- stops

    private JsonObject stopJson(Direction d, int index, double[] from) {
        String id = d.stops.get(index);
        JsonObject s = stops.getAsJsonObject(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", index + 1);
        o.addProperty("stop_id", id);
        o.addProperty("stop_code", s.get("code").getAsString());
        o.addProperty("stop_name", s.get("name").getAsString());
        o.addProperty("stop_lat", s.get("lat").getAsDouble());
        o.addProperty("stop_lon", s.get("lon").getAsDouble());
        o.addProperty("direction_id", d.directionId);
        o.addProperty("route_short_name", d.routeName());
        o.addProperty("route_long_name", d.route.get("route_long_name").getAsString());
        o.addProperty("routeBranch", d.routeName());
        o.addProperty("trip_head_sign", d.headsign);
        o.addProperty("route_type", d.route.get("route_type").getAsInt());
        o.addProperty("route_color", d.route.get("route_color").getAsString());
        o.addProperty("route_text_color", d.route.get("route_text_color").getAsString());
        o.addProperty("agency", d.agencyName());
        o.addProperty("agency_color", d.agency.get("color").getAsString());
        o.addProperty("agency_text_color", d.agency.get("textColor").getAsString());
        o.addProperty("agency_friendly_name", d.agency.get("friendlyName").getAsString());
        o.addProperty("dataSource", d.agency.get("datasource").getAsInt());
        if (from != null) {
            o.addProperty("distance", Math.round(distance(from[0], from[1], lat(id), lon(id))));
            o.addProperty("heading", bearing(from[0], from[1], lat(id), lon(id)));
        }
        return o;
    }

    private JsonObject stop(String agency, String stopId) {
        for (Direction d : of(agency, null))
            for (int i = 0; i < d.stops.size(); i++)
                if (matches(d.stops.get(i), stopId, stopId))
                    return stopJson(d, i, null);
        throw new IllegalArgumentException("no stop " + stopId);
    }

    private boolean matches(String id, String stopId, String stopCode) {
        return id.equals(stopId) || stops.getAsJsonObject(id).get("code").getAsString().equals(stopCode);
    }

    private JsonArray nearby(Map<String, String> q) {
        double[] here = {doubleParam(q, "lat"), doubleParam(q, "lon")};
        boolean groupByStop = Boolean.parseBoolean(q.get("groupByStop"));
        Map<String, JsonObject> found = new LinkedHashMap<>();
        for (Direction d : directions) {
            if (q.get("agency") != null && !q.get("agency").equals("null") && !agencyMatches(q.get("agency"), d))
                continue;
            for (int i = 0; i < d.stops.size(); i++) {
                String id = d.stops.get(i);
                if (distance(here[0], here[1], lat(id), lon(id)) > 1500)
                    continue;
                String key = groupByStop ? id : id + "/" + d.routeName() + "/" + d.directionId;
                JsonObject stop = found.get(key);
                if (stop == null) {
                    stop = stopJson(d, i, here);
                    stop.addProperty("allRoutes", d.routeName());
                    stop.add("predictions", new JsonArray());
                    found.put(key, stop);
                } else if (!(", " + stop.get("allRoutes").getAsString() + ",").contains(", " + d.routeName() + ",")) {
                    stop.addProperty("allRoutes", stop.get("allRoutes").getAsString() + ", " + d.routeName());
                }
                JsonObject p = prediction(d, i);
                if (p != null)
                    stop.getAsJsonArray("predictions").add(p);
            }
        }
        List<JsonObject> list = new ArrayList<>(found.values());
        list.sort(Comparator.comparingDouble(o -> o.get("distance").getAsDouble()));
        JsonArray out = new JsonArray();
        list.forEach(out::add);
        return out;
    }

    // ---- arrivals

    private static int now() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
    }

    /** The next (at most three) arrivals of direction d at stop index i, or null when none is left today. */
    private JsonObject prediction(Direction d, int i) {
        int now = now();
        JsonArray minutes = new JsonArray(), vehicles = new JsonArray(), trips = new JsonArray();
        for (int k = 0; k < d.trips() && minutes.size() < 3; k++) {
            int t = d.time(k, i);
            if (t >= now && d.first + k * d.every <= now + 3600) {
                minutes.add((t - now) / 60);
                vehicles.add(d.vehicleId(k));
                trips.add(d.tripId(k));
            }
        }
        if (minutes.size() == 0)
            return null;
        JsonObject p = new JsonObject();
        p.addProperty("route", d.routeName());
        p.addProperty("routeTitle", d.route.get("route_long_name").getAsString());
        p.addProperty("routeBranch", d.routeName());
        p.addProperty("towards", d.headsign);
        p.add("minutes", minutes);
        p.add("vehicles", vehicles);
        p.add("trips", trips);
        p.addProperty("trip_id", trips.get(0).getAsString());
        p.addProperty("route_type", d.route.get("route_type").getAsInt());
        p.addProperty("layout", 0);
        p.addProperty("canTrackBuses", true);
        p.addProperty("agency", d.agencyName());
        p.addProperty("agency_color", d.agency.get("color").getAsString());
        p.addProperty("agency_text_color", d.agency.get("textColor").getAsString());
        p.addProperty("agency_friendly_name", d.agency.get("friendlyName").getAsString());
        p.addProperty("route_color", d.route.get("route_color").getAsString());
        p.addProperty("route_text_color", d.route.get("route_text_color").getAsString());
        return p;
    }

    private JsonArray predictions(String agency, String stopId, String stopCode, String route) {
        JsonArray out = new JsonArray();
        for (Direction d : of(agency, route))
            for (int i = 0; i < d.stops.size() - 1; i++)
                if (matches(d.stops.get(i), stopId, stopCode)) {
                    JsonObject p = prediction(d, i);
                    if (p != null)
                        out.add(p);
                }
        return out;
    }

    /** The XML feed: predictions by stop code (stopId) or by stop id (s), optionally for one route (r). */
    private String feedPredictions(Map<String, String> q) {
        String code = q.get("stopId"), id = q.get("s");
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<body>\n");
        for (Direction d : of(q.get("a"), q.get("r")))
            for (int i = 0; i < d.stops.size() - 1; i++) {
                if (!matches(d.stops.get(i), id, code))
                    continue;
                JsonObject p = prediction(d, i);
                if (p == null)
                    continue;
                xml.append(String.format("<predictions routeTitle=\"%s-%s\" routeTag=\"%s\">\n<direction title=\"%s\">\n",
                        esc(d.routeName()), esc(d.route.get("route_long_name").getAsString()), esc(d.routeName()), esc(d.headsign)));
                for (int n = 0; n < p.getAsJsonArray("minutes").size(); n++)
                    xml.append(String.format("<prediction minutes=\"%s\" vehicle=\"%s\" tripTag=\"%s\" branch=\"%s\"/>\n",
                            p.getAsJsonArray("minutes").get(n).getAsString(), p.getAsJsonArray("vehicles").get(n).getAsString(),
                            p.getAsJsonArray("trips").get(n).getAsString(), esc(d.routeName())));
                xml.append("</direction>\n</predictions>\n");
            }
        return xml.append("</body>\n").toString();
    }

    private List<JsonObject> vehicleList(String agency, String route) {
        int now = now();
        List<JsonObject> out = new ArrayList<>();
        for (Direction d : of(agency, route))
            for (int k = 0; k < d.trips(); k++) {
                int start = d.time(k, 0), end = d.time(k, d.stops.size() - 1);
                if (now < start || now >= end)
                    continue;
                int i = 0;
                while (d.time(k, i + 1) <= now)
                    i++;
                String a = d.stops.get(i), b = d.stops.get(i + 1);
                double f = (now - d.time(k, i)) / (double) (d.time(k, i + 1) - d.time(k, i));
                JsonObject v = new JsonObject();
                v.addProperty("id", d.vehicleId(k));
                v.addProperty("lat", lat(a) + (lat(b) - lat(a)) * f);
                v.addProperty("lon", lon(a) + (lon(b) - lon(a)) * f);
                v.addProperty("secSinceReport", String.valueOf(now % 20));
                v.addProperty("heading", String.valueOf(Math.round(bearing(lat(a), lon(a), lat(b), lon(b)))));
                v.addProperty("isPredictable", "true");
                v.addProperty("layout", d.route.get("route_type").getAsInt() == 1 ? 2 : 1);
                v.addProperty("tripId", d.tripId(k));
                out.add(v);
            }
        return out;
    }

    private JsonArray vehicles(String agency, String route) {
        JsonArray out = new JsonArray();
        vehicleList(agency, route).forEach(out::add);
        return out;
    }

    private String feedVehicles(Map<String, String> q) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n<body>\n");
        for (JsonObject v : vehicleList(q.get("a"), q.get("r")))
            xml.append(String.format(Locale.ENGLISH, "<vehicle id=\"%s\" routeTag=\"%s\" lat=\"%.6f\" lon=\"%.6f\" secsSinceReport=\"%s\" heading=\"%s\" predictable=\"true\"/>\n",
                    v.get("id").getAsString(), esc(q.get("r")), v.get("lat").getAsDouble(), v.get("lon").getAsDouble(),
                    v.get("secSinceReport").getAsString(), v.get("heading").getAsString()));
        return xml.append("</body>\n").toString();
    }

    /** Crowding grows with the rush hours: level 1 (seats) to 3 (full). */
    private JsonArray crowded(String vehicles) {
        int hour = now() / 3600;
        boolean rush = hour >= 7 && hour < 10 || hour >= 16 && hour < 19;
        JsonArray out = new JsonArray();
        for (String id : vehicles.split(",")) {
            JsonObject o = new JsonObject();
            o.addProperty("VehicleId", id);
            o.addProperty("Level", (rush ? 2 : 1) + (Integer.parseInt(id) % 2));
            out.add(o);
        }
        return out;
    }

    /** The day's arrivals at a stop: timetable rows (layout 7) or scheduled arrivals, their times as HHmmss numbers. */
    private JsonArray timetable(Map<String, String> q, boolean scheduled) {
        int from = scheduled ? 0 : now();
        JsonArray out = new JsonArray();
        for (Direction d : of(q.get("agency"), q.get("route")))
            for (int i = 0; i < d.stops.size() - 1; i++) {
                if (!matches(d.stops.get(i), q.get("stopId"), q.get("stopCode")))
                    continue;
                for (int k = 0; k < d.trips(); k++) {
                    int t = d.time(k, i);
                    if (t < from)
                        continue;
                    JsonObject o = new JsonObject();
                    o.addProperty("arrival_time", t / 3600 * 10000 + t / 60 % 60 * 100 + t % 60);
                    if (scheduled) {
                        o.addProperty("trip_headsign", d.headsign);
                    } else {
                        o.addProperty("layout", 7);
                        o.addProperty("route", d.routeName());
                        o.addProperty("routeBranch", d.routeName());
                        o.addProperty("towards", d.headsign);
                        o.addProperty("trip_id", d.tripId(k));
                    }
                    out.add(o);
                }
            }
        return out;
    }

    /** A map an agency lists, as an image (the same placeholder picture for each), or none for other names. */
    private Object transitMap(String name) throws IOException {
        for (JsonElement c : data.getAsJsonArray("cities"))
            for (JsonElement a : c.getAsJsonObject().getAsJsonArray("agencies"))
                if (a.getAsJsonObject().has("maps"))
                    for (JsonElement m : a.getAsJsonObject().getAsJsonArray("maps"))
                        if (m.getAsJsonObject().get("name").getAsString().equals(name))
                            try (InputStream in = TransitServer.class.getResourceAsStream("/server/transit-map.png")) {
                                return in.readAllBytes();
                            }
        return null;
    }

    // ---- alerts, weather, invites

    private JsonArray alerts(String agency, String routes) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("alerts")) {
            JsonObject a = e.getAsJsonObject();
            if (!a.get("agency").getAsString().equalsIgnoreCase(agency))
                continue;
            boolean affected = routes == null;
            if (routes != null)
                for (String r : routes.split(";"))
                    affected |= a.get("routes").getAsString().equalsIgnoreCase(r);
            if (affected) {
                JsonObject alert = a.deepCopy();
                alert.addProperty("affectedRoutes", a.get("routes").getAsString());
                alert.addProperty("layout", 1);
                out.add(alert);
            }
        }
        return out;
    }

    private JsonObject weather(Map<String, String> q) {
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement e : data.getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            double dist = q.get("city") != null
                    ? ((c.get("name").getAsString() + "," + c.get("country").getAsString()).equalsIgnoreCase(q.get("city")) ? 0 : Double.MAX_VALUE)
                    : distance(doubleParam(q, "lat"), doubleParam(q, "lon"), c.get("lat").getAsDouble(), c.get("lon").getAsDouble());
            if (dist < bestDistance) {
                bestDistance = dist;
                best = c;
            }
        }
        if (best == null)
            throw new IllegalArgumentException("no weather for " + q);
        JsonObject w = best.getAsJsonObject("weather").deepCopy();
        w.addProperty("cityName", best.get("name").getAsString());
        w.addProperty("lat", best.get("lat").getAsDouble());
        w.addProperty("lon", best.get("lon").getAsDouble());
        return w;
    }

    private JsonArray messages(String city) {
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("messages"))
            if (e.getAsJsonObject().get("city").getAsString().equalsIgnoreCase(city)) {
                JsonObject message = e.getAsJsonObject().deepCopy();
                message.addProperty("url", ApiUrls.SERVER + message.get("url").getAsString());
                out.add(message);
            }
        return out;
    }

    /** Registers a device: the code is derived from its id, install counts the registrations of that code. */
    private synchronized JsonObject invite(HttpExchange exchange) throws IOException {
        JsonObject request = GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
        String device = request.has("deviceid") ? request.get("deviceid").getAsString() : "";
        String code = request.has("code") && !request.get("code").isJsonNull() ? request.get("code").getAsString()
                : Integer.toString(Math.abs(device.hashCode()) % 1679616, 36).toUpperCase(Locale.ENGLISH);
        invites.merge(code, 1, Integer::sum);
        JsonObject status = new JsonObject();
        status.addProperty("codeallowed", request.has("codeallowed") && request.get("codeallowed").getAsBoolean());
        status.addProperty("code", code);
        status.addProperty("install", invites.get(code));
        status.addProperty("removeads", false);
        status.addProperty("x_chavi", Base64.getEncoder().encodeToString(("key-" + code).getBytes(StandardCharsets.UTF_8)));
        return status;
    }

    // ---- places and trips

    private JsonObject place(String address, String subTitle, double lat, double lon) {
        JsonObject o = new JsonObject();
        o.addProperty("address", address);
        o.addProperty("subTitle", subTitle);
        o.addProperty("lat", lat);
        o.addProperty("lon", lon);
        return o;
    }

    /** Places, then stops, whose names hold every word of the query, nearest first. */
    private JsonArray searchAddress(Map<String, String> q) {
        double lat = doubleParam(q, "lat"), lon = doubleParam(q, "lon");
        String[] words = q.getOrDefault("query", "").toLowerCase(Locale.ENGLISH).trim().split("\\s+");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : allPlaces()) {
            String text = (p.get("address").getAsString() + " " + p.get("subTitle").getAsString()).toLowerCase(Locale.ENGLISH);
            boolean all = true;
            for (String w : words)
                all &= text.contains(w);
            if (all)
                found.add(p);
        }
        found.sort(Comparator.comparingDouble(p -> distance(lat, lon, p.get("lat").getAsDouble(), p.get("lon").getAsDouble())));
        JsonArray out = new JsonArray();
        found.stream().limit(10).forEach(out::add);
        return out;
    }

    private List<JsonObject> allPlaces() {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("places"))
            all.add(e.getAsJsonObject());
        for (Map.Entry<String, JsonElement> s : stops.entrySet()) {
            JsonObject stop = s.getValue().getAsJsonObject();
            all.add(place(stop.get("name").getAsString(), "Stop " + stop.get("code").getAsString(), stop.get("lat").getAsDouble(), stop.get("lon").getAsDouble()));
        }
        return all;
    }

    private JsonObject reverseGeocode(double lat, double lon) {
        JsonObject best = null;
        for (JsonObject p : allPlaces())
            if (best == null || distance(lat, lon, p.get("lat").getAsDouble(), p.get("lon").getAsDouble())
                    < distance(lat, lon, best.get("lat").getAsDouble(), best.get("lon").getAsDouble()))
                best = p;
        return place(best.get("address").getAsString(), best.get("subTitle").getAsString(), lat, lon);
    }

    /**
     * Walk to a stop within 2 km, ride one direction of a route, walk to the destination. Departing
     * at (or arriving by) the given time; the best ride of each direction, soonest arrival first.
     */
    private JsonObject planTrip(Map<String, String> q) {
        String[] f = q.get("fromPlace").split(","), t = q.get("toPlace").split(",");
        double fLat = Double.parseDouble(f[0]), fLon = Double.parseDouble(f[1]), tLat = Double.parseDouble(t[0]), tLon = Double.parseDouble(t[1]);
        boolean arriveBy = Boolean.parseBoolean(q.get("arriveBy"));
        int time = q.get("time") == null ? now() : clock(q.get("time"));
        Calendar day = Calendar.getInstance();
        if (q.get("date") != null) {
            String[] mdy = q.get("date").split("-");
            day.set(Integer.parseInt(mdy[2]), Integer.parseInt(mdy[0]) - 1, Integer.parseInt(mdy[1]));
        }
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long midnight = day.getTimeInMillis();

        List<JsonObject> itineraries = new ArrayList<>();
        for (Direction d : directions) {
            JsonObject best = null;
            for (int i = 0; i < d.stops.size(); i++)
                for (int j = i + 1; j < d.stops.size(); j++) {
                    double walk1 = distance(fLat, fLon, lat(d.stops.get(i)), lon(d.stops.get(i)));
                    double walk2 = distance(lat(d.stops.get(j)), lon(d.stops.get(j)), tLat, tLon);
                    if (walk1 > 2000 || walk2 > 2000)
                        continue;
                    int w1 = (int) (walk1 / WALK_METRES_PER_SECOND), w2 = (int) (walk2 / WALK_METRES_PER_SECOND);
                    int trip = -1;
                    for (int k = 0; k < d.trips(); k++)
                        if (arriveBy ? d.time(k, j) + w2 <= time : d.time(k, i) >= time + w1) {
                            trip = k;
                            if (!arriveBy)
                                break;
                        }
                    if (trip < 0)
                        continue;
                    JsonObject it = itinerary(d, trip, i, j, midnight, fLat, fLon, tLat, tLon, w1, w2);
                    if (best == null || (arriveBy ? it.get("startTime").getAsLong() > best.get("startTime").getAsLong()
                            : it.get("endTime").getAsLong() < best.get("endTime").getAsLong()))
                        best = it;
                }
            if (best != null)
                itineraries.add(best);
        }
        JsonObject response = new JsonObject();
        if (itineraries.isEmpty()) {
            response.addProperty("error", "No trip found: no stop within walking distance of both places.");
            return response;
        }
        itineraries.sort(Comparator.comparingLong(o -> o.get("endTime").getAsLong()));
        JsonArray list = new JsonArray();
        itineraries.stream().limit(Integer.parseInt(q.getOrDefault("numItineraries", "6"))).forEach(list::add);
        JsonObject plan = new JsonObject();
        plan.add("itineraries", list);
        response.add("plan", plan);
        return response;
    }

    private JsonObject itinerary(Direction d, int k, int i, int j, long midnight, double fLat, double fLon,
                                 double tLat, double tLon, int w1, int w2) {
        long board = midnight + d.time(k, i) * 1000L, alight = midnight + d.time(k, j) * 1000L;
        JsonObject from = tripPlace("Origin", null, fLat, fLon), to = tripPlace("Destination", null, tLat, tLon);
        JsonObject boardStop = stopPlace(d.stops.get(i)), alightStop = stopPlace(d.stops.get(j));
        JsonArray legs = new JsonArray();
        legs.add(walk(from, boardStop, board - w1 * 1000L, w1));
        JsonObject ride = new JsonObject();
        ride.addProperty("mode", new String[]{"TRAM", "SUBWAY", "RAIL", "BUS"}[d.route.get("route_type").getAsInt()]);
        ride.addProperty("transitLeg", true);
        ride.addProperty("routeType", d.route.get("route_type").getAsInt());
        ride.addProperty("routeShortName", d.routeName());
        ride.addProperty("routeLongName", d.route.get("route_long_name").getAsString());
        ride.addProperty("routeBranch", d.routeName());
        ride.addProperty("agencyId", d.agencyName());
        ride.addProperty("routeId", d.routeName());
        ride.addProperty("routeColor", d.route.get("route_color").getAsString());
        ride.addProperty("routeTextColor", d.route.get("route_text_color").getAsString());
        ride.addProperty("headsign", d.headsign);
        ride.addProperty("agencyName", d.agencyName());
        ride.addProperty("startTime", board);
        ride.addProperty("duration", (alight - board) / 1000);
        ride.add("from", boardStop);
        ride.add("to", alightStop);
        JsonArray intermediate = new JsonArray();
        List<double[]> points = new ArrayList<>();
        for (int n = i; n <= j; n++) {
            if (n > i && n < j)
                intermediate.add(stopPlace(d.stops.get(n)));
            points.add(new double[]{lat(d.stops.get(n)), lon(d.stops.get(n))});
        }
        ride.add("intermediateStops", intermediate);
        ride.add("legGeometry", geometry(points));
        ride.addProperty("distance", Math.round(pathLength(points)));
        legs.add(ride);
        legs.add(walk(alightStop, to, alight, w2));
        JsonObject it = new JsonObject();
        it.addProperty("startTime", board - w1 * 1000L);
        it.addProperty("endTime", alight + w2 * 1000L);
        it.addProperty("duration", (alight - board) / 1000 + w1 + w2);
        it.addProperty("walkTime", w1 + w2);
        it.add("legs", legs);
        return it;
    }

    private JsonObject walk(JsonObject from, JsonObject to, long start, int seconds) {
        List<double[]> points = new ArrayList<>();
        points.add(new double[]{from.get("lat").getAsDouble(), from.get("lon").getAsDouble()});
        points.add(new double[]{to.get("lat").getAsDouble(), to.get("lon").getAsDouble()});
        JsonObject leg = new JsonObject();
        leg.addProperty("mode", "WALK");
        leg.addProperty("transitLeg", false);
        leg.addProperty("startTime", start);
        leg.addProperty("duration", seconds);
        leg.addProperty("distance", Math.round(pathLength(points)));
        leg.add("from", from);
        leg.add("to", to);
        leg.add("intermediateStops", new JsonArray());
        leg.add("legGeometry", geometry(points));
        return leg;
    }

    private JsonObject stopPlace(String id) {
        JsonObject s = stops.getAsJsonObject(id);
        JsonObject place = tripPlace(s.get("name").getAsString(), id, s.get("lat").getAsDouble(), s.get("lon").getAsDouble());
        place.addProperty("stopCode", s.get("code").getAsString());
        return place;
    }

    private static JsonObject tripPlace(String name, String stopId, double lat, double lon) {
        JsonObject p = new JsonObject();
        p.addProperty("name", name);
        p.addProperty("stopId", stopId == null ? "" : stopId);
        p.addProperty("lat", lat);
        p.addProperty("lon", lon);
        return p;
    }

    /** An encoded polyline (the common 1e5 format) of the points. */
    private static JsonObject geometry(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLon = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lon = Math.round(p[1] * 1e5);
            encode(lat - lastLat, out);
            encode(lon - lastLon, out);
            lastLat = lat;
            lastLon = lon;
        }
        JsonObject g = new JsonObject();
        g.addProperty("points", out.toString());
        return g;
    }

    private static void encode(long value, StringBuilder out) {
        value = value < 0 ? ~(value << 1) : value << 1;
        while (value >= 0x20) {
            out.append((char) ((0x20 | (value & 0x1f)) + 63));
            value >>= 5;
        }
        out.append((char) (value + 63));
    }

    // ---- helpers

    private double lat(String stopId) {
        return stops.getAsJsonObject(stopId).get("lat").getAsDouble();
    }

    private double lon(String stopId) {
        return stops.getAsJsonObject(stopId).get("lon").getAsDouble();
    }

    private static double pathLength(List<double[]> points) {
        double total = 0;
        for (int n = 1; n < points.size(); n++)
            total += distance(points.get(n - 1)[0], points.get(n - 1)[1], points.get(n)[0], points.get(n)[1]);
        return total;
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double y = Math.sin(Math.toRadians(lon2 - lon1)) * Math.cos(Math.toRadians(lat2));
        double x = Math.cos(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
                - Math.sin(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(lon2 - lon1));
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    private static double doubleParam(Map<String, String> q, String key) {
        return Double.parseDouble(q.get(key));
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null)
            return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, "UTF-8");
            } catch (Exception keepRaw) {
                // TransitApi sends values unencoded; a stray '%' stays as it is
            }
            q.put(eq < 0 ? pair : pair.substring(0, eq), value.equals("null") ? null : value);
        }
        return q;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }
}
