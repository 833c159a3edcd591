/*
 * Binds feedback_fragment, exposing its text field and send button while observing nothing. The
 * dirty flag only records that a pass is owed after invalidateAll; executeBindings clears it and
 * touches no view.
 */
package com.solrania.snapshot.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solrania.snapshot.R;

public class FeedbackFragmentBindingImpl extends FeedbackFragmentBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    // 3 slots, the count passed to mapBindings: 0 is the root, and 1 and 2 the views with ids.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Slot 1 is the text field and slot 2 the button, so the constructor passes bindings[2] first
    // to match the superclass parameter order.
    sViewsWithIds.put(R.id.tiet_feedback, 1);
    sViewsWithIds.put(R.id.btn_send_feedback, 2);
  }

  /**
   * Starts with all bits set; the constructor's invalidateAll narrows it to 0x1, the only bit this
   * binding uses.
   */
  private long mDirtyFlags = -1;

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public FeedbackFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private FeedbackFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[2]
        , (com.google.android.material.textfield.TextInputEditText) bindings[1]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the plain tags mapBindings read; setRootTag keeps the binding under its own key.
    this.mboundView0.setTag(null);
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
    // No local fields are registered, so no change can arrive here, and every call reports none.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Once this pass clears the flag, hasPendingBindings returns false until invalidateAll runs
    // again.
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
  }
}
