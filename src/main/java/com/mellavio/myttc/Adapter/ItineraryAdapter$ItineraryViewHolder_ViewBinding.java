/*
 * Connects an ItineraryViewHolder to its row view: the constructor finds the minutes text, the
 * time text and the routes list by resource id inside source and stores them in the holder's
 * fields, and unbind nulls those fields and its own target. The findRequired lookups fail on a
 * missing or wrongly typed view, so the row layout must contain all three ids.
 */
package com.mellavio.myttc.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class ItineraryAdapter$ItineraryViewHolder_ViewBinding<T extends ItineraryAdapter.ItineraryViewHolder> implements Unbinder {
    protected T target;

    public ItineraryAdapter$ItineraryViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.txtMinutes = Utils.findRequiredViewAsType(source, R.id.txtMinutes, "field 'txtMinutes'", TextView.class);
        target.txtTime = Utils.findRequiredViewAsType(source, R.id.txtTime, "field 'txtTime'", TextView.class);
        target.listRoutes = Utils.findRequiredViewAsType(source, R.id.listRoutes, "field 'listRoutes'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.txtMinutes = null;
        target.txtTime = null;
        target.listRoutes = null;
        this.target = null;
    }
}
