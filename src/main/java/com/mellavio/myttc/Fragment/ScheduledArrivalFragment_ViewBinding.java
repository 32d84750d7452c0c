/*
 * Connects a ScheduledArrivalFragment to its layout. The constructor finds the arrival list, the
 * first, last and error text views, the date spinner and the progress view in the source view and
 * stores them on the fragment. unbind sets all six fields to null and drops the target.
 */
package com.mellavio.myttc.Fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class ScheduledArrivalFragment_ViewBinding<T extends ScheduledArrivalFragment> implements Unbinder {
    protected T target;

    public ScheduledArrivalFragment_ViewBinding(T target, View source) {
        this.target = target;
        // Each lookup throws if its id is absent, so the layout has to contain every one of these
        // views.
        target.mList = Utils.findRequiredViewAsType(source, R.id.list, "field 'mList'", RecyclerView.class);
        target.txtFirst = Utils.findRequiredViewAsType(source, R.id.txtFirst, "field 'txtFirst'", TextView.class);
        target.txtError = Utils.findRequiredViewAsType(source, R.id.txtError, "field 'txtError'", TextView.class);
        target.txtLast = Utils.findRequiredViewAsType(source, R.id.txtLast, "field 'txtLast'", TextView.class);
        target.spinnerDate = Utils.findRequiredViewAsType(source, R.id.spinnerDate, "field 'spinnerDate'", Spinner.class);
        target.progressBar = Utils.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws because the first one already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mList = null;
        target.txtFirst = null;
        target.txtError = null;
        target.txtLast = null;
        target.spinnerDate = null;
        target.progressBar = null;
        this.target = null;
    }
}
