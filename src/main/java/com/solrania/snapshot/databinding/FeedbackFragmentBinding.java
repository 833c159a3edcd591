/*
 * Holds the feedback_fragment view tree, with typed references to its send button and its text
 * input field. Nothing in the layout is an included binding, so the constructor only stores the
 * two views and registers no child. Instances come from inflate, which builds the tree from the
 * layout resource and can attach it to a parent, or from bind, which wraps a tree already
 * inflated. The overloads without a component pass DataBindingUtil's default component on to the
 * deprecated ones.
 */
package com.solrania.snapshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.solrania.snapshot.R;

/**
 * Typed view holder for feedback_fragment; the layout and these fields change together.
 */
public abstract class FeedbackFragmentBinding extends ViewDataBinding {
  @NonNull
  public final Button btnSendFeedback;

  @NonNull
  public final TextInputEditText tietFeedback;

  /**
   * Only the subclass calls this; it passes 0 for _localFieldCount, as nothing is observed.
   */
  protected FeedbackFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnSendFeedback, TextInputEditText tietFeedback) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnSendFeedback = btnSendFeedback;
    // Both fields are final and set before any caller can see the instance, so, as the @NonNull
    // marks state, they can be read from the binding without null checks.
    this.tietFeedback = tietFeedback;
  }

  @NonNull
  public static FeedbackFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FeedbackFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FeedbackFragmentBinding>inflateInternal(inflater, R.layout.feedback_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static FeedbackFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FeedbackFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FeedbackFragmentBinding>inflateInternal(inflater, R.layout.feedback_fragment, null, false, component);
  }

  /**
   * The view must be the root of an inflated feedback_fragment.
   */
  public static FeedbackFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FeedbackFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (FeedbackFragmentBinding)bind(component, view, R.layout.feedback_fragment);
  }
}
