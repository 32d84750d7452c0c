/*
 * Runs the API's address search for the query around lat/lon and hands the CommonModel rows it
 * returns to the callback. onPreExecute is called before the request goes out. Through
 * ApiTask.request, onPostExecute then gets the list, or null when the request fails. Once the task
 * is cancelled, onCancelled is called and no later answer is passed on.
 */
package com.mellavio.transitprediction.AddressSuggestion;

import com.mellavio.transitprediction.ApiTask;
import com.mellavio.transitprediction.Database.Model.CommonModel;

import java.util.List;

/** Finds addresses and places by name, nearest to a point first. */
public class AddressSearchTask extends ApiTask {
    private final String query;
    private final double lat, lon;
    private final AddressSearchCallback callback;

    public interface AddressSearchCallback {
        void onPreExecute();

        void onPostExecute(List<CommonModel> results);

        void onCancelled();
    }

    public AddressSearchTask(String query, double lat, double lon, AddressSearchCallback callback) {
        this.query = query;
        this.lat = lat;
        this.lon = lon;
        this.callback = callback;
    }

    @Override
    protected void run() {
        callback.onPreExecute();
        request((answer, failure) -> api.searchAddresses(query, lat, lon, answer, failure), callback::onPostExecute);
    }

    @Override
    protected void onCancel() {
        callback.onCancelled();
    }
}
