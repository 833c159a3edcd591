/*
 * Supplies Dagger's graph with an OkHttpClient by delegating to NetworkModule.provideOkHttpClient.
 * It passes in a Cache fetched from the injected provider. Each get() call resolves the Cache
 * again and invokes the module method again.
 */
package com.solrania.snapshot.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<Cache> cacheProvider;

  public NetworkModule_ProvideOkHttpClientFactory(NetworkModule module,
      Provider<Cache> cacheProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public OkHttpClient get() {
    // Resolving the Cache here, not in the constructor, lets the provider's own scoping decide
    // whether the same Cache comes back each time.
    return provideOkHttpClient(module, cacheProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(NetworkModule module,
      Provider<Cache> cacheProvider) {
    return new NetworkModule_ProvideOkHttpClientFactory(module, cacheProvider);
  }

  public static OkHttpClient provideOkHttpClient(NetworkModule instance, Cache cache) {
    // A null result from the module throws a NullPointerException with this message, so callers
    // never receive a null client.
    return Preconditions.checkNotNull(instance.provideOkHttpClient(cache), "Cannot return null from a non-@Nullable @Provides method");
  }
}
