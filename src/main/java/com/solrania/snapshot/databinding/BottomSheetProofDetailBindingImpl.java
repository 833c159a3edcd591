package com.solrania.snapshot.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solrania.snapshot.R;

public class BottomSheetProofDetailBindingImpl extends BottomSheetProofDetailBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    // 3 slots, the count passed to mapBindings: 0 is the root, and 1 and 2 the included bindings.
    sIncludes = new ViewDataBinding.IncludedLayouts(3);
    sIncludes.setIncludes(0, 
        new String[] {"template_bottomsheet_action", "template_bottomsheet_action"},
        new int[] {1, 2},
        new int[] {R.layout.template_bottomsheet_action, R.layout.template_bottomsheet_action});
    sViewsWithIds = null;
  }

  private long mDirtyFlags = -1;

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public BottomSheetProofDetailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private BottomSheetProofDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The included bindings are watched as local fields 0 and 1, in slot order.
    super(bindingComponent, root, 2
        , (TemplateBottomsheetActionBinding) bindings[1]
        , (TemplateBottomsheetActionBinding) bindings[2]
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
        // 0x4L marks a full rebind; lower bits are changes the included bindings report.
        mDirtyFlags = 0x4L;
    }
    llCamera.invalidateAll();
    llGallery.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    if (llCamera.hasPendingBindings()) {
        return true;
    }
    if (llGallery.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    llCamera.setLifecycleOwner(lifecycleOwner);
    llGallery.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
        case 0 :
            return onChangeLlCamera((TemplateBottomsheetActionBinding) object, fieldId);
        case 1 :
            return onChangeLlGallery((TemplateBottomsheetActionBinding) object, fieldId);
    }
    return false;
  }
  private boolean onChangeLlCamera(TemplateBottomsheetActionBinding LlCamera, int fieldId) {
    // field id 0 means every field of the included binding changed
    if (fieldId == 0) {
        synchronized(this) {
                mDirtyFlags |= 0x1L;
        }
        return true;
    }
    return false;
  }
  private boolean onChangeLlGallery(TemplateBottomsheetActionBinding LlGallery, int fieldId) {
    if (fieldId == 0) {
        synchronized(this) {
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
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    // The included bindings run their pending bindings as part of this pass.
    executeBindingsOn(llCamera);
    executeBindingsOn(llGallery);
  }
}
