/*
 * Builds the binding for a view_task_filter tree with no variables or expressions. sViewsWithIds
 * maps fifteen view ids to slots 1 to 15, and mapBindings fills a sixteen-slot array from the view
 * tree with the root in slot 0. The private constructor casts each slot to its field's type and
 * calls invalidateAll. executeBindings then only clears the dirty flag.
 */
package com.solrania.snapshot.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solrania.snapshot.R;

public class ViewTaskFilterBindingImpl extends ViewTaskFilterBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    // 16 slots, the count passed to mapBindings: 0 is the root, and 1 to 15 the views with ids.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Each slot number here must match the index cast for the same view in the super call below; a
    // mismatch gives a ClassCastException or a field wired to another view of the same type.
    sViewsWithIds.put(R.id.tiet_from_date, 1);
    sViewsWithIds.put(R.id.tiet_to_date, 2);
    sViewsWithIds.put(R.id.txt_date_error, 3);
    sViewsWithIds.put(R.id.til_store, 4);
    sViewsWithIds.put(R.id.auto_complete_entity, 5);
    sViewsWithIds.put(R.id.txt_store_error, 6);
    sViewsWithIds.put(R.id.til_resource, 7);
    sViewsWithIds.put(R.id.auto_complete_resource, 8);
    sViewsWithIds.put(R.id.txt_resource_error, 9);
    sViewsWithIds.put(R.id.auto_complete_plan, 10);
    sViewsWithIds.put(R.id.txt_plan_error, 11);
    sViewsWithIds.put(R.id.spinner_status, 12);
    sViewsWithIds.put(R.id.btn_reset, 13);
    sViewsWithIds.put(R.id.btn_cancel, 14);
    sViewsWithIds.put(R.id.btn_done, 15);
  }

  /**
   * All bits are set at first, then narrowed to 0x1 by the constructor's invalidateAll.
   */
  private long mDirtyFlags = -1;

  public ViewTaskFilterBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 16 is one above the highest slot, 15 for btn_done, so a new view with an id needs both a put
    // above and a larger count here.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
  }
  private ViewTaskFilterBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base constructor's alphabetical parameter order, so the slots appear
    // out of sequence: 5 for autoCompleteEntity first, and 0 for the root near the middle.
    super(bindingComponent, root, 0
        , (android.widget.AutoCompleteTextView) bindings[5]
        , (android.widget.AutoCompleteTextView) bindings[10]
        , (android.widget.AutoCompleteTextView) bindings[8]
        , (android.widget.Button) bindings[14]
        , (android.widget.Button) bindings[15]
        , (android.widget.Button) bindings[13]
        , (android.widget.LinearLayout) bindings[0]
        , (android.widget.Spinner) bindings[12]
        , (com.google.android.material.textfield.TextInputEditText) bindings[1]
        , (com.google.android.material.textfield.TextInputEditText) bindings[2]
        , (com.google.android.material.textfield.TextInputLayout) bindings[7]
        , (com.google.android.material.textfield.TextInputLayout) bindings[4]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[11]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[6]
        );
    // Clears the plain tags mapBindings read; setRootTag keeps the binding under its own key.
    this.llTaskFilter.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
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
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Reading and zeroing under the lock means an invalidateAll after this point re-marks the
        // binding and asks for another pass.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
  }
}
