/*
 * Holds typed references to the sixteen views of a view_task_filter layout and offers static ways
 * to get them. The inflate overloads inflate that layout through inflateInternal, with or without
 * a parent, and the bind overloads wrap a root view that is already inflated. The overloads that
 * lack a component fill it in from DataBindingUtil.getDefaultComponent. Each field is final and is
 * set once, in the constructor that ViewTaskFilterBindingImpl calls with views it picked out by
 * id.
 */
package com.solrania.snapshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.solrania.snapshot.R;

/**
 * Typed view holder for view_task_filter; the layout and these fields change together.
 */
public abstract class ViewTaskFilterBinding extends ViewDataBinding {
  /**
   * Set from binding slot 5, the view with id auto_complete_entity.
   */
  @NonNull
  public final AutoCompleteTextView autoCompleteEntity;

  @NonNull
  public final AutoCompleteTextView autoCompletePlan;

  @NonNull
  public final AutoCompleteTextView autoCompleteResource;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnDone;

  @NonNull
  public final Button btnReset;

  /**
   * The root of the layout, taken from slot 0 of the array that mapBindings fills.
   */
  @NonNull
  public final LinearLayout llTaskFilter;

  @NonNull
  public final Spinner spinnerStatus;

  /**
   * Set from slot 1, id tiet_from_date; tietToDate below comes from slot 2.
   */
  @NonNull
  public final TextInputEditText tietFromDate;

  @NonNull
  public final TextInputEditText tietToDate;

  @NonNull
  public final TextInputLayout tilResource;

  /**
   * Set from slot 4, the view with id til_store.
   */
  @NonNull
  public final TextInputLayout tilStore;

  @NonNull
  public final TextView txtDateError;

  @NonNull
  public final TextView txtPlanError;

  @NonNull
  public final TextView txtResourceError;

  @NonNull
  public final TextView txtStoreError;

  /**
   * Only the subclass calls this; it passes 0 for _localFieldCount, as nothing is observed.
   */
  protected ViewTaskFilterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AutoCompleteTextView autoCompleteEntity, AutoCompleteTextView autoCompletePlan,
      AutoCompleteTextView autoCompleteResource, Button btnCancel, Button btnDone, Button btnReset,
      LinearLayout llTaskFilter, Spinner spinnerStatus, TextInputEditText tietFromDate,
      TextInputEditText tietToDate, TextInputLayout tilResource, TextInputLayout tilStore,
      TextView txtDateError, TextView txtPlanError, TextView txtResourceError,
      TextView txtStoreError) {
    super(_bindingComponent, _root, _localFieldCount);
    // Parameters come in alphabetical order of field name, and ViewTaskFilterBindingImpl passes
    // its casts in that same order. Swapping two arguments of one type, such as tietFromDate and
    // tietToDate, would still compile but wire each field to the wrong view.
    this.autoCompleteEntity = autoCompleteEntity;
    this.autoCompletePlan = autoCompletePlan;
    this.autoCompleteResource = autoCompleteResource;
    this.btnCancel = btnCancel;
    this.btnDone = btnDone;
    this.btnReset = btnReset;
    this.llTaskFilter = llTaskFilter;
    this.spinnerStatus = spinnerStatus;
    this.tietFromDate = tietFromDate;
    this.tietToDate = tietToDate;
    this.tilResource = tilResource;
    this.tilStore = tilStore;
    this.txtDateError = txtDateError;
    this.txtPlanError = txtPlanError;
    this.txtResourceError = txtResourceError;
    this.txtStoreError = txtStoreError;
  }

  /**
   * When attachToRoot is true, the new tree is added to root as well as laid out against it.
   */
  @NonNull
  public static ViewTaskFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewTaskFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout params.
    return ViewDataBinding.<ViewTaskFilterBinding>inflateInternal(inflater, R.layout.view_task_filter, root, attachToRoot, component);
  }

  /**
   * Callers must add the returned root to a parent themselves.
   */
  @NonNull
  public static ViewTaskFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ViewTaskFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the root element's layout params are not applied.
    return ViewDataBinding.<ViewTaskFilterBinding>inflateInternal(inflater, R.layout.view_task_filter, null, false, component);
  }

  /**
   * The view must be the root of an inflated view_task_filter.
   */
  public static ViewTaskFilterBinding bind(@NonNull View view) {
    // The view passed is expected to be the root LinearLayout, which the Impl stores as
    // llTaskFilter.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ViewTaskFilterBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast narrows the base ViewDataBinding that bind returns to this class.
    return (ViewTaskFilterBinding)bind(component, view, R.layout.view_task_filter);
  }
}
