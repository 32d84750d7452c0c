/*
 * Asks getVehicles for the stop's vehicles with the given trip ids, passed on unchanged as one
 * string, and after onStart hands the vehicle list to the listener. Both a failed request and a
 * cancel end in onError. Once the task is cancelled, no late answer or error is passed on.
 */
package com.mellavio.transitprediction;

import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Model.Vehicle;

import java.util.List;

/** Loads where the vehicles of a stop's route are. */
public class VehicleLoadTask extends ApiTask {
    private final VehicleListener listener;
    private final Stop stop;
    private final String tripIds;

    public interface VehicleListener {
        void onStart();

        void onVehiclesLoaded(List<Vehicle> vehicles);

        void onError();
    }

    public VehicleLoadTask(VehicleListener listener, Stop stop, String tripIds) {
        this.listener = listener;
        this.stop = stop;
        this.tripIds = tripIds;
    }

    @Override
    protected void run() {
        listener.onStart();
        api.getVehicles(stop, tripIds, vehicles -> {
            if (!isCancelled())
                listener.onVehiclesLoaded(vehicles);
        }, error -> {
            if (!isCancelled())
                listener.onError();
        });
    }

    @Override
    protected void onCancel() {
        listener.onError();
    }
}
