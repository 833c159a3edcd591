/*
 * Exposes the reschedule detail layout as typed final fields: a constraint layout, an included
 * bottom action binding, three text input layouts with edit texts, and text views for errors,
 * labels and values. Static factories inflate R.layout.reschedule_detail_fragment or bind an
 * existing view. The implementing subclass passes the mapped views to the protected constructor.
 * That constructor stores each view and registers the included binding as contained, so work on
 * this binding also reaches the bottom action. Factories without a component argument use
 * DataBindingUtil's default.
 */
package com.solrania.snapshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.solrania.snapshot.R;

public abstract class RescheduleDetailFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clBottomAction;

  /**
   * Child binding for the included bottom action layout. Its own views are reached through its
   * fields.
   */
  @NonNull
  public final TemplateBottomActionBinding llSubmit;

  @NonNull
  public final TextInputEditText tietDate;

  @NonNull
  public final TextInputEditText tietEndTime;

  @NonNull
  public final TextInputEditText tietStartTime;

  @NonNull
  public final TextInputLayout tilDate;

  @NonNull
  public final TextInputLayout tilEndTime;

  @NonNull
  public final TextInputLayout tilStartTime;

  @NonNull
  public final TextView txtDateError;

  @NonNull
  public final TextView txtEndTimeError;

  @NonNull
  public final TextView txtLblLocation;

  @NonNull
  public final TextView txtLocation;

  @NonNull
  public final TextView txtStartTimeError;

  @NonNull
  public final TextView txtTaskName;

  @NonNull
  public final TextView txtTimeError;

  /**
   * _localFieldCount comes from the subclass and counts observed local fields, and the views
   * arrive already cast.
   */
  protected RescheduleDetailFragmentBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout clBottomAction, TemplateBottomActionBinding llSubmit,
      TextInputEditText tietDate, TextInputEditText tietEndTime, TextInputEditText tietStartTime,
      TextInputLayout tilDate, TextInputLayout tilEndTime, TextInputLayout tilStartTime,
      TextView txtDateError, TextView txtEndTimeError, TextView txtLblLocation,
      TextView txtLocation, TextView txtStartTimeError, TextView txtTaskName,
      TextView txtTimeError) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clBottomAction = clBottomAction;
    this.llSubmit = llSubmit;
    // Must follow the llSubmit assignment, since it registers that field's binding as a child of
    // this one.
    setContainedBinding(this.llSubmit);
    this.tietDate = tietDate;
    this.tietEndTime = tietEndTime;
    this.tietStartTime = tietStartTime;
    this.tilDate = tilDate;
    this.tilEndTime = tilEndTime;
    this.tilStartTime = tilStartTime;
    this.txtDateError = txtDateError;
    this.txtEndTimeError = txtEndTimeError;
    this.txtLblLocation = txtLblLocation;
    this.txtLocation = txtLocation;
    this.txtStartTimeError = txtStartTimeError;
    this.txtTaskName = txtTaskName;
    this.txtTimeError = txtTimeError;
  }

  @NonNull
  public static RescheduleDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component. With attachToRoot true, the root view is also added to
    // root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RescheduleDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<RescheduleDetailFragmentBinding>inflateInternal(inflater, R.layout.reschedule_detail_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static RescheduleDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RescheduleDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attachToRoot false returns the root view unattached.
    return ViewDataBinding.<RescheduleDetailFragmentBinding>inflateInternal(inflater, R.layout.reschedule_detail_fragment, null, false, component);
  }

  public static RescheduleDetailFragmentBinding bind(@NonNull View view) {
    // Looks up the default component and defers to the two-argument bind.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RescheduleDetailFragmentBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Casts the result of binding the view against this layout id. Unlike inflate, it is not
    // marked non-null.
    return (RescheduleDetailFragmentBinding)bind(component, view, R.layout.reschedule_detail_fragment);
  }
}
