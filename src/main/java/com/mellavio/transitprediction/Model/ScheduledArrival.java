/*
 * One scheduled arrival: arrival_time as an int and the trip's headsign, both read-only.
 */
package com.mellavio.transitprediction.Model;

public class ScheduledArrival {
    private int arrival_time;
    private String trip_headsign;

    public int getArrival_time() {
        return arrival_time;
    }

    public String getTrip_headsign() {
        return trip_headsign;
    }
}
