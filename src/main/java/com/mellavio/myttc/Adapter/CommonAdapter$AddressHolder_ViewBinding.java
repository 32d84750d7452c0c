/*
 * Looks up an AddressHolder's header text and icon in its row view and assigns them to the holder,
 * and releases those references on unbind.
 */
package com.mellavio.myttc.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class CommonAdapter$AddressHolder_ViewBinding<T extends CommonAdapter.AddressHolder> implements Unbinder {
  protected T target;

  public CommonAdapter$AddressHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or holds another view type; the quoted
    // name only labels that error.
    target.txtHeader = Utils.findRequiredViewAsType(source, R.id.txtHeader, "field 'txtHeader'", TextView.class);
    target.imgHeader = Utils.findRequiredViewAsType(source, R.id.imgHeader, "field 'imgHeader'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.txtHeader = null;
    target.imgHeader = null;
    this.target = null;
  }
}
