/*
 * Adapts the HomeModule's form-list repository method to Dagger's Factory interface: get calls the
 * module anew each time, with no caching of its own, and the static helper turns a null result
 * into a NullPointerException.
 */
package com.solrania.snapshot.home.provider;

import com.solrania.snapshot.form.repository.FormListRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HomeModule_ProvideRemoteFormRepositoryFactory implements Factory<FormListRepository> {
  private final HomeModule module;

  public HomeModule_ProvideRemoteFormRepositoryFactory(HomeModule module) {
    this.module = module;
  }

  @Override
  public FormListRepository get() {
    return provideRemoteFormRepository(module);
  }

  public static HomeModule_ProvideRemoteFormRepositoryFactory create(HomeModule module) {
    return new HomeModule_ProvideRemoteFormRepositoryFactory(module);
  }

  /**
   * Usable without a factory instance; fails fast when the module returns null.
   */
  public static FormListRepository provideRemoteFormRepository(HomeModule instance) {
    return Preconditions.checkNotNull(instance.provideRemoteFormRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
