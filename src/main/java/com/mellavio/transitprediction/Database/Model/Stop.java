/*
 * Holds one stop, optionally tied to a route, direction and agency, with display colours,
 * distance, heading and a list of Prediction objects. The colour getters turn stored hex strings
 * into Android colour ints. They try the route colour first, then the agency colour, then fixed
 * black or white. getNewStop builds a fresh Stop that carries only identity, location and route
 * fields. Each constructor fills a different subset, and fields it skips keep their declared
 * defaults. Most String getters trim their value, and getTowards returns an empty string for null.
 */
package com.mellavio.transitprediction.Database.Model;

import android.graphics.Color;

import com.mellavio.transitprediction.Model.Prediction;

import java.util.List;

@SuppressWarnings("all")
public class Stop {

    /**
     * cachedMinute starts as "-1" until setCachedMinute replaces it.
     */
    private String route_long_name,route_short_name, trip_head_sign, cachedMinute = "-1", route_color, route_text_color, agency_color, agency_text_color, agency, routeBranch, allRoutes, agency_friendly_name, stop_code, stop_id, stop_name;
    /**
     * route_type and dataSource start at -1 rather than 0; id, direction_id and sort_order start
     * at 0.
     */
    private int route_type = -1, id, direction_id, dataSource = -1, sort_order;
    private double stop_lat, stop_lon, distance, heading;
    private List<Prediction> predictions;

    public Stop() {
    }

    public String getAgency() {
        return agency;
    }

    public int getAgencyColor()
    {
        // Stored colours are hex digits without the leading '#', which is added before
        // Color.parseColor. A null or empty value falls back to Color.BLACK, and a malformed
        // string makes parseColor throw IllegalArgumentException.
        if (agency_color!=null && agency_color.length() > 0) {
            return Color.parseColor("#" + agency_color);
        }
        return Color.BLACK;
    }

    public int getAgencyTextColor()
    {
        // Same parsing as getAgencyColor, but the fallback is Color.WHITE.
        if (agency_text_color!=null && agency_text_color.length() > 0) {
            return Color.parseColor("#" + agency_text_color);
        }
        return Color.WHITE;
    }

    public String getAgency_color() {
        return agency_color;
    }

    public String getAgency_friendly_name() {
        return agency_friendly_name;
    }

    public String getAgency_text_color() {
        return agency_text_color;
    }

    public String getAllRoutes() {
        return allRoutes;
    }

    /**
     * A non-empty route colour wins; otherwise getAgencyColor decides. For example, route_color ""
     * with agency_color "FF0000" yields parseColor("#FF0000"), and both empty yields black.
     */
    public int getAnyColor()
    {
        if (route_color!=null && route_color.length()>0)
        {
            return Color.parseColor("#"+route_color);
        }
        else {
            return getAgencyColor();
        }
    }

    /**
     * Same order as getAnyColor for text: route text colour, then agency text colour, then white.
     */
    public int getAnyTextColor()
    {
        if (route_text_color!=null && route_text_color.length() > 0) {
            return Color.parseColor("#" + route_text_color);
        }
        else {
            return getAgencyTextColor();
        }
    }

    public String getCachedMinute() {
        return cachedMinute;
    }

    public int getDataSource() {
        return dataSource;
    }

