/*
 * Backs a task list screen: in my-tasks mode it reads tasks from the local database and starts
 * background downloads, otherwise it pages pending or filtered tasks from a remote query. Each
 * batch goes through updateList, which appends to either taskList or filteredTaskList depending on
 * isFilterApplied, recolors pending tasks and publishes the result to taskListLiveData. Refresh,
 * filter and scroll paging share the page counter, the allowLoading gate, isMoreData and
 * appliedFilterKeyValuePair, so each entry point resets these before its first request. Call
 * setMyTaskFlag before initialize, and setFragmentVisibility before onRefreshClicked, because both
 * methods branch on those flags.
 */
package com.solrania.snapshot.task.viewmodel

import android.app.Application
import android.content.Context
import android.text.SpannableStringBuilder
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import com.solrania.snapshot.R
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.AppUtil
import com.solrania.snapshot.common.Constants
import com.solrania.snapshot.common.IncrementalLoadingUtil
import com.solrania.snapshot.common.TimeUtils
import com.solrania.snapshot.common.appendWithColor
import com.solrania.snapshot.data.StoreRepository
import com.solrania.snapshot.network.ErrorResponse
import com.solrania.snapshot.network.NetworkErrorUtil
import com.solrania.snapshot.repository.SharedPref
import com.solrania.snapshot.task.domain.TaskInteractor
import com.solrania.snapshot.task.domain.TaskInteractorImpl
import com.solrania.snapshot.task.model.TaskConfigVO
import com.solrania.snapshot.task.model.TaskResponse
import com.solrania.snapshot.task.model.TaskStatus
import com.solrania.snapshot.task.model.TaskView
import com.solrania.snapshot.task.model.toTaskView
import com.solrania.snapshot.task.repository.TaskRepositoryImpl
import com.solrania.snapshot.view.AndroidBaseViewModel
import com.solrania.snapshot.view.LiveDataItem
import com.solrania.snapshot.worker.RxBus
import com.solrania.snapshot.worker.RxEvent
import com.solrania.snapshot.worker.RxEvent.EventTaskDownload
import com.solrania.snapshot.worker.RxEvent.EventTaskReload
import com.solrania.snapshot.worker.SyncType
import com.solrania.snapshot.worker.SyncWorker
import com.solrania.snapshot.worker.TaskDownloadWorker
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import timber.log.Timber

/**
 * Rx results are observed on the main thread, so those callbacks write LiveData with value, while
 * event-bus callbacks use postValue because the thread they run on is not fixed here.
 */
class TaskViewModel(application: Application): AndroidBaseViewModel(application) {

    private val taskInteractor: TaskInteractor = TaskInteractorImpl(TaskRepositoryImpl())
    /**
     * Set by onRefreshClicked and consumed once by updateList, which then clears taskList so the
     * first page after a refresh replaces the old rows instead of being appended to them.
     */
    private var isRefreshCalled: Boolean = false
    private var isFragmentVisible: Boolean = false
    private var taskList: MutableList<TaskView> = mutableListOf()
    private var filteredTaskList: MutableList<TaskView> = mutableListOf()
    private val context: Context = (application as MyApplication).applicationContext
    /**
     * Offset sent with the next scroll request, recomputed after every batch as the list size
     * divided by Constants.TASK_SIZE.
     */
    private var page = 0
    /**
     * Chooses filteredTaskList over taskList in updateList and getItemSize, and decides whether
     * getOnScrollParameter copies the applied filters into the request.
     */
    private val isFilterApplied = AtomicBoolean()
    /**
     * Gate against overlapping loads: onScrolled and onApplyFilter clear it, updateList and the
     * error branch of loadTasks set it again, and while it is false onRefreshClicked does nothing.
     */
    private val allowLoading = AtomicBoolean(true)
    private var isMyTasks = false
    /**
     * Set by showPendingTasks; while true, onScrolled never pages. Only onClearFilter resets it.
     */
    private var isPendingTaskShown = false
    /**
     * True while the last remote page came back full; onScrolled stops requesting once it is
     * false.
     */
    private var isMoreData = true
    private var appliedFilterKeyValuePair: MutableMap<String, String> = mutableMapOf()
    /**
     * Lets only the first loadFromDatabase result start a download with a progress dialog when the
     * database is empty.
     */
    private var loadFromRemote = true
    /**
     * Used as a busy flag so that loadDbTask does not start a second database read while one is
     * still running.
     */
    private var lock = ReentrantLock()
    private val sharedPref: SharedPref = MyApplication.get().sharedPref

