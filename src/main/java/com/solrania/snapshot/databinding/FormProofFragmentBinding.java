/*
 * Holds the form_proof_fragment view tree as seven typed fields: six plain views, including a
 * zoomable ImageViewTouch and a RecyclerView, plus llSubmit, the binding of an included
 * template_bottom_action layout. In the subclass shown in the document, the include sits inside
 * llBottomButtonPanel. That subclass passes this constructor the views from slots 1 to 7 of the
 * mapped bindings, with formImage taken from slot 7 even though it is the first argument.
 * Instances come from inflate or bind, and the overloads without a component supply
 * DataBindingUtil's default component.
 */
package com.solrania.snapshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.solrania.snapshot.R;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Typed view holder for form_proof_fragment; the layout and these fields change together.
 */
public abstract class FormProofFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ImageViewTouch formImage;

  @NonNull
  public final LinearLayout llBottomButtonPanel;

  @NonNull
  public final TemplateBottomActionBinding llSubmit;

  @NonNull
  public final LinearLayout mainLayout;

  @NonNull
  public final TextView proofHeader;

  @NonNull
  public final RecyclerView proofRecyclerView;

  @NonNull
  public final FrameLayout zoomLayout;

  /**
   * Only the subclass calls this. _localFieldCount is the number of included bindings it watches.
   */
  protected FormProofFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageViewTouch formImage, LinearLayout llBottomButtonPanel,
      TemplateBottomActionBinding llSubmit, LinearLayout mainLayout, TextView proofHeader,
      RecyclerView proofRecyclerView, FrameLayout zoomLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.formImage = formImage;
    this.llBottomButtonPanel = llBottomButtonPanel;
    // llSubmit is the only child binding here. It lives inside llBottomButtonPanel, so hiding that
    // panel also hides the submit action.
    this.llSubmit = llSubmit;
    // Registers the included binding as a child, so rebinds and lifecycle changes reach it.
    setContainedBinding(this.llSubmit);
    this.mainLayout = mainLayout;
    this.proofHeader = proofHeader;
    this.proofRecyclerView = proofRecyclerView;
    // The parameters follow alphabetical field order, not slot numbers, so matching each mapped
    // view to its field depends on the caller keeping this order.
    this.zoomLayout = zoomLayout;
  }

  @NonNull
  public static FormProofFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FormProofFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FormProofFragmentBinding>inflateInternal(inflater, R.layout.form_proof_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static FormProofFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FormProofFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FormProofFragmentBinding>inflateInternal(inflater, R.layout.form_proof_fragment, null, false, component);
  }

  /**
   * The view must be the root of an inflated form_proof_fragment.
   */
  public static FormProofFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FormProofFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    return (FormProofFragmentBinding)bind(component, view, R.layout.form_proof_fragment);
  }
}
