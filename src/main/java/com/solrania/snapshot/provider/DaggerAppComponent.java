/*
 * Builds the application-wide dependency graph from an AndroidModule and a NetworkModule.
 * Initialize wires one thread-safe caching provider per binding, chaining the network providers so
 * that a Gson, a cache and HTTP clients feed the Retrofit instances, and each getter returns its
 * provider's value. Every binding is therefore created once, on first request, and shared for the
 * life of the component. Gson, the cache and the HTTP clients have no getters; they are reached
 * only as inputs to the five Retrofit bindings. Both modules are required, unlike the home
 * component's builder, which can make its own module.
 */
package com.solrania.snapshot.provider;

import android.content.Context;

import com.google.gson.Gson;
import com.solrania.snapshot.data.AppDatabase;
import com.solrania.snapshot.repository.Keystore;
import com.solrania.snapshot.repository.SharedPref;
import com.solrania.snapshot.view.AppToast;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerAppComponent implements AppComponent {
  private Provider<SharedPref> provideSharedPrefProvider;

  private Provider<Context> provideAppContextProvider;

  private Provider<Gson> provideGsonProvider;

  /**
   * One Cache instance is shared by all three HTTP clients built below.
   */
  private Provider<Cache> provideOkHttpCacheProvider;

  /**
   * This client backs the default, Mapi and Snapshot Retrofit instances alike; upload and mock
   * requests use their own clients.
   */
  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  private Provider<Retrofit> provideMapiRetrofitProvider;

  private Provider<Retrofit> provideSnapshotRetrofitProvider;

  private Provider<OkHttpClient> provideUploadHttpClientProvider;

  private Provider<Retrofit> provideUploadRetrofitProvider;

  private Provider<OkHttpClient> provideMockHttpClientProvider;

  private Provider<Retrofit> provideMockRetrofitProvider;

  private Provider<Keystore> provideKeyStoreProvider;

  private Provider<AppToast> provideToastProvider;

  private Provider<AppDatabase> provideDatabaseProvider;

  private DaggerAppComponent(AndroidModule androidModuleParam,
      NetworkModule networkModuleParam) {

      initialize(androidModuleParam, networkModuleParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here: each factory captures the provider fields as they stand at this moment, so
   * a provider must be assigned before any line that passes it on. Moving the cache line below the
   * client lines, for example, would hand those factories null and fail with NullPointerException
   * on first get. Nothing is built here, only wired.
   */
  private void initialize(final AndroidModule androidModuleParam,
      final NetworkModule networkModuleParam) {
    this.provideSharedPrefProvider = DoubleCheck.provider(AndroidModule_ProvideSharedPrefFactory.create(androidModuleParam));
    this.provideAppContextProvider = DoubleCheck.provider(AndroidModule_ProvideAppContextFactory.create(androidModuleParam));
    this.provideGsonProvider = DoubleCheck.provider(NetworkModule_ProvideGsonFactory.create(networkModuleParam));
    this.provideOkHttpCacheProvider = DoubleCheck.provider(NetworkModule_ProvideOkHttpCacheFactory.create(networkModuleParam));
    // Example: the first getRetrofit call builds the Cache, then this client, then Gson and the
    // Retrofit; a later getMapiRetrofit reuses that same client and Gson and builds only its own
    // Retrofit.
    this.provideOkHttpClientProvider = DoubleCheck.provider(NetworkModule_ProvideOkHttpClientFactory.create(networkModuleParam, provideOkHttpCacheProvider));
    this.provideRetrofitProvider = DoubleCheck.provider(NetworkModule_ProvideRetrofitFactory.create(networkModuleParam, provideGsonProvider, provideOkHttpClientProvider));
    this.provideMapiRetrofitProvider = DoubleCheck.provider(NetworkModule_ProvideMapiRetrofitFactory.create(networkModuleParam, provideGsonProvider, provideOkHttpClientProvider));
    this.provideSnapshotRetrofitProvider = DoubleCheck.provider(NetworkModule_ProvideSnapshotRetrofitFactory.create(networkModuleParam, provideGsonProvider, provideOkHttpClientProvider));
    // The upload and mock clients take the shared cache but are separate OkHttpClient instances
    // from the one above.
    this.provideUploadHttpClientProvider = DoubleCheck.provider(NetworkModule_ProvideUploadHttpClientFactory.create(networkModuleParam, provideOkHttpCacheProvider));
    this.provideUploadRetrofitProvider = DoubleCheck.provider(NetworkModule_ProvideUploadRetrofitFactory.create(networkModuleParam, provideGsonProvider, provideUploadHttpClientProvider));
    this.provideMockHttpClientProvider = DoubleCheck.provider(NetworkModule_ProvideMockHttpClientFactory.create(networkModuleParam, provideOkHttpCacheProvider));
    this.provideMockRetrofitProvider = DoubleCheck.provider(NetworkModule_ProvideMockRetrofitFactory.create(networkModuleParam, provideGsonProvider, provideMockHttpClientProvider));
    this.provideKeyStoreProvider = DoubleCheck.provider(AndroidModule_ProvideKeyStoreFactory.create(androidModuleParam));
    this.provideToastProvider = DoubleCheck.provider(AndroidModule_ProvideToastFactory.create(androidModuleParam));
    this.provideDatabaseProvider = DoubleCheck.provider(AndroidModule_ProvideDatabaseFactory.create(androidModuleParam));
  }

  @Override
  public SharedPref getSharedPref() {
    return provideSharedPrefProvider.get();
  }

  @Override
  public Context getAppContext() {
    return provideAppContextProvider.get();
  }

  @Override
  public Retrofit getRetrofit() {
    return provideRetrofitProvider.get();
  }

  @Override
  public Retrofit getMapiRetrofit() {
    return provideMapiRetrofitProvider.get();
  }

  @Override
  public Retrofit getSnapshotRetrofit() {
    return provideSnapshotRetrofitProvider.get();
  }

  @Override
  public Retrofit getUploadRetrofit() {
    return provideUploadRetrofitProvider.get();
  }

  @Override
  public Retrofit getMockRetrofit() {
    return provideMockRetrofitProvider.get();
  }

  @Override
  public Keystore getKeystore() {
    return provideKeyStoreProvider.get();
  }

  @Override
  public AppToast getToast() {
    return provideToastProvider.get();
  }

  @Override
  public AppDatabase getDatabase() {
    return provideDatabaseProvider.get();
  }

  public static final class Builder {
    private AndroidModule androidModule;

    private NetworkModule networkModule;

    private Builder() {
    }

    /**
     * Null modules are rejected at once with NullPointerException.
     */
    public Builder androidModule(AndroidModule androidModule) {
      this.androidModule = Preconditions.checkNotNull(androidModule);
      return this;
    }

    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    /**
     * Both modules must be set; checkBuilderRequirement throws IllegalStateException naming the
     * missing module class before any component is made.
     */
    public AppComponent build() {
      Preconditions.checkBuilderRequirement(androidModule, AndroidModule.class);
      Preconditions.checkBuilderRequirement(networkModule, NetworkModule.class);
      return new DaggerAppComponent(androidModule, networkModule);
    }
  }
}
