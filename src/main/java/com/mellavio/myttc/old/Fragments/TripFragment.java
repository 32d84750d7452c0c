/*
 * Shows one planned trip on a Google map and lists its legs in a bottom sheet below it.
 * newInstance puts the origin and destination in the arguments; onCreateView reads them, works out
 * a tenth of the screen height, and adds a SupportMapFragment whose getMapAsync later calls
 * onMapReady. The itinerary comes as a sticky EventBus event while the fragment is registered
 * between onStart and onStop, and onItinerary keeps only the first one and builds the list.
 * drawRoute needs both the map and the itinerary and is called only from onMapReady when the
 * itinerary is already set.
 */
package com.mellavio.myttc.old.Fragments;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mellavio.myttc.R;
import com.mellavio.myttc.old.Adapter.ItineraryAdapter;
import com.mellavio.myttc.old.Util.AppHelpers;
import com.mellavio.myttc.old.base.BaseFragment;
import com.mellavio.transitprediction.TripPlanner.Model.Itinerary;
import com.mellavio.transitprediction.TripPlanner.Model.Leg;
import com.mellavio.transitprediction.TripPlanner.Model.TripPlace;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TripFragment extends BaseFragment implements OnMapReadyCallback {

    private GoogleMap map;

    private Itinerary itinerary;
    private BottomSheetBehavior bottomSheet;
    @BindView(R.id.list)
    RecyclerView mList;
    private TripPlace fromPlace;
    private TripPlace toPlace;
    /**
     * One tenth of the display height in pixels. The map gets 7 units and the sheet peeks 3, so a
     * 1920 px display gives 192, a 1344 px map and a 576 px peek.
     */
    private int screenUnit = 0;

    /**
     * Redraws the whole trip: one polyline per leg, stop markers at both ends of each transit leg,
     * then start and end markers, and finally zooms to the origin and destination. Any exception
     * ends the drawing part way through.
     */
    private void drawRoute() {
        try {

            map.clear();

            List<Leg> legs = itinerary.getLegs();
            for (Leg leg : legs) {

                // Walking and other non-transit legs keep this semi-transparent black; transit
                // legs replace it below.
                int lineColor = getContext().getResources().getColor(R.color.black_transparent_50);
                PolylineOptions polyLineOptions = new PolylineOptions();

                if (leg.isTransitLeg()) {

                    if (leg.getRouteColor() != null) {

                        // The route color comes without a leading '#', so "FF0000" becomes
                        // "#FF0000"; a value parseColor cannot read throws and stops the drawing.
                        lineColor = Color.parseColor("#" + leg.getRouteColor());
                    } else {
                        TypedValue typedValue = new TypedValue();
                        // Legs with no route color fall back to the theme's primaryColor
                        // attribute.
                        getActivity().getTheme().resolveAttribute(R.attr.primaryColor, typedValue, true);
                        lineColor = typedValue.data;
                    }

                    // Both end markers of the leg share one bitmap, tinted with the leg's line
                    // color.
                    BitmapDescriptor marker = BitmapDescriptorFactory.fromBitmap(createStopMarker(lineColor));

                    map.addMarker(new MarkerOptions().title(leg.getFrom().getName()).icon(marker).zIndex(2).position(new LatLng(leg.getFrom().getLat(), leg.getFrom().getLon())));
                    map.addMarker(new MarkerOptions().title(leg.getTo().getName()).icon(marker).zIndex(2).position(new LatLng(leg.getTo().getLat(), leg.getTo().getLon())));
                } else {
                    // A short dash and a long gap give non-transit legs a dotted look.
                    polyLineOptions.pattern(Arrays.asList(
                            new Dash(4), new Gap(15), new Dash(4)));
                }

                if (AppHelpers.isPostKitKat()) {
                    polyLineOptions.width(11);
                } else {

                    polyLineOptions.width(6);
                }

                polyLineOptions.color(lineColor);

                // getPoints is an encoded polyline string; PolyUtil.decode turns it into the list
                // of LatLng points.
                polyLineOptions.addAll(PolyUtil.decode(leg.getLegGeometry().getPoints()));

                map.addPolyline(polyLineOptions);


            }

            int padding = getResources().getDimensionPixelSize(R.dimen.trip_planner_map_start_end);

            // The trip_planner_map_start_end dimension is the side length of the square start and
            // end marker bitmaps.
            Bitmap bmp = Bitmap.createBitmap(padding, padding, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bmp);
            Drawable shape = getResources().getDrawable(R.drawable.ic_stops_start);
            shape.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
            shape.draw(canvas);

            LatLng startPosition = new LatLng(fromPlace.getLat(), fromPlace.getLon());


            // zIndex 1 puts the start and end markers beneath the transit stop markers, which use
            // 2.
            map.addMarker(new MarkerOptions().zIndex(1).title(fromPlace.getAddress()).icon(BitmapDescriptorFactory.fromBitmap(bmp)).position(startPosition));

            bmp = Bitmap.createBitmap(padding, padding, Bitmap.Config.ARGB_8888);

            canvas = new Canvas(bmp);
            shape = getResources().getDrawable(R.drawable.ic_stops_end);
            shape.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
            shape.draw(canvas);

            LatLng endPosition = new LatLng(toPlace.getLat(), toPlace.getLon());


            map.addMarker(new MarkerOptions().zIndex(1).title(toPlace.getAddress()).icon(BitmapDescriptorFactory.fromBitmap(bmp)).position(endPosition));


            AppHelpers.zoomToBounds(map, startPosition, endPosition, getContext(), false);
        } catch (Exception ignored) {
        }
    }

    public static TripFragment newInstance(TripPlace fromPlace, TripPlace toPlace) {

        // The places go into the arguments, so a fragment recreated by the framework has them too.
        TripFragment tripFragment = new TripFragment();
        Bundle places = new Bundle();
        places.putSerializable("fromPlace", fromPlace);
        places.putSerializable("toPlace", toPlace);
        tripFragment.setArguments(places);

        return tripFragment;
    }

    /**
     * Draws the stop_circle drawable into a square bitmap of the small dot marker size. The
     * drawable must be a LayerDrawable with an outerRectangle layer, and SRC_IN tints only that
     * layer's opaque pixels with the line color.
     */
    private Bitmap createStopMarker(int lineColor) {

        Bitmap bmp = null;
        Canvas canvas;
        Drawable shape;


        int padding = getResources().getDimensionPixelSize(R.dimen.map_dot_marker_size_small);
        bmp = Bitmap.createBitmap(padding, padding, Bitmap.Config.ARGB_8888);

        canvas = new Canvas(bmp);
        shape = getResources().getDrawable(R.drawable.stop_circle);

        LayerDrawable layerDrawable = (LayerDrawable) shape;
        Drawable itemDrawable = layerDrawable.findDrawableByLayerId(R.id.outerRectangle);


        itemDrawable.setColorFilter(lineColor, PorterDuff.Mode.SRC_IN);
        shape.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
        shape.draw(canvas);
        return bmp;
    }


    /**
     * map is null until onMapReady has run; the exception from that or from a missing adapter is
     * ignored.
     */
    @Override
    public void onPause() {
        super.onPause();

        try {
            // Location is turned off while paused and back on in onResume.
            map.setMyLocationEnabled(false);

            ((ItineraryAdapter) mList.getAdapter()).release();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            map.setMyLocationEnabled(true);

        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The subscription is sticky, so registering here delivers the last posted Itinerary at
        // once.
        EventBus.getDefault().register(this);


    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();

    }

    public void setupBottomSheet() {

        try {

            mList.setLayoutManager(new LinearLayoutManager(getContext()));
            mList.setHasFixedSize(true);
            View view = getView().findViewById(R.id.mapView);
            ViewGroup.LayoutParams mapParams = view.getLayoutParams();
            // The map container is set to 7 screen units high.
            mapParams.height = (screenUnit) * 7;

            // from() requires mList's layout params to carry a BottomSheetBehavior; it throws
            // otherwise and the setup stops.
            bottomSheet = BottomSheetBehavior.from((mList));
            bottomSheet.setPeekHeight(screenUnit * 3);
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

            getToolbar().setNavigationIcon(getResources().getDrawable(R.drawable.ic_close_white_24dp));
        } catch (Exception ignored) {
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // map is set before the try, so the drawing and settings below can use it.
        map = googleMap;

        try {

            if (itinerary != null) {
                drawRoute();
            }

            map.setIndoorEnabled(false);
            map.setTrafficEnabled(false);
            map.setBuildingsEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.getUiSettings().setMapToolbarEnabled(false);

            // Showing the device location needs location permission; without it the call throws
            // and the exception is ignored.
            map.setMyLocationEnabled(true);

        } catch (Exception ignored) {
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupBottomSheet();

        // Runs after setupBottomSheet, so the ad loads whether or not the sheet setup threw.
        loadAd(R.string.adStopMap);

    }


    /**
     * Runs on the main thread. Only the first itinerary is kept, so a later sticky or repeated
     * event changes nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onItinerary(Itinerary itinerary) {
        try {

            if (this.itinerary != null) {
                return;
            } else {
                this.itinerary = itinerary;
            }

            // The toolbar shows the destination name and the trip's start and end times.
            showPredictionToolbar(toPlace.getName(), AppHelpers.formatTimeMillis(this.itinerary.getStartTime()) + " - " + AppHelpers.formatTimeMillis(this.itinerary.getEndTime()));

            // A made-up summary leg with the total duration, walk time and only the transit legs,
            // marked with mode "OVERVIEW", is given to the adapter next to the full leg list.
            Leg overviewLeg = new Leg();
            overviewLeg.setDuration(itinerary.getDuration());
            overviewLeg.setWalkTime(itinerary.getWalkTime());

            List<Leg> transitLegs = new ArrayList<>();

            List<Leg> legs = itinerary.getLegs();
            for (Leg leg : legs) {
                if (leg.isTransitLeg()) {
                    transitLegs.add(leg);
                }
            }

            overviewLeg.setLegs(transitLegs);
            overviewLeg.setMode("OVERVIEW");

            ItineraryAdapter itineraryAdapter = new ItineraryAdapter(itinerary.getLegs(), 2, getContext(), overviewLeg, new ItineraryAdapter.ItineraryClickListener() {
                @Override
                public void onItineraryClick(Itinerary itinerary, View view, int pos) {

                }

                @Override
                public void onLegClick(Leg leg, View view, int pos) {
                    // Tapping a leg opens the arrival predictions for the stop built from that
                    // leg.
                    AppHelpers.openRouteSpecificPrediction(getActivity(), AppHelpers.stopFromLeg(leg), true);
                }
            });

            itineraryAdapter.setFromPlace(fromPlace);
            itineraryAdapter.setToPlace(toPlace);

            mList.setAdapter(itineraryAdapter);


        } catch (Exception ignored) {

        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.fragment_trip, container, false);

        ButterKnife.bind(this, fragView);
        // Both places come from the arguments set in newInstance, so a fragment made any other way
        // has no arguments to read.
        fromPlace = (TripPlace) getArguments().getSerializable("fromPlace");
        toPlace = (TripPlace) getArguments().getSerializable("toPlace");

        screenUnit = getActivity().getWindowManager().getDefaultDisplay().getHeight() / 10;


        // The map fragment is created and committed here; getMapAsync calls onMapReady later, once
        // the map is ready.
        FragmentTransaction fm = getChildFragmentManager().beginTransaction();
        SupportMapFragment mapFrag = new SupportMapFragment();
        fm.replace(R.id.mapView, mapFrag);
        fm.commit();

        mapFrag.getMapAsync(this);


        return fragView;
    }

}
