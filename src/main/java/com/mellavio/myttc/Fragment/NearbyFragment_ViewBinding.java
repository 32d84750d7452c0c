package com.mellavio.myttc.Fragment;

import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import com.mellavio.myttc.R;

/**
 * Fills the view fields of NearbyFragment by id. Each quoted text names the field being filled, so
 * ids and field names must stay in step with the fragment.
 */
public class NearbyFragment_ViewBinding<T extends NearbyFragment> implements Unbinder {
    protected T target;

    public NearbyFragment_ViewBinding(T target, View source) {
        this.target = target;
        target.mList = butterknife.a.a_2.a(source, R.id.listNearby, "field 'mList'", RecyclerView.class);
        target.mProgress = butterknife.a.a_2.a(source, R.id.progressBar, "field 'mProgress'");
        target.fabClose = butterknife.a.a_2.a(source, R.id.fabClose, "field 'fabClose'", FloatingActionButton.class);
        target.fabGPS = butterknife.a.a_2.a(source, R.id.fabGPS, "field 'fabGPS'", FloatingActionButton.class);
    }
}
