/*
 * Wraps the report layout's web view, progress bar and network-error text in final typed fields,
 * with no included bindings and no observed variables. The inflate and bind factories differ only
 * in parent handling and in whether the caller names the binding component. Every path ends in a
 * ViewDataBinding call with R.layout.fragment_report.
 */
package com.solrania.snapshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.solrania.snapshot.R;

/**
 * Typed view holder for fragment_report; the layout and these fields change together.
 */
public abstract class FragmentReportBinding extends ViewDataBinding {
  /**
   * These are the same three view types FragmentDashboardBinding holds, but they are bound from
   * this layout and are not shared with it.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView txtNetworkError;

  @NonNull
  public final WebView webView;

  /**
   * Only the subclass calls this; it passes 0 for _localFieldCount, as nothing is observed.
   */
  protected FragmentReportBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar progressBar, TextView txtNetworkError, WebView webView) {
    // With 0 slots, no observable can be registered against this binding.
    super(_bindingComponent, _root, _localFieldCount);
    // Constructor parameters follow field-name order, which the subclass must keep.
    this.progressBar = progressBar;
    this.txtNetworkError = txtNetworkError;
    this.webView = webView;
  }

  @NonNull
  public static FragmentReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards to the component-taking overload with the default component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal returns the binding created for this layout id, typed by the type argument.
    return ViewDataBinding.<FragmentReportBinding>inflateInternal(inflater, R.layout.fragment_report, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentReportBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the two-argument form with the default component; the view comes back with no
    // parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentReportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Root null and attach false: the inflated tree stands alone until the caller adds it
    // somewhere.
    return ViewDataBinding.<FragmentReportBinding>inflateInternal(inflater, R.layout.fragment_report, null, false, component);
  }

  /**
   * The view must be the root of an inflated fragment_report.
   */
  public static FragmentReportBinding bind(@NonNull View view) {
    // Binds an already inflated view using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentReportBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the generic binding returned for this layout id.
    return (FragmentReportBinding)bind(component, view, R.layout.fragment_report);
  }
}
