/*
 * Attaches a HeaderViewHolder's header text and promo view from its row and detaches both on
 * unbind.
 */
package com.mellavio.myttc.Adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class CommonAdapter$HeaderViewHolder_ViewBinding<T extends CommonAdapter.HeaderViewHolder> implements Unbinder {
  protected T target;

  public CommonAdapter$HeaderViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.txtHeader = Utils.findRequiredViewAsType(source, R.id.txtHeader, "field 'txtHeader'", TextView.class);
    // Unlike txtHeader this lookup is not required: when the layout has no viewCityPromo the field
    // is simply null, so header layouts without that view still bind.
    target.viewCityPromo = source.findViewById(R.id.viewCityPromo);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.txtHeader = null;
    target.viewCityPromo = null;
    this.target = null;
  }
}
