/*
 * Wraps fused location updates for an activity and forwards them through its own one-method
 * LocationCallback. requestLocation stores the listener and starts updates with this object as the
 * callback. Each result passes its last location on, and a report that location is unavailable
 * passes null. stopUpdates removes this same object, so it must be called on the instance that
 * made the request.
 */
package com.mellavio.myttc.Util;

import android.app.Activity;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class LocationHelper extends com.google.android.gms.location.LocationCallback {
    /**
     * Replaced on every request; the same callback object is registered each time.
     */
    private LocationCallback listener;
    private final Activity source;
    private final boolean highAccuracy;

    public LocationHelper(Activity source, boolean highAccuracy) {
        this.source = source;
        this.highAccuracy = highAccuracy;
    }

    /** Starts location updates; each fix, or null when no location can be had, goes to the listener. */
    public void requestLocation(LocationCallback listener) {
        this.listener = listener;
        try {
            LocationRequest mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(10 * 1000); // 10 seconds
            mLocationRequest.setFastestInterval(5 * 1000); // 5 second, in milliseconds
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            // The priority is high accuracy either way; this flag only decides whether updates
            // stop after a single fix.
            if(highAccuracy)
                mLocationRequest.setNumUpdates(1);
            // Looper.myLooper() is the calling thread's looper, so callbacks arrive on that
            // thread.
            LocationServices.getFusedLocationProviderClient(source).requestLocationUpdates(mLocationRequest, this, Looper.myLooper());
        } catch (SecurityException e) {
            // Without location permission the exception is only printed and the listener is never
            // called.
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
        if (!locationAvailability.isLocationAvailable())
            listener.onLocationResult(null);
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        // getLastLocation is the newest fix in the delivered batch.
        listener.onLocationResult(locationResult.getLastLocation());
    }

    public interface LocationCallback {
        void onLocationResult(Location location);
    }

    public void stopUpdates(Activity source)
    {
        try {
            // Only this callback object identifies the updates to remove; the activity passed here
            // is used just to get the client.
            LocationServices.getFusedLocationProviderClient(source).removeLocationUpdates(this);
        }
        catch (Exception e){}
    }
}
