/*
 * Binds each view field of StopTabbedActivity to the view with the matching id under source, and
 * nulls them all on unbind. A view that is missing, or of the wrong type, makes the findRequired
 * calls fail with the quoted field name.
 */
package com.mellavio.myttc.Activity;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class StopTabbedActivity_ViewBinding<T extends StopTabbedActivity> implements Unbinder {
  protected T target;

  /**
   * Runs during ButterKnife.bind in onCreate; setupViews relies on every field being set by then.
   */
  public StopTabbedActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RecyclerView.class);
    target.mSpnDirection = Utils.findRequiredViewAsType(source, R.id.spinnerDirection, "field 'mSpnDirection'", Spinner.class);
    target.txtError = Utils.findRequiredViewAsType(source, R.id.txtError, "field 'txtError'", TextView.class);
    target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.fabClose = Utils.findRequiredViewAsType(source, R.id.fabClose, "field 'fabClose'", FloatingActionButton.class);
    target.nestedScroll = Utils.findRequiredViewAsType(source, R.id.bottomSheet, "field 'nestedScroll'", NestedScrollView.class);
    target.viewServiceAlert = Utils.findRequiredView(source, R.id.viewServiceAlert, "field 'viewServiceAlert'");
    target.viewServiceGood = Utils.findRequiredView(source, R.id.viewServiceGood, "field 'viewServiceGood'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mList = null;
    target.mSpnDirection = null;
    target.txtError = null;
    target.progressBar = null;
    target.fabClose = null;
    target.nestedScroll = null;
    target.viewServiceAlert = null;
    target.viewServiceGood = null;

    // Dropping the target marks this binding as spent, which the check above relies on.
    this.target = null;
  }
}
