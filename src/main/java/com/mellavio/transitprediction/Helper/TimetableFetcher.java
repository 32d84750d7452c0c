/*
 * Reuses PredictionFetchTask's callback, so a timetable load looks to the caller like a prediction
 * fetch. onStarted comes first, then onCompleted with the list, or null when the request fails. A
 * cancel calls onCancelled and stops later delivery.
 */
package com.mellavio.transitprediction.Helper;

import com.mellavio.transitprediction.ApiTask;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.PredictionFetchTask;

/** Loads the rest of a day's timetable at a stop. */
public class TimetableFetcher extends ApiTask {
    private final Stop stop;
    private final int day;
    private final PredictionFetchTask.PredictionCallback callback;

    public TimetableFetcher(Stop stop, int day, PredictionFetchTask.PredictionCallback callback) {
        this.stop = stop;
        this.day = day;
        this.callback = callback;
    }

    @Override
    protected void run() {
        callback.onStarted();
        // The callback takes a List of Prediction, so getTimetable's answer has that type and is
        // handed over unchanged.
        request((answer, failure) -> api.getTimetable(stop, day, answer, failure), callback::onCompleted);
    }

    @Override
    protected void onCancel() {
        callback.onCancelled();
    }
}
