/*
 * Adapts AndroidModule's SharedPref method to Dagger's Factory interface; construction is deferred
 * until get is called, and nothing is cached here.
 */
package com.solrania.snapshot.provider;

import com.solrania.snapshot.repository.SharedPref;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidModule_ProvideSharedPrefFactory implements Factory<SharedPref> {
  private final AndroidModule module;

  public AndroidModule_ProvideSharedPrefFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public SharedPref get() {
    return provideSharedPref(module);
  }

  public static AndroidModule_ProvideSharedPrefFactory create(AndroidModule module) {
    return new AndroidModule_ProvideSharedPrefFactory(module);
  }

  /**
   * Converts a null SharedPref from the module into a NullPointerException carrying the shown
   * message.
   */
  public static SharedPref provideSharedPref(AndroidModule instance) {
    return Preconditions.checkNotNull(instance.provideSharedPref(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
