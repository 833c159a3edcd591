/*
 * Turns a login module's repository method into a Dagger factory. Both get and the static
 * provideRemoteLoginRepository call the module each time and reject a null result.
 */
package com.solrania.snapshot.authentication.provider;

import com.solrania.snapshot.authentication.repository.LoginRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class LoginModule_ProvideRemoteLoginRepositoryFactory implements Factory<LoginRepository> {
  private final LoginModule module;

  public LoginModule_ProvideRemoteLoginRepositoryFactory(LoginModule module) {
    this.module = module;
  }

  @Override
  public LoginRepository get() {
    return provideRemoteLoginRepository(module);
  }

  public static LoginModule_ProvideRemoteLoginRepositoryFactory create(LoginModule module) {
    return new LoginModule_ProvideRemoteLoginRepositoryFactory(module);
  }

  public static LoginRepository provideRemoteLoginRepository(LoginModule instance) {
    // If the module returns null, this throws a NullPointerException with this message instead of
    // passing null on to the injection graph.
    LoginRepository loginRepository = Preconditions.checkNotNull(instance.provideRemoteLoginRepository(), "Cannot return null from a non-@Nullable @Provides method");
    return loginRepository;
  }
}
