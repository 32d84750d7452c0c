/*
 * Assigns each of the trip planner activity's view fields from the given source view. It looks
 * each one up by id and, where a class is given, checks the found view against that type. A
 * missing id or a mismatched type makes the lookup fail, so the layout must contain every id used
 * here.
 */
package com.mellavio.myttc.old.Activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class TripPlannerActivity_ViewBinding implements Unbinder {
  public TripPlannerActivity_ViewBinding(TripPlannerActivity target, View source) {
    target.txtFrom = Utils.findRequiredViewAsType(source, R.id.txtFrom, "field 'txtFrom'", EditText.class);
    target.txtTo = Utils.findRequiredViewAsType(source, R.id.txtTo, "field 'txtTo'", EditText.class);
    // The field mList is bound to the listResults id, so the field name and the layout id differ.
    target.mList = Utils.findRequiredViewAsType(source, R.id.listResults, "field 'mList'", RecyclerView.class);
    // A lookup without a class leaves the field typed as a plain View.
    target.btnFromClear = Utils.findRequiredView(source, R.id.btnFromClear, "field 'btnFromClear'");
    target.viewButtonLocationContainer = Utils.findRequiredView(source, R.id.viewButtonLocationContainer, "field 'viewButtonLocationContainer'");
    target.btnToClear = Utils.findRequiredView(source, R.id.btnToClear, "field 'btnToClear'");
    target.btnTakeMapLocation = Utils.findRequiredViewAsType(source, R.id.btnTakeMapLocation, "field 'btnTakeMapLocation'", Button.class);
    target.imgMapCenter = Utils.findRequiredViewAsType(source, R.id.imgMapCenter, "field 'imgMapCenter'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    // btnGo is bound to the fabGo id and must be a FloatingActionButton.
    target.btnGo = Utils.findRequiredViewAsType(source, R.id.fabGo, "field 'btnGo'", FloatingActionButton.class);
  }
}
