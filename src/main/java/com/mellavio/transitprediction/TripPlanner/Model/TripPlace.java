/*
 * Holds a place's name, stop id and code, address and coordinates; only the address and
 * coordinates can be changed after construction.
 */
package com.mellavio.transitprediction.TripPlanner.Model;

/** A trip's origin or destination, or a stop a leg passes (name and stopId from the plan). */
public class TripPlace implements java.io.Serializable {
    private String name;
    private String stopId;
    private String stopCode;
    private String address;
    private double lat;
    private double lon;

    public TripPlace() {
    }

    public TripPlace(String address, double lat, double lon) {
        this.address = address;
        this.lat = lat;
        this.lon = lon;
    }

    /**
     * Copies all six fields into a new place, so setAddress, setLat or setLon on the copy leave
     * the source unchanged.
     */
    public TripPlace(TripPlace place) {
        this(place.address, place.lat, place.lon);
        this.name = place.name;
        this.stopId = place.stopId;
        this.stopCode = place.stopCode;
    }

    public String getName() {
        return name;
    }

    public String getStopId() {
        return stopId;
    }

    /** The stop id without the "agency:" prefix the planner puts before it. */
    public String getStopId_Formatted() {
        // Cuts at the first colon only: "A:1234" gives "1234" and "a:b:c" gives "b:c". An id with
        // no colon, where indexOf returns -1, comes back whole.
        return stopId == null ? null : stopId.substring(stopId.indexOf(':') + 1);
    }

    public String getStopCode() {
        return stopCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }
}
