/*
 * Binds and releases the one route text view of a disabled prediction row. The constructor looks
 * up that view and stores it on the holder, and unbind clears it. unbind may run only once.
 */
package com.mellavio.myttc.old.Adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class PredictionAdapter$DisabledViewHolder_ViewBinding implements Unbinder {
  private PredictionAdapter.DisabledViewHolder target;

  public PredictionAdapter$DisabledViewHolder_ViewBinding(
      PredictionAdapter.DisabledViewHolder target, View source) {
    this.target = target;
    target.txtRoute = Utils.findRequiredViewAsType(source, R.id.txtRoute, "field 'txtRoute'", TextView.class);
  }

  @Override
  public void unbind() {
    PredictionAdapter.DisabledViewHolder target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.txtRoute = null;
  }
}
