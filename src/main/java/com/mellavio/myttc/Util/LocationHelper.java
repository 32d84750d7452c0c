package com.mellavio.myttc.old.helper;

import android.app.Activity;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class LocationUpdater extends LocationCallback {
    private OnLocationFound listener;
    public LocationUpdater(Activity source, boolean highAccuracy) {
        try {
            LocationRequest mLocationRequest = new LocationRequest();
            mLocationRequest.G(10 * 1000); // 10 seconds
            mLocationRequest.F(5 * 1000); // 5 second, in milliseconds
            mLocationRequest.I(100);
            if(highAccuracy)
                mLocationRequest.H(1);
            LocationServices.a(source).requestLocationUpdates(mLocationRequest, this, Looper.myLooper());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
        if (!locationAvailability.isLocationAvailable())
            listener.onLocationFound(null);
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        listener.onLocationFound(locationResult.getLastLocation());
    }

    public interface OnLocationFound {
        void onLocationFound(Location location);
    }

    public void setListener(OnLocationFound listener) {
        this.listener = listener;
    }
    public void removeUpdates(Activity source)
    {
        try {
            LocationServices.a(source).removeLocationUpdates(this);
        }
        catch (Exception e){}
    }
}
