/*
 * Adapts NetworkModule's mock HTTP client method to Dagger's Factory interface; get resolves the
 * Cache from its provider and hands it to the module, so the cache is built only once a client is
 * needed.
 */
package com.solrania.snapshot.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideMockHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<Cache> cacheProvider;

  public NetworkModule_ProvideMockHttpClientFactory(NetworkModule module,
      Provider<Cache> cacheProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideMockHttpClient(module, cacheProvider.get());
  }

  public static NetworkModule_ProvideMockHttpClientFactory create(NetworkModule module,
      Provider<Cache> cacheProvider) {
    return new NetworkModule_ProvideMockHttpClientFactory(module, cacheProvider);
  }

  /**
   * A null client from the module becomes a NullPointerException with the shown message.
   */
  public static OkHttpClient provideMockHttpClient(NetworkModule instance, Cache cache) {
    return Preconditions.checkNotNull(instance.provideMockHttpClient(cache), "Cannot return null from a non-@Nullable @Provides method");
  }
}
