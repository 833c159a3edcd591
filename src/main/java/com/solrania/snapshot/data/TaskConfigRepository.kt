/*
 * Saves the task type configs from a TaskConfigResponse as DbTaskConfig rows, each holding its
 * config serialized back to JSON. It also keeps a per-app flag in shared preferences that records
 * whether configs were downloaded. The flag key joins TASK_CONFIG_DOWNLOADED and the appId.
 */
package com.solrania.snapshot.data

import com.google.gson.Gson
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.network.TaskConfigResponse
import io.reactivex.Single

class TaskConfigRepository {
    private var appDatabase = MyApplication.get().database
    private val sharedPref = MyApplication.get().sharedPref

    private var taskConfigDao = appDatabase.taskConfigDao()

    fun saveTaskConfig(
        taskConfigResponse: TaskConfigResponse?,
        appId: String,
    ) {
        // The flag is set before any rows are written, even when the response is null.
        sharedPref.putBoolean(getTaskConfigDownloadKey(appId), true)
        taskConfigResponse?.let { response ->
            val taskConfigList = arrayListOf<DbTaskConfig>()

            for (taskConfig in response.taskTypeConfigs) {
                taskConfig.run {

                    // Configs that lack a taskTypeId or a taskTypeName are skipped, and taskTypeId
                    // becomes the row id.
                    if (taskTypeId != null && taskTypeName != null) {

                        val dbTaskConfig = DbTaskConfig()
                        dbTaskConfig.id = taskTypeId!!
                        // The whole config object is serialized, so readers of config must parse
                        // the same shape back.
                        dbTaskConfig.config = Gson().toJson(this)
                        dbTaskConfig.appId = appId
                        taskConfigList.add(dbTaskConfig)
                    }
                }
            }

            // All valid configs are written in a single insert call.
            taskConfigDao.insert(taskConfigList)
        }
    }

    fun isTaskConfigDownloaded(appId: String): Boolean {
        return sharedPref.getBoolean(getTaskConfigDownloadKey(appId))
    }

    fun resetTaskConfigDownloaded(appId: String) {
        sharedPref.putBoolean(getTaskConfigDownloadKey(appId), false)
    }

    /**
     * For example, appId a1 gives the key taskConfigDownloaded#a1.
     */
    private fun getTaskConfigDownloadKey(appId: String) = "$TASK_CONFIG_DOWNLOADED#$appId"

    fun getTaskConfig(taskTypeId: Long): Single<DbTaskConfig> {
        return taskConfigDao.getTaskConfig(taskTypeId)
    }

    fun getTaskConfigs(): List<DbTaskConfig> {
        return taskConfigDao.getTaskConfigs()
    }

    fun deleteTaskConfigs(appId: String) {
        taskConfigDao.deleteTaskConfigs(appId)
    }

    companion object {
        val TASK_CONFIG_DOWNLOADED = "taskConfigDownloaded"
        val FORM_ID = "formId"
    }

}
