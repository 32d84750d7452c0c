/*
 * Binds the four text views of a timetable prediction row into its holder by resource id. Each
 * lookup is required and type-checked, so a missing view or one of the wrong class fails with the
 * quoted field name. Unbind only drops the stored holder; a second call throws.
 */
package com.mellavio.myttc.Adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

import me.grantland.widget.AutofitTextView;

public class PredictionAdapter$TimetableViewHolder_ViewBinding<T extends PredictionAdapter.TimetableViewHolder> implements Unbinder {
    protected T target;

    public PredictionAdapter$TimetableViewHolder_ViewBinding(T t, View view) {
        this.target = t;
        // Both route views must be AutofitTextView instances, not plain TextViews.
        t.txtRouteSubway = Utils.findRequiredViewAsType(view, R.id.txtRouteSubway, "field 'txtRouteSubway'", AutofitTextView.class);
        t.txtRoute = Utils.findRequiredViewAsType(view, R.id.txtRoute, "field 'txtRoute'", AutofitTextView.class);
        t.txtTowards = Utils.findRequiredViewAsType(view, R.id.txtTowards, "field 'txtTowards'", TextView.class);
        t.txtMinute = Utils.findRequiredViewAsType(view, R.id.txtMinute, "field 'txtMinute'", TextView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
    }
}
