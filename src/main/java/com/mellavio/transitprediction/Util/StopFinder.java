/*
 * Wraps getNearbyStops in ApiTask.await, so the call blocks for up to 30 seconds and returns null
 * on an error or a timeout instead of throwing.
 */
package com.mellavio.transitprediction.Util;

import com.mellavio.transitprediction.ApiTask;
import com.mellavio.transitprediction.Database.Model.Stop;

import java.util.List;

/** Fetches the stops near a place; waits for the answer, so only off the main thread. */
public class StopFinder {
    public static List<Stop> findNearbyStops(double lat, double lon, String agency, boolean groupByStop) {
        return ApiTask.await((l, e) -> ApiTask.api().getNearbyStops(lat, lon, agency, groupByStop, l, e));
    }
}
