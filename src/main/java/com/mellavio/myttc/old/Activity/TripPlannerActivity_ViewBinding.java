package com.mellavio.myttc.old.Activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.b.a;

import com.mellavio.myttc.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Fills TripPlannerActivity's views by id; the target fields must stay non-private and in this
 * package. Field and id names differ for two views: mList is bound to listResults and btnGo to
 * fabGo. Renaming either side means updating this file.
 */
public class TripPlannerActivity_ViewBinding implements Unbinder {
  public TripPlannerActivity_ViewBinding(TripPlannerActivity target, View source) {
    target.txtFrom = a.c(source, R.id.txtFrom, "field 'txtFrom'", EditText.class);
    target.txtTo = a.c(source, R.id.txtTo, "field 'txtTo'", EditText.class);
    target.mList = a.c(source, R.id.listResults, "field 'mList'", RecyclerView.class);
    target.btnFromClear = a.b(source, R.id.btnFromClear, "field 'btnFromClear'");
    target.viewButtonLocationContainer = a.b(source, R.id.viewButtonLocationContainer, "field 'viewButtonLocationContainer'");
    target.btnToClear = a.b(source, R.id.btnToClear, "field 'btnToClear'");
    target.btnTakeMapLocation = a.c(source, R.id.btnTakeMapLocation, "field 'btnTakeMapLocation'", Button.class);
    target.imgMapCenter = a.c(source, R.id.imgMapCenter, "field 'imgMapCenter'", ImageView.class);
    target.progressBar = a.c(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.btnGo = a.c(source, R.id.fabGo, "field 'btnGo'", FloatingActionButton.class);
  }
}
