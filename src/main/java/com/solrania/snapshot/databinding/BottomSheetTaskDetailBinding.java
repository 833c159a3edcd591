/*
 * Wraps bottom_sheet_task_detail, whose three actions (cancel, complete and reschedule) are each
 * an included TemplateBottomsheetActionBinding with its own views. The constructor stores each
 * child binding in a final field and registers it with this parent. Instances come from inflate,
 * which builds the view tree from the layout resource, or from bind, which wraps an existing root.
 * The short overloads forward with DataBindingUtil's default component.
 */
package com.solrania.snapshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.solrania.snapshot.R;

/**
 * Typed view holder for bottom_sheet_task_detail; the layout and these fields change together.
 */
public abstract class BottomSheetTaskDetailBinding extends ViewDataBinding {
  @NonNull
  public final TemplateBottomsheetActionBinding llCancelTask;

  @NonNull
  public final TemplateBottomsheetActionBinding llCompleteTask;

  @NonNull
  public final TemplateBottomsheetActionBinding llRescheduleTask;

  /**
   * Only the subclass calls this. _localFieldCount is the number of included bindings it watches.
   */
  protected BottomSheetTaskDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TemplateBottomsheetActionBinding llCancelTask,
      TemplateBottomsheetActionBinding llCompleteTask,
      TemplateBottomsheetActionBinding llRescheduleTask) {
    super(_bindingComponent, _root, _localFieldCount);
    // The three child bindings share one type, so only the parameter order (cancel, complete,
    // reschedule) ties each argument to its field. Swapping two arguments still compiles but wires
    // the wrong action.
    this.llCancelTask = llCancelTask;
    // Registers the included binding as a child, so rebinds and lifecycle changes reach it.
    setContainedBinding(this.llCancelTask);
    this.llCompleteTask = llCompleteTask;
    setContainedBinding(this.llCompleteTask);
    this.llRescheduleTask = llRescheduleTask;
    setContainedBinding(this.llRescheduleTask);
  }

  @NonNull
  public static BottomSheetTaskDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BottomSheetTaskDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BottomSheetTaskDetailBinding>inflateInternal(inflater, R.layout.bottom_sheet_task_detail, root, attachToRoot, component);
  }

  @NonNull
  public static BottomSheetTaskDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BottomSheetTaskDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the returned root is detached and has no layout params
    // derived from a parent.
    return ViewDataBinding.<BottomSheetTaskDetailBinding>inflateInternal(inflater, R.layout.bottom_sheet_task_detail, null, false, component);
  }

  /**
   * The view must be the root of an inflated bottom_sheet_task_detail.
   */
  public static BottomSheetTaskDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BottomSheetTaskDetailBinding bind(@NonNull View view, @Nullable Object component) {
    return (BottomSheetTaskDetailBinding)bind(component, view, R.layout.bottom_sheet_task_detail);
  }
}
