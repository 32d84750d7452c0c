/*
 * Requests departures for one stop from TransitApi. On reply, it either shows a no-departure
 * message or swaps the status text for a list backed by PredictionLiteAdapter. Errors only set the
 * server-error text in the status view and leave the list as it was.
 */
package com.mellavio.myttc.Service;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mellavio.myttc.Adapter.PredictionLiteAdapter;
import com.mellavio.myttc.R;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Model.Prediction;

import java.util.ArrayList;
import java.util.List;

import app.transit.api.TransitApi;

/**
 * Fills a nearby-stop row with the stop's next departures; loading starts as soon as the object is
 * built. The stop keeps them, so a rebound row shows them without loading again.
 */
public class PredictionLoader {
    private final Stop stop;
    private final TextView statusView;
    private final RecyclerView list;

    public PredictionLoader(Stop stop, TextView statusView, RecyclerView list) {
        this.stop = stop;
        this.statusView = statusView;
        this.list = list;
        new TransitApi(statusView.getContext()).fetchPredictions(stop, false, this::show,
                error -> statusView.setText(R.string.server_error));
    }

    private void show(List<Prediction> predictions) {
        // A null reply is stored as an empty list. After this, getPredictions never returns null,
        // and the empty check below covers both cases.
        stop.setPredictions(predictions == null ? new ArrayList<Prediction>() : predictions);
        if (stop.getPredictions().isEmpty()) {
            statusView.setText(R.string.no_departure);
            return;
        }
        // The status view stays visible, with its message, only when nothing arrived.
        statusView.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        list.setAdapter(new PredictionLiteAdapter(stop.getPredictions()));
    }
}
