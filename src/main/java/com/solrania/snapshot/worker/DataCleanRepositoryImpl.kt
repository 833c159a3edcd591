/*
 * Implements the clean-up contract by forwarding each call to the form submission DAO or the task
 * DAO, both taken from the application database at construction.
 */
package com.solrania.snapshot.worker

import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.data.AppDatabase
import com.solrania.snapshot.data.FormSubmissionDao
import com.solrania.snapshot.data.TaskDao

class DataCleanRepositoryImpl : DataCleanRepository {

    private var appDatabase: AppDatabase = MyApplication.get().database
    private val formSubmissionDao: FormSubmissionDao = appDatabase.formSubmissionDao()
    private val taskDao: TaskDao = appDatabase.taskDao()

    override fun getMediaList(): List<String> {
        return formSubmissionDao.getMediaList()
    }

    override fun cleanForms(): Int {
        // Returns the DAO's Int result, which DataCleanWorker only compares with zero to decide
        // whether to log success.
        return formSubmissionDao.cleanForms()
    }

    override fun cleanTasks() {
        taskDao.cleanOldTasks(500)
    }
}
