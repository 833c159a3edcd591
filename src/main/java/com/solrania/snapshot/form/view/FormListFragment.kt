/*
 * Lists the forms for the current app and walks a tapped form through to data entry, submission
 * and, when the form needs media, proof collection. Form list, schema, entity data, progress,
 * errors and submission results all arrive from FormListViewModel through LiveData observers
 * registered in initViewModel. A tapped form has its schema fetched, then (for non-admins) entity
 * data, and then either goes straight to SnapAndLoadLib.init or first takes an image from a shared
 * URI, the camera or the gallery. Filled-in data returns through the callback handed to
 * HomeActivity and is submitted by the view model. The image list receivedURI is shared by all
 * these steps and is emptied after each finished or retried submission.
 */
package com.solrania.snapshot.form.view

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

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
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.AppUtil
import com.solrania.snapshot.common.ImageUtil
import com.solrania.snapshot.data.DbForm
import com.solrania.snapshot.form.model.FormSchemaVO
import com.solrania.snapshot.form.model.request.Entity
import com.solrania.snapshot.form.view.adapter.FormListingRecyclerViewAdapter
import com.solrania.snapshot.form.viewmodel.FormListViewModel
import com.solrania.snapshot.home.HomeActivity
import com.solrania.snapshot.network.ErrorResponse
import com.solrania.snapshot.network.FormApiErrorMessage
import com.solrania.snapshot.task.model.Store
import com.solrania.snapshot.view.AppToast
import com.solrania.snapshot.view.BaseFragment
import com.solrania.snapshot.worker.RxBus
import com.solrania.snapshot.worker.RxEvent

import java.io.File
import java.io.IOException

import timber.log.Timber

/**
 * Implements the search, adapter count, adapter click and parent menu callbacks, so this one
 * fragment receives events from its search box, its list adapter and the parent's refresh menu.
 */
