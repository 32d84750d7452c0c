package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Play services' fused location: hands on to Android's LocationManager. The
 * last known fix (GPS, then network) comes at once; later fixes come as the providers report them.
 */
public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private static final Map<LocationCallback, LocationListener> listeners = new HashMap<>();
    private final LocationManager manager;

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        Handler handler = new Handler(looper == null ? Looper.getMainLooper() : looper);
        Location last = null;
        boolean enabled = false;
        for (String provider : PROVIDERS) {
            enabled |= manager.isProviderEnabled(provider);
            if (last == null)
                last = manager.getLastKnownLocation(provider);
        }
        final Location first = last;
        if (first != null)
            handler.post(() -> callback.onLocationResult(new LocationResult(first)));
        else if (!enabled)
            handler.post(() -> callback.onLocationAvailability(new LocationAvailability(false)));
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(location));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        listeners.put(callback, listener);
        // Only providers on at this moment are asked, where the fused provider would also use one
        // turned on later.
        for (String provider : PROVIDERS)
            if (manager.isProviderEnabled(provider))
                manager.requestLocationUpdates(provider, request.getInterval(), 0, listener, handler.getLooper());
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null)
            manager.removeUpdates(listener);
    }
}
