/*
 * Blocks until getStops answers for the route, agency, head sign and direction id, and returns the
 * stops and path together; the fixed 3 is passed through unchanged.
 */
package com.mellavio.transitprediction.network;

import com.mellavio.transitprediction.ApiTask;
import com.mellavio.transitprediction.Database.Model.StopAndPath;

/** Fetches a direction's stops and path; waits for the answer, so only off the main thread. */
public class StopPathFetcher {
    public static StopAndPath fetch(String agency, String route, String towards, int directionId) {
        return ApiTask.await((l, e) -> ApiTask.api().getStops(route, agency, towards, directionId, 3, l, e));
    }
}
