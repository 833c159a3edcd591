/*
 * Fills the FragmentUserProfileBinding fields from an inflated fragment_user_profile view tree and
 * keeps its one included bottom-action binding in step with it. mapBindings fills 12 slots,
 * binding the include into slot 1 and the views with ids into slots 2 to 11, and the private
 * constructor casts them into the superclass. mDirtyFlags uses bit 0x1L for a change the included
 * binding reports and 0x2L for a full rebind. invalidateAll, hasPendingBindings, setLifecycleOwner
 * and executeBindings each pass the call on to llSubmit, so the two bindings move together.
 */
package com.solrania.snapshot.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solrania.snapshot.R;

public class FragmentUserProfileBindingImpl extends FragmentUserProfileBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    // 12 slots, the count passed to mapBindings: 0 is the root, 1 the included binding, and 2 to 11
    // the views with ids.
    sIncludes = new ViewDataBinding.IncludedLayouts(12);
    // The include sits inside the view in slot 0, the root; the three arrays are parallel, so
    // template_bottom_action is bound into slot 1 as a TemplateBottomActionBinding.
    sIncludes.setIncludes(0, 
        new String[] {"template_bottom_action"},
        new int[] {1},
        new int[] {R.layout.template_bottom_action});
    sViewsWithIds = new SparseIntArray();
    // For example R.id.cl_phone goes to slot 6, and bindings[6] becomes clPhone, the first view
    // argument of the super call.
    sViewsWithIds.put(R.id.fl_image, 2);
    sViewsWithIds.put(R.id.img_user, 3);
    sViewsWithIds.put(R.id.txt_user_name, 4);
    sViewsWithIds.put(R.id.txt_user_state, 5);
    sViewsWithIds.put(R.id.cl_phone, 6);
    sViewsWithIds.put(R.id.txt_phone, 7);
    sViewsWithIds.put(R.id.img_phone, 8);
    sViewsWithIds.put(R.id.cs_alternate_phone, 9);
    sViewsWithIds.put(R.id.txt_alt_phone, 10);
    sViewsWithIds.put(R.id.img_alt_phone, 11);
  }

  /**
   * Starts with every bit set until the constructor's invalidateAll writes 0x2L; it is read and
   * written only under synchronized(this).
   */
  private long mDirtyFlags = -1;

  @NonNull
  private final android.widget.LinearLayout mboundView0;

  public FragmentUserProfileBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
  }
  private FragmentUserProfileBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The included binding is watched as local field 0.
    super(bindingComponent, root, 1
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
        , (android.widget.FrameLayout) bindings[2]
        , (android.widget.ImageView) bindings[11]
        , (android.widget.ImageView) bindings[8]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[3]
        , (TemplateBottomActionBinding) bindings[1]
        , (android.widget.TextView) bindings[10]
        , (android.widget.TextView) bindings[7]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[5]
        );
    this.mboundView0 = (android.widget.LinearLayout) bindings[0];
    // Clears the plain tags mapBindings read; setRootTag keeps the binding under its own key.
    this.mboundView0.setTag(null);
    setRootTag(root);
    // Runs after all fields are set, so llSubmit is already assigned when invalidateAll forwards
    // to it.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x2L marks a full rebind; lower bits are changes the included bindings report.
        mDirtyFlags = 0x2L;
    }
    // Invalidates the child too, so both bindings rebind fully on the next pass.
    llSubmit.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        // A pending pass in either this binding or llSubmit counts; this binding's own flags are
        // checked first.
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
    // No variables are declared; nothing is stored and every id returns true.
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Passes the same owner down, so the included layout follows the same lifecycle as this
    // binding.
    llSubmit.setLifecycleOwner(lifecycleOwner);
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Any local field id other than 0 is ignored and reports no change.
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
                // Example: after invalidateAll sets 0x2L, a report here makes it 0x3L; the next
                // executeBindings reads 0x3L and resets the flags to 0.
                mDirtyFlags |= 0x1L;
        }
        // Returning true lets the caller schedule a rebind; any other fieldId returns false and
        // leaves the flags alone.
        return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Takes and clears the flags in one locked step, so a change reported during the pass sets
        // fresh bits for another pass.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    // The included bindings run their pending bindings as part of this pass.
    executeBindingsOn(llSubmit);
  }
}
