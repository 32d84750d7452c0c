/*
 * Blocks the calling thread until getPath answers for the trip, route and agency, then returns the
 * path points that ApiTask.await hands back.
 */
package com.mellavio.transitprediction.data;

import com.mellavio.transitprediction.ApiTask;
import com.mellavio.transitprediction.Database.Model.Shape;

import java.util.List;

/** Fetches a trip's path; waits for the answer, so only off the main thread. */
public class ShapeRepository {
    public static List<Shape> getShapes(String tripId, String route, String agency) {
        return ApiTask.await((l, e) -> ApiTask.api().getPath(tripId, route, agency, l, e));
    }
}
