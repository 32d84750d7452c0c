/*
 * Shows a compact RecyclerView list of predictions in which layout codes 0, 1 and 2 all use one
 * row layout and one holder class. getItemViewType reads each prediction's layout,
 * inflateViewHolder builds a PredictionViewHolder for those codes, and bindViewHolder fills it by
 * code: codes 0 and 1 get a colored minute, and code 2 gets a dash. The list is kept by reference
 * and never changed or re-notified here.
 */
package com.mellavio.myttc.Adapter;

import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mellavio.myttc.R;
import com.mellavio.myttc.Util.AppUtils;
import com.mellavio.transitprediction.Model.Prediction;
import com.mellavio.transitprediction.Util.PredictionColors;

import java.util.List;

public class PredictionLiteAdapter extends RecyclerView.Adapter {
    private List<Prediction> predictions;

    public static class PredictionViewHolder extends LiteViewHolder {
        @BindView(R.id.imgRealtime)
        ImageView imgRealtime;
        @BindView(R.id.txtMinute)
        TextView txtMinute;
        @BindView(R.id.txtRoute)
        TextView txtRoute;
        @BindView(R.id.txtTowards)
        TextView txtTowards;

        public PredictionViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, this.itemView);
        }
    }

    /**
     * Base type so the bind method can accept any holder this adapter creates.
     */
    public static class LiteViewHolder extends RecyclerView.ViewHolder {
        public LiteViewHolder(View itemView) {
            super(itemView);
        }
    }

    public PredictionLiteAdapter(List<Prediction> parsedPredictions) {
        this.predictions = parsedPredictions;
    }

    @Override
    public int getItemCount() {
        return this.predictions.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.predictions.get(position).getLayout();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((LiteViewHolder) holder, position);
    }

    /**
     * Any exception, such as an empty minutes list or a null branch, is caught and leaves the row
     * partly filled.
     */
    public void bindViewHolder(LiteViewHolder holder, int position) {
        try {
            Prediction prediction = this.predictions.get(position);
            int minute;
            int color;
            switch (holder.getItemViewType()) {
                case 0:
                case 1:
                    PredictionViewHolder viewHolder = (PredictionViewHolder) holder;
                    viewHolder.txtRoute.setText(prediction.getBranch().toUpperCase());
                    // A towards text of two characters or fewer is blanked rather than hidden.
                    if (prediction.getTowards() == null || prediction.getTowards().length() <= 2) {
                        viewHolder.txtTowards.setText("");
                    } else {
                        viewHolder.txtTowards.setText(prediction.getTowards());
                    }
                    // The first minute sets the text and icon color. The icon shows only for code
                    // 0, while code 1 hides it with INVISIBLE and keeps its space.
                    minute = prediction.getMinutes().get(0);
                    color = PredictionColors.getMinuteColor(minute);
                    if (holder.getItemViewType() == 0) {
                        viewHolder.imgRealtime.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                        viewHolder.imgRealtime.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.imgRealtime.setVisibility(View.INVISIBLE);
                    }
                    viewHolder.txtMinute.setTextColor(color);
                    // Example: minute 0 reads "Now", and minute 5 reads AppUtils.formatMinutes(5)
                    // followed by " min".
                    if (minute == 0) {
                        viewHolder.txtMinute.setText("Now");
                        return;
                    } else {
                        viewHolder.txtMinute.setText(AppUtils.formatMinutes(minute) + " min");
                        return;
                    }
                case 2:
                    // Code 2 rows use the same layout but show the branch as given, a dash instead
                    // of minutes, and no icon.
                    PredictionViewHolder viewHolder2 = (PredictionViewHolder) holder;
                    viewHolder2.txtRoute.setText(prediction.getBranch());
                    viewHolder2.txtTowards.setText("");
                    viewHolder2.txtMinute.setText("-");
                    viewHolder2.imgRealtime.setVisibility(View.INVISIBLE);
                    return;
                default:
                    return;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Codes other than 0 to 2 return null, so every prediction shown here must carry one of those
     * layouts.
     */
    public LiteViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
            case 1:
            case 2:
                return new PredictionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_prediction_lite, parent, false));
            default:
                return null;
        }
    }
}
