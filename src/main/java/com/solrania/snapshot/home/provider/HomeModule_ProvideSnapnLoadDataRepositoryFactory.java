/*
 * Adapts the HomeModule method that supplies the DomainKnowledgeInterface binding to Dagger's
 * Factory interface; get delegates to the static helper on each call.
 */
package com.solrania.snapshot.home.provider;

import com.solrania.snapnload.integration.DomainKnowledgeInterface;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HomeModule_ProvideSnapnLoadDataRepositoryFactory implements Factory<DomainKnowledgeInterface> {
  private final HomeModule module;

  public HomeModule_ProvideSnapnLoadDataRepositoryFactory(HomeModule module) {
    this.module = module;
  }

  @Override
  public DomainKnowledgeInterface get() {
    return provideSnapnLoadDataRepository(module);
  }

  public static HomeModule_ProvideSnapnLoadDataRepositoryFactory create(HomeModule module) {
    return new HomeModule_ProvideSnapnLoadDataRepositoryFactory(module);
  }

  /**
   * Rejects a null result with NullPointerException; the module reference itself is not checked
   * here, so a null module fails when its method is called.
   */
  public static DomainKnowledgeInterface provideSnapnLoadDataRepository(
      HomeModule instance) {
    return Preconditions.checkNotNull(instance.provideSnapnLoadDataRepository(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
