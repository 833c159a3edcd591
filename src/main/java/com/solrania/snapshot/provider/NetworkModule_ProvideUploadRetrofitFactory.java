/*
 * Builds the Retrofit instance used for uploads by handing a Gson and an OkHttpClient to
 * NetworkModule.provideUploadRetrofit. Both are resolved from injected providers on every get()
 * call. Which client arrives, for example the upload-specific one, is fixed by how the
 * OkHttpClient provider is bound.
 */
package com.solrania.snapshot.provider;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideUploadRetrofitFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvideUploadRetrofitFactory(NetworkModule module,
      Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    // The Gson is obtained first and the client second, then both are passed straight to the
    // module method.
    return provideUploadRetrofit(module, gsonProvider.get(), okHttpClientProvider.get());
  }

  public static NetworkModule_ProvideUploadRetrofitFactory create(NetworkModule module,
      Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpClientProvider) {
    // Construction only stores references, so no dependency is resolved until get() is first
    // called.
    return new NetworkModule_ProvideUploadRetrofitFactory(module, gsonProvider, okHttpClientProvider);
  }

  public static Retrofit provideUploadRetrofit(NetworkModule instance, Gson gson,
      OkHttpClient okHttpClient) {
    // A null return from the module is turned into a NullPointerException with this message.
    return Preconditions.checkNotNull(instance.provideUploadRetrofit(gson, okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
