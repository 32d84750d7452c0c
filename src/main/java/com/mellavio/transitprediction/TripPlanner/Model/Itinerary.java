package com.mellavio.transitprediction.TripPlanner.Model;

import java.util.List;

/** One way to make the trip. Times are epoch milliseconds, durations seconds. */
public class Itinerary {
    private long duration;
    private long walkTime;
    private long startTime;
    private long endTime;
    private List<Leg> legs;

    public long getDuration() {
        return duration;
    }

    public long getWalkTime() {
        return walkTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public List<Leg> getLegs() {
        return legs;
    }
}
