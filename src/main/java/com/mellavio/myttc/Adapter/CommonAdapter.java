/*
 * Drives one RecyclerView list whose rows can be stops, routes, headers, address shortcuts,
 * cities, news items or scheduled arrivals, each picked by the integer type its CommonModel
 * reports. onCreateViewHolder maps that type to a layout and holder class, and onBindViewHolder
 * fills the holder from the model and wires clicks to the shared OnItemClickListener with the
 * model, the tapped view and the bind-time position. items is the visible list; allItems is a
 * master copy that the filter methods rebuild items from, so it has to be filled through
 * setAllItems before filtering. Changes go through the mutator methods, which edit items and send
 * the matching RecyclerView notification.
 */
package com.mellavio.myttc.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mellavio.myttc.R;
import com.mellavio.myttc.Service.ArrivalTimeLoader;
import com.mellavio.myttc.Service.PredictionLoader;
import com.mellavio.myttc.Util.AppUtils;
import com.mellavio.myttc.Util.DividerItemDecoration;
import com.mellavio.myttc.Util.TimelineView;
import com.mellavio.myttc.Util.ItemTouchCallback.SelectableViewHolder;
import com.mellavio.transitprediction.Database.Model.Alert;
import com.mellavio.transitprediction.Database.Model.CommonModel;
import com.mellavio.transitprediction.Database.Model.Route;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Model.Tweet;
import com.squareup.picasso.Picasso;
import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Holders are cast to the subclass matching the row type in onBindViewHolder, so each type's case
 * there must agree with the holder class onCreateViewHolder built for it.
 */
public class CommonAdapter extends RecyclerView.Adapter<CommonAdapter.BaseViewHolder> implements SectionTitleProvider {

    /**
     * Row type ids, returned as they are by getItemViewType; they only need to be distinct, not
     * contiguous or ordered. TOPIC_HOME and TOPIC_WORK are also compared against an address's own
     * type in the SAVED_ADDRESS case.
     */
    public final static int FAVORITE_STOP = 0;
    public final static int FAVORITE_STOP_STANDALONE = 1;
    public final static int NEARBY_STOP = 2;
    public final static int ROUTE = 3;
    public final static int HEADER = 4;
    public final static int HEADER_WITH_IMAGE = 18;
    public final static int HEADER_CHANGE_AGENCY = 5;
    public final static int HEADER_SERVICE_ALERT = 10;
    public final static int HEADER_COMMON_MESSAGE = 13;


    public final static int ROUTE_GO_TO = 29;
    public final static int STOP = 6;
    public final static int NO_FAVORITE = 8;
    public final static int BLANK = 12;
    public final static int GET_ME_SOMEWHERE = 15;
    public final static int SAVED_ADDRESS = 16;

    public final static int TEXT_TWEET = 7;
    public final static int SERVICE_ALERT = 14;
    public final static int FAVORITE_HELP = 11;
    public final static int ADD_SAVED_ADDRESS_BUTTON = 17;
    public final static int FIND_NEAR_ME = 31;

    public final static int CITY = 19;

    public final static int SEARCHED_ADDRESS = 20;
    public final static int TOPIC_CURRENT_LOCATION = 21;
    public final static int TOPIC_FAVORITES = 22;
    public final static int TOPIC_HOME = 23;
    public final static int TOPIC_WORK = 24;
    public final static int TOPIC_RECENT_PLACES = 25;
    public final static int TOPIC_NEARBY_ADDRESS = 26;

    public final static int FOOTER = 27;

    public final static int SCHEDULED_ARRIVAL = 28;
    /**
     * Receives every row, menu and button click; the constructor taking only a cutoff leaves it
     * null.
     */
    private final OnItemClickListener clickListener;


    /**
     * Binding reads strings and drawables through this context: the one setContext gives, else the
     * list's own.
     */
    private Context context;
    /**
     * Row index where the STOP timeline and the scheduled-arrival shading change: rows before it
     * are drawn one way, rows at or after it another. It stays 0 with the first constructor.
     */
    private int cutoffIndex;
    /**
     * The list actually shown. The constructors and assignItems keep the caller's list object
     * itself, so changes made here reach that list too, and changes made by the caller reach the
     * adapter.
     */
    private List<CommonModel> items;
    /**
     * Master list the filter methods rebuild items from. The (items, cutoffIndex) constructor
     * leaves it null, in which case getAllItems returns items instead.
     */
    private List<CommonModel> allItems;

    /**
     * Must be set before notifyItemSelected is used, since that method calls the listener
     * directly.
     */
    public void setItemsSelectedListener(OnItemsSelectedListener itemsSelectedListener) {
        this.itemsSelectedListener = itemsSelectedListener;
    }

    private OnItemsSelectedListener itemsSelectedListener = null;

    /**
     * Starts with an empty allItems, so a filter call shows nothing until setAllItems fills it.
     */
    public CommonAdapter(List<CommonModel> items, OnItemClickListener clickListener) {
        this.items = items;
        this.clickListener = clickListener;
        allItems = new ArrayList<>();
    }

    /**
     * Sets only items and cutoffIndex; clickListener and allItems stay null.
     */
    public CommonAdapter(List<CommonModel> items, int cutoffIndex) {
        this.items = items;
        this.clickListener = null;
        this.cutoffIndex = cutoffIndex;
    }

