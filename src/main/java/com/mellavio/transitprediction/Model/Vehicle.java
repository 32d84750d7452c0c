/*
 * Holds one vehicle's id, coordinates, time since its last report, heading, predictability flag
 * and trip id. Report time, heading and predictability are kept as strings, so callers parse them
 * as needed. The layout field selects a display kind from the constants ARROW, BUS and SUBWAY,
 * starting at ARROW.
 */
package com.mellavio.transitprediction.Model;

public class Vehicle {
    private String id;
    private double lat;
    private double lon;
    private String secSinceReport;
    private String heading;
    private String isPredictable;
    private int layout = 0;
    private String tripId;

    /**
     * Leaves lat and lon at 0.0, strings null and layout 0 (ARROW).
     */
    public Vehicle() {
    }

    public String getHeading() {
        return heading;
    }

    public String getId() {
        return id;
    }

    public String getIsPredictable() {
        return isPredictable;
    }

    public double getLat() {
        return lat;
    }

    public int getLayout() {
        return layout;
    }

    public double getLon() {
        return lon;
    }

    public String getSecSinceReport() {
        return secSinceReport;
    }

    public String getTripId() {
        return tripId;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsPredictable(String isPredictable) {
        this.isPredictable = isPredictable;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLayout(int layout) {
        this.layout = layout;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public void setSecSinceReport(String secSinceReport) {
        this.secSinceReport = secSinceReport;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    /**
     * Does not set tripId or layout, so tripId stays null and layout stays ARROW until the setters
     * run.
     */
    public Vehicle(String id, double lat, double lon, String secSinceReport, String heading, String isPredictable) {
        this.id = id;
        this.lat = lat;
        this.lon = lon;
        this.secSinceReport = secSinceReport;
        this.heading = heading;
        this.isPredictable = isPredictable;
    }

    /**
     * Values for the layout field; 0 is also the field's initial value.
     */
    public static final int ARROW = 0;
    public static final int BUS = 1;
    public static final int SUBWAY = 2;
}
