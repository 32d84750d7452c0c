/*
 * Feeds several trip planner lists from one adapter class, picking the row kind from the mode
 * given to the constructor: 0 lists itineraries, 1 lists route chips for legs, 3 lists one leg's
 * stops, and 2 lists a trip's legs as walk (4), transit (5) or overview (6) rows. Rows nest:
 * itinerary and overview rows each hold a horizontal mode 1 adapter, and a transit row holds a
 * vertical mode 3 adapter of its stops. getItemViewType picks the type, inflateViewHolder builds
 * the matching holder, and bind fills it, so type numbers and holder classes must stay paired in
 * all three. Taps go to the shared ItemClickListener, and walk rows need setFromPlace and
 * setToPlace called before they bind.
 */
package com.mellavio.myttc.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mellavio.myttc.R;
import com.mellavio.myttc.Service.RealtimeLoader;
import com.mellavio.myttc.Util.AppUtils;
import com.mellavio.transitprediction.TripPlanner.Model.Itinerary;
import com.mellavio.transitprediction.TripPlanner.Model.Leg;
import com.mellavio.transitprediction.TripPlanner.Model.TripPlace;

import java.util.ArrayList;
import java.util.List;

public class ItineraryAdapter extends RecyclerView.Adapter {


    /**
     * In mode 3, the stop rows currently shown: all of allStops when expanded, otherwise only its
     * first and last entries.
     */
    private List<TripPlace> visibleStops;
    /**
     * Rows for mode 0, indexed by adapter position.
     */
    private List<Itinerary> itineraries;
    /**
     * Rows for modes 1 and 2, indexed by adapter position; getItemViewType reads each leg's mode
     * from here in mode 2.
     */
    private List<Leg> legs;
    /**
     * Complete stop list for mode 3, copied in the constructor so collapsing and expanding can
     * rebuild visibleStops from it.
     */
    private List<TripPlace> allStops;
    private Context context;
    /**
     * Receives row taps; the first constructor leaves it null, and mode 1 chip rows never attach a
     * click listener.
     */
    private ItemClickListener listener=null;
    private int offset=0;
    /**
     * Returned unchanged by getItemCount; the first two constructors take it from the caller, and
     * bind indexes the list by position, so it must not exceed that list's size.
     */
    private int itemCount=0;
    /**
     * 0, 1 and 3 are used directly as the view type, while 2 makes getItemViewType choose per leg.
     */
    private int mode=0;
    /**
     * Trip origin named on a walk row at position 1; set through setFromPlace.
     */
    private TripPlace fromPlace;
    /**
     * Trip destination named on a walk row in the last position; set through setToPlace.
     */
    private TripPlace toPlace;
    /**
     * In mode 3, the leg whose stops are listed; its route, headsign, agency and duration fill the
     * first stop row.
     */
    private Leg parentLeg=null;
    /**
     * In mode 3, whether every stop is shown; flipped by the handle on the first stop row.
     */
    private boolean expanded=false;

    /**
     * Plain leg list for the nested chip rows; the caller's list is kept as given, and no listener
     * is set.
     */
    public ItineraryAdapter(List<Leg> legs,int itemCount,int mode,Context context){
        this.legs=legs;
        this.itemCount=itemCount;
        this.mode=mode;
        this.context=context;
    }

    /**
     * Itinerary list for mode 0; tapping a whole row reports its itinerary and position to the
     * listener.
     */
    public ItineraryAdapter(List<Itinerary> itineraries,int itemCount,int mode,Context context,ItemClickListener listener){
        this.itineraries=itineraries;
        this.itemCount=itemCount;
        this.mode=mode;
        this.context=context;
        this.listener=listener;
    }

    // The given leg is shown as the first row, before the trip's legs
    public ItineraryAdapter(List<Leg> legs,int mode,Context context, Leg currentLeg,ItemClickListener listener){
        // A new list is built so inserting at index 0 leaves the caller's list untouched;
        // itemCount follows from it, e.g. 3 trip legs give 4 rows.
        this.legs=new ArrayList<>();
        this.legs.addAll(legs);
        this.legs.add(0,currentLeg);
        this.itemCount=this.legs.size();
        this.mode=mode;
        this.context=context;
        this.listener=listener;
    }

