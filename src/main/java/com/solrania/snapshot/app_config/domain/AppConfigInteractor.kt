/*
 * Contract for reading stored app configs, all or one by id, as Single values, and saving a
 * nullable response list.
 */
package com.solrania.snapshot.app_config.domain

import com.solrania.snapshot.common.AppConfigResponse
import com.solrania.snapshot.data.DbAppConfig

import io.reactivex.Single

interface AppConfigInteractor {
    fun getAppConfig(): Single<List<DbAppConfig>>
    fun saveAppConfig(appConfigResponse: List<AppConfigResponse>?)
    fun getAppInfo(appId: String): Single<DbAppConfig>
}
