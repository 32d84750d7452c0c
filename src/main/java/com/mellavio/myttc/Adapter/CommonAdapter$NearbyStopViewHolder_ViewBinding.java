/*
 * Fills a NearbyStopViewHolder's eight view fields from its row view: the route-type circle and
 * icon, heading arrow, stop name, stop number, walk time, status text and nested departures list.
 * unbind nulls all of them and the target.
 */
package com.mellavio.myttc.Adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mellavio.myttc.R;

public class CommonAdapter$NearbyStopViewHolder_ViewBinding<T extends CommonAdapter.NearbyStopViewHolder> implements Unbinder {
  protected T target;

  public CommonAdapter$NearbyStopViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // The circle is kept as a plain View, so only its presence is checked, not its type; the
    // adapter only tints its background.
    target.imgRouteTypeCircle = Utils.findRequiredView(source, R.id.imgRouteTypeCircle, "field 'imgRouteTypeCircle'");
    target.imgRouteType = Utils.findRequiredViewAsType(source, R.id.imgRouteType, "field 'imgRouteType'", ImageView.class);
    target.imgHeading = Utils.findRequiredViewAsType(source, R.id.imgHeading, "field 'imgHeading'", ImageView.class);
    target.txtStopName = Utils.findRequiredViewAsType(source, R.id.txtStopName, "field 'txtStopName'", TextView.class);
    target.txtStopNo = Utils.findRequiredViewAsType(source, R.id.txtStopNo, "field 'txtStopNo'", TextView.class);
    target.txtWalkTime = Utils.findRequiredViewAsType(source, R.id.txtWalkTime, "field 'txtWalkTime'", TextView.class);
    target.txtStatus = Utils.findRequiredViewAsType(source, R.id.txtStatus, "field 'txtStatus'", TextView.class);
    // The nested RecyclerView must exist in the layout; the adapter gives it its own layout
    // manager and adapter at bind time.
    target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throws on a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.imgRouteTypeCircle = null;
    target.imgRouteType = null;
    target.imgHeading = null;
    target.txtStopName = null;
    target.txtStopNo = null;
    target.txtWalkTime = null;
    target.txtStatus = null;
    target.list = null;
    this.target = null;
  }
}