    /**
     * Stop list for mode 3 that starts collapsed: a single stop gives one row, any longer list
     * gives two, e.g. 6 stops show stop 0 and stop 5. An empty list throws at get(0).
     */
    public ItineraryAdapter(List<TripPlace> stops, Leg currentLeg, Context context, int mode, ItemClickListener listener){
        allStops=new ArrayList<>();
        this.allStops.addAll(stops);
        visibleStops=new ArrayList<>();
        visibleStops.add(allStops.get(0));
        if(allStops.size()>1) {
            visibleStops.add(allStops.get(allStops.size() - 1));
        }
        this.itemCount=visibleStops.size();
        this.context=context;
        this.mode=mode;
        this.parentLeg=currentLeg;
        this.listener=listener;
    }

    // Shows all stops when expanded, else only the first and the last one
    private void updateStops(){
        // Rebuilding the list and notifying the RecyclerView rebinds every row, so the first row
        // redraws its handle icon from the new expanded value. The handle that calls this only
        // appears when allStops has more than 3 entries, so the collapsed branch always has two
        // distinct ends to add.
        try{
            visibleStops=new ArrayList<>();
            if(expanded){
                visibleStops.addAll(allStops);
            }else {
                visibleStops.add(allStops.get(0));
                visibleStops.add(allStops.get(allStops.size() - 1));
            }
            itemCount=visibleStops.size();
            notifyDataSetChanged();
        }catch(Exception e){}

    }

    @Override
    public int getItemCount() {
        // Constructors and updateStops keep this in step with the list that bind reads.
        return itemCount;
    }


    /**
     * Row for a walking leg in mode 2: walk duration and distance, start time, and the trip origin
     * or destination when the walk opens or closes the timeline drawn by the dots and strip.
     */
    static class WalkViewHolder extends BaseViewHolder {
        @BindView(R.id.txtWalkTime)
        TextView txtWalkTime;
        @BindView(R.id.txtTime)
        TextView txtTime;
        @BindView(R.id.txtFrom)
        TextView txtFrom;
        @BindView(R.id.txtTo)
        TextView txtTo;
        @BindView(R.id.imgDotTop)
        View imgDotTop;
        @BindView(R.id.imgDotBottom)
        View imgDotBottom;
        @BindView(R.id.transitLineColor)
        View transitLineColor;


        WalkViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Row for one stop in mode 3; the first row also shows the route badge, headsign and expand
     * handle, which the other rows hide.
     */
    static class StopViewHolder extends BaseViewHolder {
        @BindView(R.id.txtTitle)
        TextView txtTitle;

        @BindView(R.id.towards)
        View towards;
        @BindView(R.id.txtRoute)
        TextView txtRoute;

        @BindView(R.id.txtTowards)
        TextView txtTowards;
        @BindView(R.id.handle)
        View handle;
        @BindView(R.id.txtHandleText)
        TextView txtHandleText;
        @BindView(R.id.imgHandle)
        ImageView imgHandle;

        StopViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }


    /**
     * Row for a transit leg in mode 2, with its start time, a realtime label, and a nested
     * vertical list of its stops.
     */
    static class TransitViewHolder extends BaseViewHolder {
        @BindView(R.id.imgRouteType)
        ImageView imgRouteType;
        @BindView(R.id.txtTime)
        TextView txtTime;
        @BindView(R.id.txtRealtime)
        TextView txtRealtime;
        @BindView(R.id.imgDotBottom)
        View imgDotBottom;
        @BindView(R.id.transitLineColor)
        View transitLineColor;
        @BindView(R.id.listStops)
        RecyclerView listStops;

        TransitViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Compact chip for one leg in mode 1: either a text badge for route type 1 or an icon with the
     * route name, followed by a divider.
     */
    static class RouteViewHolder extends BaseViewHolder {
        @BindView(R.id.imgRouteType)
        ImageView imgRouteType;
        @BindView(R.id.txtRoute)
        TextView txtRoute;

