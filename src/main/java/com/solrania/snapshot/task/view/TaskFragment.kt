/*
 * Shows a list of tasks in a RecyclerView and ties the list, filter panel, pending-sync banner and
 * task-config error panel to a TaskViewModel through LiveData observers. The "isMyTasks" argument
 * picks between the user's own tasks and the all-tasks list, which loads page by page. Setup runs
 * in lifecycle order: onCreate picks either a parent-fragment listener (admin roles) or its own
 * refresh menu, onCreateView reads the arguments and gets the view model, onViewCreated binds the
 * list and filter controls, and onActivityCreated adds the remaining observers. Filter state is
 * written into the fragment's own arguments in onPause and read back in onResume, together with a
 * per-appId refresh flag from IncrementalLoadingUtil.
 */
package com.solrania.snapshot.task.view

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo

import com.solrania.snapshot.R
import com.solrania.snapshot.analytics.FirebaseAnalyticsUtil
import com.solrania.snapshot.common.AppUtil
import com.solrania.snapshot.common.IncrementalLoadingUtil
import com.solrania.snapshot.common.appendWithColor
import com.solrania.snapshot.data.TaskConfigRepository
import com.solrania.snapshot.databinding.FragmentTaskBinding
import com.solrania.snapshot.task.adapter.TaskAdapter
import com.solrania.snapshot.task.model.TaskFilterState
import com.solrania.snapshot.task.model.TaskView
import com.solrania.snapshot.task.viewmodel.TaskViewModel
import com.solrania.snapshot.view.AppPopupDialog
import com.solrania.snapshot.view.BaseFragment
import com.solrania.snapshot.worker.SyncType
import com.solrania.snapshot.worker.TasksConfigWorker
import com.solrania.snapshot.worker.WorkerUtils

import timber.log.Timber

/**
 * Gets filter callbacks from binding.taskFilterView, which receives this fragment through
 * setListener, and refresh callbacks from a parent fragment as a TaskChildViewListener.
 */
