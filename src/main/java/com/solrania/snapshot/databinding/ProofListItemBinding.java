/*
 * Gives typed access to a proof list item built from R.layout.proof_list_item: a frame layout, two
 * text views and two image views. Static inflate overloads create the view tree, optionally under
 * a parent, and bind wraps an existing view. The implementing subclass supplies the mapped views
 * to the protected constructor, which only stores them. The non-deprecated overloads forward to
 * the deprecated ones with DataBindingUtil's default component.
 */
package com.solrania.snapshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.solrania.snapshot.R;

public abstract class ProofListItemBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout photoLayout;

  @NonNull
  public final TextView proof1Comments;

  @NonNull
  public final TextView proofDate;

  @NonNull
  public final AppCompatImageView proofDelete;

  @NonNull
  public final AppCompatImageView proofImg;

  /**
   * Takes the views in field order, which need not match their slot order. The subclass's casts
   * line them up.
   */
  protected ProofListItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout photoLayout, TextView proof1Comments, TextView proofDate,
      AppCompatImageView proofDelete, AppCompatImageView proofImg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.photoLayout = photoLayout;
    this.proof1Comments = proof1Comments;
    this.proofDate = proofDate;
    this.proofDelete = proofDelete;
    this.proofImg = proofImg;
  }

  @NonNull
  public static ProofListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing a parent with attachToRoot false gives the root the parent's layout params without
    // adding it to the parent.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProofListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ProofListItemBinding>inflateInternal(inflater, R.layout.proof_list_item, root, attachToRoot, component);
  }

  @NonNull
  public static ProofListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ProofListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ProofListItemBinding>inflateInternal(inflater, R.layout.proof_list_item, null, false, component);
  }

  public static ProofListItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ProofListItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the result of binding the view against this layout id.
    return (ProofListItemBinding)bind(component, view, R.layout.proof_list_item);
  }
}
