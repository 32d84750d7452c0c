/*
 * Runs one getDirections request for a route and agency through the shared api. It calls onStarted
 * first, onFinished with the direction list when the answer comes, and onCancelled if the task is
 * cancelled. Route and agency are fixed at construction, so each lookup needs a new task.
 */
package com.mellavio.transitprediction.network;

import com.mellavio.transitprediction.ApiTask;
import com.mellavio.transitprediction.Database.Model.Direction;

import java.util.List;

/** Loads the directions a route runs today. */
public class DirectionsFetchTask extends ApiTask {
    private final String route, agency;
    private final DirectionsCallback callback;

    public interface DirectionsCallback {
        void onStarted();

        void onFinished(List<Direction> directions);

        void onCancelled();
    }

    public DirectionsFetchTask(String route, String agency, DirectionsCallback callback) {
        this.route = route;
        this.agency = agency;
        this.callback = callback;
    }

    @Override
    protected void run() {
        callback.onStarted();
        request((answer, failure) -> api.getDirections(route, agency, answer, failure), callback::onFinished);
    }

    @Override
    protected void onCancel() {
        callback.onCancelled();
    }
}
