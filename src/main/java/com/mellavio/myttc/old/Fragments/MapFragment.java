/*
 * Shows a route's stops as markers on a Google map hosted in a child SupportMapFragment, with the
 * route's shape drawn as polylines. getMapAsync hands the map to onMapReady, and only after that
 * can drawRoute or showStops place markers; earlier calls fail and the failure is swallowed. Both
 * methods keep the given stops so that a tapped info window can be mapped back to a stop by its
 * title. showStops also starts RouteShapeTask, which loads the shapes for routeName (read from the
 * host activity's intent), caches them in shapePoints and draws them.
 */
package com.mellavio.myttc.old.Fragments;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.mellavio.myttc.R;
import com.mellavio.myttc.old.Util.AppHelpers;
import com.mellavio.myttc.old.base.BaseFragment;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Database.Model.StopAndPath;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.List;

public class MapFragment extends BaseFragment implements OnMapReadyCallback {

    /**
     * Null until onMapReady runs, and null again after onDestroy.
     */
    private GoogleMap map;
    /**
     * Used only to map an info-window title back to a stop; replaced by each drawRoute or
     * showStops call.
     */
    private List<CommonModel> stops;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragement_map, container, false);

        // The map fragment is added as a child into the mapView container, and this fragment is
        // the callback that receives the map.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        SupportMapFragment mMapFragment = new SupportMapFragment();
        ft.replace(R.id.mapView, mMapFragment);
        ft.commit();
        mMapFragment.getMapAsync(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {

            // The route name comes from the launching activity's intent extra, and RouteShapeTask
            // uses it to load shapes.
            routeName = getActivity().getIntent().getStringExtra("routeName");
            loadAd(R.string.adStopMap);
        } catch (Exception e) {

        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
        // Applies the interface options once the map exists; the map stays empty until drawRoute
        // or showStops runs.
        map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(true);
        map.setTrafficEnabled(false);
        map.setIndoorEnabled(false);
        map.getUiSettings().setMapToolbarEnabled(false);
        } catch (Exception e) {

        }
    }
    private RouteShapeTask shapeTask;
    /**
     * Filled by the first successful shape load and cleared only in onDestroy.
     */
    private List<List<LatLng>> shapePoints;
    private String routeName;


    public void drawRoute(StopAndPath stopAndStops) {
        try {
            // Clearing first removes the markers and lines left by any earlier call.
            map.clear();
            stops = stopAndStops.getStopsCommon();

            for (CommonModel commonModel : stopAndStops.getStopsCommon()) {

                Stop stop = commonModel.getStop();
                MarkerOptions markeroptions = new MarkerOptions();
                markeroptions.title(stop.getTitle());
                markeroptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.stopimage));
                markeroptions.zIndex(2.0f);
                markeroptions.position(new LatLng(stop.getStop_lat(), stop.getStop_lon()));
                map.addMarker(markeroptions);
            }

            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    showStopByTitle(marker.getTitle());
                }
            });

            // Shapes arrive with the StopAndPath, so drawRoute does not start RouteShapeTask. The
            // camera is then fitted between the first and last stop. With an empty stop list,
            // get(0) throws after the shapes are drawn and the camera stays where it was.
            AppHelpers.drawShapes(getContext(), stopAndStops.getShapes(), map, getActivity().getResources().getColor(R.color.black));
            AppHelpers.zoomToBounds(map, new LatLng(stopAndStops.getStopsCommon().get(0).getStop().getStop_lat(), stopAndStops.getStopsCommon().get(0).getStop().getStop_lon()), new LatLng(stopAndStops.getStopsCommon().get(stopAndStops.getStopsCommon().size() - 1).getStop().getStop_lat(), stopAndStops.getStopsCommon().get(stopAndStops.getStopsCommon().size() - 1).getStop().getStop_lon()), getContext(), false);

        } catch (Exception e) {
        }

    }

    public void showStops(final List<CommonModel> MapLoc, String routeName) {

        try {
            stops = MapLoc;
            map.clear();

            // MapLoc.size() / 2 is integer division, so Math.round changes nothing: 7 stops give
            // index 3 and 8 stops give index 4. An empty list makes get throw here, before any
            // marker is added.
            int pos = Math.round(MapLoc.size() / 2);

            // Center the camera on the middle stop
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(new LatLng(MapLoc.get(pos).getStop().getStop_lat(), MapLoc.get(pos).getStop().getStop_lon()));
            builder.zoom(12);
            builder.tilt(30);
            CameraPosition cameraPosition = builder.build();

            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            for (CommonModel mLoc : MapLoc) {
                MarkerOptions markeroptions = new MarkerOptions();
                markeroptions.title(mLoc.getStop().getTitle());
                // The snippet adds the stop code under the title in the info window.
                markeroptions.snippet("Stop No: " + mLoc.getStop().getStop_code());
                markeroptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.stopimage));
                markeroptions.position(new LatLng(mLoc.getStop().getStop_lat(), mLoc.getStop().getStop_lon()));
                map.addMarker(markeroptions);
            }

            map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    showStopByTitle(marker.getTitle());
                }
            });

            // Shapes for this path are loaded separately, using the routeName field rather than
            // the parameter.
            loadShapes();
        } catch (Exception e) {

        }
    }

    private void showStopByTitle(String stopTitle) {

        try {
            Stop requiredStop = null;
            // Titles are matched in list order, so with duplicate titles the first stop wins. With
            // no match, requiredStop stays null and is passed on as is.
            for (CommonModel commonModel : stops) {
                if (stopTitle.equals(commonModel.getStop().getTitle())) {
                    requiredStop = commonModel.getStop();
                    break;
                }
            }
            AppHelpers.openStop(getActivity(), requiredStop);
        } catch (Exception e) {
        }
    }

    private void loadShapes() {
        if (shapeTask != null)
            shapeTask.cancel(true);
        shapeTask = new RouteShapeTask();

        // On API 14 and up the task runs on the thread pool; older versions use the default
        // execute.
        if (Build.VERSION.SDK_INT >= 14) {
            shapeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            shapeTask.execute();
        }
    }

    private class RouteShapeTask extends AsyncTask<Void, Void, List<List<LatLng>>> {

        @Override
        protected List<List<LatLng>> doInBackground(Void... params) {
            // Shapes are loaded once and reused
            if (shapePoints == null) {
                try {
                    // A failed load leaves shapePoints null, so the next task tries again.
                    shapePoints = getStore().getRouteShapes(routeName);
                } catch (Exception e) {
                }
            }
            return shapePoints;
        }

        @Override
        protected void onPostExecute(List<List<LatLng>> shapes) {
            if (isCancelled())
                return;
            try {
                // A null result from a failed load makes this loop throw; the exception is printed
                // and no lines are drawn.
                for (List<LatLng> shape : shapes) {
                    PolylineOptions rectOptions = new PolylineOptions();
                    // Each shape becomes one black polyline, 9 wide when thick lines are enabled
                    // and 6 otherwise.
                    if (AppHelpers.useThickLines()) {
                        rectOptions.width(9.0f);
                    } else
                        rectOptions.width(6.0f);
                    rectOptions.color(getActivity().getResources().getColor(R.color.black));
                    rectOptions.addAll(shape);
                    map.addPolyline(rectOptions);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Cancelling stops a late shape result from drawing on the paused map.
            if (shapeTask != null)
                shapeTask.cancel(true);
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Releases the map, stops and route name along with the shape cache, so nothing from
            // this instance is reused.
            this.map = null;
            this.stops = null;
            this.routeName = null;
            this.shapePoints = null;
            this.shapeTask = null;
        } catch (Exception e) {

        }
    }


}
