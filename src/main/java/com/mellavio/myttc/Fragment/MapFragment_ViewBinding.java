/*
 * Binds and releases MapFragment's viewServiceAlert: the constructor finds the view in the
 * inflated layout and stores it in the fragment, and unbind clears both that field and the held
 * target.
 */
package com.mellavio.myttc.Fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class MapFragment_ViewBinding<T extends MapFragment> implements Unbinder {
  protected T target;

  public MapFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.viewServiceAlert = Utils.findRequiredView(source, R.id.viewServiceAlert, "field 'viewServiceAlert'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewServiceAlert = null;

    this.target = null;
  }
}
