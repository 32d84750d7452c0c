/*
 * Shows a list of transit predictions in a RecyclerView and picks each row's layout from its
 * prediction's layout number. getItemViewType passes that number to onCreateViewHolder, which
 * inflates the matching layout and holder. onBindViewHolder then fills the holder, handing
 * prediction rows to the static bindPrediction. The list is held by reference: getPredictions and
 * setPredictions share it with the caller, and addPredictions changes it in place and sends the
 * matching remove and insert notices. Clicks reach the caller through OnItemClickListener, along
 * with the prediction that was bound.
 */
package com.mellavio.myttc.old.Adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mellavio.myttc.R;
import com.mellavio.myttc.old.Util.AppHelpers;
import com.mellavio.myttc.old.Util.PreferenceUtils;
import com.mellavio.myttc.old.Util.PreferenceUtils.PreferenceKey;
import com.mellavio.transitprediction.Model.Prediction;

import app.ui.color.util.MinuteColorProvider;

import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * Each row's layout number picks its holder: 0 and 1 use PredictionViewHolder, 2
 * DisabledViewHolder, 7 TimetableViewHolder, and 3 and 8 a plain BaseViewHolder. The switches in
 * onCreateViewHolder and onBindViewHolder must agree on these numbers.
 */
public class PredictionAdapter extends RecyclerView.Adapter<PredictionAdapter.BaseViewHolder> {

    /**
     * Shared with callers, not copied. Changes made elsewhere need a notify call before the rows
     * redraw.
     */
    private List<Prediction> predictions;
    private Context context;
    private OnItemClickListener listener;
    /**
     * Read once from preferences in the constructor, so a later change of the setting only takes
     * effect in a new adapter.
     */
    private boolean coloredPrediction = false;
    /**
     * One animation instance shared by every row that blinks.
     */
    private Animation blinkAnimation;

    public interface OnItemClickListener {
        void onItemClick(Prediction item, View view);
    }

    /**
     * Reads the colour setting and loads the blink animation once, so every bind reuses them.
     */
    public PredictionAdapter(List<Prediction> predictions, OnItemClickListener listener, Context context) {
        this.predictions = predictions;
        this.listener = listener;
        coloredPrediction = PreferenceUtils.getBoolean(context, PreferenceKey.COLORED_PREDICTION);
        this.blinkAnimation = AnimationUtils.loadAnimation(context, R.anim.blink);
        this.context = context;
    }

    // Replaces the trailing placeholder row with the new items, then appends a new placeholder
    public void addPredictions(List<Prediction> newPredictions) {
        // Expects a non-empty list whose last row is the placeholder. On an empty list, remove(-1)
        // throws IndexOutOfBoundsException.
        int loadMoreIndex = predictions.size() - 1;
        predictions.remove(loadMoreIndex);
        this.notifyItemRemoved(loadMoreIndex);

        // This is read after the removal, so the new items start where the placeholder was. For
        // example, 11 rows go to 10 after the removal, so position is 10; adding 5 items and a
        // placeholder gives size 16, and 6 rows are inserted.
        int position = predictions.size();
        predictions.addAll(newPredictions);
        // A new placeholder goes last again, so the next call finds it at the end.
        predictions.add(new Prediction(3));
        this.notifyItemRangeInserted(position, newPredictions.size() + 1);
    }

    public List<Prediction> getPredictions() {
        return predictions;
    }

    /**
     * Replaces the whole list and redraws every row, unlike addPredictions, which only notifies
     * the changed range.
     */
    public void setPredictions(List<Prediction> predictions) {
        this.predictions = predictions;
        this.notifyDataSetChanged();
    }

