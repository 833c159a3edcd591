/*
 * Dagger component for login screens, scoped per activity. It draws on AppComponent's bindings and
 * exposes the LoginRepository that LoginModule provides.
 */
package com.solrania.snapshot.authentication.provider

import com.solrania.snapshot.authentication.repository.LoginRepository
import com.solrania.snapshot.provider.ActivityModule
import com.solrania.snapshot.provider.ActivityScope
import com.solrania.snapshot.provider.AppComponent

import dagger.Component

@ActivityScope
@Component(
    dependencies = arrayOf(AppComponent::class), modules = arrayOf(LoginModule::class, ActivityModule::class)
)
interface LoginComponent {

    val remoteLoginRepository: LoginRepository
}
