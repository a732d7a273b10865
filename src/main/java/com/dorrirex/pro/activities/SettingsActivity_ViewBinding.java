/*
 * Binds SettingsActivity's language label to its field and sends taps on the language row to
 * onLanguage through a debounced listener; unbind undoes both.
 */
package com.dorrirex.pro.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrirex.pro.R;

public class SettingsActivity_ViewBinding implements Unbinder {
  private SettingsActivity target;

  /**
   * Kept only so unbind can remove the row's listener, which captures the activity.
   */
  private View languageBlockView;

  @UiThread
  public SettingsActivity_ViewBinding(SettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the layout lacks the id or it is not a TextView.
    target.language = Utils.findRequiredViewAsType(source, R.id.language, "field 'language'", TextView.class);
    view = Utils.findRequiredView(source, R.id.language_block, "method 'onLanguage'");
    languageBlockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLanguage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Valid once only; a repeated call throws because target is already null.
    SettingsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.language = null;

    languageBlockView.setOnClickListener(null);
    languageBlockView = null;
  }
}