    /**
     * Static, so any code holding a PredictionViewHolder can fill it the same way. It reads
     * getMinutes().get(0) unconditionally, so the list needs at least one minute value. When the
     * row is crowded, it also needs at least one crowd level.
     */
    public static void bindPrediction(PredictionViewHolder holder, Prediction prediction, Animation blinkAnimation, boolean coloredPrediction, Context context) {
        // Route type 1 shows the branch on the tinted subway badge and blanks the plain route
        // text. Any other type shows the plain text and hides the badge.
        if (prediction.getRoute_type() == 1) {
            holder.txtRoute.setText("");
            holder.txtRouteSubway.setText(prediction.getBranch().toUpperCase());
            holder.txtRouteSubway.setVisibility(View.VISIBLE);
            holder.txtRouteSubway.getBackground().setColorFilter(prediction.getAnyColor(), PorterDuff.Mode.SRC_IN);
            holder.txtRouteSubway.setTextColor(prediction.getAnyTextColor());
        } else {
            holder.txtRoute.setText(prediction.getBranch().toUpperCase());
            holder.txtRouteSubway.setVisibility(View.GONE);
        }

        holder.txtTowards.setText(prediction.getFancyTowards());

        // The live indicator shows only for layout 0. Otherwise it is INVISIBLE rather than GONE,
        // so it keeps its space in the row.
        if (prediction.getLayout() == 0 && blinkAnimation != null) {
            holder.imgRealtime.setVisibility(View.VISIBLE);
            // The blink runs only when isNougat() is false. The animation is attached once per
            // holder and restarted on each bind, so a recycled holder reuses the same instance.
            if (!AppHelpers.isNougat()) {
                if (holder.imgRealtime.getAnimation() == null) {
                    holder.imgRealtime.setAnimation(blinkAnimation);
                }
                holder.imgRealtime.getAnimation().start();
            }
        } else {
            holder.imgRealtime.setVisibility(View.INVISIBLE);
        }

        holder.txtMinute.setText(AppHelpers.formatDuration(prediction.getMinutes().get(0)));

        // One colour, taken from the first minute value, tints all three minute texts and the live
        // indicator. When the setting is off, nothing is set here and the layout's colours stay.
        if (coloredPrediction) {
            int color = MinuteColorProvider.getColorForMinutes(prediction.getMinutes().get(0));
            holder.txtMinute.setTextColor(color);
            holder.txtMinuteStatic.setTextColor(color);
            holder.txtMinutes.setTextColor(color);
            holder.imgRealtime.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        // A second time shows only when it is below 61. For example, minutes [4, 12] show 4
        // followed by " & " and 12, while [4, 75] hide txtMinutes.
        if (prediction.getMinutes() != null && prediction.getMinutes().size() > 1 && prediction.getMinutes().get(1) < 61) {
            holder.txtMinutes.setText(" & " + AppHelpers.formatDuration(prediction.getMinutes().get(1)));
            holder.txtMinutes.setVisibility(View.VISIBLE);
        } else {
            holder.txtMinutes.setVisibility(View.GONE);
        }

        if (prediction.isServiceAlertExist()) {
            holder.imgAlert.setVisibility(View.VISIBLE);
        } else {
            holder.imgAlert.setVisibility(View.GONE);
        }

        // Only the first crowd level is used. Level 0 sets imgPerson2 and imgPerson3 to ic_person,
        // level 1 grays only imgPerson2, and any other value grays both. imgPerson1 is never
        // changed here.
        if (prediction.isCrowded()) {
            int crowdLevel = prediction.getCrowdLevels().get(0);
            if (crowdLevel == 0) {
                holder.imgPerson2.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_person));
                holder.imgPerson3.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_person));
            } else if (crowdLevel == 1) {
                holder.imgPerson2.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_person_gray));
                holder.imgPerson3.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_person));
            } else {
                holder.imgPerson2.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_person_gray));
                holder.imgPerson3.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_person_gray));
            }
            holder.viewCrowded.setVisibility(View.VISIBLE);
        } else {
            holder.viewCrowded.setVisibility(View.GONE);
        }
    }

    // The view type of a row is its prediction's layout
    @Override
    public int getItemViewType(int position) {
        return predictions.get(position).getLayout();
    }

    /**
     * Type 3 has no case below, so those rows stay as inflated.
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        try {
            Prediction prediction = predictions.get(position);
            // Each case casts to the holder class that onCreateViewHolder creates for the same
            // number. If they disagree, a ClassCastException is thrown and then silently caught.
            switch (holder.getItemViewType()) {
                case 0:
                case 1:
                    PredictionViewHolder predictionViewHolder = (PredictionViewHolder) holder;
                    bindPrediction(predictionViewHolder, prediction, this.blinkAnimation, this.coloredPrediction, context);
                    // The location button gets its own listener only when buses can be tracked.
                    // Otherwise it is INVISIBLE, which keeps its space and takes no clicks.
                    if (prediction.isCanTrackBuses()) {
                        predictionViewHolder.btnShowLocation.setVisibility(View.VISIBLE);
                        predictionViewHolder.bindClickListener(predictionViewHolder.btnShowLocation, prediction, listener);
                    } else {
                        predictionViewHolder.btnShowLocation.setVisibility(View.INVISIBLE);
                    }
                    // Passing null makes the whole row clickable too, so the button and the row
                    // report the same prediction with different views.
                    predictionViewHolder.bindClickListener(null, prediction, listener);
                    break;
                // Disabled rows show the branch as given, without the upper-casing the other rows
                // apply.
                case 2:
                    ((DisabledViewHolder) holder).txtRoute.setText(prediction.getBranch());
                    break;
                case 7:
                    TimetableViewHolder proposedViewHolder = (TimetableViewHolder) holder;
                    // Unlike bindPrediction, this hides the plain route text with GONE and shows
                    // it again in the other branch, because a recycled holder may have had it
                    // hidden.
                    if (prediction.getRoute_type() == 1) {
                        proposedViewHolder.txtRoute.setVisibility(View.GONE);
                        proposedViewHolder.txtRouteSubway.setText(prediction.getBranch().toUpperCase());
                        proposedViewHolder.txtRouteSubway.setVisibility(View.VISIBLE);
                        proposedViewHolder.txtRouteSubway.getBackground().setColorFilter(prediction.getAnyColor(), PorterDuff.Mode.SRC_IN);
                        proposedViewHolder.txtRouteSubway.setTextColor(prediction.getAnyTextColor());
                    } else {
                        proposedViewHolder.txtRoute.setText(prediction.getBranch().toUpperCase());
                        proposedViewHolder.txtRoute.setVisibility(View.VISIBLE);
                        proposedViewHolder.txtRouteSubway.setVisibility(View.GONE);
                    }

                    // The towards text is hidden when it is null or empty.
                    if (prediction.getFancyTowards() != null && prediction.getFancyTowards().length() > 0) {
                        proposedViewHolder.txtTowards.setText(prediction.getFancyTowards());
                        proposedViewHolder.txtTowards.setVisibility(View.VISIBLE);
                    } else {
                        proposedViewHolder.txtTowards.setVisibility(View.GONE);
                    }
                    // This row shows a clock time from getArrival_time, not a count of minutes.
                    proposedViewHolder.txtMinute.setText(AppHelpers.formatTimeFromInt(prediction.getArrival_time()));
                    break;
                // Header rows only get a whole-row click.
                case 8:
                    holder.bindClickListener(null, prediction, listener);
                    break;
            }

        } catch (Exception ignored) {
        }
    }

    @Override
    public int getItemCount() {
        // Every entry counts, including a trailing placeholder added by addPredictions.
        return predictions.size();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Layouts 3 and 8 have no views for ButterKnife to bind, so they use the plain
        // BaseViewHolder.
        switch (viewType) {
            case 7:
                return new TimetableViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_prediction_timetable, parent, false));
            case 1:
            case 0:
                return new PredictionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_prediction, parent, false));
            case 3:
                return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_prediction_blank, parent, false));
            case 2:
                return new DisabledViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_prediction_disabled, parent, false));
            case 8:
                return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_prediction_timetable_header, parent, false));
        }
        return null;
    }

    /**
     * Base for all holders; blank and header rows use it directly.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        // Listens on the given view, or on the whole row when none is given
        public void bindClickListener(View view, Prediction prediction, OnItemClickListener listener) {
            (view != null ? view : itemView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the prediction captured at bind time, together with the view v that
                    // was clicked.
                    listener.onItemClick(prediction, v);
                }
            });
        }
    }

    /**
     * Holder for layouts 0 and 1. ButterKnife.bind fills its annotated fields from the row view,
     * through the matching _ViewBinding class.
     */
    public static class PredictionViewHolder extends BaseViewHolder {

        @BindView(R.id.imgRealtime)
        public ImageView imgRealtime;

        @BindView(R.id.txtRoute)
        public AutofitTextView txtRoute;

        @BindView(R.id.txtRouteSubway)
        public AutofitTextView txtRouteSubway;

        @BindView(R.id.txtTowards)
        public TextView txtTowards;

        @BindView(R.id.txtMinute)
        public TextView txtMinute;

        @BindView(R.id.txtMinuteStatic)
        public TextView txtMinuteStatic;

        @BindView(R.id.txtMinutes)
        public TextView txtMinutes;

        @BindView(R.id.btnShowLocation)
        public Button btnShowLocation;

        @BindView(R.id.imgAlert)
        public View imgAlert;

        @BindView(R.id.viewCrowded)
        public View viewCrowded;

        @BindView(R.id.imgPerson1)
        public ImageView imgPerson1;

        @BindView(R.id.imgPerson2)
        public ImageView imgPerson2;

        @BindView(R.id.imgPerson3)
        public ImageView imgPerson3;

        /**
         * The annotated fields are null until ButterKnife.bind returns.
         */
        public PredictionViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for layout 7, holding the route, subway badge, towards and time views.
     */
    public static class TimetableViewHolder extends BaseViewHolder {

        @BindView(R.id.txtRouteSubway)
        public AutofitTextView txtRouteSubway;

        @BindView(R.id.txtRoute)
        public TextView txtRoute;

        @BindView(R.id.txtTowards)
        public TextView txtTowards;

        @BindView(R.id.txtMinute)
        public TextView txtMinute;


        public TimetableViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for layout 2, which shows only the route name.
     */
    public static class DisabledViewHolder extends BaseViewHolder {

        @BindView(R.id.txtRoute)
        public TextView txtRoute;

        public DisabledViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, itemView);
        }
    }
}
