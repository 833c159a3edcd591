/*
 * Collects the user-profile layout's views as final typed fields: two constraint layouts, a frame
 * layout, three image views, four text views and an included bottom action template. The subclass
 * passes all eleven to the protected constructor in field-name order, and the constructor
 * registers the template binding as a child. The static inflate and bind factories all resolve to
 * ViewDataBinding calls keyed by R.layout.fragment_user_profile. The overloads without a component
 * add the default one.
 */
package com.solrania.snapshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.solrania.snapshot.R;

/**
 * Typed view holder for fragment_user_profile; the layout and these fields change together.
 */
public abstract class FragmentUserProfileBinding extends ViewDataBinding {
  /**
   * Containers, not text, so callers hide or show a whole row through them.
   */
  @NonNull
  public final ConstraintLayout clPhone;

  @NonNull
  public final ConstraintLayout csAlternatePhone;

  @NonNull
  public final FrameLayout flImage;

  @NonNull
  public final ImageView imgAltPhone;

  @NonNull
  public final ImageView imgPhone;

  /**
   * An AppCompatImageView rather than a plain ImageView; code that sets the image works on the
   * AppCompat type.
   */
  @NonNull
  public final AppCompatImageView imgUser;

  /**
   * Same template type as FragmentChangePasswordBinding.llSubmit; its img, llMain and txt fields
   * are reached through this reference.
   */
  @NonNull
  public final TemplateBottomActionBinding llSubmit;

  @NonNull
  public final TextView txtAltPhone;

  @NonNull
  public final TextView txtPhone;

  @NonNull
  public final TextView txtUserName;

  @NonNull
  public final TextView txtUserState;

  /**
   * Only the subclass calls this. _localFieldCount is the number of included bindings it watches.
   */
  protected FragmentUserProfileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clPhone, ConstraintLayout csAlternatePhone, FrameLayout flImage,
      ImageView imgAltPhone, ImageView imgPhone, AppCompatImageView imgUser,
      TemplateBottomActionBinding llSubmit, TextView txtAltPhone, TextView txtPhone,
      TextView txtUserName, TextView txtUserState) {
    // super has to come before any field is set, as Java requires, and it stores the root view.
    super(_bindingComponent, _root, _localFieldCount);
    // Eleven views arrive in alphabetical field order, clPhone first and txtUserState last, not in
    // layout order.
    this.clPhone = clPhone;
    this.csAlternatePhone = csAlternatePhone;
    this.flImage = flImage;
    this.imgAltPhone = imgAltPhone;
    this.imgPhone = imgPhone;
    this.imgUser = imgUser;
    // Assigned before setContainedBinding so the child registered is this binding, not null.
    this.llSubmit = llSubmit;
    // Registers the included binding as a child, so rebinds and lifecycle changes reach it.
    setContainedBinding(this.llSubmit);
    this.txtAltPhone = txtAltPhone;
    this.txtPhone = txtPhone;
    this.txtUserName = txtUserName;
    this.txtUserState = txtUserState;
  }

  @NonNull
  public static FragmentUserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the view to root at once; false only borrows root's layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Routes through inflateInternal with this layout's id, which selects the binding class
    // created.
    return ViewDataBinding.<FragmentUserProfileBinding>inflateInternal(inflater, R.layout.fragment_user_profile, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentUserProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Parentless inflation, forwarded with the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // The inflated root gets no container layout params here.
    return ViewDataBinding.<FragmentUserProfileBinding>inflateInternal(inflater, R.layout.fragment_user_profile, null, false, component);
  }

  /**
   * The view must be the root of an inflated fragment_user_profile.
   */
  public static FragmentUserProfileBinding bind(@NonNull View view) {
    // Defaults the component, as the inflate factories do.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentUserProfileBinding bind(@NonNull View view, @Nullable Object component) {
    // Fetches the binding for this layout id on the view and casts it to this type.
    return (FragmentUserProfileBinding)bind(component, view, R.layout.fragment_user_profile);
  }
}
