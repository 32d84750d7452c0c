/*
 * Shows a planned trip as a map with the route drawn on it and a bottom-sheet list of its legs.
 * The two places come in through the arguments. The itinerary arrives as a sticky EventBus event
 * while the fragment is started, and the map arrives through getMapAsync; onMapReady draws the
 * routes only if the itinerary is already stored. The itinerary field is set once, by the first
 * event, and drawRoutes, onItinerary and the list setup all read the from and to places that
 * onCreateView reads back from the arguments. Most methods wrap their work in a catch-all, so a
 * failure leaves that step half done with no error shown.
 */
package com.mellavio.myttc.Fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mellavio.myttc.Adapter.ItineraryAdapter;
import com.mellavio.myttc.base.BaseFragment;
import com.mellavio.myttc.R;
import com.mellavio.myttc.Util.AppUtils;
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
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TripFragment extends BaseFragment implements OnMapReadyCallback
{

    @BindView(R.id.list)
    RecyclerView mList;
    private BottomSheetBehavior bottomSheet;
    /**
     * One tenth of the display height in pixels, set in onCreateView and used by setupBottomSheet
     * to split the screen; it stays 0 until then.
     */
    private int unit = 0;
    /**
     * Set only by the first Itinerary event; later events are ignored while this is non-null.
     */
    private Itinerary itinerary;
    /**
     * Null until onMapReady, so map calls made earlier throw and end in their catch blocks.
     */
    private GoogleMap map;
    private boolean initialized = false;
    private TripPlace from, to;

    /**
     * from and to must be non-null. drawRoutes and onItinerary dereference them without checks.
     * They go into the arguments, so a fragment recreated by the framework has them too.
     */
    public static TripFragment newInstance(TripPlace from, TripPlace to)
    {
        TripFragment fragment = new TripFragment();
        Bundle places = new Bundle();
        places.putSerializable("from", from);
        places.putSerializable("to", to);
        fragment.setArguments(places);
        return fragment;
    }

    /**
     * Rebuilds the whole map overlay from itinerary: one coloured polyline per leg, dot markers at
     * both ends of each transit leg, start and end markers at from and to, and then a camera fit
     * around those two places. Needs map and itinerary to be non-null; any exception stops drawing
     * midway and leaves whatever was already added.
     */
    private void drawRoutes()
    {
        try {

            BitmapDescriptor icon;

            // Clearing first keeps a second call from stacking duplicate lines and markers.
            map.clear();


            for (Leg leg : itinerary.getLegs()) {


                // Default colour for walking legs; transit legs overwrite it below.
                int color = getContext().getResources().getColor(R.color.black_transparent_50);

                PolylineOptions mPolylineOptions = new PolylineOptions();


                if (leg.isTransitLeg()) {
                    if (leg.getRouteColor() != null) {
                        // The route colour is stored as hex digits without the hash, e.g. "FF0000"
                        // becomes "#FF0000"; a malformed value makes parseColor throw, which ends
                        // drawing.
                        color = Color.parseColor("#" + leg.getRouteColor());

                    } else {
                        TypedValue typedValue = new TypedValue();
                        // Transit legs without a route colour fall back to the theme's
                        // primaryColor attribute.
                        getActivity().getTheme().resolveAttribute(R.attr.primaryColor, typedValue, true);
                        color = typedValue.data;
                    }

                    icon = BitmapDescriptorFactory.fromBitmap(createDotMarker(color));

                    // Stop dots use zIndex 2, so they sit above the start and end markers, which
                    // use zIndex 1.
                    map.addMarker(new MarkerOptions().title(leg.getFrom().getName()).icon(icon).zIndex(2.0f).position(new LatLng(leg.getFrom().getLat(), leg.getFrom().getLon())));
                    map.addMarker(new MarkerOptions().title(leg.getTo().getName()).icon(icon).zIndex(2.0f).position(new LatLng(leg.getTo().getLat(), leg.getTo().getLon())));


                } else {
                    // Walking legs are drawn dashed
                    List<PatternItem> patternItems = Arrays.asList(
                            new Dash(4),
                            new Gap(15),
                            new Dash(4)
                    );
                    mPolylineOptions.pattern(patternItems);
                }

                if (AppUtils.isLollipopOrLater()) {
                    // Lines are 11 px wide on Lollipop and later and 6 px wide on older versions.
                    mPolylineOptions.width(11f);
                } else {
                    mPolylineOptions.width(6f);
                }

                mPolylineOptions.color(color);


                // Leg geometry is an encoded polyline string; PolyUtil.decode turns it into the
                // list of LatLng points.
                mPolylineOptions.addAll(PolyUtil.decode(leg.getLegGeometry().getPoints()));
                map.addPolyline(mPolylineOptions);
            }


            int markerSize = getResources().getDimensionPixelSize(R.dimen.trip_planner_map_start_end);


            // The start and end vector drawables are drawn onto square bitmaps of the same
            // dimension, because marker icons are built from a Bitmap.
            Bitmap bitmap = Bitmap.createBitmap(markerSize, markerSize, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Drawable vectorDrawable = getResources().getDrawable(R.drawable.ic_stops_start);
            vectorDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            vectorDrawable.draw(canvas);

            LatLng l1 = new LatLng(from.getLat(), from.getLon());
            map.addMarker(new MarkerOptions().zIndex(1.0f).title(from.getAddress()).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).position(l1));


            Bitmap bitmap2 = Bitmap.createBitmap(markerSize, markerSize, Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(bitmap2);

            Drawable vectorDrawable2 = getResources().getDrawable(R.drawable.ic_stops_end);
            vectorDrawable2.setBounds(0, 0, bitmap2.getWidth(), bitmap2.getHeight());
            vectorDrawable2.draw(canvas2);
            LatLng l2 = new LatLng(to.getLat(), to.getLon());
            map.addMarker(new MarkerOptions().zIndex(1.0f).title(to.getAddress()).icon(BitmapDescriptorFactory.fromBitmap(bitmap2)).position(l2));

            // The camera frames only the trip's two end places, not every point of every leg.
            AppUtils.zoomToBounds(map, l1, l2, getContext(), false);


        } catch (Exception e) {

        }
    }

    /**
     * Makes a square dot icon in the given colour. stop_circle must be a layer list with an
     * outerRectangle layer; otherwise the cast or the null layer throws, which drawRoutes catches.
     * SRC_IN keeps the layer's shape and alpha but replaces its colour.
     */
    private Bitmap createDotMarker(int color) {


        int size = getResources().getDimensionPixelSize(R.dimen.map_dot_marker_size_small);

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);


        Drawable basDrawable = getResources().getDrawable(R.drawable.stop_circle);

        LayerDrawable layerDrawable = (LayerDrawable) basDrawable;
        Drawable shadeDrawable = layerDrawable.findDrawableByLayerId(R.id.outerRectangle);
        shadeDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        basDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        basDrawable.draw(canvas);

        return bitmap;

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_trip, container, false);
        ButterKnife.bind(this, view);
        from = (TripPlace) getArguments().getSerializable("from");
        to = (TripPlace) getArguments().getSerializable("to");

        // For example, a display 1920 px high gives 192, so setupBottomSheet makes the map 1344 px
        // high and the sheet peek at 576 px.
        unit = getActivity().getWindowManager().getDefaultDisplay().getHeight() / 10;

        FragmentTransaction mt = getChildFragmentManager().beginTransaction();
        SupportMapFragment mapFragment = new SupportMapFragment();
        mt.replace(R.id.mapView, mapFragment);
        mt.commit();
        // onMapReady is called later, once the map is available.
        mapFragment.getMapAsync(this);
        return view;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.map = map;

        try {
            // Covers the case where the itinerary event arrived before the map.
            if (itinerary != null) {
                drawRoutes();
            }


            this.map.setIndoorEnabled(false);
            this.map.setTrafficEnabled(false);
            this.map.setBuildingsEnabled(false);
            this.map.getUiSettings().setZoomControlsEnabled(true);
            this.map.getUiSettings().setMyLocationButtonEnabled(true);
            this.map.getUiSettings().setMapToolbarEnabled(false);
            // This call comes last because it throws without location permission; the catch then
            // skips only this step, since the settings above are already applied.
            this.map.setMyLocationEnabled(true);

        } catch (Exception e) {

        }

    }


    /**
     * Called from onActivityCreated, after onCreateView has bound mList and set unit.
     */
    public void setupBottomSheet() {
        try {


            mList.setLayoutManager(new LinearLayoutManager(getContext()));
            mList.setHasFixedSize(true);

            getView().findViewById(R.id.mapView).getLayoutParams().height = unit * 7;
            // BottomSheetBehavior.from throws unless mList is a child of a CoordinatorLayout that
            // carries a bottom sheet behaviour; the catch then leaves the sheet unset.
            bottomSheet = BottomSheetBehavior.from(mList);

            bottomSheet.setPeekHeight(unit * 3);
            bottomSheet.setState(4);

            getToolbar().setNavigationIcon(getResources().getDrawable(R.drawable.ic_close));


        } catch (Exception e) {

        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registering delivers any sticky Itinerary already posted straight to onItinerary; onStop
        // unregisters, so events are received only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupBottomSheet();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Fills the toolbar and the leg list from the first itinerary received, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onItinerary(Itinerary it) {
        try {


            // Each restart re-registers and receives the sticky event again, and this check
            // ignores it.
            if (itinerary != null) {
                return;
            }
            itinerary = it;


            setTitleSubtitle(to.getName(), AppUtils.formatTime(itinerary.getStartTime()) + " - " + AppUtils.formatTime(itinerary.getEndTime()));

            ItineraryAdapter adapter;


            // A summary leg with mode OVERVIEW carries the trip's duration, its walk time and only
            // its transit legs, and the adapter gets it alongside the full leg list.
            Leg leg = new Leg();

            leg.setDuration(it.getDuration());
            leg.setWalkTime(it.getWalkTime());

            List<Leg> tLegs = new ArrayList<>();

            for (Leg l : it.getLegs()) {
                if (l.isTransitLeg()) {
                    tLegs.add(l);
                }
            }

            leg.setLegs(tLegs);
            leg.setMode("OVERVIEW");


            adapter = new ItineraryAdapter(it.getLegs(), 2, getContext(), leg, new ItineraryAdapter.ItemClickListener() {
                @Override
                public void onItemClick(Itinerary itineary, View view, int position) {

                }

                @Override
                public void onItemClick(Leg leg, View view, int position) {

                    // Tapping a leg opens it through AppUtils; taps on whole itineraries do
                    // nothing here.
                    AppUtils.openLeg(getActivity(), AppUtils.fromLeg(leg), true);
                }
            });

            adapter.setFromPlace(from);
            adapter.setToPlace(to);
            mList.setAdapter(adapter);
        } catch (Exception e) {

        }
    }


    @Override
    public void onResume() {
        super.onResume();

        try {
            setToolbarTitle(getString(R.string.trip_fragment));
            // Before onMapReady the map is null, so this throws and is caught after the title has
            // already been set.
            map.setMyLocationEnabled(true);

        } catch (Exception e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();


        try {

            // The location layer is off while the fragment is paused, and onResume turns it back
            // on.
            map.setMyLocationEnabled(false);
        } catch (Exception e) {

        }
    }
}
