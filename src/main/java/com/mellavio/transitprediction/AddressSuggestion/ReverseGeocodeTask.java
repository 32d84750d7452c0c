/*
 * Asks reverseGeocode for the address at lat/lon and, after onPreExecute, wraps the answer as a
 * row for the listener. A cancel calls onCancelled, and both answer paths check the flag, so
 * nothing reaches the listener after that.
 */
package com.mellavio.transitprediction.AddressSuggestion;

import com.mellavio.transitprediction.ApiTask;
import com.mellavio.transitprediction.Database.Model.CommonModel;

import java.util.ArrayList;
import java.util.List;

/** Names the place at a point: a one-row list of the address found (a searched-address row). */
public class ReverseGeocodeTask extends ApiTask {
    private final double lat, lon;
    private final ReverseGeocodeListener listener;

    public interface ReverseGeocodeListener {
        void onPreExecute();

        void onPostExecute(List<CommonModel> results);

        void onCancelled();
    }

    public ReverseGeocodeTask(double lat, double lon, ReverseGeocodeListener listener) {
        this.lat = lat;
        this.lon = lon;
        this.listener = listener;
    }

    @Override
    protected void run() {
        listener.onPreExecute();
        api.reverseGeocode(lat, lon, address -> {
            // Checked before the list is built, so a cancelled task does no further work.
            if (isCancelled())
                return;
            List<CommonModel> results = new ArrayList<>();
            // No address found gives an empty list, while a failed request gives null, so the
            // listener can tell the two cases apart.
            if (address != null)
                results.add(new CommonModel(address, CommonModel.Searched_Address));
            listener.onPostExecute(results);
        }, error -> {
            if (!isCancelled())
                listener.onPostExecute(null);
        });
    }

    @Override
    protected void onCancel() {
        listener.onCancelled();
    }
}
