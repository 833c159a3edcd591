/*
 * Backs a task detail screen: it loads, refreshes, cancels and completes a task, and decides
 * whether the task's type config requires a form, then saves that form offline for background
 * sync. Each operation runs its repository or interactor work on the io scheduler and reports back
 * through LiveData fields that the screen observes, together with the progress, toast and error
 * LiveData inherited from BaseViewModel. Most network subscriptions go into the shared
 * disposables. Online cancel and complete update the task LiveData first and the local copy
 * second. The offline variants change the local copy and hand the server update to
 * TaskStatusChangeWorker. It also turns recurrence strings from the task into readable text.
 */
package com.solrania.snapshot.task.viewmodel

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.Gson
import com.solrania.logging.ESLog
import com.solrania.snapnload.ocr.model.FormDataModel
import com.solrania.snapshot.R
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.AppUtil
import com.solrania.snapshot.common.AuthUtils
import com.solrania.snapshot.common.IncrementalLoadingUtil
import com.solrania.snapshot.common.TimeUtil
import com.solrania.snapshot.common.TimeUtils
import com.solrania.snapshot.data.DbFormSubmission
import com.solrania.snapshot.data.DbTaskConfig
import com.solrania.snapshot.data.StoreRepository
import com.solrania.snapshot.data.TaskConfigRepository
import com.solrania.snapshot.form.domain.FormListInteractor
import com.solrania.snapshot.form.domain.FormListInteractorImpl
import com.solrania.snapshot.form.model.FormSchemaVO
import com.solrania.snapshot.form.model.request.Entity
import com.solrania.snapshot.form.model.request.FormSubmissionRequest
import com.solrania.snapshot.form.repository.FormListRepositoryImpl
import com.solrania.snapshot.network.NetworkErrorUtil
import com.solrania.snapshot.network.TaskActionAttribute
import com.solrania.snapshot.network.TaskTypeConfigResponse
import com.solrania.snapshot.task.domain.TaskInteractor
import com.solrania.snapshot.task.domain.TaskInteractorImpl
import com.solrania.snapshot.task.model.Store
import com.solrania.snapshot.task.model.TaskStatus
import com.solrania.snapshot.task.model.TaskView
import com.solrania.snapshot.task.model.toTaskView
import com.solrania.snapshot.task.repository.TaskRepositoryImpl
import com.solrania.snapshot.view.BaseViewModel
import com.solrania.snapshot.view.LiveDataItem
import com.solrania.snapshot.worker.FormSubmissionWorker
import com.solrania.snapshot.worker.RxBus
import com.solrania.snapshot.worker.RxEvent
import com.solrania.snapshot.worker.TaskStatusChangeWorker

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers

import java.util.Locale

import kotlin.Pair
import kotlin.Triple

import timber.log.Timber

class TaskDetailViewModel : BaseViewModel() {
    /**
     * Used as the tag for ESLog when loading entities fails.
     */
    private val TAG = TaskDetailViewModel::class.java.canonicalName
    /**
     * Each reload event is wrapped in a LiveDataItem before it is stored, so observers can treat
     * every event as a separate item.
     */
    private val taskReloadLiveData = MutableLiveData<LiveDataItem<RxEvent.EventTaskReload>>()
    internal val taskInteractor: TaskInteractor = TaskInteractorImpl(TaskRepositoryImpl())
    /**
     * Read for "appId" after online status changes and for "dateTimeFormat" when building status
     * messages.
     */
    internal val sharedPref = MyApplication.get().sharedPref
    /**
     * Shared result slot for the current task. Online cancel and complete write to it, and so do
     * refresh and reloads from the database.
     */
    internal val taskLiveData = MutableLiveData<TaskView>()
    private val formInteractor: FormListInteractor =
        FormListInteractorImpl(FormListRepositoryImpl())
    private val offlineFormSubmissionLiveData = MutableLiveData<String>()
    /**
     * Holds the id of the most recent DbFormSubmission built by getFormSubmissionSyncDB.
     */
    private var formSubmissionKey: String? = null
    private val formData = MutableLiveData<FormSchemaVO>()
    private val entityData = MutableLiveData<List<Store>>()
    /**
     * The pair holds the form key from the task config and whether the task needs a form. It is
     * ("", false) when no form action is found or the config fails to load.
     */
    private val autoCompleteTask = MutableLiveData<LiveDataItem<Pair<String?, Boolean>>>()
    /**
     * Maps each action type to a triple: the action type key, then two values that
     * assignAttributeValue fills for the task date and entity keys.
     */
    private val actionAttributeLiveData =
        MutableLiveData<MutableMap<String, Triple<String, String, String>>>()

