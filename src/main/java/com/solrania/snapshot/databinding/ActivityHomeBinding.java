/*
 * Holds the views of activity_home as typed final fields: the root drawer, the navigation host
 * container, the navigation view and the binding of the included toolbar. Every inflate overload
 * ends in inflateInternal with R.layout.activity_home, and bind resolves a view already inflated
 * from that layout. Overloads without a component pass DataBindingUtil.getDefaultComponent().
 * ActivityHomeBindingImpl maps the views and hands them to the constructor.
 */
package com.solrania.snapshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentContainerView;

import com.google.android.material.navigation.NavigationView;
import com.solrania.snapshot.R;

/**
 * Typed view holder for activity_home; the layout and these fields change together.
 */
public abstract class ActivityHomeBinding extends ViewDataBinding {
  /**
   * The layout's root; ActivityHomeBindingImpl passes slot 0 of its mapped views.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * Found by R.id.nav_host_fragment, slot 3.
   */
  @NonNull
  public final FragmentContainerView navHostFragment;

  /**
   * Found by R.id.nav_view, slot 4.
   */
  @NonNull
  public final NavigationView navView;

  /**
   * A binding, not a view: the included toolbar layout's own binding, slot 2.
   */
  @NonNull
  public final ToolbarBinding toolbarLayout;

  /**
   * Only the subclass calls this. _localFieldCount is the number of included bindings it watches.
   */
  protected ActivityHomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      DrawerLayout drawerLayout, FragmentContainerView navHostFragment, NavigationView navView,
      ToolbarBinding toolbarLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.drawerLayout = drawerLayout;
    this.navHostFragment = navHostFragment;
    this.navView = navView;
    // Must be assigned before setContainedBinding reads this.toolbarLayout below, or null would be
    // registered.
    this.toolbarLayout = toolbarLayout;
    // Registers the included binding as a child, so rebinds and lifecycle changes reach it.
    setContainedBinding(this.toolbarLayout);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated view is added to root, but the binding is still what
    // comes back.
    return ViewDataBinding.<ActivityHomeBinding>inflateInternal(inflater, R.layout.activity_home, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, LayoutInflater ignores the layout_ attributes on the root of activity_home.
    return ViewDataBinding.<ActivityHomeBinding>inflateInternal(inflater, R.layout.activity_home, null, false, component);
  }

  /**
   * The view must be the root of an inflated activity_home.
   */
  public static ActivityHomeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityHomeBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from activity_home, the layout this lookup names.
    return (ActivityHomeBinding)bind(component, view, R.layout.activity_home);
  }
}
