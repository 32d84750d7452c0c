/*
 * Stores a HeaderImageViewHolder's title text and icon image, found by id in its row view, and
 * clears them again on unbind.
 */
package com.mellavio.myttc.Adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class CommonAdapter$HeaderImageViewHolder_ViewBinding<T extends CommonAdapter.HeaderImageViewHolder> implements Unbinder {
  protected T target;

  public CommonAdapter$HeaderImageViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
    // Each lookup throws when the layout lacks the id or holds another view type there.
    target.imgIcon = Utils.findRequiredViewAsType(source, R.id.imgIcon, "field 'imgIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call fails with IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.txtTitle = null;
    target.imgIcon = null;
    this.target = null;
  }
}
