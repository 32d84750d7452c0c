package com.mellavio.myttc.old.Activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.b.a;

import com.mellavio.myttc.R;

/**
 * Fills StopsActivity's three status views by id. The target fields must stay non-private and in
 * this package.
 */
public class StopsActivity_ViewBinding implements Unbinder {
  public StopsActivity_ViewBinding(StopsActivity target, View source) {
    target.viewLoader = a.b(source, R.id.viewLoader, "field 'viewLoader'");
    target.viewServiceAlert = a.b(source, R.id.viewServiceAlert, "field 'viewServiceAlert'");
    target.viewServiceGood = a.b(source, R.id.viewServiceGood, "field 'viewServiceGood'");
  }
}
