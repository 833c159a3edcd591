package com.solrania.snapshot.provider

import javax.inject.Scope

/**
 * One instance per activity component (LoginComponent, HomeComponent).
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ActivityScope
