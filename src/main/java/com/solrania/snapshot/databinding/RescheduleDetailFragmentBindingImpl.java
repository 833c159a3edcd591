/*
 * Fills RescheduleDetailFragmentBinding from an inflated view tree and keeps its included
 * bottom-action binding, llSubmit, in step with it. mapBindings fills 16 slots: the root, the
 * tagged clBottomAction, the include bound as a TemplateBottomActionBinding, and thirteen views
 * with ids. The private constructor casts these slots into the superclass in its parameter order.
 * mDirtyFlags holds 0x1L for a change llSubmit reports and 0x2L for a full rebind. invalidateAll,
 * hasPendingBindings, setLifecycleOwner and executeBindings each also act on llSubmit.
 */
package com.solrania.snapshot.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solrania.snapshot.R;

public class RescheduleDetailFragmentBindingImpl extends RescheduleDetailFragmentBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    // 16 slots, the count passed to mapBindings: 0 is the root, 1 the tagged clBottomAction, 2 the
    // included binding, and 3 to 15 the views with ids.
    sIncludes = new ViewDataBinding.IncludedLayouts(16);
    // The include lives inside slot 1, clBottomAction, not inside the root; the parallel arrays
    // put template_bottom_action into slot 2.
    sIncludes.setIncludes(1, 
        new String[] {"template_bottom_action"},
        new int[] {2},
        new int[] {R.layout.template_bottom_action});
    sViewsWithIds = new SparseIntArray();
    // For example R.id.tiet_date goes to slot 7, and bindings[7] is the first TextInputEditText
    // argument of the super call.
    sViewsWithIds.put(R.id.txt_task_name, 3);
    sViewsWithIds.put(R.id.txt_lbl_location, 4);
    sViewsWithIds.put(R.id.txt_location, 5);
    sViewsWithIds.put(R.id.til_date, 6);
    sViewsWithIds.put(R.id.tiet_date, 7);
    sViewsWithIds.put(R.id.txt_date_error, 8);
    sViewsWithIds.put(R.id.til_start_time, 9);
    sViewsWithIds.put(R.id.tiet_start_time, 10);
    sViewsWithIds.put(R.id.txt_start_time_error, 11);
    sViewsWithIds.put(R.id.til_end_time, 12);
    sViewsWithIds.put(R.id.tiet_end_time, 13);
    sViewsWithIds.put(R.id.txt_end_time_error, 14);
    sViewsWithIds.put(R.id.txt_time_error, 15);
  }

  /**
   * Starts with every bit set until the constructor's invalidateAll writes 0x2L; it is read and
   * written only under synchronized(this).
   */
  private long mDirtyFlags = -1;

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public RescheduleDetailFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
  }
  private RescheduleDetailFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The included binding is watched as local field 0.
    super(bindingComponent, root, 1
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
        , (TemplateBottomActionBinding) bindings[2]
        , (com.google.android.material.textfield.TextInputEditText) bindings[7]
        , (com.google.android.material.textfield.TextInputEditText) bindings[13]
        , (com.google.android.material.textfield.TextInputEditText) bindings[10]
        , (com.google.android.material.textfield.TextInputLayout) bindings[6]
        , (com.google.android.material.textfield.TextInputLayout) bindings[12]
        , (com.google.android.material.textfield.TextInputLayout) bindings[9]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[14]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[15]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the plain tags mapBindings read; setRootTag keeps the binding under its own key.
    this.clBottomAction.setTag(null);
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Called last, once llSubmit is assigned, since invalidateAll forwards to it.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2L marks a full rebind; lower bits are changes the included bindings report.
        mDirtyFlags = 0x2L;
    }
    // The child is invalidated too, so a full rebind also covers the included layout.
    llSubmit.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // Short-circuits: this binding's own flags are checked first, then llSubmit's pending
        // state.
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    if (llSubmit.hasPendingBindings()) {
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
    // Gives the include the same owner, so its lifecycle-aware bindings follow this binding's
    // lifecycle.
    llSubmit.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only local field 0, llSubmit, is handled; any other id returns false.
    switch (localFieldId) {
        case 0 :
            return onChangeLlSubmit((TemplateBottomActionBinding) object, fieldId);
    }
    return false;
  }
  private boolean onChangeLlSubmit(TemplateBottomActionBinding LlSubmit, int fieldId) {
    // field id 0 means every field of the included binding changed
    if (fieldId == 0) {
        synchronized(this) {
                // Example: with 0x2L pending, a report here makes the flags 0x3L, and
                // executeBindings then reads 0x3L and resets them to 0. Returning true lets the
                // caller schedule a rebind.
                mDirtyFlags |= 0x1L;
        }
        return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Takes and clears the flags in one locked step, so a report that arrives during the pass
        // sets fresh bits instead of being lost.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    // The included bindings run their pending bindings as part of this pass.
    executeBindingsOn(llSubmit);
  }
}
