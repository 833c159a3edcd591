/*
 * Exposes the views of the reset password layout as typed final fields, and offers static
 * factories that either inflate R.layout.layout_reset_password or bind a view that already holds
 * it. The fields cover text input layouts with their edit texts, error text views, a hint, a
 * resend text view, a root and a panel, and an included bottom action binding. The library builds
 * the implementing subclass through inflateInternal or bind, and the protected constructor only
 * stores the views it is handed. Each non-deprecated factory supplies the default component from
 * DataBindingUtil.
 */
package com.solrania.snapshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.solrania.snapshot.R;

public abstract class LayoutResetPasswordBinding extends ViewDataBinding {
  @NonNull
  public final CardView cardResetPassword;

  @NonNull
  public final TextView layoutResendOtp;

  @NonNull
  public final LinearLayout llBottomButtonPanel;

  /**
   * Child binding for the included bottom action layout. The constructor registers it as
   * contained, so rebinds and lifecycle changes on this binding reach it.
   */
  @NonNull
  public final TemplateBottomActionBinding llSubmit;

  @NonNull
  public final RelativeLayout rlResetPassword;

  @NonNull
  public final TextInputEditText tietConfirmNewPassword;

  @NonNull
  public final TextInputEditText tietNewPassword;

  @NonNull
  public final TextInputEditText tietOtp;

  @NonNull
  public final TextInputLayout tilConfirmNewPassword;

  @NonNull
  public final TextInputLayout tilNewPassword;

  @NonNull
  public final TextInputLayout tilOtp;

  @NonNull
  public final TextView txtConfirmNewPasswordErrMsg;

  @NonNull
  public final TextView txtNewPasswordErrMsg;

  @NonNull
  public final TextView txtOtpErrMsg;

  @NonNull
  public final TextView txtStrongPasswordHint;

  /**
   * Stores the views handed in by the implementing subclass, already cast to their types.
   * _localFieldCount is the number of observed local fields the base class tracks.
   */
  protected LayoutResetPasswordBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView cardResetPassword, TextView layoutResendOtp, LinearLayout llBottomButtonPanel,
      TemplateBottomActionBinding llSubmit, RelativeLayout rlResetPassword,
      TextInputEditText tietConfirmNewPassword, TextInputEditText tietNewPassword,
      TextInputEditText tietOtp, TextInputLayout tilConfirmNewPassword,
      TextInputLayout tilNewPassword, TextInputLayout tilOtp, TextView txtConfirmNewPasswordErrMsg,
      TextView txtNewPasswordErrMsg, TextView txtOtpErrMsg, TextView txtStrongPasswordHint) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardResetPassword = cardResetPassword;
    this.layoutResendOtp = layoutResendOtp;
    this.llBottomButtonPanel = llBottomButtonPanel;
    this.llSubmit = llSubmit;
    // Must come after the llSubmit assignment because it reads that field. It links the included
    // binding to this one as its container.
    setContainedBinding(this.llSubmit);
    this.rlResetPassword = rlResetPassword;
    this.tietConfirmNewPassword = tietConfirmNewPassword;
    this.tietNewPassword = tietNewPassword;
    this.tietOtp = tietOtp;
    this.tilConfirmNewPassword = tilConfirmNewPassword;
    this.tilNewPassword = tilNewPassword;
    this.tilOtp = tilOtp;
    this.txtConfirmNewPasswordErrMsg = txtConfirmNewPasswordErrMsg;
    this.txtNewPasswordErrMsg = txtNewPasswordErrMsg;
    this.txtOtpErrMsg = txtOtpErrMsg;
    this.txtStrongPasswordHint = txtStrongPasswordHint;
  }

  @NonNull
  public static LayoutResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component. With attachToRoot false, root only supplies layout
    // params and the inflated view is not added to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates this layout id and returns the binding built for it.
    return ViewDataBinding.<LayoutResetPasswordBinding>inflateInternal(inflater, R.layout.layout_reset_password, root, attachToRoot, component);
  }

  @NonNull
  public static LayoutResetPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the returned root view is detached and has no parent layout params
    // until it is added somewhere.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutResetPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LayoutResetPasswordBinding>inflateInternal(inflater, R.layout.layout_reset_password, null, false, component);
  }

  /**
   * Wraps a view that already holds this layout. Unlike the inflate methods, the result is not
   * marked non-null.
   */
  public static LayoutResetPasswordBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutResetPasswordBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the library which binding to build for the view, and the result is cast
    // to this type.
    return (LayoutResetPasswordBinding)bind(component, view, R.layout.layout_reset_password);
  }
}
