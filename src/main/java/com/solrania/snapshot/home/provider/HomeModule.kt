/*
 * Supplies the home component's repository bindings by constructing each implementation directly
 * with no arguments, so none of them receives injected dependencies. Every provider is marked
 * ActivityScope, so Dagger keeps the first object it builds and returns that same instance for the
 * life of one HomeComponent. A newly built component creates fresh ones.
 */
package com.solrania.snapshot.home.provider

import com.solrania.snapnload.integration.DomainKnowledgeInterface
import com.solrania.snapshot.authentication.repository.LoginRepository
import com.solrania.snapshot.authentication.repository.LoginRepositoryImpl
import com.solrania.snapshot.form.repository.FormListRepository
import com.solrania.snapshot.form.repository.FormListRepositoryImpl
import com.solrania.snapshot.form.repository.FormSubmissionListRepository
import com.solrania.snapshot.form.repository.FormSubmissionListRepositoryImpl
import com.solrania.snapshot.form.repository.SnapnloadDataRepository
import com.solrania.snapshot.provider.ActivityScope

import dagger.Module
import dagger.Provides

@Module
class HomeModule {
    @ActivityScope
    @Provides
    fun provideRemoteLoginRepository(): LoginRepository {
        return LoginRepositoryImpl()
    }

    @ActivityScope
    @Provides
    fun provideRemoteFormRepository(): FormListRepository {
        return FormListRepositoryImpl()
    }

    @ActivityScope
    @Provides
    fun provideRemoteFormSubmissionRepository(): FormSubmissionListRepository {
        return FormSubmissionListRepositoryImpl()
    }

    @ActivityScope
    @Provides
    fun provideSnapnLoadDataRepository(): DomainKnowledgeInterface {
        return SnapnloadDataRepository()
    }

}
