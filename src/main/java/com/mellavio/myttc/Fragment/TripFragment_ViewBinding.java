/*
 * Binds the RecyclerView with id list into TripFragment.mList when it is constructed, failing if
 * that view is missing or of another type; unbind clears the field and may be called only once.
 */
package com.mellavio.myttc.Fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class TripFragment_ViewBinding<T extends TripFragment> implements Unbinder {
  protected T target;

  public TripFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mList = null;

    this.target = null;
  }
}