        @BindView(R.id.txtTrain)
        TextView txtTrain;
        @BindView(R.id.imgDivider)
        ImageView imgDivider;
        @BindView(R.id.linearBus)
        View linearBus;



        RouteViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Row for one itinerary in mode 0: total duration, start to end time, and a horizontal chip
     * list of its transit legs.
     */
    static class ItineraryViewHolder extends BaseViewHolder {
        @BindView(R.id.txtMinutes)
        TextView txtMinutes;
        @BindView(R.id.txtTime)
        TextView txtTime;
        @BindView(R.id.listRoutes)
        RecyclerView listRoutes;

        ItineraryViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Summary row in mode 2 for a leg whose mode is OVERVIEW: its duration, walk time and a chip
     * list of that leg's own legs.
     */
    static class OverViewHolder extends BaseViewHolder {
        @BindView(R.id.txtMinutes)
        TextView txtMinutes;
        @BindView(R.id.txtWalkTime)
        TextView txtWalkTime;
        @BindView(R.id.listRoutes)
        RecyclerView listRoutes;

        OverViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // In mode 2 the view type depends on the leg: walk, overview or transit
        if(mode==2){
            // The mode string is upper-cased first, so "walk" or "Walk" also match; any other
            // mode, e.g. BUS, falls to the default and gets the transit row.
            switch (legs.get(position).getMode().toUpperCase()){
                case "WALK":
                    return 4;
                case "OVERVIEW":
                    return 6;
                default:
                    return 5;
            }
        }

        // Outside mode 2 every row has the same type, which inflateViewHolder and bind switch on.
        return mode;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder made by inflateViewHolder extends BaseViewHolder, so this cast holds for
        // all types it returns.
        bind((BaseViewHolder) holder, position);
    }

