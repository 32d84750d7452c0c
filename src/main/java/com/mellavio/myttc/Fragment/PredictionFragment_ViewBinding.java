/*
 * Connects a PredictionFragment to its layout by finding six views in the source view, cast to the
 * type each field needs, and storing them on the fragment. unbind clears all six fields and
 * forgets the target, after which those fields are null.
 */
package com.mellavio.myttc.Fragment;

import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class PredictionFragment_ViewBinding<T extends PredictionFragment> implements Unbinder {
    protected T target;

    public PredictionFragment_ViewBinding(T target, View source) {
        this.target = target;
        // findRequiredView throws when the id is not in the layout, so every one of these views
        // has to exist in the inflated source.
        target.viewServiceAlert = Utils.findRequiredView(source, R.id.viewServiceAlert, "field 'viewServiceAlert'");
        target.mList = Utils.findRequiredViewAsType(source, R.id.listPredictions, "field 'mList'", RecyclerView.class);
        target.mProgressbar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'mProgressbar'", ProgressBar.class);
        target.mViewError = Utils.findRequiredViewAsType(source, R.id.viewError, "field 'mViewError'", RelativeLayout.class);
        target.mRefresh = Utils.findRequiredViewAsType(source, R.id.swipeRefresh, "field 'mRefresh'", SwipeRefreshLayout.class);
        target.btnVoice = Utils.findRequiredViewAsType(source, R.id.btnVoice, "field 'btnVoice'", FloatingActionButton.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A repeated unbind fails at once instead of silently clearing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.viewServiceAlert = null;
        target.mList = null;
        target.mProgressbar = null;
        target.mViewError = null;
        target.mRefresh = null;
        target.btnVoice = null;
        this.target = null;
    }
}