    private val taskReloadLiveData = MutableLiveData<LiveDataItem<EventTaskReload>>()
    fun observeTaskReload(): MutableLiveData<LiveDataItem<EventTaskReload>> = taskReloadLiveData
    private val taskDownloadLiveData = MutableLiveData<LiveDataItem<EventTaskDownload>>()
    fun observeTaskDownload(): MutableLiveData<LiveDataItem<EventTaskDownload>> = taskDownloadLiveData
    private val errorResponseLiveData = MutableLiveData<LiveDataItem<ErrorResponse>>()
    fun observeErrorResponse(): MutableLiveData<LiveDataItem<ErrorResponse>> = errorResponseLiveData
    private val taskConfigLiveData = MutableLiveData<LiveDataItem<TaskConfigVO>>()

    fun observeTaskConfigLiveData(): MutableLiveData<LiveDataItem<TaskConfigVO>> = taskConfigLiveData

    fun setMyTaskFlag(flag: Boolean) {
        isMyTasks = flag
    }

    init {

        // Each bus event is wrapped in a LiveDataItem and forwarded unchanged to its matching
        // LiveData.
        disposables.add(RxBus.listen(EventTaskReload::class.java).subscribe {
            taskReloadLiveData.postValue(LiveDataItem(it))
        })

        disposables.add(RxBus.listen(EventTaskDownload::class.java).subscribe {
            taskDownloadLiveData.postValue(LiveDataItem(it))
        })

        disposables.add(RxBus.listen(ErrorResponse::class.java).subscribe {
            errorResponseLiveData.postValue(LiveDataItem(it))
        })

        disposables.add(RxBus.listen(RxEvent.DownloadProgress::class.java).subscribe {
            // Only TASKS_CONFIG progress is handled: START and IN_PROGRESS post the download
            // message, SUCCESS posts a hide-layout item, FAILURE posts the error message, and any
            // other status posts nothing.
            if (it.requestType == SyncType.TASKS_CONFIG) {
                if (it.status == RxEvent.API_REQUEST_STATUS.START ||
                    it.status == RxEvent.API_REQUEST_STATUS.IN_PROGRESS
                ) {
                    taskConfigLiveData.postValue(
                        LiveDataItem(
                            TaskConfigVO(
                                context.getString(R.string.task_config_download_message),
                                true
                            )
                        )
                    )
                } else if (it.status == RxEvent.API_REQUEST_STATUS.SUCCESS) {
                    taskConfigLiveData.postValue(LiveDataItem(TaskConfigVO(hideLayout = true)))
                } else if (it.status == RxEvent.API_REQUEST_STATUS.FAILURE) {
                    taskConfigLiveData.postValue(
                        LiveDataItem(
                            TaskConfigVO(
                                context.getString(R.string.task_config_error_message),
                                false, true, false
                            )
                        )
                    )
                }
            }
        })

    }

    private val taskListLiveData = MutableLiveData<List<TaskView>>()

    fun observeTaskList(): MutableLiveData<List<TaskView>> {

        return taskListLiveData

    }

    private val appliedFilterLiveData = MutableLiveData<SpannableStringBuilder>()

    fun observeAppliedFilter(): MutableLiveData<SpannableStringBuilder> {
        return appliedFilterLiveData
    }

    /**
     * Written only by initializeEntityCount.
     */
    private val _entityFieldVisible = MutableLiveData<Boolean>()
    fun observeEntityFieldVisibility(): MutableLiveData<Boolean> {
        return _entityFieldVisible
    }

    fun isFilterApplied(): Boolean {
        return isFilterApplied.get()
    }

    /**
     * The list is the task_status label followed by All, Pending, Completed and Cancelled, in that
     * fixed order; updateTaskColor compares filter values against these same localized strings.
     */
    fun getTaskStatus(): List<String> {
        val list: MutableList<String> = mutableListOf()
        list.add(context.getString(R.string.task_status))
        list.add(context.getString(R.string.text_all))
        list.add(context.getString(R.string.pending))
        list.add(context.getString(R.string.completed))
        list.add(context.getString(R.string.cancelled))
        return list
    }

    fun isFilterResourceVisible(): Boolean {
        return !isMyTasks
    }

