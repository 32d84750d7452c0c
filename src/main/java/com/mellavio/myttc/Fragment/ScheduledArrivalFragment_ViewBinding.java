package com.mellavio.myttc.Fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;

import com.mellavio.myttc.R;

public class ScheduledArrivalFragment_ViewBinding<T extends ScheduledArrivalFragment> implements Unbinder {
    protected T target;

    public ScheduledArrivalFragment_ViewBinding(T target, View source) {
        this.target = target;
        target.mList = butterknife.a.a_2.a(source, R.id.list, "field 'mList'", RecyclerView.class);
        target.txtFirst = butterknife.a.a_2.a(source, R.id.txtFirst, "field 'txtFirst'", TextView.class);
        target.txtError = butterknife.a.a_2.a(source, R.id.txtError, "field 'txtError'", TextView.class);
        target.txtLast = butterknife.a.a_2.a(source, R.id.txtLast, "field 'txtLast'", TextView.class);
        target.spinnerDate = butterknife.a.a_2.a(source, R.id.spinnerDate, "field 'spinnerDate'", Spinner.class);
        target.progressBar = butterknife.a.a_2.a(source, R.id.progressBar, "field 'progressBar'");
    }

}
