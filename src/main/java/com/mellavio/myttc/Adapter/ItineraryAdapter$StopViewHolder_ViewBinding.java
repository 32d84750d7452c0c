/*
 * Connects a StopViewHolder to its stop row: the constructor finds the title, the towards block,
 * the route badge, the headsign text, the handle, its label and its icon by resource id inside
 * source and stores them in the holder. unbind nulls the same seven fields and then the target, so
 * the holder holds no views afterwards.
 */
package com.mellavio.myttc.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class ItineraryAdapter$StopViewHolder_ViewBinding<T extends ItineraryAdapter.StopViewHolder> implements Unbinder {
    protected T target;

    public ItineraryAdapter$StopViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
        // towards and handle stay plain Views because the adapter only toggles their visibility
        // and attaches click listeners to them.
        target.towards = Utils.findRequiredView(source, R.id.towards, "field 'towards'");
        target.txtRoute = Utils.findRequiredViewAsType(source, R.id.txtRoute, "field 'txtRoute'", TextView.class);
        target.txtTowards = Utils.findRequiredViewAsType(source, R.id.txtTowards, "field 'txtTowards'", TextView.class);
        target.handle = Utils.findRequiredView(source, R.id.handle, "field 'handle'");
        target.txtHandleText = Utils.findRequiredViewAsType(source, R.id.txtHandleText, "field 'txtHandleText'", TextView.class);
        target.imgHandle = Utils.findRequiredViewAsType(source, R.id.imgHandle, "field 'imgHandle'", ImageView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind reaches this throw, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.txtTitle = null;
        target.towards = null;
        target.txtRoute = null;
        target.txtTowards = null;
        target.handle = null;
        target.txtHandleText = null;
        target.imgHandle = null;
        this.target = null;
    }
}
