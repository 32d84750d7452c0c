package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** Stand-in for Google Play services maps: makes camera moves. */
public final class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate(from -> position);
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate(from -> new CameraPosition(target, from.zoom));
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate(from -> new CameraPosition(target, zoom));
    }

    /** Centres on the bounds; the zoom is the largest that shows their wider side on the view. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, int padding) {
        return new CameraUpdate(from -> {
            double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                    bounds.northeast.longitude - bounds.southwest.longitude);
            // Width, height and padding go unused: a 45-degree span gives zoom log2(8) = 3, a
            // single point 18.
            float zoom = span <= 0 ? 18 : (float) Math.min(18, Math.log(360 / span) / Math.log(2));
            return new CameraPosition(bounds.getCenter(), zoom);
        });
    }
}
