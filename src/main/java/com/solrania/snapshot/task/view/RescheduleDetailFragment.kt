/*
 * Shows one task's name and entity and lets the user choose a new date, start time and end time
 * for it, then submits the reschedule through RescheduleDetailViewModel. onCreateView reads the
 * task and two flags from the arguments; onActivityCreated creates the view model, fills the three
 * fields from the task with current-time fallbacks, and wires the observers. The submit control
 * asks the view model to validate, and the validation observer either marks field errors or builds
 * a TaskEditRequest and takes the offline or online reschedule path. Work results for this task's
 * sync lead to a reload through getDbTask, and each non-null task from observeTask navigates back
 * to task detail. Text watchers compare the fields with the values recorded at fill time to toggle
 * submit.
 */
package com.solrania.snapshot.task.view

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.work.WorkInfo
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.Gson
import com.solrania.snapshot.R
import com.solrania.snapshot.analytics.FirebaseAnalyticsUtil
import com.solrania.snapshot.common.AppUtil
import com.solrania.snapshot.common.TimeUtils
import com.solrania.snapshot.databinding.RescheduleDetailFragmentBinding
import com.solrania.snapshot.network.ErrorResponse
import com.solrania.snapshot.task.TaskErrorMessage
import com.solrania.snapshot.task.model.TaskEditRequest
import com.solrania.snapshot.task.model.TaskStatus
import com.solrania.snapshot.task.model.TaskView
import com.solrania.snapshot.task.viewmodel.RescheduleDetailViewModel
import com.solrania.snapshot.view.AppPopupDialog
import com.solrania.snapshot.view.BaseFragment
import com.solrania.snapshot.view.ViewUtil
import com.solrania.snapshot.worker.SyncType
import com.solrania.snapshot.worker.WorkerUtils
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import timber.log.Timber

class RescheduleDetailFragment : BaseFragment() {
    /**
     * Both flags come from the arguments, are handed back unchanged when navigating to task
     * detail, and together choose the offline or online reschedule path.
     */
    private var isFilterApplied: Boolean = false
    private var isMyTasks: Boolean = false
    /**
     * Null when the "task" argument is missing; then bindData and bindBottomActions leave the
     * name, entity and submit action unbound.
     */
    private var taskView: TaskView? = null
    // Initial form values; submit is enabled only once one of them changes
    private val oldValueMap = mutableMapOf<String, String?>()

    companion object {
        fun newInstance() = RescheduleDetailFragment()
    }

