/*
 * A read-only holder of one itinerary in a TripResponse plan: its total duration and walking time,
 * its start and end, and its legs.
 */
package com.mellavio.transitprediction.TripPlanner.Model;

import java.util.List;

/** One way to make the trip. Times are epoch milliseconds, durations seconds. */
public class Itinerary {
    private int duration;
    private int walkTime;
    private long startTime;
    private long endTime;
    private List<Leg> legs;

    public int getDuration() {
        return duration;
    }

    public int getWalkTime() {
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
