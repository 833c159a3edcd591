/*
 * Binds an inflated change-password layout whose root LinearLayout holds an included
 * template_bottom_action and six id-tagged views, and tracks pending work in one dirty-flag word.
 * The public constructor has mapBindings fill an eight-slot array from the static tables; the
 * private one casts each slot, passes the views up and triggers the first pass. Reports from the
 * included binding set bit 0x1, invalidateAll sets 0x2, and executeBindings clears the word and
 * forwards the pass to the included binding.
 */
package com.solrania.snapshot.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solrania.snapshot.R;

public class FragmentChangePasswordBindingImpl extends FragmentChangePasswordBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    // 8 slots, the count passed to mapBindings: 0 is the root, 1 the included binding, and 2 to 7
    // the views with ids.
    sIncludes = new ViewDataBinding.IncludedLayouts(8);
    // Index 0 puts the include directly in the root view; its binding goes to slot 1.
    sIncludes.setIncludes(0, 
        new String[] {"template_bottom_action"},
        new int[] {1},
        new int[] {R.layout.template_bottom_action});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.tiet_old_password, 2);
    sViewsWithIds.put(R.id.txt_old_password_err_msg, 3);
    sViewsWithIds.put(R.id.tiet_new_password, 4);
    sViewsWithIds.put(R.id.txt_new_password_err_msg, 5);
    sViewsWithIds.put(R.id.tiet_confirm_new_password, 6);
    sViewsWithIds.put(R.id.txt_confirm_new_password_err_msg, 7);
  }

  /**
   * Starts at -1 so the binding counts as pending until the constructor's invalidateAll sets 0x2.
   */
  private long mDirtyFlags = -1;

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public FragmentChangePasswordBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  private FragmentChangePasswordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The included binding is watched as local field 0.
    super(bindingComponent, root, 1
        , (TemplateBottomActionBinding) bindings[1]
        , (com.google.android.material.textfield.TextInputEditText) bindings[6]
        , (com.google.android.material.textfield.TextInputEditText) bindings[4]
        , (com.google.android.material.textfield.TextInputEditText) bindings[2]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[5]
        , (android.widget.TextView) bindings[3]
        );
    // Slot 0 is the root, so the layout's root must be a LinearLayout or this cast throws.
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the plain tags mapBindings read; setRootTag keeps the binding under its own key.
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2L marks a full rebind; lower bits are changes the included bindings report.
        mDirtyFlags = 0x2L;
    }
    llSubmit.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Pending work in the included binding counts too.
    if (llSubmit.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Stores nothing; returns true for any variableId and value.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Hands the same owner to the included binding.
    llSubmit.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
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
                mDirtyFlags |= 0x1L;
        }
        // Returning true has the base class request a rebind. Example: after construction the word
        // is 0x2; a report with fieldId 0 makes it 0x3.
        return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Read and cleared under one lock, so a change reported during the pass sets a fresh bit
        // and schedules another pass.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    // The included bindings run their pending bindings as part of this pass.
    executeBindingsOn(llSubmit);
  }
}
