/*
 * Binds the txtDescription view of a service alert row, which the adapter fills with alert text
 * and toggles on tap, and releases it in unbind. The holder field is package-private, so this
 * class can assign it only from the same package.
 */
package com.mellavio.myttc.Adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class PredictionV2Adapter$ServiceAlertViewHolder_ViewBinding<T extends PredictionV2Adapter.ServiceAlertViewHolder> implements Unbinder {
   protected T target;

   public PredictionV2Adapter$ServiceAlertViewHolder_ViewBinding(T target, View source) {
      this.target = target;
      target.txtDescription = Utils.findRequiredViewAsType(source, R.id.txtDescription, "field 'txtDescription'", TextView.class);
   }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.txtDescription = null;
        this.target = null;
    }
}
