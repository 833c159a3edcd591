/*
 * Holds the four views of the navigation header layout: an image view, its constraint layout root
 * and two text views. Static factories inflate R.layout.nav_header_home or bind a view that
 * already holds it. The inflate overloads differ only in whether a parent and attach flag are
 * given, and those without a component use DataBindingUtil's default.
 */
package com.solrania.snapshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.solrania.snapshot.R;

public abstract class NavHeaderHomeBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgUser;

  @NonNull
  public final ConstraintLayout navHeader;

  @NonNull
  public final TextView txtName;

  @NonNull
  public final TextView txtStore;

  /**
   * Protected, so instances come from the library's implementing subclass, which passes the views
   * already cast from the mapped array.
   */
  protected NavHeaderHomeBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgUser, ConstraintLayout navHeader, TextView txtName, TextView txtStore) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgUser = imgUser;
    this.navHeader = navHeader;
    this.txtName = txtName;
    this.txtStore = txtStore;
  }

  @NonNull
  public static NavHeaderHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NavHeaderHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<NavHeaderHomeBinding>inflateInternal(inflater, R.layout.nav_header_home, root, attachToRoot, component);
  }

  @NonNull
  public static NavHeaderHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static NavHeaderHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false returns a detached header view.
    return ViewDataBinding.<NavHeaderHomeBinding>inflateInternal(inflater, R.layout.nav_header_home, null, false, component);
  }

  public static NavHeaderHomeBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static NavHeaderHomeBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the library's result for this layout id. Unlike the inflate methods, bind is not
    // marked non-null.
    return (NavHeaderHomeBinding)bind(component, view, R.layout.nav_header_home);
  }
}
