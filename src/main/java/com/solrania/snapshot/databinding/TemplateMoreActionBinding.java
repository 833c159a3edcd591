/*
 * Wraps the more-action template, whose only exposed view is a single image view, in a typed
 * binding. Static inflate factories create it from R.layout.template_more_action, and bind
 * factories attach it to a view already inflated from that layout. Overloads without a component
 * add the default one and forward.
 */
package com.solrania.snapshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.solrania.snapshot.R;

/**
 * Typed view holder for template_more_action; the layout and these fields change together.
 */
public abstract class TemplateMoreActionBinding extends ViewDataBinding {
  /**
   * The only typed view here, set once by the constructor.
   */
  @NonNull
  public final ImageView imgSend;

  /**
   * Only the subclass calls this; it passes 0 for _localFieldCount, as nothing is observed.
   */
  protected TemplateMoreActionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imgSend) {
    // Base setup comes first; _localFieldCount is 0 because nothing is observed.
    super(_bindingComponent, _root, _localFieldCount);
    this.imgSend = imgSend;
  }

  @NonNull
  public static TemplateMoreActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // root supplies layout params; attachToRoot decides whether the view is added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TemplateMoreActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout id and returns the binding ViewDataBinding builds for it.
    return ViewDataBinding.<TemplateMoreActionBinding>inflateInternal(inflater, R.layout.template_more_action, root, attachToRoot, component);
  }

  @NonNull
  public static TemplateMoreActionBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflation with the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TemplateMoreActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null parent and no attach leave the root unattached.
    return ViewDataBinding.<TemplateMoreActionBinding>inflateInternal(inflater, R.layout.template_more_action, null, false, component);
  }

  /**
   * The view must be the root of an inflated template_more_action.
   */
  public static TemplateMoreActionBinding bind(@NonNull View view) {
    // Binds an existing view with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TemplateMoreActionBinding bind(@NonNull View view, @Nullable Object component) {
    // Asks for this layout id's binding on the view, then casts it.
    return (TemplateMoreActionBinding)bind(component, view, R.layout.template_more_action);
  }
}
