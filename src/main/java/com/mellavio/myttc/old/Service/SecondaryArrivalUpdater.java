/*
 * Fetches predictions for one stop as soon as it is constructed and shows a short "Also in ..."
 * line with up to two upcoming minute values in the given TextView. The view is hidden when no
 * prediction matches or the request fails, and the text is also cached on the Stop.
 */
package com.mellavio.myttc.old.Service;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Model.Prediction;

import app.transit.api.TransitApi;

import java.util.List;

public class SecondaryArrivalUpdater {

    private TextView minutesView;
    private Context context;
    private Stop stop;

    public SecondaryArrivalUpdater(TextView minutesView, Stop stop, Context context) {
        this.minutesView = minutesView;
        this.stop = stop;
        this.context = context;
        loadPredictions();
    }

    /**
     * A match needs layout 0 or 1, the same route and a case-insensitive equal towards; minutes
     * [3, 9, 20] build "Also in 3, 9, ", trimmed to "Also in 3, 9," then cut to "Also in 3, 9" and
     * ended as "Also in 3, 9 min".
     */
    private void applyPredictions(List<Prediction> predictions) {
        try {
            // A null list throws into the catch, which leaves the view's visibility unchanged
            // instead of hiding it.
            if (predictions == null) {
                throw new Exception("0");
            }

            // Stays true when no prediction matched, which hides the view below.
            boolean exceptionOccurred = true;
            for (Prediction prediction : predictions) {
                if (prediction.getRoute() != null && (prediction.getLayout() == 0 || prediction.getLayout() == 1) && prediction.getRoute().equals(stop.getRoute()) && prediction.getTowards().toLowerCase().equals(stop.getTowards().toLowerCase())) {
                    String b = "Also in ";
                    for (int i = 0; i < prediction.getMinutes().size(); i++) {
                        if (i == 2)
                            break;
                        b += String.valueOf(prediction.getMinutes().get(i)) + ", ";
                    }
                    b = b.trim();
                    b = b.substring(0, b.length() - 1);
                    b += " min";

                    stop.setCachedMinute(b);
                    minutesView.setText(b);
                    exceptionOccurred = false;
                    break;
                }
            }
            if (exceptionOccurred) {
                minutesView.setVisibility(View.GONE);
            } else {
                minutesView.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A failed request hides the view, like the no-match case.
     */
    private void onError(VolleyError error) {
        minutesView.setVisibility(View.GONE);
    }

    private void loadPredictions() {
        try {
            // Work starts from the constructor, so results arrive through the callbacks after the
            // object is built.
            TransitApi transitApi = new TransitApi(context);
            transitApi.fetchPredictions(stop, true, predictions -> applyPredictions(predictions), error -> onError(error));
        } catch (Exception ignored) {
        }
    }
}
