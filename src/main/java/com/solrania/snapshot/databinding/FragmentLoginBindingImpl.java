/*
 * Binds a fragment_login view tree whose root ScrollView holds nine id-tagged views, with no
 * includes or variables. mapBindings fills a ten-slot array from sViewsWithIds, and the private
 * constructor casts each slot into the order the base constructor expects. The only state is one
 * dirty-flag word: invalidateAll sets 0x1, executeBindings reads and clears it, and
 * hasPendingBindings reports whether it is non-zero.
 */
package com.solrania.snapshot.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solrania.snapshot.R;

public class FragmentLoginBindingImpl extends FragmentLoginBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    // 10 slots, the count passed to mapBindings: 0 is the root, and 1 to 9 the views with ids.
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.input_layout_username, 1);
    sViewsWithIds.put(R.id.tiet_user_name, 2);
    sViewsWithIds.put(R.id.txt_user_name_err_msg, 3);
    sViewsWithIds.put(R.id.input_layout_password, 4);
    sViewsWithIds.put(R.id.tiet_password, 5);
    sViewsWithIds.put(R.id.txt_password_err_msg, 6);
    sViewsWithIds.put(R.id.btn_login, 7);
    sViewsWithIds.put(R.id.txt_forgot_pwd, 8);
    sViewsWithIds.put(R.id.txt_version, 9);
  }

  private long mDirtyFlags = -1;

  @NonNull
  private final android.widget.ScrollView mboundView0;

  public FragmentLoginBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
  }
  private FragmentLoginBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Passes 0 watched fields; arguments follow the base parameter order, so slot 7 (btn_login)
    // comes first and slot 1 (input_layout_username) third.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[7]
        , (com.google.android.material.textfield.TextInputLayout) bindings[4]
        , (com.google.android.material.textfield.TextInputLayout) bindings[1]
        , (com.google.android.material.textfield.TextInputEditText) bindings[5]
        , (com.google.android.material.textfield.TextInputEditText) bindings[2]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[6]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[9]
        );
    // Slot 0 is the root, so the layout's root must be a ScrollView or this cast throws.
    this.mboundView0 = (android.widget.ScrollView) bindings[0];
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
    // No field is registered, so any change report is ignored.
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        // With nothing to bind, clearing the word is all a pass does; hasPendingBindings then
        // returns false until the next invalidateAll.
        mDirtyFlags = 0;
    }
  }
}
