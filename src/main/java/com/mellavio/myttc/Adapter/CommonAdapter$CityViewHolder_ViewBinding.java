/*
 * Finds the city row's name, region, agency and image views and stores them in a CityViewHolder;
 * unbind drops them and the target.
 */
package com.mellavio.myttc.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class CommonAdapter$CityViewHolder_ViewBinding<T extends CommonAdapter.CityViewHolder> implements Unbinder {
  protected T target;

  public CommonAdapter$CityViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.txtCity = Utils.findRequiredViewAsType(source, R.id.txtCity, "field 'txtCity'", TextView.class);
    target.txtRegionTitle = Utils.findRequiredViewAsType(source, R.id.txtRegionTitle, "field 'txtRegionTitle'", TextView.class);
    // The agency field is filled from the txtAgencies id, so the field name and the id name differ
    // here.
    target.txtAgencyTitle = Utils.findRequiredViewAsType(source, R.id.txtAgencies, "field 'txtAgencyTitle'", TextView.class);
    target.imgCity = Utils.findRequiredViewAsType(source, R.id.imgCity, "field 'imgCity'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, since target is already null after the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.txtCity = null;
    target.txtRegionTitle = null;
    target.txtAgencyTitle = null;
    target.imgCity = null;
    this.target = null;
  }
}
