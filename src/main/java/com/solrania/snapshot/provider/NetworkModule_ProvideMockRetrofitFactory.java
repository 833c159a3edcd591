/*
 * Adapts NetworkModule's mock Retrofit method to Dagger's Factory interface. Each get resolves
 * Gson and an OkHttpClient from the held providers and passes both to the module. In the app
 * component, the client provider supplied here is the mock client's, not the default one, so this
 * Retrofit is built on that separate client.
 */
package com.solrania.snapshot.provider;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideMockRetrofitFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvideMockRetrofitFactory(NetworkModule module, Provider<Gson> gsonProvider,
      Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    return provideMockRetrofit(module, gsonProvider.get(), okHttpClientProvider.get());
  }

  public static NetworkModule_ProvideMockRetrofitFactory create(NetworkModule module,
      Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideMockRetrofitFactory(module, gsonProvider, okHttpClientProvider);
  }

  /**
   * Rejects a null Retrofit from the module with NullPointerException.
   */
  public static Retrofit provideMockRetrofit(NetworkModule instance, Gson gson,
      OkHttpClient okHttpClient) {
    return Preconditions.checkNotNull(instance.provideMockRetrofit(gson, okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
