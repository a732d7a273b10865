/*
 * Fills one location row holder's flag, name, lock and rate views from its item layout, and nulls
 * them in unbind so the holder no longer points at views.
 */
package com.dorrirex.pro.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorrirex.pro.R;

public class VpnLocationAdapter$VpnLocationHolder_ViewBinding implements Unbinder {
  private VpnLocationAdapter.VpnLocationHolder target;

  /**
   * Each required lookup throws if the id is missing from the row layout or the view has the wrong
   * type.
   */
  @UiThread public VpnLocationAdapter$VpnLocationHolder_ViewBinding(
  VpnLocationAdapter.VpnLocationHolder target, View source) {
    this.target = target;

    target.flag = Utils.findRequiredViewAsType(source, R.id.location_flag, "field 'flag'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.location_name, "field 'name'", TextView.class);
    target.lock = Utils.findRequiredViewAsType(source, R.id.location_lock, "field 'lock'", ImageView.class);
    target.rateView = Utils.findRequiredViewAsType(source, R.id.location_rate, "field 'rateView'", ImageView.class);
  }

  @Override @CallSuper public void unbind() {
    VpnLocationAdapter.VpnLocationHolder target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.flag = null;
    target.name = null;
    target.lock = null;
    target.rateView = null;
  }
}
