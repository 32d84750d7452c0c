package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** Stand-in for Google Play services maps: screen points to map points (Web Mercator, 256 px tiles). */
public final class Projection {
    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    private double scale() {
        return 256 * Math.pow(2, camera.zoom);
    }

    public Point toScreenLocation(LatLng point) {
        double s = scale();
        // Offsets are measured from the camera target, with no view size, tilt or bearing; Google
        // Maps gives pixels from the map view's top-left corner.
        return new Point((int) Math.round((point.longitude - camera.target.longitude) / 360 * s),
                (int) Math.round((mercatorY(camera.target.latitude) - mercatorY(point.latitude)) * s));
    }

    public LatLng fromScreenLocation(Point p) {
        double s = scale();
        double lon = camera.target.longitude + p.x / s * 360;
        double y = mercatorY(camera.target.latitude) - p.y / s;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, lon);
    }

    private static double mercatorY(double lat) {
        double r = Math.toRadians(lat);
        return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2;
    }
}
