/*
 * Assigns a SearchedAddressViewHolder's two text views, which show an address title and subtitle,
 * from its row view and nulls them on unbind.
 */
package com.mellavio.myttc.Adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class CommonAdapter$SearchedAddressViewHolder_ViewBinding<T extends CommonAdapter.SearchedAddressViewHolder> implements Unbinder {
  protected T target;

  public CommonAdapter$SearchedAddressViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // Throws when the row lacks either id, so the searched-address layout must define both.
    target.txtFirst = Utils.findRequiredViewAsType(source, R.id.txtFirst, "field 'txtFirst'", TextView.class);
    target.txtSecond = Utils.findRequiredViewAsType(source, R.id.txtSecond, "field 'txtSecond'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.txtFirst = null;
    target.txtSecond = null;
    this.target = null;
  }
}
