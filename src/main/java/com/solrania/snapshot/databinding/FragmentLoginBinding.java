/*
 * Holds typed, non-null references to the views of fragment_login: a login button, two
 * TextInputLayouts with their TextInputEditTexts, and four TextViews. Each static inflate and bind
 * method ends in ViewDataBinding's inflateInternal or bind with R.layout.fragment_login, which
 * return the binding class generated for that layout; the overloads without a component pass
 * DataBindingUtil's default. The constructor only stores what the subclass hands in and registers
 * no included binding.
 */
package com.solrania.snapshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.solrania.snapshot.R;

/**
 * Typed view holder for fragment_login; the layout and these fields change together.
 */
public abstract class FragmentLoginBinding extends ViewDataBinding {
  @NonNull
  public final Button btnLogin;

  /**
   * The subclass fills this from slot 4 and tietPassword from slot 5, so each layout and its edit
   * text are wired separately.
   */
  @NonNull
  public final TextInputLayout inputLayoutPassword;

  @NonNull
  public final TextInputLayout inputLayoutUsername;

  @NonNull
  public final TextInputEditText tietPassword;

  @NonNull
  public final TextInputEditText tietUserName;

  @NonNull
  public final TextView txtForgotPwd;

  @NonNull
  public final TextView txtPasswordErrMsg;

  @NonNull
  public final TextView txtUserNameErrMsg;

  @NonNull
  public final TextView txtVersion;

  /**
   * Only the subclass calls this; it passes 0 for _localFieldCount, as nothing is observed.
   */
  protected FragmentLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnLogin, TextInputLayout inputLayoutPassword, TextInputLayout inputLayoutUsername,
      TextInputEditText tietPassword, TextInputEditText tietUserName, TextView txtForgotPwd,
      TextView txtPasswordErrMsg, TextView txtUserNameErrMsg, TextView txtVersion) {
    super(_bindingComponent, _root, _localFieldCount);
    // Each field is final and set once here, so a binding keeps referring to the views of the one
    // layout instance it was built from.
    this.btnLogin = btnLogin;
    this.inputLayoutPassword = inputLayoutPassword;
    this.inputLayoutUsername = inputLayoutUsername;
    this.tietPassword = tietPassword;
    this.tietUserName = tietUserName;
    this.txtForgotPwd = txtForgotPwd;
    this.txtPasswordErrMsg = txtPasswordErrMsg;
    this.txtUserNameErrMsg = txtUserNameErrMsg;
    this.txtVersion = txtVersion;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Kept for callers that pass a component explicitly; the non-deprecated three-argument form
   * delegates here.
   */
  @NonNull
  @Deprecated
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout params.
    return ViewDataBinding.<FragmentLoginBinding>inflateInternal(inflater, R.layout.fragment_login, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The one-argument inflate delegates here with the default component.
   */
  @NonNull
  @Deprecated
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the root element's layout params are not applied.
    return ViewDataBinding.<FragmentLoginBinding>inflateInternal(inflater, R.layout.fragment_login, null, false, component);
  }

  /**
   * The view must be the root of an inflated fragment_login.
   */
  public static FragmentLoginBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentLoginBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the layout id selects the binding class that bind returns.
    return (FragmentLoginBinding)bind(component, view, R.layout.fragment_login);
  }
}
