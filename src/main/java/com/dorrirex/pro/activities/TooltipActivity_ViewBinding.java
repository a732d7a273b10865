/*
 * Connects TooltipActivity's pager and indicator fields and its Next click to views found in the
 * layout, and clears them again in unbind.
 */
package com.dorrirex.pro.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrirex.pro.R;

import me.relex.circleindicator.CircleIndicator;

public class TooltipActivity_ViewBinding implements Unbinder {
  private TooltipActivity target;
  private View btnNextView;

  @UiThread public TooltipActivity_ViewBinding(TooltipActivity target) {
    // Uses the window's decor view as the root for the lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread public TooltipActivity_ViewBinding(final TooltipActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type; the quoted text names
    // the member in that error.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CircleIndicator.class);
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onNext'");
    btnNextView = view;
    // A debouncing listener ignores repeated taps that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNext();
      }
    });
  }

  @Override @CallSuper public void unbind() {
    TooltipActivity target = this.target;
    // A second unbind throws, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.indicator = null;

    // Removing the listener drops the reference it holds to the activity.
    btnNextView.setOnClickListener(null);
    btnNextView = null;
  }
}
