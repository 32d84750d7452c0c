/*
 * Finds a ScheduledArrivalHolder's time and headsign views in its row and assigns them; unbind
 * clears both fields and the target.
 */
package com.mellavio.myttc.Adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class CommonAdapter$ScheduledArrivalHolder_ViewBinding<T extends CommonAdapter.ScheduledArrivalHolder> implements Unbinder {
  protected T target;

  public CommonAdapter$ScheduledArrivalHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.txtTime = Utils.findRequiredViewAsType(source, R.id.txtTime, "field 'txtTime'", TextView.class);
    // txtTowards is required here even though the adapter may hide it when the headsign is too
    // short.
    target.txtTowards = Utils.findRequiredViewAsType(source, R.id.txtTowards, "field 'txtTowards'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throws if already unbound.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.txtTime = null;
    target.txtTowards = null;
    this.target = null;
  }
}