    /**
     * Subscribes at construction so that reload events sent anywhere through RxBus reach this
     * screen for as long as the view model lives.
     */
    init {
        disposables.add(
            RxBus.listen(RxEvent.EventTaskReload::class.java)
                .subscribe {
                    // postValue is used because RxBus may emit on any thread.
                    taskReloadLiveData.postValue(LiveDataItem(it))
                })
    }

    fun observeAttributes(): LiveData<MutableMap<String, Triple<String, String, String>>> =
        actionAttributeLiveData

    fun observeTaskReload(): MutableLiveData<LiveDataItem<RxEvent.EventTaskReload>> =
        taskReloadLiveData

    fun observeTask(): MutableLiveData<TaskView> =
        taskLiveData

    fun observeFormData(): MutableLiveData<FormSchemaVO> =
        formData

    fun observeAutoCompleteTask(): MutableLiveData<LiveDataItem<Pair<String?, Boolean>>> =
        autoCompleteTask

    /**
     * Shows progress, cancels on the server through the interactor, then mirrors the returned task
     * into local storage. Progress is hidden only after that second, local step succeeds.
     */
    fun cancelTask(taskId: String, context: Context) {
        showProgressDialogLiveData.value = true
        disposables.add(
            taskInteractor.cancelTask(taskId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { task ->
                        task?.let {
                            // Only the first task of the returned list is shown and stored.
                            taskLiveData.value = task[0].toTaskView(context)
                        }
                        disposables.add(
                            Completable.fromAction {
                                task?.let {
                                    // Runs on the io scheduler, so the local update stays off the
                                    // main thread. Control comes back to main only to hide
                                    // progress.
                                    taskInteractor.updateTaskIfLocallyAvailable(task[0])
                                }
                            }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe({
                                    showProgressDialogLiveData.value = false
                                    // Flags the task lists of the current app to refresh, so lists
                                    // reflect the new status after this screen closes.
                                    IncrementalLoadingUtil.setRefreshAllOrFilterTasksFlag(sharedPref.getString("appId"))
                                }, { Timber.e(it) })
                        )
                    },
                    { e ->
                        errorResponse.value = NetworkErrorUtil.handleError(e)
                        showProgressDialogLiveData.value = false
                    }
                )
        )
    }

    /**
     * Loads the stored config for the task type, parses its JSON, and looks for the first action
     * attribute whose type equals TaskConfigRepository.FORM_ID.
     */
    fun isAutoCompleteTask(taskTypeId: Long, taskDate: String?, entityId: String?, entityName: String?) {
        disposables.add(
            TaskConfigRepository().getTaskConfig(taskTypeId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { config: DbTaskConfig ->
                        val response =
                            Gson().fromJson(config.config, TaskTypeConfigResponse::class.java)
                        // With no config, a null list or an empty list, execution falls through to
                        // the ("", false) result.
                        if (response.actionAttributes != null && response.actionAttributes!!.isNotEmpty()) {
                            response.actionAttributes!!.forEach {
                                if (it.actionType == TaskConfigRepository.FORM_ID) {
                                    // The attribute map is set before the auto-complete flag. Both
                                    // are set synchronously on the main thread, so an observer of
                                    // the flag can already read the filled map.
                                    actionAttributeLiveData.value = assignAttributeValue(
                                        getActionAttributes(response.actionAttributes),
                                        taskDate, entityId, entityName
                                    )
                                    autoCompleteTask.value =
                                        LiveDataItem(Pair(it.actionTypeKey, true))
                                    // Leaves the subscribe lambda on the first match, so later
                                    // FORM_ID attributes are ignored and the ("", false) result
                                    // below is skipped.
                                    return@subscribe
                                }
                            }
                        }
                        autoCompleteTask.value =
                            LiveDataItem(Pair("", false))
                    },
                    {
                        autoCompleteTask.value =
                            LiveDataItem(Pair("", false))
                    }
                )
        )
    }

