/*
 * Looks up the nine views of an arrival row and stores them in PredictionViewHolder's public
 * fields, and unbind nulls them again. The holder's ButterKnife.bind call runs this constructor,
 * and later bindPrediction and bindItem read these fields. Every id must therefore be present in
 * list_prediction_v2, which the adapter inflates for layouts 0, 1 and 2.
 */
package com.mellavio.myttc.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

import me.grantland.widget.AutofitTextView;

public class PredictionV2Adapter$PredictionViewHolder_ViewBinding<T extends PredictionV2Adapter.PredictionViewHolder> implements Unbinder {
   protected T target;

   public PredictionV2Adapter$PredictionViewHolder_ViewBinding(T target, View source) {
      this.target = target;
      // Each lookup throws if the id is missing from source or the view is of another class, and
      // the quoted field name goes into the message.
      target.imgRealtime = Utils.findRequiredViewAsType(source, R.id.imgRealtime, "field 'imgRealtime'", ImageView.class);
      target.imgAlert = Utils.findRequiredViewAsType(source, R.id.imgAlert, "field 'imgAlert'", ImageView.class);
      target.txtRouteSubway = Utils.findRequiredViewAsType(source, R.id.txtRouteSubway, "field 'txtRouteSubway'", AutofitTextView.class);
      target.txtRoute = Utils.findRequiredViewAsType(source, R.id.txtRoute, "field 'txtRoute'", AutofitTextView.class);
      target.txtTowards = Utils.findRequiredViewAsType(source, R.id.txtTowards, "field 'txtTowards'", TextView.class);
      target.txtMinute = Utils.findRequiredViewAsType(source, R.id.txtMinute, "field 'txtMinute'", TextView.class);
      target.txtMinuteStatic = Utils.findRequiredViewAsType(source, R.id.txtMinuteStatic, "field 'txtMinuteStatic'", TextView.class);
      target.txtMinutes = Utils.findRequiredViewAsType(source, R.id.txtMinutes, "field 'txtMinutes'", TextView.class);
      // popup_menu is fetched as a plain View because the adapter only sets its visibility and
      // click listener.
      target.popup_menu = Utils.findRequiredView(source, R.id.popup_menu, "field 'popup_menu'");
   }

    @Override
    public void unbind() {
        T target = this.target;
        // unbind may run only once: target is nulled at the end, so a second call reaches this
        // throw.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.imgRealtime = null;
        target.imgAlert = null;
        target.txtRouteSubway = null;
        target.txtRoute = null;
        target.txtTowards = null;
        target.txtMinute = null;
        target.txtMinuteStatic = null;
        target.txtMinutes = null;
        target.popup_menu = null;
        this.target = null;
    }
}
