/*
 * Connects an OverViewHolder to its row view: the constructor finds the minutes text, the walk
 * time text and the routes list by resource id inside source and writes them into the holder, and
 * unbind nulls them and the stored target. Each lookup is a required one, so the overview layout
 * must contain all three ids with the matching view types.
 */
package com.mellavio.myttc.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class ItineraryAdapter$OverViewHolder_ViewBinding<T extends ItineraryAdapter.OverViewHolder> implements Unbinder {
    protected T target;

    public ItineraryAdapter$OverViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.txtMinutes = Utils.findRequiredViewAsType(source, R.id.txtMinutes, "field 'txtMinutes'", TextView.class);
        target.txtWalkTime = Utils.findRequiredViewAsType(source, R.id.txtWalkTime, "field 'txtWalkTime'", TextView.class);
        target.listRoutes = Utils.findRequiredViewAsType(source, R.id.listRoutes, "field 'listRoutes'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.txtMinutes = null;
        target.txtWalkTime = null;
        target.listRoutes = null;
        this.target = null;
    }
}
