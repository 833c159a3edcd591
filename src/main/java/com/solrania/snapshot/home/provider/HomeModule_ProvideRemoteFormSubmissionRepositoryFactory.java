/*
 * Adapts the HomeModule's form-submission repository method to Dagger's Factory interface; each
 * get call reaches the module again, so any reuse of one instance depends on a wrapping provider
 * such as DoubleCheck.
 */
package com.solrania.snapshot.home.provider;

import com.solrania.snapshot.form.repository.FormSubmissionListRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HomeModule_ProvideRemoteFormSubmissionRepositoryFactory implements Factory<FormSubmissionListRepository> {
  private final HomeModule module;

  public HomeModule_ProvideRemoteFormSubmissionRepositoryFactory(HomeModule module) {
    this.module = module;
  }

  @Override
  public FormSubmissionListRepository get() {
    return provideRemoteFormSubmissionRepository(module);
  }

  public static HomeModule_ProvideRemoteFormSubmissionRepositoryFactory create(HomeModule module) {
    return new HomeModule_ProvideRemoteFormSubmissionRepositoryFactory(module);
  }

  /**
   * Throws NullPointerException with the shown message if the module returns null, so callers
   * never receive a null repository.
   */
  public static FormSubmissionListRepository provideRemoteFormSubmissionRepository(
      HomeModule instance) {
    return Preconditions.checkNotNull(instance.provideRemoteFormSubmissionRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