class FormListFragment : BaseFragment(), SearchView.OnQueryTextListener,
    FormListingRecyclerViewAdapter.ItemCountAdapterInterface,
    FormListingRecyclerViewAdapter.ItemClickListener,
    FormMenuListener.FormChildMenuListener {

    private val TAG = FormListFragment::class.java.canonicalName
    /**
     * Set from the container passed to onCreateView. When it is null, a submission that needs no
     * proof shows no toast and no page switch.
     */
    private var viewPager: ViewPager? = null
    private var mFormCountTextView: TextView? = null
    private lateinit var mFormRecyclerView: RecyclerView
    private lateinit var mEmptyView: TextView
    private lateinit var mFormRecyclerAdapter: FormListingRecyclerViewAdapter
    private var listener: OnListFragmentInteractionListener? = null
    private lateinit var viewModel: FormListViewModel
    /**
     * Assigned in init, so it is already set before any view model call uses it.
     */
    private lateinit var appId: String
    /**
     * The form whose schema was last received. Submission, the OCR decision and FormViewModel
     * construction all read it and force its proof limits and OCR flags with !!.
     */
    private var selectedForm: FormSchemaVO? = null
    /**
     * Entity list for non-admin users; a list of exactly one entry pre-fills the form's "entity"
     * input.
     */
    private var userEntityData: List<Store>? = null
    private lateinit var searchView: SearchView
    /**
     * Request codes that tell apart the permission request, the gallery pick and the camera
     * capture when their results come back.
     */
    private val REQUEST_GALLERY_CAMERA = 7865
    private val GALLERY = 7777
    private val CAMERA = 6666
    /**
     * photoFile and photoURI are set in openCameraIntent before the camera starts and read back in
     * handleCameraImage when the result arrives.
     */
    private var photoFile: File? = null
    /**
     * Images for the current submission. They come from the arguments or from the camera and
     * gallery, are passed on to the proof screen, and are reset to an empty list after a
     * submission or a retry.
     */
    private var receivedURI: ArrayList<Uri>? = ArrayList()
    private var photoURI: Uri? = null
    private var formId: String? = null
    /**
     * Stops getArgs from adding the same argument image again each time onActivityCreated runs for
     * a new view.
     */
    private var isDataArgRead = false
    /**
     * Holds the camera-or-gallery choice while the permission dialog is open, because
     * onRequestPermissionsResult only receives the request code.
     */
    private var isCameraRequested = false

    companion object {
        /**
         * Argument key read into formId by getArgs.
         */
        const val ARG_FORM_ID = "form-id"
        @JvmStatic
        fun newInstance(bundle: Bundle?): FormListFragment {
            val fragment =
                FormListFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    init {
        // Runs at construction, before the fragment is attached, so appId comes from the
        // application's shared preferences rather than from a context.
        appId = MyApplication.get().sharedPref.getString("appId")
    }


    private fun getArgs() // Reads the arguments from the FormList Fragment
    {
        arguments?.let {
            formId = (it.getString(ARG_FORM_ID))
            // "multipledata" takes precedence and replaces the whole list, which may leave
            // receivedURI null; a single "data" URI is appended to the existing list instead.
            // Either is read once, not again when the view is recreated.
            if (!isDataArgRead && it.containsKey("multipledata")) {
                receivedURI =
                    it.getParcelableArrayList("multipledata")
                isDataArgRead = true
            } else if (!isDataArgRead && it.containsKey("data")) {
                // The value under "data" must be a Uri; any other type makes this cast throw.
                val imageUri: Uri = it["data"] as Uri
                receivedURI?.add(imageUri)
                isDataArgRead = true
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        val view = inflater.inflate(R.layout.fragment_form_list, container, false)
        mEmptyView = view.findViewById(R.id.empty_view)
        // A null container gives a null viewPager; a container that is not a ViewPager makes this
        // cast throw.
        viewPager = container as ViewPager?
        mFormCountTextView = view.findViewById(R.id.formCountText) as TextView
        mFormRecyclerView = view.findViewById(R.id.formRecyclerView) as RecyclerView
        val dividerItemDecoration = DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(mContext, R.drawable.item_divider_light_grey)
        // If the drawable cannot be loaded, the decoration keeps its default divider.
        drawable?.let { dividerItemDecoration.setDrawable(it) }
        mFormRecyclerView.addItemDecoration(dividerItemDecoration)
        searchView = view.findViewById(R.id.searchForms) as SearchView
        // search_src_text is the text field inside the AppCompat SearchView, and it is styled
        // directly.
        val txtSearch = searchView.findViewById(R.id.search_src_text) as TextView
        // The setTextAppearance overload taking only a style exists from API 23; older devices
        // need the overload that takes a context.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            txtSearch.setTextAppearance(activity, R.style.SearchTextView)
        } else {
            txtSearch.setTextAppearance(R.style.SearchTextView)
        }
        // Tapping anywhere on the collapsed search view expands it for typing.
        searchView.setOnClickListener {
            searchView.isIconified = false
        }
        searchView.setOnQueryTextListener(this)
        // Registers the submission callback with HomeActivity each time a view is created. The
        // host activity must be a HomeActivity, or this cast throws.
        getFormSubmissionBundle()
        return view
    }

    /**
     * Arguments and the view model are set up here, after onCreateView, because the observers use
     * viewLifecycleOwner and touch views that only exist once the view is inflated.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getArgs()
        initViewModel()
    }


    override fun onPause() {
        super.onPause()
        // Drops search focus whenever the fragment pauses.
        searchView.clearFocus()
    }

    private fun getFormSubmissionBundle() {
        (activity as HomeActivity).passBundle(object :
            HomeActivity.FormDataSubmissionCommunicator {
            // Only acts when a form has been selected. The data reaches the view model with the
            // form, the appId and an optional Entity.
            override fun sendFormData(formData: FormDataModel) {
                selectedForm?.let {
                    var entity: Entity? = null
                    // The "entity" input, when present, holds a CellDataModel. Its value and
                    // displayField become the Entity. With no such input, entity stays null.
                    if (formData.inputValues != null && formData.inputValues["entity"] != null) {
                        val cellDataModel: CellDataModel? =
                            formData.inputValues["entity"] as CellDataModel?
                        entity =
                            Entity(cellDataModel?.value, cellDataModel?.displayField)

                    }
                    viewModel.submitFormSubmission(appId, it, formData, entity)
                }
            }

            override fun onRetry() {
                // A retry throws away the held images, so the next attempt starts with none.
                receivedURI = ArrayList()
            }
        })
    }

    private fun initViewModel() {
        // A new key on each call makes the provider build a fresh FormListViewModel instead of
        // returning the one stored for an earlier view. The form list is then fetched again.
        val key = System.currentTimeMillis().toString()
        viewModel = ViewModelProviders.of(this).get(key, FormListViewModel::class.java)
        viewModel.fetchRefreshFormList(appId)
        // Fires once a submission has been stored. The value is the submission id that goes to the
        // proof screen.
        viewModel.observeOfflineFormSubmission().observe(viewLifecycleOwner, Observer {
            hideDialog()
            // isMediaRequired is checked against the selected form's proof limits, which must be
            // non-null because of the !!.
            if (it != null && viewModel.isMediaRequired(
                    selectedForm?.formMinProof!!,
                    selectedForm?.formMaxProof!!
                )
            ) // If minProof and maxProof parameters are defined, send the user for proof collection
            {
                // The proof screen gets the submission id, the form, the held images and a flag
                // marking that it was opened from this list.
                val bundle = bundleOf(
                    "argFormSubmissionID" to it.toString(), "argFormData" to selectedForm,
                    "multipledata" to receivedURI,
                    "isFromFormList" to true
                )
                findNavController().navigate(
                    R.id.action_nav_form_to_proofFragment,
                    bundle
                )
                // The images now belong to the proof step, so this list starts empty for the next
                // form.
                receivedURI = ArrayList()
            } else if (
                viewPager != null
            ) {
                // The message reflects whether the network is up at the moment of submission, not
                // how the submission was actually sent.
                val toastMessage: String = if (AppUtil.isNetworkAvailable(mContext))
                    getString(R.string.form_submission_success_online)
                else
                    getString(R.string.form_submission_success_offline)
                toast.showToastLong(toastMessage)
                // Tells RxBus subscribers to refresh submissions, then switches the pager to page
                // index 1.
                RxBus.publish(RxEvent.EventFormSubmissionRefresh(true))
                viewPager!!.currentItem = 1
                receivedURI = ArrayList()
            }
        })
        // This stream carries a string resource id resolved with getString; observeToastLiveData
        // below passes its value to the toast as it is.
        viewModel.observeToast.observe(viewLifecycleOwner, Observer {
            toast.showToastLong(getString(it))
        })
        // Schema details for the tapped form. Non-admins wait for entity data, and
        // observeEntityData then calls checkOCRForm.
        viewModel.observeFormData().observe(viewLifecycleOwner, Observer {
            selectedForm = it
            if (AppUtil.isAdmin(sharedPref.getString("rle"))) // Admin users go straight to the form without fetching entity data
            {
                checkOCRForm(selectedForm?.formSchema.toString())
            } else {
                viewModel.getEntityData()
            }
        })
        // Second half of the non-admin path: once the entity data is stored, the same OCR check
        // runs as for admins.
        viewModel.observeEntityData().observe(viewLifecycleOwner, Observer {
            userEntityData = it
            checkOCRForm(selectedForm?.formSchema.toString())

        })
        viewModel.getFormLiveData(appId).observe(viewLifecycleOwner, Observer {
            // Null emissions are ignored. An empty list hides both the list and the search box and
            // shows the empty view.
            it?.let { formList ->
                if (formList.isNotEmpty()) {
                    mFormRecyclerView.visibility = View.VISIBLE
                    searchView.visibility = View.VISIBLE
                    mEmptyView.visibility = View.GONE
                    generateRecyclerView(formList)
                } else {
                    mFormRecyclerView.visibility = View.GONE
                    searchView.visibility = View.GONE
                    mEmptyView.visibility = View.VISIBLE
                }
            }
        })
        // Every network failure goes to showError, which maps it to a login redirect or a toast.
        viewModel.observeNetworkError().observe(viewLifecycleOwner, Observer {
            showError(it)
        })
        viewModel.observeProgressDialogLiveData().observe(viewLifecycleOwner, Observer {
            Timber.i("observeProgressDialogLiveData")
            if (it)
                showDialog(getString(R.string.loading))
            else
                hideDialog()

        })
        viewModel.observeToastLiveData().observe(viewLifecycleOwner, Observer {
            toast.showToastLong(it)

        })
    }

    /**
     * 401 always goes to login. 403 shows a toast only for the forbidden-form message. 400 maps
     * each known message to its own string and falls back to a resubmit message. Any other code
     * shows the server message, or the response's resource string when that message is empty.
     * Messages are compared case-sensitively.
     */
    override fun showError(errorResponse: ErrorResponse) {
        if (401 == errorResponse.responseCode) {
            navigateToLoginScreen()
        } else {
            if (errorResponse.responseCode == 403) {
                if (errorResponse.apiErrorMessage.equals(FormApiErrorMessage.FORM_FORBIDDEN.value, false)) {
                    toast.showToastLong(mContext.getString(R.string.form_submission_forbidden))
                }
            } else if (errorResponse.responseCode == 400) {
                if (errorResponse.apiErrorMessage.equals(FormApiErrorMessage.FORM_INACTIVE.value, false)) {
                    toast.showToastLong(getString(R.string.form_invalid_error))
                }
                else if (errorResponse.apiErrorMessage.equals(FormApiErrorMessage.FORM_TARGET_SHEET_FUTURE_DATES.value, false)) {
                    toast.showToastLong(getString(R.string.form_target_sheet_future_date_err))
                }
                else if (errorResponse.apiErrorMessage.equals(FormApiErrorMessage.FORM_TARGET_SHEET_FUTURE_MONTHS.value, false)) {
                    toast.showToastLong(getString(R.string.form_target_sheet_future_month_err))
                }
                else if (errorResponse.apiErrorMessage.equals(FormApiErrorMessage.FORM_TARGET_SHEET_PAST_DATES.value, false)) {
                    toast.showToastLong(getString(R.string.form_target_sheet_past_date_err))
                }
                else if (errorResponse.apiErrorMessage.equals(FormApiErrorMessage.FORM_TARGET_SHEET_PAST_MONTHS.value, false)) {
                    toast.showToastLong(getString(R.string.form_target_sheet_past_month_err))
                } else {
                    toast.showToastLong(mContext.getString(R.string.system_error_server_resubmit))
                }
            } else {
                // For example, a 500 with a blank message shows getString(errorResourceId).
                val toastMessage = errorResponse.apiErrorMessage
                if (!toastMessage.isNullOrEmpty()) toast.showToastLong(toastMessage) else toast.showToastLong(
                    getString(errorResponse.errorResourceId)
                )
            }
        }
    }


    /**
     * Builds the form input model and hands it to SnapAndLoadLib. The image path decides whether
     * OCR runs.
     */
    private fun initializeSnapnload(
        formSchema: String?,
        entityData: List<Store>?,
        imagePath: String?
    ) // Passes the selected form schema and data to initialize the Form Inputs
    {
        // The schema arrives as JSON text and is parsed into the library's FormSchemaModel.
        val formSchemaModel: FormSchemaModel = Gson().fromJson(
            formSchema,
            FormSchemaModel::class.java
        )
        var inputModel: FormDataModel? = null
        if (entityData != null) {
            // Only a list of exactly one entry pre-fills the entity; a list of zero or several
            // entries leaves inputModel null.
            if (entityData.size == 1) {
                inputModel = FormDataModel()
                val cellDataModel = CellDataModel()
                cellDataModel.value = entityData[0].kid
                cellDataModel.displayField = entityData[0].name
                inputModel.inputValues = mapOf("entity" to cellDataModel)
            }
        }
        val formViewModel = generateFormViewModel(formSchemaModel, inputModel)
        // A non-empty path selects OCR; for example, handleReceivedURI with an empty list passes
        // null, which gives WITHOUT_OCR.
        val mode: Mode = if (!imagePath.isNullOrEmpty()) {
            Mode.OCR
        } else {
            Mode.WITHOUT_OCR
        }
        // The FileProvider authority matches the one openCameraIntent uses for camera files.
        SnapAndLoadLib.init(activity, viewModel.snapnloadDataRepository, formViewModel, "com.solrania.snapshot.fileprovider", imagePath, mode, 1332)
    }


    /**
     * Callers pass only the schema and the input data, so a new entry gets null ids and dates and
     * formSubmissionSync true. The form name and proof limits come from selectedForm, which must
     * already be set.
     */
    private fun generateFormViewModel(
        formSchema: FormSchemaModel,
        formData: FormDataModel?,
        mediaIds: String? = null,
        formSubmissionId: String? = null,
        createdBy: String? = null,
        createdOn: String? = null,
        formSubmissionSync: Boolean? = true,
        formSubmissionErrorCode: String? = null,
        formSubmissionErrorMessage: String? = null,
        formProofErrorMessage: String? = null
    ): FormViewModel {
        return FormViewModel(
            selectedForm?.formName,
            formSchema,
            formData,
            mediaIds,
            formSubmissionId,
            selectedForm?.formMinProof!!,
            selectedForm?.formMaxProof!!,
            createdBy,
            createdOn,
            formSubmissionSync,
            formSubmissionErrorCode,
            formSubmissionErrorMessage,
            formProofErrorMessage
        )
    }


    /**
     * If images are already held and the tapped form needs no media, the schema is not fetched and
     * a toast explains why. For example, a shared photo together with a form whose proof limits
     * make isMediaRequired false gives the toast. With no images, or a null list, the schema is
     * always fetched.
     */
    override fun onItemClick(form: DbForm) {
        if (receivedURI != null && receivedURI!!.isNotEmpty() && !viewModel.isMediaRequired(
                form.minProof,
                form.maxProof
            )
        ) {
            toast.showToastLong(getString(R.string.form_media_optional_error_message))
        } else {
            viewModel.getFormSchemaDetails(appId, form.formId, form.formSchemaId)
        }
    }

    /**
     * Each list emission builds a new adapter, which replaces the earlier adapter and its filter.
     * The count is reported with isFilterApplied false, so only the count text changes here.
     */
    private fun generateRecyclerView(formList: List<DbForm>) {
        if (formList.isNotEmpty()) {
            setItemCount(formList.size, false)
            mFormRecyclerView.visibility = View.VISIBLE
            mFormRecyclerAdapter =
                FormListingRecyclerViewAdapter(formList, this, this)
            mFormRecyclerView.adapter = mFormRecyclerAdapter
        } else {
            mFormRecyclerView.visibility = View.GONE
        }
    }


    /**
     * Returning false leaves submit handling to the SearchView's default behaviour.
     */
    override fun onQueryTextSubmit(submitQuery: String?): Boolean {
        return false
    }

    override fun onQueryTextChange(newText: String?): Boolean {
        // Queries typed before the first list arrives are dropped, because there is no adapter to
        // filter yet.
        if (::mFormRecyclerAdapter.isInitialized) {
            mFormRecyclerAdapter.filter?.filter(newText)
        }
        return false
    }

    /**
     * Visibility changes only when a filter is applied, but the count text is always updated. For
     * example, 0 and 1 use the singular string and 2 uses the plural.
     */
    override fun setItemCount(itemCount: Int, isFilterApplied: Boolean) {
        if (itemCount == 0 && isFilterApplied) {
            mFormRecyclerView.visibility = View.GONE
            searchView.visibility = View.VISIBLE
            mEmptyView.visibility = View.VISIBLE
        }
        if (itemCount > 0 && isFilterApplied) {
            mFormRecyclerView.visibility = View.VISIBLE
            searchView.visibility = View.VISIBLE
            mEmptyView.visibility = View.GONE
        }
        val formRes = if (itemCount <= 1)
            "$itemCount ${resources.getString(R.string.form_list_count_single)}"
        else
            "$itemCount ${resources.getString(R.string.form_list_count)}"
        mFormCountTextView?.text = formRes
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Keeps the attaching context in the BaseFragment field used for drawables, strings and
        // the network check.
        mContext = context

    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsUtil.setScreenEvent(activity, "Form Listing")

    }


    override fun onDetach() {
        // Disposes the BaseFragment subscription unless it is already disposed, then clears the
        // listener before detaching.
        eventDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
        }
        listener = null
        super.onDetach()
    }

    /**
     * Callback contract for a host that wants list interaction events.
     */
    interface OnListFragmentInteractionListener {
        fun onListFragmentInteraction()
    }

    /**
     * Called from the parent menu through the listener returned by setParentMenuListener.
     */
    override fun onRefreshClicked() {
        // Clears the search and reloads the form list for the current appId
        searchView.setQuery("", false)
        searchView.isIconified = true
        viewModel.fetchRefreshFormList(appId)
    }

    /**
     * Gives the parent this fragment as its child menu listener, so that the parent's refresh
     * reaches onRefreshClicked.
     */
    fun setParentMenuListener(): FormMenuListener.FormChildMenuListener {
        return this
    }

    private fun checkOCRForm(scheme: String?) // Checks if OCR flow is enabled and calls its respective function
    {
        // enableOCR is a BuildConfig constant, so which branch runs is fixed for each build.
        if (!BuildConfig.enableOCR) {
            initializeSnapnload(scheme, userEntityData, null)
        } // If OCR is disabled make flow as it is
        else {
            invokeOCRFlow(scheme)
        }
    }


    private fun invokeOCRFlow(scheme: String?) // Invokes the OCR flow when the selected form supports OCR
    {
        if (selectedForm?.ocrSupported!!) // If OCR option is selected
        {
            // A held image skips both the camera and the dialog; checkPermission later sends it to
            // handleReceivedURI.
            if ((receivedURI?.size ?: 0) > 0) // If there is a shared/received Image
            {
                checkPermission(isDeepLinkImage = true, isCameraOCR = false)
            } // Call the OCR flow with the shared Image path
            else {
                if (selectedForm!!.cameraOnlyOCR!!) // If only Camera is enabled
                {
                    checkPermission(isDeepLinkImage = false, isCameraOCR = true)
                } else {
                    showPictureDialog()
                }
            } // Otherwise let the user choose between camera, gallery and the plain form
        } else {
            initializeSnapnload(scheme, userEntityData, null)
        } // If OCR option not selected for a form
    }

    /**
     * The held image has priority, then the camera, then the gallery; for example, (true, true)
     * runs handleReceivedURI.
     */
    private fun openImageRelativeFunction(isDeepLinkImage: Boolean, isCameraOCR: Boolean) {
        when {
            isDeepLinkImage -> handleReceivedURI()
            isCameraOCR -> openCameraIntent()
            else -> choosePhotoFromGallery()
        }
    }

    /**
     * Only the first held URI is turned into a file path for OCR; any further images stay in
     * receivedURI for the proof step.
     */
    private fun handleReceivedURI() // When permission granted and an image exists
    {
        var path: String? = null
        if ((receivedURI?.size ?: 0) > 0) {
            path = ImageUtil.getRealPathFromURI(activity!!, receivedURI!![0])
        }
        initializeSnapnload(selectedForm?.formSchema.toString(), userEntityData, path)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) // Called when permissions are requested
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_GALLERY_CAMERA -> {
                // grantResults follows the order of the request in checkPermission, so index 0 is
                // CAMERA and index 1 is WRITE_EXTERNAL_STORAGE; both must be granted.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    val isRecievedImage = (receivedURI?.size ?: 0) > 0
                    // The route after a grant: a held image wins, then the camera choice saved at
                    // the request picks the camera, and anything else opens the gallery.
                    openImageRelativeFunction(isRecievedImage, isCameraRequested)
                } else {
                    toast.showToastLong(resources.getString(R.string.form_camera_permission_denied))
                }
            }
        }
    }

    // Handles images picked from the gallery or captured with the camera
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than cancelled goes on. The request code picks the handler, and other
        // codes are ignored.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == GALLERY) handleGalleryImage(data)
            else if (requestCode == CAMERA) handleCameraImage()
        }
    }

    /**
     * Decodes the picked image, saves a copy through ImageUtil.save and starts the form in OCR
     * mode with the saved path. The picked URI is kept for proof. A null intent, a null bitmap or
     * a read failure each show the internal error toast.
     */
    private fun handleGalleryImage(data: Intent?) // Gets the image details from gallery and saves
    // it with ImageUtil
    {
        if (data != null) {
            val contentURI = data.data
            try {
                val bitmap =
                    MediaStore.Images.Media.getBitmap(activity?.contentResolver, contentURI)
                if (bitmap != null) {
                    val filePath = activity?.let { ImageUtil.save(bitmap, it) }
                    if (filePath != null && contentURI != null) {
                        receivedURI?.add(contentURI)
                        initializeSnapnload(selectedForm?.formSchema.toString(), userEntityData, filePath)
                    }
                } else {
                    ESLog.e(TAG, "onActivityResult() - Bitmap is null in Gallery")
                    toast.showToastLong(getString(R.string.internal_client_error))
                }
            } catch (e: IOException) {
                toast.showToastLong(getString(R.string.internal_client_error))
            }

        } else {
            toast.showToastLong(getString(R.string.internal_client_error))
        }
    }

    /**
     * Decodes the image the camera wrote to photoURI to confirm the capture holds data. The file
     * is then used directly, with no extra copy, as the OCR path. Any decoding exception is logged
     * and toasted and ends the method early.
     */
    private fun handleCameraImage() // Checks the captured camera image and starts the form with its file path
    {
        val contentURI = photoURI
        try {
            var bitmap: Bitmap?
            try {
                bitmap =
                    MediaStore.Images.Media.getBitmap(activity?.contentResolver, contentURI)
            } catch (e: Exception) {
                ESLog.e(TAG, "onActivityResult() " + e.localizedMessage)
                toast.showToastLong(getString(R.string.internal_client_error))
                return
            }
            if (bitmap != null) {
                val filePath = photoFile!!.absolutePath
                if (filePath != null) {
                    receivedURI?.add(contentURI!!)
                    initializeSnapnload(selectedForm?.formSchema.toString(), userEntityData, filePath)
                }
            } else {
                ESLog.e(TAG, "onActivityResult() - Bitmap is null in Cameras")
                toast.showToastLong(getString(R.string.internal_client_error))
            }
        } catch (e: IOException) {
            toast.showToastLong(getString(R.string.internal_client_error))
        }
    }

    /**
     * From API 23, if either CAMERA or WRITE_EXTERNAL_STORAGE is missing, both are requested and
     * the flow resumes in onRequestPermissionsResult. If both are granted, or on older releases
     * where permissions are granted at install, the chosen source opens straight away.
     */
    private fun checkPermission(isDeepLinkImage: Boolean, isCameraOCR: Boolean) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.CAMERA
                ) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(
                    activity!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Saved here because the permission result callback cannot carry this flag.
                isCameraRequested = isCameraOCR
                requestPermissions(
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), REQUEST_GALLERY_CAMERA
                )
            } else {
                openImageRelativeFunction(isDeepLinkImage, isCameraOCR)
            }
        } else {
            openImageRelativeFunction(isDeepLinkImage, isCameraOCR)
        }
    }

    /**
     * The click index must match the order of entries in the ocr_permission_type array; reordering
     * that array would send choices to the wrong branch.
     */
    private fun showPictureDialog() // Function to show alert dialog with gallery/camera/form options
    {
        val pictureDialog = AlertDialog.Builder(activity!!)
        pictureDialog.setTitle(activity!!.getString(R.string.ocr_permission_title))
        val pictureDialogItems = activity!!.resources.getStringArray(R.array.ocr_permission_type)
        pictureDialog.setItems(
            pictureDialogItems
        ) { _, which ->
            when (which) {
                0 -> {
                    checkPermission(false, true)
                } // Camera
                1 -> {
                    checkPermission(false, false)
                } // Gallery
                2 -> {
                    initializeSnapnload(selectedForm?.formSchema.toString(), userEntityData, null)
                } // Form without an image
            }
        }
        pictureDialog.show()
    }

    private fun choosePhotoFromGallery() // Gets an image from gallery
    {
        // The picked image comes back through onActivityResult under GALLERY.
        val galleryIntent =
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galleryIntent, GALLERY)
    }

    private fun openCameraIntent() // Captures the image from camera
    {
        // Runs only when some app can handle image capture. If photoFile is null after the file
        // creation attempt, no camera is started.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(activity?.packageManager!!) != null) {
            try {
                photoFile = ImageUtil.createFile(activity!!)
            } catch (e: Exception) {
                ESLog.e(TAG, "openCameraIntent() " + e.localizedMessage)
                Timber.e("Exception while creating file = " + e.localizedMessage)
            }
            if (photoFile != null) {
                // A FileProvider content URI lets the camera app write into this app's file.
                photoURI = FileProvider.getUriForFile(
                    activity!!,
                    "com.solrania.snapshot.fileprovider",
                    photoFile!!
                )
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                // From Lollipop the flag on the intent carries the write grant; below that, every
                // app that can handle the intent gets read and write access to the URI directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                } else {
                    val resInfoList = activity!!.packageManager.queryIntentActivities(
                        intent,
                        PackageManager.MATCH_DEFAULT_ONLY
                    )
                    for (resolveInfo in resInfoList) {
                        val packageName = resolveInfo.activityInfo.packageName
                        activity?.grantUriPermission(
                            packageName,
                            photoURI,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                    }
                }
                // The capture comes back through onActivityResult under CAMERA and is handled by
                // handleCameraImage.
                startActivityForResult(intent, CAMERA)
            }
        }
    }
}
