/*
 * Binds LoginRepository to a fresh LoginRepositoryImpl, kept as one instance for the lifetime of
 * each activity-scoped component.
 */
package com.solrania.snapshot.authentication.provider

import com.solrania.snapshot.authentication.repository.LoginRepository
import com.solrania.snapshot.authentication.repository.LoginRepositoryImpl
import com.solrania.snapshot.provider.ActivityScope

import dagger.Module
import dagger.Provides

@Module
class LoginModule {
    @Provides
    @ActivityScope
    fun provideRemoteLoginRepository(): LoginRepository = LoginRepositoryImpl()
}
