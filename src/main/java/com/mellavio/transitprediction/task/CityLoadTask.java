/*
 * Fetches one city by name with getRoutesByCity and hands the City object to onLoaded, after
 * announcing the start with onStarted; cancellation calls onCancelled. The returned City carries
 * its agencies, their routes and each route's directions.
 */
package com.mellavio.transitprediction.task;

import com.mellavio.transitprediction.ApiTask;
import com.mellavio.transitprediction.Database.Model.City;

/** Loads a city with its agencies, routes and directions. */
public class CityLoadTask extends ApiTask {
    private final String cityName;
    private final CityLoadListener listener;

    public interface CityLoadListener {
        void onStarted();

        void onLoaded(City city);

        void onCancelled();
    }

    public CityLoadTask(String cityName, CityLoadListener listener) {
        this.cityName = cityName;
        this.listener = listener;
    }

    @Override
    protected void run() {
        listener.onStarted();
        request((answer, failure) -> api.getRoutesByCity(cityName, answer, failure), listener::onLoaded);
    }

    @Override
    protected void onCancel() {
        listener.onCancelled();
    }
}
