/*
 * Fills the thirteen view fields of a prediction row holder from its row layout, and later clears
 * them. The constructor finds each id inside source and stores the view on the holder. unbind
 * drops the holder and sets every field to null, so the views are no longer held through it. A
 * second unbind throws, because target is already null.
 */
package com.mellavio.myttc.old.Adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

import me.grantland.widget.AutofitTextView;

public class PredictionAdapter$PredictionViewHolder_ViewBinding implements Unbinder {
  private PredictionAdapter.PredictionViewHolder target;

  public PredictionAdapter$PredictionViewHolder_ViewBinding(
      PredictionAdapter.PredictionViewHolder target, View source) {
    this.target = target;
    // Each lookup throws IllegalStateException, naming the quoted field, when the layout lacks the
    // id or the view has another type. The row layout must therefore carry all thirteen ids.
    target.imgRealtime = Utils.findRequiredViewAsType(source, R.id.imgRealtime, "field 'imgRealtime'", ImageView.class);
    target.txtRoute = Utils.findRequiredViewAsType(source, R.id.txtRoute, "field 'txtRoute'", AutofitTextView.class);
    target.txtRouteSubway = Utils.findRequiredViewAsType(source, R.id.txtRouteSubway, "field 'txtRouteSubway'", AutofitTextView.class);
    target.txtTowards = Utils.findRequiredViewAsType(source, R.id.txtTowards, "field 'txtTowards'", TextView.class);
    target.txtMinute = Utils.findRequiredViewAsType(source, R.id.txtMinute, "field 'txtMinute'", TextView.class);
    target.txtMinuteStatic = Utils.findRequiredViewAsType(source, R.id.txtMinuteStatic, "field 'txtMinuteStatic'", TextView.class);
    target.txtMinutes = Utils.findRequiredViewAsType(source, R.id.txtMinutes, "field 'txtMinutes'", TextView.class);
    target.btnShowLocation = Utils.findRequiredViewAsType(source, R.id.btnShowLocation, "field 'btnShowLocation'", Button.class);
    // imgAlert and viewCrowded are only checked for presence, not type, because the holder
    // declares them as plain View.
    target.imgAlert = Utils.findRequiredView(source, R.id.imgAlert, "field 'imgAlert'");
    target.viewCrowded = Utils.findRequiredView(source, R.id.viewCrowded, "field 'viewCrowded'");
    target.imgPerson1 = Utils.findRequiredViewAsType(source, R.id.imgPerson1, "field 'imgPerson1'", ImageView.class);
    target.imgPerson2 = Utils.findRequiredViewAsType(source, R.id.imgPerson2, "field 'imgPerson2'", ImageView.class);
    target.imgPerson3 = Utils.findRequiredViewAsType(source, R.id.imgPerson3, "field 'imgPerson3'", ImageView.class);
  }

  @Override
  public void unbind() {
    PredictionAdapter.PredictionViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so the guard above catches any repeated call.
    this.target = null;
    target.imgRealtime = null;
    target.txtRoute = null;
    target.txtRouteSubway = null;
    target.txtTowards = null;
    target.txtMinute = null;
    target.txtMinuteStatic = null;
    target.txtMinutes = null;
    target.btnShowLocation = null;
    target.imgAlert = null;
    target.viewCrowded = null;
    target.imgPerson1 = null;
    target.imgPerson2 = null;
    target.imgPerson3 = null;
  }
}