class TaskFragment : BaseFragment(), TaskFilterListener,
        TaskListener.TaskChildViewListener {
    internal lateinit var binding: FragmentTaskBinding
    /**
     * Stays null for admin roles, because the options menu is only enabled for other roles; the
     * null-safe calls in bindUnsyncMessage rely on this.
     */
    private var refreshMenuItem: MenuItem? = null
    /**
     * Key in the fragment's own arguments bundle, not in savedInstanceState, so the value lasts
     * across onPause/onResume of the same instance.
     */
    private val FILTER_STATE = "filter_state"
    /**
     * Snapshot taken when the filter panel opens, so onCancelFilter can roll back edits made in
     * the panel.
     */
    private var lastAppliedFilterState: TaskFilterState? = null
    /**
     * Set to true in onPause; onResume uses it to tell a first display from a return to this
     * fragment.
     */
    private val SAVED_INSTANCE = "saved_instance"
    /**
     * Replaced from the arguments in readBundle; selects own-task behaviour (reset dialog, sync
     * worker observer, pending banner) or all-task paging.
     */
    internal var isMyTasks = true
    private var isAdmin = false
    internal lateinit var taskViewModel: TaskViewModel
    internal lateinit var taskAdapter: TaskAdapter
    internal lateinit var layoutManager: LinearLayoutManager
    /**
     * These three hold the last values passed to taskViewModel.onScrolled.
     */
    internal var visibleItemCount = 0
    internal var totalItemCount = 0
    internal var lastVisibleItem = 0
    /**
     * True only between onResume and onPause; several observers ignore events while it is false,
     * so a hidden tab shows no dialogs.
     */
    internal var isFragmentVisible = false
    /**
     * Assigned only for admin roles, in onCreate.
     */
    private var taskParentViewListener: TaskListener.TaskParentViewListener? = null
    /**
     * Last map passed to onApplyFilter; onResume reapplies it when the refresh flag is set, and
     * the clear-filter button empties it.
     */
    private var filterPair: MutableMap<String, String>? = null

    companion object {
        /**
         * Stores the flag under the same "isMyTasks" key that readBundle reads; onPause later adds
         * filter state to this same bundle.
         */
        fun newInstance(isMyTasks: Boolean): TaskFragment {
            val args = Bundle()
            args.putBoolean("isMyTasks", isMyTasks)
            val fragment = TaskFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.i("onCreate")
        // Admin roles expect the parent fragment to implement TaskParentViewListener, which then
        // owns the refresh icon in place of this fragment's menu.
        isAdmin = isAdmin()
        if (isAdmin) {
            onAttachToParentFragment(parentFragment)
        } else {
            setHasOptionsMenu(true)
        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.task_menu, menu)
        refreshMenuItem = menu.findItem(R.id.menu_refresh)
        // An ImageButton action view is used so a long-click listener can be attached; a plain
        // menu item offers only a click callback.
        val btnRefresh = ImageButton(mContext)
        btnRefresh.setImageResource(R.drawable.ic_refresh_white)
        btnRefresh.background = null
        refreshMenuItem?.actionView = btnRefresh
        // The long-press reset dialog exists only on the own-tasks list.
        if (isMyTasks) {
            refreshMenuItem?.actionView?.setOnLongClickListener {
                showResetDialog()
                true
            }
        }
        // With a custom action view, taps reach this view's listener, so the refresh action is
        // wired here.
        refreshMenuItem?.actionView?.setOnClickListener {
            FirebaseAnalyticsUtil.logEvent("Refresh_Task", Bundle.EMPTY)
            onRefreshClicked()
        }
    }

    private fun showResetDialog() {
        AppPopupDialog.getAlertDialog(mContext, getString(R.string.information),
                getString(R.string.confirm_reload_task), getString(R.string.yes), getString(R.string.no),
                true, object : AppPopupDialog.AlertMagnatic {
            override fun PositiveMethod(dialog: DialogInterface, id: Int) {
                // Reloading needs the network; offline, the dialog only shows a toast and closes.
                if (!AppUtil.isNetworkAvailable(mContext)) {
                    toast.showToastLong(getString(R.string.operation_requires_network))
                    dialog.dismiss()
                } else {
                    taskViewModel.reloadAllTasks()
                    FirebaseAnalyticsUtil.logEvent("Reload_Task", Bundle.EMPTY)
                    dialog.dismiss()
                }
            }

            override fun NegativeMethod(dialog: DialogInterface, id: Int) {
                dialog.dismiss()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Timber.i("onCreateView")
        // Arguments are read first so that setMyTaskFlag receives the correct isMyTasks value.
        readBundle(this.arguments)
        // Scoped to this fragment, so each TaskFragment instance gets its own view model.
        taskViewModel = ViewModelProviders.of(this).get(TaskViewModel::class.java)
        taskViewModel.setMyTaskFlag(isMyTasks)
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_task, container, false)
        return binding.root
    }

    private fun readBundle(arguments: Bundle?) {
        // Bundle.getBoolean returns false for a missing key, so the true default applies only when
        // arguments itself is null.
        isMyTasks = arguments?.getBoolean("isMyTasks") ?: true
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }


    fun onAttachToParentFragment(fragment: Fragment?) {
        try {
            taskParentViewListener = fragment as TaskListener.TaskParentViewListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$fragment must implement TaskParentViewListener")
        }

    }


    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsUtil.setScreenEvent(activity, "Task Listing")
        isFragmentVisible = true
        taskViewModel.setFragmentVisibility(isFragmentVisible)
        // Both values are written by onPause; on the first display neither key exists, so
        // taskFilterState is null and isInstanceSaved is false.
        val taskFilterState = this.arguments?.getParcelable<TaskFilterState>(FILTER_STATE)
        var isInstanceSaved = this.arguments?.getBoolean(SAVED_INSTANCE, false) ?: false
        // On a first display with network, setTaskRefreshFalse runs for the current appId before
        // the branches below consult shouldRefreshAllOrFilterTasks.
        if (!isInstanceSaved && AppUtil.isNetworkAvailable(mContext)) {
            IncrementalLoadingUtil.setTaskRefreshFalse(sharedPref.getString("appId"))
        }
        Timber.i("onResume $isMyTasks $taskFilterState")
        // The first matching branch wins. For example, returning to the all-tasks list with no
        // filter and the flag set goes to the third branch: it refreshes when online, otherwise
        // shows the network message, and removes the flag in both cases. Returning to the
        // all-tasks list online, with no filter and no flag, matches no branch and keeps the
        // current list.
        if (IncrementalLoadingUtil.shouldRefreshAllOrFilterTasks(sharedPref.getString("appId"))
                && taskFilterState != null && AppUtil.isNetworkAvailable(mContext)) {
            // filterPair is held only in memory, so it is null after the fragment object is
            // recreated.
            filterPair?.let {
                onApplyFilter(it)
            }
            IncrementalLoadingUtil.removeRefreshAllOrFilterTasksFlag(sharedPref.getString("appId"))
        } else if (taskFilterState != null) {
            // No refresh flag or no network: only the filter UI and clear button are restored, and
            // no filter request is sent here.
            binding.taskFilterView.restoreFilterState(taskFilterState)
            binding.imgClearFilter.visibility = View.VISIBLE
            taskViewModel.setPendingSyncView()
        } else if (!isMyTasks && IncrementalLoadingUtil.shouldRefreshAllOrFilterTasks(sharedPref.getString("appId"))) {
            if (AppUtil.isNetworkAvailable(mContext)) {
                onRefreshClicked()
            } else {
                showNetworkErrorMessage()
            }
            IncrementalLoadingUtil.removeRefreshAllOrFilterTasksFlag(sharedPref.getString("appId"))
        } else if ((!isMyTasks && AppUtil.isNetworkAvailable(mContext) && !isInstanceSaved) || isMyTasks) {
            // Own tasks always reach this branch unless an earlier one matched; all-tasks only
            // reach it on a first display with network.
            taskViewModel.initialize()
        } else if (!AppUtil.isNetworkAvailable(mContext)) {
            showNetworkErrorMessage()
        }
        // Runs after whichever branch was taken.
        taskViewModel.hasPendingTasks(sharedPref.getString("appId"))
    }

    override fun onPause() {
        isFragmentVisible = false
        taskViewModel.setFragmentVisibility(isFragmentVisible)
        // Null is stored when no filter is applied, so the next onResume does not restore a stale
        // filter.
        if (taskViewModel.isFilterApplied())
            this.arguments?.putParcelable(FILTER_STATE, binding.taskFilterView.saveFilterState())
        else
            this.arguments?.putParcelable(FILTER_STATE, null)
        // Marks that the fragment has been shown; the setTaskRefreshFalse and initialize checks in
        // onResume depend on it.
        this.arguments?.putBoolean(SAVED_INSTANCE, true)
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.i("onViewCreated")
        // bindRecyclerView must run before observeTasks below, because the observer uses the
        // lateinit taskAdapter created there.
        binding.taskFilterView.setListener(this)
        bindRecyclerView()
        binding.taskFilterView.setStatusAdapter(taskViewModel.getTaskStatus())

        binding.imgFilter.setOnClickListener {
            // The snapshot is taken before the panel becomes visible, so onCancelFilter restores
            // exactly what was applied.
            if (AppUtil.isNetworkAvailable(context)) {
                lastAppliedFilterState = binding.taskFilterView.saveFilterState()
                binding.scrollViewFilter.visibility = View.VISIBLE
                FirebaseAnalyticsUtil.logEvent("View_Task_Filter", Bundle.EMPTY)

            } else
                toast.showToastLong(getString(R.string.operation_requires_network))

        }


        // Tapping the pending-sync banner switches the list to pending tasks and swaps the filter
        // button for the clear button, which undoes this view.
        binding.txtUnsyncMsg.setOnClickListener {
            binding.imgClearFilter.visibility = View.VISIBLE
            binding.txtUnsyncMsg.visibility = View.GONE
            binding.imgFilter.visibility = View.GONE
            binding.txtAppliedFilter.text = getUnsyncMessage()
            taskViewModel.showPendingTasks()

        }

        binding.imgClearFilter.setOnClickListener {
            binding.imgClearFilter.visibility = View.GONE
            binding.imgFilter.visibility = View.VISIBLE
            binding.taskFilterView.resetFilter()
            // Emptying the map stops a later onResume from reapplying the cleared filter.
            filterPair?.clear()
            taskViewModel.onClearFilter(sharedPref.getString("appId"))

        }

        observeTasks()
        taskViewModel.observeEntityFieldVisibility()
                .observe(viewLifecycleOwner, Observer<Boolean> {
                    binding.taskFilterView.setVisibilityFieldValue(taskViewModel.isFilterResourceVisible(), it)
                })

        taskViewModel.observeAppliedFilter()
                .observe(viewLifecycleOwner, Observer {
                    Timber.i("observeAppliedFilter $isMyTasks $it")
                    binding.txtAppliedFilter.text = it

                })
        taskViewModel.observeNetworkError().observe(viewLifecycleOwner, Observer {
            // Checked in order: HTTP 401 goes to login, API code UA002 shows the OTP message, then
            // a non-empty server message. For example, an error with an empty apiErrorMessage
            // falls through to the errorResourceId string.
            if (401 == it.responseCode) {
                navigateToLoginScreen()
            } else if ("UA002" == it.apiErrorCode) {
                toast.showToastLong(getString(R.string.invalid_otp))
            } else if (it.apiErrorMessage != null && it.apiErrorMessage!!.isNotEmpty()) {
                toast.showToastLong(it.apiErrorMessage!!)
            } else toast.showToastLong(getString(it.errorResourceId))
        })

    }

    private fun observeTasks() {
        taskViewModel.observeTaskList().observe(viewLifecycleOwner, Observer {
            Timber.i("observerTasks ")
            taskAdapter.updateData(it)
            // Posting defers notifyDataSetChanged to a later main-thread message, outside any
            // layout or scroll pass in progress.
            binding.recyclerViewTask.post({
                taskAdapter.notifyDataSetChanged()
            })
            // The plural form follows the list size; for example, 1 selects the singular quantity
            // string.
            binding.txtTasksCount.text = mContext.resources.getQuantityString(R.plurals.tasks_count, it.size, it.size)
            if (it.isNotEmpty()) {
                binding.txtTasksCount.visibility = View.VISIBLE
                binding.emptyView.visibility = View.GONE
                binding.recyclerViewTask.visibility = View.VISIBLE
            } else {
                binding.txtTasksCount.visibility = View.GONE
                binding.emptyView.visibility = View.VISIBLE
                binding.emptyView.text = getString(R.string.no_data_available)
                binding.recyclerViewTask.visibility = View.GONE
            }
        })
    }

    private fun bindRecyclerView() {
        layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        binding.recyclerViewTask.layoutManager = layoutManager
        val itemDecorator = DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL)
        val divider = ContextCompat.getDrawable(mContext, R.drawable.item_divider_light_grey)
        if (divider != null) {
            itemDecorator.setDrawable(divider)
        }
        binding.recyclerViewTask.addItemDecoration(itemDecorator)
        // The adapter starts empty; the click lambda forwards each tapped TaskView to
        // onTaskItemClicked.
        taskAdapter = TaskAdapter(ArrayList(), { taskView -> onTaskItemClicked(taskView) })
        binding.recyclerViewTask.adapter = taskAdapter
        binding.recyclerViewTask.addOnScrollListener(onScrollListener)
    }

    /**
     * Paging is requested only when a filter is applied or on the all-tasks list; own tasks
     * without a filter never ask for more pages here.
     */
    private val onScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            // dy > 0 restricts this to downward scrolling.
            if (dy > 0 && AppUtil.isNetworkAvailable(mContext) && (taskViewModel.isFilterApplied() || !isMyTasks)) {
                visibleItemCount = layoutManager.childCount
                totalItemCount = layoutManager.itemCount
                lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                // When the view model returns true, a loading row is appended on a later
                // main-thread message.
                if (taskViewModel.onScrolled(totalItemCount, lastVisibleItem, visibleItemCount)) {
                    binding.recyclerViewTask.post(object : Runnable {
                        override fun run() {
                            taskAdapter.showLoading()
                        }
                    })
                }
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Covers short lists of fewer than 7 items, where downward onScrolled events may not
            // occur; the same paging check runs when a fling starts settling.
            if (newState == RecyclerView.SCROLL_STATE_SETTLING && layoutManager.itemCount < 7
                    && AppUtil.isNetworkAvailable(mContext) && (taskViewModel.isFilterApplied() || !isMyTasks)) {
                visibleItemCount = layoutManager.childCount
                totalItemCount = layoutManager.itemCount
                lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                if (taskViewModel.onScrolled(totalItemCount, lastVisibleItem, visibleItemCount)) {
                    binding.recyclerViewTask.post(object : Runnable {
                        override fun run() {
                            taskAdapter.showLoading()
                        }
                    })
                }
            }
        }
    }

    /**
     * Returns the pending-tasks text as one coloured span, shown in the applied-filter label.
     */
    private fun getUnsyncMessage(): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        builder.appendWithColor(ContextCompat.getColor(mContext, R.color.th_grey_light), mContext.getString(R.string.tasks_yet_to_be_sent_to_server))
        return builder
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both helpers use binding and taskViewModel, which onCreateView has already set.
        bindUnsyncMessage()
        bindTaskConfigErrorLayout()

        taskViewModel.observeToast().observe(viewLifecycleOwner, Observer {
            it.valueIfNotHandled.let { message ->

                message?.let {
                    toast.showToastLong(message)
                }

            }

        })

        taskViewModel.observeResetFilterViewLiveData().observe(viewLifecycleOwner, Observer {
            it.valueIfNotHandled?.let {
                resetToDefaultState()
            }

        })

        taskViewModel.observeProgressDialogLiveData().observe(viewLifecycleOwner, Observer<Boolean> {
            Timber.i("observeProgressDialogLiveData")
                // While hidden, progress events are dropped entirely, including hiding the loading
                // row.
                if (isFragmentVisible) {
                    if (it) {
                        showDialog(getString(R.string.loading))
                    } else
                        hideDialog()
                    binding.recyclerViewTask.post({
                        taskAdapter.hideLoading()

                    })
                }
        })

        if (isMyTasks) {
            // Only the own-tasks list watches task sync work; each SUCCEEDED entry triggers a
            // re-render check for the current appId and then WorkerUtils.pruneWork.
            WorkerUtils.Companion.getOutputWorkInfo(SyncType.TASK.name)
                    .observe(viewLifecycleOwner, Observer { workInfos ->
                        if (workInfos != null) {
                            for (workInfo in workInfos) {
                                Timber.i("workInfo " + workInfo.state)
                                if (workInfo.state == WorkInfo.State.SUCCEEDED) {
                                    taskViewModel.checkForReRender(sharedPref.getString("appId"))
                                    WorkerUtils.pruneWork()
                                }
                            }
                        }
                    })
        }
        // Events that arrive while hidden, or on the all-tasks list, only call hideDialog.
        taskViewModel.observeTaskDownload().observe(viewLifecycleOwner, Observer {
            if (isFragmentVisible && isMyTasks) {
                it.valueIfNotHandled?.let {
                    if (it.isDownloading) {
                        if (it.message == null) {
                            showDialog(mContext.getString(R.string.loading))
                        } else
                            showDialog(it.message)
                    } else {
                        // When a download stops, the list is reloaded through loadDbTask.
                        taskViewModel.loadDbTask()
                    }
                }
            } else
                hideDialog()
        })
        taskViewModel.observeTaskReload().observe(viewLifecycleOwner, Observer {
            if (isFragmentVisible && isMyTasks) {
                var reload = it.valueIfNotHandled
                if (reload != null)
                    taskViewModel.loadDbTask()
            }
        })
        taskViewModel.observeErrorResponse().observe(viewLifecycleOwner, Observer {
            if (isFragmentVisible && isMyTasks) {
                it.valueIfNotHandled.let {
                    if (it != null) {
                        hideDialog()
                        showError(it)
                    }
                }
            }
        })
        taskViewModel.observeTaskConfigLiveData().observe(viewLifecycleOwner, Observer {
            it.valueIfNotHandled?.let {
                it.let {
                    // The checks run in sequence, so later ones win. For example, hideLayout true
                    // with a non-empty message leaves the layout visible, and with both
                    // showLoading and showRetry set, the retry button stays visible.
                    if (it.hideLayout)
                        binding.llTaskConfigError.visibility = View.GONE
                    if (it.message.isNotEmpty()) {
                        binding.llTaskConfigError.visibility = View.VISIBLE
                        binding.txtTaskConfigMessage.text = it.message
                    }
                    if (it.showLoading) {
                        binding.progressBar.visibility = View.VISIBLE
                        binding.btnRetry.visibility = View.GONE

                    }
                    if (it.showRetry) {
                        binding.progressBar.visibility = View.GONE
                        binding.btnRetry.visibility = View.VISIBLE
                    }

                }

            }

        })
    }

    private fun bindTaskConfigErrorLayout() {
        binding.btnRetry.setOnClickListener {
            if (!AppUtil.isNetworkAvailable(mContext))
                toast.showToastLong(mContext.getString(R.string.operation_requires_network))
            TasksConfigWorker.enqueueTasksConfigWork(appId = sharedPref.getString("appId"))
        }

        // This sets only the initial visibility; later changes come from
        // observeTaskConfigLiveData.
        if (TaskConfigRepository().isTaskConfigDownloaded(sharedPref.getString("appId"))) {
            binding.llTaskConfigError.visibility = View.GONE
        } else {
            binding.llTaskConfigError.visibility = View.VISIBLE
            binding.txtTaskConfigMessage.text = mContext.getString(R.string.task_config_error_message)
            binding.btnRetry.visibility = View.VISIBLE
        }
    }

    private fun showNetworkErrorMessage() {
        binding.emptyView.visibility = View.VISIBLE
        binding.emptyView.text = getString(R.string.operation_requires_network)
    }

    private fun bindUnsyncMessage() {
        taskViewModel.observerPendingSyncTask()
                .observe(viewLifecycleOwner, Observer {
                    // For example, a non-empty pending text on the own-tasks list shows the banner
                    // and hides both the parent's refresh icon and the menu refresh item; an empty
                    // text reverses all three. The banner is always hidden on the all-tasks list.
                    Timber.i("bindUnsyncMessage $isMyTasks $it")
                    if (isMyTasks) {


                        if (it.isNotEmpty()) {
                            binding.txtUnsyncMsg.text = it
                            binding.txtUnsyncMsg.visibility = View.VISIBLE
                        } else
                            binding.txtUnsyncMsg.visibility = View.GONE

                    } else
                        binding.txtUnsyncMsg.visibility = View.GONE

                    taskParentViewListener?.let { listener ->
                        if (it.isNotEmpty())
                            listener.hideRefreshIcon()
                        else
                            listener.showRefreshIcon()
                    }

                    refreshMenuItem?.let { item ->
                        if (it.isNotEmpty())
                            item.setVisible(false)
                        else
                            item.setVisible(true)
                    }

                })
    }

    private fun onTaskItemClicked(taskView: TaskView) {
        // The detail screen receives the task, which list it came from and whether a filter is
        // active.
        var bundle = bundleOf("task" to taskView, "isMyTasks" to isMyTasks, "isFilterApplied" to taskViewModel.isFilterApplied())
        // Admin roles navigate with the action from the tab-container destination, other roles
        // with the action from this fragment's own destination.
        if (AppUtil.isAdmin(sharedPref.getString("rle")))
            findNavController().navigate(R.id.action_taskTabFragment_to_taskDetailFragment, bundle)
        else
            findNavController().navigate(R.id.action_taskFragment_to_taskDetailFragment, bundle)

    }

    /**
     * An empty map while the clear button is visible simulates a click on it. That click resets
     * the filter view, empties filterPair and calls onClearFilter.
     */
    override fun onApplyFilter(filterKeyValuePair: MutableMap<String, String>) {
        FirebaseAnalyticsUtil.logEvent("Filter_Task", Bundle.EMPTY)
        this.filterPair = filterKeyValuePair
        taskViewModel.onApplyFilter(filterKeyValuePair)
        binding.scrollViewFilter.visibility = View.GONE
        if (filterKeyValuePair.isNotEmpty()) {
            binding.txtUnsyncMsg.visibility = View.GONE
            binding.imgClearFilter.visibility = View.VISIBLE
        } else if (binding.imgClearFilter.visibility == View.VISIBLE) {
            binding.imgClearFilter.performClick()
        }
    }

    override fun onCancelFilter() {
        binding.scrollViewFilter.visibility = View.GONE
        // lastAppliedFilterState is the snapshot taken when the panel was opened.
        binding.taskFilterView.restoreFilterState(lastAppliedFilterState)
    }

    override fun onResetFilter() {
        binding.taskFilterView.resetFilter()
    }

    override fun onAuthExpired() {
        navigateToLoginScreen()
    }

    override fun onRefreshClicked() {
        taskViewModel.onRefreshClicked()
    }

    /**
     * Only the visible tab reacts to the parent's long press, so one dialog appears.
     */
    override fun onLongRefreshClicked() {
        if (isFragmentVisible)
            showResetDialog()
    }

    /**
     * Triggered by observeResetFilterViewLiveData; it returns the filter controls and
     * applied-filter label to their unfiltered state.
     */
    private fun resetToDefaultState() {
        binding.taskFilterView.resetFilter()
        binding.scrollViewFilter.visibility = View.GONE
        binding.imgClearFilter.visibility = View.GONE
        binding.txtAppliedFilter.text = getString(R.string.no_filter_applied)
        taskViewModel.setPendingSyncView()
        binding.imgFilter.visibility = View.VISIBLE
    }

    /**
     * Only returns this fragment, which the parent uses as its TaskChildViewListener.
     */
    fun setTaskParentViewListener() : TaskListener.TaskChildViewListener{
            return this
    }

    private fun isAdmin(): Boolean {
        // Compares the value stored under "rle" with two role strings; any other value, including
        // a missing one, counts as non-admin and gets the fragment's own refresh menu.
        return sharedPref.getString("rle") == "ROLE_do" || sharedPref.getString("rle") == "ROLE_su"
    }


}
