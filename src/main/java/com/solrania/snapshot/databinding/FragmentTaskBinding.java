/*
 * Holds typed, non-null references to the thirteen views of fragment_task: a RecyclerView, a
 * TaskFilterView, a ScrollView, a ProgressBar, a Button, two ImageViews, a LinearLayout and five
 * TextViews. Every inflate and bind overload ends in ViewDataBinding's inflateInternal or bind
 * with R.layout.fragment_task, passing DataBindingUtil's default component when none is given. The
 * constructor stores the views it is handed and registers no included binding.
 */
package com.solrania.snapshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.solrania.snapshot.R;
import com.solrania.snapshot.task.view.TaskFilterView;

/**
 * Typed view holder for fragment_task; the layout and these fields change together.
 */
public abstract class FragmentTaskBinding extends ViewDataBinding {
  @NonNull
  public final Button btnRetry;

  @NonNull
  public final TextView emptyView;

  @NonNull
  public final ImageView imgClearFilter;

  @NonNull
  public final ImageView imgFilter;

  @NonNull
  public final LinearLayout llTaskConfigError;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * Only the reference is held; no adapter or layout manager is set here.
   */
  @NonNull
  public final RecyclerView recyclerViewTask;

  @NonNull
  public final ScrollView scrollViewFilter;

  /**
   * A custom view class, so inflating the layout runs its constructor as part of inflate.
   */
  @NonNull
  public final TaskFilterView taskFilterView;

  @NonNull
  public final TextView txtAppliedFilter;

  @NonNull
  public final TextView txtTaskConfigMessage;

  @NonNull
  public final TextView txtTasksCount;

  @NonNull
  public final TextView txtUnsyncMsg;

  /**
   * Only the subclass calls this; it passes 0 for _localFieldCount, as nothing is observed.
   */
  protected FragmentTaskBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnRetry, TextView emptyView, ImageView imgClearFilter, ImageView imgFilter,
      LinearLayout llTaskConfigError, ProgressBar progressBar, RecyclerView recyclerViewTask,
      ScrollView scrollViewFilter, TaskFilterView taskFilterView, TextView txtAppliedFilter,
      TextView txtTaskConfigMessage, TextView txtTasksCount, TextView txtUnsyncMsg) {
    super(_bindingComponent, _root, _localFieldCount);
    // Each field is final and set once here, so the references stay fixed for the life of the
    // binding.
    this.btnRetry = btnRetry;
    this.emptyView = emptyView;
    this.imgClearFilter = imgClearFilter;
    this.imgFilter = imgFilter;
    this.llTaskConfigError = llTaskConfigError;
    this.progressBar = progressBar;
    this.recyclerViewTask = recyclerViewTask;
    this.scrollViewFilter = scrollViewFilter;
    this.taskFilterView = taskFilterView;
    this.txtAppliedFilter = txtAppliedFilter;
    this.txtTaskConfigMessage = txtTaskConfigMessage;
    this.txtTasksCount = txtTasksCount;
    this.txtUnsyncMsg = txtUnsyncMsg;
  }

  @NonNull
  public static FragmentTaskBinding inflate(@NonNull LayoutInflater inflater,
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
  public static FragmentTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout params.
    return ViewDataBinding.<FragmentTaskBinding>inflateInternal(inflater, R.layout.fragment_task, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTaskBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component, so the root is inflated without a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the root element's layout params are not applied.
    return ViewDataBinding.<FragmentTaskBinding>inflateInternal(inflater, R.layout.fragment_task, null, false, component);
  }

  /**
   * The view must be the root of an inflated fragment_task.
   */
  public static FragmentTaskBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentTaskBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the layout id selects the binding class that bind returns.
    return (FragmentTaskBinding)bind(component, view, R.layout.fragment_task);
  }
}
