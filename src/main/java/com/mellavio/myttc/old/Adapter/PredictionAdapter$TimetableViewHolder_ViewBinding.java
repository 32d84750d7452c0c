/*
 * Looks up the four views of a timetable row for its holder and releases them in unbind. A lookup
 * throws when the layout lacks an id or holds a view of another type. unbind throws if it is
 * called a second time. Here txtRoute is a plain TextView, unlike the autofit view in the
 * prediction row.
 */
package com.mellavio.myttc.old.Adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

import me.grantland.widget.AutofitTextView;

public class PredictionAdapter$TimetableViewHolder_ViewBinding implements Unbinder {
  private PredictionAdapter.TimetableViewHolder target;

  public PredictionAdapter$TimetableViewHolder_ViewBinding(
      PredictionAdapter.TimetableViewHolder target, View source) {
    this.target = target;
    target.txtRouteSubway = Utils.findRequiredViewAsType(source, R.id.txtRouteSubway, "field 'txtRouteSubway'", AutofitTextView.class);
    target.txtRoute = Utils.findRequiredViewAsType(source, R.id.txtRoute, "field 'txtRoute'", TextView.class);
    target.txtTowards = Utils.findRequiredViewAsType(source, R.id.txtTowards, "field 'txtTowards'", TextView.class);
    target.txtMinute = Utils.findRequiredViewAsType(source, R.id.txtMinute, "field 'txtMinute'", TextView.class);
  }

  @Override
  public void unbind() {
    PredictionAdapter.TimetableViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.txtRouteSubway = null;
    target.txtRoute = null;
    target.txtTowards = null;
    target.txtMinute = null;
  }
}
