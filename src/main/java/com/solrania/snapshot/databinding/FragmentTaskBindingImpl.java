/*
 * Connects the views of an inflated layout to the typed fields of FragmentTaskBinding. The public
 * constructor has mapBindings walk the view tree and fill a 14-slot array, using sViewsWithIds to
 * place each view that has an id. The private constructor casts those slots into the superclass
 * fields, retags the root and marks everything dirty. The layout binds no variables and observes
 * nothing, so invalidateAll, hasPendingBindings and executeBindings only set, test and clear
 * mDirtyFlags.
 */
package com.solrania.snapshot.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solrania.snapshot.R;

public class FragmentTaskBindingImpl extends FragmentTaskBinding {

  /**
   * Null, so mapBindings is given no included layouts to bind.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    // 14 slots, the count passed to mapBindings: 0 is the root, and 1 to 13 the views with ids.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Maps each view id to its slot in the bindings array; for example R.id.btn_retry goes to slot
    // 4, and bindings[4] is then cast to Button as the first view argument of the super call.
    sViewsWithIds.put(R.id.ll_task_config_error, 1);
    sViewsWithIds.put(R.id.txt_task_config_message, 2);
    sViewsWithIds.put(R.id.progress_bar, 3);
    sViewsWithIds.put(R.id.btn_retry, 4);
    sViewsWithIds.put(R.id.txt_applied_filter, 5);
    sViewsWithIds.put(R.id.img_clear_filter, 6);
    sViewsWithIds.put(R.id.img_filter, 7);
    sViewsWithIds.put(R.id.txt_unsync_msg, 8);
    sViewsWithIds.put(R.id.txt_tasks_count, 9);
    sViewsWithIds.put(R.id.recycler_view_task, 10);
    sViewsWithIds.put(R.id.empty_view, 11);
    sViewsWithIds.put(R.id.scroll_view_filter, 12);
    sViewsWithIds.put(R.id.task_filter_view, 13);
  }

  /**
   * Starts with every bit set until the constructor's invalidateAll call replaces it with 0x1L; it
   * is read and written only under synchronized(this).
   */
  private long mDirtyFlags = -1;

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public FragmentTaskBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
  }
  /**
   * The superclass arguments follow the superclass parameter order, not slot order, so each cast
   * must match the view type that sViewsWithIds puts in that slot.
   */
  private FragmentTaskBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[4]
        , (android.widget.TextView) bindings[11]
        , (android.widget.ImageView) bindings[6]
        , (android.widget.ImageView) bindings[7]
        , (android.widget.LinearLayout) bindings[1]
        , (android.widget.ProgressBar) bindings[3]
        , (androidx.recyclerview.widget.RecyclerView) bindings[10]
        , (android.widget.ScrollView) bindings[12]
        , (com.solrania.snapshot.task.view.TaskFilterView) bindings[13]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[8]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the plain tags mapBindings read; setRootTag keeps the binding under its own key.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Called last, once every field is assigned, so the first scheduled pass sees a fully built
    // binding.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x1L is the only flag here; any non-zero value means a pass is pending.
        mDirtyFlags = 0x1L;
    }
    // Runs after the lock is released; it schedules executePendingBindings rather than running
    // executeBindings at once.
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // The layout declares no variables; the value is not stored and any id returns true.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Nothing is observed, so no field change can mark this binding dirty.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Reads and clears the flags in one locked step; no binding expressions use them here, so
        // a pass does no view work.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
  }
}
