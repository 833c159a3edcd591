/*
 * Builds a login component that hands out one shared login repository for each component instance.
 * The builder collects a login module, or makes a default one, plus a required app component. The
 * constructor then wraps the module's repository factory in a double-checked provider. The first
 * getRemoteLoginRepository call creates the repository, and later calls on the same component
 * reuse it.
 */
package com.solrania.snapshot.authentication.provider;

import com.solrania.snapshot.authentication.repository.LoginRepository;
import com.solrania.snapshot.provider.ActivityModule;
import com.solrania.snapshot.provider.AppComponent;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerLoginComponent implements LoginComponent {
  /**
   * Because DoubleCheck wraps it, this provider caches the first repository it gets and returns
   * that same instance for the life of this component.
   */
  private Provider<LoginRepository> provideRemoteLoginRepositoryProvider;

  private DaggerLoginComponent(LoginModule loginModuleParam, AppComponent appComponentParam) {

    initialize(loginModuleParam, appComponentParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(LoginModule loginModuleParam, AppComponent appComponentParam) {
    this.provideRemoteLoginRepositoryProvider =
        DoubleCheck.provider(LoginModule_ProvideRemoteLoginRepositoryFactory.create(loginModuleParam));
  }

  @Override
  public LoginRepository  getRemoteLoginRepository() {
    return provideRemoteLoginRepositoryProvider.get();
  }

  public static final class Builder {
    private LoginModule loginModule;

    private AppComponent appComponent;

    private Builder() {
    }

    public Builder loginModule(LoginModule loginModule) {
      this.loginModule = Preconditions.checkNotNull(loginModule);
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

    public LoginComponent build() {
      // A missing login module is replaced by a new default one, so calling loginModule before
      // build is optional.
      if (loginModule == null) {
        this.loginModule = new LoginModule();
      }
      // Throws IllegalStateException if appComponent was never set, so callers must supply it
      // before build.
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      return new DaggerLoginComponent(loginModule, appComponent);
    }
  }
}
