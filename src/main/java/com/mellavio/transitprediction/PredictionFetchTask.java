/*
 * Asks fetchPredictions for the stop's arrivals, with routeSpecific choosing between all routes
 * and the stop's own route, and hands the list to the callback. The callback sees onStarted first,
 * then onCompleted with the list, or null when the request fails. After a cancel only onCancelled
 * is called. TimetableFetcher reuses the same PredictionCallback.
 */
package com.mellavio.transitprediction;

import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Model.Prediction;

import java.util.List;

/** Loads a stop's live arrivals, for all its routes or for the stop's own route only. */
public class PredictionFetchTask extends ApiTask {
    private final PredictionCallback callback;
    private final Stop stop;
    private final boolean routeSpecific;

    public interface PredictionCallback {
        void onStarted();

        void onCompleted(List<Prediction> predictions);

        void onCancelled();
    }

    /**
     * Defaults to all routes.
     */
    public PredictionFetchTask(PredictionCallback callback, Stop stop) {
        this(callback, stop, false);
    }

    public PredictionFetchTask(PredictionCallback callback, Stop stop, boolean routeSpecific) {
        this.callback = callback;
        this.stop = stop;
        this.routeSpecific = routeSpecific;
    }

    @Override
    protected void run() {
        callback.onStarted();
        request((answer, failure) -> api.fetchPredictions(stop, routeSpecific, answer, failure), callback::onCompleted);
    }

    @Override
    protected void onCancel() {
        callback.onCancelled();
    }
}