    /**
     * Fills a holder according to the view type of its position, casting to the holder class that
     * inflateViewHolder made for that type. Any exception while filling is caught at the end, so
     * the row keeps whatever was set before it was thrown.
     */
    public void bind(final BaseViewHolder holder,final int position) {
        try{

            int viewType=getItemViewType(position);
            switch (viewType){
                case 0:
                    final Itinerary itinerary=itineraries.get(position);
                    ItineraryViewHolder itineraryViewHolder=(ItineraryViewHolder)holder;
                    itineraryViewHolder.txtMinutes.setText(AppUtils.formatDurationFromSeconds(itinerary.getDuration()));
                    // Only transit legs become chips, in trip order; e.g. walk, bus, walk, subway
                    // gives two chips.
                    List<Leg> transitLegs=new ArrayList<>();
                    for(int x=0;x<itinerary.getLegs().size();x++){
                        if(itinerary.getLegs().get(x).isTransitLeg()){
                            transitLegs.add(itinerary.getLegs().get(x));
                        }
                    }
                    itineraryViewHolder.txtTime.setText(AppUtils.formatTime(itinerary.getStartTime())+ " - "+AppUtils.formatTime(itinerary.getEndTime()));
                    // A fresh layout manager and nested mode 1 adapter are created on each bind,
                    // since the holder may be reused for another itinerary.
                    itineraryViewHolder.listRoutes.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false));
                    itineraryViewHolder.listRoutes.setHasFixedSize(true);
                    itineraryViewHolder.listRoutes.setAdapter(new ItineraryAdapter(transitLegs,transitLegs.size(),1,context));
                    // Frozen so the chip list neither scrolls nor lays out again after this bind.
                    itineraryViewHolder.listRoutes.setLayoutFrozen(true);
                    // A null view makes the whole row clickable.
                    itineraryViewHolder.setClickListener(null,itinerary,listener,position);
                    break;

                case 1:
                    final Leg leg=legs.get(position);
                    final RouteViewHolder routesviewHolder=(RouteViewHolder)holder;
                    // Route type 1 shows a text badge and hides the icon and name container; other
                    // types do the reverse.
                    if(leg.getRouteType()==1){
                        routesviewHolder.linearBus.setVisibility(View.GONE);
                        routesviewHolder.txtTrain.setVisibility(View.VISIBLE);
                        // The badge text falls back to the route id when the short name is null or
                        // empty, then is cut to at most two upper-case letters, e.g. "line1" shows
                        // "LI".
                        String subwayName=leg.getRouteShortName();
                        if(subwayName==null || subwayName.length()==0){
                            subwayName=leg.getRouteId();
                        }
                        if(subwayName.length()>2){
                            routesviewHolder.txtTrain.setText(subwayName.substring(0,2).toUpperCase());
                        }else {
                            routesviewHolder.txtTrain.setText(subwayName.toUpperCase());
                        }

                        // Colours arrive as hex without "#", so the prefix is added before
                        // parseColor; the text colour is only read when a route colour exists,
                        // otherwise a dark default background with white text is used.
                        if(leg.getRouteColor()!=null){
                            routesviewHolder.txtTrain.setTextColor(Color.parseColor("#"+leg.getRouteTextColor()));
                            routesviewHolder.txtTrain.getBackground().setColorFilter(Color.parseColor("#"+leg.getRouteColor()),PorterDuff.Mode.SRC_IN);
                        }else {
                            routesviewHolder.txtTrain.getBackground().setColorFilter(Color.parseColor("#31384B"),PorterDuff.Mode.SRC_IN);
                            routesviewHolder.txtTrain.setTextColor(Color.WHITE);
                        }

                    }else{
                        routesviewHolder.linearBus.setVisibility(View.VISIBLE);
                        routesviewHolder.txtTrain.setVisibility(View.GONE);
                        // The icon comes from the route type and is tinted with the route colour,
                        // or the dark default when none is given.
                        routesviewHolder.imgRouteType.setImageDrawable(context.getResources().getDrawable(AppUtils.getRouteTypeIcon(leg.getRouteType())));
                        routesviewHolder.txtRoute.setText(leg.getRouteShortName().toUpperCase());
                        if(leg.getRouteColor()!=null){
                            routesviewHolder.imgRouteType.setColorFilter(Color.parseColor("#"+leg.getRouteColor()),PorterDuff.Mode.SRC_IN);
                        }else {
                            routesviewHolder.imgRouteType.setColorFilter(Color.parseColor("#31384B"),PorterDuff.Mode.SRC_IN);
                        }
                    }
                    // The last chip hides its trailing divider; e.g. with 3 chips, only position 2
                    // does.
                    if(position==itemCount-1){
                        routesviewHolder.imgDivider.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    final TripPlace place=visibleStops.get(position);
                    StopViewHolder stopViewHolder=(StopViewHolder)holder;
                    // Title style is reset to the plain look first because holders are reused; the
                    // first and last rows then restyle it.
                    stopViewHolder.txtTitle.setText(place.getName());
                    stopViewHolder.txtTitle.setTypeface(null, Typeface.NORMAL);
                    stopViewHolder.txtTitle.setTextSize(14f);
                    stopViewHolder.txtTitle.setAlpha(0.8f);
                    stopViewHolder.txtTitle.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);

                    // First row: bold, larger title with an arrow icon, plus the route badge and
                    // the headsign with the agency in parentheses.
                    if(position==0){
                        stopViewHolder.txtTitle.setTypeface(stopViewHolder.txtTitle.getTypeface(), Typeface.BOLD);
                        stopViewHolder.txtTitle.setTextSize(18f);
                        stopViewHolder.txtTitle.setAlpha(1f);
                        stopViewHolder.towards.setVisibility(View.VISIBLE);
                        // Same fallback as the chips: the route id stands in when the short name
                        // is null or empty.
                        String shortName=parentLeg.getRouteShortName();
                        if(shortName==null || shortName.length()==0){
                            shortName=parentLeg.getRouteId();
                        }
                        stopViewHolder.txtRoute.setText(shortName.toUpperCase());
                        if(parentLeg.getRouteColor()!=null){
                            stopViewHolder.txtRoute.setBackgroundColor(Color.parseColor("#"+parentLeg.getRouteColor()));
                            // The badge text colour comes from the leg only for route type 1;
                            // other types use white on the route colour.
                            stopViewHolder.txtRoute.setTextColor((parentLeg.getRouteType()==1)?Color.parseColor("#"+parentLeg.getRouteTextColor()):Color.WHITE);

                        }else {
                            stopViewHolder.txtRoute.setTextColor(Color.WHITE);
                            stopViewHolder.txtRoute.setBackgroundColor(Color.parseColor("#31384B"));
                        }
                        stopViewHolder.txtTowards.setText(parentLeg.getHeadsign()+"("+parentLeg.getAgencyName()+")");

                        // The handle appears only with more than 3 stops; its label counts
                        // allStops minus one, e.g. 8 stops read "7 stops (" plus the formatted leg
                        // duration plus " min)", and the icon points up when expanded.
                        if(allStops.size()>3)
                        {
                            stopViewHolder.handle.setVisibility(View.VISIBLE);
                            stopViewHolder.txtHandleText.setText((allStops.size()-1)+" stops ("+AppUtils.formatDurationFromSeconds(parentLeg.getDuration())+" min)");
                            stopViewHolder.imgHandle.setImageDrawable(expanded?context.getResources().getDrawable( R.drawable.ic_expand_less):context.getResources().getDrawable( R.drawable.ic_expand_more));
                            stopViewHolder.handle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try{
                                        // Toggling and rebuilding visibleStops rebinds all rows,
                                        // including this one, so the handle icon and row count
                                        // follow the new state.
                                        expanded=!expanded;
                                        updateStops();
                                    }catch(Exception e){}
                                }
                            });
                        }

