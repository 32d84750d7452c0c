/*
 * Puts the txtAgency view of a blank row into its BlankViewHolder, and clears that field again in
 * unbind. The holder's ButterKnife.bind call leads to this constructor, so the id must exist in
 * the row that was inflated.
 */
package com.mellavio.myttc.Adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class PredictionV2Adapter$BlankViewHolder_ViewBinding<T extends PredictionV2Adapter.BlankViewHolder> implements Unbinder {
   protected T target;

   public PredictionV2Adapter$BlankViewHolder_ViewBinding(T target, View source) {
      this.target = target;
      target.txtAgency = Utils.findRequiredViewAsType(source, R.id.txtAgency, "field 'txtAgency'", TextView.class);
   }

    @Override
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.txtAgency = null;
        this.target = null;
    }
}
