/*
 * Builds the home feature's dependency graph. The builder collects a HomeModule and an
 * AppComponent, build wraps each of the module's four repository factories in a caching provider,
 * and each getter returns that provider's value. Because of the caching, every getter returns the
 * same repository instance for the life of one component, created on its first call. Two
 * separately built components hold separate instances.
 */
package com.solrania.snapshot.home.provider;

import com.solrania.snapnload.integration.DomainKnowledgeInterface;
import com.solrania.snapshot.authentication.repository.LoginRepository;
import com.solrania.snapshot.form.repository.FormListRepository;
import com.solrania.snapshot.form.repository.FormSubmissionListRepository;
import com.solrania.snapshot.provider.ActivityModule;
import com.solrania.snapshot.provider.AppComponent;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerHomeComponent implements HomeComponent {
  /**
   * Each of these four providers memoizes its first result, so the matching module method runs at
   * most once per component.
   */
  private Provider<LoginRepository> provideRemoteLoginRepositoryProvider;

  private Provider<FormListRepository> provideRemoteFormRepositoryProvider;

  private Provider<FormSubmissionListRepository> provideRemoteFormSubmissionRepositoryProvider;

  private Provider<DomainKnowledgeInterface> provideSnapnLoadDataRepositoryProvider;

  private DaggerHomeComponent(HomeModule homeModuleParam, AppComponent appComponentParam) {

      initialize(homeModuleParam, appComponentParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Wraps every factory in DoubleCheck so that concurrent first calls still yield a single
   * instance; the factories reach the module lazily, so no repository is constructed here.
   */
  private void initialize(final HomeModule homeModuleParam,
      final AppComponent appComponentParam) {
    this.provideRemoteLoginRepositoryProvider = DoubleCheck.provider(HomeModule_ProvideRemoteLoginRepositoryFactory.create(homeModuleParam));
    this.provideRemoteFormRepositoryProvider = DoubleCheck.provider(HomeModule_ProvideRemoteFormRepositoryFactory.create(homeModuleParam));
    this.provideRemoteFormSubmissionRepositoryProvider = DoubleCheck.provider(HomeModule_ProvideRemoteFormSubmissionRepositoryFactory.create(homeModuleParam));
    this.provideSnapnLoadDataRepositoryProvider = DoubleCheck.provider(HomeModule_ProvideSnapnLoadDataRepositoryFactory.create(homeModuleParam));
  }

  @Override
  public LoginRepository getRemoteLoginRepository() {
    return provideRemoteLoginRepositoryProvider.get();
  }

  @Override
  public FormListRepository getFormListingRepository() {
    return provideRemoteFormRepositoryProvider.get();
  }

  @Override
  public FormSubmissionListRepository getFormSubmissionListRepository() {
    return provideRemoteFormSubmissionRepositoryProvider.get();
  }

  @Override
  public DomainKnowledgeInterface getSnapnloadDataRepository() {
    return provideSnapnLoadDataRepositoryProvider.get();
  }

  public static final class Builder {
    private HomeModule homeModule;

    private AppComponent appComponent;

    private Builder() {
    }

    /**
     * Null is rejected at once with NullPointerException rather than at build time.
     */
    public Builder homeModule(HomeModule homeModule) {
      this.homeModule = Preconditions.checkNotNull(homeModule);
      return this;
    }

    @Deprecated
    public Builder activityModule(ActivityModule activityModule) {
      Preconditions.checkNotNull(activityModule);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * Falls back to a fresh HomeModule when none was given, but an AppComponent must be set or
     * checkBuilderRequirement throws IllegalStateException before any component is made.
     */
    public HomeComponent build() {
      if (homeModule == null) {
        this.homeModule = new HomeModule();
      }
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerHomeComponent(homeModule, appComponent);
    }
  }
}
