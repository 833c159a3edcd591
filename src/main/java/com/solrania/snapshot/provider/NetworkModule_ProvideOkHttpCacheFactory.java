/*
 * Adapts NetworkModule's OkHttp Cache method to Dagger's Factory interface; it has no inputs of
 * its own, and get calls the module each time it is invoked.
 */
package com.solrania.snapshot.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.Cache;

public final class NetworkModule_ProvideOkHttpCacheFactory implements Factory<Cache> {
  private final NetworkModule module;

  public NetworkModule_ProvideOkHttpCacheFactory(NetworkModule module) {
    this.module = module;
  }

  @Override
  public Cache get() {
    return provideOkHttpCache(module);
  }

  public static NetworkModule_ProvideOkHttpCacheFactory create(NetworkModule module) {
    return new NetworkModule_ProvideOkHttpCacheFactory(module);
  }

  /**
   * Throws NullPointerException if the module returns a null Cache.
   */
  public static Cache provideOkHttpCache(NetworkModule instance) {
    return Preconditions.checkNotNull(instance.provideOkHttpCache(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