    public int getDirection_id() {
        return direction_id;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * Heading is stored as a double and narrowed to float here.
     */
    public float getHeading() {
        return (float) heading;
    }

    public int getId() {
        return id;
    }

    /**
     * Copies only the fields set below. Predictions, distance, heading, cachedMinute, allRoutes,
     * agency_friendly_name and all four colour fields keep the new object's defaults. Route type
     * passes through setRouteType, so a source route_type of -1 becomes 3 in the copy.
     */
    public Stop getNewStop() {
        Stop newStop = new Stop();
        newStop.setDataSource(this.dataSource);
        newStop.setStop_id(this.stop_id);
        newStop.setRouteType(this.route_type);
        newStop.setAgency(this.agency);
        newStop.setDirection_id(this.direction_id);
        newStop.setId(this.id);
        newStop.setRouteBranch(this.routeBranch);
        newStop.setRouteTitle(this.route_long_name);
        newStop.setSort_order(this.sort_order);
        newStop.setStop_code(this.stop_code);
        newStop.setStop_lat(this.stop_lat);
        newStop.setStop_lon(this.stop_lon);
        newStop.setTowards(this.trip_head_sign);
        newStop.setStop_name(this.stop_name);
        newStop.setRoute(this.route_short_name);
        return newStop;
    }

    public List<Prediction> getPredictions() {
        return predictions;
    }

    public String getRoute() {
        return route_short_name;
    }

    public String getRouteBranch() {
        return routeBranch;
    }

    public String getRouteTitle() {
        return route_long_name;
    }

    public int getRouteType() {
        return route_type;
    }

    public String getRoute_color() {
        return route_color;
    }

    public String getRoute_text_color() {
        return route_text_color;
    }

    public int getSort_order() {
        return sort_order;
    }

    /**
     * Trims surrounding whitespace; a null code is returned as null rather than replaced.
     */
    public String getStop_code() {
        if (stop_code != null) {
            return stop_code.trim();
        }
        return stop_code;
    }

    public String getStop_id() {
        if (stop_id != null) {
            return stop_id.trim();
        }
        return stop_id;
    }

    public double getStop_lat() {
        return stop_lat;
    }

    public double getStop_lon() {
        return stop_lon;
    }

    /**
     * There is no null check here, unlike getStop_code, so calling this or getTitle while
     * stop_name is unset throws NullPointerException.
     */
    public String getStop_name() {
        return stop_name.trim();
    }

    public String getTitle()
    {
        return stop_name.trim();
    }

    /**
     * A missing head sign yields "" instead of null.
     */
    public String getTowards() {
        if (trip_head_sign != null) {
            return trip_head_sign.trim();
        }
        return "";
    }

    /**
     * The int cast truncates, so distance 450 gives "4" and distance 80 gives 0, which is raised
     * to "1". Any exception also returns the minimum "1".
     */
    public String getWalkingTime() {
        try {
            // distance divided by 100, never less than 1
            int WALKING_TIME_PER_METER = 100;
            int walkingTime = (int) (distance / WALKING_TIME_PER_METER);
            if (walkingTime < 1) {
                walkingTime = 1;
            }
            return String.valueOf(walkingTime);
        } catch (Exception ex) {
            return "1";
        }
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public void setAgency_color(String agency_color) {
        this.agency_color = agency_color;
    }

    public void setAgency_friendly_name(String agency_friendly_name) {
        this.agency_friendly_name = agency_friendly_name;
    }

    public void setAgency_text_color(String agency_text_color) {
        this.agency_text_color = agency_text_color;
    }

    public void setAllRoutes(String allRoutes) {
        this.allRoutes = allRoutes;
    }

    public void setCachedMinute(String cachedMinute) {
        this.cachedMinute = cachedMinute;
    }

    public void setDataSource(int dataSource) {
        this.dataSource = dataSource;
    }

    public void setDirection_id(int direction_id) {
        this.direction_id = direction_id;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setHeading(double heading) {
        this.heading = heading;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPredictions(List<Prediction> predictions) {
        this.predictions = predictions;
    }

    public void setRoute(String route_short_name) {
        this.route_short_name = route_short_name;
    }

    public void setRouteBranch(String routeBranch) {
        this.routeBranch = routeBranch;
    }

    public void setRouteTitle(String route_long_name) {
        this.route_long_name = route_long_name;
    }

    /**
     * -1 is replaced by 3 on the way in, so this setter never stores -1. Constructors assign
     * route_type directly and can leave it at -1.
     */
    public void setRouteType(int routeType) {
        this.route_type = routeType == -1 ? 3 : routeType;
    }

    public void setRoute_color(String route_color) {
        this.route_color = route_color;
    }

    public void setRoute_text_color(String route_text_color) {
        this.route_text_color = route_text_color;
    }

    public void setSort_order(int sort_order) {
        this.sort_order = sort_order;
    }

    public void setStop_code(String stop_code) {
        this.stop_code = stop_code;
    }

    public void setStop_id(String stop_id) {
        this.stop_id = stop_id;
    }

    public void setStop_lat(double stop_lat) {
        this.stop_lat = stop_lat;
    }

    public void setStop_lon(double stop_lon) {
        this.stop_lon = stop_lon;
    }

    public void setStop_name(String stop_name) {
        this.stop_name = stop_name;
    }

    public void setTowards(String towards) {
        this.trip_head_sign = towards;
    }

    /**
     * Sets only identity, location and direction, so route_type and dataSource stay -1 and
     * cachedMinute stays "-1".
     */
    public Stop(int id, String stop_id, String stop_code, String stop_name, double stop_lat, double stop_lon, int direction_id) {
        this.id = id;
        this.stop_id = stop_id;
        this.stop_code = stop_code;
        this.stop_name = stop_name;
        this.stop_lat = stop_lat;
        this.stop_lon = stop_lon;
        this.direction_id = direction_id;
    }

    public Stop(int id, String stop_id, String stop_code, String stop_name, double stop_lat, double stop_lon, int direction_id, String route_short_name, String agency) {
        this.id = id;
        this.stop_id = stop_id;
        this.stop_code = stop_code;
        this.stop_name = stop_name;
        this.stop_lat = stop_lat;
        this.stop_lon = stop_lon;
        this.direction_id = direction_id;
        this.route_short_name = route_short_name;
        this.agency = agency;
    }

    /**
     * Coordinates arrive as strings and are parsed here. A null lat/lon throws
     * NullPointerException and a non-numeric one throws NumberFormatException, before the later
     * fields are assigned. route_type is stored as given, without setRouteType's -1 to 3 mapping.
     */
    public Stop(int id, String stop_id, String stop_name, String stop_lat, String stop_lon, String stop_code, String trip_head_sign, String route_short_name, int sort_order, String agency, int route_type, int datasource) {
        this.id = id;
        this.stop_id = stop_id;
        this.stop_name = stop_name;
        this.stop_lat = Double.parseDouble(stop_lat);
        this.stop_lon = Double.parseDouble(stop_lon);
        this.stop_code = stop_code;
        this.trip_head_sign = trip_head_sign;
        this.route_short_name = route_short_name;
        this.sort_order = sort_order;
        this.agency = agency;
        this.route_type = route_type;
        this.dataSource = datasource;
    }

    /**
     * id and direction_id stay 0, and route_type and dataSource stay -1.
     */
    public Stop(String stop_id, String stop_name, double stop_lat, double stop_lon, String stop_code, String trip_head_sign, String route_short_name, String agency) {
        this.stop_id = stop_id;
        this.stop_name = stop_name;
        this.stop_lat = stop_lat;
        this.stop_lon = stop_lon;
        this.stop_code = stop_code;
        this.trip_head_sign = trip_head_sign;
        this.route_short_name = route_short_name;
        this.agency = agency;
    }

}
