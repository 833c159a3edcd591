/*
 * Runs the screen where a user attaches proof photos to a form submission and then uploads them or
 * skips the step. The arguments give the form schema, a submission id and a list of image URIs.
 * Incoming URIs are loaded straight away, and any other slot can be filled from the gallery or the
 * camera once permissions are granted. Each photo is saved to a file, compressed through the view
 * model, recorded in imageMap and shown in the adapter. The bottom button then either skips ahead
 * or uploads imageMap, and the view model's upload result decides where the screen navigates next.
 */
package com.solrania.snapshot.form.view

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Rect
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
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solrania.snapshot.R
import com.solrania.snapshot.analytics.FirebaseAnalyticsUtil
import com.solrania.snapshot.app.MyApplication
import com.solrania.snapshot.common.AppUtil
import com.solrania.snapshot.common.ImageUtil
import com.solrania.snapshot.databinding.FormProofFragmentBinding
import com.solrania.snapshot.form.model.FormSchemaVO
import com.solrania.snapshot.form.view.adapter.FormProofRecyclerAdapter
import com.solrania.snapshot.form.viewmodel.FormDataProofViewModel
import com.solrania.snapshot.view.AppPopupDialog
import com.solrania.snapshot.view.BaseFragment
import com.solrania.snapshot.worker.RxBus
import com.solrania.snapshot.worker.RxEvent
import java.io.File
import java.io.IOException

class FormProofFragment : BaseFragment(), FormProofRecyclerAdapter.ProofClickListener, View.OnClickListener {

