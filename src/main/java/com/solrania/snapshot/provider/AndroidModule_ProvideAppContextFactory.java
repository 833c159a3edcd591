/*
 * Adapts AndroidModule's application-context method to Dagger's Factory interface; get calls the
 * module each time, and caching is left to the wrapping provider.
 */
package com.solrania.snapshot.provider;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidModule_ProvideAppContextFactory implements Factory<Context> {
  private final AndroidModule module;

  public AndroidModule_ProvideAppContextFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    return provideAppContext(module);
  }

  public static AndroidModule_ProvideAppContextFactory create(AndroidModule module) {
    return new AndroidModule_ProvideAppContextFactory(module);
  }

  /**
   * Throws NullPointerException with the shown message if the module returns a null Context.
   */
  public static Context provideAppContext(AndroidModule instance) {
    return Preconditions.checkNotNull(instance.provideAppContext(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
