/*
 * Shows one task's details and runs the actions a user can take on it: complete, cancel,
 * reschedule and complete through a form. The task comes from the fragment arguments and is bound
 * into the layout. It is bound again whenever the view model emits a newer copy, or when this
 * task's sync work finishes and the task is read back from the database. Completing through a form
 * is a chain of LiveData callbacks: the auto-complete check gives a form id, entities may be
 * loaded first, the local form schema is loaded, an optional camera or gallery image is taken for
 * OCR, and SnapAndLoad is started with prefilled values. The finished form reaches a callback
 * registered on HomeActivity, and the saved submission then decides whether the proof screen or
 * the form list opens.
 */
package com.solrania.snapshot.task.view

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.work.WorkInfo
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.solrania.logging.ESLog
import com.solrania.snapnload.integration.Mode
import com.solrania.snapnload.integration.SnapAndLoadLib
import com.solrania.snapnload.model.FormViewModel
import com.solrania.snapnload.ocr.model.CellDataModel
import com.solrania.snapnload.ocr.model.FormDataModel
import com.solrania.snapnload.ocr.model.FormSchemaModel
import com.solrania.snapshot.BuildConfig
import com.solrania.snapshot.R
import com.solrania.snapshot.analytics.FirebaseAnalyticsUtil
import com.solrania.snapshot.common.AppUtil
import com.solrania.snapshot.common.ImageUtil
import com.solrania.snapshot.common.TimeUtils
import com.solrania.snapshot.data.TaskConfigRepository
import com.solrania.snapshot.databinding.BottomSheetTaskDetailBinding
import com.solrania.snapshot.databinding.TaskDetailFragmentBinding
import com.solrania.snapshot.form.model.FormSchemaVO
import com.solrania.snapshot.form.model.request.Entity
import com.solrania.snapshot.home.HomeActivity
import com.solrania.snapshot.network.ErrorResponse
import com.solrania.snapshot.task.TaskErrorMessage
import com.solrania.snapshot.task.model.Store
import com.solrania.snapshot.task.model.TaskStatus
import com.solrania.snapshot.task.model.TaskView
import com.solrania.snapshot.task.viewmodel.TaskDetailViewModel
import com.solrania.snapshot.view.AppPopupDialog
import com.solrania.snapshot.view.BaseFragment
import com.solrania.snapshot.view.ViewUtil
import com.solrania.snapshot.worker.SyncType
import com.solrania.snapshot.worker.TasksConfigWorker
import com.solrania.snapshot.worker.WorkerUtils
import java.io.File
import java.io.IOException
import javax.net.ssl.HttpsURLConnection
import timber.log.Timber

class TaskDetailFragment : BaseFragment() {
    /**
     * Log tag passed to ESLog in the form, OCR and camera error paths.
     */
    private val TAG = TaskDetailFragment::class.java.canonicalName
    private lateinit var viewModel: TaskDetailViewModel
    private lateinit var binding: TaskDetailFragmentBinding
    /**
     * True when the task was opened from the user's own list. It allows cancel and reschedule
     * without a network, and together with isFilterApplied it picks the offline complete and
     * cancel calls.
     */
    private var isMyTasks = false
    /**
     * Current task, first read from the arguments and then replaced by each observeTask emission,
     * so later actions use the latest state. Several methods use it with !!, so the "task"
     * argument must be present.
     */
    private var taskView: TaskView? = null
    /**
     * Null until the options menu is inflated, so bindData only hides or shows refresh once the
     * menu exists.
     */
    private var refreshMenuItem: MenuItem? = null
    /**
     * Form id from the auto-complete result. It is kept here because the entity-data observer
     * loads the form only after the entities arrive.
     */
    private var formId = ""
    private var selectedForm: FormSchemaVO? = null
    /**
     * Stores loaded for a non-admin user whose task has no entity. They are used only when exactly
     * one store exists, to prefill the entity field.
     */
    private var nonAdminEntityData: List<Store>? = null
    /**
     * Forwarded to the reschedule screen. When true, complete and cancel use the online calls even
     * for the user's own tasks.
     */
    private var isFilterApplied = false
    /**
     * Request code for the combined camera and storage permission request, matched in
     * onRequestPermissionsResult.
     */
    private val REQUEST_GALLERY_CAMERA = 7865
    /**
     * GALLERY and CAMERA are activity-result request codes that onActivityResult uses to tell the
     * two image sources apart.
     */
    private val GALLERY = 7777
    private val CAMERA = 6666
    /**
     * The camera writes the picture into this file through photoURI, so handleCameraImage reads
     * both back instead of using the result intent.
     */
    private var photoFile: File? = null
    private var photoURI: Uri? = null
    /**
     * Content URIs of the images taken for this form, passed to the proof screen as "multipledata"
     * and cleared when the form flow is retried.
     */
    private var receivedURI: ArrayList<Uri> = ArrayList()
    /**
     * Keyed by "entityId" and "taskDate". In initializeSnapnload, first is the form field key,
     * second the value and third the display text.
     */
    private var actionAttributeMap: Map<String, Triple<String, String, String>> = mutableMapOf()
    /**
     * Kept so the click handlers inside the sheet can dismiss it.
     */
    private var bottomDialog: BottomSheetDialog? = null
    /**
     * Remembers whether the camera or the gallery was asked for while a permission request is
     * pending, because the permission result does not carry that choice.
     */
    private var isCameraRequested = false

