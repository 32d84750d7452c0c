/*
 * Connects a WalkViewHolder to its walk row: the constructor finds the walk time, start time,
 * origin and destination texts, the two timeline dots and the colour strip by resource id inside
 * source and stores them in the holder. unbind nulls those seven fields and then the target; each
 * lookup is required, so the walk layout must contain all of them.
 */
package com.mellavio.myttc.Adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class ItineraryAdapter$WalkViewHolder_ViewBinding<T extends ItineraryAdapter.WalkViewHolder> implements Unbinder {
    protected T target;

    public ItineraryAdapter$WalkViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.txtWalkTime = Utils.findRequiredViewAsType(source, R.id.txtWalkTime, "field 'txtWalkTime'", TextView.class);
        target.txtTime = Utils.findRequiredViewAsType(source, R.id.txtTime, "field 'txtTime'", TextView.class);
        target.txtFrom = Utils.findRequiredViewAsType(source, R.id.txtFrom, "field 'txtFrom'", TextView.class);
        target.txtTo = Utils.findRequiredViewAsType(source, R.id.txtTo, "field 'txtTo'", TextView.class);
        // Dots and strip are plain Views because the adapter only changes their visibility,
        // background and layout margins.
        target.imgDotTop = Utils.findRequiredView(source, R.id.imgDotTop, "field 'imgDotTop'");
        target.imgDotBottom = Utils.findRequiredView(source, R.id.imgDotBottom, "field 'imgDotBottom'");
        target.transitLineColor = Utils.findRequiredView(source, R.id.transitLineColor, "field 'transitLineColor'");
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.txtWalkTime = null;
        target.txtTime = null;
        target.txtFrom = null;
        target.txtTo = null;
        target.imgDotTop = null;
        target.imgDotBottom = null;
        target.transitLineColor = null;
        this.target = null;
    }
}
