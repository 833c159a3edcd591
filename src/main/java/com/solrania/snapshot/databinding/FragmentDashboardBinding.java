/*
 * Holds typed references to the dashboard layout's web view, progress bar, network-error text and
 * the included entities-download binding. FragmentDashboardBindingImpl builds it from mapBindings
 * slots, with 1 for the included binding, 2 for the web view, 3 for the progress bar and 4 for the
 * error text. It passes 1 as _localFieldCount, so it can watch the include. The static inflate and
 * bind factories resolve to ViewDataBinding calls with R.layout.fragment_dashboard.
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
 * Typed view holder for fragment_dashboard; the layout and these fields change together.
 */
public abstract class FragmentDashboardBinding extends ViewDataBinding {
  /**
   * Its pending work runs inside the Impl's executeBindings pass, and a change it reports with
   * field id 0 sets dirty bit 0x1 there.
   */
  @NonNull
  public final LayoutEntitiesDownloadBinding layoutEntities;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView txtNetworkError;

  /**
   * Exposed as a plain view with no bound expressions; the caller loads content and toggles
   * visibility itself.
   */
  @NonNull
  public final WebView webView;

  /**
   * Only the subclass calls this. _localFieldCount is the number of included bindings it watches.
   */
  protected FragmentDashboardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LayoutEntitiesDownloadBinding layoutEntities, ProgressBar progressBar,
      TextView txtNetworkError, WebView webView) {
    // The Impl passes bindings[1], [3], [4] and [2] here, because the parameters follow field-name
    // order, not slot order.
    super(_bindingComponent, _root, _localFieldCount);
    // Set before the setContainedBinding call, so that call registers the real child binding.
    this.layoutEntities = layoutEntities;
    // Registers the included binding as a child, so rebinds and lifecycle changes reach it.
    setContainedBinding(this.layoutEntities);
    this.progressBar = progressBar;
    this.txtNetworkError = txtNetworkError;
    this.webView = webView;
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards with the default component; a given root only shapes layout params unless
    // attachToRoot is true.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentDashboardBinding>inflateInternal(inflater, R.layout.fragment_dashboard, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no container params are applied to the root.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentDashboardBinding>inflateInternal(inflater, R.layout.fragment_dashboard, null, false, component);
  }

  /**
   * The view must be the root of an inflated fragment_dashboard.
   */
  public static FragmentDashboardBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentDashboardBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id picks which binding the component returns, which is why the cast to this type
    // holds for a matching view.
    return (FragmentDashboardBinding)bind(component, view, R.layout.fragment_dashboard);
  }
}
