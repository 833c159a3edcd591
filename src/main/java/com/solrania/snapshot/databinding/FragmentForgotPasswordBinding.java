/*
 * Exposes the forgot-password layout's proceed button, a card, a username input and the included
 * reset-password binding as final typed fields. FragmentForgotPasswordBindingImpl fills them from
 * five mapBindings slots and watches the include as local field 0. The Impl forwards invalidateAll
 * and the lifecycle owner to that include. Every static factory ends in a ViewDataBinding call
 * keyed by R.layout.fragment_forgot_password.
 */
package com.solrania.snapshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.solrania.snapshot.R;

/**
 * Typed view holder for fragment_forgot_password; the layout and these fields change together.
 */
public abstract class FragmentForgotPasswordBinding extends ViewDataBinding {
  @NonNull
  public final Button btnProceed;

  @NonNull
  public final CardView cardReceiveOtp;

  /**
   * FragmentForgotPasswordBindingImpl.hasPendingBindings returns true while this nested binding
   * still has pending work, even if its own dirty flags are 0.
   */
  @NonNull
  public final LayoutResetPasswordBinding layoutResetPassword;

  @NonNull
  public final TextInputEditText tietUsername;

  /**
   * Only the subclass calls this. _localFieldCount is the number of included bindings it watches.
   */
  protected FragmentForgotPasswordBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnProceed, CardView cardReceiveOtp,
      LayoutResetPasswordBinding layoutResetPassword, TextInputEditText tietUsername) {
    // The Impl passes bindings[4], [2], [1] and [3] here, matching the field-name order of the
    // parameters rather than the slot order.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnProceed = btnProceed;
    this.cardReceiveOtp = cardReceiveOtp;
    // Must be assigned before the next call, which hands this field to setContainedBinding.
    this.layoutResetPassword = layoutResetPassword;
    // Registers the included binding as a child, so rebinds and lifecycle changes reach it.
    setContainedBinding(this.layoutResetPassword);
    this.tietUsername = tietUsername;
  }

  @NonNull
  public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // A null root gives no parent layout params; a non-null root with attachToRoot true also adds
    // the view to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates the layout id and lets ViewDataBinding create the matching binding subclass.
    return ViewDataBinding.<FragmentForgotPasswordBinding>inflateInternal(inflater, R.layout.fragment_forgot_password, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflation with the default component, through the two-argument form.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentForgotPasswordBinding>inflateInternal(inflater, R.layout.fragment_forgot_password, null, false, component);
  }

  /**
   * The view must be the root of an inflated fragment_forgot_password.
   */
  public static FragmentForgotPasswordBinding bind(@NonNull View view) {
    // Defaults the component and keeps the same layout-id check as the form below.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentForgotPasswordBinding bind(@NonNull View view, @Nullable Object component) {
    // Asks for the binding of this layout id on the view, then narrows it with a cast.
    return (FragmentForgotPasswordBinding)bind(component, view, R.layout.fragment_forgot_password);
  }
}
