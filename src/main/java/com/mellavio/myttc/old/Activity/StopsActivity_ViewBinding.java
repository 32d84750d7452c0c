/*
 * Assigns StopsActivity's three status views by id from the given source view. findRequiredView
 * fails when an id is absent, and the target fields are package-private so this class can assign
 * them.
 */
package com.mellavio.myttc.old.Activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class StopsActivity_ViewBinding implements Unbinder {
  public StopsActivity_ViewBinding(StopsActivity target, View source) {
    target.viewLoader = Utils.findRequiredView(source, R.id.viewLoader, "field 'viewLoader'");
    target.viewServiceAlert = Utils.findRequiredView(source, R.id.viewServiceAlert, "field 'viewServiceAlert'");
    target.viewServiceGood = Utils.findRequiredView(source, R.id.viewServiceGood, "field 'viewServiceGood'");
  }
}
