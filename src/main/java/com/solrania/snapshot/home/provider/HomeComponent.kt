/*
 * Dagger component for the home screen that exposes four repositories to callers. It draws on the
 * bindings exported by AppComponent and on HomeModule and ActivityModule. Its ActivityScope lets
 * scoped bindings be cached once per built component.
 */
package com.solrania.snapshot.home.provider

import com.solrania.snapnload.integration.DomainKnowledgeInterface
import com.solrania.snapshot.authentication.repository.LoginRepository
import com.solrania.snapshot.form.repository.FormListRepository
import com.solrania.snapshot.form.repository.FormSubmissionListRepository
import com.solrania.snapshot.provider.ActivityModule
import com.solrania.snapshot.provider.ActivityScope
import com.solrania.snapshot.provider.AppComponent

import dagger.Component

@ActivityScope
@Component(dependencies = [AppComponent::class],
        modules = [HomeModule::class, ActivityModule::class])
interface HomeComponent {
    val remoteLoginRepository: LoginRepository
    val formListingRepository: FormListRepository
    val snapnloadDataRepository: DomainKnowledgeInterface
    val formSubmissionListRepository: FormSubmissionListRepository
}