                        stopViewHolder.txtTitle.setCompoundDrawablesWithIntrinsicBounds(null,null,context.getResources().getDrawable(R.drawable.ic_arrow_right),null );
                        // Both the title and the towards block report the parent leg with position
                        // 0.
                        stopViewHolder.setClickListener(stopViewHolder.txtTitle,parentLeg,listener,position);
                        stopViewHolder.setClickListener(stopViewHolder.towards,parentLeg,listener,position);

                    }else if(position==visibleStops.size()-1){
                        // Last row: bold and larger like the first, but without the towards block
                        // or handle.
                        stopViewHolder.handle.setVisibility(View.GONE);
                        stopViewHolder.towards.setVisibility(View.GONE);
                        stopViewHolder.txtTitle.setAlpha(1f);
                        stopViewHolder.txtTitle.setTextSize(18f);
                        stopViewHolder.txtTitle.setTypeface(stopViewHolder.txtTitle.getTypeface(), Typeface.BOLD);
                    }else{
                        // Middle stops appear only when expanded and keep the plain style set
                        // above.
                        stopViewHolder.handle.setVisibility(View.GONE);
                        stopViewHolder.towards.setVisibility(View.GONE);
                    }

                    break;
                case 4:
                    final Leg walkLeg=legs.get(position);
                    WalkViewHolder walkViewHolder=(WalkViewHolder)holder;
                    // One dp16 dimension is the padding unit; the first and last walk rows double
                    // it on their outer side.
                    final int pading=context.getResources().getDimensionPixelSize(R.dimen.dp16);
                    ViewGroup.MarginLayoutParams params = null;
                    // A walk at position 1 opens the timeline: origin name, top-rounded strip, top
                    // dot and extra top padding.
                    if(position==1){
                        walkViewHolder.transitLineColor.setBackgroundResource(R.drawable.bg_gray_top_rounded);
                        walkViewHolder.txtFrom.setText(fromPlace.getName());
                        walkViewHolder.txtFrom.setVisibility(View.VISIBLE);
                        walkViewHolder.itemView.setPadding(pading,2*pading,pading,0);
                        params =(ViewGroup.MarginLayoutParams) walkViewHolder.transitLineColor.getLayoutParams();
                        // The strip's layout params are edited in place, leaving a 4 px margin at
                        // its open end.
                        params.topMargin = 4;
                        params.bottomMargin = 0;
                        walkViewHolder.imgDotTop.setVisibility(View.VISIBLE);
                        walkViewHolder.imgDotBottom.setVisibility(View.GONE);
                        walkViewHolder.txtTo.setVisibility(View.GONE);
                    }else if(position==legs.size()-1){
                        // A walk in the last position closes the timeline: destination name,
                        // bottom-rounded strip, bottom dot and extra bottom padding.
                        walkViewHolder.transitLineColor.setBackgroundResource(R.drawable.bg_gray_bottom_rounded);
                        walkViewHolder.txtTo.setText(toPlace.getName());
                        walkViewHolder.txtTo.setVisibility(View.VISIBLE);
                        walkViewHolder.itemView.setPadding(pading,0,pading,2*pading);
                        params =(ViewGroup.MarginLayoutParams) walkViewHolder.transitLineColor.getLayoutParams();
                        params.topMargin = 0;
                        params.bottomMargin = 4;
                        walkViewHolder.imgDotTop.setVisibility(View.GONE);
                        walkViewHolder.imgDotBottom.setVisibility(View.VISIBLE);
                        walkViewHolder.txtFrom.setVisibility(View.GONE);
                    }else {
                        // Any other walk shows a plain grey strip with no dots, place names or
                        // margins.
                        walkViewHolder.transitLineColor.setBackgroundColor(Color.parseColor("#c1c1c1"));
                        params =(ViewGroup.MarginLayoutParams) walkViewHolder.transitLineColor.getLayoutParams();
                        params.topMargin = 0;
                        params.bottomMargin = 0;
                        walkViewHolder.imgDotTop.setVisibility(View.GONE);
                        walkViewHolder.imgDotBottom.setVisibility(View.GONE);
                        walkViewHolder.txtFrom.setVisibility(View.GONE);
                        walkViewHolder.txtTo.setVisibility(View.GONE);
                    }
                    walkViewHolder.txtTime.setText(AppUtils.formatTime(walkLeg.getStartTime()));
                    // The label joins the formatted duration, the min string resource and the
                    // distance rounded to whole metres, e.g. 412.6 m ends in "(413 m)".
                    walkViewHolder.txtWalkTime.setText("Walk "+AppUtils.formatDurationFromSeconds(walkLeg.getDuration())+context.getString(R.string.min)+"  ("+ Math.round(walkLeg.getDistance())+" m)");
                    break;
                case 5:
                    final Leg transitLeg=legs.get(position);
                    final TransitViewHolder transitViewHolder=(TransitViewHolder)holder;


