/*
 * Fetches predictions for one stop through TransitApi and writes the first accepted one into two
 * row views, one for minutes and one for the direction. The constructor captures the views and the
 * stop, and takes its context from the minutes view before the request is made. The success
 * callback runs applyPredictions and the error callback runs onError. Both run after the
 * constructor has returned.
 */
package com.mellavio.myttc.Service;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Model.Prediction;

import com.mellavio.transitprediction.Util.PredictionColors;

import app.transit.api.TransitApi;

import java.util.List;

/**
 * Fills a stop row with the first prediction for the stop's route. Loading starts as soon as the
 * object is built.
 */
public class ArrivalTimeLoader {

    private TextView minutesView;
    private TextView towardsView;
    private Context context;
    private Stop stop;

    /**
     * minutesView must be non-null, because its context is used to build the TransitApi request.
     */
    public ArrivalTimeLoader(TextView minutesView, TextView towardsView, Stop stop, boolean startRefresh) {

        this.minutesView = minutesView;
        this.towardsView = towardsView;
        this.stop = stop;
        this.context = minutesView.getContext();

        loadPredictions();
    }

    private void applyPredictions(List<Prediction> predictions) {
        try {

            if (predictions == null) {
                // A null list exits through the catch and leaves the views as they were. An
                // unmatched list hides the minutes instead.
                throw new Exception("0");
            }

            // Stays true until a prediction matches. If the loop ends without a match, including
            // on an empty list, the minutes view is hidden below.
            boolean exceptionOccurred = true;
            for (Prediction prediction : predictions) {
                // Only layouts 0 and 1 are accepted. The first route match wins.
                if (prediction.getRoute() != null && (prediction.getLayout() == 0 || prediction.getLayout() == 1) && prediction.getRoute().equals(stop.getRoute())) {

                    // A null towards throws here. The catch below swallows it, so both views keep
                    // whatever they showed before.
                    if (prediction.getTowards().equals("")) {
                        // Mutates the caller's Stop: towards and cached minutes are written back.
                        // An empty towards is stored as "--".
                        stop.setTowards("--");
                        towardsView.setText("--");
                    } else {
                        stop.setTowards(prediction.getTowards());
                        towardsView.setText(prediction.getFancyTowards());
                    }

                    // The formatted text is stored on the stop first and then read back, so the
                    // view always shows exactly what the stop caches. It is parsed as HTML.
                    stop.setCachedMinute(PredictionColors.formatMinutes(prediction.getMinutes(), 1, 3));
                    minutesView.setText(Html.fromHtml(stop.getCachedMinute()));
                    minutesView.setVisibility(View.VISIBLE);

                    exceptionOccurred = false;
                    break;
                }
            }
            if (exceptionOccurred) {
                minutesView.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Only the minutes are hidden. The towards view keeps its earlier text.
     */
    private void onError(VolleyError error) {
        minutesView.setVisibility(View.GONE);
    }

    private void loadPredictions() {
        try {
            TransitApi transitApi = new TransitApi(context);
            // A failure while building or sending the request is swallowed, so no callback runs
            // and the views keep their initial state.
            transitApi.fetchPredictions(stop, true, predictions -> applyPredictions(predictions), error -> onError(error));
        } catch (Exception ignored) {
        }
    }
}
