/*
 * Connects a TransitViewHolder to its leg row: the constructor finds the route type icon, start
 * time, realtime label, bottom dot, colour strip and nested stops list by resource id inside
 * source and writes them into the holder. unbind nulls those six fields and then the target; every
 * lookup is required, so the transit layout must hold each id.
 */
package com.mellavio.myttc.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class ItineraryAdapter$TransitViewHolder_ViewBinding<T extends ItineraryAdapter.TransitViewHolder> implements Unbinder {
    protected T target;

    public ItineraryAdapter$TransitViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.imgRouteType = Utils.findRequiredViewAsType(source, R.id.imgRouteType, "field 'imgRouteType'", ImageView.class);
        target.txtTime = Utils.findRequiredViewAsType(source, R.id.txtTime, "field 'txtTime'", TextView.class);
        target.txtRealtime = Utils.findRequiredViewAsType(source, R.id.txtRealtime, "field 'txtRealtime'", TextView.class);
        // The bottom dot and the colour strip are plain Views; the adapter only sets their
        // visibility and background.
        target.imgDotBottom = Utils.findRequiredView(source, R.id.imgDotBottom, "field 'imgDotBottom'");
        target.transitLineColor = Utils.findRequiredView(source, R.id.transitLineColor, "field 'transitLineColor'");
        target.listStops = Utils.findRequiredViewAsType(source, R.id.listStops, "field 'listStops'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.imgRouteType = null;
        target.txtTime = null;
        target.txtRealtime = null;
        target.imgDotBottom = null;
        target.transitLineColor = null;
        target.listStops = null;
        this.target = null;
    }
}
