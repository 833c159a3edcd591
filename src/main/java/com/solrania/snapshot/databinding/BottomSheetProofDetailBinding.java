/*
 * Wraps the bottom_sheet_proof_detail layout, which includes template_bottomsheet_action twice,
 * and exposes each inclusion as its own child binding: one for camera and one for gallery. The
 * subclass in the document maps the root, passes bindings[1] as llCamera and bindings[2] as
 * llGallery, and tells this constructor to watch two local fields. Instances come from inflate,
 * which builds the tree from the layout resource, or from bind, which wraps an existing one. The
 * overloads without a component argument supply DataBindingUtil's default component.
 */
package com.solrania.snapshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.solrania.snapshot.R;

/**
 * Typed view holder for bottom_sheet_proof_detail; the layout and these fields change together.
 */
public abstract class BottomSheetProofDetailBinding extends ViewDataBinding {
  @NonNull
  public final TemplateBottomsheetActionBinding llCamera;

  @NonNull
  public final TemplateBottomsheetActionBinding llGallery;

  /**
   * Only the subclass calls this. _localFieldCount is the number of included bindings it watches.
   */
  protected BottomSheetProofDetailBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TemplateBottomsheetActionBinding llCamera,
      TemplateBottomsheetActionBinding llGallery) {
    super(_bindingComponent, _root, _localFieldCount);
    // llCamera and llGallery are separate inflations of the same included layout, so each has its
    // own views and a change made through one does not touch the other.
    this.llCamera = llCamera;
    // Registers the included binding as a child, so rebinds and lifecycle changes reach it.
    setContainedBinding(this.llCamera);
    this.llGallery = llGallery;
    // Registered after llCamera, following the slot order 1 then 2 that the subclass uses for the
    // two inclusions.
    setContainedBinding(this.llGallery);
  }

  @NonNull
  public static BottomSheetProofDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BottomSheetProofDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BottomSheetProofDetailBinding>inflateInternal(inflater, R.layout.bottom_sheet_proof_detail, root, attachToRoot, component);
  }

  @NonNull
  public static BottomSheetProofDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BottomSheetProofDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<BottomSheetProofDetailBinding>inflateInternal(inflater, R.layout.bottom_sheet_proof_detail, null, false, component);
  }

  /**
   * The view must be the root of an inflated bottom_sheet_proof_detail.
   */
  public static BottomSheetProofDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BottomSheetProofDetailBinding bind(@NonNull View view, @Nullable Object component) {
    return (BottomSheetProofDetailBinding)bind(component, view, R.layout.bottom_sheet_proof_detail);
  }
}
