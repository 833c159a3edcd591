/*
 * Holds the views of activity_privacy_policy as typed final fields: a progress bar, a web view and
 * the binding of the included toolbar; the root LinearLayout gets no field here. Each inflate
 * overload ends in inflateInternal with R.layout.activity_privacy_policy, and each bind names the
 * same layout. Overloads without a component pass DataBindingUtil.getDefaultComponent().
 * ActivityPrivacyPolicyBindingImpl maps the views and hands them to the constructor.
 */
package com.solrania.snapshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.solrania.snapshot.R;

/**
 * Typed view holder for activity_privacy_policy; the layout and these fields change together.
 */
public abstract class ActivityPrivacyPolicyBinding extends ViewDataBinding {
  /**
   * Found by R.id.progress_bar; ActivityPrivacyPolicyBindingImpl passes slot 3.
   */
  @NonNull
  public final ProgressBar progressBar;

  /**
   * A binding, not a view: the included toolbar layout's own binding, slot 1.
   */
  @NonNull
  public final ToolbarBinding toolbarLayout;

  /**
   * Found by R.id.web_view, slot 2.
   */
  @NonNull
  public final WebView webView;

  /**
   * Only the subclass calls this. _localFieldCount is the number of included bindings it watches.
   */
  protected ActivityPrivacyPolicyBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ProgressBar progressBar, ToolbarBinding toolbarLayout, WebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.progressBar = progressBar;
    // Must be set before setContainedBinding below reads this.toolbarLayout.
    this.toolbarLayout = toolbarLayout;
    // Registers the included binding as a child, so rebinds and lifecycle changes reach it.
    setContainedBinding(this.toolbarLayout);
    this.webView = webView;
  }

  @NonNull
  public static ActivityPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the shared default component, so callers need not hold one.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityPrivacyPolicyBinding>inflateInternal(inflater, R.layout.activity_privacy_policy, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPrivacyPolicyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, LayoutInflater ignores the layout_ attributes on the root of
    // activity_privacy_policy.
    return ViewDataBinding.<ActivityPrivacyPolicyBinding>inflateInternal(inflater, R.layout.activity_privacy_policy, null, false, component);
  }

  /**
   * The view must be the root of an inflated activity_privacy_policy.
   */
  public static ActivityPrivacyPolicyBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPrivacyPolicyBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only for a view inflated from activity_privacy_policy.
    return (ActivityPrivacyPolicyBinding)bind(component, view, R.layout.activity_privacy_policy);
  }
}
