/*
 * Adapts AndroidModule's AppDatabase method to Dagger's Factory interface, so the database is
 * obtained only when a provider asks for it rather than when the factory is built.
 */
package com.solrania.snapshot.provider;

import com.solrania.snapshot.data.AppDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AndroidModule_ProvideDatabaseFactory implements Factory<AppDatabase> {
  private final AndroidModule module;

  public AndroidModule_ProvideDatabaseFactory(AndroidModule module) {
    this.module = module;
  }

  @Override
  public AppDatabase get() {
    return provideDatabase(module);
  }

  public static AndroidModule_ProvideDatabaseFactory create(AndroidModule module) {
    return new AndroidModule_ProvideDatabaseFactory(module);
  }

  /**
   * A null database from the module raises NullPointerException here.
   */
  public static AppDatabase provideDatabase(AndroidModule instance) {
    return Preconditions.checkNotNull(instance.provideDatabase(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
