/*
 * Binds PremiumActivity's close and dismiss icons to its fields and routes taps on the five
 * buttons to its handlers through debounced listeners. The clickable views are kept here so unbind
 * can remove their listeners and clear the fields.
 */
package com.dorrirex.pro.activities;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrirex.pro.R;

public class PremiumActivity_ViewBinding implements Unbinder {
  private PremiumActivity target;

  /**
   * Kept only so unbind can remove the listener; the buy and trial buttons get no field in the
   * activity.
   */
  private View btnDismissView;

  private View btnCloseView;

  private View monthBuyView;

  private View yearBuyView;

  private View btnStartView;

  @UiThread
  public PremiumActivity_ViewBinding(PremiumActivity target) {
    // Looks up ids under the window's decor view, which requires the content view to be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PremiumActivity_ViewBinding(final PremiumActivity target, View source) {
    this.target = target;

    View view;
    // A missing or non-ImageView btn_dismiss throws here with the quoted field named in the
    // message.
    view = Utils.findRequiredView(source, R.id.btn_dismiss, "field 'dismissView' and method 'onDismiss'");
    target.dismissView = Utils.castView(view, R.id.btn_dismiss, "field 'dismissView'", ImageView.class);
    btnDismissView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDismiss();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close, "field 'closeView' and method 'onClose'");
    target.closeView = Utils.castView(view, R.id.btn_close, "field 'closeView'", ImageView.class);
    btnCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClose();
      }
    });
    // The purchase buttons are click-only; each one calls its handler in the activity.
    view = Utils.findRequiredView(source, R.id.month_buy, "method 'onMonthBuy'");
    monthBuyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMonthBuy();
      }
    });
    view = Utils.findRequiredView(source, R.id.year_buy, "method 'onYearBuy'");
    yearBuyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onYearBuy();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_start, "method 'onTrial'");
    btnStartView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTrial();
      }
    });
  }

  /**
   * A second call throws because target has already been cleared; removing the listeners drops
   * their captured reference to the activity.
   */
  @Override
  @CallSuper
  public void unbind() {
    PremiumActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dismissView = null;
    target.closeView = null;

    btnDismissView.setOnClickListener(null);
    btnDismissView = null;
    btnCloseView.setOnClickListener(null);
    btnCloseView = null;
    monthBuyView.setOnClickListener(null);
    monthBuyView = null;
    yearBuyView.setOnClickListener(null);
    yearBuyView = null;
    btnStartView.setOnClickListener(null);
    btnStartView = null;
  }
}
