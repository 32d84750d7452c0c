/*
 * Feeds a RecyclerView from a list of Prediction items, taking each row's view type from the
 * prediction's getLayout value. inflateViewHolder maps types 0 to 8 to a layout and holder class,
 * and bindViewHolder fills that holder by the same type, so the two switches must stay in step.
 * Button clicks go to one OnPredictionClickListener together with the row's prediction, and the
 * agency label and color for blank rows are fixed once in the constructor. setPredictions replaces
 * the list, while appendPredictions edits the current list in place around its last item.
 */
package com.mellavio.myttc.Adapter;

import app.transit.data.store.api.TransitStore;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mellavio.myttc.App;
import com.mellavio.myttc.R;
import com.mellavio.myttc.Util.AppUtils;
import com.mellavio.transitprediction.Database.Model.Agency;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Model.Prediction;
import com.mellavio.transitprediction.Util.PredictionColors;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class PredictionAdapter extends RecyclerView.Adapter {
    /**
     * Fill color for the agency label of type 3 rows; it stays 0 when the constructor's color
     * parse fails.
     */
    private int agencyColor;
    private String agencyName;
    /**
     * One Animation instance is attached to every type 0 realtime icon and restarted on each bind.
     */
    private Animation blinkAnimation;
    private OnPredictionClickListener clickListener;
    private Context context;
    /**
     * Consulted on every bind of a full row to choose the filled or outline heart.
     */
    private TransitStore favorites;
    /**
     * Held by reference, so appendPredictions changes the caller's list, and getPredictions hands
     * back that same list.
     */
    private List<Prediction> predictions;
    /**
     * Passed to the favorites check together with each prediction's route.
     */
    private Stop stop;

    /**
     * Holder for type 3 rows; bindViewHolder casts the label's background to GradientDrawable to
     * tint it, so the layout must give it that kind of background.
     */
    public static class BlankViewHolder extends BasePredictionViewHolder {
        @BindView(R.id.txtAgency)
        TextView txtAgency;

        public BlankViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, this.itemView);
        }
    }

    /**
     * Common base so one bind method can take every row type; plain instances of it serve type 8
     * header rows.
     */
    public static class BasePredictionViewHolder extends RecyclerView.ViewHolder {
        public BasePredictionViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Sets a handler on v, or on the whole row when v is null, that passes the fixed
         * prediction p and the clicked view to listener. p may be null, as for the help row.
         * setOnClickListener keeps only one handler per view, so binding again replaces the old
         * one.
         */
        public void setItemClickListener(View v, final Prediction p, final OnPredictionClickListener listener) {
            if (v == null) {
                v = this.itemView;
            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(p, view);
                }
            });
        }
    }

    /**
     * Holder for types 0 and 1, filled by findViewById; any id missing from the inflated layout
     * leaves its field null.
     */
    public static class FullPredictionViewHolder extends BasePredictionViewHolder {
        public ImageView alertIcon;
        public ImageView favoriteButton;
        public ImageView locationButton;
        public TextView minuteStaticText;
        public TextView minuteText;
        public TextView minutesDetailText;
        public TextView minutesText;
        public LinearLayout optionsLayout;
        public ImageView realtimeIcon;
        public TextView routeTagText;
        public ImageView shareButton;
        public ImageView timeButton;
        public TextView towardsText;

        public FullPredictionViewHolder(View itemView) {
            super(itemView);
            this.routeTagText = (TextView) itemView.findViewById(R.id.txtRouteTag);
            this.minuteText = (TextView) itemView.findViewById(R.id.txtMinute);
            this.minuteStaticText = (TextView) itemView.findViewById(R.id.txtMinuteStatic);
            this.minutesText = (TextView) itemView.findViewById(R.id.txtMinutes);
            this.minutesDetailText = (TextView) itemView.findViewById(R.id.txtMinutesDetail);
            this.towardsText = (TextView) itemView.findViewById(R.id.txtTowards);
            this.realtimeIcon = (ImageView) itemView.findViewById(R.id.imgRealtime);
            this.optionsLayout = (LinearLayout) itemView.findViewById(R.id.viewOptions);
            this.favoriteButton = (ImageView) itemView.findViewById(R.id.btnFavorite);
            this.timeButton = (ImageView) itemView.findViewById(R.id.btnTime);
            this.shareButton = (ImageView) itemView.findViewById(R.id.btnShare);
            this.locationButton = (ImageView) itemView.findViewById(R.id.btnLocation);
            this.alertIcon = (ImageView) itemView.findViewById(R.id.imgAlert);
        }
    }

    /**
     * Holder for type 5 rows; its button reports a null prediction to the listener.
     */
    public static class HelpViewHolder extends BasePredictionViewHolder {
        public View gotItButton;

        public HelpViewHolder(View itemView) {
            super(itemView);
            this.gotItButton = itemView.findViewById(R.id.btnGotit);
        }
    }

    /**
     * Receives every click the adapter wires, with the row's prediction (null for the help row)
     * and the clicked view, so the receiver tells the buttons apart by the view.
     */
    public interface OnPredictionClickListener {
        void onItemClick(Prediction prediction, View view);
    }

    /**
     * Holder for type 4 rows, whose button passes the row's prediction to the listener.
     */
    public static class ShowAllViewHolder extends BasePredictionViewHolder {
        public View showAllButton;

        public ShowAllViewHolder(View itemView) {
            super(itemView);
            this.showAllButton = itemView.findViewById(R.id.btnShowAllDepartures);
        }
    }

    /**
     * Shared by types 2 and 6, which inflate different layouts that both contain txtRouteTag.
     */
    public static class TextViewHolder extends BasePredictionViewHolder {
        public TextView routeTag;

        public TextViewHolder(View itemView) {
            super(itemView);
            this.routeTag = (TextView) itemView.findViewById(R.id.txtRouteTag);
        }
    }

    /**
     * Holder for type 7 rows, bound by annotation like BlankViewHolder.
     */
    public static class TimetableViewHolder extends BasePredictionViewHolder {
        @BindView(R.id.txtMinute)
        public TextView txtMinute;
        @BindView(R.id.txtRoute)
        public AutofitTextView txtRoute;
        @BindView(R.id.txtRouteSubway)
        public AutofitTextView txtRouteSubway;
        @BindView(R.id.txtTowards)
        public TextView txtTowards;

        public TimetableViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, this.itemView);
        }
    }

    /**
     * The agency name and color come from the given agency if there is one. Otherwise they come
     * from the first prediction, but only when the stop's data source is 2 and the list is not
     * empty. In every other case the color is Color.WHITE. Color.parseColor needs
     * hex digits after the added '#'. If the parse throws, agencyColor stays 0 (transparent) and
     * agencyName keeps any value already set.
     */
    public PredictionAdapter(List<Prediction> parsedPredictions, OnPredictionClickListener listener, Stop stop, Context context, Agency agency) {
        this.predictions = parsedPredictions;
        this.clickListener = listener;
        // Loaded once here and shared by every realtime icon the adapter binds.
        this.blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.blink);
        this.stop = stop;
        this.context = context;
        // Favorites are read through the shared App database on every bind to choose the heart
        // icon.
        this.favorites = App.getDatabase(context);
        try {
            int color;
            if (agency != null) {
                this.agencyName = agency.getFriendlyName();
                color = Color.parseColor("#" + agency.getColor());
            } else if (stop.getDataSource() != 2 || parsedPredictions.size() <= 0) {
                color = Color.WHITE;
            } else {
                // Only the first prediction is read, so later predictions from other agencies do
                // not change the label.
                this.agencyName = parsedPredictions.get(0).getAgency_friendly_name();
                color = Color.parseColor("#" + parsedPredictions.get(0).getAgency_color());
            }
            this.agencyColor = color;
        } catch (Exception ex) {
        }
    }

    /**
     * Fills a full row from one prediction without reading adapter state, so it takes the
     * animation as an argument and skips it when that is null. Route type 1 shows the upper-cased
     * branch, and every other type shows the display name.
     */
    public static void bindPrediction(FullPredictionViewHolder holder, Prediction prediction, Animation blinkAnimation) {
        if (prediction.getRoute_type() == 1) {
            holder.routeTagText.setText(prediction.getBranch().toUpperCase());
        } else {
            holder.routeTagText.setText(prediction.getDisplayName());
        }
        // Example: a towards text of "N" or "" hides the line, while "North" shows it.
        if (prediction.getTowards() == null || prediction.getTowards().length() <= 2) {
            holder.towardsText.setVisibility(View.GONE);
        } else {
            holder.towardsText.setText(prediction.getTowards());
            holder.towardsText.setVisibility(View.VISIBLE);
        }
        // Only layout 0 rows get the blinking icon; layout 1 rows hide it but keep its space.
        if (prediction.getLayout() == 0) {
            if (blinkAnimation != null) {
                holder.realtimeIcon.setAnimation(blinkAnimation);
                blinkAnimation.start();
            }
        } else {
            holder.realtimeIcon.setVisibility(View.INVISIBLE);
        }
        // The first minute sets the color of the icon and the minute text. A null or empty minutes
        // list throws here and is caught, and the rest of the row still binds.
        try {
            int minute = prediction.getMinutes().get(0);
            int color = PredictionColors.getMinuteColor(minute);
            holder.realtimeIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            holder.minuteText.setTextColor(color);
            // Zero minutes reads "Now" and hides the static suffix label; other values go through
            // AppUtils.formatMinutes.
            if (minute == 0) {
                holder.minuteText.setText("Now");
                holder.minuteStaticText.setVisibility(View.GONE);
            } else {
                holder.minuteStaticText.setTextColor(color);
                holder.minuteStaticText.setVisibility(View.VISIBLE);
                holder.minuteText.setText(AppUtils.formatMinutes(minute));
            }
        } catch (Exception ex) {
        }
        // With one minute or none, the extra-minutes line is hidden. Otherwise
        // PredictionColors.formatMinutes builds HTML from the list with arguments 2 and 4. The
        // line is shown only while the detail text is hidden, so a rebind keeps the row's expanded
        // state.
        if (prediction.getMinutes() == null || prediction.getMinutes().size() <= 1) {
            holder.minutesText.setText("");
            holder.minutesText.setVisibility(View.GONE);
        } else {
            holder.minutesText.setText(Html.fromHtml(PredictionColors.formatMinutes(prediction.getMinutes(), 2, 4)));
            if (holder.minutesDetailText.getVisibility() == View.GONE) {
                holder.minutesText.setVisibility(View.VISIBLE);
            }
        }
        // The detail text is refreshed even while it is hidden, so the row toggle always reveals
        // current data.
        holder.minutesDetailText.setText(Html.fromHtml(PredictionColors.formatDetail(prediction)));
        if (prediction.isServiceAlertExist()) {
            holder.alertIcon.setVisibility(View.VISIBLE);
        } else {
            holder.alertIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return this.predictions.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The prediction's layout code is used directly as the view type, so every item needs a
        // code that inflateViewHolder handles.
        return this.predictions.get(position).getLayout();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder returns only BasePredictionViewHolder
        // instances.
        bindViewHolder((BasePredictionViewHolder) holder, position);
    }

    /**
     * Dispatches on the holder's view type, which RecyclerView took from getItemViewType when it
     * created the holder. Every case returns early. Any exception, such as a failed cast or a null
     * field, is swallowed and leaves the row partly bound.
     */
    public void bindViewHolder(BasePredictionViewHolder holder, int position) {
        try {
            Prediction prediction = this.predictions.get(position);
            switch (holder.getItemViewType()) {
                case 0:
                case 1:
                    FullPredictionViewHolder viewHolder = (FullPredictionViewHolder) holder;
                    bindPrediction(viewHolder, prediction, this.blinkAnimation);
                    // Only predictions that allow bus tracking get a visible, clickable location
                    // button.
                    if (prediction.isCanTrackBuses()) {
                        viewHolder.setItemClickListener(viewHolder.locationButton, prediction, this.clickListener);
                        viewHolder.locationButton.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.locationButton.setVisibility(View.GONE);
                    }
                    // The share, favorite and time buttons all report to the same listener with
                    // the same prediction, so the listener must distinguish them by view.
                    viewHolder.setItemClickListener(viewHolder.shareButton, prediction, this.clickListener);
                    viewHolder.setItemClickListener(viewHolder.favoriteButton, prediction, this.clickListener);
                    viewHolder.setItemClickListener(viewHolder.timeButton, prediction, this.clickListener);
                    // The heart is chosen from the store for this stop and route on every bind, so
                    // a favorite change shows once the row is rebound.
                    if (this.favorites.isFavorite(this.stop, prediction.getRoute())) {
                        viewHolder.favoriteButton.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_heart_dark));
                    } else {
                        viewHolder.favoriteButton.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ic_heart_outline_dark));
                    }
                    // tapping the row toggles between the short and the detailed minutes list
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The detail line's visibility is the toggle state, and bindPrediction
                            // also reads it when it decides whether to show the short list.
                            if (viewHolder.minutesDetailText.getVisibility() == View.GONE) {
                                viewHolder.minutesDetailText.setVisibility(View.VISIBLE);
                                viewHolder.minutesText.setVisibility(View.GONE);
                                return;
                            }
                            viewHolder.minutesDetailText.setVisibility(View.GONE);
                            viewHolder.minutesText.setVisibility(View.VISIBLE);
                        }
                    });
                    return;
                // Disabled rows show the branch as given, not upper-cased as in full rows.
                case 2:
                    ((TextViewHolder) holder).routeTag.setText(prediction.getBranch());
                    return;
                case 3:
                    // Uses the agency label and color fixed in the constructor; if the background
                    // is not a GradientDrawable, the cast throws and the catch leaves the color
                    // unset.
                    BlankViewHolder blankViewHolder = (BlankViewHolder) holder;
                    blankViewHolder.txtAgency.setText(this.agencyName);
                    ((GradientDrawable) blankViewHolder.txtAgency.getBackground()).setColor(this.agencyColor);
                    return;
                case 4:
                    holder.setItemClickListener(((ShowAllViewHolder) holder).showAllButton, prediction, this.clickListener);
                    return;
                case 5:
                    HelpViewHolder helpViewHolder = (HelpViewHolder) holder;
                    // The help button sends a null prediction, so the listener must handle null.
                    helpViewHolder.setItemClickListener(helpViewHolder.gotItButton, null, this.clickListener);
                    return;
                // Service-alert rows render the route title as HTML, and tapping the row hides or
                // shows it.
                case 6:
                    TextViewHolder textViewHolder = (TextViewHolder) holder;
                    textViewHolder.routeTag.setText(Html.fromHtml(prediction.getRouteTitle()));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (textViewHolder.routeTag.getVisibility() == View.GONE) {
                                textViewHolder.routeTag.setVisibility(View.VISIBLE);
                            } else {
                                textViewHolder.routeTag.setVisibility(View.GONE);
                            }
                        }
                    });
                    return;
                // Timetable rows show the scheduled arrival time through AppUtils.formatTime
                // rather than a minute count, with the same two-character towards rule as
                // bindPrediction.
                case 7:
                    TimetableViewHolder timetableViewHolder = (TimetableViewHolder) holder;
                    timetableViewHolder.txtRoute.setText(prediction.getBranch().toUpperCase());
                    if (prediction.getTowards() == null || prediction.getTowards().length() <= 2) {
                        timetableViewHolder.txtTowards.setVisibility(View.GONE);
                    } else {
                        timetableViewHolder.txtTowards.setText(prediction.getTowards());
                        timetableViewHolder.txtTowards.setVisibility(View.VISIBLE);
                    }
                    timetableViewHolder.txtMinute.setText(AppUtils.formatTime(prediction.getArrival_time()));
                    return;
                // Header rows make the whole item clickable with their prediction.
                case 8:
                    holder.setItemClickListener(null, prediction, this.clickListener);
                    return;
                // Unknown types bind nothing.
                default:
                    return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the list reference and redraws everything. Later appendPredictions calls modify
     * this list, so it must support remove and add.
     */
    public void setPredictions(List<Prediction> predictions) {
        this.predictions = predictions;
        notifyDataSetChanged();
    }

    public void appendPredictions(List<Prediction> predictions) {
        // drop the trailing footer item, append the new predictions and add the footer back
        int removeLastIndex = this.predictions.size() - 1;
        // An empty list gives index -1 here, and remove throws.
        this.predictions.remove(removeLastIndex);
        notifyItemRemoved(removeLastIndex);
        int startIndex = this.predictions.size();
        this.predictions.addAll(predictions);
        this.predictions.add(new Prediction(3));
        // Example: with 10 items, index 9 is removed; 5 new items land at 9 to 13 and the new last
        // item at 14, so 6 insertions starting at 9 are reported.
        notifyItemRangeInserted(startIndex, predictions.size() + 1);
    }

    /**
     * Types 0 and 1 share the full layout, and types 2 and 6 share TextViewHolder over different
     * layouts. Any other type returns null, so every layout code must be 0 to 8.
     */
    public BasePredictionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
            case 1:
                return new FullPredictionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_prediction, parent, false));
            case 2:
                return new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_prediction_disabled, parent, false));
            case 3:
                return new BlankViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_prediction_blank, parent, false));
            case 4:
                return new ShowAllViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_prediction_button, parent, false));
            case 5:
                return new HelpViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_prediction_help, parent, false));
            case 6:
                return new TextViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_prediction_service_alert, parent, false));
            case 7:
                return new TimetableViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_prediction_timetable, parent, false));
            case 8:
                return new BasePredictionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_prediction_timetable_header, parent, false));
            default:
                return null;
        }
    }

    /**
     * Returns the live list, not a copy; changes made through it bypass the adapter's notify
     * calls.
     */
    public List<Prediction> getPredictions() {
        return this.predictions;
    }
}
