/*
 * Connects a RouteViewHolder to its chip view: the constructor looks up the route type icon, route
 * name, train badge, divider and bus container by resource id inside source and stores them in the
 * holder, and unbind nulls all five fields and then the target. Every lookup is required, so the
 * routes layout must carry each id.
 */
package com.mellavio.myttc.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class ItineraryAdapter$RouteViewHolder_ViewBinding<T extends ItineraryAdapter.RouteViewHolder> implements Unbinder {
    protected T target;

    public ItineraryAdapter$RouteViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.imgRouteType = Utils.findRequiredViewAsType(source, R.id.imgRouteType, "field 'imgRouteType'", ImageView.class);
        target.txtRoute = Utils.findRequiredViewAsType(source, R.id.txtRoute, "field 'txtRoute'", TextView.class);
        target.txtTrain = Utils.findRequiredViewAsType(source, R.id.txtTrain, "field 'txtTrain'", TextView.class);
        target.imgDivider = Utils.findRequiredViewAsType(source, R.id.imgDivider, "field 'imgDivider'", ImageView.class);
        // The bus container is looked up as a plain View because the adapter only changes its
        // visibility.
        target.linearBus = Utils.findRequiredView(source, R.id.linearBus, "field 'linearBus'");
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.imgRouteType = null;
        target.txtRoute = null;
        target.txtTrain = null;
        target.imgDivider = null;
        target.linearBus = null;
        this.target = null;
    }
}
