/*
 * Adapts the HomeModule's login repository method to Dagger's Factory interface, calling the
 * module on every get with no caching here.
 */
package com.solrania.snapshot.home.provider;

import com.solrania.snapshot.authentication.repository.LoginRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HomeModule_ProvideRemoteLoginRepositoryFactory implements Factory<LoginRepository> {
  private final HomeModule module;

  public HomeModule_ProvideRemoteLoginRepositoryFactory(HomeModule module) {
    this.module = module;
  }

  @Override
  public LoginRepository get() {
    return provideRemoteLoginRepository(module);
  }

  public static HomeModule_ProvideRemoteLoginRepositoryFactory create(HomeModule module) {
    return new HomeModule_ProvideRemoteLoginRepositoryFactory(module);
  }

  /**
   * A null from the module becomes a NullPointerException, keeping the non-null contract of the
   * binding.
   */
  public static LoginRepository provideRemoteLoginRepository(HomeModule instance) {
    return Preconditions.checkNotNull(instance.provideRemoteLoginRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
