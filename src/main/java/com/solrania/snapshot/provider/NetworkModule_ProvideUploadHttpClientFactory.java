/*
 * Supplies a second OkHttpClient for uploads through NetworkModule.provideUploadHttpClient. It
 * takes a Cache from the same kind of provider as the general client. Each get() call fetches the
 * Cache and calls the module method anew.
 */
package com.solrania.snapshot.provider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class NetworkModule_ProvideUploadHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<Cache> cacheProvider;

  public NetworkModule_ProvideUploadHttpClientFactory(NetworkModule module,
      Provider<Cache> cacheProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public OkHttpClient get() {
    // The Cache is fetched per call, so whether uploads and other requests share one Cache depends
    // on the provider's binding.
    return provideUploadHttpClient(module, cacheProvider.get());
  }

  public static NetworkModule_ProvideUploadHttpClientFactory create(NetworkModule module,
      Provider<Cache> cacheProvider) {
    return new NetworkModule_ProvideUploadHttpClientFactory(module, cacheProvider);
  }

  public static OkHttpClient provideUploadHttpClient(NetworkModule instance, Cache cache) {
    // If the module returns null, this throws a NullPointerException with the given message
    // instead of passing null on.
    return Preconditions.checkNotNull(instance.provideUploadHttpClient(cache), "Cannot return null from a non-@Nullable @Provides method");
  }
}
