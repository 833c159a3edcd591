package com.solrania.snapshot.app_config.domain

import com.solrania.snapshot.app_config.repository.AppConfigRepository
import com.solrania.snapshot.common.AppConfigResponse
import com.solrania.snapshot.common.ImageUtil
import com.solrania.snapshot.common.IncrementalLoadingUtil
import com.solrania.snapshot.data.DbAppConfig
import com.solrania.snapshot.data.TaskConfigRepository
import com.solrania.snapshot.form.repository.FormListRepositoryImpl
import com.solrania.snapshot.task.domain.TaskInteractorImpl
import com.solrania.snapshot.task.repository.TaskRepositoryImpl
import com.solrania.snapshot.worker.SyncRepositoryImpl

import io.reactivex.Single

class AppConfigInteractorImpl(private val appConfigRepository: AppConfigRepository) : AppConfigInteractor {

    override fun getAppConfig(): Single<List<DbAppConfig>> {
        return appConfigRepository.getAppConfig()
    }

    /**
     * A null list is ignored entirely, but an empty list still runs the deletion step, so every
     * stored app and its data is removed.
     */
    override fun saveAppConfig(appConfigResponse: List<AppConfigResponse>?) {
        appConfigResponse?.let {
            // Runs before the insert so the stale-app lookup sees only what was stored earlier.
            deleteAppIfNotAssociated(it)
            val list: MutableList<DbAppConfig> = mutableListOf()
            appConfigResponse.forEach { data ->
                if (data.appId != null) {
                    val dbAppConfig = DbAppConfig()
                    dbAppConfig.appId = data.appId!!
                    dbAppConfig.name = data.appName
                    dbAppConfig.tenantId = data.tenantId
                    dbAppConfig.imageUrl = data.imgUrl
                    dbAppConfig.description = data.description
                    list.add(dbAppConfig)
                }
            }
            // Skips the insert when nothing valid arrived; the deletions above have still
            // happened.
            if (list.isNotEmpty()) {
                appConfigRepository.saveAppConfig(list)
            }
        }
    }

    /**
     * Deletes the stored apps which are no longer associated

     * @param appConfigResponse List of the available apps
     */
    private fun deleteAppIfNotAssociated(appConfigResponse: List<AppConfigResponse>) {
        val appIdDispAppsMap: MutableMap<String, DbAppConfig> = mutableMapOf()
        // Get Disassociated apps
        getDisassociatedApps(appIdDispAppsMap, appConfigResponse)
        if (!appIdDispAppsMap.isEmpty()) {
            appIdDispAppsMap.forEach {
                val appId = it.key
                deleteDisassociatedAppRelatedInformation(it.value, appId)
            }
        }

    }

    /**
     * collects the stored apps which are missing from the response
     * @param appIdDbAppConfigMap map filled with the disassociated apps
     * @param appConfigResponse list of app configs got from the response
     */
    private fun getDisassociatedApps(appIdDbAppConfigMap: MutableMap<String, DbAppConfig>, appConfigResponse: List<AppConfigResponse>) {
        // Reads the map filled during subscribe. If the query fails, the map stays empty and no
        // app is deleted.
        appConfigRepository.getAppConfig().subscribe({ dbAppConfigs ->
            dbAppConfigs.forEach {
                // Keyed by appId, so a duplicate stored id keeps only the last row.
                appIdDbAppConfigMap[it.appId] = it
            }
            appConfigResponse.forEach {
                if (it.appId != null) {
                    // What remains in the map is the set of stored apps the response no longer
                    // lists.
                    appIdDbAppConfigMap.remove(it.appId)
                }
            }
        }, {
        })
    }


    /**
     * deletes the disassociated app from db
     * @param dbAppConfig disassociated app config
     * @param appId disassociated app Id
     */
    private fun deleteDisassociatedAppRelatedInformation(dbAppConfig: DbAppConfig, appId: String) {
        // Delete app from db
        appConfigRepository.deleteApp(dbAppConfig)
        // Delete related tasks from db
        TaskInteractorImpl(TaskRepositoryImpl()).deleteAllTasks(appId)
        // Delete task config from db
        TaskConfigRepository().deleteTaskConfigs(appId)
        // Clear last download times from pref
        IncrementalLoadingUtil.removeLastDownloadTimeForTask(appId)
        // Clear if all tasks are downloaded
        IncrementalLoadingUtil.removeRefreshAllOrFilterTasksFlag(appId)
        // Delete related sync from db
        SyncRepositoryImpl().deleteSync(appId)
        // Each value returned by the form-list delete is passed to ImageUtil.deleteImage, so
        // stored images go along with the rows.
        FormListRepositoryImpl()
                .deleteFormListToDB(appId)
                .forEach {
                    ImageUtil.deleteImage(it)
                }
        //reset last download time of formList's tab for this app
        IncrementalLoadingUtil.removeLastDownloadTimeForFormList(appId)
        //reset last download time of formSubmission's tab for this app
        IncrementalLoadingUtil.removeLastDownloadTimeForFormSubmissionList(appId)
    }

    override fun getAppInfo(appId: String): Single<DbAppConfig> {
        return appConfigRepository.getAppInfo(appId)
    }

}