                    transitViewHolder.txtTime.setText(AppUtils.formatTime(transitLeg.getStartTime()));

                    transitViewHolder.imgRouteType.setImageDrawable(context.getResources().getDrawable(AppUtils.getRouteTypeIcon(transitLeg.getRouteType())));
                    transitViewHolder.imgRouteType.setColorFilter(Color.parseColor("#31384B"),PorterDuff.Mode.SRC_IN);
                    // The strip uses the route colour or the dark default, while the icon is
                    // always tinted with the dark default.
                    transitViewHolder.transitLineColor.setBackgroundColor(transitLeg.getRouteColor()!=null?Color.parseColor("#"+transitLeg.getRouteColor()):Color.parseColor("#31384B"));
                    List<TripPlace> stops=transitLeg.getIntermediateStops();

                    // Endpoints are added so the nested list runs from the leg's from stop to its
                    // to stop, matched by stop id; an empty list always gets the from stop, which
                    // keeps the last-element read below in range.
                    if(stops.size()==0 ||stops.get(0).getStopId().equals(transitLeg.getFrom().getStopId())==false){
                        stops.add(0,transitLeg.getFrom());
                    }

                    // The to stop is appended unless the list already ends with the same stop id.
                    if(stops.get(stops.size()-1).getStopId().equals(transitLeg.getTo().getStopId())==false){
                        stops.add(transitLeg.getTo());
                    }

                    // The next transit leg starts at this leg's last stop, so it is not listed twice
                    if((position+1)<=legs.size()-1){
                        // e.g. bus A to B followed by subway B to C: B is dropped here and appears
                        // as the first stop of the subway row.
                        if(legs.get(position+1).isTransitLeg() && legs.get(position+1).getFrom().getStopId().equals(stops.get(stops.size()-1).getStopId())){
                            stops.remove(stops.size()-1);
                        }
                    }

