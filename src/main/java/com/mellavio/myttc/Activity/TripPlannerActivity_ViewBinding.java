/*
 * Looks up each widget of the trip planner screen by resource id inside the given root view and
 * stores it in the matching field of the target activity. Each lookup is required, so the
 * constructor fails with an error naming the field if a view is missing or has the wrong type. The
 * binding keeps the target until unbind, which only drops that reference; the activity's fields
 * keep their views.
 */
package com.mellavio.myttc.Activity;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class TripPlannerActivity_ViewBinding<T extends TripPlannerActivity> implements Unbinder {
    protected T target;

    public TripPlannerActivity_ViewBinding(T t, View view) {
        this.target = t;
        t.txtFrom = Utils.findRequiredViewAsType(view, R.id.txtFrom, "field 'txtFrom'", EditText.class);
        t.txtTo = Utils.findRequiredViewAsType(view, R.id.txtTo, "field 'txtTo'", EditText.class);
        t.mList = Utils.findRequiredViewAsType(view, R.id.listResults, "field 'mList'", RecyclerView.class);
        // These two clear buttons are fetched without a type check, unlike the other widgets here.
        t.btnFromClear = Utils.findRequiredView(view, R.id.btnFromClear, "field 'btnFromClear'");
        t.btnToClear = Utils.findRequiredView(view, R.id.btnToClear, "field 'btnToClear'");
        t.btnTakeMapLocation = Utils.findRequiredViewAsType(view, R.id.btnTakeMapLocation, "field 'btnTakeMapLocation'", Button.class);
        t.imgMapCenter = Utils.findRequiredViewAsType(view, R.id.imgMapCenter, "field 'imgMapCenter'", ImageView.class);
        t.progressBar = Utils.findRequiredViewAsType(view, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
        // The view with id fabGo is stored in the field named btnGo.
        t.btnGo = Utils.findRequiredViewAsType(view, R.id.fabGo, "field 'btnGo'", FloatingActionButton.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds the target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
    }
}
