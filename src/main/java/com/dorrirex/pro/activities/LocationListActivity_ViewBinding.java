/*
 * Connects LocationListActivity's bound fields and click methods to its views. The constructor
 * looks up each view by id under the given root, assigns the typed fields and attaches debouncing
 * click listeners that forward to onUnlock and onFreeServer. unbind undoes this by clearing the
 * fields and removing both listeners, and calling it a second time throws.
 */
package com.dorrirex.pro.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dorrirex.pro.R;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import mehdi.sakout.fancybuttons.FancyButton;

public class LocationListActivity_ViewBinding implements Unbinder {
    private LocationListActivity target;

    /**
     * The clicked views are kept so unbind can remove their listeners after the activity's fields
     * are cleared.
     */
    private View btnUnlockView;
    private View freeServerView;

    @UiThread
    public LocationListActivity_ViewBinding(LocationListActivity target) {
        // The default root is the window's decor view, so this only finds the views once the
        // layout has been set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public LocationListActivity_ViewBinding(final LocationListActivity target, View source) {
        this.target = target;

        View view;
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.smartTabLayout = Utils.findRequiredViewAsType(source, R.id.view_pager_tab, "field 'smartTabLayout'", SmartTabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.freeOrFast = Utils.findRequiredViewAsType(source, R.id.free_or_fast_server, "field 'freeOrFast'", TextView.class);
        // The unlock button serves as both a field and a click target, so it is found once and
        // then cast for the field.
        view = Utils.findRequiredView(source, R.id.btn_unlock, "field 'unlockBtn' and method 'onUnlock'");
        target.unlockBtn = Utils.castView(view, R.id.btn_unlock, "field 'unlockBtn'", FancyButton.class);
        btnUnlockView = view;
        // DebouncingOnClickListener drops further clicks that arrive right after one, so a double
        // tap does not open PremiumActivity twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onUnlock();
            }
        });
        // free_server has a click handler but no field, so it is only kept in this binding.
        view = Utils.findRequiredView(source, R.id.free_server, "method 'onFreeServer'");
        freeServerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFreeServer();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LocationListActivity target = this.target;
        // A null target marks bindings that were already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.smartTabLayout = null;
        target.viewPager = null;
        target.toolbar = null;
        target.freeOrFast = null;
        target.unlockBtn = null;

        btnUnlockView.setOnClickListener(null);
        btnUnlockView = null;
        freeServerView.setOnClickListener(null);
        freeServerView = null;
    }
}
