/*
 * Declares typed references to the six views of layout_entities_download and the ways to obtain
 * them. Each inflate overload passes the layout id to inflateInternal, and each bind overload
 * hands an existing view and that id to ViewDataBinding.bind. Both routes produce the concrete
 * binding, which fills these fields through the protected constructor. The overloads without a
 * component argument forward to the deprecated ones, passing DataBindingUtil's default component.
 */
package com.solrania.snapshot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.solrania.snapshot.R;

/**
 * Typed view holder for layout_entities_download; the layout and these fields change together.
 */
public abstract class LayoutEntitiesDownloadBinding extends ViewDataBinding {
  @NonNull
  public final Button btnDismiss;

  @NonNull
  public final Button btnPauseOrResume;

  /**
   * Root of the layout: the subclass passes bindings[0] here, so this field doubles as the root
   * view.
   */
  @NonNull
  public final CardView cardViewEntitiesDownload;

  @NonNull
  public final ProgressBar progressBarInventory;

  @NonNull
  public final TextView txtDownloadProgressMessage;

  @NonNull
  public final TextView txtInventoryDownloadedPercentage;

  /**
   * Only the subclass calls this; it passes 0 for _localFieldCount, as nothing is observed.
   */
  protected LayoutEntitiesDownloadBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnDismiss, Button btnPauseOrResume,
      CardView cardViewEntitiesDownload, ProgressBar progressBarInventory,
      TextView txtDownloadProgressMessage, TextView txtInventoryDownloadedPercentage) {
    // _localFieldCount sizes the base class's array of field listeners; with 0, no observable can
    // be registered.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDismiss = btnDismiss;
    this.btnPauseOrResume = btnPauseOrResume;
    this.cardViewEntitiesDownload = cardViewEntitiesDownload;
    this.progressBarInventory = progressBarInventory;
    this.txtDownloadProgressMessage = txtDownloadProgressMessage;
    this.txtInventoryDownloadedPercentage = txtInventoryDownloadedPercentage;
  }

  /**
   * Returns a binding whose root view is added to root only when attachToRoot is true.
   */
  @NonNull
  public static LayoutEntitiesDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component from DataBindingUtil, which may be null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutEntitiesDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root only supplies layout params.
    return ViewDataBinding.<LayoutEntitiesDownloadBinding>inflateInternal(inflater, R.layout.layout_entities_download, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, for callers that add the view themselves.
   */
  @NonNull
  public static LayoutEntitiesDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutEntitiesDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With no parent, the root element's layout params are not applied.
    return ViewDataBinding.<LayoutEntitiesDownloadBinding>inflateInternal(inflater, R.layout.layout_entities_download, null, false, component);
  }

  /**
   * The view must be the root of an inflated layout_entities_download.
   */
  public static LayoutEntitiesDownloadBinding bind(@NonNull View view) {
    // Binds a view that was inflated without data binding, using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutEntitiesDownloadBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the layout id selects this layout's concrete binding, which extends
    // this class.
    return (LayoutEntitiesDownloadBinding)bind(component, view, R.layout.layout_entities_download);
  }
}
