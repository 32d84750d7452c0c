/*
 * Binds a SavedAddressViewHolder's title, set-hint text, icon and route menu image to their views
 * in the row, and releases all four on unbind.
 */
package com.mellavio.myttc.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class CommonAdapter$SavedAddressViewHolder_ViewBinding<T extends CommonAdapter.SavedAddressViewHolder> implements Unbinder {
  protected T target;

  public CommonAdapter$SavedAddressViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    target.txtSet = Utils.findRequiredViewAsType(source, R.id.txtSet, "field 'txtSet'", TextView.class);
    target.imgIcon = Utils.findRequiredViewAsType(source, R.id.imgIcon, "field 'imgIcon'", ImageView.class);
    // The field keeps the popup_menu_route id's underscored name; the adapter shows either it or
    // txtSet depending on whether the address has coordinates.
    target.popup_menu_route = Utils.findRequiredViewAsType(source, R.id.popup_menu_route, "field 'popup_menu_route'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A repeated unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.txtTitle = null;
    target.txtSet = null;
    target.imgIcon = null;
    target.popup_menu_route = null;
    this.target = null;
  }
}
