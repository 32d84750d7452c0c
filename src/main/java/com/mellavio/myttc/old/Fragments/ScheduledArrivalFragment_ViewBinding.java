/*
 * Sets ScheduledArrivalFragment's view fields by looking each id up in the given root view through
 * ButterKnife's helpers, and unbind sets them back to null. The constructor must run once per root
 * view, and unbind may run only once after it.
 */
package com.mellavio.myttc.old.Fragments;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class ScheduledArrivalFragment_ViewBinding implements Unbinder {
    private ScheduledArrivalFragment target;

    public ScheduledArrivalFragment_ViewBinding(ScheduledArrivalFragment target, View source) {
        this.target = target;
        // findRequiredViewAsType throws when the id is missing from the layout or the view has
        // another type, naming the field in the message.
        target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RecyclerView.class);
        target.txtFirst = Utils.findRequiredViewAsType(source, R.id.txtFirst, "field 'txtFirst'", TextView.class);
        target.txtError = Utils.findRequiredViewAsType(source, R.id.txtError, "field 'txtError'", TextView.class);
        target.txtLast = Utils.findRequiredViewAsType(source, R.id.txtLast, "field 'txtLast'", TextView.class);
        target.spinnerDate = Utils.findRequiredViewAsType(source, R.id.spinnerDate, "field 'spinnerDate'", Spinner.class);
        target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    }

    @Override
    public void unbind() {
        ScheduledArrivalFragment target = this.target;
        // A second unbind finds target already null and throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mList = null;
        target.txtFirst = null;
        target.txtError = null;
        target.txtLast = null;
        target.spinnerDate = null;
        target.progressBar = null;
    }
}
