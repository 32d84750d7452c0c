/*
 * Requests predictions for a stop and shows, in a single TextView, the first one whose minutes
 * value is non-empty, formatted as HTML. A null list, a list where every minutes value is null or
 * empty, and a request error all end with the view hidden.
 */
package com.mellavio.myttc.Service;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Model.Prediction;
import com.mellavio.transitprediction.Util.PredictionColors;

import java.util.List;

import app.transit.api.TransitApi;

/**
 * Shows the live next arrivals of a trip's ride at its boarding stop; loading starts as soon as
 * the object is built. Without any, the text stays hidden.
 */
public class RealtimeLoader {
    private final TextView textView;

    public RealtimeLoader(TextView textView, Stop stop) {
        this.textView = textView;
        new TransitApi(textView.getContext()).fetchPredictions(stop, true, this::show, error -> textView.setVisibility(View.GONE));
    }

    private void show(List<Prediction> predictions) {
        // Returns at the first usable prediction, so later ones are ignored. Only falling through
        // the whole loop reaches the hide below.
        if (predictions != null)
            for (Prediction prediction : predictions)
                if (prediction.getMinutes() != null && !prediction.getMinutes().isEmpty()) {
                    textView.setText(Html.fromHtml(PredictionColors.formatMinutes(prediction.getMinutes(), 1, 3)));
                    textView.setVisibility(View.VISIBLE);
                    return;
                }
        textView.setVisibility(View.GONE);
    }
}
