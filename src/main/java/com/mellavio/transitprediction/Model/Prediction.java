/*
 * Holds one row of transit predictions as parsed from JSON through Gson's @SerializedName keys.
 * The same class also serves as list rows of other kinds, chosen by the layout field against the
 * constants below. Colour getters turn stored hex strings into Android colour ints, falling back
 * from route colour to agency colour to black or white. Lists such as minutes, vehicles, trips and
 * crowdLevels are stored by reference and may be null when the JSON lacks them.
 */
package com.mellavio.transitprediction.Model;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Prediction {

    /**
     * Values for the layout field, which picks the kind of row this object represents; the default
     * layout 0 equals Realtime.
     */
    public static final int Realtime = 0;
    public static final int Scheduled = 1;
    public static final int Disabled = 2;
    public static final int Blank = 3;
    public static final int Button = 4;
    public static final int Help = 5;
    public static final int Service_Alert = 6;
    public static final int Timetable = 7;
    public static final int Timetable_Header = 8;

    @SerializedName("agency")
    private String agency;
    @SerializedName("agency_color")
    private String agency_color;
    @SerializedName("agency_friendly_name")
    private String agency_friendly_name;
    @SerializedName("agency_text_color")
    private String agency_text_color;
    @SerializedName("arrival_time")
    private int arrival_time;
    @SerializedName("crowdLevels")
    private List<Integer> crowdLevels;
    @SerializedName("fancyTowards")
    private String fancyTowards;
    @SerializedName("route_color")
    private String route_color;
    @SerializedName("route_text_color")
    private String route_text_color;
    @SerializedName("trip_id")
    private String trip_id;

    /**
     * With a no-arg constructor present, Gson keeps these initial values when the JSON omits the
     * key, so a missing "layout" stays 0 and a missing "route_type" stays 3.
     */
    @SerializedName("displayName")
    private String displayName = null;
    @SerializedName("canTrackBuses")
    private boolean canTrackBuses = true;
    @SerializedName("layout")
    private int layout = 0;
    @SerializedName("route_type")
    private int route_type = 3;
    private boolean serviceAlertExist = false;

    //Api Instance Variables
    @SerializedName("routeBranch")
    private String branch;
    @SerializedName("towards")
    private String towards;

    @SerializedName("routeTitle")
    private String routeTitle;

    @SerializedName("route")
    private String route;

    @SerializedName("minutes")
    private List<Integer> minutes;

    @SerializedName("vehicles")
    private List<String> vehicles;

    @SerializedName("trips")
    private List<String> trips;


    public Prediction() {
    }

    public String getAgency() {
        return agency;
    }

    /**
     * Prefixes "#" to the stored hex and parses it, so "336699" becomes "#336699"; null or empty
     * falls back to Color.BLACK. Color.parseColor throws IllegalArgumentException on text it
     * cannot parse.
     */
    public int getAgencyColor() {
        if (agency_color != null
                && agency_color.length() > 0)
            return Color.parseColor("#" + agency_color);
        return Color.BLACK;
    }

    /**
     * Same parsing as getAgencyColor, but an empty or null value falls back to Color.WHITE.
     */
    public int getAgencyTextColor() {
        if (agency_text_color != null
                && agency_text_color.length() > 0)
            return Color.parseColor("#" + agency_text_color);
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

    /**
     * Prefers the route colour and falls back to the agency colour, so route_color "FF0000" yields
     * red, while an empty route_color with agency_color "00FF00" yields green, and if both are
     * empty the result is black.
     */
    public int getAnyColor() {
        if (route_color != null
                && route_color.length() > 0)
            return Color.parseColor("#" + route_color);
        return this.getAgencyColor();
    }

    /**
     * Prefers the route text colour, then the agency text colour, and finally white.
     */
    public int getAnyTextColor() {
        if (route_text_color != null
                && route_text_color.length() > 0)
            return Color.parseColor("#" + route_text_color);
        return this.getAgencyTextColor();
    }

    public int getArrival_time() {
        return arrival_time;
    }

    public String getBranch() {
        return branch;
    }

    public List<Integer> getCrowdLevels() {
        return crowdLevels;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getFancyTowards() {
        return fancyTowards;
    }

    public int getLayout() {
        return layout;
    }

    public List<Integer> getMinutes() {
        return minutes;
    }

    public String getRoute() {
        return route;
    }

    public String getRouteTitle() {
        return routeTitle;
    }

    public String getRoute_color() {
        return route_color;
    }

    public String getRoute_text_color() {
        return route_text_color;
    }

    public int getRoute_type() {
        return route_type;
    }

    public String getTowards() {
        return towards;
    }

    public String getTrip_id() {
        return trip_id;
    }

    public List<String> getTrips() {
        return trips;
    }

    /**
     * Returns the list parsed from the "vehicles" key.
     */
    public List<String> getVehicle() {
        return vehicles;
    }

    public boolean isCanTrackBuses() {
        return canTrackBuses;
    }

    /**
     * True only when crowdLevels is non-null and has at least one entry; an empty list counts as
     * not crowded.
     */
    public boolean isCrowded() {
        return (this.getCrowdLevels() != null
                && this.getCrowdLevels().size() > 0);
    }

    public boolean isServiceAlertExist() {
        return serviceAlertExist;
    }

    /**
     * True only when the vehicles list is non-null and non-empty.
     */
    public boolean isVehiclesExist() {
        return (this.getVehicle() != null
                && this.getVehicle().size() > 0);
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

    public void setArrival_time(int arrival_time) {
        this.arrival_time = arrival_time;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setCanTrackBuses(boolean canTrackBuses) {
        this.canTrackBuses = canTrackBuses;
    }

    public void setCrowdLevels(List<Integer> crowdLevels) {
        this.crowdLevels = crowdLevels;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setFancyTowards(String fancyTowards) {
        this.fancyTowards = fancyTowards;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setMinutes(List<Integer> minutes) {
        this.minutes = minutes;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public void setRouteTitle(String routeTitle) {
        this.routeTitle = routeTitle;
    }

    public void setRoute_color(String route_color) {
        this.route_color = route_color;
    }

    public void setRoute_text_color(String route_text_color) {
        this.route_text_color = route_text_color;
    }

    public void setRoute_type(int route_type) {
        this.route_type = route_type;
    }

    public void setServiceAlertExist(boolean serviceAlertExist) {
        this.serviceAlertExist = serviceAlertExist;
    }

    public void setTowards(String towards) {
        this.towards = towards;
    }

    public void setTrip_id(String trip_id) {
        this.trip_id = trip_id;
    }

    public void setTrips(List<String> trips) {
        this.trips = trips;
    }

    public void setVehicle(List<String> vehicles) {
        this.vehicles = vehicles;
    }

    /**
     * Sets only the layout and leaves all data fields null or at their initial values.
     */
    public Prediction(int layout){
        this.layout = layout;
    }

    public Prediction(String branch,int layout){
        this.branch = branch;
        this.layout = layout;
    }

    /**
     * Leaves layout at 0, which is Realtime; the lists are stored as given, not copied.
     */
    public Prediction(String branch, String towards, String routeTitle, String route, List<Integer> minutes, List<String> vehicles, List<String> trips) {
        this.branch = branch;
        this.towards = towards;
        this.routeTitle = routeTitle;
        this.route = route;
        this.minutes = minutes;
        this.vehicles = vehicles;
        this.trips = trips;
    }

    /**
     * Unlike the constructor above, this takes a layout and leaves trips null.
     */
    public Prediction(String branch, String towards, String routeTitle, String route, List<Integer> minutes, List<String> vehicles,int layout) {
        this.branch = branch;
        this.towards = towards;
        this.routeTitle = routeTitle;
        this.route = route;
        this.minutes = minutes;
        this.vehicles = vehicles;
        this.layout = layout;
    }
}