    companion object {
        fun newInstance() = TaskDetailFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.i("onCreate")
        // Without this, onCreateOptionsMenu is not called and the refresh item never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.task_menu, menu)
        refreshMenuItem = menu.findItem(R.id.menu_refresh)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Refresh needs a network. An empty task id is sent when no task is bound.
        if (item.itemId == R.id.menu_refresh) {
            if (AppUtil.isNetworkAvailable(mContext))
                viewModel.onTaskRefreshClicked(
                    taskView?.taskId ?: "",
                    isMyTasks,
                    sharedPref.getString("appId"),
                    mContext
                )
            else
                toast.showToastLong(getString(R.string.operation_requires_network))
        }
        // Returning super lets the default handling run for every item, including refresh.
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Taken here as well as in onActivityCreated because bindData calls the view model before
        // that callback. Both calls return the same fragment-scoped instance.
        viewModel = ViewModelProviders.of(this).get(TaskDetailViewModel::class.java)
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.task_detail_fragment,
            container,
            false
        )
        // The same three keys are written again when navigating to rescheduling, so that screen
        // receives matching arguments.
        taskView = arguments?.get("task") as TaskView?
        isMyTasks = arguments?.getBoolean("isMyTasks") ?: false
        isFilterApplied = arguments?.getBoolean("isFilterApplied") ?: false
        bindData(taskView!!)
        // The more-actions button builds a new bottom sheet on each tap.
        binding.imgMoreActions.imgSend.setOnClickListener {
            bindBottomDialog()
        }
        // Registers the form submission callback with the host activity each time the view is
        // created.
        getFormSubmissionBundle()
        return binding.root
    }

    /**
     * Fills every task field from the given task. It runs once at creation and again on each
     * observeTask emission, so it must be safe to repeat. The status chip colour is chosen by
     * status: CANCELLED gives capsule_maroon, COMPLETED gives capsule_green, and any other status
     * the default capsule.
     */
    private fun bindData(taskView: TaskView) {
        bindSyncMessage(taskView)
        bindBottomActions()
        // Refresh stays hidden once the task has been submitted.
        refreshMenuItem?.isVisible = taskView.isSubmitted.not()
        binding.txtTaskName.text = taskView.name
        binding.txtTaskDate.text = TimeUtils.getFormattedDate(taskView.taskDateInMillis)
        binding.txtStatus.text = taskView.status.name
        if (taskView.status == TaskStatus.CANCELLED)
            binding.txtStatus.background =
                ContextCompat.getDrawable(mContext, R.drawable.capsule_maroon)
        else if (taskView.status == TaskStatus.COMPLETED)
            binding.txtStatus.background =
                ContextCompat.getDrawable(mContext, R.drawable.capsule_green)
        else
            binding.txtStatus.background = ContextCompat.getDrawable(mContext, R.drawable.capsule)
        // Both ends are formatted as 12-hour times, giving text such as "09:30 AM - 05:00 PM".
        val stTime = TimeUtils.getFormattedDate(taskView.startTime, destinationFormat = "hh:mm a")
        val edTime = TimeUtils.getFormattedDate(taskView.endTime, destinationFormat = "hh:mm a")
        binding.txtTaskTimeInterval.text = "$stTime - $edTime"
        val recurrenceMsg = viewModel.getTaskRecurrenceText(taskView.cronString, mContext)
        // The recurrence row is hidden when the view model returns null or blank text.
        if (recurrenceMsg.isNullOrBlank()) {
            binding.txtTaskRecurrence.visibility = View.GONE
        } else {
            binding.txtTaskRecurrence.visibility = View.VISIBLE
            binding.txtTaskRecurrence.text = recurrenceMsg
        }
        // The message text and its colour both come from the task, and the colour is read as a
        // colour resource id.
        binding.txtTaskCompletionDate.text = viewModel.getTaskStatusMessage(taskView, mContext)
        binding.txtTaskCompletionDate.setTextColor(
            ContextCompat.getColor(
                mContext,
                taskView.taskStatusMessageColor
            )
        )
        binding.txtLblResource.text = getString(R.string.resource) + ":"
        binding.txtResource.text = taskView.resourceName
        binding.txtLblLocation.text = getString(R.string.entity) + ":"
        // A null or blank entity name shows the "none" string instead of an empty field.
        if (taskView.entityName.isNullOrBlank())
            binding.txtLocation.text = getString(R.string.none)
        else
            binding.txtLocation.text = taskView.entityName
    }

    /**
     * Picks the banner by priority: form submitted first, then task submitted, then a stored
     * error. A task that has both isFormSubmitted and an error therefore shows the form message.
     * The banner is hidden only when none of the three applies.
     */
    private fun bindSyncMessage(taskView: TaskView) {
        if (taskView.isFormSubmitted) {
            binding.layoutSync.visibility = View.VISIBLE
            binding.txtSyncMsg.text = mContext.getString(R.string.form_submitted_to_complete_the_task)
            binding.imgSyncIcon.setImageResource(R.drawable.ic_cloud_upload)
        } else if (taskView.isSubmitted) {
            binding.layoutSync.visibility = View.VISIBLE
            binding.txtSyncMsg.text = mContext.getString(R.string.task_submitted_message)
            binding.imgSyncIcon.setImageResource(R.drawable.ic_cloud_upload)
        } else {
            if (taskView.error.isNullOrBlank()) binding.layoutSync.visibility = View.GONE
            else {
                binding.layoutSync.visibility = View.VISIBLE
                binding.txtSyncMsg.text = taskView.error
                binding.imgSyncIcon.setImageResource(R.drawable.ic_error_red_24dp)
            }
        }
    }

    /**
     * Builds the more-actions sheet. Complete appears only when canBeCompleted allows it and
     * cancel always appears. Reschedule appears only while the task start time is not overdue.
     * Each action checks connectivity itself, because cancel and reschedule need a network unless
     * the task is one of the user's own.
     */
    private fun bindBottomDialog() {
        val dialogBinding =
            DataBindingUtil.inflate<BottomSheetTaskDetailBinding>(
                layoutInflater,
                R.layout.bottom_sheet_task_detail,
                null, false
            )
        bottomDialog = BottomSheetDialog(mContext)
        bottomDialog?.setContentView(dialogBinding.root)
        // The complete row calls onCompleteClick, the same path as the bottom bar button.
        if (viewModel.canBeCompleted(taskView!!)) {
            dialogBinding.llCompleteTask.llMain.visibility = View.VISIBLE
            dialogBinding.llCompleteTask.txt.text = getString(R.string.complete_task)
            dialogBinding.llCompleteTask.img.setImageResource(R.drawable.ic_check_white_24dp)
            dialogBinding.llCompleteTask.llMain.setOnClickListener {
                onCompleteClick()
                bottomDialog?.dismiss()
            }
        } else
            dialogBinding.llCompleteTask.llMain.visibility = View.GONE
        dialogBinding.llCancelTask.txt.text = getString(R.string.cancel_task)
        dialogBinding.llCancelTask.img.setImageResource(R.drawable.ic_cancel_circle)
        dialogBinding.llCancelTask.llMain.setOnClickListener {
            // The network check is repeated when the user confirms in onCancelClick, because
            // connectivity can change while the dialog is open.
            if (!AppUtil.isNetworkAvailable(mContext) && !isMyTasks) {
                toast.showToastLong(getString(R.string.operation_requires_network))
            } else {
                onCancelClick()
                bottomDialog?.dismiss()
            }
        }
        if (!viewModel.isOverDue(taskView?.startTime)) {
            dialogBinding.llRescheduleTask.llMain.visibility = View.VISIBLE
            dialogBinding.llRescheduleTask.txt.text = getString(R.string.reschedule_task)
            dialogBinding.llRescheduleTask.img.setImageResource(R.drawable.ic_edit)
            dialogBinding.llRescheduleTask.llMain.setOnClickListener {
                if (isMyTasks || AppUtil.isNetworkAvailable(mContext)) {
                    // Carries the current task and both flags, so the reschedule screen works in
                    // the same online or offline mode.
                    val bundle = bundleOf(
                        "task" to taskView,
                        "isMyTasks" to isMyTasks,
                        "isFilterApplied" to isFilterApplied
                    )

                    findNavController().navigate(
                        R.id.action_taskDetailFragment_to_rescheduleDetailFragment,
                        bundle
                    )
                    bottomDialog?.dismiss()
                } else
                    toast.showToastLong(getString(R.string.operation_requires_network))
            }
        } else
            dialogBinding.llRescheduleTask.llMain.visibility = View.GONE

        bottomDialog?.show()

    }

    /**
     * Completion needs the task configuration for the current appId. If it is missing, the user
     * sees an error and a worker is queued to download it, so the user must tap again later.
     * Otherwise the view model checks whether the task type completes through a form, and the
     * answer arrives in the observeAutoCompleteTask observer. Long.MIN_VALUE is sent when no type
     * id is available.
     */
    private fun onCompleteClick() {
        val repo = TaskConfigRepository()
        if (repo.isTaskConfigDownloaded(sharedPref.getString("appId")).not()) {
            toast.showToastLong(getString(R.string.task_config_error_message))
            TasksConfigWorker.enqueueTasksConfigWork(appId = sharedPref.getString("appId"))
        } else {
            viewModel.isAutoCompleteTask(
                taskView?.taskTypeId ?: Long.MIN_VALUE,
                taskView?.taskDate,
                taskView?.entityId,
                taskView?.entityName
            )
        }
    }

    /**
     * Confirms a plain completion. Without a network and outside the user's own tasks, it only
     * shows a toast and logs nothing. The user's own tasks without a filter complete offline
     * against the stored appId, and every other case calls the online completeTask. The analytics
     * event is logged only after one of the two calls is made.
     */
    private fun showCompleteDialog() {
        AppPopupDialog.getAlertDialog(mContext, getString(R.string.warning),
            getString(R.string.confirm_complete_task),
            getString(R.string.yes), getString(R.string.no), true, object : AppPopupDialog.AlertMagnatic {
                override fun PositiveMethod(dialog: DialogInterface, id: Int) {
                    if (!AppUtil.isNetworkAvailable(mContext) && !isMyTasks) {
                        toast.showToastLong(getString(R.string.operation_requires_network))
                        dialog.dismiss()
                        return
                    } else if (isMyTasks && !isFilterApplied) {
                        viewModel.completeTaskOffline(
                            taskView?.taskId ?: "",
                            mContext,
                            sharedPref.getString("appId")
                        )
                    } else {
                        viewModel.completeTask(taskView?.taskId ?: "", mContext)
                    }
                    FirebaseAnalyticsUtil.logTaskActionEvent(
                        "Complete_Task",
                        taskView?.taskTypeName
                    )
                    dialog.dismiss()
                }

                override fun NegativeMethod(dialog: DialogInterface, id: Int) {
                    dialog.dismiss()
                }
            })
    }

    /**
     * Same three-way choice as completion: block without a network unless it is the user's own
     * task, cancel offline for the user's own unfiltered tasks, and otherwise cancel online. The
     * analytics event follows either call.
     */
    private fun onCancelClick() {
        AppPopupDialog.getAlertDialog(mContext, getString(R.string.warning),
            getString(R.string.confirm_cancel_task),
            getString(R.string.yes), getString(R.string.no), true, object : AppPopupDialog.AlertMagnatic {
                override fun PositiveMethod(dialog: DialogInterface, id: Int) {
                    if (!AppUtil.isNetworkAvailable(mContext) && !isMyTasks) {
                        toast.showToastLong(getString(R.string.operation_requires_network))
                        dialog.dismiss()
                        return
                    } else if (isMyTasks && !isFilterApplied) {
                        viewModel.cancelTaskOffline(
                            taskView?.taskId ?: "",
                            mContext,
                            sharedPref.getString("appId")
                        )
                    } else
                        viewModel.cancelTask(taskView?.taskId ?: "", mContext)
                    FirebaseAnalyticsUtil.logTaskActionEvent(
                        "Cancel_Task",
                        taskView?.taskTypeName
                    )
                    dialog.dismiss()
                }

                override fun NegativeMethod(dialog: DialogInterface, id: Int) {
                    dialog.dismiss()
                }
            })
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // mContext is set here, before onCreateView, because every later binding and dialog reads
        // it.
        mContext = context
    }

    override fun onResume() {
        super.onResume()
        // Logs the screen name on each resume, so returning from another screen is counted again.
        FirebaseAnalyticsUtil.setScreenEvent(activity, "Task Detail")
    }

    /**
     * All observers use viewLifecycleOwner, so they are removed when the view is destroyed and
     * added again for a new view.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(TaskDetailViewModel::class.java)
        // A null task is ignored and the current binding is kept.
        viewModel.observeTask().observe(viewLifecycleOwner, Observer {
            Timber.i("observeTask${it?.taskId}")
            if (it != null) {
                taskView = it
                bindData(it)
            }
        })
        viewModel.observeNetworkError().observe(viewLifecycleOwner, Observer {
            showError(it)
        })

        viewModel.observeToastLiveData().observe(viewLifecycleOwner, Observer {
            toast.showToastLong(it)
        })
        // valueIfNotHandled returns the event only once. The task is read from the database only
        // for the user's own tasks and only when the event is for the task shown here.
        viewModel.observeTaskReload().observe(viewLifecycleOwner, Observer {
            it?.valueIfNotHandled?.let { task ->
                val view = taskView
                if (view != null && view.taskId == task.taskId && isMyTasks)
                    viewModel.getDbTask(view.taskId, mContext)
            }
        })
        viewModel.observeAttributes().observe(viewLifecycleOwner, Observer {
            actionAttributeMap = it
        })

        // The work name is SyncType.TASK.name followed by the task id, built once at registration.
        // Only succeeded work counts, and only for a submitted task. OUTPUTRESULT true just
        // reloads the task. False parses "error_response_data" into an ErrorResponse, shows it
        // when Gson returns one (a missing string gives null), and then reloads as well.
        WorkerUtils.getOutputWorkInfo(SyncType.TASK.name + taskView?.taskId)
            .observe(viewLifecycleOwner, Observer {
                it?.forEach {
                    if (taskView?.isSubmitted == true && it.state == WorkInfo.State.SUCCEEDED) {
                        if (it.outputData.getBoolean("OUTPUTRESULT", false)) {
                            taskView?.let { task ->
                                viewModel.getDbTask(task.taskId, mContext)
                            }
                        } else {
                            val response = Gson().fromJson(
                                it.outputData.getString("error_response_data"),
                                ErrorResponse::class.java
                            )
                            if (response != null)
                                showError(response)
                            taskView?.let { task ->
                                viewModel.getDbTask(task.taskId, mContext)
                            }
                        }
                    }
                }
            })

        // Shows or hides the shared loading dialog for the view model's long-running calls.
        viewModel.observeProgressDialogLiveData().observe(viewLifecycleOwner, Observer {
            if (it)
                showDialog(getString(R.string.loading))
            else
                hideDialog()
        })

        // An empty schema stops the flow. The form is kept in selectedForm because the OCR and
        // SnapAndLoad steps read it from there.
        // A value already held when this view starts observing belongs to an earlier view, so the
        // three observers below skip it.
        val staleForm = viewModel.observeFormData().value
        viewModel.observeFormData().observe(viewLifecycleOwner, Observer {
            if (staleForm != null && it === staleForm) return@Observer
            if (it?.formSchema.isNullOrEmpty()) {
                ESLog.e(
                    TAG,
                    "observeFormData() - Form Schema is getting null"
                )
                toast.showToastLong(getString(R.string.internal_client_error))
            } else {
                selectedForm = it
                // The schema goes on as a string because initializeSnapnload parses it again with
                // Gson.
                checkOCRForm(selectedForm?.formSchema.toString())
            }
        })
        val staleStores = viewModel.observeEntityData().value
        // The stores are kept only when the list is non-empty, but the form is loaded either way.
        // This uses the formId set by the auto-complete observer, so the chain goes on even with
        // no stores.
        viewModel.observeEntityData().observe(viewLifecycleOwner, Observer {
            if (staleStores != null && it === staleStores) return@Observer
            if (!it.isNullOrEmpty()) {
                nonAdminEntityData = it
            }
            viewModel.fetchFormDataFromLocal(sharedPref.getString("appId"), formId)
        })
        val staleSubmission = viewModel.observeOfflineFormSubmission().value
        // The emitted value is the saved submission, sent on as its string form. A form whose
        // minimum and maximum proof counts are both zero or less needs no proof. In that case this
        // fragment is removed and the form list opens. Otherwise the proof screen gets the
        // submission, the form and the images taken.
        viewModel.observeOfflineFormSubmission().observe(viewLifecycleOwner, Observer {
            if (staleSubmission != null && it === staleSubmission) return@Observer
            if (it != null) {
                selectedForm?.let { form ->
                    if (form.formMinProof!! <= 0 && form.formMaxProof!! <= 0) {
                        // Popping inclusively removes this task screen, so Back from the form list
                        // does not return to it.
                        findNavController().popBackStack(R.id.taskDetailFragment, true)
                        findNavController().navigate(
                            R.id.nav_form,
                            bundleOf("isFromDataProof" to true)
                        )
                        return@Observer
                    }
                    findNavController().navigate(
                        R.id.action_taskDetailFragment_to_dataProofFragment,
                        bundleOf(
                            "argFormSubmissionID" to it.toString(),
                            "argFormData" to selectedForm,
                            "multipledata" to receivedURI,
                            "isFromFormList" to false
                        )
                    )
                } ?: run {
                    toast.showToastLong(
                        getString(R.string.internal_client_error)
                    )
                }
            }
        })
        // result.first is the form id and result.second tells whether the task completes through a
        // form. When the task belongs to another resource than the stored "uid", or no form is
        // needed, the plain confirmation is shown. Otherwise a non-admin user with no entity on
        // the task loads entities first, and that observer then loads the form. Every other case
        // loads the form directly.
        viewModel.observeAutoCompleteTask().observe(viewLifecycleOwner, Observer {
            it?.valueIfNotHandled?.let { result ->
                if (result.second) {
                    if (taskView?.resourceId != sharedPref.getString("uid")) {
                        showCompleteDialog()
                    } else {
                        formId = result.first ?: ""
                        if (!AppUtil.isAdmin(sharedPref.getString("rle"))) {
                            if (taskView?.entityId == null) {
                                viewModel.getEntityData()
                            } else {
                                viewModel.fetchFormDataFromLocal(
                                    sharedPref.getString("appId"),
                                    formId
                                )
                            }
                        } else {
                            viewModel.fetchFormDataFromLocal(
                                sharedPref.getString("appId"),
                                formId
                            )
                        }
                        FirebaseAnalyticsUtil.logTaskActionEvent(
                            "Complete_Task_Via_Form",
                            taskView?.taskTypeName
                        )
                    }
                } else {
                    showCompleteDialog()
                }
            }
        })
    }

    /**
     * Starts SnapAndLoad for the selected form with some inputs already filled. The entity field
     * uses the attribute value when there is one. If there is none, it takes the single non-admin
     * store, but only when exactly one exists: two stores give no prefill. The task date is filled
     * whenever its attribute is present. A non-empty image path selects OCR mode, and null or
     * empty selects WITHOUT_OCR.
     */
    private fun initializeSnapnload(formSchema: String, imagePath: String?) {
        val formSchemaModel = Gson().fromJson(formSchema, FormSchemaModel::class.java)
        // LinkedHashMap keeps the inputs in insertion order, with the entity before the task date.
        val hashMap = LinkedHashMap<String, CellDataModel>()
        val formDataModel = FormDataModel()

        actionAttributeMap["entityId"]?.let {
            if (it.second.isNullOrEmpty()) {
                nonAdminEntityData?.let { stores ->
                    if (stores.size == 1)
                        hashMap[it.first] =
                            getSnapnloadCellDataModel(stores[0].kid, stores[0].name)
                }
            } else
                hashMap[it.first] = getSnapnloadCellDataModel(it.second, it.third)
        }
        actionAttributeMap["taskDate"]?.let {
            hashMap[it.first] = getSnapnloadCellDataModel(it.second, it.third)
        }
        formDataModel.inputValues = hashMap
        val formViewModel = generateFormViewModel(
            formSchemaModel,
            formDataModel,
        )
        val mode = if (!imagePath.isNullOrEmpty()) {
            Mode.OCR
        } else {
            Mode.WITHOUT_OCR
        }
        // The authority string matches the one openCameraIntent passes to FileProvider.
        SnapAndLoadLib.init(
            activity, HomeActivity.get().snapnloadDataRepository, formViewModel,
            "com.solrania.snapshot.fileprovider", imagePath, mode, 1334
        )
    }

    /**
     * Wraps a value and its display text in the cell model the library expects for a prefilled
     * input.
     */
    private fun getSnapnloadCellDataModel(value: String?, displayField: String?): CellDataModel {
        return CellDataModel().apply {
            this.value = value
            this.displayField = displayField
        }
    }


    /**
     * Builds the library view model. The form name and the minimum and maximum proof counts come
     * from selectedForm, so a form with non-null proof counts must already be selected. Every
     * other argument keeps its default here: null, and true for sync.
     */
    private fun generateFormViewModel(
        formSchemaModel: FormSchemaModel,
        formDataModel: FormDataModel,
        formMediaId: String? = null,
        formSubmissionID: String? = null,
        formCreatedBy: String? = null,
        formCreatedOn: String? = null,
        isSyncFormSubmission: Boolean? = true,
        formSubmissionErrorCode: String? = null,
        formSubmissionErrorMsg: String? = null,
        formProofErrorMessage: String? = null
    ): FormViewModel {
        return FormViewModel(
            selectedForm?.formName, formSchemaModel,
            formDataModel, formMediaId, formSubmissionID, selectedForm?.formMinProof!!,
            selectedForm?.formMaxProof!!, formCreatedBy,
            formCreatedOn, isSyncFormSubmission,
            formSubmissionErrorCode, formSubmissionErrorMsg, formProofErrorMessage
        )
    }

    /**
     * Hides the bottom bar for completed or cancelled tasks. A task that can be completed gets the
     * complete button, and that button and the more-actions button are both disabled once the form
     * has been submitted. Otherwise only more-actions stays, enabled. Each call replaces the click
     * listener, so repeated binding does not stack listeners.
     */
    private fun bindBottomActions() {
        taskView?.let { task ->
            if (task.status == TaskStatus.COMPLETED || task.status == TaskStatus.CANCELLED)
                binding.clBottomAction.visibility = View.GONE
            else {
                if (viewModel.canBeCompleted(task)) {
                    binding.llSubmit.llMain.visibility = View.VISIBLE
                    binding.llSubmit.txt.text = getString(R.string.complete_task)
                    binding.llSubmit.img.setImageResource(R.drawable.ic_check_white_24dp)
                    binding.llSubmit.llMain.setOnClickListener {
                        onCompleteClick()
                    }
                    binding.clBottomAction.visibility = View.VISIBLE
                    if (task.isFormSubmitted)
                        disableAction()
                    else
                        enableAction()
                } else {
                    binding.llSubmit.llMain.visibility = View.GONE
                    binding.clBottomAction.visibility = View.VISIBLE
                    enableAction()
                }
            }
        }
    }

    /**
     * disableAction and enableAction switch both bottom actions together through ViewUtil.
     */
    private fun disableAction() {
        ViewUtil.disableSave(mContext, binding.llSubmit.llMain)
        ViewUtil.disableMoreAction(mContext, binding.imgMoreActions.imgSend)
    }

    private fun enableAction() {
        ViewUtil.enableSave(mContext, binding.llSubmit.llMain)
        ViewUtil.enableMoreAction(mContext, binding.imgMoreActions.imgSend)
    }

    /**
     * Unauthorized and forbidden responses go to the login screen. Bad request shows a dialog
     * whose text TaskErrorMessage builds from the API error code and message. Any other code shows
     * the API message when it is non-empty, and otherwise the error's string resource.
     */
    override fun showError(it: ErrorResponse) {
        when (it.responseCode) {
            HttpsURLConnection.HTTP_UNAUTHORIZED -> {
                navigateToLoginScreen()
            }
            HttpsURLConnection.HTTP_FORBIDDEN -> {
                navigateToLoginScreen()
            }
            HttpsURLConnection.HTTP_BAD_REQUEST -> {
                AppPopupDialog.showAlertDialogWithNeutralAction(
                    mContext,
                    getString(R.string.task_error),
                    TaskErrorMessage.getMessage(
                        mContext,
                        it.apiErrorCode,
                        it.apiErrorMessage
                    ),
                    true,
                    object : AppPopupDialog.DialogCallback {
                        override fun neutralMethod(dialog: DialogInterface, id: Int) {
                            dialog.dismiss()
                        }
                    }
                )
            }
            else -> {
                if (it.apiErrorMessage?.isNotEmpty() == true) {
                    toast.showToastLong(it.apiErrorMessage!!)
                } else {
                    toast.showToastLong(getString(it.errorResourceId))
                }
            }
        }
    }

    /**
     * Hands HomeActivity a callback object. onRetry clears the images already taken, and
     * sendFormData submits the finished form for this task. Submission is skipped when no form is
     * selected or the form has no id. The entity comes from the "entity" input's value and display
     * field, and is null when that input is absent. The host activity must be a HomeActivity.
     */
    private fun getFormSubmissionBundle() {
        var formSubmissionCommunicator: HomeActivity.FormTaskSubmissionCommunicator
        formSubmissionCommunicator = object : HomeActivity.FormTaskSubmissionCommunicator {
            override fun onRetry() {
                receivedURI = ArrayList()
            }

            override fun sendFormData(formDataModel: FormDataModel) {
                selectedForm?.let { form ->
                    if (form.formId != null) {
                        val appId = sharedPref.getString("appId")
                        val entity =
                            if (formDataModel.inputValues != null && formDataModel.inputValues["entity"] != null)
                                Entity(
                                    (formDataModel.inputValues["entity"] as? CellDataModel?)?.value,
                                    (formDataModel.inputValues["entity"] as? CellDataModel?)?.displayField
                                )
                            else
                                null
                        viewModel.submitFormSubmission(
                            appId,
                            form,
                            formDataModel,
                            entity,
                            taskView?.taskId
                        )
                    }
                }
            }
        }

        (activity as HomeActivity).passBundle(formSubmissionCommunicator)
    }

    /**
     * The enableOCR build flag turns OCR off entirely, and then the form opens without an image.
     */
    private fun checkOCRForm(formSchema: String) {
        if (!BuildConfig.enableOCR)
            initializeSnapnload(formSchema, null)
        else
            invokeOCRFlow(formSchema)
    }

    /**
     * Forms that support OCR either go straight to the camera (camera-only) or let the user choose
     * a source. Forms without OCR open without an image.
     */
    private fun invokeOCRFlow(formSchema: String) {
        if (selectedForm?.ocrSupported!!) {
            if (selectedForm?.cameraOnlyOCR!!)
                checkPermission(true)
            else
                showPictureDialog()
        } else
            initializeSnapnload(formSchema, null)

    }

    /**
     * The image source opens only when both the camera and storage permissions are granted.
     * isCameraRequested tells which source to open.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_GALLERY_CAMERA) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                openImageRelativeFunction(isCameraRequested)
            } else {
                toast.showToastLong(resources.getString(R.string.form_camera_permission_denied))
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled camera or gallery screen ends the form flow without any message.
        if (resultCode == Activity.RESULT_CANCELED) {
            return
        }
        if (requestCode == GALLERY) {
            handleGalleryImage(data)
        } else if (requestCode == CAMERA) {
            handleCameraImage()
        }
    }

    /**
     * Runtime permissions exist only from Marshmallow on, and earlier versions open the source
     * directly. If either permission is missing, both are requested together and the chosen source
     * is remembered for the result callback.
     */
    private fun checkPermission(isCameraOCR: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                isCameraRequested = isCameraOCR
                this.requestPermissions(
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), REQUEST_GALLERY_CAMERA
                )
            } else {
                openImageRelativeFunction(isCameraOCR)
            }
        } else {
            openImageRelativeFunction(isCameraOCR)
        }
    }

    private fun openImageRelativeFunction(isCameraOCR: Boolean) {
        if (isCameraOCR) {
            openCameraIntent()
        } else {
            choosePhotoFromGallery()
        }
    }

    /**
     * The item positions must match R.array.ocr_permission_type: 0 opens the camera, 1 the
     * gallery, and 2 opens the form without OCR.
     */
    private fun showPictureDialog() {
        val pictureDialog = AlertDialog.Builder(activity!!)
        pictureDialog.setTitle(getString(R.string.ocr_permission_title))
        val pictureDialogItems = resources.getStringArray(R.array.ocr_permission_type)
        pictureDialog.setItems(
            pictureDialogItems
        ) { _, which ->
            when (which) {
                0 -> checkPermission(true)
                1 -> checkPermission(false)
                2 -> initializeSnapnload(selectedForm?.formSchema.toString(), null)
            }
        }
        pictureDialog.show()
    }


    /**
     * Decodes the picked image and saves a copy through ImageUtil to get a file path for OCR,
     * while the original content URI is kept for the proof screen. If either the saved path or the
     * URI is null, nothing starts. Missing data, a null bitmap or an IOException each show the
     * same error toast.
     */
    private fun handleGalleryImage(data: Intent?) {
        if (data != null) {
            val contentURI: Uri? = data.data
            try {
                val bitmap = MediaStore.Images.Media.getBitmap(activity?.contentResolver, contentURI)
                if (bitmap == null) {
                    ESLog.e(TAG, "onActivityResult() - Bitmap is null in Gallery")
                    toast.showToastLong(getString(R.string.internal_client_error))
                } else {
                    val path = activity?.let { ImageUtil.save(bitmap, it) }
                    if (path != null && contentURI != null) {
                        receivedURI.add(contentURI)
                        initializeSnapnload(selectedForm?.formSchema.toString(), path)
                    }
                }
            } catch (e: IOException) {
                toast.showToastLong(getString(R.string.internal_client_error))
            }
        } else {
            toast.showToastLong(getString(R.string.internal_client_error))
        }
    }

    /**
     * The camera wrote into photoFile, so the image is read back through photoURI and the OCR path
     * is taken from the file. Any exception while decoding is logged and shown, and the method
     * returns. A null bitmap shows the error toast.
     */
    private fun handleCameraImage() {
        val contentURI: Uri? = photoURI
        try {
            val bitmap = try {
                MediaStore.Images.Media.getBitmap(activity?.contentResolver, contentURI)
            } catch (e: Exception) {
                ESLog.e(
                    TAG,
                    "onActivityResult() " + e.localizedMessage
                )
                toast.showToastLong(getString(R.string.internal_client_error))
                return
            }
            if (bitmap == null) {
                ESLog.e(TAG, "onActivityResult() - Bitmap is null in Cameras")
                toast.showToastLong(getString(R.string.internal_client_error))
            } else {
                val path = photoFile!!.absolutePath
                if (path != null) {
                    receivedURI.add(contentURI!!)
                    initializeSnapnload(selectedForm?.formSchema.toString(), path)
                }
            }
        } catch (e: IOException) {
            toast.showToastLong(getString(R.string.internal_client_error))
        }
    }

    private fun choosePhotoFromGallery() {
        // Opens the system picker over external images, and the result returns with the GALLERY
        // code.
        val intent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        startActivityForResult(intent, GALLERY)
    }

    /**
     * Does nothing unless some app can handle image capture. The photo file is created first and
     * exposed through FileProvider, so the camera app can write to it. Before Lollipop, write and
     * read access is granted to each app that resolves the intent, and from Lollipop the intent
     * flag grants it. The result returns with the CAMERA code.
     */
    private fun openCameraIntent() {
        val pictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (pictureIntent.resolveActivity(activity?.packageManager) != null) {
            //Create a file to store the image

            try {
                photoFile = ImageUtil.createFile(activity!!)
            } catch (ex: Exception) {
                ESLog.e(
                    TAG,
                    "openCameraIntent() " + ex.localizedMessage
                )
                Timber.e("Exception while creating file = " + ex.localizedMessage)
            }
            if (photoFile != null) {
                photoURI = FileProvider.getUriForFile(
                    activity!!,
                    "com.solrania.snapshot.fileprovider", photoFile!!
                )
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    val resInfoList: List<ResolveInfo> = activity!!.packageManager
                        .queryIntentActivities(
                            pictureIntent,
                            PackageManager.MATCH_DEFAULT_ONLY
                        )

                    for (resolveInfo in resInfoList) {
                        val packageName: String = resolveInfo.activityInfo.packageName
                        activity?.grantUriPermission(
                            packageName,
                            photoURI,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                    }
                } else {  //From Android 5.0 the intent flag grants the uri access
                    pictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                }
                startActivityForResult(
                    pictureIntent, CAMERA
                )
            }
        }
    }

}
