/*
 * Holds one transit route's identity, names, colours, agency and direction list as a mutable bean,
 * filled through the setters or one of two constructors. The nine-argument constructor sets
 * agency_id but not sort_order or is_recent. The ten-argument one sets sort_order and is_recent
 * but not agency_id. Skipped fields keep Java defaults (null, 0, false). Display helpers build a
 * combined name and return colour strings with null replaced by an empty string.
 */
package com.mellavio.transitprediction.Database.Model;

import java.util.List;

@SuppressWarnings("all")
public class Route {

    private String route_color, route_text_color, route_short_name, route_long_name, agency, agency_name;
    private int route_type, id, datasource, sort_order;
    private List<Direction> directions;
    private int agency_id;
    private boolean is_recent;

    public Route() {}

    public String getAgency() {
        return agency;
    }

    public int getAgency_id() {
        return agency_id;
    }

    public String getAgency_name() {
        return agency_name;
    }

    /**
     * Returns route_color as stored, so it can be null, whereas getRoute_color returns "" in that
     * case.
     */
    public String getColor() {
        return route_color;
    }

    public int getDatasource() {
        return datasource;
    }

    public List<Direction> getDirections() {
        return directions;
    }

    /**
     * route_short_name must be non-null because equals is called on it. Equal names collapse, so
     * "10" and "10" give "10", while "10" and "Van Horne" give "10 Van Horne". A null long name is
     * concatenated as the text "null".
     */
    public String getFullname() {
        String returnName;
        if (route_short_name.equals(route_long_name)) {
            returnName = route_short_name;
        } else {
            returnName = route_short_name + " " + route_long_name;
        }
        return returnName;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the same value as getRoute_text_color: the text colour, or "" when it is null.
     */
    public String getOpposite_color() {
        if (route_text_color == null) {
            return "";
        }
        return route_text_color;
    }

    public String getRoute_color() {
        if (route_color == null) {
            return "";
        }
        return route_color;
    }

    public String getRoute_long_name() {
        return route_long_name;
    }

    public String getRoute_short_name() {
        return route_short_name;
    }

    public String getRoute_text_color() {
        if (route_text_color == null) {
            return "";
        }
        return route_text_color;
    }

    public int getRoute_type() {
        return route_type;
    }

    public int getSort_order() {
        return sort_order;
    }

    /**
     * getTag and getTitle return the short and long names under other names.
     */
    public String getTag() {
        return route_short_name;
    }

    public String getTitle() {
        return route_long_name;
    }

    /**
     * No setter exists for is_recent; only the ten-argument constructor sets it, otherwise it is
     * false.
     */
    public boolean isRecent() {
        return is_recent;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public void setAgency_id(int agency_id) {
        this.agency_id = agency_id;
    }

    public void setAgency_name(String agency_name) {
        this.agency_name = agency_name;
    }

    public void setDatasource(int datasource) {
        this.datasource = datasource;
    }

    public void setDirections(List<Direction> directions) {
        this.directions = directions;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRoute_color(String route_color) {
        this.route_color = route_color;
    }

    public void setRoute_long_name(String route_long_name) {
        this.route_long_name = route_long_name;
    }

    public void setRoute_short_name(String route_short_name) {
        this.route_short_name = route_short_name;
    }

    public void setRoute_text_color(String route_text_color) {
        this.route_text_color = route_text_color;
    }

    public void setRoute_type(int route_type) {
        this.route_type = route_type;
    }

    public void setSort_order(int sort_order) {
        this.sort_order = sort_order;
    }

    /**
     * sort_order stays 0 and is_recent false; agency_name and directions stay null until their
     * setters run.
     */
    public Route(int id, String route_short_name, String route_long_name, String route_color, String route_text_color, int route_type, int agency_id, String agency, int datasource) {
        this.id = id;
        this.route_short_name = route_short_name;
        this.route_long_name = route_long_name;
        this.route_color = route_color;
        this.route_text_color = route_text_color;
        this.route_type = route_type;
        this.agency_id = agency_id;
        this.agency = agency;
        this.datasource = datasource;
    }

    /**
     * agency_id is not among the arguments and stays 0; agency_name and directions stay null.
     */
    public Route(int id, String route_short_name, String route_long_name, String route_color, String route_text_color, String agency, int route_type, int datasource, int sort_order, boolean is_recent) {
        this.id = id;
        this.route_short_name = route_short_name;
        this.route_long_name = route_long_name;
        this.route_color = route_color;
        this.route_text_color = route_text_color;
        this.agency = agency;
        this.route_type = route_type;
        this.datasource = datasource;
        this.sort_order = sort_order;
        this.is_recent = is_recent;
    }

}
