/*
 * Adapts AndroidModule's Keystore method to Dagger's Factory interface; each get reaches the
 * module, and the app component's DoubleCheck wrapper is what keeps a single instance.
 */
package com.solrania.snapshot.provider;

import com.solrania.snapshot.repository.Keystore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidModule_ProvideKeyStoreFactory implements Factory<Keystore> {
  private final AndroidModule module;

  public AndroidModule_ProvideKeyStoreFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public Keystore get() {
    return provideKeyStore(module);
  }

  public static AndroidModule_ProvideKeyStoreFactory create(AndroidModule module) {
    return new AndroidModule_ProvideKeyStoreFactory(module);
  }

  /**
   * Fails fast with NullPointerException if the module yields null.
   */
  public static Keystore provideKeyStore(AndroidModule instance) {
    return Preconditions.checkNotNull(instance.provideKeyStore(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
