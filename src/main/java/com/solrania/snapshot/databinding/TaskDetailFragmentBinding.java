/*
 * Declares typed references to the task_detail_fragment views, including two included layouts held
 * as their own bindings, imgMoreActions and llSubmit. The protected constructor assigns every
 * field and registers both includes as contained bindings; the concrete subclass supplies all of
 * them from its mapped slots. The inflate overloads hand the layout id to inflateInternal, and the
 * bind overloads hand an existing view and that id to ViewDataBinding.bind. The overloads without
 * a component argument forward to the others, passing DataBindingUtil's default component.
 */
package com.solrania.snapshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.solrania.snapshot.R;

/**
 * Typed view holder for task_detail_fragment; the layout and these fields change together.
 */
public abstract class TaskDetailFragmentBinding extends ViewDataBinding {
  /**
   * Parent of both includes; the subclass clears its tag after mapping.
   */
  @NonNull
  public final ConstraintLayout clBottomAction;

  /**
   * This is a binding, not a view: its views are reached through its own fields, and its root
   * through getRoot().
   */
  @NonNull
  public final TemplateMoreActionBinding imgMoreActions;

  @NonNull
  public final ImageView imgSyncIcon;

  @NonNull
  public final LinearLayout layoutSync;

  /**
   * Also a contained binding; the subclass watches it as local field 0 and imgMoreActions as local
   * field 1.
   */
  @NonNull
  public final TemplateBottomActionBinding llSubmit;

  @NonNull
  public final TextView txtLblLocation;

  @NonNull
  public final TextView txtLblResource;

  @NonNull
  public final TextView txtLocation;

  @NonNull
  public final TextView txtResource;

  @NonNull
  public final TextView txtStatus;

  @NonNull
  public final TextView txtSyncMsg;

  @NonNull
  public final TextView txtTaskCompletionDate;

  @NonNull
  public final TextView txtTaskDate;

  @NonNull
  public final TextView txtTaskName;

  @NonNull
  public final TextView txtTaskRecurrence;

  @NonNull
  public final TextView txtTaskTimeInterval;

  /**
   * Only the subclass calls this. _localFieldCount is the number of included bindings it watches.
   */
  protected TaskDetailFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clBottomAction, TemplateMoreActionBinding imgMoreActions,
      ImageView imgSyncIcon, LinearLayout layoutSync, TemplateBottomActionBinding llSubmit,
      TextView txtLblLocation, TextView txtLblResource, TextView txtLocation, TextView txtResource,
      TextView txtStatus, TextView txtSyncMsg, TextView txtTaskCompletionDate, TextView txtTaskDate,
      TextView txtTaskName, TextView txtTaskRecurrence, TextView txtTaskTimeInterval) {
    // _localFieldCount sizes the base class's array of field listeners; the subclass passes 2, one
    // for each watched include.
    super(_bindingComponent, _root, _localFieldCount);
    this.clBottomAction = clBottomAction;
    this.imgMoreActions = imgMoreActions;
    // Registers the included binding as a child, so rebinds and lifecycle changes reach it.
    setContainedBinding(this.imgMoreActions);
    this.imgSyncIcon = imgSyncIcon;
    this.layoutSync = layoutSync;
    this.llSubmit = llSubmit;
    setContainedBinding(this.llSubmit);
    this.txtLblLocation = txtLblLocation;
    this.txtLblResource = txtLblResource;
    this.txtLocation = txtLocation;
    this.txtResource = txtResource;
    this.txtStatus = txtStatus;
    this.txtSyncMsg = txtSyncMsg;
    this.txtTaskCompletionDate = txtTaskCompletionDate;
    this.txtTaskDate = txtTaskDate;
    this.txtTaskName = txtTaskName;
    this.txtTaskRecurrence = txtTaskRecurrence;
    this.txtTaskTimeInterval = txtTaskTimeInterval;
  }

  /**
   * Returns a binding whose root view is added to root only when attachToRoot is true.
   */
  @NonNull
  public static TaskDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TaskDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout params.
    return ViewDataBinding.<TaskDetailFragmentBinding>inflateInternal(inflater, R.layout.task_detail_fragment, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, for callers that add the view themselves.
   */
  @NonNull
  public static TaskDetailFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TaskDetailFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the root element's layout params are not applied.
    return ViewDataBinding.<TaskDetailFragmentBinding>inflateInternal(inflater, R.layout.task_detail_fragment, null, false, component);
  }

  /**
   * The view must be the root of an inflated task_detail_fragment.
   */
  public static TaskDetailFragmentBinding bind(@NonNull View view) {
    // Binds a view that was inflated without data binding, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static TaskDetailFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id selects this layout's concrete binding, which extends this class, so the cast
    // holds.
    return (TaskDetailFragmentBinding)bind(component, view, R.layout.task_detail_fragment);
  }
}
