/*
 * Builds the Retrofit instance used for snapshot requests by handing a Gson and an OkHttpClient to
 * NetworkModule.provideSnapshotRetrofit. Both dependencies come from injected providers and are
 * resolved on every get() call. Whether the module is handed one shared client is decided by how
 * the OkHttpClient provider is bound, not here.
 */
package com.solrania.snapshot.provider;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideSnapshotRetrofitFactory implements Factory<Retrofit> {
  private final NetworkModule module;

  private final Provider<Gson> gsonProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetworkModule_ProvideSnapshotRetrofitFactory(NetworkModule module,
      Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.gsonProvider = gsonProvider;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    // The Gson provider is resolved before the client provider, and both are resolved before the
    // module is called.
    return provideSnapshotRetrofit(module, gsonProvider.get(), okHttpClientProvider.get());
  }

  /**
   * This is the static entry point used to wire the factory. It only stores the three references
   * and resolves nothing until get() runs.
   */
  public static NetworkModule_ProvideSnapshotRetrofitFactory create(NetworkModule module,
      Provider<Gson> gsonProvider, Provider<OkHttpClient> okHttpClientProvider) {
    return new NetworkModule_ProvideSnapshotRetrofitFactory(module, gsonProvider, okHttpClientProvider);
  }

  public static Retrofit provideSnapshotRetrofit(NetworkModule instance, Gson gson,
      OkHttpClient okHttpClient) {
    // A null Retrofit from the module throws a NullPointerException carrying this message.
    return Preconditions.checkNotNull(instance.provideSnapshotRetrofit(gson, okHttpClient), "Cannot return null from a non-@Nullable @Provides method");
  }
}
