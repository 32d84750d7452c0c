/*
 * Loads the scheduled arrival rows for one stop on one route and agency through
 * getScheduledArrivals and reports to an ArrivalsTaskListener. onArrivalsLoading fires before the
 * request and onArrivalsLoaded receives the rows. A cancelled task reports onArrivalsFailed, so
 * the listener treats cancellation the same as a failed load.
 */
package com.mellavio.transitprediction.task;

import com.mellavio.transitprediction.ApiTask;
import com.mellavio.transitprediction.listener.ArrivalsTaskListener;

/** Loads a stop's scheduled arrivals on a route for a day (0 today, 1 tomorrow, ...). */
public class ScheduleLoader extends ApiTask {
    private final String route, stopId, stopCode, agency;
    private final int day;
    private final ArrivalsTaskListener listener;

    public ScheduleLoader(String route, String stopId, String stopCode, String agency, int day, ArrivalsTaskListener listener) {
        this.route = route;
        this.stopId = stopId;
        this.stopCode = stopCode;
        this.agency = agency;
        this.day = day;
        this.listener = listener;
    }

    @Override
    protected void run() {
        listener.onArrivalsLoading();
        request((answer, failure) -> api.getScheduledArrivals(route, stopId, stopCode, agency, day, answer, failure), listener::onArrivalsLoaded);
    }

    @Override
    protected void onCancel() {
        listener.onArrivalsFailed();
    }
}
