/*
 * Fills TaskDetailFragmentBinding from an inflated view tree and keeps its two included bindings,
 * llSubmit and imgMoreActions, in step with it. mapBindings fills 17 slots, binding both includes
 * found inside clBottomAction into slots 2 and 3, and the private constructor casts every slot
 * into the superclass. mDirtyFlags gives each child a bit, 0x1L for llSubmit and 0x2L for
 * imgMoreActions, plus 0x4L for a full rebind. invalidateAll, hasPendingBindings,
 * setLifecycleOwner and executeBindings act on both children, llSubmit first.
 */
package com.solrania.snapshot.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solrania.snapshot.R;

public class TaskDetailFragmentBindingImpl extends TaskDetailFragmentBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    // 17 slots, the count passed to mapBindings: 0 is the root, 1 the tagged clBottomAction, 2 and
    // 3 the included bindings, and 4 to 16 the views with ids.
    sIncludes = new ViewDataBinding.IncludedLayouts(17);
    // Names, slots and layouts are parallel arrays: template_bottom_action goes to slot 2 and
    // becomes llSubmit, and template_more_action goes to slot 3 and becomes imgMoreActions.
    sIncludes.setIncludes(1, 
        new String[] {"template_bottom_action", "template_more_action"},
        new int[] {2, 3},
        new int[] {R.layout.template_bottom_action, R.layout.template_more_action});
    sViewsWithIds = new SparseIntArray();
    // For example R.id.layout_sync goes to slot 4, and bindings[4] is the LinearLayout passed as
    // layoutSync.
    sViewsWithIds.put(R.id.layout_sync, 4);
    sViewsWithIds.put(R.id.img_sync_icon, 5);
    sViewsWithIds.put(R.id.txt_sync_msg, 6);
    sViewsWithIds.put(R.id.txt_task_name, 7);
    sViewsWithIds.put(R.id.txt_status, 8);
    sViewsWithIds.put(R.id.txt_task_date, 9);
    sViewsWithIds.put(R.id.txt_task_time_interval, 10);
    sViewsWithIds.put(R.id.txt_task_recurrence, 11);
    sViewsWithIds.put(R.id.txt_task_completion_date, 12);
    sViewsWithIds.put(R.id.txt_lbl_resource, 13);
    sViewsWithIds.put(R.id.txt_resource, 14);
    sViewsWithIds.put(R.id.txt_lbl_location, 15);
    sViewsWithIds.put(R.id.txt_location, 16);
  }

  /**
   * Starts with every bit set until the constructor's invalidateAll writes 0x4L; it is read and
   * written only under synchronized(this).
   */
  private long mDirtyFlags = -1;

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public TaskDetailFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
  }
  private TaskDetailFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The included bindings are watched as local fields 0 and 1, in slot order.
    super(bindingComponent, root, 2
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        , (TemplateMoreActionBinding) bindings[3]
        , (android.widget.ImageView) bindings[5]
        , (android.widget.LinearLayout) bindings[4]
        , (TemplateBottomActionBinding) bindings[2]
        , (android.widget.TextView) bindings[15]
        , (android.widget.TextView) bindings[13]
        , (android.widget.TextView) bindings[16]
        , (android.widget.TextView) bindings[14]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[12]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[10]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the plain tags mapBindings read; setRootTag keeps the binding under its own key.
    this.clBottomAction.setTag(null);
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Called last, so both children are assigned before invalidateAll forwards to them.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x4L marks a full rebind; lower bits are changes the included bindings report.
        mDirtyFlags = 0x4L;
    }
    // Both children are invalidated, so a full rebind covers each included layout.
    llSubmit.invalidateAll();
    imgMoreActions.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Short-circuits in order: this binding's own flags, then llSubmit, then imgMoreActions.
    if (llSubmit.hasPendingBindings()) {
        return true;
    }
    if (imgMoreActions.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // No variables are declared; nothing is stored and any id returns true.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    llSubmit.setLifecycleOwner(lifecycleOwner);
    // Both includes get the same lifecycle owner as this binding.
    imgMoreActions.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Local field 0 is llSubmit and local field 1 is imgMoreActions; any other id returns false.
    switch (localFieldId) {
        case 0 :
            return onChangeLlSubmit((TemplateBottomActionBinding) object, fieldId);
        case 1 :
            return onChangeImgMoreActions((TemplateMoreActionBinding) object, fieldId);
    }
    return false;
  }
  private boolean onChangeLlSubmit(TemplateBottomActionBinding LlSubmit, int fieldId) {
    // field id 0 means every field of the included binding changed
    if (fieldId == 0) {
        synchronized(this) {
                // Example: with 0x4L pending, a report here makes the flags 0x5L. Returning true
                // lets the caller schedule a rebind.
                mDirtyFlags |= 0x1L;
        }
        return true;
    }
    return false;
  }
  private boolean onChangeImgMoreActions(TemplateMoreActionBinding ImgMoreActions, int fieldId) {
    if (fieldId == 0) {
        synchronized(this) {
                // Example: if llSubmit has also reported, the flags go from 0x5L to 0x7L, and
                // executeBindings reads 0x7L and resets them to 0. A fieldId other than 0 returns
                // false and leaves the flags unchanged.
                mDirtyFlags |= 0x2L;
        }
        return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Takes and clears the flags in one locked step, so a report that arrives mid-pass sets
        // fresh bits for another pass.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    // The included bindings run their pending bindings as part of this pass.
    executeBindingsOn(llSubmit);
    // Runs after llSubmit, the same child order used by the other methods.
    executeBindingsOn(imgMoreActions);
  }
}
