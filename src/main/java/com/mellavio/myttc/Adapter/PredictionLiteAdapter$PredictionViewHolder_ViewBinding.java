/*
 * Binds the realtime icon and three text views of a compact prediction row into its holder by
 * resource id. Each lookup is required and type-checked. Unbind only drops the stored holder, and
 * a second call throws.
 */
package com.mellavio.myttc.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class PredictionLiteAdapter$PredictionViewHolder_ViewBinding<T extends PredictionLiteAdapter.PredictionViewHolder> implements Unbinder {
    protected T target;

    public PredictionLiteAdapter$PredictionViewHolder_ViewBinding(T t, View view) {
        this.target = t;
        // The icon must be an ImageView, because the adapter tints it with a color filter.
        t.imgRealtime = Utils.findRequiredViewAsType(view, R.id.imgRealtime, "field 'imgRealtime'", ImageView.class);
        t.txtRoute = Utils.findRequiredViewAsType(view, R.id.txtRoute, "field 'txtRoute'", TextView.class);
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
