/*
 * Gives typed, final references to the views of the change-password layout: three password inputs,
 * three text views and an included bottom action template. Callers get an instance from the static
 * inflate or bind factories, which all end in ViewDataBinding calls keyed by
 * R.layout.fragment_change_password. The overloads without a component add
 * DataBindingUtil.getDefaultComponent() and forward to the deprecated ones that take a component.
 * The concrete subclass supplies every view through the protected constructor.
 */
package com.solrania.snapshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.solrania.snapshot.R;

/**
 * Typed view holder for fragment_change_password; the layout and these fields change together.
 */
public abstract class FragmentChangePasswordBinding extends ViewDataBinding {
  /**
   * A nested binding rather than a View, so the template's own views are reached through it, for
   * example llSubmit.txt or llSubmit.img.
   */
  @NonNull
  public final TemplateBottomActionBinding llSubmit;

  @NonNull
  public final TextInputEditText tietConfirmNewPassword;

  @NonNull
  public final TextInputEditText tietNewPassword;

  @NonNull
  public final TextInputEditText tietOldPassword;

  @NonNull
  public final TextView txtConfirmNewPasswordErrMsg;

  @NonNull
  public final TextView txtNewPasswordErrMsg;

  @NonNull
  public final TextView txtOldPasswordErrMsg;

  /**
   * Only the subclass calls this. _localFieldCount is the number of included bindings it watches.
   */
  protected FragmentChangePasswordBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TemplateBottomActionBinding llSubmit,
      TextInputEditText tietConfirmNewPassword, TextInputEditText tietNewPassword,
      TextInputEditText tietOldPassword, TextView txtConfirmNewPasswordErrMsg,
      TextView txtNewPasswordErrMsg, TextView txtOldPasswordErrMsg) {
    // super must run first; it stores the root and sizes the base class's observer slots from
    // _localFieldCount.
    super(_bindingComponent, _root, _localFieldCount);
    // Assigned before setContainedBinding below, which receives this field; with the two steps
    // swapped it would register null.
    this.llSubmit = llSubmit;
    // Registers the included binding as a child, so rebinds and lifecycle changes reach it.
    setContainedBinding(this.llSubmit);
    // Parameters arrive in field-name order, not in the order the views sit in the layout, so the
    // subclass must match this order.
    this.tietConfirmNewPassword = tietConfirmNewPassword;
    this.tietNewPassword = tietNewPassword;
    this.tietOldPassword = tietOldPassword;
    this.txtConfirmNewPasswordErrMsg = txtConfirmNewPasswordErrMsg;
    this.txtNewPasswordErrMsg = txtNewPasswordErrMsg;
    this.txtOldPasswordErrMsg = txtOldPasswordErrMsg;
  }

  @NonNull
  public static FragmentChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is false, a non-null root only supplies layout params for the inflated
    // root view, and the view is not added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout and returns the binding built for that layout id; the
    // type argument fixes the result type.
    return ViewDataBinding.<FragmentChangePasswordBinding>inflateInternal(inflater, R.layout.fragment_change_password, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent with no attach, through the two-argument form below.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the layout root's parent-dependent attributes have nothing to resolve
    // against until the caller adds the view to a container.
    return ViewDataBinding.<FragmentChangePasswordBinding>inflateInternal(inflater, R.layout.fragment_change_password, null, false, component);
  }

  /**
   * The view must be the root of an inflated fragment_change_password.
   */
  public static FragmentChangePasswordBinding bind(@NonNull View view) {
    // Uses the process-wide default component, as the inflate factories do.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentChangePasswordBinding bind(@NonNull View view, @Nullable Object component) {
    // Looks up the binding for the view through the given component and layout id, then casts it
    // to this type.
    return (FragmentChangePasswordBinding)bind(component, view, R.layout.fragment_change_password);
  }
}
