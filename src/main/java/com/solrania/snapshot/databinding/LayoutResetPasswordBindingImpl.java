/*
 * Implements the reset password binding. A static table maps view ids to slots, the mapping step
 * fills a 15-slot array from the view tree, and the private constructor hands those slots to the
 * base class in its field order. The only child binding is the bottom action binding in slot 2. It
 * is also the single observed field, so dirty state, pending checks, the lifecycle owner and
 * rebinds are all forwarded to it. mDirtyFlags records what changed and is guarded by
 * synchronizing on this. There are no variables, so executeBindings only runs the child's
 * bindings.
 */
package com.solrania.snapshot.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.solrania.snapshot.R;

public class LayoutResetPasswordBindingImpl extends LayoutResetPasswordBinding {
  /**
   * Included layout table sized for 15 slots. One include lives under the view in slot 1.
   */
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = new ViewDataBinding.IncludedLayouts(15);
    // Slot 1 is the bottom button panel. Its include of template_bottom_action is stored in slot
    // 2.
    sIncludes.setIncludes(1, 
        new String[] {"template_bottom_action"},
        new int[] {2},
        new int[] {R.layout.template_bottom_action});
    // Views found by id fill slots 3 to 14. Slots 0 to 2 have no entry here and come from the
    // root, the panel tag and the include.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.card_reset_password, 3);
    sViewsWithIds.put(R.id.til_otp, 4);
    sViewsWithIds.put(R.id.tiet_otp, 5);
    sViewsWithIds.put(R.id.txt_otp_err_msg, 6);
    sViewsWithIds.put(R.id.til_new_password, 7);
    sViewsWithIds.put(R.id.tiet_new_password, 8);
    sViewsWithIds.put(R.id.txt_new_password_err_msg, 9);
    sViewsWithIds.put(R.id.til_confirm_new_password, 10);
    sViewsWithIds.put(R.id.tiet_confirm_new_password, 11);
    sViewsWithIds.put(R.id.txt_confirm_new_password_err_msg, 12);
    sViewsWithIds.put(R.id.txt_strong_password_hint, 13);
    sViewsWithIds.put(R.id.layout_resend_otp, 14);
  }

  /**
   * Bit 0x1 marks a change in the included binding and bit 0x2 a full invalidation. Starting at -1
   * keeps every bit set until the constructor calls invalidateAll.
   */
  private long mDirtyFlags = -1;

  public LayoutResetPasswordBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // A slot count of 15 covers indices 0 to 14: the root, the panel, the include and the twelve
    // id-mapped views.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
  }
  private LayoutResetPasswordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 1 is the single observed local field, the included binding, which onFieldChange handles
    // as field 0.
    super(bindingComponent, root, 1
        , (androidx.cardview.widget.CardView) bindings[3]
        , (android.widget.TextView) bindings[14]
        , (android.widget.LinearLayout) bindings[1]
        , (TemplateBottomActionBinding) bindings[2]
        , (android.widget.RelativeLayout) bindings[0]
        , (com.google.android.material.textfield.TextInputEditText) bindings[11]
        , (com.google.android.material.textfield.TextInputEditText) bindings[8]
        , (com.google.android.material.textfield.TextInputEditText) bindings[5]
        , (com.google.android.material.textfield.TextInputLayout) bindings[10]
        , (com.google.android.material.textfield.TextInputLayout) bindings[7]
        , (com.google.android.material.textfield.TextInputLayout) bindings[4]
        , (android.widget.TextView) bindings[12]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[13]
        );
    // These two views have no id entry and were located through their tags, so the tags are
    // cleared after mapping.
    this.llBottomButtonPanel.setTag(null);
    this.rlResetPassword.setTag(null);
    // Stores this binding on the root view, so later lookups on the same view can find it.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x2L;
    }
    // The included binding is invalidated too, because this binding's executeBindings runs its
    // bindings.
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
    // Pending work in the included binding counts as pending here, since it runs inside this
    // binding's pass.
    if (llSubmit.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    // Passes the owner down so the included binding observes the same lifecycle.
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
  /**
   * Sets bit 0x1 only for the whole-object change id 0 and returns true, which schedules a rebind.
   * Any other field id returns false and is ignored.
   */
  private boolean onChangeLlSubmit(TemplateBottomActionBinding LlSubmit, int fieldId) {
    // field id 0 means every field of the included binding changed
    if (fieldId == 0) {
        synchronized(this) {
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
        // Reads and clears the flags in one locked step, so a change made during this pass sets a
        // fresh bit for the next pass.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    // Runs the included binding's pending bindings as part of this pass.
    executeBindingsOn(llSubmit);
  }

  /**
   * The layout declares no variables, so every id returns true and nothing is stored.
   */
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      return variableSet;
  }
}