    /**
     * Combines the click listener and cutoffIndex, with an empty allItems ready for setAllItems.
     */
    public CommonAdapter(List<CommonModel> items, OnItemClickListener clickListener, int cutoffIndex) {
        this.items = items;
        this.clickListener = clickListener;
        this.allItems = new ArrayList<>();
        this.cutoffIndex = cutoffIndex;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The row type comes straight from the model, so a model whose type has no case in
     * onCreateViewHolder gets a null holder.
     */
    @Override
    public int getItemViewType(int position) {
        return this.items.get(position).getType();
    }

    /**
     * A call made after holders exist still takes effect, because every bind reads the field
     * afresh.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Reads the model at position and fills the holder by its view type, which equals the model's
     * type for that position. Any exception in any case is caught and dropped, so a model with
     * missing data leaves its row partly filled instead of failing the whole list.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        try {
            CommonModel commonModel = this.items.get(position);

            switch (holder.getItemViewType()) {
                case FAVORITE_STOP:
                case FAVORITE_STOP_STANDALONE:
                    FavoriteStopViewHolder viewHolder = (FavoriteStopViewHolder) holder;
                    Stop stop = commonModel.getStop();
                    // Arrival and direction placeholders are set first; they are overwritten below
                    // when a cached minute exists.
                    viewHolder.txtStopTitle.setText(stop.getStop_name());
                    viewHolder.txtMinutes.setText(context.getString(R.string.arriving_in));
                    viewHolder.txtTowards.setText(context.getString(R.string.going_towards));

                    // The route tag shows at most five characters, uppercased: route "504king"
                    // shows "504KI". Without a route the first letter of towards is used instead,
                    // and an empty or null towards is skipped by the inner catch, leaving the tag
                    // as it was.
                    if (stop.getRoute() != null && stop.getRoute().length() > 0) {
                        if (stop.getRoute().length() > 5)
                            viewHolder.txtRouteTag.setText(stop.getRoute().substring(0, 5).toUpperCase());
                        else
                            viewHolder.txtRouteTag.setText(stop.getRoute().toUpperCase());

                    } else {
                        try {
                            viewHolder.txtRouteTag.setText(stop.getTowards().substring(0, 1));
                        } catch (Exception exc) {

                        }

                    }
                    // The whole row always clicks; non-standalone rows also wire the popup menu
                    // icon. Holders are pooled per view type, so a standalone holder that hid the
                    // icon is never reused as a FAVORITE_STOP row and needs no reset.
                    holder.bindClickListener(null, commonModel, clickListener, position);

                    if (holder.getItemViewType() != FAVORITE_STOP_STANDALONE) {
                        holder.bindClickListener(viewHolder.imgPopupMenu, commonModel, clickListener, position);
                    } else
                        viewHolder.imgPopupMenu.setVisibility(View.GONE);

                    // The cached minute string "-1" means no arrival is cached: an
                    // ArrivalTimeLoader is then given the two text views and the stop, but only
                    // when the stop has a route. Otherwise the cached value is rendered as HTML
                    // and the stored towards text is shown.
                    if (stop.getCachedMinute().equals("-1")) {
                        //Load the arrival time
                        if (stop.getRoute() != null && stop.getRoute().length() > 0) {
                            new ArrivalTimeLoader(viewHolder.txtMinutes, viewHolder.txtTowards, stop, true);
                        }
                    } else {
                        viewHolder.txtMinutes.setText(Html.fromHtml(stop.getCachedMinute()));
                        viewHolder.txtTowards.setText(stop.getTowards());
                    }


                    break;

                case NEARBY_STOP:
                    NearbyStopViewHolder nearbyStopViewHolder = (NearbyStopViewHolder) holder;
                    Stop nearbyStop = commonModel.getStop();

                    nearbyStopViewHolder.txtStopName.setText(nearbyStop.getStop_name());
                    String stopId = nearbyStop.getStop_code();

                    // The displayed stop number prefers stop_code and falls back to stop_id when
                    // the code is null or empty, e.g. code "" and id "8812" shows "8812 | ".
                    if (nearbyStop.getStop_code() != null && nearbyStop.getStop_code().length() > 0)
                        stopId = nearbyStop.getStop_code();
                    else
                        stopId = nearbyStop.getStop_id();


                    // The heading value rotates the arrow image in degrees, as View.setRotation
                    // expects.
                    nearbyStopViewHolder.imgHeading.setRotation(nearbyStop.getHeading());
                    nearbyStopViewHolder.txtStopNo.setText(stopId + " | ");
                    nearbyStopViewHolder.txtWalkTime.setText(nearbyStop.getWalkingTime() + " min | " + nearbyStop.getAgency_friendly_name());

                    // The circle colour comes from the route colour when present, else the agency
                    // colour, each stored as hex without '#'. A text colour of exactly "000000"
                    // tints the icon black; anything else tints it white. For example route_color
                    // "DA251D" with text colour "FFFFFF" gives a red circle and a white icon.
                    int color;
                    boolean isTextColorBack = true;
                    if (nearbyStop.getRoute_color() != null && nearbyStop.getRoute_color().length() > 0) {
                        color = Color.parseColor("#" + nearbyStop.getRoute_color());
                        if (nearbyStop.getRoute_text_color().equals("000000"))
                            isTextColorBack = false;

                    } else {
                        color = Color.parseColor("#" + nearbyStop.getAgency_color());
                        if (nearbyStop.getAgency_text_color().equals("000000"))
                            isTextColorBack = false;


                    }


                    nearbyStopViewHolder.imgRouteType.setImageDrawable(context.getResources().getDrawable(AppUtils.getRouteTypeIcon(nearbyStop.getRouteType())));
                    if (isTextColorBack) {
                        nearbyStopViewHolder.imgRouteTypeCircle.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                        nearbyStopViewHolder.imgRouteType.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                    } else {
                        nearbyStopViewHolder.imgRouteTypeCircle.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                        nearbyStopViewHolder.imgRouteType.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
                    }

                    nearbyStopViewHolder.txtStatus.setText(context.getString(R.string.loading_next_departures));
                    // The nested departures list is set up on every bind: vertical layout, fixed
                    // size and nested scrolling off, so only the outer list scrolls.
                    nearbyStopViewHolder.list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
                    nearbyStopViewHolder.list.setHasFixedSize(true);
                    nearbyStopViewHolder.list.setNestedScrollingEnabled(false);
                    nearbyStopViewHolder.list.addItemDecoration(new DividerItemDecoration(context, null));


                    // Predictions drive three states: a non-empty list is shown in a
                    // PredictionLiteAdapter and frozen, so it takes no layout passes or scrolling;
                    // an empty list shows the no-departure text; null means nothing fetched yet,
                    // so the loading text stays and a PredictionLoader is given the stop, the
                    // status view and the list.
                    if (nearbyStop.getPredictions() != null && nearbyStop.getPredictions().size() > 0) {
                        nearbyStopViewHolder.txtStatus.setVisibility(View.GONE);
                        nearbyStopViewHolder.list.setVisibility(View.VISIBLE);
                        PredictionLiteAdapter predictionLiteAdapter = new PredictionLiteAdapter(nearbyStop.getPredictions());
                        nearbyStopViewHolder.list.setAdapter(predictionLiteAdapter);
                        nearbyStopViewHolder.list.setLayoutFrozen(true);


                    } else if (nearbyStop.getPredictions() != null && nearbyStop.getPredictions().size() == 0) {
                        nearbyStopViewHolder.txtStatus.setVisibility(View.VISIBLE);
                        nearbyStopViewHolder.txtStatus.setText(context.getString(R.string.no_departure));
                        nearbyStopViewHolder.list.setVisibility(View.GONE);
                    } else {
                        nearbyStopViewHolder.txtStatus.setVisibility(View.VISIBLE);
                        nearbyStopViewHolder.list.setVisibility(View.GONE);
                        new PredictionLoader(nearbyStop, nearbyStopViewHolder.txtStatus, nearbyStopViewHolder.list);

                    }

                    nearbyStopViewHolder.bindClickListener(nearbyStopViewHolder.itemView, commonModel, clickListener, position);
                    break;

                // These rows carry no model data; only the row click is wired.
                case GET_ME_SOMEWHERE:
                case FIND_NEAR_ME:
                    holder.bindClickListener(null, commonModel, clickListener, position);
                    break;

                // Home and work addresses get a fixed title and icon; any other address type shows
                // its own title with the forward-arrow icon set as default above.
                case SAVED_ADDRESS:
                    SavedAddressViewHolder savedAddressViewHolder = (SavedAddressViewHolder) holder;
                    int address_icon = R.drawable.ic_arrow_forward;
                    switch (commonModel.getAddress().getType()) {
                        case TOPIC_HOME:
                            savedAddressViewHolder.txtTitle.setText(context.getString(R.string.get_me_home));
                            address_icon = R.drawable.ic_home;
                            break;
                        case TOPIC_WORK:
                            savedAddressViewHolder.txtTitle.setText(context.getString(R.string.get_me_to_work));
                            address_icon = R.drawable.ic_work;
                            break;
                        default:
                            savedAddressViewHolder.txtTitle.setText(commonModel.getAddress().getTitle());

                            break;
                    }

                    savedAddressViewHolder.imgIcon.setImageDrawable(context.getResources().getDrawable(address_icon));


                    // A latitude of exactly 0.0 is taken as an address not set yet: the set hint
                    // shows, the route menu hides and only the row responds. A set address shows
                    // the menu and wires both the menu and the row to the same listener.
                    if (commonModel.getAddress().getLat() == 0.0) {
                        savedAddressViewHolder.txtSet.setVisibility(View.VISIBLE);
                        savedAddressViewHolder.popup_menu_route.setVisibility(View.GONE);
                        holder.bindClickListener(null, commonModel, clickListener, position);

                    } else {
                        savedAddressViewHolder.txtSet.setVisibility(View.GONE);
                        savedAddressViewHolder.popup_menu_route.setVisibility(View.VISIBLE);
                        holder.bindClickListener(savedAddressViewHolder.popup_menu_route, commonModel, clickListener, position);
                        holder.bindClickListener(null, commonModel, clickListener, position);
                    }
                    break;

                case CITY:
                    CityViewHolder cityViewHolder = (CityViewHolder) holder;
                    cityViewHolder.txtCity.setText(commonModel.getCity().getName());
                    cityViewHolder.imgCity.setImageDrawable(context.getResources().getDrawable(commonModel.getCity().getImg()));
                    // Region reads "state, COUNTRY", e.g. state "Ontario" and country "Canada"
                    // give "Ontario, CANADA".
                    cityViewHolder.txtRegionTitle.setText(commonModel.getCity().getState() + ", " + commonModel.getCity().getCountry().toUpperCase());
                    holder.bindClickListener(null, commonModel, clickListener, position);

                    break;

                // Common-message rows show their layout's own content; nothing is read from the
                // model.
                case HEADER_COMMON_MESSAGE:
                    HeaderViewHolder messageHolder = (HeaderViewHolder) holder;
                    break;

                case HEADER:
                    ((HeaderViewHolder) holder).txtHeader.setText(commonModel.getHeader());
                    break;

                case HEADER_WITH_IMAGE:
                    HeaderImageViewHolder headerImageViewHolder = (HeaderImageViewHolder) holder;
                    headerImageViewHolder.txtTitle.setText(commonModel.getHeader());
                    headerImageViewHolder.imgIcon.setImageDrawable(context.getResources().getDrawable(commonModel.getImgIcon()));
                    headerImageViewHolder.bindClickListener(null,commonModel,clickListener,position);
                    break;
                case HEADER_CHANGE_AGENCY:
                    HeaderViewHolder headerChangeAgencyViewHolder = (HeaderViewHolder) holder;
                    headerChangeAgencyViewHolder.txtHeader.setText(commonModel.getHeader());
                    headerChangeAgencyViewHolder.bindClickListener(null, commonModel, clickListener, position);
                    break;

                // The service-alert header text is rendered as HTML, and the whole row clicks.
                case HEADER_SERVICE_ALERT:
                    HeaderViewHolder warningViewHolder = (HeaderViewHolder) holder;
                    warningViewHolder.txtHeader.setText(Html.fromHtml(commonModel.getHeader()));
                    warningViewHolder.bindClickListener(null, commonModel, clickListener, position);
                    break;

                // Only the got-it button is wired, and the listener receives a null model for this
                // row, so it must not read the model here.
                case FAVORITE_HELP:
                    FavoriteHelpViewHolder favoriteHelpViewHolder = (FavoriteHelpViewHolder) holder;
                    favoriteHelpViewHolder.bindClickListener(favoriteHelpViewHolder.btnGotIt, null, clickListener, position);
                    break;

                // The timeline marker gets the row position, the list size and cutoffIndex. The
                // row and the schedule icon share the listener, which tells them apart by the view
                // it receives.
                case STOP:
                    StopViewHolder stopViewHolder = (StopViewHolder) holder;
                    Stop st = commonModel.getStop();

                    stopViewHolder.txtName.setText(st.getTitle());
                    stopViewHolder.timeMarker.updatePosition(position, this.items.size(), cutoffIndex);
                    holder.bindClickListener(null, commonModel, clickListener, position);
                    holder.bindClickListener(stopViewHolder.imgScheduledTime, commonModel, clickListener, position);
                    break;

                // Same five-character tag rule as favourite stops. Route types 1 and 2 use the
                // stop's own route colours; every other type gets white text on a #31384B
                // background.
                case ROUTE_GO_TO:
                    RouteViewHolder routeGoToViewHolder = (RouteViewHolder) holder;
                    Stop stp = commonModel.getStop();
                    if (stp.getRoute().length() > 5)
                        routeGoToViewHolder.txtTag.setText(stp.getRoute().substring(0, 5).toUpperCase());
                    else
                        routeGoToViewHolder.txtTag.setText(stp.getRoute().toUpperCase());

                    routeGoToViewHolder.txtTitle.setText(stp.getTitle());
                    holder.bindClickListener(null, commonModel, clickListener, position);
                    holder.bindClickListener(routeGoToViewHolder.imgPopupMenu, commonModel, clickListener, position);

                    if (stp.getRouteType() != 2 && stp.getRouteType() != 1) {
                        routeGoToViewHolder.txtTag.setTextColor(Color.parseColor("#ffffff"));
                        routeGoToViewHolder.txtTag.getBackground().setColorFilter(Color.parseColor("#31384B"), PorterDuff.Mode.SRC_IN);

                    } else {
                        routeGoToViewHolder.txtTag.setTextColor(Color.parseColor("#" + stp.getRoute_text_color()));
                        routeGoToViewHolder.txtTag.getBackground().setColorFilter(Color.parseColor("#" + stp.getRoute_color()), PorterDuff.Mode.SRC_IN);

                    }

                    break;

                // Like ROUTE_GO_TO but read from a Route: the tag is cut to five uppercase
                // characters, and types 1 and 2 take color for the background and opposite_color
                // for the text.
                case ROUTE:
                    RouteViewHolder routeViewHolder = (RouteViewHolder) holder;
                    Route route = commonModel.getRoute();
                    if (route.getTag().length() > 5)
                        routeViewHolder.txtTag.setText(route.getTag().substring(0, 5).toUpperCase());
                    else
                        routeViewHolder.txtTag.setText(route.getTag().toUpperCase());


                    routeViewHolder.txtTitle.setText(route.getTitle());

                    holder.bindClickListener(null, commonModel, clickListener, position);
                    holder.bindClickListener(routeViewHolder.imgPopupMenu, commonModel, clickListener, position);

                    if (route.getRoute_type() != 2 && route.getRoute_type() != 1) {
                        routeViewHolder.txtTag.setTextColor(Color.parseColor("#ffffff"));
                        routeViewHolder.txtTag.getBackground().setColorFilter(Color.parseColor("#31384B"), PorterDuff.Mode.SRC_IN);

                    } else {
                        routeViewHolder.txtTag.setTextColor(Color.parseColor("#" + route.getOpposite_color()));
                        routeViewHolder.txtTag.getBackground().setColorFilter(Color.parseColor("#" + route.getColor()), PorterDuff.Mode.SRC_IN);

                    }

                    break;

                // Static rows: the layout alone is the content.
                case NO_FAVORITE:
                case BLANK:
                    break;

                // Picasso fetches the profile image asynchronously and, for a recycled ImageView,
                // replaces any earlier request still aimed at it.
                case TEXT_TWEET:
                    NewsViewHolder tweetViewHolder = (NewsViewHolder) holder;
                    Tweet tweet = commonModel.getTweet();
                    tweetViewHolder.txtDescription.setText(tweet.getText());

                    tweetViewHolder.txtTitle.setText(tweet.getUserName());

                    tweetViewHolder.txtTimeAgo.setText(tweet.getTimeAgo());

                    Picasso.with(context).load(tweet.getProfileImageUrl()).into(tweetViewHolder.imgLogo);
                    break;

                // The alert description is rendered as HTML; title and time are shown as plain
                // text.
                case SERVICE_ALERT:
                    NewsViewHolder alertViewHolder = (NewsViewHolder) holder;
                    Alert alert = commonModel.getAlertV1();

                    alertViewHolder.txtTitle.setText(alert.getTitle());

                    alertViewHolder.txtDescription.setText(Html.fromHtml(alert.getDescription()));
                    alertViewHolder.txtTimeAgo.setText(alert.getTimeAgo());
                    Picasso.with(context).load(alert.getLogoUrl()).into(alertViewHolder.imgLogo);

                    break;

                case ADD_SAVED_ADDRESS_BUTTON:
                    holder.bindClickListener(null, commonModel, clickListener, position);
                    break;

                // The headsign shows only when longer than three characters, so "N" or "Ex" hide
                // the line. Rows before cutoffIndex get a grey background and the rest white: with
                // cutoffIndex 4, rows 0 to 3 are grey. Both branches always set a value because
                // recycled holders would otherwise keep the previous row's visibility or colour.
                case SCHEDULED_ARRIVAL:
                    ScheduledArrivalHolder scheduledArrivalHolder = (ScheduledArrivalHolder) holder;
                    scheduledArrivalHolder.txtTime.setText(AppUtils.formatTime(commonModel.getArrival().getArrival_time()));
                    if (commonModel.getArrival().getTrip_headsign() != null && commonModel.getArrival().getTrip_headsign().length() > 3) {
                        scheduledArrivalHolder.txtTowards.setText(commonModel.getArrival().getTrip_headsign());
                        scheduledArrivalHolder.txtTowards.setVisibility(View.VISIBLE);
                    } else
                        scheduledArrivalHolder.txtTowards.setVisibility(View.GONE);

                    if (position >= cutoffIndex)
                        scheduledArrivalHolder.itemView.setBackgroundColor(Color.WHITE);
                    else
                        scheduledArrivalHolder.itemView.setBackgroundColor(Color.parseColor("#d6d4d4"));
                    break;

                // Searched addresses show their title and subtitle and click as a whole row.
                case SEARCHED_ADDRESS:
                    SearchedAddressViewHolder searchedAddressViewHolder = (SearchedAddressViewHolder) holder;
                    searchedAddressViewHolder.txtFirst.setText(commonModel.getAddress().getTitle());
                    searchedAddressViewHolder.txtSecond.setText(commonModel.getAddress().getSubTitle());
                    holder.bindClickListener(null,commonModel,clickListener,position);
                    break;

                // Six topic rows share one holder; the inner switch picks the icon from the same
                // type, so its default branch is not reached from these six cases.
                case TOPIC_CURRENT_LOCATION:
                case TOPIC_FAVORITES:
                case TOPIC_HOME:
                case TOPIC_NEARBY_ADDRESS:
                case TOPIC_RECENT_PLACES:
                case TOPIC_WORK:
                    AddressHolder addressHolder= (AddressHolder) holder;
                    addressHolder.txtHeader.setText(commonModel.getAddress().getTitle());
                    int iconAddressHolder;
                    switch(holder.getItemViewType()){
                        case TOPIC_CURRENT_LOCATION:
                            iconAddressHolder= R.drawable.ic_arrow_forward;
                            break;
                        case TOPIC_FAVORITES:
                            iconAddressHolder= R.drawable.ic_time;
                            break;
                        case TOPIC_HOME:
                            iconAddressHolder= R.drawable.ic_home;
                            break;
                        case TOPIC_WORK:
                            iconAddressHolder=R.drawable.ic_work;
                            break;
                        case TOPIC_RECENT_PLACES:
                            iconAddressHolder= R.drawable.ic_my_location;
                            break;
                        case TOPIC_NEARBY_ADDRESS:
                            iconAddressHolder=R.drawable.ic_place;
                            break;
                        default:
                            iconAddressHolder=0;
                            break;

                    }
                    addressHolder.imgHeader.setImageDrawable(context.getResources().getDrawable(iconAddressHolder));
                    holder.bindClickListener(null,commonModel,clickListener,position);

                    break;
            }
        } catch (Exception ex) {

        }

    }

    /**
     * ButterKnife.bind finds the matching CommonAdapter$..._ViewBinding class by name and fills
     * the annotated fields; a missing required id throws while the holder is being created.
     */
    static class SearchedAddressViewHolder extends BaseViewHolder{
        @BindView(R.id.txtFirst) TextView txtFirst;
        @BindView(R.id.txtSecond) TextView txtSecond;

        public SearchedAddressViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    static class ScheduledArrivalHolder extends BaseViewHolder{
        @BindView(R.id.txtTime) TextView txtTime;
        @BindView(R.id.txtTowards) TextView txtTowards;
        public ScheduledArrivalHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    static class AddressHolder extends BaseViewHolder{
        @BindView(R.id.txtHeader) TextView txtHeader;
        @BindView(R.id.imgHeader) ImageView imgHeader;
        public AddressHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
    static class SavedAddressViewHolder extends BaseViewHolder {
        @BindView(R.id.txtTitle) TextView txtTitle;
        @BindView(R.id.txtSet) TextView txtSet;
        @BindView(R.id.imgIcon) ImageView imgIcon;
        @BindView(R.id.popup_menu_route) ImageView popup_menu_route;

        public SavedAddressViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    static class HeaderImageViewHolder extends BaseViewHolder{
        @BindView(R.id.txtTitle) TextView txtTitle;
        @BindView(R.id.imgIcon) ImageView imgIcon;
        public HeaderImageViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }


    /**
     * Keeps at most one image header at index 0: the same icon already there means no change, a
     * different one is removed before the new model goes in. items must not be empty, as index 0
     * is read first; when the first row is not an image header the model is simply inserted above
     * it.
     */
    public void insertAtTop(CommonModel commonModel) {
        if (items.get(0).getType() == CommonAdapter.HEADER_WITH_IMAGE) {
            if (items.get(0).getImgIcon() == commonModel.getImgIcon())
                return;

            items.remove(0);
            notifyItemRemoved(0);
        }

        items.add(0, commonModel);
        notifyItemInserted(0);

    }

    /**
     * position may range from 0 to getItemCount(); anything else makes List.add throw
     * IndexOutOfBoundsException.
     */
    public void insertItem(CommonModel commonModel, int position) {
        items.add(position, commonModel);
        notifyItemInserted(position);
    }

    /**
     * Rebuilds items from allItems, keeping HEADER rows and ROUTE rows whose "tag title" contains
     * the trimmed, lowercased query: query " King" matches tag "504" with title "King" through
     * "504 king". An empty query restores all of allItems; with a non-empty query every other row
     * type is dropped.
     */
    public void filterRoutes(String query1) {
        String query = query1.toLowerCase(Locale.getDefault()).trim();
        items.clear();

        if (query.length() == 0) {
            items.addAll(allItems);
        } else {
            for (CommonModel item : allItems) {
                if (item.getType() == CommonAdapter.HEADER || (item.getType() == CommonAdapter.ROUTE && (item.getRoute().getTag() + " " + item.getRoute().getTitle()).toLowerCase(Locale.getDefault()).contains(query)))
                    items.add(item);
            }

            //Drop headers that are directly followed by another header, and a trailing header
            List<Integer> integers = new ArrayList<>();
            // Indices are collected in ascending order and each removal shifts later rows left by
            // one, hence pos - removedPos. For [H,H,H,R] the indices are 0 and 1, so index 0 is
            // removed twice, leaving [H,R].
            int removedPos = 0;
            for (int i = 0; i < items.size(); i++) {
                try {
                    // For the last row i + 1 is out of range, and the catch ends that check.
                    if (items.get(i).getType() == items.get(i + 1).getType() && items.get(i).getType() == HEADER)
                        integers.add(i);
                } catch (Exception exc) {

                }

            }
            try {
                for (int pos : integers) {
                    items.remove(pos - removedPos);
                    removedPos++;
                }
                // A header left last has no routes under it, so it is removed too; on an empty
                // result the lookup at index -1 throws and the catch absorbs it.
                if (items.get(items.size() - 1).getType() == HEADER)
                    items.remove(items.size() - 1);
            } catch (Exception exc) {

            }
        }

        notifyDataSetChanged();


    }

    /**
     * Empties the previous list object in place, then adopts the new one by reference. Passing the
     * list the adapter already holds therefore empties it before adopting it.
     */
    public void replaceItems(List<CommonModel> items) {
        try {
            this.items.clear();
            this.items = items;
            notifyDataSetChanged();
        } catch (Exception exc) {

        }

    }

    /**
     * Copies only the Stop from the given model into the existing model at position, keeping that
     * row's type and other data, then rebinds just that row.
     */
    public void updateStop(CommonModel stop, int position) {
        this.items.get(position).setStop(stop.getStop());
        notifyItemChanged(position);

    }

    /**
     * Matches against the stop title lowercased with the default locale, while query is used
     * unchanged and untrimmed, so callers pass lowercase text. An empty query restores all of
     * allItems.
     */
    public void filterStops(String query) {
        try {
            this.items.clear();
            if (query.length() == 0)
                this.items.addAll(allItems);
            else {
                for (CommonModel item : allItems) {
                    if (item.getStop().getTitle().toLowerCase(Locale.getDefault()).contains(query))
                        this.items.add(item);
                }
            }
            notifyDataSetChanged();
        } catch (Exception exc) {

        }

    }


    /**
     * Adopts the given list by reference without touching the old one, unlike replaceItems, and
     * redraws every row.
     */
    public void assignItems(List<CommonModel> items) {
        try {
            this.items = items;
            notifyDataSetChanged();
        } catch (Exception exc) {

        }
    }

    /**
     * Each layout is inflated against parent without attaching it, so RecyclerView adds the row
     * itself. The context fallback happens here, on the first holder created. Several types share
     * one holder class with different layouts: HeaderViewHolder serves four header layouts, and
     * BaseViewHolder serves the rows with nothing to fill.
     */
    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (context == null) context = parent.getContext();
        switch (viewType) {
            case FAVORITE_STOP:
            case FAVORITE_STOP_STANDALONE:
                return new FavoriteStopViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_favorite, parent,
                                false));

            case ROUTE:
            case ROUTE_GO_TO:
                return new RouteViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_route, parent,
                                false));
            case SERVICE_ALERT:
                return new NewsViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_service_alert, parent,
                                false));
            case NO_FAVORITE:
                return new BaseViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_no_favorite, parent,
                                false));
            case BLANK:
                return new BaseViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_common_blank, parent,
                                false));
            case NEARBY_STOP:
                return new NearbyStopViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_nearby, parent,
                                false));

            case STOP:
                return new StopViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_stops, parent,
                                false));
            case FAVORITE_HELP:
                return new FavoriteHelpViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_favorite_help, parent,
                                false));
            case HEADER:
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_header, parent,
                                false));
            case HEADER_WITH_IMAGE:
                return new HeaderImageViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_header_with_image, parent,
                                false));
            case HEADER_COMMON_MESSAGE:
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_common_message, parent,
                                false));
            case HEADER_CHANGE_AGENCY:
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_header_change_agency, parent,
                                false));
            case HEADER_SERVICE_ALERT:
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_warning, parent,
                                false));
            case ADD_SAVED_ADDRESS_BUTTON:
                return new BaseViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_nearby_add_saved_address, parent,
                                false));
            case GET_ME_SOMEWHERE:
                return new BaseViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_nearby_get_me_somewhere, parent,
                                false));
            case FIND_NEAR_ME:
                return new BaseViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_nearby_find_nearby, parent,
                                false));
            case SAVED_ADDRESS:
                return new SavedAddressViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_nearby_saved_address, parent,
                                false));

            case TEXT_TWEET:
                return new NewsViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_tweet, parent,
                                false));
            case CITY:
                return new CityViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_city, parent,
                                false));
            case FOOTER:
                return new BaseViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_footer, parent,
                                false));

            case SCHEDULED_ARRIVAL:
                return new ScheduledArrivalHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_scheduled_arrival, parent,
                                false));

            case SEARCHED_ADDRESS:
                return new SearchedAddressViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.trip_list_searched_address, parent,
                                false));

            case TOPIC_CURRENT_LOCATION:
            case TOPIC_FAVORITES:
            case TOPIC_HOME:
            case TOPIC_NEARBY_ADDRESS:
            case TOPIC_RECENT_PLACES:
            case TOPIC_WORK:
                return new AddressHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.trip_list_image_header, parent,
                                false));

            // A type value without a case yields a null holder.
            default:
                return null;

        }
    }

    /**
     * The agency text view is found and stored but left untouched by onBindViewHolder, so it shows
     * the layout's own content.
     */
    static class CityViewHolder extends BaseViewHolder {
        @BindView(R.id.txtCity) TextView txtCity;
        @BindView(R.id.txtRegionTitle) TextView txtRegionTitle;
        @BindView(R.id.txtAgencies) TextView txtAgencyTitle;
        @BindView(R.id.imgCity) ImageView imgCity;

        public CityViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }


    /**
     * Shared by four header layouts; viewCityPromo is looked up optionally, so layouts without it
     * leave the field null.
     */
    static class HeaderViewHolder extends BaseViewHolder {
        @BindView(R.id.txtHeader) TextView txtHeader;
        @BindView(R.id.viewCityPromo) View viewCityPromo;
        public HeaderViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Keeps only CITY rows whose searchable data contains the trimmed, lowercased query; with a
     * non-empty query, headers and every other type are dropped. The searchable data is compared
     * as stored, without being lowercased here.
     */
    public void filterCities(String query1) {
        try {
            String query = query1.toLowerCase(Locale.getDefault()).trim();
            items.clear();
            if (query.length() == 0) {
                items.addAll(allItems);
            } else {
                for (CommonModel item : allItems) {
                    if (item.getType() == CommonAdapter.CITY && item.getCity().getSearchableData().contains(query))
                        items.add(item);
                }
            }
            notifyDataSetChanged();
        } catch (Exception exc) {

        }

    }

    /**
     * Copies the given models into allItems instead of keeping the argument, so later changes to
     * that list do not reach the filter source. Any exception is caught and ignored.
     */
    public void setAllItems(List<CommonModel> items) {
        try {
            if (this.allItems != null)
                this.allItems.clear();
            this.allItems.addAll(items);
        } catch (Exception exc) {

        }
    }

    /**
     * Returns the live allItems list, not a copy; when allItems is null it returns items instead.
     */
    public List<CommonModel> getAllItems() {
        if (allItems != null)
            return allItems;
        return items;
    }

    /**
     * Looks up views with findViewById instead of ButterKnife, so a missing id leaves its field
     * null instead of throwing.
     */
    static class StopViewHolder extends BaseViewHolder {

        TextView txtName;
        ImageView imgScheduledTime;

        TimelineView timeMarker;

        public StopViewHolder(View v) {
            super(v);


            txtName = (TextView) v.findViewById(R.id.txtName);
            imgScheduledTime = (ImageView) v.findViewById(R.id.imgScheduledTime);
            timeMarker = (TimelineView) itemView.findViewById(R.id.time_marker);


        }
    }

    /**
     * Shared by tweet and service-alert rows, whose different layouts use the same four ids.
     */
    private static class NewsViewHolder extends BaseViewHolder {
        TextView txtTitle;
        TextView txtDescription;
        TextView txtTimeAgo;
        ImageView imgLogo;


        public NewsViewHolder(View v) {
            super(v);
            txtTitle = (TextView) v.findViewById(R.id.txtTitle);
            txtDescription = (TextView) v.findViewById(R.id.txtDescription);
            txtTimeAgo = (TextView) v.findViewById(R.id.txtTimeAgo);
            imgLogo = (ImageView) v.findViewById(R.id.imgLogo);
        }
    }

    /**
     * Serves ROUTE and ROUTE_GO_TO rows. onItemSelected greys the row, and onItemClear sets the
     * colour 0, which is fully transparent.
     */
    private static class RouteViewHolder extends BaseViewHolder implements SelectableViewHolder {
        TextView txtTag;
        TextView txtTitle;
        ImageView imgPopupMenu;


        RouteViewHolder(View v) {
            super(v);
            txtTag = (TextView) v.findViewById(R.id.txtTag);
            txtTitle = (TextView) v.findViewById(R.id.txtTitle);
            imgPopupMenu = (ImageView) v.findViewById(R.id.popup_menu_route);


        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }

    /**
     * Serves both favourite-stop row types and gives them the same grey selection highlight as
     * route rows.
     */
    private static class FavoriteStopViewHolder extends BaseViewHolder implements SelectableViewHolder {
        TextView txtRouteTag;
        TextView txtTowards;
        TextView txtStopTitle;
        TextView txtMinutes;
        ImageView imgPopupMenu;
        ImageView imgTowardsArrow;


        FavoriteStopViewHolder(View v) {
            super(v);
            txtRouteTag = (TextView) v.findViewById(R.id.txtRouteTag);
            txtTowards = (TextView) v.findViewById(R.id.txtTowards);
            txtStopTitle = (TextView) v.findViewById(R.id.txtStopTitle);
            txtMinutes = (TextView) v.findViewById(R.id.txtMinutes);
            imgPopupMenu = (ImageView) v.findViewById(R.id.popup_menu_route);
            imgTowardsArrow = (ImageView) v.findViewById(R.id.imgTowardsArrow);


        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }

    static class NearbyStopViewHolder extends BaseViewHolder {
        @BindView(R.id.imgRouteTypeCircle) View imgRouteTypeCircle;
        @BindView(R.id.imgRouteType) ImageView imgRouteType;
        @BindView(R.id.imgHeading) ImageView imgHeading;
        @BindView(R.id.txtStopName) TextView txtStopName;
        @BindView(R.id.txtStopNo) TextView txtStopNo;
        @BindView(R.id.txtWalkTime) TextView txtWalkTime;
        @BindView(R.id.txtStatus) TextView txtStatus;
        @BindView(R.id.list) RecyclerView list;

        public NearbyStopViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }

    }

    /**
     * Keeps the got-it button, found under the btnGotit id; it is the only view onBindViewHolder
     * wires for this row.
     */
    private static class FavoriteHelpViewHolder extends BaseViewHolder {

        View btnGotIt;

        public FavoriteHelpViewHolder(View v) {
            super(v);
            btnGotIt = v.findViewById(R.id.btnGotit);

        }
    }

    /**
     * Removes index 0 only when it is an image header; like insertAtTop it needs a non-empty list.
     */
    public void removeTopHeader(){
        if (items.get(0).getType() == HEADER_WITH_IMAGE) {
            items.remove(0);
            notifyItemRemoved(0);
        }
    }

    /**
     * Plain holder for rows with no fields to fill, and base of every other holder for the shared
     * click wiring.
     */
    static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View v) {
            super(v);
        }

        // Binds the click listener to the given view, or to the whole row when view is null
        void bindClickListener(View view, CommonModel item, OnItemClickListener listener, int pos) {
            ((View) (view == null ? this.itemView : view)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // item and pos are fixed when the row was bound, so if rows shift without a
                    // rebind, a click reports the older position.
                    listener.onItemClick(item, v, pos);
                }
            });
        }

    }

    /**
     * v is the tapped view, so one listener can tell a row tap from a menu or icon tap; model is
     * null for the help card.
     */
    public interface OnItemClickListener {
        void onItemClick(CommonModel model, View v, int pos);
    }


    /**
     * Adds at the end and notifies only the new range: with 10 rows and 3 new models it reports 3
     * inserts starting at index 10.
     */
    public void appendItems(List<CommonModel> commonModels) {
        int prev = items.size();
        items.addAll(commonModels);

        notifyItemRangeInserted(prev, commonModels.size());
    }


    /**
     * Swaps the two entries instead of shifting the rows between them, which agrees with
     * notifyItemMoved only for neighbouring positions: swapping 1 and 3 in [A,B,C,D] gives
     * [A,D,C,B], while a move would give [A,C,D,B].
     */
    public boolean moveItem(int fromPosition, int toPosition) {
        Log.d("Pos =", "From: " + fromPosition + " ; To: " + toPosition);

        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;

    }

    /**
     * Also rebinds every row from position onward, so later rows refresh the positions their click
     * listeners captured at bind time.
     */
    public void removeItemAt(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount());
    }

    /**
     * Hands the listener the live items list and the chosen index.
     */
    public void notifyItemSelected(int itemSelected) {
        itemsSelectedListener.onItemsSelected(this.items, itemSelected);
    }

    public interface OnItemsSelectedListener {
        void onItemsSelected(List<CommonModel> items, int itemSelected);
    }


    /**
     * Fast-scroll label: the route short name for ROUTE rows, otherwise an empty string.
     */
    @Override
    public String getSectionTitle(int position) {
        if(items.get(position).getType()==CommonAdapter.ROUTE)
            return items.get(position).getRoute().getRoute_short_name();
        else return "";

    }

    /**
     * Unlike removeItemAt, later rows keep the positions captured in their click listeners until
     * they are rebound.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }
}