                    // With one stop left nothing follows it, so the bottom dot hides; e.g. a leg
                    // with no intermediate stops whose last stop moved to the next leg.
                    if(stops.size()==1){
                        transitViewHolder.imgDotBottom.setVisibility(View.GONE);
                    }else {
                        transitViewHolder.imgDotBottom.setVisibility(View.VISIBLE);
                    }
                    transitViewHolder.listStops.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false));
                    transitViewHolder.listStops.setHasFixedSize(true);
                    transitViewHolder.listStops.setNestedScrollingEnabled(false);
                    // The nested mode 3 adapter gets this leg as parentLeg and shares the
                    // listener, so stop row taps reach the same callback.
                    transitViewHolder.listStops.setAdapter(new ItineraryAdapter(stops,transitLeg,context,3,listener));
                    // A RealtimeLoader is built with the label and the leg converted by
                    // AppUtils.fromLeg; each tap on the label builds another one for the same leg.
                    new RealtimeLoader(transitViewHolder.txtRealtime,AppUtils.fromLeg(transitLeg));
                    transitViewHolder.txtRealtime.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new RealtimeLoader(transitViewHolder.txtRealtime,AppUtils.fromLeg(transitLeg));
                        }
                    });
                    break;

                case 6:
                    final Leg overview=legs.get(position);
                    final OverViewHolder overViewHolder=(OverViewHolder)holder;
                    // Unlike an itinerary row, every leg of the overview goes into the chip list,
                    // walks included, and the holder keeps the list scrollable.
                    overViewHolder.txtMinutes.setText(AppUtils.formatDurationFromSeconds(overview.getDuration()));
                    overViewHolder.txtWalkTime.setText(AppUtils.formatDurationFromSeconds(overview.getWalkTime()));
                    overViewHolder.listRoutes.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false));
                    overViewHolder.listRoutes.setHasFixedSize(true);
                    overViewHolder.listRoutes.setAdapter(new ItineraryAdapter(overview.getLegs(),overview.getLegs().size(),1,context));
                    break;
            }

        }catch(Exception e){}


    }


    /**
     * Common base so onBindViewHolder can cast any holder; it only adds click wiring.
     */
    static class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View view) {
            super(view);
        }

        // Clicks go to the given view, or to the whole row when it is null
        void setClickListener(View view,final Leg leg,final ItemClickListener listener,final int i){
            final View v=(view==null?itemView:view);
            // Setting a listener replaces any earlier one on that view, so a reused holder reports
            // only the leg and position of its latest bind.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(leg,view,i);
                }
            });
        }

        /**
         * Same wiring for itinerary rows, calling the itinerary overload of the listener.
         */
        void setClickListener(View view,final Itinerary itinerary,final ItemClickListener listener,final int i){
            final View v=(view==null?itemView:view);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(itinerary,view,i);
                }
            });
        }


    }


    /**
     * Needed before a walk row at position 1 binds, since that row reads the origin's name.
     */
    public void setFromPlace(TripPlace from){
        fromPlace=from;
    }

    /**
     * Needed before a walk row in the last position binds, since that row reads the destination's
     * name.
     */
    public void setToPlace(TripPlace to){
        toPlace=to;
    }


    /**
     * Maps each view type to its layout and holder class; the numbers must match the cases in
     * bind, and 2 has no entry because mode 2 never returns it as a view type.
     */
    public BaseViewHolder inflateViewHolder(final ViewGroup parent, int viewType) {
        View view;
        switch(viewType){
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trip_list_itinerary, parent, false);
                return new ItineraryViewHolder(view);
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trip_list_routes, parent, false);
                return new RouteViewHolder(view);
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trip_list_stops, parent, false);
                return new StopViewHolder(view);
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trip_list_walk, parent, false);
                return new WalkViewHolder(view);
            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trip_list_transit, parent, false);
                return new TransitViewHolder(view);
            case 6:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.trip_list_overview, parent, false);
                return new OverViewHolder(view);

        }
        return null;
    }

    /**
     * Tap callback: the leg overload serves the first stop row and the itinerary overload serves
     * itinerary rows, each with the adapter position.
     */
    public interface ItemClickListener {
        void onItemClick( Leg leg,View view, int i);
        void onItemClick( Itinerary itinerary,View view, int i);
    }



}
