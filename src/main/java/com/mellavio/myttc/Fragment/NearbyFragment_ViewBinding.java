/*
 * Connects a NearbyFragment to the views of its inflated layout. The constructor looks up the
 * nearby list, the progress view and the close and GPS buttons in the source view and stores them
 * in the fragment's fields. unbind later sets those fields back to null, so the fragment no longer
 * holds the views.
 */
package com.mellavio.myttc.Fragment;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class NearbyFragment_ViewBinding<T extends NearbyFragment> implements Unbinder {
    protected T target;

    public NearbyFragment_ViewBinding(T target, View source) {
        this.target = target;
        target.mList = Utils.findRequiredViewAsType(source, R.id.listNearby, "field 'mList'", RecyclerView.class);
        target.mProgress = Utils.findRequiredView(source, R.id.progressBar, "field 'mProgress'");
        target.fabClose = Utils.findRequiredViewAsType(source, R.id.fabClose, "field 'fabClose'", FloatingActionButton.class);
        target.fabGPS = Utils.findRequiredViewAsType(source, R.id.fabGPS, "field 'fabGPS'", FloatingActionButton.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds target already null and throws instead of clearing again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mList = null;
        target.mProgress = null;
        target.fabClose = null;
        target.fabGPS = null;
        this.target = null;
    }
}
