/*
 * Wraps the app config DAO taken from the application database, passing inserts, deletes and
 * Single-typed reads straight through to it.
 */
package com.solrania.snapshot.app_config.repository

import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.data.AppConfigDao
import com.solrania.snapshot.data.AppDatabase
import com.solrania.snapshot.data.DbAppConfig

import io.reactivex.Single

class AppConfigRepository {
    /**
     * Resolved at construction, so each new repository looks up the database through
     * MyApplication.get().
     */
    private val appDatabase: AppDatabase = MyApplication.get().database
    private val appConfigDao: AppConfigDao = appDatabase.appConfigDao()

    fun saveAppConfig(list: List<DbAppConfig>) {
        appConfigDao.insert(list)
    }

    fun getAppConfig(): Single<List<DbAppConfig>> {
        return appConfigDao.allApps
    }

    fun getAppInfo(appId: String): Single<DbAppConfig> {
        return appConfigDao.getAppInfo(appId)
    }

    fun deleteApp(dbAppConfig: DbAppConfig) {
        appConfigDao.delete(dbAppConfig)
    }
}
