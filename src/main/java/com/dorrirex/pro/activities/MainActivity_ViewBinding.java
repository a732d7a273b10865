/*
 * Wires MainActivity's views and taps to the activity with Butter Knife helpers. The constructor
 * looks up each id in the given root view, stores typed views into the activity's fields and
 * attaches debounced click listeners that call the activity's handlers. It also keeps its own
 * reference to every clickable view so that unbind can detach the listeners. Binding happens once,
 * on the UI thread, after the layout is inflated; unbind then clears both the activity fields and
 * those view references.
 */
package com.dorrirex.pro.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrirex.pro.R;

import mehdi.sakout.fancybuttons.FancyButton;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Activity being filled in; unbind sets it to null, which is how a second unbind call is
   * detected and rejected.
   */
  private MainActivity target;

  /**
   * Each of these view fields holds a click target only so unbind can remove its listener; for
   * menu items that have no activity field, this is the only reference kept.
   */
  private View btnConnectView;

  private View btnUpgradeView;

  private View menuLogoutView;

  private View menuLoginView;

  private View menuPremiumView;

  private View menuAboutView;

  private View menuContactView;

  private View menuShareView;

  private View menuRateView;

  private View menuSettingsView;

  private View menuConnectingView;

  private View serverBlockView;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    // Uses the window's decor view as the search root, so every id below must exist somewhere in
    // the activity's content once setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // A findRequired call throws IllegalStateException whose message names the quoted field when
    // the id is absent, so a layout that lacks an id fails here instead of producing a null field
    // later.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // A view that is both a field and a click target is looked up once, cast for the field, kept
    // for unbind, then given its listener.
    view = Utils.findRequiredView(source, R.id.btn_connect, "field 'btnConnect' and method 'onConnect'");
    target.btnConnect = Utils.castView(view, R.id.btn_connect, "field 'btnConnect'", FancyButton.class);
    btnConnectView = view;
    // The debouncing listener drops further taps until the current one has been handled on the
    // main thread, so a double tap on connect calls onConnect once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConnect();
      }
    });
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.leftDays = Utils.findRequiredViewAsType(source, R.id.left_days, "field 'leftDays'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_upgrade, "field 'btnUpgrade' and method 'onUpgrade'");
    target.btnUpgrade = Utils.castView(view, R.id.btn_upgrade, "field 'btnUpgrade'", FancyButton.class);
    btnUpgradeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpgrade();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_logout, "field 'logoutBlock' and method 'onLogout'");
    target.logoutBlock = Utils.castView(view, R.id.menu_logout, "field 'logoutBlock'", LinearLayout.class);
    menuLogoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogout();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_login, "field 'loginBlock' and method 'onLogin'");
    target.loginBlock = Utils.castView(view, R.id.menu_login, "field 'loginBlock'", LinearLayout.class);
    menuLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_premium, "field 'premiumBlock' and method 'onPremium'");
    target.premiumBlock = Utils.castView(view, R.id.menu_premium, "field 'premiumBlock'", LinearLayout.class);
    menuPremiumView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPremium();
      }
    });
    // Kept as a plain View with no cast, so any view type with this id is accepted.
    target.statusCircle = Utils.findRequiredView(source, R.id.status_circle, "field 'statusCircle'");
    target.statusName = Utils.findRequiredViewAsType(source, R.id.status_name, "field 'statusName'", TextView.class);
    target.locFlag = Utils.findRequiredViewAsType(source, R.id.location_flag, "field 'locFlag'", ImageView.class);
    target.locationCountry = Utils.findRequiredViewAsType(source, R.id.location_country, "field 'locationCountry'", TextView.class);
    // From here on the views are click-only: the activity gets no field for them, only a handler
    // call.
    view = Utils.findRequiredView(source, R.id.menu_about, "method 'onAbout'");
    menuAboutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAbout();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_contact, "method 'onContact'");
    menuContactView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContact();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_share, "method 'onShare'");
    menuShareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShare();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_rate, "method 'onRate'");
    menuRateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRate();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_settings, "method 'onSettings'");
    menuSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.menu_connecting, "method 'onConnecting'");
    menuConnectingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConnecting();
      }
    });
    view = Utils.findRequiredView(source, R.id.server_block, "method 'onServerBlock'");
    serverBlockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onServerBlock();
      }
    });
  }

  /**
   * Call at most once: a second call throws because target is already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the layout's views be collected; any activity code that reads these
    // fields after unbind sees null.
    target.toolbar = null;
    target.btnConnect = null;
    target.drawerLayout = null;
    target.leftDays = null;
    target.btnUpgrade = null;
    target.logoutBlock = null;
    target.loginBlock = null;
    target.premiumBlock = null;
    target.statusCircle = null;
    target.statusName = null;
    target.locFlag = null;
    target.locationCountry = null;

    // Each anonymous listener captures target, so removing the listeners stops the views from
    // keeping the activity reachable.
    btnConnectView.setOnClickListener(null);
    btnConnectView = null;
    btnUpgradeView.setOnClickListener(null);
    btnUpgradeView = null;
    menuLogoutView.setOnClickListener(null);
    menuLogoutView = null;
    menuLoginView.setOnClickListener(null);
    menuLoginView = null;
    menuPremiumView.setOnClickListener(null);
    menuPremiumView = null;
    menuAboutView.setOnClickListener(null);
    menuAboutView = null;
    menuContactView.setOnClickListener(null);
    menuContactView = null;
    menuShareView.setOnClickListener(null);
    menuShareView = null;
    menuRateView.setOnClickListener(null);
    menuRateView = null;
    menuSettingsView.setOnClickListener(null);
    menuSettingsView = null;
    menuConnectingView.setOnClickListener(null);
    menuConnectingView = null;
    serverBlockView.setOnClickListener(null);
    serverBlockView = null;
  }
}
