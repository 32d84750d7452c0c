/*
 * Wraps the planner's answer; getPlan and getError return whatever was stored, and nothing here
 * ensures that either one is non-null.
 */
package com.mellavio.transitprediction.TripPlanner.Model;

import java.util.List;

/** The trip-plan answer: a plan with its itineraries, or an error message. */
public class TripResponse {
    private Plan plan;
    private String error;

    public Plan getPlan() {
        return plan;
    }

    public String getError() {
        return error;
    }

    public static class Plan {
        private List<Itinerary> itineraries;

        public List<Itinerary> getItineraries() {
            return itineraries;
        }
    }
}