    companion object {
        /**
         * Activity and permission request codes; the gallery and camera codes are sent to
         * startActivityForResult, not to a permission request.
         */
        private var REQUEST_GALLERY_CAMERA: Int = 54654
        private var CAMERA_PERMISSION: Int = 2222
        private var GALLERY_PERMISSION: Int = 1111
    }
    private lateinit var binding: FormProofFragmentBinding
    private lateinit var proofRecyclerAdapter: FormProofRecyclerAdapter
    /**
     * One slot per allowed proof (formMaxProof), holding empty BitmapVO placeholders until a photo
     * fills it.
     */
    private lateinit var bitmapList: MutableList<BitmapVO>
    /**
     * Kept between openCameraIntent and onActivityResult so the camera result can be read back
     * from the same file.
     */
    private lateinit var photoURI: Uri
    private lateinit var photoFile: File
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var viewModel: FormDataProofViewModel
    private var formData: FormSchemaVO? = null
    /**
     * Slot that the next picked or captured photo goes into; -1 until a slot is tapped or an
     * incoming URI is handled.
     */
    private var selectedIndex = -1
    /**
     * Maps slot index to saved image path; its size is checked against formMinProof before upload,
     * and a missing key marks an empty slot.
     */
    private var imageMap = mutableMapOf<Int, String>()
    /**
     * May be a temporary id at first; the RxBus listener swaps in the real id when a matching
     * event arrives.
     */
    internal var submissionId: String? = null
    internal var receivedURI: ArrayList<Uri>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
    }

    override fun onResume() {
        super.onResume()
        FirebaseAnalyticsUtil.setScreenEvent(
                activity,
                "Data Proof")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        handleBack()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBack()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun handleBack() {
        val callback: OnBackPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBack()
            }
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }

    /**
     * Back first closes the full-size preview. Otherwise, when a minimum proof count is set, it
     * only shows a toast, so the user can't leave this way. With no minimum, it asks for
     * confirmation.
     */
    private fun onBack() {
        if (binding.zoomLayout.visibility == View.VISIBLE) {
            binding.zoomLayout.visibility = View.GONE
            binding.mainLayout.visibility = View.VISIBLE
            binding.llBottomButtonPanel.visibility = View.VISIBLE
        } else {
            if (isProofMandatory()) {
                toast.showToastLong(
                    getString(
                    R.string.upload_missing_error,
                    formData?.formMinProof
                ))
            } else {
                showConfirmationDialog()
            }
        }

    }

    /**
     * True only when form data exists and formMinProof is non-zero, so a null form counts as
     * optional.
     */
    private fun isProofMandatory(): Boolean {
        return formData?.let {
            if (it.formMinProof != 0) {
                return true
            }
            return false
        } ?: run {
            return false
        }
    }

    private fun setUpToolBar() {
        val toolbar: Toolbar? = activity?.findViewById(R.id.toolbar)
        // With form data the title reads "<formName> - <proof title>"; without it, only the proof
        // title is shown.
        this.formData?.let {
            val toolBarTitle = it.formName + " - " + resources.getString(R.string.data_proof_title)
            toolbar?.title = toolBarTitle
        } ?: run {
            toolbar?.title = resources.getString(R.string.data_proof_title)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(
                inflater, R.layout.form_proof_fragment, container, false
        )
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // These steps depend on order: formData and receivedURI must be read before
        // intializeBitmap and bindingViews size the slots and build the adapter.
        formData = arguments?.getParcelable("argFormData")
        submissionId = arguments?.getString("argFormSubmissionID")
        receivedURI = arguments?.getParcelableArrayList("multipledata")
        // A missing URI list throws; an empty list is allowed and just skips the automatic load.
        receivedURI ?: throw NullPointerException()
        viewModel = ViewModelProviders.of(this).get(FormDataProofViewModel::class.java)
        setUpToolBar()
        intializeBitmap()
        bindingViews()
        // takeIf returns the list only when it is empty, so the elvis branch runs for a non-empty
        // list. Three URIs lead to checkPermission(true); an empty list leads to nothing.
        receivedURI.takeIf {
            it == null || it?.size == 0
        } ?: run {
            checkPermission(true)
        }
        // A false result shows an error. A true result picks its message from current
        // connectivity. Both cases then leave the screen.
        viewModel.observeOfflineProofUpload().observe(this, Observer { t ->
            if (!t) {
                toast.showToastLong(getString(R.string.internal_client_error))
            } else {
                AppUtil.isNetworkAvailable(mContext)
                    .takeIf { it }?.let {
                        toast.showToastLong(getString(R.string.form_submission_online))
                    } ?: run {
                    toast.showToastLong(getString(R.string.form_submission_success_offline))
                }
            }
            navigateFormSubmission()
        })
        eventDisposable = RxBus.listen(RxEvent.EventNotifyProofs::class.java).subscribe {
            // The id swap is posted to the UI thread, so it happens on the same thread that reads
            // submissionId in onClick.
            activity?.runOnUiThread(object : Runnable {
                override fun run() {
                    if (submissionId == it.formSubmissionTempId) {
                        this@FormProofFragment.submissionId = it.formSubmissionId
                    }
                }
            })
        }

    }

    /**
     * Navigates only while this fragment is still the current destination, so a second call after
     * leaving does nothing. Missing arguments throw; a missing "isFromFormList" flag counts as
     * true.
     */
    private fun navigateFormSubmission() {
        val bundle = bundleOf("isFromDataProof" to true)
        if(findNavController().currentDestination?.id == R.id.proofFragment) {
            if (arguments?.getBoolean(
                    "isFromFormList",
                    true
                ) ?: throw NullPointerException("")
            ) {
                // Opens the submission screen and pops everything up to and including nav_form.
                findNavController().navigate(
                    R.id.action_proofFragment_to_formSubmissionFragment,
                    bundle,
                    NavOptions.Builder().setPopUpTo(R.id.nav_form, true).build()
                )
            } else {
                // Coming from a task, it drops back past the task detail screen and then opens
                // nav_form with the same bundle.
                findNavController().popBackStack(R.id.taskDetailFragment, true)
                findNavController().navigate(R.id.nav_form, bundle)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onDetach() {
        // Disposes the RxBus subscription so events stop reaching this fragment once it is
        // detached.
        if(eventDisposable != null && eventDisposable?.isDisposed == false){
            eventDisposable?.dispose()
        }
        super.onDetach()

    }

    private fun bindingViews() {
        // The header states the required minimum only when one is set.
        if (isProofMandatory()) {
            binding.proofHeader.text = resources.getString(
                R.string.data_proof_min_info,
                formData?.formMinProof
            )
        } else {
            binding.proofHeader.text = resources.getString(R.string.data_proof_info)
        }
        layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        binding.proofRecyclerView.layoutManager = layoutManager
        binding.proofRecyclerView.addItemDecoration(
                MarginItemDecoration(resources.getDimension(R.dimen.margin_8dp).toInt())
        )
        // bitmapList must already exist here; intializeBitmap creates it just before this call in
        // onActivityCreated.
        proofRecyclerAdapter = FormProofRecyclerAdapter(this, bitmapList, mContext)
        binding.proofRecyclerView.adapter = proofRecyclerAdapter
        updateButton()
        binding.llBottomButtonPanel.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_bottom_button_panel -> {
                // The button's mode is read back from its own label, which updateButton sets.
                if (binding.llSubmit.txt.text == resources.getString(R.string.proof_skip_button).toString()) {
                    navigateFormSubmission()
                } else {
                    safeLet(formData, submissionId) { it, sId ->
                        if (imageMap.size >= it.formMinProof) {
                            viewModel.uploadProof(
                                    MyApplication.get().sharedPref.getString("appId"),
                                    sId,
                                    imageMap)
                        }

                    }
                }

            }
        else -> {

        }
        }
    }

    /**
     * Runs block only when both values are non-null, and returns null otherwise.
     */
    private fun <T1, T2, R> safeLet(p1: T1?, p2: T2?, block: (T1, T2) -> R?): R? {
        return if (p1 != null && p2 != null) block(p1, p2) else null
    }

    /**
     * A filled slot opens its image in the zoom view and hides the list and buttons. An empty slot
     * is remembered as the target and starts the permission check.
     */
    override fun onImageClick(position: Int) {
        imageMap[position]?.let {
            binding.formImage.setImageBitmap(ImageUtil.getBitmapFromFile(it))
            binding.mainLayout.visibility = View.GONE
            binding.llBottomButtonPanel.visibility = View.GONE
            binding.zoomLayout.visibility = View.VISIBLE
        }
                ?: run {
                    selectedIndex = position
                    checkPermission(false)
                }
    }

    override fun onImageDelete(position: Int) {
        // Resets the slot to an empty placeholder and drops its path, so the slot counts as empty
        // again for the label and the upload.
        bitmapList[position] = BitmapVO(null, null)
        imageMap.remove(position)
        updateButton()
    }

    /**
     * With no form data the list stays empty and the screen navigates away at once.
     */
    private fun intializeBitmap() {
        formData?.let {
            bitmapList = arrayListOf<BitmapVO>()
            for (i in 0 until it.formMaxProof) {
                bitmapList.add(BitmapVO(null, null))
            }
        } ?: run {
            bitmapList = arrayListOf<BitmapVO>()
            navigateFormSubmission()
        }
    }

    private fun checkPermission(isFromArgument: Boolean) {
        // Below API 23, permissions are granted at install time, so the image options open
        // directly.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(activity!!, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                if (ContextCompat.checkSelfPermission(
                                    activity!!,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ) == PackageManager.PERMISSION_GRANTED) {
                    handleImageOptions(isFromArgument)
                    return
                }
            }
            // Requests camera and storage together if either one is missing.
            requestPermissions(arrayOf(Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
                    REQUEST_GALLERY_CAMERA)
        } else {
            handleImageOptions(isFromArgument)
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_GALLERY_CAMERA) {
            // Both permissions must be granted. The flag given to checkPermission isn't carried
            // through; it is worked out again from whether receivedURI has entries.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                receivedURI?.let {
                    handleImageOptions(it.isNotEmpty())
                } ?: run {
                    handleImageOptions(false)
                }

            } else {
                toast.showToastLong(getString(R.string.camera_permission_denied))

            }
        }
    }

    private fun handleImageOptions(isFromArgument: Boolean) {
        if (isFromArgument) {
            handleReceivedURI()
        } else {
            showPictureDialog()
        }
    }

    /**
     * Walks the incoming URIs in order and fills slot i from URI i. Indices at or above
     * formMaxProof are skipped, so five URIs with formMaxProof 3 fill slots 0 to 2.
     */
    private fun handleReceivedURI() {
        var bitmap: Bitmap?
        receivedURI?.forEachIndexed { index, uri ->
            try {
                formData?.let {
                    if (index < it.formMaxProof) {
                        bitmap = MediaStore.Images.Media.getBitmap(activity?.contentResolver, uri)
                        bitmap?.let { bitmap ->
                            activity?.let {
                                ImageUtil.save(bitmap, it)?.let {
                                    // selectedIndex is set before updateImageItem because the
                                    // compression call reads it as the target slot.
                                    selectedIndex = index
                                    updateImageItem(it)
                                }

                            }
                            // A successful load moves on to the next URI.
                            return@forEachIndexed

                        }
                                ?: run {
                                    toast.showToastLong(getString(R.string.internal_client_error))
                                }
                        // Reached only when the bitmap is null, after the error toast; this return
                        // ends the whole loop.
                        return
                    }
                }


            } catch (e: IOException) {
                toast.showToastLong(getString(R.string.internal_client_error))
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or capture leaves every slot untouched.
        if (resultCode == Activity.RESULT_CANCELED) {
            return
        }
        if (requestCode == GALLERY_PERMISSION) {
            // Gallery results carry the image URI in the intent. A null intent shows the selection
            // error.
            data?.let { handleImageSelectionURI(it.data, null) } ?: run {
                toast.showToastLong(getString(R.string.proof_select_error))
            }
        } else if (requestCode == CAMERA_PERMISSION) {
            // The camera writes to photoFile, so its path is passed on and the image is not saved
            // a second time.
            handleImageSelectionURI(photoURI, photoFile.absolutePath)
        }
    }

    private fun showPictureDialog() {
        val pictureDialog = AlertDialog.Builder(context)
        pictureDialog.setTitle(getString(R.string.permission_title))
        val pictureDialogItems = resources.getStringArray(R.array.permission_type)
        // The positions match the order of the permission_type string array: 0 is the gallery and
        // 1 is the camera.
        pictureDialog.setItems(pictureDialogItems) { dialog, which ->
            when (which) {
                0 -> choosePhotoFromGallery()
                1 -> {
                    openCameraIntent()
                }

            }
        }
        pictureDialog.show()
    }

    private fun openCameraIntent() {
        val pictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Does nothing when no app can handle image capture.
        pictureIntent.resolveActivity(activity?.packageManager ?: throw NullPointerException())?.let {
            //Create a file to store the image
            try {
                photoFile = ImageUtil.createFile(activity!!)
            } catch (ex: Exception) {
                toast.showToastLong(getString(R.string.internal_client_error))// Error occurred while creating the File
                return
            }
            // The FileProvider URI lets the camera app write to this app's file without direct
            // file access.
            activity!!.let { activity ->
                photoURI = FileProvider.getUriForFile(activity,
                        "com.solrania.snapshot.fileprovider",
                        photoFile)

                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                // From Lollipop on, the intent flag grants write access; before that, each
                // matching camera app is granted read and write access by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    pictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                } else {
                    val resInfoList = activity.packageManager
                            .queryIntentActivities(pictureIntent, PackageManager.MATCH_DEFAULT_ONLY)
                    for (resolveInfo in resInfoList) {
                        val packageName = resolveInfo.activityInfo.packageName
                        activity.grantUriPermission(packageName,
                                photoURI,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }
                }
            }

            startActivityForResult(pictureIntent, CAMERA_PERMISSION)
        }
    }

    /**
     * Gallery picks (imagePath null) are saved to a new file first; camera captures reuse their
     * file. A null URI, a decode failure or a failed save all end in the same error toast.
     */
    private fun handleImageSelectionURI(uri: Uri?, imagePath: String?) {
        if (uri != null) {
            val bitmap: Bitmap = try {
                MediaStore.Images.Media.getBitmap(activity?.contentResolver, uri)
            } catch (e: Exception) {
                toast.showToastLong(getString(R.string.internal_client_error))
                return
            }
            (imagePath ?: activity?.let { a -> ImageUtil.save(bitmap, a) })?.let {
                updateImageItem(it)
                return
            }
        }
        toast.showToastLong(getString(R.string.internal_client_error))

    }

    private fun choosePhotoFromGallery() {
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(galleryIntent, GALLERY_PERMISSION)
    }


    /**
     * Compression starts for the current selectedIndex. The callback writes the compressed file
     * over the original and deletes the temporary one. It then records the path and refreshes the
     * slot and the button, using the index the callback receives.
     */
    private fun updateImageItem(imagePath: String) {
        val originalFile = ImageUtil.getFile(imagePath)
        viewModel.compressBitmap(selectedIndex, ImageUtil.getFile(imagePath),
                fun(file: File, index: Int) {
                    ImageUtil.replaceFile(originalFile, file)
                    ImageUtil.deleteImage(file.absolutePath)
                    val bitmap = ImageUtil.getBitmapFromFile(imagePath)
                    imageMap[index] = imagePath
                    proofRecyclerAdapter.updateData(index, bitmap, imagePath)
                    updateButton()
                })

    }

    /**
     * The label becomes Skip only when nothing is attached and no minimum applies; any attached
     * image or a required minimum makes it Submit.
     */
    private fun updateButton() {
        binding.llSubmit.img.visibility = View.GONE
        if (imageMap.isEmpty() && !isProofMandatory()) {
            binding.llSubmit.txt.text = resources.getString(R.string.proof_skip_button)
        } else {
            binding.llSubmit.txt.text = resources.getString(R.string.submit)
        }

    }

    private fun showConfirmationDialog() {
        AppPopupDialog.getAlertDialog(mContext,
                getString(R.string.warning),
                getString(R.string.confirm_cancel_proof),
                getString(R.string.yes),
                getString(R.string.no),
                true,
                object : AppPopupDialog.AlertMagnatic {
                    // Confirming deletes every saved proof file before leaving, so no files are
                    // left behind from the abandoned proof step.
                    override fun PositiveMethod(dialog: DialogInterface, id: Int) {
                        imageMap.forEach {
                            ImageUtil.deleteImage(it.value)
                        }

                        navigateFormSubmission()
                        dialog.dismiss()
                    }

                    override fun NegativeMethod(dialog: DialogInterface, id: Int) {
                        dialog.dismiss()
                    }
                })
    }

    /**
     * Adds a top margin only to the first item; the bottom margin of each item provides the gap
     * between items, so the space isn't doubled.
     */
    inner class MarginItemDecoration(private val spaceHeight: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
                outRect: Rect, view: View,
                parent: RecyclerView, state: RecyclerView.State
        ) {

            with(outRect) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    top = spaceHeight
                }
                left = spaceHeight
                right = spaceHeight
                bottom = spaceHeight
            }
        }
    }

    /**
     * Both fields are null for an empty slot.
     */
    data class BitmapVO(val bitmap: Bitmap?, val imagePath: String?)
}
