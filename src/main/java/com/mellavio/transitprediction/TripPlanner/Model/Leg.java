/*
 * Holds one leg of a planned trip: mode, route identity and colours, headsign and agency, timing
 * and distance, the places it starts at, ends at and passes, and its path. Only mode, duration,
 * walkTime and legs can be changed after the leg exists.
 */
package com.mellavio.transitprediction.TripPlanner.Model;

import java.util.List;

/**
 * A part of an itinerary: a walk (mode WALK) or a ride. TripFragment also builds an OVERVIEW leg
 * that holds the itinerary's legs.
 */
public class Leg {
    private String mode;
    /**
     * Read as given; this class does not derive it from mode.
     */
    private boolean transitLeg;
    private int routeType;
    private String routeShortName;
    private String routeLongName;
    private String routeBranch;
    private String agencyId;
    private String routeId;
    private String routeColor;
    /**
     * Route colours are kept as the strings received; nothing here parses them or supplies a
     * default.
     */
    private String routeTextColor;
    private String headsign;
    private String agencyName;
    private int duration;
    private int walkTime;
    private long startTime;
    private double distance;
    private TripPlace from;
    private TripPlace to;
    /**
     * Returned as stored, so a leg without such a list gives null rather than an empty list.
     */
    private List<TripPlace> intermediateStops;
    private LegGeometry legGeometry;
    /**
     * Only setLegs fills this list, which is how a leg that groups other legs gets them; on any
     * leg where it was never set, it is null.
     */
    private List<Leg> legs;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public boolean isTransitLeg() {
        return transitLeg;
    }

    public int getRouteType() {
        return routeType;
    }

    public String getRouteShortName() {
        return routeShortName;
    }

    public String getRouteLongName() {
        return routeLongName;
    }

    public String getRouteBranch() {
        return routeBranch;
    }

    public String getAgencyId() {
        return agencyId;
    }

    public String getRouteId() {
        return routeId;
    }

    public String getRouteColor() {
        return routeColor;
    }

    public String getRouteTextColor() {
        return routeTextColor;
    }

    public String getHeadsign() {
        return headsign;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getWalkTime() {
        return walkTime;
    }

    public void setWalkTime(int walkTime) {
        this.walkTime = walkTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public double getDistance() {
        return distance;
    }

    public TripPlace getFrom() {
        return from;
    }

    public TripPlace getTo() {
        return to;
    }

    public List<TripPlace> getIntermediateStops() {
        return intermediateStops;
    }

    public LegGeometry getLegGeometry() {
        return legGeometry;
    }

    public List<Leg> getLegs() {
        return legs;
    }

    public void setLegs(List<Leg> legs) {
        this.legs = legs;
    }

    /** The leg's path as an encoded polyline. */
    public static class LegGeometry {
        private String points;

        public String getPoints() {
            return points;
        }
    }
}
