package com.solrania.snapshot.provider

import dagger.Module

/**
 * Activity-level bindings shared by the activity components; none are needed beyond those of
 * AppComponent and each component's own module.
 */
@Module
class ActivityModule
