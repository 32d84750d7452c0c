/*
 * Sends getWeather with the city and the coordinates, which are kept as strings, and passes either
 * the Weather or the request's error to the callback. No start call comes first. Since there is no
 * onCancel here, a cancel only stops later delivery and does not tell the callback.
 */
package com.mellavio.transitprediction;

import com.mellavio.transitprediction.Model.Weather;

/** Loads the weather for a city ("name,country"), or for a place when the city is null. */
public class WeatherTask extends ApiTask {
    private final String city, lat, lon;
    private final WeatherCallback callback;

    public interface WeatherCallback {
        void onWeatherLoaded(Weather weather);

        void onError(Exception ex);
    }

    public WeatherTask(String city, String lat, String lon, WeatherCallback callback) {
        this.city = city;
        this.lat = lat;
        this.lon = lon;
        this.callback = callback;
    }

    @Override
    protected void run() {
        api.getWeather(city, lat, lon, weather -> {
            if (!isCancelled())
                callback.onWeatherLoaded(weather);
        }, error -> {
            if (!isCancelled())
                callback.onError(error);
        });
    }
}