    /**
     * Fills the placeholders of entries already present in the map. Missing keys are not added.
     * The same map instance is mutated and returned.
     */
    fun assignAttributeValue(
        actionAttributes: MutableMap<String, Triple<String, String, String>>,
        taskDate: String?,
        entityId: String?,
        entityName: String?
    ): MutableMap<String, Triple<String, String, String>> {
        // The task date arrives in this pattern, for example a weekday abbreviation, then a
        // two-digit day, a month abbreviation and a four-digit year.
        val oldPattern = "EEE, dd MMM yyyy"
        val date = "yyyy-MM-dd"
        val apiDate = "dd/MM/yyyy"

        taskDate?.let {
            val oldDate = TimeUtils.getFormattedDate(taskDate, oldPattern, apiDate)
            val newDate = TimeUtils.getFormattedDate(taskDate, oldPattern, date)
            val triple = actionAttributes[CONFIG_TASK_DATE]
            triple?.let {
                // The second value of the triple gets the yyyy-MM-dd form and the third gets the
                // dd/MM/yyyy form. The first value, the action type key, is kept.
                actionAttributes[CONFIG_TASK_DATE] = Triple(triple.first, newDate, oldDate)
            }
        }

        // Both id and name must be non-null. Otherwise the entity entry keeps its empty values.
        if (entityId != null && entityName != null) {
            val triple = actionAttributes[CONFIG_ENTITY_ID]
            triple?.let {
                actionAttributes[CONFIG_ENTITY_ID] = Triple(triple.first, entityId, entityName)
            }
        }
        return actionAttributes
    }

    /**
     * Builds the initial attribute map with empty second and third values. Attributes with a null
     * type or key are skipped, and a later attribute with the same type replaces an earlier one.
     */
    private fun getActionAttributes(actionAttributes: List<TaskActionAttribute>?): MutableMap<String, Triple<String, String, String>> {
        val attributes = mutableMapOf<String, Triple<String, String, String>>()
        if (null == actionAttributes) return attributes
        for (action in actionAttributes) {
            if (action.actionType != null && action.actionTypeKey != null)
                attributes[action.actionType!!] = Triple(action.actionTypeKey!!, "", "")
        }
        return attributes
    }


    /**
     * Same flow as cancelTask, using the interactor's complete call.
     */
    fun completeTask(taskId: String, context: Context) {
        showProgressDialogLiveData.value = true
        disposables.add(
            taskInteractor.completeTask(taskId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { task ->
                        task?.let {
                            taskLiveData.value = task[0].toTaskView(context)
                        }
                        disposables.add(
                            Completable.fromAction {
                                task?.let {
                                    taskInteractor.updateTaskIfLocallyAvailable(task[0])
                                }
                            }
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe({
                                    showProgressDialogLiveData.value = false
                                    IncrementalLoadingUtil.setRefreshAllOrFilterTasksFlag(sharedPref.getString("appId"))
                                }, { Timber.e(it) })
                        )
                    },
                    { e ->
                        errorResponse.value = NetworkErrorUtil.handleError(e)
                        showProgressDialogLiveData.value = false
                    }
                )
        )
    }