    lateinit var binding: RescheduleDetailFragmentBinding
    private lateinit var viewModel: RescheduleDetailViewModel
    /**
     * Replaced with a new picker on every tap of the date field.
     */
    private lateinit var datePickerDialog: DatePickerDialog

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding =
            DataBindingUtil.inflate(inflater, R.layout.reschedule_detail_fragment, container, false)
        // The boolean flags use == true so a missing arguments bundle yields false rather than
        // null.
        taskView = arguments?.get("task") as TaskView?
        isMyTasks = arguments?.getBoolean("isMyTasks") == true
        isFilterApplied = arguments?.getBoolean("isFilterApplied") == true
        bindData(taskView)
        return binding.root
    }

    private fun bindData(taskView: TaskView?) {
        taskView?.let {
            binding.txtTaskName.text = taskView.name
            binding.txtLblLocation.text = "${getString(R.string.entity)}:"
            // A null or blank entity name shows the "none" string instead of an empty label.
            if (taskView.entityName.isNullOrBlank()) {
                binding.txtLocation.text = getString(R.string.none)
            } else {
                binding.txtLocation.text = taskView.entityName
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsUtil.setScreenEvent(activity, "Reschedule Detail")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // ViewModelProviders.of(this) ties the view model to the fragment rather than its view, so
        // its LiveData can still hold values from an earlier view; see the stale-validation check
        // below.
        viewModel = ViewModelProviders.of(this).get(RescheduleDetailViewModel::class.java)
        bindBottomActions()
        // The three field setups write the initial texts and oldValueMap before the text watchers
        // are attached at the end of this method, so filling the fields does not enable submit.
        setDateListener()
        setStartTimeListener()
        setEndTimeListener()

        viewModel.observeNetworkError().observe(viewLifecycleOwner, Observer {
            showError(it)
        })

        viewModel.observeTask().observe(viewLifecycleOwner, Observer {
            Timber.i("observeTask${it?.taskId}")
            it?.let {
                val bundle = bundleOf(
                    "task" to it,
                    "isMyTasks" to isMyTasks,
                    "isFilterApplied" to isFilterApplied
                )
                // popUpTo the task detail destination, inclusive, removes the earlier detail
                // screen and this form from the back stack, so Back does not return to stale data.
                findNavController().navigate(
                    R.id.action_rescheduleDetailFragment_to_taskDetailFragment, bundle,
                    NavOptions.Builder().setPopUpTo(R.id.taskDetailFragment, true).build()
                )
            }
        })

        viewModel.observeProgressDialogLiveData().observe(viewLifecycleOwner, Observer {
            if (it) showDialog(getString(R.string.loading)) else hideDialog()
        })

        // The unique work name is the enum name plus the task id, for example "TASK" + "42" gives
        // "TASK42", so only this task's sync results are observed.
        WorkerUtils.getOutputWorkInfo(SyncType.TASK.name + taskView?.taskId)
            .observe(viewLifecycleOwner, Observer {
                // Only succeeded work counts, and only after isSubmitted is true, which the
                // offline branch of the validation observer sets; earlier sync results are
                // ignored.
                it.filter { it -> taskView?.isSubmitted == true && it.state == WorkInfo.State.SUCCEEDED }
                    .map { m -> m.outputData }
                    .forEach { data ->

                        if (data.getBoolean("OUTPUTRESULT", false)) {
                            // The reload uses an empty id when the task is null.
                            viewModel.getDbTask(taskView?.taskId ?: "", mContext)
                            toast.showToastLong(mContext.getString(R.string.request_accepted_by_server))
                        } else {
                            // The error payload is JSON read with Gson; Gson returns null for a
                            // null string, so a result without error data shows no error but still
                            // reloads the task.
                            val errorResponseStr = data.getString("error_response_data")
                            val errorResponse = Gson().fromJson(
                                errorResponseStr,
                                ErrorResponse::class.java
                            )
                            errorResponse?.let {
                                showError(errorResponse)
                            }
                            taskView?.let { task ->
                                viewModel.getDbTask(task.taskId, mContext)
                            }
                        }
                        // The loading dialog is hidden after every handled work result, success or
                        // failure.
                        hideDialog()
                    }
            })

        viewModel.observeToastLiveData().observe(viewLifecycleOwner, Observer {
            toast.showToastLong(it)
        })

        // LiveData hands the current value to a new observer at once, so it is read here first to
        // be recognised and skipped.
        val staleValidation = viewModel.observeFormValidation().value
        viewModel.observeFormValidation().observe(viewLifecycleOwner, Observer {
            // A value already held when this view starts observing belongs to an earlier view.
            if (it === staleValidation) return@Observer
            val error = it.valueIfNotHandled
            error?.let {
                showValidationError(it)
            }
            // Both a null and an empty error map count as a valid form and lead to submission.
            if (null == error || error.isEmpty()) {
                // The connection check applies only when isMyTasks is false.
                if (!isMyTasks && !AppUtil.isNetworkAvailable(mContext)) {
                    toast.showToastLong(getString(R.string.operation_requires_network))
                    return@Observer
                }

                val request = getTaskEditRequest()
                // isMyTasks true with no filter goes offline; isMyTasks false, or any applied
                // filter, calls rescheduleTask directly.
                if (isMyTasks && !isFilterApplied) {
                    viewModel.rescheduleTaskOffline(
                        request,
                        taskView?.taskId ?: "",
                        mContext,
                        sharedPref.getString("appId")
                    )
                    // Setting isSubmitted lets the WorkInfo observer act on this task's next
                    // successful sync.
                    taskView?.isSubmitted = true
                } else {
                    viewModel.rescheduleTask(request, taskView!!, mContext)
                }
                FirebaseAnalyticsUtil.logTaskActionEvent(
                    "Reschedule_Task",
                    taskView?.taskTypeName
                )
            }
        })
        // Submit starts disabled and is re-enabled only by the watchers when a field differs from
        // its recorded value.
        disableSubmit()

        binding.tietDate.addTextChangedListener(CustomEditTextWatcher(binding.tietDate))
        binding.tietStartTime.addTextChangedListener(CustomEditTextWatcher(binding.tietStartTime))
        binding.tietEndTime.addTextChangedListener(CustomEditTextWatcher(binding.tietEndTime))
    }

    private fun disableSubmit() {
        ViewUtil.disableSave(mContext, binding.llSubmit.llMain)
    }

    private fun enableSubmit() {
        ViewUtil.enableSave(mContext, binding.llSubmit.llMain)
    }

    /**
     * Takes year, month and day from the task's date; each missing part falls back to today's
     * value, so a task with no date shows today. The formatted text is recorded under "date" in
     * oldValueMap.
     */
    private fun setDateListener() {
        val defaultDate = TimeUtils.getYearMonthDayOfMonth(taskView?.taskDateInMillis)
        var year = defaultDate?.get(Calendar.YEAR)
        var month = defaultDate?.get(Calendar.MONTH)
        var dayOfMonth = defaultDate?.get(Calendar.DAY_OF_MONTH)
        val calendar = Calendar.getInstance()
        if (year == null) {
            year = calendar.get(Calendar.YEAR)
        }
        if (month == null) {
            month = calendar.get(Calendar.MONTH)
        }
        if (dayOfMonth == null) {
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
        }
        // Only the date fields are set; the time of day stays as now, which the date-only format
        // does not show.
        calendar.set(year, month, dayOfMonth)
        val sdf =
            SimpleDateFormat(sharedPref.getString("dateFormat"), Locale.getDefault())
        val date = sdf.format(calendar.time)
        binding.tietDate.setText(date)
        oldValueMap["date"] = date
        // Each tap seeds the picker from the task's date, not from the field's current text, and
        // forbids dates before today.
        binding.tietDate.setOnClickListener {
            val sdf = SimpleDateFormat(
                sharedPref.getString("dateFormat"), Locale.getDefault()
            )
            datePickerDialog = TimeUtils.getDatePicker(
                mContext, binding.tietDate, sdf,
                TimeUtils.getYearMonthDayOfMonth(taskView?.taskDateInMillis)
            )
            TimeUtils.setMinDateAsToday(datePickerDialog)
            datePickerDialog.show()
        }
    }

    /**
     * Fills the end-time field from the task's end time, with the current hour or minute for any
     * missing part, and records it under "endTime".
     */
    private fun setEndTimeListener() {
        val hoursMinute = TimeUtils.getHourOfDayMinute(taskView?.endTime)
        val calendar = Calendar.getInstance()
        // The result is looked up by Calendar field constants, and either entry may be null.
        var hourOfDay = hoursMinute[Calendar.HOUR_OF_DAY]
        var minute = hoursMinute[Calendar.MINUTE]
        if (hourOfDay == null) {
            hourOfDay = calendar.get(Calendar.HOUR_OF_DAY)
        }
        if (minute == null) {
            minute = calendar.get(Calendar.MINUTE)
        }
        val formattedTime = TimeUtils.getFormattedTime(hourOfDay, minute)
        binding.tietEndTime.setText(formattedTime)
        oldValueMap["endTime"] = formattedTime
        // hourOfDay and minute are not reassigned after setup, so the picker always reopens at the
        // initial time rather than the last choice; false selects the 12-hour picker.
        binding.tietEndTime.setOnClickListener {
            TimePickerDialog(mContext,
                TimePickerDialog.OnTimeSetListener { _, fromHour, fromMinute ->
                    binding.tietEndTime.setText(
                        TimeUtils.getFormattedTime(
                            fromHour, fromMinute
                        )
                    )
                }, hourOfDay, minute, false).show()
        }
    }

    /**
     * Same as the end-time setup, for the start time, under the "startTime" key.
     */
    private fun setStartTimeListener() {
        val hoursMinute = TimeUtils.getHourOfDayMinute(taskView?.startTime)
        val calendar = Calendar.getInstance()
        var hourOfDay = hoursMinute[Calendar.HOUR_OF_DAY]
        var minute = hoursMinute[Calendar.MINUTE]
        if (hourOfDay == null) {
            hourOfDay = calendar.get(Calendar.HOUR_OF_DAY)
        }
        if (minute == null) {
            minute = calendar.get(Calendar.MINUTE)
        }
        val formattedTime = TimeUtils.getFormattedTime(hourOfDay, minute)
        binding.tietStartTime.setText(formattedTime)
        oldValueMap["startTime"] = formattedTime
        binding.tietStartTime.setOnClickListener {
            TimePickerDialog(mContext,
                TimePickerDialog.OnTimeSetListener { _, fromHour, fromMinute ->
                    binding.tietStartTime.setText(
                        TimeUtils.getFormattedTime(
                            fromHour, fromMinute
                        )
                    )
                }, hourOfDay, minute, false).show()
        }
    }

    /**
     * Completed or cancelled tasks hide the whole action area and return before any click listener
     * is set, so they cannot be rescheduled here.
     */
    private fun bindBottomActions() {
        taskView?.let {
            if (it.status === TaskStatus.COMPLETED
                || it.status === TaskStatus.CANCELLED
            ) {
                binding.clBottomAction.visibility = View.GONE
                return
            }
            binding.llSubmit.txt.text = getString(R.string.reschedule_task)
            binding.llSubmit.img.setImageResource(R.drawable.ic_edit)
            // Passes the three field texts and the current time to isValid; the outcome returns
            // through observeFormValidation.
            binding.llSubmit.llMain.setOnClickListener {
                viewModel.isValid(
                    "${binding.tietDate.text}",
                    "${binding.tietStartTime.text}",
                    "${binding.tietEndTime.text}", mContext, System.currentTimeMillis()
                )
            }
        }
    }

    /**
     * 401 sends the user to login, 400 opens a dismissable dialog with a message from
     * TaskErrorMessage, and anything else toasts the API message if it is non-empty, or else the
     * string for errorResourceId.
     */
    override fun showError(it: ErrorResponse) {
        if (HttpURLConnection.HTTP_UNAUTHORIZED == it.responseCode) {
            navigateToLoginScreen()
        } else if (it.responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            AppPopupDialog.showAlertDialogWithNeutralAction(mContext,
                getString(R.string.task_error),
                TaskErrorMessage.getMessage(mContext, it.apiErrorCode, it.apiErrorMessage),
                true, object : AppPopupDialog.DialogCallback {
                    override fun neutralMethod(dialog: DialogInterface, id: Int) {
                        dialog.dismiss()
                    }
                })
        } else {
            if (it.apiErrorMessage != null && it.apiErrorMessage.isNullOrEmpty().not()) toast.showToastLong(it.apiErrorMessage!!)
            else toast.showToastLong(getString(it.errorResourceId))
        }
    }

    /**
     * Start and end are parsed from "<date text> <time text>" with the pattern "<dateFormat> hh:mm
     * a", so the time fields must be in 12-hour form with an AM/PM marker. The task fields use !!,
     * so a null task throws here.
     */
    private fun getTaskEditRequest(): TaskEditRequest {
        val startTime = TimeUtils.getDateAsUTC(
            "${binding.tietDate.text} ${binding.tietStartTime.text}",
            sharedPref.getString("dateFormat") + " hh:mm a"
        )

        val endTime = TimeUtils.getDateAsUTC(
            "${binding.tietDate.text} ${binding.tietEndTime.text}",
            sharedPref.getString("dateFormat") + " hh:mm a"
        )

        // The date alone is parsed with the plain date format, and this one value serves as both
        // the schedule start and end date.
        val dueDate = TimeUtils.getDateAsUTC(
            "${binding.tietDate.text}",
            sharedPref.getString("dateFormat")
        )

        return TaskEditRequest(
            appId = sharedPref.getString("appId"),
            taskId = taskView!!.taskId,
            resourceId = taskView!!.resourceId,
            entityId = taskView!!.entityId,
            scheduleStartDate = dueDate,
            scheduleEndDate = dueDate,
            startTime = startTime,
            endTime = endTime,
            planId = taskView!!.planId,
            taskTypeId = taskView!!.taskTypeId,
            taskTypeName = taskView!!.taskTypeName,
            taskDefinitionId = taskView!!.taskDefinitionId
        )
    }

    /**
     * A null map hides all four error views; only the "time" error also takes its text from the
     * map, while the other three show their layout text.
     */
    private fun showValidationError(it: Map<String, String?>?) {
        if (it?.get("date").isNullOrEmpty()) {
            binding.txtDateError.visibility = View.GONE
        } else {
            binding.txtDateError.visibility = View.VISIBLE
        }

        if (it?.get("startTime").isNullOrEmpty()) {
            binding.txtStartTimeError.visibility = View.GONE
        } else {
            binding.txtStartTimeError.visibility = View.VISIBLE
        }

        if (it?.get("endTime").isNullOrEmpty()) {
            binding.txtEndTimeError.visibility = View.GONE
        } else {
            binding.txtEndTimeError.visibility = View.VISIBLE
        }

        if (it?.get("time").isNullOrEmpty()) {
            binding.txtTimeError.visibility = View.GONE
        } else {
            binding.txtTimeError.visibility = View.VISIBLE
            binding.txtTimeError.text = it?.get("time")
        }
    }

    /**
     * One watcher class serves all three fields; each instance re-checks every field, not just its
     * own.
     */
    inner class CustomEditTextWatcher(val textInputEditText: TextInputEditText) : TextWatcher {
        override fun afterTextChanged(p0: Editable?) {}

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Runs on every text change, so typing a value back to its original disables submit
            // again.
            if (isChanged(oldValueMap)) {
                enableSubmit()
            } else {
                disableSubmit()
            }
        }

        /**
         * True when any of date, start time or end time differs from its recorded value; for
         * example, changing only the end time and then restoring it yields false.
         */
        private fun isChanged(oldValueMap: MutableMap<String, String?>): Boolean {
            var isChanged = "${binding.tietDate.text}" != oldValueMap["date"]
            isChanged =
                isChanged || "${binding.tietStartTime.text}" != oldValueMap["startTime"]
            isChanged =
                isChanged || "${binding.tietEndTime.text}" != oldValueMap["endTime"]
            return isChanged
        }
    }
}
