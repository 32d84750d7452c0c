/*
 * Sends planTrip with the agency, both places and the time option, and passes the TripResponse to
 * the listener through ApiTask.request. onPreExecute comes first. onPostExecute then gets the
 * response, or null when the request itself fails, which is different from a response that holds
 * an error message. A cancel calls onCancelled and drops any later answer.
 */
package com.mellavio.transitprediction.TripPlanner;

import com.mellavio.transitprediction.ApiTask;
import com.mellavio.transitprediction.TripPlanner.Model.TimeOption;
import com.mellavio.transitprediction.TripPlanner.Model.TripPlace;
import com.mellavio.transitprediction.TripPlanner.Model.TripResponse;

/** Plans trips between two places with the city's transit, at or by a time. */
public class TripPlanTask extends ApiTask {
    private final String agency;
    private final TripPlace from, to;
    private final TimeOption option;
    private final TripPlanListener listener;

    public interface TripPlanListener {
        void onPreExecute();

        void onPostExecute(TripResponse response);

        void onCancelled();
    }

    public TripPlanTask(String agency, TripPlace from, TripPlace to, TimeOption option, TripPlanListener listener) {
        this.agency = agency;
        this.from = from;
        this.to = to;
        this.option = option;
        this.listener = listener;
    }

    @Override
    protected void run() {
        listener.onPreExecute();
        request((answer, failure) -> api.planTrip(agency, from, to, option, answer, failure), listener::onPostExecute);
    }

    @Override
    protected void onCancel() {
        listener.onCancelled();
    }
}
