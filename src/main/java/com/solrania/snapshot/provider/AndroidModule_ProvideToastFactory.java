/*
 * Adapts AndroidModule's AppToast method to Dagger's Factory interface, calling the module anew on
 * each get.
 */
package com.solrania.snapshot.provider;

import com.solrania.snapshot.view.AppToast;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidModule_ProvideToastFactory implements Factory<AppToast> {
  private final AndroidModule module;

  public AndroidModule_ProvideToastFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public AppToast get() {
    return provideToast(module);
  }

  public static AndroidModule_ProvideToastFactory create(AndroidModule module) {
    return new AndroidModule_ProvideToastFactory(module);
  }

  /**
   * Throws NullPointerException when the module returns null, so the binding is never null.
   */
  public static AppToast provideToast(AndroidModule instance) {
    return Preconditions.checkNotNull(instance.provideToast(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