    /**
     * Resets the pending-sync text, then either reads the database (my-tasks) or requests page 0
     * of pending tasks from the server.
     */
    fun initialize() {
        initializeEntityCount()
        hasAnyPendingSync()
        val filterKeyValuePair: MutableMap<String, String> = mutableMapOf()
        if (isMyTasks) {
            filterKeyValuePair["resourceId"] = sharedPref.getString("uid")
            loadFromDatabase()
        } else {
            filterKeyValuePair["status"] = context.getString(R.string.pending)
            loadTasks(0, filterKeyValuePair)
        }
    }

    /**
     * taskList is cleared first so that showDbTask rebuilds it from the database rows rather than
     * appending them to earlier ones.
     */
    private fun loadFromDatabase() {
        taskList.clear()
        disposables.add(
            taskInteractor.getDbTasks(getApplication(), sharedPref.getString("appId")).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    // An empty database on the first call starts a one-year download and shows
                    // progress only when a network is available; otherwise the rows are shown and
                    // a download still starts if IncrementalLoadingUtil reports the tasks as not
                    // refreshed.
                    if (it.isEmpty() && loadFromRemote) {
                        if (AppUtil.isNetworkAvailable(context)) {
                            showProgressDialogLiveData.value = true
                        }
                        TaskDownloadWorker.downloadTask(
                            0,
                            TimeUtils.getUTCDateTimeFromTimeMills(TimeUtils.getLastYearTimeMillis()),
                            sharedPref.getString("appId")
                        )
                    } else {
                        showDbTask(it)

                        if (!IncrementalLoadingUtil.isTaskRefreshed(sharedPref.getString("appId"))) {
                            TaskDownloadWorker.downloadTask(
                                0,
                                TimeUtils.getUTCDateTimeFromTimeMills(TimeUtils.getLastYearTimeMillis()),
                                sharedPref.getString("appId")
                            )
                        }
                    }
                    // From now on an empty result goes through the else branch and shows an empty
                    // list rather than a progress dialog.
                    loadFromRemote = false
                }, {
                    errorResponse.value = NetworkErrorUtil.handleError(it)
                    showProgressDialogLiveData.value = false
                })
        )
    }

    private var hasPendingTask = ""
    private val hasPendingSyncTask = MutableLiveData<String>()
    fun observerPendingSyncTask(): MutableLiveData<String> {
        return hasPendingSyncTask
    }

    fun setPendingSyncView() {
        hasPendingSyncTask.value = hasPendingTask
    }

    /**
     * Clears the pending-sync message; the actual count is filled in later by hasPendingTasks.
     */
    private fun hasAnyPendingSync() {
        hasPendingTask = ""
        hasPendingSyncTask.value = hasPendingTask
    }

    /**
     * Sorts a copy by start time and marks the earliest pending task whose date is today or
     * earlier (days difference <= 0) with th_orange. A pending task with a null taskDateInMillis
     * makes the !! throw. updateList then appends the rows and runs updateTaskColor on them.
     */
    private fun showDbTask(it: List<TaskView>) {
        val taskList: MutableList<TaskView> = mutableListOf()
        taskList.addAll(it)
        if (taskList.size > 1) {
            taskList.sortBy { TimeUtils.getMillis(it.startTime) }
        }
        val scheduledTaskView = taskList.firstOrNull {
            it.status == TaskStatus.PENDING &&
                    TimeUtils.getDaysDifference(it.taskDateInMillis!!) <= 0
        }
        scheduledTaskView?.taskColor = R.color.th_orange
        scheduledTaskView?.taskStatusMessageColor = R.color.th_orange
        taskListLiveData.value = updateList(taskList)
        showProgressDialogLiveData.value = false
    }

    /**
     * A call made while a read is in flight is ignored. The lock is released in both callbacks,
     * which run on the main thread, so this must also be called on the main thread:
     * ReentrantLock.unlock throws IllegalMonitorStateException when the calling thread is not the
     * owner.
     */
    fun loadDbTask() {
        if (!lock.isLocked) {
            lock.lock()
            taskList.clear()
            showProgressDialogLiveData.value = true
            disposables.add(taskInteractor.getDbTasks(getApplication(), sharedPref.getString("appId"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    showDbTask(it)
                    if (lock.isLocked) {
                        lock.unlock()
                    }
                }, {
                    errorResponse.value = NetworkErrorUtil.handleError(it)
                    showProgressDialogLiveData.value = false
                    if (lock.isLocked) {
                        lock.unlock()
                    }
                }
                ))
            // Runs right after subscribing, before either callback has fired.
            Timber.d("loadDbTask unlocked")
        }

    }

    /**
     * Re-enables loading for every batch, then appends to the filtered list or, after a refresh,
     * clears and refills taskList.
     */
    private fun updateList(it: List<TaskView>): MutableList<TaskView> {
        allowLoading.set(true)
        val taskList = if (isFilterApplied.get()) {
            updateFilterTasks(it)
        } else {
            if (isRefreshCalled) {
                taskList.clear()
                isRefreshCalled = false
            }
            updateTasks(it)
        }
        return taskList
    }

    private fun updateFilterTasks(it: List<TaskView>): MutableList<TaskView> {
        Timber.i("updateFilterTasks " + it.size)
        // page is computed from the combined size before appending. For example, with TASK_SIZE
        // 20, 20 held plus 20 new gives page 2, while 20 plus 7 gives 1; a short page also sets
        // isMoreData false, so the rounded-down offset is not requested again by scrolling.
        page = (filteredTaskList.size + it.size) / Constants.TASK_SIZE
        filteredTaskList.addAll(it)
        // updateTaskColor returns a new list that holds the same TaskView objects, so this
        // replaces the field, not the tasks.
        filteredTaskList = updateTaskColor(filteredTaskList, getApplication())
        appliedFilterLiveData.value = getAppliedFilterText()
        return filteredTaskList
    }

    /**
     * The status line is always "Status: Pending" here, whatever mode is active.
     */
    private fun updateTasks(it: List<TaskView>): MutableList<TaskView> {
        page = (taskList.size + it.size) / Constants.TASK_SIZE
        taskList.addAll(it)
        taskList = updateTaskColor(taskList, getApplication())

        val appliedFilter = SpannableStringBuilder()

        appliedFilter.appendWithColor(
            ContextCompat.getColor(
                getApplication(),
                R.color.th_grey
            ),
            getApplication<MyApplication>().getString(R.string.status)
        )
        appliedFilter.append(":").append(" ")

        appliedFilter.appendWithColor(
            ContextCompat.getColor(getApplication(), R.color.th_grey_light),
            getApplication<MyApplication>().getString(R.string.pending)
        )
        appliedFilterLiveData.value = appliedFilter
        // taskList keeps every status, so page and getItemSize count non-pending rows too, while
        // the screen only receives the pending ones.
        return taskList.filter { it.status == TaskStatus.PENDING }.toMutableList()
    }

    /**
     * Outside my-tasks the entity field is always visible; in my-tasks it is visible only when the
     * store count exceeds 1. Errors are only logged.
     */
    private fun initializeEntityCount() {
        disposables.add(
            StoreRepository().count().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe({
                    if (!isMyTasks){
                        _entityFieldVisible.value = true
                    } else {
                        _entityFieldVisible.value = it > 1
                    }
                }, {
                    Timber.d(it)
                })
        )
    }

    /**
     * The count is passed twice to getQuantityString: once to choose the plural form and once as
     * the format argument. A count of zero posts an empty string.
     */
    fun hasPendingTasks(appId: String) {
        disposables.add(
            taskInteractor.getSubmittedTaskCount(appId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe({
                    if (it > 0) {
                        hasPendingSyncTask.value = getApplication<Application>()
                            .resources.getQuantityString(
                                R.plurals.tasks_are_yet_to_sent_to_server,
                                it,
                                it
                            )
                    } else {
                        hasPendingSyncTask.value = ""
                    }
                }, {
                    errorResponse.value = NetworkErrorUtil.handleError(it)
                })
        )
    }

    /**
     * Writes "offset" into the caller's map, so callers pass a fresh map. The progress dialog is
     * shown only for page 0, which keeps scroll loads silent.
     */
    fun loadTasks(page: Int, filterKeyValuePair: MutableMap<String, String>) {
        if (page == 0) {
            showProgressDialogLiveData.value = true
        }
        filterKeyValuePair["offset"] = page.toString()
        disposables.add(
            taskInteractor.getTasks(filterKeyValuePair, null)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A null result list or a short page ends paging. For example, a full
                    // TASK_SIZE page keeps isMoreData true.
                    isMoreData = it.filterTaskResults != null && it.filterTaskResults!!.size == Constants.TASK_SIZE
                    taskListLiveData.value = updateList(it.filterTaskResults.convertToViewObjects())
                    showProgressDialogLiveData.value = false
                }, {
                    // allowLoading is set again here because updateList, which normally sets it,
                    // does not run on failure.
                    errorResponse.value = NetworkErrorUtil.handleError(it)
                    showProgressDialogLiveData.value = false
                    allowLoading.set(true)
                })
        )
    }

    /**
     * A null list gives an empty result, and tasks whose toTaskView returns null are dropped.
     */
    private fun List<TaskResponse>?.convertToViewObjects(): MutableList<TaskView> {
        val tasks = mutableListOf<TaskView>()
        this?.forEach {
            it.toTaskView(getApplication())?.let { task ->
                tasks.add(task)
            }
        }
        return tasks
    }

    /**
     * Copies only the references, so the color changes below also show in the list that was passed
     * in. Pending tasks get their status color and message, then one due-today-or-earlier pending
     * task is marked th_orange according to the applied status filter.
     */
    private fun updateTaskColor(
        taskList: MutableList<TaskView>,
        context: Context
    ): MutableList<TaskView> {
        val updatedList: MutableList<TaskView> = mutableListOf()
        updatedList.addAll(taskList)
        for (task in updatedList) {
            if (task.status == TaskStatus.PENDING) {
                task.taskColor = TaskStatus.getTaskColor(task.status)
                task.taskStatusMessage = TaskStatus.getTaskStatusMessage(task, context)
            }
        }
        val status = appliedFilterKeyValuePair["status"]
        Timber.d("updateTaskColor $status")
        // The unfiltered my-tasks view is sorted by start time and its earliest due pending task
        // is marked.
        if ((status == null && isMyTasks)) {
            if (updatedList.size > 1) {
                updatedList.sortBy { TimeUtils.getMillis(it.startTime) }
            }
            val scheduledTaskView =
                updatedList.firstOrNull {
                    it.status == TaskStatus.PENDING &&
                            TimeUtils.getDaysDifference(it.taskDateInMillis!!) <= 0
                }
            scheduledTaskView?.taskColor = R.color.th_orange
            scheduledTaskView?.taskStatusMessageColor = R.color.th_orange
        } else if ((status == null && !isMyTasks && appliedFilterKeyValuePair.isEmpty()) ||
            status == context.getString(R.string.pending)
        ) {
            val scheduledTaskView =
                updatedList.firstOrNull {
                    it.status == TaskStatus.PENDING &&
                            TimeUtils.getDaysDifference(it.taskDateInMillis!!) <= 0
                }
            scheduledTaskView?.taskColor = R.color.th_orange
            scheduledTaskView?.taskStatusMessageColor = R.color.th_orange
        } else if (status == context.getString(R.string.completed) ||
            status == context.getString(R.string.cancelled) ||
            status == context.getString(R.string.text_all) || status == null
        ) {
            val scheduledTaskView =
                updatedList.lastOrNull {
                    it.status == TaskStatus.PENDING &&
                            TimeUtils.getDaysDifference(it.taskDateInMillis!!) <= 0
                }
            scheduledTaskView?.taskColor = R.color.th_orange
            scheduledTaskView?.taskStatusMessageColor = R.color.th_orange
        }
        return updatedList
    }

    /**
     * An empty map is ignored. The map is kept by reference, not copied, so a later onClearFilter
     * or onRefreshClicked also clears the caller's map. allowLoading stays false until the first
     * filtered page arrives.
     */
    fun onApplyFilter(filterKeyValuePair: MutableMap<String, String>) {

        if (filterKeyValuePair.isNotEmpty()) {
            isFilterApplied.set(true)
            allowLoading.set(false)
            appliedFilterKeyValuePair = filterKeyValuePair
            filteredTaskList.clear()
            loadTasks(0, getOnScrollParameter())
        }

    }

    /**
     * my-tasks mode resets paging and rereads the database. Otherwise onRefreshClicked reloads,
     * but only when its own guards (loading allowed, network available, fragment visible) pass.
     */
    fun onClearFilter(appId: String) {
        isFilterApplied.set(false)
        isPendingTaskShown = false
        appliedFilterKeyValuePair.clear()
        if (isMyTasks) {
            page = 0
            taskList.clear()
            isMoreData = true
            loadDbTask()
        } else {
            onRefreshClicked()
        }
        hasPendingTasks(appId)
    }

    private val resetFilterViewLiveData = MutableLiveData<LiveDataItem<Boolean>>()
    fun observeResetFilterViewLiveData(): MutableLiveData<LiveDataItem<Boolean>> {
        return resetFilterViewLiveData
    }

    /**
     * Returns without any change when a load is already running or there is no network, and with
     * only the toast when offline.
     */
    fun onRefreshClicked() {
        if (!allowLoading.get()) return
        if (!AppUtil.isNetworkAvailable(getApplication())) {
            toastLiveData.value =
                LiveDataItem(getApplication<MyApplication>().getString(R.string.operation_requires_network))
            return
        }
        if (isFragmentVisible) {
            // Marks the refresh so that updateList replaces taskList instead of appending to it.
            isRefreshCalled = true
            filteredTaskList.clear()
            isFilterApplied.set(false)
            appliedFilterKeyValuePair.clear()
            resetFilterViewLiveData.value = LiveDataItem(true)
            val filterKeyValuePair: MutableMap<String, String> = mutableMapOf()
            if (isMyTasks) {
                filterKeyValuePair["resourceId"] = sharedPref.getString("uid")
            } else {
                filterKeyValuePair["status"] = context.getString(R.string.pending)
            }
            page = 0
            isMoreData = true

            if (isMyTasks) {
                if (AppUtil.isNetworkAvailable(context)) {
                    showProgressDialogLiveData.value = true
                }
                // my-tasks refreshes through the download worker rather than a direct query,
                // starting from a date one year back.
                TaskDownloadWorker.downloadTask(
                    page,
                    TimeUtils.getUTCDateTimeFromTimeMills(TimeUtils.getLastYearTimeMillis()),
                    sharedPref.getString("appId")
                )
            } else {
                loadTasks(page, filterKeyValuePair)
            }
        }
    }

    fun setFragmentVisibility(fragmentVisible: Boolean) {
        isFragmentVisible = fragmentVisible
    }

    /**
     * Returns true only when a request was started. The position check lets a load through once
     * the last visible item plus the visible count reaches the total, e.g. total 40, last 25,
     * visible 15.
     */
    fun onScrolled(totalItemCount: Int, lastVisibleItem: Int, visibleItemCount: Int): Boolean {
        if (!allowLoading.get() || isPendingTaskShown) return false
        if (totalItemCount > lastVisibleItem + visibleItemCount) return false
        // Loading stops at 500 items. The toast tells apart a missing network, the size cap and
        // the end of the data.
        return if (AppUtil.isNetworkAvailable(getApplication()) && getItemSize() < Constants.TASK_MAX_SIZE_IN_LOCAL && isMoreData) {
            // Stays false until updateList runs on a successful response, or the request fails.
            allowLoading.set(false)
            loadTasks(page, getOnScrollParameter())
            true
        } else {
            // The toasts are checked in order: no network first, then the size cap (more data
            // exists but the local limit was hit), then the end of the data.
            if (!AppUtil.isNetworkAvailable(getApplication()))
                toastLiveData.value =
                    LiveDataItem(getApplication<MyApplication>().getString(R.string.operation_requires_network))
            else if (isMoreData)
                toastLiveData.value =
                    LiveDataItem(getApplication<MyApplication>().getString(R.string.download_limit_reached))
            else
                toastLiveData.value =
                    LiveDataItem(getApplication<MyApplication>().getString(R.string.no_more_data))
            false
        }
    }

    /**
     * Builds a new map on each call, so the "offset" that loadTasks writes never reaches
     * appliedFilterKeyValuePair. In my-tasks mode resourceId overrides any filter value, and
     * filtered requests outside my-tasks get no forced status.
     */
    private fun getOnScrollParameter(): MutableMap<String, String> {
        val filterKeyValuePair: MutableMap<String, String> = mutableMapOf()
        if (isFilterApplied.get()) {
            filterKeyValuePair.putAll(appliedFilterKeyValuePair)
        }
        if (isMyTasks)
            filterKeyValuePair["resourceId"] = sharedPref.getString("uid")
        if (!isMyTasks && !isFilterApplied.get()) {
            filterKeyValuePair["status"] = context.getString(R.string.pending)
        }
        return filterKeyValuePair
    }

    /**
     * Measures the list that is currently being paged, compared against TASK_MAX_SIZE_IN_LOCAL in
     * onScrolled.
     */
    private fun getItemSize(): Int {
        return if (isFilterApplied.get()) {
            filteredTaskList.size
        } else {
            taskList.size
        }
    }

    /**
     * Shows the tasks in taskList whose isSubmitted is true, ignoring filteredTaskList, and stops
     * scroll paging until the filter is cleared.
     */
    fun showPendingTasks() {
        taskListLiveData.value = getPendingTasks(taskList)
        isPendingTaskShown = true
    }

    private fun getPendingTasks(taskList: MutableList<TaskView>): MutableList<TaskView> {
        val pendingTaskList: MutableList<TaskView> = mutableListOf()
        for (task in taskList) {
            if (task.isSubmitted) {
                pendingTaskList.add(task)
            }
        }
        return pendingTaskList
    }

    private fun getAppliedFilterText(): SpannableStringBuilder {
        return getFilterText(appliedFilterKeyValuePair)
    }

    /**
     * A showPendingSyncTasks key replaces all other text. Otherwise the labels come out in a fixed
     * order (plan, entity, resource, status, fromDate, toDate), three spaces apart. For example,
     * {status=Pending, plan=P1} gives "Plan: P1   Status: Pending".
     */
    private fun getFilterText(filterMap: MutableMap<String, String>): SpannableStringBuilder {

        val appliedFilterText = SpannableStringBuilder()

        if (filterMap["showPendingSyncTasks"] != null) {
            appliedFilterText.appendWithColor(
                ContextCompat.getColor(getApplication(), R.color.th_grey_light),
                getApplication<MyApplication>().getString(R.string.tasks_yet_to_be_sent_to_server)
            )
            return appliedFilterText
        }

        addFilterText(
            appliedFilterText,
            getApplication<MyApplication>().getString(R.string.plan),
            filterMap["plan"]
        )
        addFilterText(
            appliedFilterText, getApplication<MyApplication>().getString(R.string.entity),
            filterMap["entity"]
        )
        addFilterText(
            appliedFilterText, getApplication<MyApplication>().getString(R.string.resource),
            filterMap["resource"]
        )
        addFilterText(
            appliedFilterText, getApplication<MyApplication>().getString(R.string.status),
            filterMap["status"]
        )
        addFilterText(
            appliedFilterText, getApplication<MyApplication>().getString(R.string.from),
            filterMap["fromDate"]
        )
        addFilterText(
            appliedFilterText, getApplication<MyApplication>().getString(R.string.to),
            filterMap["toDate"]
        )

        // Shown when none of the six keys is present, e.g. a filter that only sets resourceId.
        if (appliedFilterText.isEmpty()) {
            appliedFilterText.append(getApplication<MyApplication>().getString(R.string.no_filter_applied))
        }

        return appliedFilterText
    }

    /**
     * A null value adds nothing, and the separator is written only when some text is already
     * present.
     */
    private fun addFilterText(
        appliedFilterText: SpannableStringBuilder,
        filterKey: String,
        filterValue: String?
    ) {
        filterValue?.let {
            if (appliedFilterText.isNotEmpty()) appliedFilterText.append("   ")
            appliedFilterText.appendWithColor(
                ContextCompat.getColor(
                    getApplication(),
                    R.color.th_grey
                ), filterKey
            )
            appliedFilterText.append(":").append(" ")
            appliedFilterText.appendWithColor(
                ContextCompat.getColor(getApplication(), R.color.th_grey_light),
                filterValue
            )
        }
    }

    /**
     * The count returned here is not used; on success hasPendingTasks queries it again and posts
     * the message.
     */
    fun checkForReRender(appId: String) {
        Timber.d("checkForReRender")
        disposables.add(
            taskInteractor.getSubmittedTaskCount(appId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    hasPendingTasks(appId)
                }, {
                    errorResponse.value = NetworkErrorUtil.handleError(it)
                })
        )
    }

    /**
     * The three deletions run on the io scheduler, wherever subscribeOn sits in the chain. After
     * they succeed, loadDbTask shows the now-empty database and onRefreshClicked asks for fresh
     * data, subject to its guards. Errors are only logged.
     */
    fun reloadAllTasks() {
        val appId = sharedPref.getString("appId")
        disposables.add(
            Completable.fromAction {
                SyncWorker().deleteSyncTaskRequests()
                IncrementalLoadingUtil.removeLastDownloadTimeForTask(appId)
                taskInteractor.deleteAllTasks(appId)
            }.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe({
                    Timber.i("Database Cleared")
                    loadDbTask()
                    onRefreshClicked()
                }, { Timber.e(it) })
        )
    }

}
