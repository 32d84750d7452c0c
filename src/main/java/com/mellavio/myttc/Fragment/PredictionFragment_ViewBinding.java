package com.mellavio.myttc.Fragment;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import com.mellavio.myttc.R;

/**
 * Fills the view fields of PredictionFragment by id. Where a class is given, the view is typed as
 * that class; viewServiceAlert and any others without one stay plain Views.
 */
public class PredictionFragment_ViewBinding<T extends PredictionFragment> implements Unbinder {
    protected T target;

    public PredictionFragment_ViewBinding(T target, View source) {
        this.target = target;
        target.viewServiceAlert = butterknife.a.a_2.a(source, R.id.viewServiceAlert, "field 'viewServiceAlert'");
        target.mList = butterknife.a.a_2.a(source, R.id.listPredictions, "field 'mList'", RecyclerView.class);
        target.mProgressbar = butterknife.a.a_2.a(source, R.id.progressBar, "field 'mProgressbar'", ProgressBar.class);
        target.mViewError = butterknife.a.a_2.a(source, R.id.viewError, "field 'mViewError'", RelativeLayout.class);
        target.mRefresh = butterknife.a.a_2.a(source, R.id.swipeRefresh, "field 'mRefresh'", SwipeRefreshLayout.class);
        target.btnVoice = butterknife.a.a_2.a(source, R.id.btnVoice, "field 'btnVoice'", FloatingActionButton.class);
    }

}
