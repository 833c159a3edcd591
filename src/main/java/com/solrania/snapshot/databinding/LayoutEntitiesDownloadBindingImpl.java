/*
 * Fills LayoutEntitiesDownloadBinding from an inflated view tree whose root is a CardView.
 * mapBindings fills 6 slots from sViewsWithIds. The private constructor casts them into the
 * superclass and passes slot 0 as cardViewEntitiesDownload, so no separate root field is kept.
 * With no variables or included layouts, the dirty-flag methods only set, test and clear one bit.
 */
package com.solrania.snapshot.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solrania.snapshot.R;

public class LayoutEntitiesDownloadBindingImpl extends LayoutEntitiesDownloadBinding {

  /**
   * Null, so mapBindings is given no included layouts to bind.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    // 6 slots, the count passed to mapBindings: 0 is the root, and 1 to 5 the views with ids.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // For example R.id.btn_dismiss goes to slot 4, and bindings[4] becomes btnDismiss, the first
    // view argument of the super call.
    sViewsWithIds.put(R.id.txt_download_progress_message, 1);
    sViewsWithIds.put(R.id.progress_bar_inventory, 2);
    sViewsWithIds.put(R.id.txt_inventory_downloaded_percentage, 3);
    sViewsWithIds.put(R.id.btn_dismiss, 4);
    sViewsWithIds.put(R.id.btn_pause_or_resume, 5);
  }

  /**
   * Starts with every bit set until the constructor's invalidateAll writes 0x1L; it is touched
   * only under synchronized(this).
   */
  private long mDirtyFlags = -1;

  public LayoutEntitiesDownloadBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private LayoutEntitiesDownloadBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[4]
        , (android.widget.Button) bindings[5]
        , (androidx.cardview.widget.CardView) bindings[0]
        , (android.widget.ProgressBar) bindings[2]
        , (android.widget.TextView) bindings[1]
        , (android.widget.TextView) bindings[3]
        );
    // Clears the plain tags mapBindings read; setRootTag keeps the binding under its own key.
    this.cardViewEntitiesDownload.setTag(null);
    setRootTag(root);
    // Called last, after the tags are fixed, so the first scheduled pass sees a finished binding.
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
    // No variables are declared; nothing is stored and any id returns true.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Nothing is observed, so no field change marks this binding dirty.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Clears the flags in one locked step; no expressions read them, so the pass updates no
        // views.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
  }
}