    /**
     * Marks the task completed in local storage without a form. The Boolean result is captured in
     * a local variable and read on the main thread once the Completable finishes.
     */
    fun completeTaskOffline(taskId: String, context: Context, appId: String) {
        var taskCompleted = false
        Completable.fromAction {
            taskCompleted = taskInteractor.markTaskCompletedWithoutForm(taskId)
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                if (taskCompleted) {
                    // Reloads the changed task from the database into taskLiveData, then queues
                    // the server update with the "COMPLETED" status string.
                    getDbTask(taskId, context)
                    TaskStatusChangeWorker.taskStatusChangeWork(
                        taskId, "COMPLETED", appId
                    )
                } else
                    showToastLiveData.value =
                        context.getString(R.string.task_reassigned_or_removed)
            }, { Timber.e(it) })
    }

    /**
     * Cancelled and completed tasks show who made the change and when, formatted with the user's
     * dateTimeFormat preference. All other statuses are handled by TaskStatus.
     */
    fun getTaskStatusMessage(taskView: TaskView, context: Context): String {
        return if (taskView.status == TaskStatus.CANCELLED || taskView.status == TaskStatus.COMPLETED) {
            context.getString(
                R.string.task_status_message_in_general,
                taskView.updatedByUserName,
                TimeUtils.getFormattedDate(
                    taskView.statusUpdateTime,
                    sharedPref.getString("dateTimeFormat")
                )
            )
        } else
            TaskStatus.getTaskStatusMessage(taskView, context)
    }

    /**
     * Reads the task from local storage into taskLiveData. This is used after offline status
     * changes.
     */
    fun getDbTask(taskId: String, context: Context) {
        disposables.add(
            taskInteractor.getDbTask(taskId, context)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { task ->
                        taskLiveData.value = task
                    },
                    { e ->
                        errorResponse.value = NetworkErrorUtil.handleError(e)
                    }
                )
        )
    }

    override fun onCleared() {
        super.onCleared()
        Timber.i("onCleared")
    }

    /**
     * Mirror of completeTaskOffline for cancelling. The server update is queued with "CANCELLED".
     */
    fun cancelTaskOffline(taskId: String, context: Context, appId: String) {
        var taskCancelled = true
        Completable.fromAction {
            taskCancelled = taskInteractor.markTaskCancelled(taskId)
        }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                if (taskCancelled) {
                    getDbTask(taskId, context)
                    TaskStatusChangeWorker.taskStatusChangeWork(
                        taskId, "CANCELLED", appId
                    )
                } else
                    showToastLiveData.value =
                        context.getString(R.string.task_reassigned_or_removed)
            }, { Timber.e(it) })
    }

    /**
     * Fetches the task again through the interactor and hides progress on both success and error.
     */
    fun onTaskRefreshClicked(taskId: String, isMyTasks: Boolean, appId: String, context: Context) {
        showProgressDialogLiveData.value = true
        disposables.add(
            taskInteractor.fetchTask(taskId, isMyTasks, appId, context)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { taskView ->
                        taskLiveData.value = taskView
                        showProgressDialogLiveData.value = false
                    },
                    { e ->
                        errorResponse.value = NetworkErrorUtil.handleError(e)
                        showProgressDialogLiveData.value = false
                    }
                )
        )
    }

    fun canBeCompleted(taskView: TaskView): Boolean {
        return taskInteractor.canBeCompleted(taskView)
    }

    fun observeOfflineFormSubmission(): MutableLiveData<String> {
        return offlineFormSubmissionLiveData
    }

    /**
     * Builds the network request and the local row from the same inputs, then stores the row and
     * schedules its upload.
     */
    fun submitFormSubmission(
        appId: String,
        formSchemaVO: FormSchemaVO,
        formDataModel: FormDataModel,
        entity: Entity?,
        taskId: String?
    ) {
        // The request gets its own submittedOn in seconds, read separately from the row's
        // createdOn.
        val formSubmissionRequest = getFormSubmissionRequest(formSchemaVO, formDataModel, entity)
        val formSubmissionSync = getFormSubmissionSyncDB(appId, formSchemaVO, formDataModel, entity)
        offlineFormSubmission(formSubmissionRequest, formSubmissionSync, taskId, appId)
    }

    private fun getFormSubmissionRequest(
        formSchemaVO: FormSchemaVO,
        formDataModel: FormDataModel,
        entity: Entity?
    ): FormSubmissionRequest {
        return FormSubmissionRequest(
            formId = formSchemaVO.formId,
            submittedOn = TimeUtil.currentDateTimeInSeconds,
            formRecord = formDataModel,
            entity = entity,
            formSchemaId = formSchemaVO.formSchemaId
        )
    }

    /**
     * Inserts the submission row on io and then blocks on the returned insert result within the
     * same io thread. For this reason all UI updates in this method use postValue.
     */
    private fun offlineFormSubmission(
        formSubmissionRequest: FormSubmissionRequest,
        formSubmission: DbFormSubmission,
        taskId: String?,
        appId: String
    ) {
        Single.fromCallable { (formInteractor.insertSubmissionSync(formSubmission)) }
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
            .subscribe({ formSubmissionSync ->
                val rowId = try {
                    formSubmissionSync.blockingGet()
                } catch (e: Exception) {
                    Timber.e(e)
                    null
                }
                if (rowId != null) {
                    // Upload only starts once the row exists, so the worker works from a stored
                    // row id.
                    FormSubmissionWorker.retryFormSubmission(
                        formSubmissionRequest, formSubmission.id, taskId, appId
                    )
                    // Marks that the task has a submitted form, when the submission belongs to a
                    // task.
                    taskId?.let { taskInteractor.updateFormSubmittedFlag(taskId, true) }
                    // Sends the submission id to the screen, which uses the same id that the
                    // worker received.
                    offlineFormSubmissionLiveData.postValue(formSubmission.id)
                    showProgressDialogLiveData.postValue(false)
                } else {
                    showToastLiveData.postValue(
                        MyApplication.get().appContext.getString(R.string.internal_client_error))
                    showProgressDialogLiveData.postValue(false)
                }
            }, {
                Timber.e(it)
                showToastLiveData.postValue(
                    MyApplication.get().appContext.getString(R.string.internal_client_error))
                showProgressDialogLiveData.postValue(false)
            })
    }

    /**
     * Converts the form into a DbFormSubmission marked as not yet submitted. The form id, name and
     * schema id must be non-null, and when an entity is given its id and name must be too.
     * Otherwise the !! calls throw.
     */
    private fun getFormSubmissionSyncDB(
        appId: String,
        formSchemaVO: FormSchemaVO,
        formDataModel: FormDataModel,
        entity: Entity?
    ): DbFormSubmission {
        val formSubmissionSync = DbFormSubmission()
        // The row id is derived from AuthUtils.authToken and the current time in seconds.
        formSubmissionSync.id = AuthUtils.authToken.plus(TimeUtil.currentDateTimeInSeconds).toString()
        formSubmissionSync.appId = appId
        formSubmissionSync.formId = formSchemaVO.formId!!
        formSubmissionSync.formName = formSchemaVO.formName!!
        formSubmissionSync.formSchemId = formSchemaVO.formSchemaId!!
        // The form data is stored as a Gson JSON string.
        formSubmissionSync.formSubmissionData = Gson().toJson(formDataModel).toString()
        // Seconds times 1000 store milliseconds, like the other timestamps.
        formSubmissionSync.createdOn = (TimeUtil.currentDateTimeInSeconds) * 1000
        entity?.let {
            formSubmissionSync.entityId = entity.entityId!!
            formSubmissionSync.entityName = entity.entityName!!
        }
        formSubmissionSync.isSubmitted = false

        // Saves the id of the row just built, so it matches the id that offlineFormSubmission
        // posts.
        formSubmissionKey = formSubmissionSync.id
        return formSubmissionSync
    }

    /**
     * Tries the locally stored form schema first and falls back to the server only when the local
     * list is empty.
     */
    fun fetchFormDataFromLocal(appId: String, formId: String) {
        disposables.add(
            formInteractor.getFormData(appId, formId, "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response ->
                        if (response.isNotEmpty() && response.size > 0) {
                            // Only the first schema in the list is used.
                            formData.postValue(response[0])
                            showProgressDialogLiveData.postValue(false)
                        } else
                            fetchFormData(appId, formId)
                    },
                    { e ->
                        showProgressDialogLiveData.value = false
                        errorResponse.value = NetworkErrorUtil.handleError(e)
                    }

                )
        )
    }

    /**
     * Network loading needs connectivity. Without it, the user gets a toast and progress is turned
     * off instead of a request being made.
     */
    private fun fetchFormData(appId: String, formId: String) {
        showProgressDialogLiveData.value = true
        if (AppUtil.isNetworkAvailable(MyApplication.get().appContext)) {
            applyFormDataSchedulers(appId, formId)
        } else {
            showToastLiveData.value =
                MyApplication.get().appContext.getString(R.string.operation_requires_network)
            showProgressDialogLiveData.value = false
        }
    }

    /**
     * The server response is written to the database inside map, on the io thread, and the stored
     * result is posted from there. This is why the success callback below has nothing to do.
     */
    private fun applyFormDataSchedulers(appId: String, formId: String) {
        disposables.add(
            formInteractor.getSvcFormData(appId, formId, "")
                .map { formListItemResponse ->
                    formInteractor.updateFormDataToDB(
                        appId,
                        formId,
                        "",
                        formListItemResponse
                    ).let {
                        // Blocks until the database update emits its first value, and posts that
                        // stored schema.
                        formData.postValue(it.blockingFirst())
                        showProgressDialogLiveData.postValue(false)
                    }
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {

                    },
                    { e ->
                        errorResponse.value =
                            NetworkErrorUtil.handleError(e)
                        showProgressDialogLiveData.postValue(false)
                    }
                )
        )
    }

    companion object {
        const val CONFIG_TASK_DATE = "taskDate"
        const val CONFIG_ENTITY_ID = "entityId"
    }

    /**
     * Turns recurrence text into a readable message. With "WEEKS" the weekly format is used.
     * Otherwise day names are tried, then a monthly "ordinal day" pair. For example,
     * "MONDAY,FRIDAY" gives "Monday, Friday" in recurs_every_day, and "DAILY" gives recurs_daily.
     */
    fun getTaskRecurrenceText(cronString: String?, context: Context): String {
        cronString ?: return ""
        if (cronString.contains("WEEKS")) {
            return getWeeklyRecurrenceText(cronString, context)
        }
        // For a monthly string such as "1st MONDAY" there is no comma, so the single item maps to
        // "". The text stays empty and control reaches the monthly branch.
        val days = cronString.trim().split(",")
        if (days.isEmpty()) return ""
        var weeklyRecurrence = ""
        for (day in days) {
            if (weeklyRecurrence.isNotEmpty())
                weeklyRecurrence += ", "
            weeklyRecurrence += getCronDayValue(day)
        }
        if (weeklyRecurrence.isNotEmpty()) {
            // When "DAILY" appears among the days, the daily message replaces the list.
            return if (weeklyRecurrence.contains("Daily"))
                context.getString(R.string.recurs_daily)
            else
                context.getString(R.string.recurs_every_day, weeklyRecurrence)
        }
        try {
            val monthRecurrence = cronString.split(" ")
            // Only a two-part string such as "1st MONDAY" gives a monthly message, here with "1st"
            // and "Monday". Any other shape returns "".
            if (monthRecurrence.size == 2) {
                return context.getString(
                    R.string.recurs_month_message,
                    getCronMonthValue(monthRecurrence[0]), getCronDayValue(monthRecurrence[1])
                )
            }
        } catch (e: Exception) {
            return ""
        }
        return ""
    }

    /**
     * Expects the day list first and the week gap as the second to last part. For example,
     * "MONDAY,WEDNESDAY 2 WEEKS" gives "Monday, Wednesday" with the plural for 2 weeks. A gap that
     * is not a number, or too few parts, throws and returns "".
     */
    private fun getWeeklyRecurrenceText(cronString: String, context: Context): String {
        return try {
            val weeklyCron = cronString.split(" ")
            val weekGap = weeklyCron[weeklyCron.size - 2].toInt()
            val daysArray = weeklyCron[0].split(",")
            var weeklyRecurrence = ""
            for (day in daysArray) {
                if (!weeklyRecurrence.isBlank())
                    weeklyRecurrence += ", "
                weeklyRecurrence += getCronDayValue(day)
            }
            context.getString(
                R.string.recurs_weeks_message,
                weeklyRecurrence,
                context.resources.getQuantityString(
                    R.plurals.plural_weeks,
                    weekGap, weekGap
                )
            )
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * Maps upper-case cron day names to display names. An unknown value gives "".
     */
    private fun getCronDayValue(day: String): String {
        return when (day) {
            "MONDAY" -> "Monday"
            "TUESDAY" -> "Tuesday"
            "WEDNESDAY" -> "Wednesday"
            "THURSDAY" -> "Thursday"
            "FRIDAY" -> "Friday"
            "SATURDAY" -> "Saturday"
            "SUNDAY" -> "Sunday"
            "DAILY" -> "Daily"
            else -> ""
        }
    }

    /**
     * Lower-cases the input first, so "1ST" and "1st" both map to "1st". Ordinals beyond the fifth
     * and other text give "".
     */
    private fun getCronMonthValue(month: String): String {
        return when (month.lowercase(Locale.getDefault())) {
            "1st" -> "1st"
            "2nd" -> "2nd"
            "3rd" -> "3rd"
            "4th" -> "4th"
            "5th" -> "5th"
            else -> ""
        }
    }

    fun observeEntityData(): MutableLiveData<List<Store>> = entityData
    /**
     * Loads the stores for entity selection. An error still delivers an empty list, so observers
     * always get a value to show.
     */
    fun getEntityData() {
        disposables.add(
            StoreRepository()
                .getStores()
                .observeOn(
                    AndroidSchedulers.mainThread()
                )
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : DisposableSingleObserver<List<Store>>() {
                    override fun onSuccess(entityList: List<Store>) {
                        entityData.value = entityList
                    }

                    override fun onError(e: Throwable) {
                        entityData.value = arrayListOf()
                        Timber.e(e)
                        ESLog.e(TAG, "getEntityData() ${e.localizedMessage}")
                    }
                })
        )
    }

    /**
     * A task is overdue when its end time, converted by TimeUtils.getMillis, is earlier than the
     * current system time.
     */
    fun isOverDue(endTime: String?): Boolean =
        TimeUtils.getMillis(endTime) < System.currentTimeMillis()

}
