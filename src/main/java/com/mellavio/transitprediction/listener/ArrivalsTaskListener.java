/*
 * Three callbacks that report a scheduled-arrivals load: before loading, with the rows, and on
 * failure.
 */
package com.mellavio.transitprediction.listener;

import com.mellavio.transitprediction.Database.Model.CommonModel;

import java.util.List;

/** Told how loading a stop's scheduled arrivals goes. */
public interface ArrivalsTaskListener {
    void onArrivalsLoading();

    void onArrivalsLoaded(List<CommonModel> arrivals);

    void onArrivalsFailed();
}
