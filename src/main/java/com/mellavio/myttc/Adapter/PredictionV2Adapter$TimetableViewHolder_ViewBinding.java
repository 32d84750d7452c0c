/*
 * Binds the four text views of a timetable row to its TimetableViewHolder: route text, route
 * badge, towards text and time. unbind nulls all four. The ids are the same as four of the arrival
 * row's ids, but here they are looked up in list_prediction_timetable_v2, which the adapter
 * inflates for layout 7.
 */
package com.mellavio.myttc.Adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

import me.grantland.widget.AutofitTextView;

public class PredictionV2Adapter$TimetableViewHolder_ViewBinding<T extends PredictionV2Adapter.TimetableViewHolder> implements Unbinder {
   protected T target;

   public PredictionV2Adapter$TimetableViewHolder_ViewBinding(T target, View source) {
      this.target = target;
      target.txtRouteSubway = Utils.findRequiredViewAsType(source, R.id.txtRouteSubway, "field 'txtRouteSubway'", AutofitTextView.class);
      target.txtRoute = Utils.findRequiredViewAsType(source, R.id.txtRoute, "field 'txtRoute'", AutofitTextView.class);
      target.txtTowards = Utils.findRequiredViewAsType(source, R.id.txtTowards, "field 'txtTowards'", TextView.class);
      target.txtMinute = Utils.findRequiredViewAsType(source, R.id.txtMinute, "field 'txtMinute'", TextView.class);
   }

    @Override
    public void unbind() {
        T target = this.target;
        // unbind must not run twice, because target is already null the second time and this line
        // throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.txtRouteSubway = null;
        target.txtRoute = null;
        target.txtTowards = null;
        target.txtMinute = null;
        this.target = null;
    }
}
