/*
 * Feeds a RecyclerView with one row per Prediction, and each prediction's layout number picks both
 * the row layout and how the row is filled. getItemViewType returns that number, buildViewHolder
 * maps it to a holder class, and bindItem casts the holder back and fills it. The static
 * bindPrediction does the shared work for arrival rows. The list is held by reference, so
 * appendPredictions edits the caller's list in place and getPredictions returns that same object.
 */
package com.mellavio.myttc.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mellavio.myttc.R;
import com.mellavio.myttc.Util.AppUtils;
import com.mellavio.transitprediction.Database.Model.Agency;
import com.mellavio.transitprediction.Database.Model.Stop;
import com.mellavio.transitprediction.Model.Prediction;
import com.mellavio.transitprediction.Util.PredictionColors;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class PredictionV2Adapter extends RecyclerView.Adapter {

    private List<Prediction> predictions;
    private final PredictionActionListener listener;
    /**
     * agencyColor and agencyName are used only by layout 3 rows, are set once in the constructor,
     * and are not recomputed when setPredictions swaps the list.
     */
    private int agencyColor;
    private String agencyName;

    /**
     * Takes the name and color from agency if it is given. Otherwise, for a stop with data source
     * 2, it takes them from the first prediction, and in all other cases the color is white with
     * no name. A hex value such as "FF0000" becomes "#FF0000", which parses to opaque red. Any
     * exception is dropped, such as a bad color or a null stop while agency is null. agencyColor
     * then stays 0 and agencyName keeps whatever was set before the throw.
     */
    public PredictionV2Adapter(List<Prediction> predictions, Context context, Stop stop, PredictionActionListener listener, Agency agency) {
        this.predictions = predictions;
        this.listener = listener;

        try {
            if (agency != null) {
                agencyName = agency.getFriendlyName();
                agencyColor = Color.parseColor("#" + agency.getColor());
            } else if (stop.getDataSource() == 2) {
                // An empty list has no first prediction, so only the color falls back to white and
                // agencyName stays null.
                if (predictions.size() > 0) {
                    agencyName = predictions.get(0).getAgency_friendly_name();
                    agencyColor = Color.parseColor("#" + predictions.get(0).getAgency_color());
                } else {
                    agencyColor = Color.WHITE;
                }
            } else {
                agencyColor = Color.WHITE;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Holder for layouts 0, 1 and 2. Its fields are public so the static bindPrediction can write
     * them.
     */
    public static class PredictionViewHolder extends PredictionV2Adapter.BaseViewHolder {
        @BindView(R.id.imgRealtime)
        public ImageView imgRealtime;
        @BindView(R.id.imgAlert)
        public ImageView imgAlert;
        @BindView(R.id.txtRouteSubway)
        public AutofitTextView txtRouteSubway;
        @BindView(R.id.txtRoute)
        public AutofitTextView txtRoute;
        @BindView(R.id.txtTowards)
        public TextView txtTowards;
        @BindView(R.id.txtMinute)
        public TextView txtMinute;
        @BindView(R.id.txtMinuteStatic)
        public TextView txtMinuteStatic;
        @BindView(R.id.txtMinutes)
        public TextView txtMinutes;
        @BindView(R.id.popup_menu)
        public View popup_menu;

        public PredictionViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for layout 7. It has no realtime, alert or popup views, so bindPrediction cannot take
     * it.
     */
    public static class TimetableViewHolder extends PredictionV2Adapter.BaseViewHolder {
        @BindView(R.id.txtRouteSubway)
        public AutofitTextView txtRouteSubway;
        @BindView(R.id.txtRoute)
        public AutofitTextView txtRoute;
        @BindView(R.id.txtTowards)
        public TextView txtTowards;
        @BindView(R.id.txtMinute)
        public TextView txtMinute;

        public TimetableViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class ServiceAlertViewHolder extends PredictionV2Adapter.BaseViewHolder {
        @BindView(R.id.txtDescription)
        TextView txtDescription;

        public ServiceAlertViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class BlankViewHolder extends PredictionV2Adapter.BaseViewHolder {
        @BindView(R.id.txtAgency)
        TextView txtAgency;

        public BlankViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * The view type is the layout number, so RecyclerView reuses a holder only for rows of the
     * same layout. Because of this, the grey background that layout 2 sets never reaches layout 0
     * or 1 rows.
     */
    @Override
    public int getItemViewType(int position) {
        return predictions.get(position).getLayout();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PredictionV2Adapter.BaseViewHolder) holder, position);
    }

    /**
     * The switch runs on the holder's view type, and that matches the prediction because both come
     * from getLayout. Any exception is dropped: an empty minutes list or a null branch, for
     * example, leaves the row partly filled instead of crashing the list.
     */
    public void bindItem(final PredictionV2Adapter.BaseViewHolder holder, int position) {

        try {
            final Prediction prediction = predictions.get(position);
            switch (holder.getItemViewType()) {
                case 0:
                case 1:
                    PredictionV2Adapter.PredictionViewHolder predictionViewHolder = (PredictionV2Adapter.PredictionViewHolder) holder;
                    bindPrediction(predictionViewHolder, prediction);
                    // The menu button and the whole row both call onPredictionClick, and the
                    // listener tells them apart by the view it receives. A null view falls back to
                    // itemView.
                    predictionViewHolder.bindClickListener(predictionViewHolder.popup_menu, prediction, listener);
                    predictionViewHolder.bindClickListener(null, prediction, listener);
                    predictionViewHolder.bindLongClickListener(null, prediction, listener);
                    break;
                case 8:
                    // Nothing is written into a header row; it only reports this prediction when
                    // clicked.
                    holder.bindClickListener(null, prediction, listener);
                    break;
                case 7:
                    TimetableViewHolder timetableViewHolder = (TimetableViewHolder) holder;
                    // Same route and towards handling as bindPrediction, but the row shows the
                    // scheduled arrival_time through AppUtils.formatTime instead of minute counts.
                    timetableViewHolder.txtRoute.setText(prediction.getBranch().toUpperCase());
                    if (prediction.getTowards() != null && prediction.getTowards().length() > 2) {
                        timetableViewHolder.txtTowards.setText(prediction.getTowards());
                        timetableViewHolder.txtTowards.setVisibility(View.VISIBLE);
                    } else {
                        timetableViewHolder.txtTowards.setVisibility(View.GONE);
                    }
                    timetableViewHolder.txtMinute.setText(AppUtils.formatTime(prediction.getArrival_time()));

                    if (prediction.getRoute_type() == 1) {
                        // A branch of four or more characters keeps its first three, so "Yonge"
                        // becomes "YON", while "Bay" is shown whole as "BAY".
                        timetableViewHolder.txtRouteSubway.setText(prediction.getBranch().length() >= 4 ? prediction.getBranch().substring(0, 3).toUpperCase() : prediction.getBranch().toUpperCase());

                        boolean is_light = true;
                        int color;
                        // A non-empty route color wins over the agency color. The text is black
                        // only when the matching text color is exactly "000000"; any other value,
                        // even "000", gives white.
                        if (prediction.getRoute_color() != null && prediction.getRoute_color().length() > 0) {
                            color = Color.parseColor("#" + prediction.getRoute_color());
                            is_light = !prediction.getRoute_text_color().equals("000000");
                        } else {
                            color = Color.parseColor("#" + prediction.getAgency_color());
                            is_light = !prediction.getAgency_text_color().equals("000000");
                        }

                        // SRC_IN keeps the shape of the badge background and paints it in the
                        // chosen color.
                        timetableViewHolder.txtRouteSubway.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                        if (is_light)
                            timetableViewHolder.txtRouteSubway.setTextColor(Color.WHITE);
                        else
                            timetableViewHolder.txtRouteSubway.setTextColor(Color.BLACK);
                        timetableViewHolder.txtRoute.setVisibility(View.GONE);
                        timetableViewHolder.txtRouteSubway.setVisibility(View.VISIBLE);
                    } else {
                        timetableViewHolder.txtRoute.setVisibility(View.VISIBLE);
                        timetableViewHolder.txtRouteSubway.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    // A layout 2 row shows only the branch, not upper-cased, and a dash. The
                    // alert, minutes, realtime and towards views are GONE, while txtMinuteStatic
                    // and the menu are INVISIBLE so they keep their space.
                    PredictionViewHolder predictionNoDataViewHolder = (PredictionViewHolder) holder;
                    predictionNoDataViewHolder.txtRoute.setText(prediction.getBranch());
                    predictionNoDataViewHolder.imgAlert.setVisibility(View.GONE);
                    predictionNoDataViewHolder.txtTowards.setText("");
                    predictionNoDataViewHolder.txtMinute.setText("-");
                    predictionNoDataViewHolder.txtMinutes.setVisibility(View.GONE);
                    predictionNoDataViewHolder.txtMinuteStatic.setVisibility(View.INVISIBLE);
                    predictionNoDataViewHolder.imgRealtime.setVisibility(View.GONE);
                    predictionNoDataViewHolder.txtTowards.setVisibility(View.GONE);
                    predictionNoDataViewHolder.popup_menu.setVisibility(View.INVISIBLE);
                    holder.itemView.setBackgroundColor(Color.parseColor("#b1b1b1"));
                    break;
                case 3:
                    PredictionV2Adapter.BlankViewHolder blankViewHolder = (PredictionV2Adapter.BlankViewHolder) holder;
                    blankViewHolder.txtAgency.setText(agencyName);
                    ((GradientDrawable) blankViewHolder.txtAgency.getBackground()).setColor(agencyColor);
                    break;
                case 6:
                    final PredictionV2Adapter.ServiceAlertViewHolder serviceAlertHolder = (PredictionV2Adapter.ServiceAlertViewHolder) holder;
                    // The route title is treated as HTML and rendered through Html.fromHtml.
                    serviceAlertHolder.txtDescription.setText(Html.fromHtml(prediction.getRouteTitle()));
                    // Each tap flips txtDescription between GONE and VISIBLE. Every bind puts a
                    // new listener in place of the one from the holder's previous row.
                    serviceAlertHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            serviceAlertHolder.txtDescription.setVisibility(serviceAlertHolder.txtDescription.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                        }
                    });
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return predictions.size();
    }

    /**
     * Appends a page while keeping a single layout 3 row at the end. For example, 5 rows (4 plus
     * footer) and 3 results: row 4 is removed, leaving 4 rows, then 4 rows (3 results plus a new
     * footer) are inserted at position 4, giving 8. The list must not be empty, since index -1
     * makes remove throw. The last row is dropped whatever its layout.
     */
    public void appendPredictions(List<Prediction> result) {
        int index = predictions.size() - 1;
        predictions.remove(index);
        notifyItemRemoved(index);

        int pos = predictions.size();
        predictions.addAll(result);
        // blank footer row (layout 3)
        predictions.add(new Prediction(3));
        notifyItemRangeInserted(pos, result.size() + 1);
    }

    public void setPredictions(List<Prediction> result) {
        this.predictions = result;
        notifyDataSetChanged();
    }

    /**
     * inflate uses parent only for layout params and does not attach the view. Layout 8 gets a
     * bare BaseViewHolder because bindItem writes nothing into it. A layout number not listed here
     * returns null, so every prediction's layout must be 0, 1, 2, 3, 6, 7 or 8.
     */
    public PredictionV2Adapter.BaseViewHolder buildViewHolder(ViewGroup parent, int viewType) {

        PredictionV2Adapter.BaseViewHolder baseViewHolder = null;

        switch (viewType) {
            case 3:
                baseViewHolder = new PredictionV2Adapter.BlankViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_prediction_blank, parent, false));
                break;
            case 8:
                baseViewHolder = new PredictionV2Adapter.BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_prediction_timetable_header_v2, parent, false));
                break;
            case 7:
                baseViewHolder = new PredictionV2Adapter.TimetableViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_prediction_timetable_v2, parent, false));
                break;
            case 6:
                baseViewHolder = new PredictionV2Adapter.ServiceAlertViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_prediction_service_alert_v2, parent, false));
                break;
            case 1:
            case 2:
            case 0:
                baseViewHolder = new PredictionV2Adapter.PredictionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_prediction_v2, parent, false));
                break;
            default:
                break;
        }
        return baseViewHolder;
    }

    public List<Prediction> getPredictions() {
        return predictions;
    }


    /**
     * Gets the row's prediction and the exact view that received the click or long-click.
     */
    public interface PredictionActionListener {
        void onPredictionClick(Prediction prediction, View view);

        void onPredictionLongClick(Prediction prediction, View view);

    }

    /**
     * Both bind methods attach to the given view, or to itemView when it is null. They capture the
     * prediction, so a callback always reports the data from the holder's last bind.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public void bindClickListener(View view, final Prediction prediction, final PredictionActionListener listener) {
            (view != null ? view : itemView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onPredictionClick(prediction, view);
                }
            });
        }

        public void bindLongClickListener(View view, final Prediction prediction, final PredictionActionListener listener) {
            (view != null ? view : itemView).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    listener.onPredictionLongClick(prediction, view);
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire when the finger lifts.
                    return true;
                }
            });
        }
    }

    /**
     * Fills a layout 0 or 1 row. It has no exception handling of its own, so an empty minutes list
     * makes get(0) throw, and bindItem's catch absorbs that.
     */
    public static void bindPrediction(PredictionV2Adapter.PredictionViewHolder holder, Prediction prediction) {

        holder.txtRoute.setText(prediction.getBranch().toUpperCase());
        if (prediction.getTowards() != null && prediction.getTowards().length() > 2) {
            holder.txtTowards.setText(prediction.getTowards());
            holder.txtTowards.setVisibility(View.VISIBLE);
        } else {
            holder.txtTowards.setVisibility(View.GONE);
        }

        // The first arrival gives the big number and the one color used for the realtime icon and
        // all three minute views.
        int firstArrival = prediction.getMinutes().get(0);

        int arrivalTimeColor = PredictionColors.getMinuteColor(firstArrival);
        // Layout 0 shows the tinted realtime icon. Layout 1 uses INVISIBLE, so the row keeps its
        // spacing.
        if (prediction.getLayout() == 0) {
            holder.imgRealtime.setColorFilter(arrivalTimeColor, PorterDuff.Mode.SRC_IN);
            holder.imgRealtime.setVisibility(View.VISIBLE);
        } else {
            holder.imgRealtime.setVisibility(View.INVISIBLE);
        }

        holder.txtMinute.setTextColor(arrivalTimeColor);
        holder.txtMinuteStatic.setTextColor(arrivalTimeColor);
        holder.txtMinutes.setTextColor(arrivalTimeColor);

        // Zero shows "Now" and removes txtMinuteStatic; any other value keeps txtMinuteStatic
        // beside the formatted number.
        if (firstArrival == 0) {
            holder.txtMinute.setText("Now");
            holder.txtMinuteStatic.setVisibility(View.GONE);
        } else {
            holder.txtMinute.setText(AppUtils.formatMinutes(firstArrival));
            holder.txtMinuteStatic.setVisibility(View.VISIBLE);
        }

        // At most three arrivals are shown. With [3, 8, 15, 20], the big text formats 3, the
        // smaller text is 8 and 15 (each formatted) joined by ", " with " min" after, and 20 is
        // not shown.
        if (prediction.getMinutes().size() > 1) {
            String strMinutes = AppUtils.formatMinutes(prediction.getMinutes().get(1));
            if (prediction.getMinutes().size() > 2) {
                strMinutes += ", " + AppUtils.formatMinutes(prediction.getMinutes().get(2));
            }
            strMinutes += " min";
            holder.txtMinutes.setText(strMinutes);
            holder.txtMinutes.setVisibility(View.VISIBLE);
        } else {
            holder.txtMinutes.setVisibility(View.GONE);
        }

        if (prediction.isServiceAlertExist()) {
            holder.imgAlert.setVisibility(View.VISIBLE);
        } else {
            holder.imgAlert.setVisibility(View.GONE);
        }

        if (prediction.getRoute_type() == 1) {
            holder.txtRouteSubway.setText(prediction.getBranch().length() >= 4 ? prediction.getBranch().substring(0, 3).toUpperCase() : prediction.getBranch().toUpperCase());

            boolean is_light = true;
            int color;
            if (prediction.getRoute_color() != null && prediction.getRoute_color().length() > 0) {
                color = Color.parseColor("#" + prediction.getRoute_color());
                is_light = !prediction.getRoute_text_color().equals("000000");
            } else {
                color = Color.parseColor("#" + prediction.getAgency_color());
                is_light = !prediction.getAgency_text_color().equals("000000");
            }

            holder.txtRouteSubway.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            if (is_light)
                holder.txtRouteSubway.setTextColor(Color.WHITE);
            else
                holder.txtRouteSubway.setTextColor(Color.BLACK);
            holder.txtRoute.setVisibility(View.GONE);
            holder.txtRouteSubway.setVisibility(View.VISIBLE);
        } else {
            holder.txtRoute.setVisibility(View.VISIBLE);
            holder.txtRouteSubway.setVisibility(View.GONE);
        }
    }
}
