/*
 * Holds the inflated apps_fragment view tree and exposes its RecyclerView as a typed field.
 * Callers get an instance in one of two ways: an inflate overload builds the tree from the layout
 * resource, and bind wraps a tree that already exists. Each overload without a component argument
 * fills in DataBindingUtil's default component and forwards to its deprecated counterpart, which
 * does the work.
 */
package com.solrania.snapshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.solrania.snapshot.R;

/**
 * Typed view holder for apps_fragment; the layout and these fields change together.
 */
public abstract class AppsFragmentBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerViewApps;

  /**
   * Only the subclass calls this; it passes 0 for _localFieldCount, as nothing is observed.
   */
  protected AppsFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerViewApps) {
    super(_bindingComponent, _root, _localFieldCount);
    // Set once here and final afterwards. No setContainedBinding call is made, since the
    // RecyclerView is a plain view rather than an included binding.
    this.recyclerViewApps = recyclerViewApps;
  }

  @NonNull
  public static AppsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AppsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<AppsFragmentBinding>inflateInternal(inflater, R.layout.apps_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static AppsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static AppsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false gives a detached view tree whose layout params are not
    // derived from any parent; the caller adds it to a hierarchy later.
    return ViewDataBinding.<AppsFragmentBinding>inflateInternal(inflater, R.layout.apps_fragment, null, false, component);
  }

  /**
   * The view must be the root of an inflated apps_fragment.
   */
  public static AppsFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static AppsFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (AppsFragmentBinding)bind(component, view, R.layout.apps_fragment);
  }
}
